/*
 * Runs each data job through VenueTest's runJob against the server. It checks what the job leaves
 * in UserPref, VenueConfigPref and the Realm store, and which event it posts. Where events matter,
 * a test registers itself on the default EventBus, and the catch-all subscriber records the class
 * of each posted event. The redeem and play checks also cover the server's refusals. A repeated or
 * unknown redeem cancels the job, and playing a game before its playable time is answered with
 * 409.
 */
package com.taldeno.venues

import com.birbit.android.jobqueue.callback.JobManagerCallback.RESULT_CANCEL_CANCELLED_VIA_SHOULD_RE_RUN
import com.birbit.android.jobqueue.callback.JobManagerCallback.RESULT_SUCCEED
import com.taldeno.venues.events.AppConfigEvent
import com.taldeno.venues.events.FetchedOffersEvent
import com.taldeno.venues.events.UserProfileEvent
import com.taldeno.venues.jobs.DoRedeemOfferJob
import com.taldeno.venues.jobs.GetGamesJob
import com.taldeno.venues.jobs.GetNotificationMessageHistoryJob
import com.taldeno.venues.jobs.GetOffersJob
import com.taldeno.venues.jobs.GetUserJob
import com.taldeno.venues.jobs.GetVenueConfigJob
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.preferences.VenueConfigPref
import com.taldeno.venues.storage.AboutLink
import com.taldeno.venues.storage.Game
import com.taldeno.venues.storage.NotificationMessage
import com.taldeno.venues.storage.Offers

import io.realm.Realm

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DataJobsTest : VenueTest() {
    private val realm = Realm.getDefaultInstance()
    /**
     * This holds event classes, not the events themselves, so the checks use membership such as
     * UserProfileEvent::class in events.
     */
    private val events = mutableListOf<Any>()

    @Subscribe
    fun onEvent(event: Any) {
        events.add(event::class)
    }

    /**
     * Runs a fresh query on each call, so the result reflects what the last job stored.
     */
    private fun <T : io.realm.RealmObject> stored(clazz: Class<T>) = realm.where(clazz).findAll()

    @Test
    fun userJobStoresTheProfileDerivedFromPoints() {
        EventBus.getDefault().register(this)
        // RESULT_SUCCEED means onRun returned without throwing, so fetch found a body in the
        // answer.
        assertEquals(RESULT_SUCCEED, runJob(GetUserJob()))
        assertEquals(listOf("ALICE", "700123", "GOLD", "PLATINUM"), listOf(UserPref.firstName, UserPref.cmsplayerId, UserPref.tierLevelText, UserPref.nextTierLevelText))
        assertEquals(listOf(1250, 3750), listOf(UserPref.totalPoints, UserPref.pointsToQualify))
        assertEquals(12.5f, UserPref.currentPointBalanceDollars)
        // The stamp is taken from the clock inside the job, so only a recent bound of ten seconds
        // can be checked.
        assertTrue(System.currentTimeMillis() - UserPref.timeLastUpdated < 10_000)
        assertTrue(UserProfileEvent::class in events)

        // Member 1002 is at the top tier, so there is no next tier and no credits left to qualify.
        UserPref.userId = "1002"
        runJob(GetUserJob())
        // pointsToQualify is turned into a string so it fits in one list with the two texts.
        assertEquals(listOf("PLATINUM", "N/A", "0"), listOf(UserPref.tierLevelText, UserPref.nextTierLevelText, "${UserPref.pointsToQualify}"))
    }

    @Test
    fun offersJobReplacesTheStoredOffersAndRedeemingMarksOne() {
        EventBus.getDefault().register(this)
        // The job result is not checked here. The stored count and the pending ids show that the
        // fetch worked.
        runJob(GetOffersJob())
        assertEquals(3, stored(Offers::class.java).size)
        // Of the three stored offers, only 501 and 502 have redeemed set to false.
        assertEquals(listOf(501, 502), Offers.getAllNotRedeemed(realm).map { it.playerOfferId })
        assertTrue(FetchedOffersEvent::class in events)

        // The job copies the server's true flag onto the stored offer 501, so it drops out of
        // getAllNotRedeemed.
        assertEquals(RESULT_SUCCEED, runJob(DoRedeemOfferJob(501)))
        assertEquals(listOf(502), Offers.getAllNotRedeemed(realm).map { it.playerOfferId })
        // the server refuses a second redeem, and an unknown offer
        assertEquals(RESULT_CANCEL_CANCELLED_VIA_SHOULD_RE_RUN, runJob(DoRedeemOfferJob(501)))
        // An error answer has no body, so fetch throws, and shouldReRunOnThrowable turns that into
        // a cancel instead of a retry.
        assertEquals(RESULT_CANCEL_CANCELLED_VIA_SHOULD_RE_RUN, runJob(DoRedeemOfferJob(999)))
    }

    @Test
    fun gamesJobStoresPlayableTimesAndPlayingAwardsThePrize() {
        runJob(GetGamesJob())
        val games = stored(Game::class.java)
        assertEquals(listOf("Lucky Spin", "Scratch and Win"), games.map { it.name })
        assertEquals("50 bonus points", games[0].prizeText)
        // Game 1 is already playable, while game 2 opens more than 25 minutes from now.
        assertTrue(games[0].epochTimePlayableAt!! <= System.currentTimeMillis())
        assertTrue(games[1].epochTimePlayableAt!! > System.currentTimeMillis() + 25 * 60_000)

        // Plays game 1 directly through the client, outside any job, and reads the first of its
        // display texts.
        val played = VenuesApp.peService.getGame("1001", "1").execute()
        assertEquals("You won 50 bonus points in Lucky Spin!", played.body()!!.response!![0])
        runJob(GetUserJob())
        // The prize shows up in the refetched profile: 1250 points plus the 50 bonus points gives
        // 1300.
        assertEquals(1300, UserPref.totalPoints)
        runJob(GetGamesJob())
        // The play moved game 1's playable time about an hour ahead, more than 55 minutes from
        // now.
        assertTrue(stored(Game::class.java)[0].epochTimePlayableAt!! > System.currentTimeMillis() + 55 * 60_000)
        // playing again before the playable time, or a game not yet playable, is refused
        assertEquals(409, VenuesApp.peService.getGame("1001", "1").execute().code())
        assertEquals(409, VenuesApp.peService.getGame("1001", "2").execute().code())
    }

    @Test
    fun messageHistoryJobStoresTheMembersMessages() {
        runJob(GetNotificationMessageHistoryJob())
        // The member's two messages are both stored and read back by title.
        assertEquals(listOf("Welcome", "Quiz night"), stored(NotificationMessage::class.java).map { it.title })
    }

    @Test
    fun configJobStoresTextsAndAboutLinks() {
        EventBus.getDefault().register(this)
        runJob(GetVenueConfigJob())
        assertEquals("to spend at the bar and bistro", VenueConfigPref.availablePointsSpendText)
        assertEquals("Tier credits", VenueConfigPref.statusPointsText)
        // The config lists two about links, with ids 1 and 2.
        assertEquals(listOf(1, 2), stored(AboutLink::class.java).map { it.mobileAboutItemId })
        // The event is posted only after the texts and links are stored, so a subscriber reading
        // the store sees them.
        assertTrue(AppConfigEvent::class in events)
    }
}
