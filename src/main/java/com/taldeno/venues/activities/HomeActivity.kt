/*
 * Builds the home screen as a ViewPager2 whose three pages are view holders. All three are created
 * once in onCreate, each inflated against the pager and given a weak reference back to the
 * activity. The pager's adapter returns those same holders instead of making new ones. Page
 * selection is forwarded to every holder, and onDestroy lets each holder release what it holds.
 * The one options item opens the about list.
 */
package com.taldeno.venues.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.taldeno.venues.R
import com.taldeno.venues.adapters.BasePageVH
import com.taldeno.venues.adapters.GamesVH
import com.taldeno.venues.adapters.OffersVH
import com.taldeno.venues.adapters.PageModel
import com.taldeno.venues.adapters.ProfileVH

import java.lang.ref.WeakReference

/**
 * The home screen: a pager of the games (0), offers (1) and profile (2) pages.
 */
class HomeActivity : BaseActivity() {
    lateinit var pager: ViewPager2
    lateinit var pages: List<BasePageVH>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pager = ViewPager2(this)
        setContentView(pager)

        val activityWeakRef = WeakReference<BaseActivity>(this)
        pages = listOf(
            GamesVH(layoutInflater.inflate(R.layout.page_list, pager, false), activityWeakRef),
            OffersVH(layoutInflater.inflate(R.layout.page_list, pager, false), activityWeakRef),
            ProfileVH(layoutInflater.inflate(R.layout.page_profile, pager, false), activityWeakRef)
        )
        // This keeps both other pages attached. The adapter can only return the existing holder
        // for a position, so it must not be asked to create a page a second time.
        pager.offscreenPageLimit = pages.size - 1
        pager.adapter = object : RecyclerView.Adapter<BasePageVH>() {
            override fun getItemCount() = pages.size
            override fun getItemViewType(position: Int) = position
            // Each position has its own view type, so the view type indexes straight into pages.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = pages[viewType]
            override fun onBindViewHolder(holder: BasePageVH, position: Int) = holder.bind(PageModel())
        }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The newly selected page is told first, and then every page learns the new index.
                pages[position].onSelected()
                pages.forEach { it.onSelectedIndex(position) }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the activity's own teardown, so each holder can drop its listeners and close
        // the store it opened.
        pages.forEach { it.onDestroy() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add("About").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        startActivity(Intent(this, AboutActivity::class.java))
        return true
    }
}
