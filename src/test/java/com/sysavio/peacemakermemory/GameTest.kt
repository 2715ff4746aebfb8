/*
 * Plays levels through their views and checks the rules a player sees: the face-down board and its
 * size, the clock and its pause, flips, matches, misses, scoring, and the dialogs for a win and
 * for time running out. Pairs are found through each card's image tag, not by position. pass lets
 * real time run for the game's clock, and sounds lists the sounds played, in order.
 */
package com.sysavio.peacemakermemory

import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import com.google.android.gms.ads.AdView
import com.sysavio.peacemakermemory.custom.animations.FlipAnimation
import com.sysavio.peacemakermemory.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class GameTest : AppTest() {

    /**
     * Throws if the counter shows anything other than a whole number.
     */
    private fun timeLeft(activity: MainActivity) = text(activity, R.id.timeCunter).toInt()

    /** The cards of two different images, then the two cards of one image. */
    private fun missAndMatch(cards: List<View>): Pair<List<View>, List<View>> {
        // groupBy keeps the order in which images are first seen; the easy board's 3 × 2 cards
        // give exactly the three pairs used here.
        val pairs = cards.groupBy { image(it) }.values.toList()
        return listOf(pairs[0][0], pairs[1][0]) to pairs[2]
    }

    @Test
    fun aLevelShowsItsFaceDownBoardWithEachImageTwiceLevelScoreRunningClockAndBanner() {
        val activity = level(R.id.extremeBtn).get()
        val rows = activity.findViewById<ViewGroup>(R.id.rowsContainer)
        // Extreme is 7 rows of 6, so 42 cards with 21 images shown twice each.
        assertEquals(7, rows.childCount)
        assertEquals(List(7) { 6 }, (0 until 7).map { (rows.getChildAt(it) as ViewGroup).childCount })
        val cards = cards(activity)
        for (card in cards) {
            assertFalse(isFaceUp(card))
            val front = card.findViewById<View>(R.id.cardImageFront)
            assertEquals(R.drawable.grey_panel, shadowOf(front.background).createdFromResId)
        }
        assertEquals(List(21) { 2 }, cards.groupingBy { image(it) }.eachCount().values.toList())
        assertEquals(42, cards.map { it.id }.toSet().size)
        assertEquals("Level 1", text(activity, R.id.subLevel))
        assertEquals("Score: 0", text(activity, R.id.score))

        val bar = activity.findViewById<View>(R.id.progress_bar_background)
        val (time, width) = timeLeft(activity) to bar.width
        // After 1.1 s both the shown time and the bar's width must have dropped.
        pass(1100)
        assertTrue(timeLeft(activity) < time && bar.width < width)
        assertTrue(activity.findViewById<ViewGroup>(R.id.adLayout).getChildAt(0) is AdView)
    }

    @Test
    fun theClockStopsOnPauseGoesOnFromThereOnResumeAndAFinishedLevelNeverRestartsIt() {
        // With a 3 s limit, the active time is 1.8 s when 0 shows and 3.5 s when game_lose has
        // played; the 1.5 s spent paused is not counted.
        val level = level(R.id.easyBtn, maxTime = 3)
        pass(1500)
        assertEquals(1, timeLeft(level.get()))
        level.pause()
        pass(1500)
        level.resume()
        pass(300)
        assertEquals(0, timeLeft(level.get()))
        pass(1700)
        assertEquals(listOf("game_lose"), sounds)
        // Pausing and resuming after the loss must not start the clock again, so no second
        // game_lose is heard.
        level.pause()
        level.resume()
        pass(1500)
        assertEquals(listOf("game_lose"), sounds)
    }

    @Test
    fun aTapFlipsACardAndATapOnTheOneFaceUpCardTurnsItBack() {
        val card = cards(level(R.id.easyBtn).get())[0]
        card.performClick()
        assertTrue(card.animation is FlipAnimation)
        idle(2000)
        assertTrue(isFaceUp(card))
        tap(card)
        assertFalse(isFaceUp(card))
        assertEquals(listOf("flip", "flip"), sounds)
    }

    @Test
    fun aTapOnASolvedCardAndAThirdTapWhileTwoCardsAreUpAreIgnored() {
        val pairs = cards(level(R.id.easyBtn).get()).groupBy { image(it) }.values.toList()
        // pairs[2] is solved first, so a new tap on it starts no flip.
        pairs[2].forEach { tap(it) }
        pairs[2][0].performClick()
        assertNull(pairs[2][0].animation as? FlipAnimation)
        pairs[0][0].performClick()
        // The first card's flip plays out; with two cards up, the tap on pairs[0][1] gets no
        // animation.
        idle(800)
        pairs[1][0].performClick()
        pairs[0][1].performClick()
        assertNull(pairs[0][1].animation)
        idle(2000)
        assertEquals(listOf("flip", "flip", "correct", "flip", "flip", "incorrect"), sounds)
    }

    @Test
    fun aMatchScoresTenPlaysCorrectAndBothCardsFadeOutSolved() {
        val level = level(R.id.easyBtn).get()
        val (_, match) = missAndMatch(cards(level))
        match.forEach { tap(it) }
        assertEquals(10, level.presenter!!.score)
        assertEquals("correct", sounds.last())
        for (card in match) {
            assertEquals(true, card.getTag(R.id.cardSolved))
            assertTrue(card.animation is AlphaAnimation && card.animation.hasEnded() && card.animation.fillAfter)
        }
    }

    @Test
    fun aMissCostsOnePointButNeverBelowZeroPlaysIncorrectAndTurnsBothBack() {
        val level = level(R.id.easyBtn).get()
        val (miss, match) = missAndMatch(cards(level))
        // A miss at 0 stays at 0; the match adds 10, and the next miss takes 1, leaving 9.
        miss.forEach { tap(it) }
        assertEquals(0, level.presenter!!.score)
        assertEquals("incorrect", sounds.last())
        assertFalse(miss.any { isFaceUp(it) })
        match.forEach { tap(it) }
        miss.forEach { tap(it) }
        assertEquals(9, level.presenter!!.score)
    }

    @Test
    fun winningTurnsTheTimeLeftIntoScoreAndOkOpensTheNextSubLevelWithTheScore() {
        val level = level(R.id.easyBtn)
        val pairs = cards(level.get()).groupBy { image(it) }.values.toList()
        // All pairs but the last are matched first, giving 20 points; the loop waits up to 150 ×
        // 10 ms for the shown time to change, so left is read just after a tick.
        pairs.dropLast(1).flatten().forEach { tap(it) }
        val shown = timeLeft(level.get())
        repeat(150) { if (timeLeft(level.get()) == shown) pass(10) }
        val left = timeLeft(level.get())
        pairs.last().forEach { tap(it) }
        // Waits up to 5 s for the win dialog.
        repeat(100) { if (dialog() == null) pass(50) }
        val score = level.get().presenter!!.score
        // Three matches give 30, plus the time left rounded up to even: a left of 75 adds 76, 74
        // adds 74. left − 1 allows for one tick before the win.
        assertTrue(score - 30 in listOf(left, left - 1).map { it + it % 2 })
        assertEquals(app.getString(R.string.your_score_was_x, score), text(dialog()!!, R.id.score))
        assertEquals(0, timeLeft(level.get()))
        assertEquals("game_win", sounds.last())

        dialog()!!.findViewById<View>(R.id.okBtn).performClick()
        val next = shadowOf(app).nextStartedActivity
        assertTrue(level.get().isFinishing)
        // OK opens sub-level 2 on the same 3 × 2 board with 80 s, carrying the score over.
        assertEquals(listOf(3, 2, 80, 2, score), listOf(MainActivity.BOARD_ROWS, MainActivity.BOARD_COLUMNS,
                MainActivity.MAX_TIME, MainActivity.SUB_LEVEL_NUMBER, MainActivity.STARTING_SCORE).map { next.getIntExtra(it, -1) })
        val nextLevel = start(MainActivity::class.java, next).get()
        assertEquals("Level 2", text(nextLevel, R.id.subLevel))
        assertEquals("Score: $score", text(nextLevel, R.id.score))
    }

    @Test
    fun runningOutOfTimeShowsYouLostWithTheScoreAndOkGoesBackToTheSelector() {
        // With a 1 s limit, 2 s is enough to lose; OK finishes the level without starting another
        // screen.
        val level = level(R.id.easyBtn, maxTime = 1).get()
        pass(2000)
        val popup = dialog()!!
        assertEquals(app.getString(R.string.you_lost), text(popup, R.id.title))
        assertEquals(app.getString(R.string.your_score_was_x, 0), text(popup, R.id.score))
        assertEquals(listOf("game_lose"), sounds)
        popup.findViewById<View>(R.id.okBtn).performClick()
        assertTrue(level.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
