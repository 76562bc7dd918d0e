/*
 * Sets up, once per process, what the screens and jobs share: the Realm store, the user and
 * venue-config preference stores, and the job queue and server client held in the companion
 * object. Activities and jobs read jobManager and peService from that companion, so both must be
 * assigned here before any of them runs.
 */
package com.taldeno.venues

import android.app.Application

import androidx.core.content.ContextCompat

import com.birbit.android.jobqueue.JobManager
import com.birbit.android.jobqueue.config.Configuration
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.preferences.VenueConfigPref
import com.taldeno.venues.rest.PeService

import io.realm.Realm

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class VenuesApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Realm.init(this)
        UserPref.init(this)
        VenueConfigPref.init(this)
        UserPref.deviceWidth = resources.displayMetrics.widthPixels

        jobManager = JobManager(Configuration.Builder(this).build())
        // Callbacks of calls that are enqueued run on the main thread. The jobs call execute()
        // directly, so they do not go through this executor.
        peService = Retrofit.Builder()
            .baseUrl(getString(R.string.venue_server_url))
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(ContextCompat.getMainExecutor(this))
            .build()
            .create(PeService::class.java)
    }

    companion object {
        lateinit var jobManager: JobManager
        lateinit var peService: PeService
    }
}
