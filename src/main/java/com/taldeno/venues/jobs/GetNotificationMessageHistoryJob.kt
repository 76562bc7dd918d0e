/*
 * Replaces every stored notification message with the member's message history fetched from the
 * server.
 */
package com.taldeno.venues.jobs

import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.NotificationMessage

class GetNotificationMessageHistoryJob : VenueJob() {
    override fun onRun() {
        replaceAll(NotificationMessage::class.java, peService.getNotificationMessageHistory(UserPref.userId).fetch())
    }
}
