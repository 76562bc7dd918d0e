/*
 * Holds the bodies parsed from the server's play, profile and config answers. Each field defaults
 * to an empty or zero value.
 */
package com.taldeno.venues.rest.response

import com.taldeno.venues.storage.AboutLink

/** The displays to show for a played game, one text each. */
class GetGameResponse(val response: List<String>? = null)

class GetUserResponse(
    val firstName: String = "",
    val cmsplayerId: String = "",
    val tierLevelText: String = "",
    val nextTierLevelText: String = "",
    val pointsToQualify: Int = 0,
    val totalPoints: Int = 0,
    val currentPointBalanceDollars: Float = 0f
)

/**
 * The about links are parsed straight into the stored entity type, so GetVenueConfigJob inserts
 * them as they are.
 */
class GetVenueConfigResponse(
    val availablePointsSpendText: String = "",
    val statusPointsText: String = "",
    val aboutLinks: List<AboutLink> = emptyList()
)
