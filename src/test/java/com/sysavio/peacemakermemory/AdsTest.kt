/*
 * Checks the ads on both screens: each shows a banner with the home unit id at full width in dp.
 * After a level starts, an interstitial is held for the LEVEL_COMPLETED type, and a second load
 * for that type keeps the same ad. Showing an ad that has not loaded calls onAdClosed at once, so
 * the game can continue.
 */
package com.sysavio.peacemakermemory

import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.sysavio.peacemakermemory.ui.activities.LevelSelectorActivity
import com.sysavio.peacemakermemory.ui.activities.MainActivity
import com.sysavio.peacemakermemory.utils.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AdsTest : AppTest() {

    @Test
    fun bothScreensShowAFullWidthBannerAndLevelsKeepOneAfterLevelAdThatClosesAtOnceWhenNotLoaded() {
        val selector = start(LevelSelectorActivity::class.java)
        val level = level(R.id.easyBtn, selector = selector).get()
        // Width in dp is pixels over density; for example, 1080 px at 2.625 gives 411.
        val width = app.resources.displayMetrics.run { (widthPixels / density).toInt() }
        for (activity in listOf(selector.get(), level)) {
            val banner = activity.findViewById<ViewGroup>(R.id.adLayout).getChildAt(0) as AdView
            assertEquals(app.getString(R.string.home_banner_id), banner.adUnitId)
            assertEquals(width, banner.adSize.width)
        }

        // The stand-in's loads fail; a failed ad is dropped, so the next level loads one anew.
        assertTrue(interstitialAds().isEmpty())
        // level() paused the selector, which took its presenter off the bus, so it must resume
        // before the hard button can start a level.
        selector.resume()
        selector.get().findViewById<View>(R.id.hardBtn).performClick()
        // Only create is run, which is enough for the level's interstitial to be requested.
        val next = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).create()
        val ad = interstitialAds()[AdManager.AdType.LEVEL_COMPLETED] as InterstitialAd
        assertEquals(app.getString(R.string.after_level_interstitial), ad.adUnitId)
        // A second load for the same type leaves the held ad in place instead of adding or
        // replacing one.
        AdManager.loadInterstitialAd(next.get(), "", AdManager.AdType.LEVEL_COMPLETED)
        assertEquals(1, interstitialAds().size)
        assertSame(ad, interstitialAds()[AdManager.AdType.LEVEL_COMPLETED])

        var closed = false
        AdManager.showInterstitialAd(AdManager.AdType.LEVEL_COMPLETED, object : AdListener() {
            override fun onAdClosed() {
                closed = true
            }
        })
        assertTrue(closed)
        // This controller was built directly rather than through start, so closeScreens would not
        // destroy it.
        next.destroy()
    }
}
