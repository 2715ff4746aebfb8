/*
 * Holds one typeface loaded from the app assets; lightTypeface stays null until initFonts has been
 * called with a context.
 */
package com.sysavio.peacemakermemory.managers

import android.content.Context
import android.graphics.Typeface

object FontsManager {

    private const val LIGHT_FONT_PATH = "fonts/mandalore.ttf"

    var lightTypeface: Typeface? = null
        private set

    fun initFonts(context: Context) {
        lightTypeface = Typeface.createFromAsset(context.assets, LIGHT_FONT_PATH)
    }
}
