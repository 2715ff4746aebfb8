package com.sysavio.mvplib.events.activity

import android.app.Activity
import com.sysavio.mvplib.events.bus.Bus
import com.sysavio.mvplib.events.presenter.BaseActivityPresenter

/**
 * Keeps the presenter on the bus only while the screen is shown, so it receives its view's events
 * between onResume and onPause. A screen that sets no presenter is left alone.
 */
abstract class BaseActivity<P : BaseActivityPresenter<*, *>> : Activity() {

    var presenter: P? = null

    override fun onResume() {
        super.onResume()
        presenter?.let {
            // Registered before the presenter's own onResume, so events posted during that call
            // already reach it.
            Bus.defaultBus.register(it)
            it.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        presenter?.let {
            // Taken off the bus before the presenter's onPause, so nothing posted from there
            // reaches it.
            Bus.defaultBus.unregister(it)
            it.onPause()
        }
    }
}
