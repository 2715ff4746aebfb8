/*
 * Runs one round of the memory game. The constructor sets up the view and ads, onResume and
 * onPause start and stop a one-second java.util.Timer, and bus events from the view change the
 * score and the flipped-card count. Timer ticks run on a background thread, so view updates and
 * popups are posted back with runOnUiThread. A round ends either when time runs out, which shows
 * the lost popup and finishes the activity, or on a win, which converts leftover time into points
 * and relaunches MainActivity for the next sub-level.
 */
package com.sysavio.peacemakermemory.ui.presenter

import android.content.Intent
import android.os.Handler

import com.google.android.gms.ads.AdListener
import com.sysavio.mvplib.events.presenter.BaseActivityPresenter
import com.sysavio.peacemakermemory.R
import com.sysavio.peacemakermemory.managers.SoundsManager
import com.sysavio.peacemakermemory.ui.activities.MainActivity
import com.sysavio.peacemakermemory.ui.dialog.PopupLevelCompleted
import com.sysavio.peacemakermemory.ui.dialog.PopupLevelLost
import com.sysavio.peacemakermemory.ui.model.MainModel
import com.sysavio.peacemakermemory.ui.view.MainView
import com.sysavio.peacemakermemory.utils.AdManager

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.Subscribe

class MainPresenter(
        view: MainView,
        model: MainModel,
        rows: Int,
        columns: Int,
        private val maxTime: Int,
        private val subLevelNumber: Int,
        score: Int
) : BaseActivityPresenter<MainView, MainModel>(view, model) {

    /**
     * Starts from the carried-over score and is written by the bus handlers and by the countdown
     * timer thread.
     */
    internal var score: Int = score
    private var timeElapsed: Int = 0
    private var gameTimer: Timer? = null
    /**
     * The number of face-up cards last reported by SetFlippedCountEvent; while it is 2, clicks are
     * ignored.
     */
    private var flippedCount: Int = 0

    init {
        view.setStartingScore(score)
        view.setDimensions(rows, columns)
        view.setTimeRemaining(maxTime)
        view.setSubLevelNumber(subLevelNumber)
        // Both end-of-round popups request the LEVEL_COMPLETED interstitial that is loaded below
        // before leaving the screen.
        AdManager.showInterstitialAd(AdManager.AdType.OPEN_LEVEL)
        view.loadBannerAd()
        view.activity?.let {
            AdManager.loadInterstitialAd(it, model.adUnit, AdManager.AdType.LEVEL_COMPLETED)
        }
    }

    private fun startGameTimer() {
        // Keeps onResume from restarting the clock after a win or a loss.
        if (model.gameFinished) {
            return
        }
        gameTimer = Timer()
        // timeElapsed survives pause and resume, so each new Timer continues the same count. With
        // maxTime 80, ticks raise it to 80, and the next tick ends the round.
        gameTimer?.scheduleAtFixedRate(object : TimerTask() {

            override fun run() {
                if (timeElapsed < maxTime) {
                    timeElapsed++
                    publishProgress()
                } else {
                    gameTimer?.cancel()
                    showLevelLostPopup()
                    model.gameFinished = true
                }
            }
        }, 0, 1000)
    }

    private fun showLevelLostPopup() {
        view.activity?.let { activity ->
            if (!activity.isFinishing) {
                // Timer ticks call this off the main thread, so the sound and the popup are posted
                // to the main thread.
                activity.runOnUiThread {
                    SoundsManager.playSound(activity, R.raw.game_lose, 0.2f)
                    PopupLevelLost(activity, score, object : PopupLevelLost.ICallback {
                        override fun onResponse(accept: Boolean) {
                            AdManager.showInterstitialAd(AdManager.AdType.LEVEL_COMPLETED, object : AdListener() {
                                override fun onAdClosed() {
                                    goToLevelSelector()
                                }
                            })
                        }
                    }).show()
                }
            }
        }
    }

    private fun stopGameTimer() {
        try {
            // A cancelled Timer cannot be scheduled again, which is why startGameTimer creates a
            // new one each time.
            gameTimer?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe
    fun onCardClick(event: MainView.CardClickEvent) {
        view.activity?.let { activity ->
            if (!activity.isFinishing) {
                // While two cards are face up, clicks are dropped until the view reports a new
                // count.
                if (flippedCount == 2) {
                    return
                }
                if (view.onCardClick(event.root, event.front, event.rear, flippedCount)) {
                    SoundsManager.playSound(activity, R.raw.flip, 0.2f)
                }
            }
        }
    }

    @Subscribe
    fun onCardMatch(event: MainView.CardsMatchEvent) {
        score += 10
        view.activity?.let { activity ->
            if (!activity.isFinishing) {
                SoundsManager.playSound(activity, R.raw.correct, 0.2f)
            }
        }
    }

    @Subscribe
    fun onCardNotMatch(event: MainView.CardsNotMatchEvent) {
        // The score floors at zero, so a miss at score 0 leaves 0.
        score = Math.max(0, score - 1)
        view.activity?.let { activity ->
            SoundsManager.playSound(activity, R.raw.incorrect, 0.2f)
        }
    }

    @Subscribe
    fun onSetFlippedCount(event: MainView.SetFlippedCountEvent) {
        flippedCount = event.value
    }

    @Subscribe
    fun onGameWon(event: MainView.GameWonEvent) {
        stopGameTimer()
        // Set before the countdown, so a pause and resume during the countdown cannot restart the
        // game clock.
        model.gameFinished = true
        fastCountDown()
        Handler().postDelayed({
            view.activity?.let { activity ->
                if (!activity.isFinishing) {
                    SoundsManager.playSound(activity, R.raw.game_win, 0.2f)
                }
            }
        }, 500)
    }

    // Turns the remaining time into bonus score before showing the level completed popup
    private fun fastCountDown() {
        val timer = Timer()
        // Every 25 ms, two seconds become two points. With maxTime 80 and 30 seconds used, 25
        // ticks add 50 points in about 625 ms. With 31 seconds used, elapsed time steps to 81 and
        // 50 points are still added.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                if (timeElapsed < maxTime) {
                    score += 2
                    timeElapsed += 2
                    publishProgress()
                } else {
                    timer.cancel()
                    showLevelCompletedPopup()
                }
            }
        }, 0, 25)
    }

    private fun showLevelCompletedPopup() {
        view.activity?.let { activity ->
            if (!activity.isFinishing) {
                activity.runOnUiThread {
                    // Shows the total after the countdown bonus. Any response leads to the
                    // interstitial, and then to goToNextLevel once the interstitial closes.
                    PopupLevelCompleted(activity, score, object : PopupLevelCompleted.ICallback {
                        override fun onResponse(accept: Boolean) {
                            AdManager.showInterstitialAd(AdManager.AdType.LEVEL_COMPLETED, object : AdListener() {
                                override fun onAdClosed() {
                                    goToNextLevel()
                                }
                            })
                        }
                    }).show()
                }
            }
        }
    }

    override fun onResume() {
        startGameTimer()
    }

    override fun onPause() {
        stopGameTimer()
    }

    private fun publishProgress() {
        view.activity?.let { activity ->
            if (!activity.isFinishing) {
                activity.runOnUiThread {
                    view.updateScore(timeElapsed, maxTime, score)
                }
            }
        }
    }

    internal fun goToNextLevel() {
        view.activity?.let { activity ->
            if (!activity.isFinishing) {
                val intent = Intent(activity, MainActivity::class.java)
                // Reuses the extras that launched this screen, so rows, columns, level and time
                // limit stay the same and only sub-level and score change. Without extras, nothing
                // is started or finished.
                activity.intent.extras?.apply {
                    putInt(MainActivity.SUB_LEVEL_NUMBER, subLevelNumber + 1)
                    putInt(MainActivity.STARTING_SCORE, score)
                    intent.putExtras(this)
                    activity.startActivity(intent)
                    activity.finish()
                }
            }
        }
    }

    internal fun goToLevelSelector() {
        view.activity?.let {
            if (!it.isFinishing) {
                it.finish()
            }
        }
    }
}
