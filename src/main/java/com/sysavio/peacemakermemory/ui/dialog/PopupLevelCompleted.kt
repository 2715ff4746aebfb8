/*
 * Builds a cancelable dialog from the level-completed layout that shows the given score. It
 * reports the user's choice through ICallback. Pressing OK reports true and closes the dialog, and
 * cancelling with back or an outside touch reports false.
 */
package com.sysavio.peacemakermemory.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import com.sysavio.peacemakermemory.R

class PopupLevelCompleted(context: Context, score: Int, callback: ICallback) : Popup() {

    private var scoreTextView: TextView? = null
    private var okButton: Button? = null

    init {
        val layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = layoutInflater.inflate(R.layout.level_completed_layout, null)

        scoreTextView = contentView.findViewById(R.id.score)
        okButton = contentView.findViewById(R.id.okBtn)
        val builder = AlertDialog.Builder(context, R.style.DialogSlideAnim).also {
            it.setView(contentView)
            it.setCancelable(true)
        }
        loaderDialog = builder.create()
        // A transparent window background lets only the inflated layout show, without the default
        // dialog frame.
        loaderDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        scoreTextView?.text = context.getString(R.string.your_score_was_x, score)
        okButton?.setOnClickListener {
            callback.onResponse(true)
            loaderDialog?.dismiss()
        }
        // dismiss() from the OK button does not fire this cancel listener, so each close sends
        // exactly one response.
        loaderDialog?.setOnCancelListener {
            callback.onResponse(false)
        }
    }

    interface ICallback {
        fun onResponse(accept: Boolean)
    }
}
