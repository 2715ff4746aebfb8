/*
 * Sets up the level selector screen by turning each button click into an event posted on the
 * inherited bus, and by loading a banner ad when constructed. Level buttons send a StartLevelEvent
 * with a LevelSelectorModel level constant, while the rate and menu buttons send events with no
 * data. Subscribers to the bus decide what each event does.
 */
package com.sysavio.peacemakermemory.ui.view

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.sysavio.mvplib.events.view.BaseActivityView
import com.sysavio.peacemakermemory.R
import com.sysavio.peacemakermemory.extensions.getFullWidthAsSize
import com.sysavio.peacemakermemory.ui.activities.LevelSelectorActivity
import com.sysavio.peacemakermemory.ui.model.LevelSelectorModel

class LevelSelectorView(activity: LevelSelectorActivity) : BaseActivityView(activity) {
    /**
     * Kotlin runs property initializers and the init block in declaration order, so this lookup is
     * done before loadAd adds the banner to it.
     */
    private val adLayout: LinearLayout = activity.findViewById(R.id.adLayout)
    private val gameTitle: TextView = activity.findViewById(R.id.game_title)

    init {
        loadAd()

        // Each click posts a new event instance.
        activity.findViewById<View>(R.id.easyBtn).setOnClickListener {
            bus.post(StartLevelEvent(LevelSelectorModel.LEVEL_EASY))
        }
        activity.findViewById<View>(R.id.normalBtn).setOnClickListener {
            bus.post(StartLevelEvent(LevelSelectorModel.LEVEL_NORMAL))
        }
        activity.findViewById<View>(R.id.hardBtn).setOnClickListener {
            bus.post(StartLevelEvent(LevelSelectorModel.LEVEL_HARD))
        }
        activity.findViewById<View>(R.id.veryHardBtn).setOnClickListener {
            bus.post(StartLevelEvent(LevelSelectorModel.LEVEL_VERY_HARD))
        }
        activity.findViewById<View>(R.id.extremeBtn).setOnClickListener {
            bus.post(StartLevelEvent(LevelSelectorModel.LEVEL_EXTREME))
        }
        activity.findViewById<View>(R.id.rateBtn).setOnClickListener {
            bus.post(RateAppEvent())
        }
        activity.findViewById<View>(R.id.menuBtn).setOnClickListener {
            bus.post(OpenMenuEvent())
        }
    }

    fun setGameTitle(title: String) {
        gameTitle.text = title
    }

    private fun loadAd() {
        // If getActivity() returns null, no ad is created and nothing is added to adLayout.
        getActivity()?.run {
            val adView = AdView(this)
            adView.adSize = getFullWidthAsSize()
            adView.visibility = View.VISIBLE
            adView.setBackgroundColor(Color.TRANSPARENT)
            adView.adUnitId = getString(R.string.home_banner_id)
            // The request is tagged for child-directed treatment and caps ad content at the G
            // rating.
            val adRequest = AdRequest.Builder()
                    .tagForChildDirectedTreatment(true)
                    .setMaxAdContentRating(AdRequest.MAX_AD_CONTENT_RATING_G)
                    .build()
            adView.loadAd(adRequest)
            adLayout.addView(adView)
        }
    }

    /**
     * levelNumber holds whichever LevelSelectorModel constant the clicked button passed.
     */
    class StartLevelEvent(val levelNumber: Int)

    class RateAppEvent

    class OpenMenuEvent
}
