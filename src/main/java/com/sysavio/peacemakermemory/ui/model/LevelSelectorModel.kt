/*
 * Holds the level selector's game title and the codes of the five difficulty levels. It also reads
 * and writes one stored boolean flag through SharedPreferencesUtils.
 */
package com.sysavio.peacemakermemory.ui.model

import android.content.Context

import com.sysavio.mvplib.events.model.BaseEventsModel
import com.sysavio.peacemakermemory.utils.SharedPreferencesUtils

class LevelSelectorModel(val gameTitle: String) : BaseEventsModel() {

    /**
     * LevelSelectorPresenter.onStartLevel matches these codes, and any other value starts no
     * level.
     */
    companion object {
        const val LEVEL_EASY = 0
        const val LEVEL_NORMAL = 1
        const val LEVEL_HARD = 2
        const val LEVEL_VERY_HARD = 3
        const val LEVEL_EXTREME = 4
    }

    fun shouldShowAccentOnMoreButton(context: Context): Boolean {
        return SharedPreferencesUtils.getPreferenceBoolean(context, "MORE_GAMES_ACCENT_SHOWN")
    }

    fun setShouldShowAccentOnMoreButton(context: Context, shouldShow: Boolean) {
        SharedPreferencesUtils.storePreferenceBoolean(context, "MORE_GAMES_ACCENT_SHOWN", shouldShow)
    }
}
