package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint
import com.taldeno.venues.VenuesApp

import io.realm.Realm
import io.realm.RealmObject

import java.io.IOException

import retrofit2.Call

/**
 * A call to the venue server run by the app's JobManager; a failed call cancels the job.
 */
abstract class VenueJob : Job(Params(1)) {
    protected val peService get() = VenuesApp.peService

    /**
     * Retrofit gives no body for a non-2xx answer, so that throws, naming the URL and code, such
     * as "answered 409".
     */
    protected fun <T> Call<T>.fetch(): T {
        val response = execute()
        return response.body() ?: throw IOException("${request().url()} answered ${response.code()}")
    }

    // Stores the fetched objects in place of every stored one of their class.
    protected fun <T : RealmObject> replaceAll(clazz: Class<T>, objects: List<T>) {
        // Delete and insert share one transaction, so observers never see the class empty between
        // them.
        Realm.getDefaultInstance().executeTransaction { realm ->
            realm.delete(clazz)
            realm.insert(objects)
        }
    }

    override fun onAdded() {}

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {
        println("${javaClass.simpleName} cancelled: ${throwable?.message}")
    }

    /**
     * Cancels on the first throwable, whatever runCount and maxRunCount allow.
     */
    override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int) = RetryConstraint.CANCEL
}
