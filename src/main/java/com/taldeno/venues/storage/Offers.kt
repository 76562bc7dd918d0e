/*
 * A stored offer as the server sends it, together with a query for the offers still waiting to be
 * redeemed.
 */
package com.taldeno.venues.storage

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults

open class Offers : RealmObject() {
    var playerOfferId: Int? = null
    var titleText: String? = null
    var displayText: String? = null
    var thumbnailImgUrl: String? = null
    var qrCodeImgUrl: String? = null
    var redeemWithTouch: Boolean? = null
    var redeemed: Boolean? = null

    companion object {
        /**
         * Offers whose redeemed flag is null do not match equalTo false, so they are left out.
         */
        fun getAllNotRedeemed(realm: Realm): RealmResults<Offers> =
            realm.where(Offers::class.java).equalTo("redeemed", false).findAll()
    }
}
