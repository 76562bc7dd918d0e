/*
 * Lists the stored about links in a full-screen RecyclerView and keeps that list in step with the
 * store.
 */
package com.taldeno.venues.activities

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.taldeno.venues.adapters.AboutLinksAdapter
import com.taldeno.venues.storage.AboutLink

import io.realm.Realm

import java.lang.ref.WeakReference

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val linksAdapter = AboutLinksAdapter(WeakReference(this))
        val links = Realm.getDefaultInstance().where(AboutLink::class.java).findAll()
        // The listener feeds the adapter again whenever a config fetch replaces the stored links.
        // The direct update below covers the links that are already stored.
        links.addChangeListener { linksAdapter.update(it) }
        linksAdapter.update(links)
        setContentView(RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = linksAdapter
        })
    }
}
