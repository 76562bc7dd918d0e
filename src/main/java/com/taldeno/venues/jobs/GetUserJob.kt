/*
 * Fetches the member's profile and copies its fields into UserPref. It stamps the update time and
 * only then posts UserProfileEvent.
 */
package com.taldeno.venues.jobs

import com.taldeno.venues.events.UserProfileEvent
import com.taldeno.venues.preferences.UserPref

import org.greenrobot.eventbus.EventBus

class GetUserJob : VenueJob() {
    override fun onRun() {
        val user = peService.getUser(UserPref.userId).fetch()
        UserPref.firstName = user.firstName
        UserPref.cmsplayerId = user.cmsplayerId
        UserPref.tierLevelText = user.tierLevelText
        UserPref.nextTierLevelText = user.nextTierLevelText
        UserPref.pointsToQualify = user.pointsToQualify
        UserPref.totalPoints = user.totalPoints
        UserPref.currentPointBalanceDollars = user.currentPointBalanceDollars
        // The time is in epoch milliseconds, the same clock PrefixRelativeTimeView compares
        // against.
        UserPref.timeLastUpdated = System.currentTimeMillis()
        EventBus.getDefault().post(UserProfileEvent())
    }
}
