/*
 * A stored about-page entry: its id, the text shown for it and the page it opens.
 */
package com.taldeno.venues.storage

import io.realm.RealmObject

open class AboutLink : RealmObject() {
    var mobileAboutItemId: Int? = null
    var displayText: String? = null
    var externalLinkUrl: String? = null
}
