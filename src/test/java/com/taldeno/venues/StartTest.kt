/*
 * Walks a member through the app under Robolectric, from the splash to the three home pages to the
 * about screen, against the server and signed-in member that VenueTest sets up, and saves a
 * screenshot at each stop. Content arrives asynchronously from the server and Picasso, so each
 * screenshot waits behind a waitFor condition that shows the page has finished.
 */
package com.taldeno.venues

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.view.children

import androidx.recyclerview.widget.RecyclerView

import com.taldeno.venues.activities.AboutActivity
import com.taldeno.venues.activities.HomeActivity
import com.taldeno.venues.activities.signup.SplashActivity
import com.taldeno.venues.adapters.BasePageVH
import com.taldeno.venues.adapters.GamesVH
import com.taldeno.venues.adapters.OffersVH
import com.taldeno.venues.adapters.ProfileVH

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start, as a member sees it: the README's start command runs this and keeps its screenshots.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : VenueTest() {
    @Test
    fun splashOpensTheHomeScreenWithItsThreePages() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        screenshot(splash, "1-splash")
        var next: Intent? = null
        // The splash starts the home screen asynchronously, so this polls until an intent appears.
        // That intent is then passed to buildActivity below, so home starts with whatever the
        // splash put in it.
        waitFor { next = shadowOf(splash).nextStartedActivity; next != null }
        assertEquals(HomeActivity::class.java.name, next!!.component!!.className)
        assertTrue(splash.isFinishing)

        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        // The indices 0, 1 and 2 used below rely on this page order.
        assertEquals(listOf(GamesVH::class, OffersVH::class, ProfileVH::class), home.pages.map { it::class })
        waitFor { picturesShown(home.pages[0], R.id.ivGame) }
        screenshot(home, "2-games")
        home.pager.currentItem = 1
        waitFor { picturesShown(home.pages[1], R.id.ivOffer) }
        screenshot(home, "3-offers")
        home.pager.currentItem = 2
        val profile = home.pages[2] as ProfileVH
        // A null animator fails this check, because null == false is false, so the profile page
        // must have created its animator and let it stop.
        waitFor { profile.progressAnimator?.isRunning == false && profile.itemView.findViewById<View>(R.id.llPointsContainer).isShown }
        screenshot(home, "4-profile")

        shadowOf(home).clickMenuItem(0)
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // The about screen's content root is cast to a RecyclerView, so any other root throws
        // rather than timing out.
        waitFor { about.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).let { it as RecyclerView }.childCount == 2 }
        screenshot(about, "5-about")
    }

    private fun picturesShown(page: BasePageVH, pictureId: Int): Boolean {
        val rows = page.itemView.findViewById<RecyclerView>(R.id.rvData).children
        // A page whose list lays out more or fewer than two rows never passes, and waitFor fails
        // after 10 seconds.
        return rows.count() == 2 && rows.all { it.findViewById<ImageView>(pictureId).drawable != null }
    }
}
