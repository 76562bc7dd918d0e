package com.taldeno.venues

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper

import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.callback.JobManagerCallbackAdapter
import com.squareup.picasso.PicassoProvider
import com.taldeno.venues.preferences.UserPref

import java.io.File
import java.net.URL
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import venueserver.VenueServer

/**
 * Starts the venue server stand-in at the app's venue_server_url and signs member 1001 in, as sign-up would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class VenueTest {
    lateinit var server: VenueServer

    @Before
    fun startVenueServer() {
        // The port comes from the app's own URL, so the app's requests reach this server.
        server = VenueServer(URL(RuntimeEnvironment.getApplication().getString(R.string.venue_server_url)).port)
        // Set before any activity starts, so the app sees a signed-in member.
        UserPref.userId = "1001"
        // Robolectric starts no content provider of the manifest by itself.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    @After
    fun stopVenueServer() = server.stop()

    /** Runs the main looper, its clock moving on, until [done] holds. */
    fun waitFor(done: () -> Boolean) {
        // Wall-clock limit of 10 s. check then throws IllegalStateException with "timed out".
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Moving the looper clock on runs delayed posts and animation frames. The sleep lets
            // background threads, such as network calls, progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Queues [job] on the app's JobManager and returns its JobManagerCallback result once it has run. */
    fun runJob(job: Job): Int {
        val result = LinkedBlockingQueue<Int>()
        VenuesApp.jobManager.addCallback(object : JobManagerCallbackAdapter() {
            override fun onAfterJobRun(ran: Job, resultCode: Int) {
                // Matched by identity, so results of other jobs are ignored.
                if (ran === job) result.add(resultCode)
            }
        })
        VenuesApp.jobManager.addJobInBackground(job)
        // poll gives null after 10 s, and !! turns that into a failure.
        val code = result.poll(10, TimeUnit.SECONDS)!!
        // Runs the main-thread work the job posted before the result is returned.
        shadowOf(Looper.getMainLooper()).idle()
        return code
    }

    fun screenshot(activity: Activity, name: String) {
        // lets fade-ins, such as Picasso's, finish first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val view = activity.window.decorView
        // createBitmap throws on a zero width or height, so the activity must already be laid out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        // PNG is lossless, so quality 100 has no effect. An existing file of the same name is
        // overwritten.
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
