/*
 * A base for view wrappers that show toasts and turn clicks into bus events. It holds its view
 * only weakly, so each helper first resolves the view or its context and quietly does nothing once
 * the view has been collected. Click helpers post the given event to the current bus, then run an
 * optional block with the clicked view as receiver.
 */
package com.sysavio.mvplib.events.view

import android.content.Context
import android.view.View
import android.widget.Toast
import com.sysavio.mvplib.events.bus.Bus
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

abstract class BaseWidgetView(view: View, bus: Bus = Bus.defaultBus) {

    /**
     * Listeners read this property at click time, so a later busSetter call also redirects
     * listeners that are already set.
     */
    protected var bus: Bus = bus
    /**
     * Weak so this wrapper does not keep the view, and its context, alive.
     */
    private val viewRef = WeakReference(view)

    val view: View?
        get() = viewRef.get()

    val context: Context?
        get() = view?.context

    fun busSetter(bus: Bus) {
        this.bus = bus
    }

    fun showToast(textResId: Int) {
        context?.let {
            Toast.makeText(it, textResId, Toast.LENGTH_SHORT).show()
        }
    }

    fun showToast(textResId: Int, vararg args: Any) {
        context?.let {
            Toast.makeText(it, it.getString(textResId, *args), Toast.LENGTH_SHORT).show()
        }
    }

    fun showToast(text: String) {
        context?.let {
            Toast.makeText(it, text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Named apart from showToast: there, a resource id and one integer argument would resolve to
     * this overload instead of the textResId-plus-varargs one.
     */
    fun showToastWithDuration(duration: Int, textResId: Int) {
        context?.let {
            Toast.makeText(it, it.getString(textResId), duration).show()
        }
    }

    /**
     * duration is passed straight to Toast, so it should be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    fun showToast(duration: Int, text: String) {
        context?.let {
            Toast.makeText(it, text, duration).show()
        }
    }

    fun showToastWithDuration(duration: Int, textResId: Int, vararg args: Any) {
        context?.let {
            Toast.makeText(it, it.getString(textResId, *args), duration).show()
        }
    }

    /**
     * The same event instance is posted on every click; nothing is wired if the view is gone or
     * has no child with this id.
     */
    fun onClick(id: Int, event: Any, threadMode: ThreadMode = ThreadMode.POSTING, block: View.() -> Unit = {}) {
        view?.findViewById<View>(id)?.setOnClickListener {
            bus.post(event, threadMode)
            it.block()
        }
    }

    fun onClick(ids: IntArray, event: Any, threadMode: ThreadMode = ThreadMode.POSTING, block: View.() -> Unit = {}) {
        val clickListener = View.OnClickListener {
            bus.post(event, threadMode)
            it.block()
        }
        // Ids with no matching child are skipped silently, and all found views share one listener.
        for (id in ids) {
            view?.findViewById<View>(id)?.setOnClickListener(clickListener)
        }
    }

    fun onClick(view: View, event: Any, threadMode: ThreadMode = ThreadMode.POSTING, block: View.() -> Unit = {}) {
        view.setOnClickListener {
            bus.post(event, threadMode)
            it.block()
        }
    }

    fun onClick(view: Array<View>, event: Any, threadMode: ThreadMode = ThreadMode.POSTING, block: View.() -> Unit = {}) {
        val clickListener = View.OnClickListener {
            bus.post(event, threadMode)
            it.block()
        }
        for (item in view) {
            item.setOnClickListener(clickListener)
        }
    }
}
