/*
 * Holds the interstitial ad unit and whether the current round has ended.
 */
package com.sysavio.peacemakermemory.ui.model

import com.sysavio.mvplib.events.model.BaseEventsModel

class MainModel(val adUnit: String) : BaseEventsModel() {

    var gameFinished: Boolean = false
}
