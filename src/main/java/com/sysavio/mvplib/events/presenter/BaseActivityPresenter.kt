/*
 * Base presenter holding a screen's view and model; BaseActivity registers it on the bus before
 * calling onResume, and unregisters it before calling onPause.
 */
package com.sysavio.mvplib.events.presenter

import com.sysavio.mvplib.events.model.BaseEventsModel
import com.sysavio.mvplib.events.view.BaseActivityView

abstract class BaseActivityPresenter<V : BaseActivityView, M : BaseEventsModel>(
        protected val view: V,
        protected val model: M
) {

    open fun onResume() {}

    open fun onPause() {}
}
