/*
 * Drives the games page. It keeps a live query over every stored game, feeds the results to the
 * adapter and shows the number of playable games in the page title. Selecting the page queues a
 * fetch, and the change listener picks up what that fetch stores. onDestroy removes the listener
 * and closes the Realm instance this holder opened.
 */
package com.taldeno.venues.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.taldeno.venues.R
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.jobs.GetGamesJob
import com.taldeno.venues.storage.Game

import io.realm.Realm

import java.lang.ref.WeakReference

class GamesVH(itemView: View, private val activityWeakRef: WeakReference<BaseActivity>) : BasePageVH(itemView) {
    private val gamesAdapter = GamesAdapter(activityWeakRef)
    private val realm = Realm.getDefaultInstance()
    private val gameResults = realm.where(Game::class.java).findAll()

    init {
        gameResults.addChangeListener { games ->
            if (games.size > 0) {
                showDataState()
            }
            gamesAdapter.update(games)
            showPlayableCount()
        }
        gamesAdapter.update(gameResults)
    }

    override fun bind(model: PageModel) {
        itemView.findViewById<RecyclerView>(R.id.rvData).layoutManager = LinearLayoutManager(activityWeakRef.get(), LinearLayoutManager.VERTICAL, false)
        itemView.findViewById<RecyclerView>(R.id.rvData).adapter = gamesAdapter
        showPlayableCount()
    }

    private fun showPlayableCount() {
        itemView.findViewById<TextView>(R.id.pageTitle).text = "Games: ${gamesAdapter.getPlayableGameCount()} playable now"
    }

    override fun onSelectedIndex(index: Int) {
    }

    override fun onDestroy() {
        // The listeners are removed before closing, because these results belong to this Realm
        // instance.
        gameResults.removeAllChangeListeners()
        realm.close()
    }

    override fun onSelected() {
        // The loading state is shown only when nothing is stored yet. Otherwise the stored games
        // stay visible while the fetch runs.
        if (gameResults.isEmpty()) {
            showLoadingState()
        }
        activityWeakRef.get()?.jobManager?.addJobInBackground(GetGamesJob())
    }
}
