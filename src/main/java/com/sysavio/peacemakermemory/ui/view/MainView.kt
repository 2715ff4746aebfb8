/*
 * Builds and runs the board of a card-matching memory game inside an activity, along with its
 * score, timer, progress bar and banner ad. The constructor scans numbered drawables into an image
 * pool, and setDimensions fills a grid of card views with pairs of images drawn from that pool.
 * Each card's image and solved state are stored as view tags. A click on a card posts a
 * CardClickEvent on the bus, and the receiver calls back into onCardClick with the current flipped
 * count. That count is kept outside this class and is updated only through SetFlippedCountEvent
 * posts. The flipAnimations and rootFlippedLayouts arrays hold the first (slot 0) and second (slot
 * 1) card of the current turn, and the flip, match, fade and win steps read them.
 */
package com.sysavio.peacemakermemory.ui.view

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.sysavio.mvplib.events.view.BaseActivityView
import com.sysavio.peacemakermemory.R
import com.sysavio.peacemakermemory.custom.animations.FlipAnimation
import com.sysavio.peacemakermemory.extensions.getFullWidthAsSize
import com.sysavio.peacemakermemory.ui.activities.MainActivity
import java.util.LinkedList
import java.util.Random
import kotlin.math.min

class MainView(activity: MainActivity, levelNumber: Int) : BaseActivityView(activity) {

    class CardClickEvent(val root: RelativeLayout, val front: View, val rear: View)
    class CardsNotMatchEvent
    class CardsMatchEvent
    class SetFlippedCountEvent(val value: Int)
    class GameWonEvent

    companion object {
        /**
         * Seeded from the clock, so every game deals a different layout.
         */
        private val RANDOM = Random(System.currentTimeMillis())
        /**
         * Indexed directly by levelNumber, so the level must be 0 to 4 or the constructor throws.
         */
        private val BACKGROUNDS = intArrayOf(R.drawable.grey_panel, R.drawable.grey_panel,
                R.drawable.grey_panel, R.drawable.grey_panel, R.drawable.grey_panel)

        private const val FLIP_CARD_FADE_OUT = 300L
        private const val FLIP_CARD_DELAY = 150L
        private const val ID = "id"
        private const val CARD = "card"
        private const val DRAWABLE = "drawable"
        private const val IMG_FORMAT = "img%d"
    }

