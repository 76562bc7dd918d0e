/*
 * Declares the venue server's endpoints for Retrofit. The venue config is keyed by a numeric venue
 * id; the member's profile, offers, games and messages are keyed by a string user id. Each method
 * returns a Call that the caller executes and reads the body of. Redeeming an offer and playing a
 * game are the two POST endpoints.
 */
package com.taldeno.venues.rest

import com.taldeno.venues.rest.response.GetGameResponse
import com.taldeno.venues.rest.response.GetUserResponse
import com.taldeno.venues.rest.response.GetVenueConfigResponse
import com.taldeno.venues.storage.Game
import com.taldeno.venues.storage.NotificationMessage
import com.taldeno.venues.storage.Offers

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The venue server's API.
 */
interface PeService {
    @GET("venues/{venueId}/config")
    fun getVenueConfig(@Path("venueId") venueId: Int): Call<GetVenueConfigResponse>

    @GET("members/{userId}")
    fun getUser(@Path("userId") userId: String): Call<GetUserResponse>

    @GET("members/{userId}/offers")
    fun getOffers(@Path("userId") userId: String): Call<List<Offers>>

    /**
     * Answers with the updated offer, of which DoRedeemOfferJob reads only the redeemed flag.
     */
    @POST("members/{userId}/offers/{playerOfferId}/redeem")
    fun redeemOffer(@Path("userId") userId: String, @Path("playerOfferId") playerOfferId: Int): Call<Offers>

    @GET("members/{userId}/games")
    fun getGames(@Path("userId") userId: String): Call<List<Game>>

    // Plays the game: the server awards its prize and answers with the displays to show.
    @POST("members/{userId}/games/{gameId}/play")
    fun getGame(@Path("userId") userId: String, @Path("gameId") gameId: String): Call<GetGameResponse>

    @GET("members/{userId}/messages")
    fun getNotificationMessageHistory(@Path("userId") userId: String): Call<List<NotificationMessage>>
}
