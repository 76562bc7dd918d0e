/*
 * Fetches this build's venue config and stores its two texts in VenueConfigPref. It replaces every
 * stored about link with the links the config lists, then posts AppConfigEvent.
 */
package com.taldeno.venues.jobs

import com.taldeno.venues.BuildConfig
import com.taldeno.venues.events.AppConfigEvent
import com.taldeno.venues.preferences.VenueConfigPref
import com.taldeno.venues.storage.AboutLink

import org.greenrobot.eventbus.EventBus

class GetVenueConfigJob : VenueJob() {
    override fun onRun() {
        val config = peService.getVenueConfig(BuildConfig.venueId).fetch()
        VenueConfigPref.availablePointsSpendText = config.availablePointsSpendText
        VenueConfigPref.statusPointsText = config.statusPointsText
        replaceAll(AboutLink::class.java, config.aboutLinks)
        EventBus.getDefault().post(AppConfigEvent())
    }
}
