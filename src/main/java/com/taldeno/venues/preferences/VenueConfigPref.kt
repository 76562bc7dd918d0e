package com.taldeno.venues.preferences

/**
 * The venue's texts from the last config fetch.
 */
object VenueConfigPref : PrefStore("venue_config") {
    /**
     * Both are written together by GetVenueConfigJob.
     */
    var availablePointsSpendText by pref("")
    var statusPointsText by pref("")
}
