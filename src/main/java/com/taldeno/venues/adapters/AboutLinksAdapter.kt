/*
 * Feeds a RecyclerView with AboutLink rows copied from Realm results, and shows each title in
 * upper case under a single view type. Tapping a row whose external URL is not blank opens
 * AttractorWebViewActivity through the weakly held AboutActivity. The tap passes the row's
 * mobileAboutItemId rather than the URL, and rows with a null or blank URL ignore taps.
 */
package com.taldeno.venues.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taldeno.venues.R
import com.taldeno.venues.activities.AboutActivity
import com.taldeno.venues.activities.AttractorWebViewActivity
import com.taldeno.venues.storage.AboutLink

import io.realm.RealmResults

import java.lang.ref.WeakReference
import java.util.Locale

class AboutLinksAdapter(val activityWeakRef: WeakReference<AboutActivity>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val VIEW_TYPE_ABOUT_LINK = 1

    /**
     * Both onBindViewHolder and getItemCount read this list, so changing it without a notify call
     * leaves the shown rows out of step with the data.
     */
    var aboutLinksList: MutableList<AboutLink> = mutableListOf()

    /**
     * Copies the current results into the plain list and redraws every row.
     */
    fun update(aboutLinks: RealmResults<AboutLink>) {
        aboutLinksList.clear()
        aboutLinksList.addAll(aboutLinks)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_about_link, parent, false)
        return AboutLinkViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val link: AboutLink = aboutLinksList[position]
        (holder as AboutLinkViewHolder).bindView(link)
    }

    override fun getItemCount(): Int {
        return aboutLinksList.size
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE_ABOUT_LINK
    }

    inner class AboutLinkViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindView(aboutLink: AboutLink) {
            // Locale.ROOT keeps the upper-casing independent of the device language, and a null
            // displayText leaves the title empty.
            itemView.findViewById<TextView>(R.id.tvTitle).text =
                aboutLink.displayText?.uppercase(Locale.ROOT)

            itemView.setOnClickListener {
                if (!aboutLink.externalLinkUrl.isNullOrBlank()) {
                    val intent =
                        Intent(activityWeakRef.get(), AttractorWebViewActivity::class.java).apply {
                            putExtra("mobileAboutItemId", aboutLink.mobileAboutItemId!!)
                        }
                    activityWeakRef.get()!!.startActivity(intent)
                }
            }
        }
    }
}
