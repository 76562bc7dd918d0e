/*
 * A stored game, whose playable time is held in epoch milliseconds.
 */
package com.taldeno.venues.storage

import io.realm.RealmObject

open class Game : RealmObject() {
    var gameId: Int? = null
    var name: String? = null
    var prizeText: String? = null
    var thumbnailUrl: String? = null
    var epochTimePlayableAt: Long? = null
}
