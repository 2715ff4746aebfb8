/*
 * Checks the title screen. Startup sets up the font and child-directed ad settings, and the first
 * start clears the accent. Each difficulty button sends its own board, time and level index, the
 * sound setting survives a fresh process, and rate falls back from the store intent to the web
 * page when nothing can handle the store.
 */
package com.sysavio.peacemakermemory

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.sysavio.mvplib.events.bus.Bus
import com.sysavio.peacemakermemory.managers.FontsManager
import com.sysavio.peacemakermemory.ui.activities.LevelSelectorActivity
import com.sysavio.peacemakermemory.ui.activities.MainActivity
import com.sysavio.peacemakermemory.ui.model.LevelSelectorModel
import com.sysavio.peacemakermemory.ui.view.LevelSelectorView
import com.sysavio.peacemakermemory.utils.SharedPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LevelSelectorTest : AppTest() {

    /**
     * The position in this array is the level number each button sends, from 0 to 4.
     */
    private val buttons = intArrayOf(R.id.easyBtn, R.id.normalBtn, R.id.hardBtn, R.id.veryHardBtn, R.id.extremeBtn)

    @Test
    fun startLoadsTheFontAndAdSettingsAndShowsTheTitleScreenClearingTheFirstStartAccent() {
        // These hold before any screen has started, so they are set up while the application
        // starts.
        assertNotNull(FontsManager.lightTypeface)
        with(MobileAds.getRequestConfiguration()) {
            assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, tagForChildDirectedTreatment)
            assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_G, maxAdContentRating)
        }
        val model = LevelSelectorModel("")
        // Before the first screen starts, the accent is due.
        assertTrue(model.shouldShowAccentOnMoreButton(app))

        val activity = start(LevelSelectorActivity::class.java).get()
        assertEquals(app.getString(R.string.main_title), text(activity, R.id.game_title))
        for (id in buttons + R.id.rateBtn + R.id.menuBtn) {
            assertTrue(activity.findViewById<View>(id).isShown)
        }
        assertTrue(activity.findViewById<ViewGroup>(R.id.adLayout).getChildAt(0) is AdView)
        // Starting the screen clears the accent, and a second start with its own title leaves it
        // cleared.
        assertFalse(model.shouldShowAccentOnMoreButton(app))

        val titled = Intent(app, LevelSelectorActivity::class.java).putExtra(LevelSelectorActivity.GAME_TITLE, "Pairs")
        assertEquals("Pairs", text(start(LevelSelectorActivity::class.java, titled).get(), R.id.game_title))
        assertFalse(model.shouldShowAccentOnMoreButton(app))
    }

    @Test
    fun eachDifficultyOpensItsBoardAndTimeAtSubLevelOneAndAnUnknownOneNothing() {
        val activity = start(LevelSelectorActivity::class.java).get()
        // Rows, columns and seconds for each button, such as normal with a 4 × 3 board and 100 s;
        // the expected extras then add the level index, sub-level 1 and score 0.
        val boards = listOf(listOf(3, 2, 80), listOf(4, 3, 100), listOf(5, 4, 120), listOf(6, 5, 200), listOf(7, 6, 300))
        buttons.forEachIndexed { level, button ->
            activity.findViewById<View>(button).performClick()
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(MainActivity::class.java.name, intent.component!!.className)
            val extras = listOf(MainActivity.BOARD_ROWS, MainActivity.BOARD_COLUMNS, MainActivity.MAX_TIME,
                    MainActivity.LEVEL_NUMBER, MainActivity.SUB_LEVEL_NUMBER, MainActivity.STARTING_SCORE)
            assertEquals(boards[level] + listOf(level, 1, 0), extras.map { intent.getIntExtra(it, -1) })
        }
        // Level 5 is past the last button's index of 4, so no activity starts.
        Bus.defaultBus.post(LevelSelectorView.StartLevelEvent(5))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun settingsShowAndStoreTheSoundSettingAndSoundsOffHoldsAfterARestart() {
        val selector = start(LevelSelectorActivity::class.java)
        selector.get().findViewById<View>(R.id.menuBtn).performClick()
        val soundsCheckBox = dialog()!!.findViewById<CheckBox>(R.id.soundsCheckBox)
        // An unset SOUND_ON reads true, so the box starts checked; after the click and the cancel,
        // the stored value is false.
        assertTrue(soundsCheckBox.isChecked)
        soundsCheckBox.performClick()
        dialog()!!.cancel()
        idle()
        assertFalse(SharedPreferencesUtils.getPreferenceBoolean(app, "SOUND_ON"))

        // Clears SoundsManager's cached setting as a new process would, so the next read comes
        // from the stored preference.
        startProcess()
        selector.get().findViewById<View>(R.id.menuBtn).performClick()
        assertFalse(dialog()!!.findViewById<CheckBox>(R.id.soundsCheckBox).isChecked)
        dialog()!!.dismiss()
        idle()
        // With sounds off, flipping a card in a level must add nothing to sounds.
        tap(cards(level(R.id.easyBtn, selector = selector).get())[0])
        assertEquals(emptyList<String>(), sounds)
    }

    @Test
    fun rateOpensTheStorePageOrTheWebPageWhenNothingHandlesTheStore() {
        val activity = start(LevelSelectorActivity::class.java).get()
        activity.findViewById<View>(R.id.rateBtn).performClick()
        assertEquals("market://details?id=${app.packageName}", shadowOf(app).nextStartedActivity.dataString)

        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=${app.packageName}"))
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(web, browser)
        // Any intent is started until checkActivities(true). After that, an intent that nothing
        // resolves throws. Only the web intent has a resolver, so the store intent fails and the
        // web page is opened.
        shadowOf(app).checkActivities(true)
        activity.findViewById<View>(R.id.rateBtn).performClick()
        assertEquals(web.dataString, shadowOf(app).nextStartedActivity.dataString)
    }
}
