/*
 * Shows the loss result and score in the same layout used for a completed level. The title is set
 * to the lost text and the button to OK. The callback works the same way: OK reports true and
 * closes the dialog, and cancelling reports false.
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

class PopupLevelLost(context: Context, score: Int, callback: ICallback) : Popup() {

    private var title: TextView? = null
    private var scoreTextView: TextView? = null
    private var okButton: Button? = null

    init {
        val layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = layoutInflater.inflate(R.layout.level_completed_layout, null)

        // The title view is looked up only here, because it has to be changed for the loss case.
        title = contentView.findViewById(R.id.title)
        scoreTextView = contentView.findViewById(R.id.score)
        okButton = contentView.findViewById(R.id.okBtn)
        val builder = AlertDialog.Builder(context, R.style.DialogSlideAnim).also {
            it.setView(contentView)
            it.setCancelable(true)
        }
        loaderDialog = builder.create()
        loaderDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The layout is shared with PopupLevelCompleted, so these overrides are what turn it into
        // a loss dialog.
        title?.setText(R.string.you_lost)
        scoreTextView?.text = context.getString(R.string.your_score_was_x, score)
        okButton?.setText(R.string.ok)
        okButton?.setOnClickListener {
            callback.onResponse(true)
            loaderDialog?.dismiss()
        }
        // Only a cancel fires this listener, not the dismiss() called by the OK button, so the
        // callback runs once per close.
        loaderDialog?.setOnCancelListener {
            callback.onResponse(false)
        }
    }

    interface ICallback {
        fun onResponse(accept: Boolean)
    }
}
