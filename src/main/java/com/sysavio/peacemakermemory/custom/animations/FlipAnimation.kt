/*
 * Turns a pair of views half a turn about their vertical centre line, hiding one and showing the
 * other at the midpoint. reverse lets the same instance flip back the other way.
 */
package com.sysavio.peacemakermemory.custom.animations

import android.graphics.Camera
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.Transformation

class FlipAnimation(private var fromView: View?, private var toView: View?) : Animation() {

    private var centerX: Float = 0f
    private var centerY: Float = 0f
    private var forward = true
    private var camera :Camera? = null

    init {
        duration = 700
        fillAfter = false
        interpolator = AccelerateDecelerateInterpolator()
    }

    /**
     * Swaps both views and the turn direction; call it before running the animation again to undo
     * a flip.
     */
    fun reverse() {
        forward = !forward
        fromView = toView.apply {
            toView = fromView
        }
    }

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
        centerX = (width / 2).toFloat()
        centerY = (height / 2).toFloat()
        camera = Camera()
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val radians = Math.PI * interpolatedTime
        val degrees = (180.0 * radians / Math.PI).toFloat()
        var rotationY = degrees
        // From halfway on, the angle drops by 180 so the new face turns in from edge-on instead of
        // mirrored: at 0.75, 135 - 180 = -45, then 45 when forward.
        if (interpolatedTime >= 0.5f) {
            rotationY -= 180f
            fromView?.visibility = View.INVISIBLE
            toView?.visibility = View.VISIBLE
        }
        if (forward) {
            rotationY *= -1
        }
        t.matrix.apply {

            camera?.save()
            // Depth grows with the angle, up to 180 when edge-on.
            camera?.translate(0f, 0f, 2 * Math.abs(rotationY))
            camera?.getMatrix(this)
            camera?.rotateY(rotationY)
            camera?.getMatrix(this)
            camera?.restore()

            // Moves the pivot from the top-left corner to the view centre.
            preTranslate(-centerX, -centerY)
            postTranslate(centerX, centerY)
        }

    }


}
