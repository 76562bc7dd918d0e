package com.taldeno.venues

import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.utilities.dpToPixels

/**
 * The venue's tier bar: one icon per tier, lowest first, and the tier names in the same order.
 */
object Config {
    /**
     * Indexed like venueTierLevels, so position i draws tier i + 1 of venueTierLevelOrdering.
     */
    val venueStatusBarDrawableList = listOf(R.drawable.tier_silver, R.drawable.tier_gold, R.drawable.tier_platinum)
    val venueStatusBarSelectedDrawableList = listOf(R.drawable.tier_silver_selected, R.drawable.tier_gold_selected, R.drawable.tier_platinum_selected)
    /**
     * Computed once, when Config is first used; at density 2.0 this is 12 pixels.
     */
    val venueStatusBarPadding = 6.dpToPixels()
    /**
     * Upper case, because the member's tier text is upper-cased before the lookup: "gold" gives 2.
     */
    private val venueTierLevels = listOf("SILVER", "GOLD", "PLATINUM")

    // The member's one-based tier position; a tier the venue does not list counts as the first.
    val venueTierLevelOrdering: Int
        get() = maxOf(1, venueTierLevels.indexOf(UserPref.tierLevelText.uppercase()) + 1)
}
