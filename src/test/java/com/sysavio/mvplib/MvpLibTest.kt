/*
 * Checks the event library against the real app: that Bus delivers in each thread mode, that a
 * screen's presenter is registered only while the screen is resumed, and that BaseWidgetView posts
 * clicks and shows toasts only while its weakly held view is alive.
 */
package com.sysavio.mvplib

import android.view.View
import android.widget.FrameLayout
import com.sysavio.mvplib.events.bus.Bus
import com.sysavio.mvplib.events.view.BaseWidgetView
import com.sysavio.peacemakermemory.AppTest
import com.sysavio.peacemakermemory.R
import com.sysavio.peacemakermemory.ui.activities.LevelSelectorActivity
import com.sysavio.peacemakermemory.ui.view.LevelSelectorView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class MvpLibTest : AppTest() {

    /**
     * Records the thread each string event arrived on, keyed by the event; the latch lets the test
     * wait for the two deliveries made off the main thread.
     */
    class Recorder(private val offMain: CountDownLatch) {
        val threads = ConcurrentHashMap<String, Thread>()

        @Subscribe
        fun on(event: String) {
            threads[event] = Thread.currentThread()
            if (event.startsWith("off main")) offMain.countDown()
        }
    }

    @Test
    fun busDeliversEachEventInTheThreadModeItIsPostedWith() {
        val main = Thread.currentThread()
        // A private EventBus keeps these subscribers apart from the default bus that the app's
        // screens use.
        val bus = Bus(EventBus())
        val offMain = CountDownLatch(2)
        val recorder = Recorder(offMain).also { bus.register(it) }
        bus.post("posting")
        bus.post("main", ThreadMode.MAIN)
        bus.post("main ordered", ThreadMode.MAIN_ORDERED)
        // POSTING and MAIN from the main thread arrive at once, while MAIN_ORDERED is still
        // waiting in the main queue.
        assertEquals(setOf("posting", "main"), recorder.threads.keys)
        // From a worker, MAIN goes through the handler; join and then idle run both queued posts
        // on the test's thread.
        thread { bus.post("main from a worker", ThreadMode.MAIN) }.join()
        idle()
        assertEquals(listOf(main, main, main, main),
                listOf("posting", "main", "main ordered", "main from a worker").map { recorder.threads[it] })

        // Posted from the main thread, BACKGROUND goes to the single executor and ASYNC to the
        // pool; await waits at most five seconds for both.
        bus.post("off main background", ThreadMode.BACKGROUND)
        bus.post("off main async", ThreadMode.ASYNC)
        assertTrue(offMain.await(5, TimeUnit.SECONDS))
        assertNotEquals(main, recorder.threads["off main background"])
        assertNotEquals(main, recorder.threads["off main async"])
    }

    @Test
    fun aScreensPresenterGetsItsViewsEventsOnlyWhileTheScreenIsShown() {
        val selector = start(LevelSelectorActivity::class.java)
        // While paused, the presenter is off the default bus, so the event starts nothing; after
        // resume the same event starts a level.
        selector.pause()
        Bus.defaultBus.post(LevelSelectorView.StartLevelEvent(0))
        assertNull(shadowOf(app).nextStartedActivity)
        selector.resume()
        Bus.defaultBus.post(LevelSelectorView.StartLevelEvent(0))
        assertNotNull(shadowOf(app).nextStartedActivity)
    }

    /**
     * A separate method, so no local of the test still refers to the button afterwards; layout[0]
     * is left as the only strong reference.
     */
    private fun clickedWidget(bus: Bus, order: MutableList<Any>, layout: Array<View?>): BaseWidgetView {
        val button = View(app).apply { id = R.id.okBtn }
        layout[0] = FrameLayout(app).apply { addView(button) }
        val widget = object : BaseWidgetView(layout[0]!!, bus) {}
        // The block records whether its receiver is the clicked button; its place after "clicked"
        // shows the post comes first.
        widget.onClick(R.id.okBtn, "clicked") { order += this === button }
        button.performClick()
        return widget
    }

    @Test
    fun widgetClickHelpersPostThenRunTheBlockOnTheClickedViewAndToastsStopOnceTheViewIsGone() {
        val bus = Bus(EventBus())
        val order = ArrayList<Any>()
        bus.register(object : Any() {
            @Subscribe
            fun on(event: String) {
                order += event
            }
        })
        val layout = arrayOfNulls<View>(1) // holds the view until the test lets it go
        val widget = clickedWidget(bus, order, layout)
        assertEquals(listOf("clicked", true), order)
        widget.showToast(R.string.level_x, 3)
        assertEquals("Level 3", ShadowToast.getTextOfLatestToast())
        widget.showToast(R.string.ok)
        assertEquals("OK", ShadowToast.getTextOfLatestToast())

        layout[0] = null
        // gc is called up to 20 times, stopping once the weak reference has cleared.
        repeat(20) {
            if (widget.view != null) System.gc()
        }
        assertNull(widget.view)
        // With the view gone nothing is shown, so the latest toast is still "OK".
        widget.showToast("gone")
        assertEquals("OK", ShadowToast.getTextOfLatestToast())
    }
}
