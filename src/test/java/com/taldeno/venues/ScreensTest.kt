/*
 * Drives the real screens under Robolectric against the server that VenueTest provides. waitFor is
 * used until background jobs and Realm listeners have updated the views. Helpers open home, reach
 * a page's list, read a view's text by id, and read the message of the latest AlertDialog. The
 * tests cover the games page's playable count and plays, the offers page's redeem and empty state,
 * and the profile page's texts and tier-bar animation. They also cover what HomeActivity's destroy
 * releases, and the about links down to the WebView they open.
 */
package com.taldeno.venues

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

import com.taldeno.venues.activities.AboutActivity
import com.taldeno.venues.activities.AttractorWebViewActivity
import com.taldeno.venues.activities.HomeActivity
import com.taldeno.venues.adapters.ProfileVH
import com.taldeno.venues.jobs.GetOffersJob
import com.taldeno.venues.jobs.GetVenueConfigJob
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Game

import io.realm.Realm

import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class ScreensTest : VenueTest() {
    /**
     * setup() takes the activity through create, start and resume, so its pages list is set before
     * any test reads it.
     */
    private fun openHome() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * Page 0 is games, 1 is offers and 2 is profile, in the order HomeActivity builds them.
     */
    private fun HomeActivity.rows(page: Int) = pages[page].itemView.findViewById<RecyclerView>(R.id.rvData)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads the message of the latest AlertDialog Robolectric has tracked, or null if there is
     * none.
     */
    private fun latestDialogMessage() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.toString() }

    @Test
    fun gamesPageCountsPlayableGamesAndPlaysOne() {
        val home = openHome()
        val rows = home.rows(0)
        // Waits until the fetched games have reached the list as two laid-out rows.
        waitFor { rows.childCount == 2 }
        assertEquals("Games: 1 playable now", home.pages[0].itemView.text(R.id.pageTitle))
        // Only the first game is playable now. Its playableContainer is hidden, while the second
        // game's container shows.
        assertEquals(listOf(View.GONE, View.VISIBLE), rows.children.map { it.findViewById<View>(R.id.playableContainer).visibility }.toList())

        // a game that isn't playable yet shows the dialog, which Close dismisses
        rows.getChildAt(1).performClick()
        // The Close button is looked up in the activity's own window.
        home.window.decorView.findViewById<View>(R.id.btnClose).performClick()
        waitFor { home.window.decorView.findViewById<View>(R.id.btnClose) == null }
        // Closing left no AlertDialog behind, so nothing was played.
        assertNull(latestDialogMessage())

        rows.getChildAt(0).performClick()
        waitFor { latestDialogMessage() != null }
        // The server's display texts are joined by line breaks, as getDisplays shows them.
        assertEquals("You won 50 bonus points in Lucky Spin!\nPlay again in 60 minutes.", latestDialogMessage())

        // tapped again before the list is refreshed, the server refuses the play
        rows.getChildAt(0).performClick()
        waitFor { latestDialogMessage()!!.startsWith("Failed") }
        // The error names the game id and the HTTP status of the refusal.
        assertEquals("Failed to get game 1, cause: HTTP 409 Conflict", latestDialogMessage())
    }

    @Test
    fun aGameWithNoPlayableTimeIsNotPlayable() {
        val home = openHome()
        val rows = home.rows(0)
        waitFor { rows.childCount == 2 }
        // Replacing the games directly in the store triggers the page's change listener, just as a
        // fetch would.
        Realm.getDefaultInstance().executeTransaction {
            it.delete(Game::class.java)
            it.insert(listOf(Game().apply { gameId = 3; name = "Quiz night" }))
        }
        waitFor { rows.childCount == 1 }
        // A game with no playable time is not counted, so the count drops to 0 and its container
        // shows.
        assertEquals("Games: 0 playable now", home.pages[0].itemView.text(R.id.pageTitle))
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById<View>(R.id.playableContainer).visibility)
    }

    @Test
    fun aFailedPlayShowsTheError() {
        val rows = openHome().rows(0)
        waitFor { rows.childCount == 2 }
        // With the server stopped, the play call gets no answer, and the error dialog still names
        // game 1.
        server.stop()
        rows.getChildAt(0).performClick()
        waitFor { latestDialogMessage() != null }
        assertTrue(latestDialogMessage()!!.startsWith("Failed to get game 1, cause: "))
    }

    @Test
    fun offersPageRedeemsByTouchAndFlipsToTheQrCode() {
        val home = openHome()
        home.pager.currentItem = 1
        // The loading container shows as soon as the offers page is selected, before any offer
        // arrives.
        assertEquals(View.VISIBLE, home.pages[1].itemView.findViewById<View>(R.id.loadingContainer).visibility)
        val rows = home.rows(1)
        waitFor { rows.childCount == 2 }

        rows.getChildAt(1).performClick()
        // Tapping the second offer turns its card to the back view.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById<View>(R.id.cvBackView).visibility)
        rows.getChildAt(0).performClick()
        // Tapping the first offer redeems it, and once it is stored as redeemed it leaves the
        // list.
        waitFor { rows.childCount == 1 }
        // The offer left in the list is the one that had not been tapped.
        assertEquals("Two-for-one dinner", rows.getChildAt(0).text(R.id.tvTitleText))
    }

    @Test
    fun offersPageSaysSoWhenNoneArePending() {
        // Member 1002 has no pending offers, so the page should show its empty placeholder.
        UserPref.userId = "1002"
        val home = openHome()
        home.pager.currentItem = 1
        waitFor { home.pages[1].itemView.findViewById<View>(R.id.emptyPlaceholderContainer).isShown }
        assertEquals("You have no\npending offers", home.pages[1].itemView.text(R.id.txtEmptyMessage))
    }

    @Test
    fun profilePageShowsTheMemberAndSweepsTheTierBar() {
        val home = openHome()
        // The config is fetched here so the spend-points label can be checked.
        runJob(GetVenueConfigJob())
        home.pager.currentItem = 2
        val profile = home.pages[2] as ProfileVH
        val page = profile.itemView
        // Waits both for the profile texts and for the tier bar's progress animation to stop.
        waitFor { page.text(R.id.txtWelcome) == "Hello Alice, you have" && profile.progressAnimator?.isRunning == false }
        val texts = listOf(R.id.txtPointsSpend, R.id.txtMemberNumber, R.id.tvTierLevel, R.id.tvCurrentStatusPoints, R.id.tvReachNextTier, R.id.txtSpendPointsName)
        assertEquals(
            listOf("$12.50", "Member Number: 700123", "Gold Tier", "Tier Credits: 1,250", "You need 3750 credits to reach Platinum", "to spend at the bar and bistro"),
            texts.map { page.text(it) })
        assertTrue(page.text(R.id.rttvPointsLastUpdated).startsWith("Last updated"))
        // the thumb has passed the icons of the tiers reached, silver and gold
        assertEquals(3, page.findViewById<ViewGroup>(R.id.llTierImagesBackground).childCount)
        // GOLD is the second of three tiers, so the up animation has started for indices 0 and 1.
        assertEquals(listOf(0, 1), profile.upAnimationStarted)

        home.pager.currentItem = 0
        // Leaving the profile page clears the started animations and resets the credits text to
        // zero.
        assertEquals(emptyList<Int>(), profile.upAnimationStarted)
        assertEquals("· TIER CREDITS 0 ·", page.text(R.id.tvCurrentStatusPoints))
    }

    @Test
    fun aClosedHomeScreenLeavesTheBusAndTheStore() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val pages = home.get().pages
        // destroy runs each page's onDestroy, after which no page may still be registered on the
        // EventBus.
        home.destroy()
        assertEquals(listOf(false, false, false), pages.map { EventBus.getDefault().isRegistered(it) })
        runJob(GetOffersJob())
        // Offers stored after destroy must not reach the closed page's adapter.
        assertEquals(0, pages[1].itemView.findViewById<RecyclerView>(R.id.rvData).adapter!!.itemCount)
    }

    @Test
    fun aboutLinkOpensItsPageAndABlankOneDoesNothing() {
        // The about links come from the config fetch, which stores them before the activity reads
        // the store.
        runJob(GetVenueConfigJob())
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val rows = about.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        waitFor { rows.childCount == 2 }
        // Each row is a TextView that holds a link's display text.
        assertEquals(listOf("OPENING HOURS", "MEMBERS' LOUNGE"), rows.children.map { (it as TextView).text.toString() }.toList())

        rows.getChildAt(1).performClick()
        // The second link is blank, so tapping it starts no activity.
        assertNull(shadowOf(about).nextStartedActivity)
        rows.getChildAt(0).performClick()
        // The intent started by the first row is passed to AttractorWebViewActivity, which looks
        // the link up by its id extra.
        val web = Robolectric.buildActivity(AttractorWebViewActivity::class.java, shadowOf(about).nextStartedActivity).setup().get()
        val webView = web.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // The WebView loaded the first link's stored URL.
        assertEquals("https://northgate-leisure.example/opening-hours", shadowOf(webView).lastLoadedUrl)
    }
}
