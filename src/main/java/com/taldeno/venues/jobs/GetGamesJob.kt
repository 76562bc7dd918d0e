/*
 * Replaces every stored game with the member's games fetched from the server.
 */
package com.taldeno.venues.jobs

import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Game

class GetGamesJob : VenueJob() {
    override fun onRun() {
        replaceAll(Game::class.java, peService.getGames(UserPref.userId).fetch())
    }
}
