/*
 * Sets up process-wide state at startup: it loads fonts, then tags ad requests as child-directed
 * with a G maximum rating before starting the mobile ads SDK.
 */
package com.sysavio.peacemakermemory

import android.app.Application
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration.MAX_AD_CONTENT_RATING_G
import com.google.android.gms.ads.RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
import com.sysavio.peacemakermemory.managers.FontsManager

class MemoryApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        FontsManager.initFonts(applicationContext)
        // Applied before initialize, so these limits are in place when the SDK starts.
        MobileAds.setRequestConfiguration(
                MobileAds.getRequestConfiguration().toBuilder()
                        .setTagForChildDirectedTreatment(TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .setMaxAdContentRating(MAX_AD_CONTENT_RATING_G)
                        .build()
        )
        MobileAds.initialize(this)
    }
}
