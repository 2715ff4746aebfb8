/*
 * Two Activity helpers. The first opens the store listing for a package and falls back to the web
 * listing when no app handles the market link. The second turns the screen width into an anchored
 * adaptive banner size.
 */
package com.sysavio.peacemakermemory.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.DisplayMetrics
import com.google.android.gms.ads.AdSize

inline fun Activity?.openGooglePlayApplication(packageName: String? = this?.packageName) {
    // Does nothing on a null or finishing activity, or when no package name is given.
    if (this == null || isFinishing || packageName == null) {
        return
    }
    val uri = Uri.parse("market://details?id=$packageName")
    try {
        startActivity(
            Intent(Intent.ACTION_VIEW, uri)
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        )
    } catch (e: ActivityNotFoundException) {
        startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName"))
        )
    }
}

fun Activity.getFullWidthAsSize(): AdSize {
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    val density = displayMetrics.density
    // Pixels become dp by dividing by density: 1080 px at density 2.75 gives 392 dp.
    val adWidth = (displayMetrics.widthPixels / density).toInt()
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
}