    private val rowsContainer: LinearLayout = activity.findViewById(R.id.rowsContainer)
    private val scoreTextView: TextView = activity.findViewById(R.id.score)
    private val timeCounter: TextView = activity.findViewById(R.id.timeCunter)
    private val subLevel: TextView = activity.findViewById(R.id.subLevel)
    private val adLayout: LinearLayout = activity.findViewById(R.id.adLayout)
    /**
     * The bar's full width is known only after layout, so a pre-draw listener records the first
     * positive measured width and then removes itself. It fires on a later draw, after the
     * constructor has set initialProgressBarWidth to 0, so the recorded value is not overwritten.
     */
    private var progressBarBackground = activity.findViewById<LinearLayout>(R.id.progress_bar_background).also {
        it.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                it.measuredWidth.also { viewWidth ->
                    if (viewWidth > 0) {
                        it.viewTreeObserver?.removeOnPreDrawListener(this)
                        initialProgressBarWidth = viewWidth
                    }
                }
                // Returning true lets the draw go ahead whether or not the width was recorded.
                return true
            }
        })
    }
    private var initialProgressBarWidth = 0

    private val imageResources = LinkedList<Int>()
    private var rows = 0
    private var columns = 0
    /**
     * Upper bound of the not-yet-used part of imageResources, used by getNextRandomImage.
     */
    private var randomMaxIndex = 0
    private val cardBackground: Int

    // Card positions still without an image, encoded as row * 10 + column
    private val unmarkedCards = LinkedList<Int>()
    /**
     * Slot 0 holds the first card flipped this turn and slot 1 the second; the entries stay in
     * place after a turn and are overwritten by the next flips.
     */
    internal val flipAnimations = arrayOfNulls<FlipAnimation>(2)
    internal val rootFlippedLayouts = arrayOfNulls<RelativeLayout>(2)

    init {
        cardBackground = BACKGROUNDS[levelNumber]
        loadDynamicResources(activity)
        randomMaxIndex = imageResources.size - 1
    }

    private fun getNextRandomImage(): Int {
        // Picks an index in 0 until randomMaxIndex and swaps that image to slot randomMaxIndex, so
        // it is not picked again until the pool wraps. With 5 images, the first pick comes from
        // 0..3 and lands in slot 4, the next from 0..2, and so on. At least two images must exist,
        // or nextInt(0) throws.
        val index: Int = RANDOM.nextInt(randomMaxIndex)
        val image: Int = imageResources[index]
        imageResources[index] = imageResources[randomMaxIndex]
        imageResources[randomMaxIndex] = image
        randomMaxIndex--
        if (randomMaxIndex <= 0) {
            // Once the pool is used up it restarts at the full size, so images repeat only on
            // boards with more pairs than images.
            randomMaxIndex = imageResources.size - 1
        }
        return image
    }

    private fun getUnmarkedCard(): View {
        // Takes a random remaining position out of the list, so the same cell cannot be returned
        // twice. The list must not be empty.
        val position = unmarkedCards.removeAt(RANDOM.nextInt(unmarkedCards.size))
        val column = position % 10
        val row = position / 10
        val loadedRow = rowsContainer.getChildAt(row) as LinearLayout
        return loadedRow.getChildAt(column)
    }

    private fun loadDynamicResources(activity: Activity) {
        with(activity) {
            val packageResources = resources
            var id = 0
            // Collects img1, img2, and so on until getIdentifier returns 0. The drawables must be
            // numbered without gaps, because the first missing number ends the scan.
            while (true) {
                val resourceId =
                    packageResources.getIdentifier(String.format(IMG_FORMAT, ++id),
                            DRAWABLE, packageName)
                if (resourceId == 0) {
                    break
                }
                imageResources.add(resourceId)
            }
        }
    }

    fun setDimensions(rows: Int, columns: Int) {
        getActivity()?.also { activity ->
            this.rows = rows
            this.columns = columns
            var viewCount = 0
            for (i in 0 until rows) {
                // Each row shares the height equally through a weight of 1, and its cards share
                // the width the same way.
                rowsContainer.addView(LinearLayout(activity).also { row ->
                    row.layoutParams =
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    row.orientation = LinearLayout.HORIZONTAL
                    row.gravity = Gravity.CENTER
                    for (j in 0 until columns) {
                        val cardView = addCard(++viewCount)
                        row.addView(cardView)
                        // Positions are encoded as row * 10 + column, which stays unique only
                        // while columns is at most 10.
                        unmarkedCards.add((i * 10) + j)
                    }
                })
            }
            // Pairs the cards in row-major order. Each unmarked cell gets a fresh image, is
            // removed from the list, and then one random other unmarked cell gets the same image.
            // For a 2x2 grid the list starts as 0, 1, 10, 11: cell 0 might pair with 11, then cell
            // 1 pairs with 10, and both cells of row 1 are already marked. rows * columns must be
            // even, or the last cell finds the list empty.
            for (i in 0 until rows) {
                val loadedRow = rowsContainer.getChildAt(i) as LinearLayout
                for (j in 0 until columns) {
                    if (!isCardMarked(i, j)) {
                        val nextRandomImage = getNextRandomImage()
                        setCardImage(loadedRow.getChildAt(j), nextRandomImage)
                        // Removes this cell before picking its partner, so the random pick cannot
                        // land on the cell itself.
                        unmarkedCards.remove((i * 10) + j)
                        setCardImage(getUnmarkedCard(), nextRandomImage)
                    }
                }
            }
        }
    }

    private fun isCardMarked(i: Int, j: Int): Boolean {
        return !unmarkedCards.contains((i * 10) + j)
    }

    /**
     * Returns null when the activity is gone; otherwise returns a RelativeLayout that stacks the
     * front and rear views and carries the click listener.
     */
    private fun addCard(cardId: Int): View? {
        val activity = getActivity()
        if (activity != null) {
            activity.layoutInflater.also { inflater ->
                val front = inflater.inflate(R.layout.fragment_card_front, null)
                val rear = inflater.inflate(R.layout.fragment_card_rear, null)
                val cardImageFront = front.findViewById<View>(R.id.cardImageFront)
                val cardImageRear = rear.findViewById<ImageView>(R.id.cardImageRear)
                cardImageFront.setBackgroundResource(cardBackground)
                cardImageRear.setBackgroundResource(cardBackground)
                val root = RelativeLayout(activity).also {
                    // The view id is looked up from id resources named card1, card2, and so on,
                    // using the running count from setDimensions.
                    it.id = activity.resources.getIdentifier(CARD + cardId, ID,
                            activity.packageName)
                    // Rear is added first so the front, added later, is drawn on top until the
                    // flip reveals the rear image.
                    it.addView(rear)
                    it.addView(front)
                    it.gravity = RelativeLayout.CENTER_IN_PARENT
                    it.setOnClickListener { _ ->
                        bus.post(CardClickEvent(it, front, rear))
                    }
                }
                front.setLayoutParams(
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)
                )
                rear.setLayoutParams(
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)
                )
                root.setLayoutParams(
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1f).also {
                        with(activity) {
                            val margin = resources.getDimension(R.dimen.default_card_margin).toInt()
                            it.setMargins(margin, margin, margin, margin)
                        }
                    }
                )
                return root
            }
        }
        return null
    }

    private fun checkCardMatch(): Boolean {
        // Compares the image tags that setCardImage stored. Both slots must be filled, or the Int
        // cast throws.
        val firstCardImage = rootFlippedLayouts[0]?.getTag(R.id.cardImageResource) as Int
        val secondCardImage = rootFlippedLayouts[1]?.getTag(R.id.cardImageResource) as Int
        return firstCardImage == secondCardImage
    }

    internal fun markAsSolved() {
        rootFlippedLayouts[0]?.setTag(R.id.cardSolved, true)
        rootFlippedLayouts[1]?.setTag(R.id.cardSolved, true)
        // Both solved cards fade out after a 150 ms delay over 300 ms, and fillAfter keeps them
        // invisible. Only the first animation's end resets the flipped count and checks for a win,
        // so that work happens once per pair.
        AlphaAnimation(1f, 0f).also { anim ->
            anim.duration = FLIP_CARD_FADE_OUT
            anim.startOffset = FLIP_CARD_DELAY
            anim.fillAfter = true
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    bus.post(SetFlippedCountEvent(0))
                    anim.setAnimationListener(null)
                    if (checkGameWon()) {
                        bus.post(GameWonEvent())
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            rootFlippedLayouts[0]?.startAnimation(anim)
        }

        AlphaAnimation(1f, 0f).also { anim ->
            anim.duration = FLIP_CARD_FADE_OUT
            anim.startOffset = FLIP_CARD_DELAY
            anim.fillAfter = true
            rootFlippedLayouts[1]?.startAnimation(anim)
        }
    }

    private fun checkGameWon(): Boolean {
        for (i in 0 until rows) {
            val row = rowsContainer.getChildAt(i) as LinearLayout
            for (j in 0 until columns) {
                // Every card is tagged by setCardImage during setDimensions, so the Boolean cast
                // finds a value on each cell.
                val solved = row.getChildAt(j).getTag(R.id.cardSolved) as Boolean
                if (!solved)
                    return false
            }
        }
        return true
    }

    private fun setCardImage(card: View, cardImageResource: Int) {
        card.findViewById<ImageView>(R.id.cardImageRear).setImageResource(cardImageResource)
        // These tags are the only per-card state; checkCardMatch, onCardClick and checkGameWon all
        // read them.
        card.setTag(R.id.cardImageResource, cardImageResource)
        card.setTag(R.id.cardSolved, false)
    }

    /**
     * Returns false for an already solved card and true otherwise. flippedCount must be 0 or 1,
     * because it indexes the two-slot arrays.
     */
    fun onCardClick(root: RelativeLayout, front: View, rear: View, flippedCount: Int): Boolean {
        val isCardSolved = root.getTag(R.id.cardSolved) as Boolean
        if (isCardSolved) {
            return false
        }
        // Tapping the only face-up card again reverses its stored flip and replays it, turning the
        // card back over and resetting the count to 0.
        if (flippedCount == 1 && root.id == rootFlippedLayouts[0]?.id) {
            flipAnimations[0]?.reverse()
            rootFlippedLayouts[0]?.startAnimation(flipAnimations[0])
            bus.post(SetFlippedCountEvent(0))
        } else {
            val animation = FlipAnimation(front, rear).also {
                root.startAnimation(it)
            }
            // The new card goes into slot flippedCount: slot 0 on the first click of a turn and
            // slot 1 on the second.
            rootFlippedLayouts[flippedCount] = root
            flipAnimations[flippedCount] = animation
            val flippedCardCount = flippedCount + 1
            bus.post(SetFlippedCountEvent(flippedCardCount))
            if (flippedCardCount == 2) {
                // The match is decided right away, but its result is acted on only after the
                // second flip ends and a further 150 ms pass, so the player sees both faces first.
                val solved = checkCardMatch()
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) {
                        Handler().postDelayed(
                            {
                                if (solved) {
                                    markAsSolved()
                                    bus.post(CardsMatchEvent())
                                } else {
                                    bus.post(CardsNotMatchEvent())
                                    // On a mismatch both stored flips are reversed and replayed to
                                    // hide the cards. The count goes back to 0 only when the first
                                    // reversal ends, so the value posted just before stays in
                                    // effect during the animation.
                                    flipAnimations[0]?.reverse()
                                    flipAnimations[1]?.reverse()
                                    rootFlippedLayouts[0]?.startAnimation(flipAnimations[0])
                                    rootFlippedLayouts[1]?.startAnimation(flipAnimations[1])
                                    flipAnimations[0]?.setAnimationListener(object : Animation.AnimationListener {
                                        override fun onAnimationStart(animation: Animation) {}

                                        override fun onAnimationEnd(animation: Animation) {
                                            bus.post(SetFlippedCountEvent(0))
                                            flipAnimations[0]?.setAnimationListener(null)
                                        }

                                        override fun onAnimationRepeat(animation: Animation) {}
                                    })
                                    // The slot-1 animation has no listener of its own. It is
                                    // cleared so the match listener set earlier does not run again
                                    // when this reversal ends.
                                    flipAnimations[1]?.setAnimationListener(null)
                                }
                            }, FLIP_CARD_DELAY
                        )
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
            }
        }
        return true
    }

    private fun setScoreText(score: Int) {
        getActivity()?.also { activity ->
            scoreTextView.text = activity.getString(R.string.score_x, score)
        }
    }

    fun setTimeRemaining(timeRemaining: Int) {
        timeCounter.text = timeRemaining.toString()
    }

    /**
     * Does nothing until the progress bar width has been measured. Elapsed time is capped at
     * maxTime and the bar shrinks in proportion. With elapsed 30 and max 60 the bar is half width
     * and 30 is shown; with elapsed 90 it is capped at 60, so the width and the time shown are
     * both 0.
     */
    fun updateScore(timeElapsed: Int, maxTime: Int, score: Int) {
        if (initialProgressBarWidth == 0) {
            return
        }
        val timeElapsedLimitedByMaxTime = min(timeElapsed, maxTime)
        val proportion = 1 - (timeElapsedLimitedByMaxTime / maxTime.toFloat())
        progressBarBackground.layoutParams =
            progressBarBackground.layoutParams?.apply {
                width = (initialProgressBarWidth * proportion).toInt()
            }
        setTimeRemaining(maxTime - timeElapsedLimitedByMaxTime)
        setScoreText(score)
    }

    fun setSubLevelNumber(subLevelNumber: Int) {
        getActivity()?.also { activity ->
            subLevel.text = activity.getString(R.string.level_x, subLevelNumber)
        }
    }

    fun setStartingScore(startingScore: Int) {
        getActivity()?.also { activity ->
            scoreTextView.text = activity.getString(R.string.score_x, startingScore)
        }
    }

    /**
     * Builds a full-width banner flagged for child-directed treatment and limited to G-rated
     * content, then adds it to adLayout. Nothing happens when the activity is gone.
     */
    fun loadBannerAd() {
        getActivity()?.also { activity ->
            val adView = AdView(activity)
            adView.adSize = activity.getFullWidthAsSize()
            adView.visibility = View.VISIBLE
            adView.setBackgroundColor(Color.TRANSPARENT)
            adView.adUnitId = activity.getString(R.string.home_banner_id)
            adView.loadAd(
                AdRequest.Builder()
                    .tagForChildDirectedTreatment(true)
                    .setMaxAdContentRating(AdRequest.MAX_AD_CONTENT_RATING_G)
                    .build()
            )
            adLayout.addView(adView)
        }
    }
}
