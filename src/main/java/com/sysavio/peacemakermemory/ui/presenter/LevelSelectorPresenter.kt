/*
 * Drives the level selector screen by turning view events from the event bus into actions on the
 * hosting activity. Choosing a level launches MainActivity with extras for board size, time limit,
 * the first sub-level and a zero score. MainPresenter later reads and reuses those extras. Other
 * events open the store page or a settings popup that switches sound on or off. Every handler
 * reaches the activity through view.activity and does nothing when it is null.
 */
package com.sysavio.peacemakermemory.ui.presenter

import android.content.Intent

import com.sysavio.mvplib.events.presenter.BaseActivityPresenter
import com.sysavio.peacemakermemory.extensions.openGooglePlayApplication
import com.sysavio.peacemakermemory.managers.SoundsManager
import com.sysavio.peacemakermemory.ui.activities.MainActivity
import com.sysavio.peacemakermemory.ui.dialog.PopupSettings
import com.sysavio.peacemakermemory.ui.model.LevelSelectorModel
import com.sysavio.peacemakermemory.ui.view.LevelSelectorView

import org.greenrobot.eventbus.Subscribe

class LevelSelectorPresenter(
        view: LevelSelectorView,
        model: LevelSelectorModel
) : BaseActivityPresenter<LevelSelectorView, LevelSelectorModel>(view, model) {

    private var settingsPopup: PopupSettings? = null

    init {
        // Resets the stored flag to false whenever it is found true, and skips the write when it
        // is already false.
        view.activity?.let {
            if (model.shouldShowAccentOnMoreButton(it)) {
                model.setShouldShowAccentOnMoreButton(it, false)
            }
        }

        view.setGameTitle(model.gameTitle)
    }

    @Subscribe
    fun onStartLevel(event: LevelSelectorView.StartLevelEvent) {
        view.activity?.let {
            if (!it.isFinishing) {
                // Board size (rows, columns) and time limit in seconds per difficulty
                val (rows, columns, maxTime) = when (event.levelNumber) {
                    LevelSelectorModel.LEVEL_EASY -> Triple(3, 2, 80)
                    LevelSelectorModel.LEVEL_NORMAL -> Triple(4, 3, 100)
                    LevelSelectorModel.LEVEL_HARD -> Triple(5, 4, 120)
                    LevelSelectorModel.LEVEL_VERY_HARD -> Triple(6, 5, 200)
                    LevelSelectorModel.LEVEL_EXTREME -> Triple(7, 6, 300)
                    else -> return
                }
                // The chosen level code is passed on unchanged. SUB_LEVEL_NUMBER 1 and
                // STARTING_SCORE 0 start a fresh run, and MainPresenter.goToNextLevel advances the
                // run by rewriting just those two extras.
                it.startActivity(Intent(it, MainActivity::class.java)
                        .putExtra(MainActivity.BOARD_ROWS, rows)
                        .putExtra(MainActivity.BOARD_COLUMNS, columns)
                        .putExtra(MainActivity.LEVEL_NUMBER, event.levelNumber)
                        .putExtra(MainActivity.SUB_LEVEL_NUMBER, 1)
                        .putExtra(MainActivity.STARTING_SCORE, 0)
                        .putExtra(MainActivity.MAX_TIME, maxTime))
            }
        }
    }

    @Subscribe
    fun onRateApp(event: LevelSelectorView.RateAppEvent) {
        view.activity?.openGooglePlayApplication()
    }

    @Subscribe
    fun onOpenMenu(event: LevelSelectorView.OpenMenuEvent) {
        view.activity?.let {
            if (!it.isFinishing) {
                // The callback reads view.activity again when the user responds instead of
                // capturing it. The sound choice is stored only while an activity is present.
                settingsPopup = PopupSettings(it, object : PopupSettings.ICallback {
                    override fun onResponse(soundsOn: Boolean) {
                        view.activity?.let { activity ->
                            SoundsManager.setSoundOn(activity, soundsOn)
                        }
                    }
                })
                settingsPopup?.show()
            }
        }
    }
}
