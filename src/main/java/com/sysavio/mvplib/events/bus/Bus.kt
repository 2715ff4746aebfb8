package com.sysavio.mvplib.events.bus

import android.os.Handler
import android.os.Looper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.Executors

/**
 * Posts on an EventBus in the thread the caller asks for, with the meaning each ThreadMode has on
 * a subscriber: POSTING delivers at once, MAIN on the main thread, MAIN_ORDERED queued on it,
 * BACKGROUND on one background thread (at once when already off the main thread), ASYNC on a
 * pooled thread.
 */
class Bus(private val eventBus: EventBus = EventBus.getDefault()) {

    companion object {
        @JvmStatic
        val defaultBus = Bus()
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Lazy, so no thread is created until a BACKGROUND or ASYNC post needs one. The single thread
     * keeps BACKGROUND posts in the order they were made.
     */
    private val backgroundExecutor by lazy { Executors.newSingleThreadExecutor() }
    private val asyncExecutor by lazy { Executors.newCachedThreadPool() }

    fun register(subscriber: Any) {
        eventBus.register(subscriber)
    }

    fun unregister(subscriber: Any) {
        eventBus.unregister(subscriber)
    }

    fun post(event: Any, threadMode: ThreadMode = ThreadMode.POSTING) {
        // A thread with no looper gets null here and counts as off the main thread.
        val onMainThread = Looper.myLooper() == Looper.getMainLooper()
        when (threadMode) {
            ThreadMode.POSTING -> eventBus.post(event)
            ThreadMode.MAIN -> if (onMainThread) eventBus.post(event) else mainHandler.post { eventBus.post(event) }
            // Queued even when already on the main thread, so it runs after the current message
            // and after earlier queued posts.
            ThreadMode.MAIN_ORDERED -> mainHandler.post { eventBus.post(event) }
            ThreadMode.BACKGROUND -> if (onMainThread) backgroundExecutor.execute { eventBus.post(event) } else eventBus.post(event)
            ThreadMode.ASYNC -> asyncExecutor.execute { eventBus.post(event) }
        }
    }
}
