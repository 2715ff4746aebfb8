/*
 * Base for dialogs: subclasses build loaderDialog, and show() displays it once it is set.
 */
package com.sysavio.peacemakermemory.ui.dialog

import android.app.Dialog

open class Popup {
    protected var loaderDialog: Dialog? = null

    fun show() {
        loaderDialog?.show()
    }
}
