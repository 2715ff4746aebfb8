/*
 * Level selection screen. It takes the game title from the GAME_TITLE extra of the launching
 * intent, or uses the main title string when that extra or all extras are missing. It then gives a
 * view and model to the presenter held by the base activity.
 */
package com.sysavio.peacemakermemory.ui.activities

import android.os.Bundle
import com.sysavio.mvplib.events.activity.BaseActivity
import com.sysavio.peacemakermemory.R
import com.sysavio.peacemakermemory.ui.model.LevelSelectorModel
import com.sysavio.peacemakermemory.ui.presenter.LevelSelectorPresenter
import com.sysavio.peacemakermemory.ui.view.LevelSelectorView

class LevelSelectorActivity : BaseActivity<LevelSelectorPresenter>() {

    companion object {
        const val GAME_TITLE = "game_title"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_selector)
        val gameTitle = intent.extras?.getString(GAME_TITLE) ?: getString(R.string.main_title)
        presenter = LevelSelectorPresenter(LevelSelectorView(this), LevelSelectorModel(gameTitle))
    }
}
