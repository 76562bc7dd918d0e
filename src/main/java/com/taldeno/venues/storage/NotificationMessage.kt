/*
 * A stored message from the member's history, with the time it was sent.
 */
package com.taldeno.venues.storage

import io.realm.RealmObject

open class NotificationMessage : RealmObject() {
    var messageId: Int? = null
    var title: String? = null
    var body: String? = null
    var epochTimeSent: Long? = null
}
