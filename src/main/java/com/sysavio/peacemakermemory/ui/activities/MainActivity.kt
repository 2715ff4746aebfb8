/*
 * Game screen. It reads the board size, level, sub-level, time limit and starting score from the
 * launching intent. It then builds the presenter from a view, a model built from the interstitial
 * string, and these numbers.
 */
package com.sysavio.peacemakermemory.ui.activities

import android.os.Bundle
import com.sysavio.mvplib.events.activity.BaseActivity
import com.sysavio.peacemakermemory.R
import com.sysavio.peacemakermemory.ui.model.MainModel
import com.sysavio.peacemakermemory.ui.presenter.MainPresenter
import com.sysavio.peacemakermemory.ui.view.MainView

class MainActivity : BaseActivity<MainPresenter>() {

    companion object {
        const val BOARD_ROWS = "rows"
        const val BOARD_COLUMNS = "columns"
        const val LEVEL_NUMBER = "level_number"
        const val SUB_LEVEL_NUMBER = "sub_level_number"
        const val MAX_TIME = "max_time"
        const val STARTING_SCORE = "starting_score"
    }

    private var levelNumber = 0
    private var subLevelNumber = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // With no extras the block is skipped and presenter is never assigned here.
        intent.extras?.apply {
            // Bundle.getInt returns 0 for a missing key, so an absent extra becomes a zero size,
            // time or score instead of an error.
            val rows = getInt(BOARD_ROWS)
            val columns = getInt(BOARD_COLUMNS)
            levelNumber = getInt(LEVEL_NUMBER)
            subLevelNumber = getInt(SUB_LEVEL_NUMBER)
            val maxTimeInSeconds = getInt(MAX_TIME)
            val startingScore = getInt(STARTING_SCORE)
            presenter = MainPresenter(MainView(this@MainActivity, levelNumber),
                MainModel(getString(R.string.after_level_interstitial)),
                rows, columns, maxTimeInSeconds, subLevelNumber, startingScore
            )
        }
    }
}
