/*
 * Keeps at most one interstitial ad per ad type in a shared map. Loading fills an empty slot, and
 * a failed load clears it. Showing clears the slot before displaying the ad, so the next load for
 * that type requests a new one.
 */
package com.sysavio.peacemakermemory.utils

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

object AdManager {

    private val interstitialAds = hashMapOf<AdType, InterstitialAd>()

    enum class AdType {
        OPEN_LEVEL, LEVEL_COMPLETED
    }

    fun loadInterstitialAd(context: Context, adUnit: String, adType: AdType) {
        // At most one ad per type; a pending or loaded ad blocks a new load until it is shown or
        // fails to load.
        if (interstitialAds.containsKey(adType)) {
            return
        }
        interstitialAds[adType] = InterstitialAd(context).apply {
            adUnitId = adUnit
            adListener = object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    // Clearing the slot lets a later load call retry this type.
                    interstitialAds.remove(adType)
                }
            }
            loadAd(
                AdRequest.Builder()
                    .tagForChildDirectedTreatment(true)
                    .setMaxAdContentRating(AdRequest.MAX_AD_CONTENT_RATING_G)
                    .build()
            )
        }
    }

    fun showInterstitialAd(adType: AdType) {
        interstitialAds[adType]?.run {
            if (isLoaded) {
                interstitialAds.remove(adType)
                show()
            }
        }
    }

    fun showInterstitialAd(adType: AdType, adListener: AdListener) {
        interstitialAds[adType]?.run {
            if (isLoaded) {
                interstitialAds.remove(adType)
                // Replaces the listener set at load; its failure handler no longer applies, and
                // the slot is already empty.
                this.adListener = adListener
                show()
                return
            }
        }
        // Reached when there is no ad or it is still loading, so the caller's close handling runs
        // as if an ad had been shown.
        adListener.onAdClosed()
    }
}
