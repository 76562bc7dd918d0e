/*
 * Runs on a timer thread, then launches a coroutine on the main dispatcher that calls
 * SplashActivity.onCreate with the held activity.
 */
package com.taldeno.venues.activities.signup

import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SplashTimerTask(private val activity: SplashActivity) : TimerTask() {
    override fun run() {
        GlobalScope.launch(Dispatchers.Main) {
            SplashActivity.onCreate(activity)
        }
    }
}
