/*
 * Runs the app as a scripted session inside one test. play sets up the sound hook, starts the
 * launcher activity, then loops over the steps. A list of activity controllers serves as the back
 * stack: tap, back and show act on its last entry. pass advances time in 100 ms slices and calls
 * follow after each slice; follow pushes activities that were started and pops those that
 * finished. show prints the top screen, its dialog and the board, then saves an image of them.
 */
package com.sysavio.peacemakermemory

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/**
 * The start, run by ./play: does the phone's part under Robolectric. It boots the app as a phone
 * does (MemoryApplication, then the launcher activity) and plays the steps in STEPS, or, when
 * there are none, those read from standard input: a view's id name to tap, "back", or "wait:N"
 * for N seconds of the game's clock. After each step it prints the screen on top, the sounds
 * played and the intents sent outside the app, and saves target/screens/N.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayGame {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Activities in start order, with the last entry the one on top; follow keeps this list in
     * step with every start and finish.
     */
    private val stack = ArrayList<ActivityController<out Activity>>()

    @Test
    fun play() {
        // Maps each raw resource's data source to its field name; a data source not in this map
        // prints as "sound: null".
        val sounds = R.raw::class.java.fields.associate {
            DataSource.toDataSource("android.resource://${app.packageName}/${it.getInt(null)}") to it.name
        }
        // The hook runs for each data source a player is given, so every sound is logged by name
        // as it is set up.
        ShadowMediaPlayer.setMediaInfoProvider {
            println("sound: ${sounds[it]}")
            ShadowMediaPlayer.MediaInfo(100, 0)
        }
        // The launcher intent comes from the package manager, as a home screen would get it; !!
        // ends the run if the package has no launcher activity.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        stack.add(Robolectric.buildActivity(activityClass(launcher.component!!.className), launcher).setup())
        show("start")
        val steps = System.getenv("STEPS").orEmpty()
        // readLine returns null at the end of input, which ends the sequence, so piped scripts and
        // typed steps both work; STEPS, when set, is read as a single line.
        val lines = if (steps.isBlank()) generateSequence(::readLine) else sequenceOf(steps)
        // Pieces are split on single spaces and empty ones are dropped, so "easyBtn  wait:3" gives
        // easyBtn and wait:3.
        lines.flatMap { it.split(" ") }.filter { it.isNotEmpty() }.forEach { step ->
            when {
                // A showing dialog takes back before the activity does; any finish this causes is
                // handled by follow during the pass below.
                step == "back" -> dialog()?.onBackPressed() ?: stack.last().get().onBackPressed()
                // wait:3 becomes 3000 ms, and the fixed pass below adds 2 s more; a part that is
                // not a number throws and ends the run.
                step.startsWith("wait:") -> pass(step.removePrefix("wait:").toLong() * 1000)
                else -> tap(step)
            }
            pass(2000)
            // follow drops finished activities, so an empty stack means the last screen has
            // closed.
            if (stack.isEmpty()) return println("== after $step: the app has closed")
            show(step)
        }
    }

    /**
     * The cast is not checked at run time.
     */
    @Suppress("UNCHECKED_CAST")
    private fun activityClass(name: String) = Class.forName(name) as Class<Activity>

    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * getIdentifier returns 0 for an unknown name. A view that cannot be found is reported instead
     * of failing the run.
     */
    private fun tap(idName: String) {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        val view = dialog()?.findViewById<View>(id) ?: stack.last().get().findViewById<View>(id)
        if (view == null) println("no view $idName on screen") else view.performClick()
    }

    /** Lets real time pass for the game's clock and the same on the main looper for animations. */
    private fun pass(millis: Long) {
        // The count is whole slices only, so 250 ms runs 2 slices, that is 200 ms.
        for (i in 0 until millis / 100) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Checking after each slice lets an activity started during a wait become the top
            // before the next slice runs.
            follow()
        }
    }

    /** Starts the activities that were started and ends those that finished, as a phone does. */
    private fun follow() {
        var intent = shadowOf(app).nextStartedActivity
        while (intent != null) {
            val component = intent.component
            // An intent with no component has a null package, so it is reported here with the
            // outside ones.
            if (component?.packageName == app.packageName) {
                // Same order as a phone: the old top pauses, the new one is set up to resumed,
                // then the old one stops.
                stack.last().pause()
                stack.add(Robolectric.buildActivity(activityClass(component!!.className), intent).setup())
                stack[stack.size - 2].stop()
            } else {
                println("intent sent outside the app: ${intent.action} ${intent.dataString}")
            }
            intent = shadowOf(app).nextStartedActivity
        }
        // filter builds a copy, so removing entries from stack inside the loop does not disturb
        // the iteration.
        for (controller in stack.filter { it.get().isFinishing }) {
            // A finishing top hands over to the one below, which restarts and resumes before the
            // finished one stops; a finished entry below the top is simply dropped.
            if (controller == stack.last()) {
                controller.pause()
                stack.remove(controller)
                stack.lastOrNull()?.restart()?.resume()
                controller.stop()
            } else {
                stack.remove(controller)
            }
            controller.destroy()
        }
    }

    private fun show(step: String) {
        val activity = stack.last().get()
        println("== after $step: ${activity.javaClass.simpleName}")
        print(activity.window.decorView)
        dialog()?.let {
            println("-- dialog:")
            print(it.window!!.decorView)
        }
        activity.findViewById<LinearLayout>(R.id.rowsContainer)?.let { rows ->
            for (i in 0 until rows.childCount) {
                val row = rows.getChildAt(i) as ViewGroup
                println("cards: " + (0 until row.childCount).joinToString(" ") { face(row.getChildAt(it) as ViewGroup) })
            }
        }
        save(activity.window.decorView, dialog())
    }

    /**
     * Hidden subtrees are skipped whole. CheckBox is a TextView, so its case must come first. The
     * board is skipped here because show prints it as cards.
     */
    private fun print(view: View) {
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is CheckBox -> println("[${if (view.isChecked) "x" else " "}] ${view.text}")
            is TextView -> if (view.text.isNotEmpty()) println(view.text)
            is ViewGroup -> if (view.id == R.id.rowsContainer) Unit else (0 until view.childCount).forEach { print(view.getChildAt(it)) }
        }
    }

    /**
     * Gives name=solved, name=image(down) when child 1 is visible, else name=image(UP).
     */
    private fun face(card: ViewGroup): String {
        val name = app.resources.getResourceEntryName(card.id)
        val image = app.resources.getResourceEntryName(card.getTag(R.id.cardImageResource) as Int)
        return when {
            card.getTag(R.id.cardSolved) == true -> "$name=solved"
            card.getChildAt(1).visibility == View.VISIBLE -> "$name=$image(down)"
            else -> "$name=$image(UP)"
        }
    }

    private fun save(screen: View, dialog: Dialog?) {
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        draw(screen, canvas)
        dialog?.window?.decorView?.let {
            // The dialog is centred on the screen's bitmap: a 600 px dialog on a 1080 px screen
            // shifts 240 px right.
            canvas.translate((screen.width - it.width) / 2f, (screen.height - it.height) / 2f)
            draw(it, canvas)
        }
        // Files are numbered from 0 in the order they are shown, so 0.png is the start screen.
        val file = File("target/screens/${shot++}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved: ${file.absolutePath}")
    }

    /** Draws at the looper's time, so that animations, such as a solved card's fade, show as they stand. */
    private fun draw(window: View, canvas: Canvas) {
        // Reads mAttachInfo, which is set only while the view is attached to a window.
        ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis())
        window.draw(canvas)
    }

    private var shot = 0
}
