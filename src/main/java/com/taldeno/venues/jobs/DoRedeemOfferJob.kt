/*
 * Asks the server to redeem one offer. It then copies the server's redeemed flag onto the stored
 * offer with the same id, if such an offer is stored.
 */
package com.taldeno.venues.jobs

import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Offers

import io.realm.Realm

class DoRedeemOfferJob(private val playerOfferId: Int) : VenueJob() {
    override fun onRun() {
        val offer = peService.redeemOffer(UserPref.userId, playerOfferId).fetch()
        Realm.getDefaultInstance().executeTransaction { realm ->
            realm.where(Offers::class.java).equalTo("playerOfferId", playerOfferId).findFirst()?.redeemed = offer.redeemed
        }
    }
}
