/*
 * Replaces every stored offer with the member's offers from the server. It then posts
 * FetchedOffersEvent so subscribers know the store has changed.
 */
package com.taldeno.venues.jobs

import com.taldeno.venues.events.FetchedOffersEvent
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Offers

import org.greenrobot.eventbus.EventBus

class GetOffersJob : VenueJob() {
    override fun onRun() {
        replaceAll(Offers::class.java, peService.getOffers(UserPref.userId).fetch())
        EventBus.getDefault().post(FetchedOffersEvent())
    }
}
