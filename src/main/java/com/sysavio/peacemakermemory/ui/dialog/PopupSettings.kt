/*
 * Settings dialog with one sound checkbox, preset from SoundsManager. It never saves the setting
 * itself. Whenever the dialog closes, the callback gets the checkbox state and the caller decides
 * what to do with it.
 */
package com.sysavio.peacemakermemory.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.CheckBox
import com.sysavio.peacemakermemory.R
import com.sysavio.peacemakermemory.managers.SoundsManager

class PopupSettings(context: Context, callback: ICallback) : Popup() {

    private var soundsCheckBox: CheckBox? = null

    init {
        val layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = layoutInflater.inflate(R.layout.settings_layout, null)

        soundsCheckBox = contentView.findViewById(R.id.soundsCheckBox)
        // Shows the current setting, read from preferences when no sound has played yet.
        soundsCheckBox?.isChecked = SoundsManager.getSoundOn(context)
        val builder = AlertDialog.Builder(context, R.style.DialogSlideAnim).also {
            it.setView(contentView)
            it.setCancelable(true)
        }
        loaderDialog = builder.create()
        loaderDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A dismiss listener fires for cancels as well as dismiss() calls, so the state is
        // reported on every close. The false fallback applies only if the checkbox view was not
        // found.
        loaderDialog?.setOnDismissListener {
            callback.onResponse(soundsCheckBox?.isChecked ?: false)
        }
    }

    interface ICallback {
        fun onResponse(soundsOn: Boolean)
    }
}
