/*
 * Hosts the offers page. It opens a Realm, queries unredeemed offers and keeps an OffersAdapter in
 * step with that live query. onSelected shows a loading state when nothing is held and queues a
 * GetOffersJob. The FetchedOffersEvent handler switches to the empty state if the query is still
 * empty, and onDestroy undoes the subscription, listener and Realm set up here.
 */
package com.taldeno.venues.adapters

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.taldeno.venues.R
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.events.FetchedOffersEvent
import com.taldeno.venues.jobs.GetOffersJob
import com.taldeno.venues.storage.Offers

import io.realm.Realm
import io.realm.RealmResults

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OffersVH(itemView: View, private val activityWeakRef: WeakReference<BaseActivity>) : BasePageVH(itemView) {
    private var offersAdapter: OffersAdapter
    private var offerResults: RealmResults<Offers>? = null
    private val realm: Realm

    init {
        // Registers for FetchedOffersEvent until onDestroy.
        EventBus.getDefault().register(this)
        offersAdapter = OffersAdapter(activityWeakRef)

        itemView.findViewById<TextView>(R.id.txtEmptyMessage).text = """You have no
pending offers"""
        // The activity must still be referenced at construction, since both lookups dereference it
        // with !!.
        val icon = ContextCompat.getDrawable(activityWeakRef.get()!!.baseContext, R.drawable.ic_gift_solid)!!
        DrawableCompat.setTint(icon, ContextCompat.getColor(activityWeakRef.get()!!.baseContext, R.color.grey_wests))
        itemView.findViewById<ImageView>(R.id.iconEmpty).setImageDrawable(icon)

        realm = Realm.getDefaultInstance()
        val results = Offers.getAllNotRedeemed(realm)
        offerResults = results
        // The listener moves to the data state only when offers exist, but it passes every change
        // to the adapter, empty ones included.
        results.addChangeListener { offers ->
            if (offers.size > 0) {
                showDataState()
            }
            offersAdapter.update(offers)
        }
        // Fills the adapter from the results already held, without waiting for a change
        // notification.
        offersAdapter.update(offerResults!!)
    }

    override fun bind(model: PageModel) {
        itemView.findViewById<RecyclerView>(R.id.rvData).layoutManager = LinearLayoutManager(activityWeakRef.get(), LinearLayoutManager.VERTICAL, false)
        itemView.findViewById<RecyclerView>(R.id.rvData).adapter = offersAdapter
        itemView.setBackgroundColor(Color.TRANSPARENT)
        itemView.findViewById<TextView>(R.id.pageTitle).text = "My Offers"
    }

    override fun onSelectedIndex(index: Int) {
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // Listeners are removed before the Realm is closed, while the results still belong to an
        // open instance.
        offerResults?.removeAllChangeListeners()
        realm.close()
    }

    override fun onSelected() {
        // A null or empty result shows the loading state; when offers are already present, the
        // list stays visible while the job runs.
        if (offerResults.isNullOrEmpty()) {
            showLoadingState()
        }

        activityWeakRef.get()?.jobManager?.addJobInBackground(GetOffersJob())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FetchedOffersEvent) {
        println("ZZZ fetched clubs event")
        // If offers arrived through the Realm listener before this event, the page stays in its
        // data state.
        if (offerResults.isNullOrEmpty()) {
            showEmptyState()
        }
    }
}
