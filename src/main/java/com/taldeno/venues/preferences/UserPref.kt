package com.taldeno.venues.preferences

/**
 * The signed-in member and the profile that GetUserJob last fetched.
 */
object UserPref : PrefStore("user") {
    var userId by pref("")
    /**
     * Screen width in pixels, written at app start.
     */
    var deviceWidth by pref(0)
    var currentPointBalanceDollars by pref(0f)
    var firstName by pref("")
    var cmsplayerId by pref("")
    var tierLevelText by pref("")
    var totalPoints by pref(0)
    var nextTierLevelText by pref("")
    var pointsToQualify by pref(0)
    /**
     * Milliseconds of the last profile fetch; 0 until one has run.
     */
    var timeLastUpdated by pref(0L)
}
