package com.sysavio.peacemakermemory

import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.sysavio.peacemakermemory.ui.activities.LevelSelectorActivity
import com.sysavio.peacemakermemory.utils.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class AdsTest : AppTest() {

    @Test
    fun bothScreensShowAFullWidthBannerAndLevelsKeepOneAfterLevelAdThatClosesAtOnceWhenNotLoaded() {
        val selector = start(LevelSelectorActivity::class.java)
        val level = level(R.id.easyBtn, selector = selector).get()
        val width = app.resources.displayMetrics.run { (widthPixels / density).toInt() }
        for (activity in listOf(selector.get(), level)) {
            val banner = activity.findViewById<ViewGroup>(R.id.adLayout).getChildAt(0) as AdView
            assertEquals(app.getString(R.string.home_banner_id), banner.adUnitId)
            assertEquals(width, banner.adSize.width)
        }

        val ad = interstitialAds()[AdManager.AdType.LEVEL_COMPLETED] as InterstitialAd
        assertEquals(app.getString(R.string.after_level_interstitial), ad.adUnitId)
        selector.resume()
        level(R.id.hardBtn, selector = selector)
        assertEquals(1, interstitialAds().size)
        assertSame(ad, interstitialAds()[AdManager.AdType.LEVEL_COMPLETED])

        var closed = false
        AdManager.showInterstitialAd(AdManager.AdType.LEVEL_COMPLETED, object : AdListener() {
            override fun onAdClosed() {
                closed = true
            }
        })
        assertTrue(closed)
    }
}
