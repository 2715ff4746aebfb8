package com.sysavio.peacemakermemory

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sysavio.peacemakermemory.managers.SoundsManager
import com.sysavio.peacemakermemory.ui.activities.LevelSelectorActivity
import com.sysavio.peacemakermemory.ui.activities.MainActivity
import com.sysavio.peacemakermemory.utils.AdManager
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * Starts the game's screens as the app joins them and does the phone's part: media info for the
 * sounds, which it records by name, and a fresh process's state before each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    protected val app: Application = RuntimeEnvironment.getApplication()
    protected val sounds = ArrayList<String>()
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun startProcess() {
        // Clears the static soundOn flag so it is read from preferences again, as in a new
        // process. LevelSelectorTest calls this to act as a restart.
        SoundsManager::class.java.getDeclaredField("soundOn").apply { isAccessible = true }.set(null, null)
        // The ads map is static and would otherwise carry ads from one test into the next.
        interstitialAds().clear()
        val names = R.raw::class.java.fields.associate {
            DataSource.toDataSource("android.resource://${app.packageName}/${it.getInt(null)}") to it.name
        }
        ShadowMediaPlayer.setMediaInfoProvider {
            // getValue fails on any source that is not a raw resource.
            sounds += names.getValue(it)
            ShadowMediaPlayer.MediaInfo(100, 0)
        }
    }

    @After
    fun closeScreens() {
        // Each screen is closed on its own, so one that the test already ended does not stop the
        // rest.
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
    }

    protected fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { controllers += it }

    /** Opens a level from the selector's button, with a time limit of its own when one is given. */
    protected fun level(button: Int, maxTime: Int? = null, selector: ActivityController<LevelSelectorActivity> =
            start(LevelSelectorActivity::class.java)): ActivityController<MainActivity> {
        selector.get().findViewById<View>(button).performClick()
        // The intent is taken before the level starts, so extras can still be added to it.
        val intent = shadowOf(app).nextStartedActivity
        // Overrides the level's time limit and must be set before start builds the activity.
        maxTime?.let { intent.putExtra(MainActivity.MAX_TIME, it) }
        // Paused as it would be when covered, which takes its presenter off the bus.
        selector.pause()
        return start(MainActivity::class.java, intent)
    }

    /**
     * With 0 it runs only what is already due.
     */
    protected fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Lets real time pass for the game's clocks, then as much on the main looper. */
    protected fun pass(millis: Long) {
        Thread.sleep(millis)
        idle(millis)
    }

    protected fun cards(activity: Activity): List<ViewGroup> {
        val rows = activity.findViewById<ViewGroup>(R.id.rowsContainer)
        return (0 until rows.childCount).flatMap { i ->
            val row = rows.getChildAt(i) as ViewGroup
            (0 until row.childCount).map { row.getChildAt(it) as ViewGroup }
        }
    }

    /** Taps a card and lets its flip, and what follows a second card, play out. */
    protected fun tap(card: View) {
        card.performClick()
        idle(2000)
    }

    protected fun image(card: View) = card.getTag(R.id.cardImageResource) as Int

    /**
     * Face up when cardImageFront is hidden.
     */
    protected fun isFaceUp(card: View) = card.findViewById<View>(R.id.cardImageFront).visibility != View.VISIBLE

    protected fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    protected fun text(dialog: Dialog, id: Int) = dialog.findViewById<TextView>(id).text.toString()

    protected fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * Reads AdManager's private static map, which tests clear and compare against.
     */
    protected fun interstitialAds() =
        AdManager::class.java.getDeclaredField("interstitialAds").apply { isAccessible = true }.get(AdManager) as HashMap<*, *>
}
