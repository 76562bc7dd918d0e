/*
 * Shows the venue name for a moment while the venue-config fetch is queued, then replaces itself
 * with the home screen.
 */
package com.taldeno.venues.activities.signup

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

import com.taldeno.venues.BuildConfig
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.activities.HomeActivity
import com.taldeno.venues.jobs.GetVenueConfigJob

import java.util.Timer

class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = BuildConfig.VENUE_NAME
            textSize = 28f
            gravity = Gravity.CENTER
        })
        jobManager.addJobInBackground(GetVenueConfigJob())
        // The 1500 ms delay only paces the splash. The config job runs in the background, and home
        // opens whether or not that job has finished.
        Timer().schedule(SplashTimerTask(this), 1500L)
    }

    companion object {
        // Called by SplashTimerTask on the main thread once the splash has been shown.
        fun onCreate(activity: SplashActivity) {
            activity.startActivity(Intent(activity, HomeActivity::class.java))
            // Finishing removes the splash from the back stack, so Back from home does not return
            // to it.
            activity.finish()
        }
    }
}
