/*
 * Base view holder for a page whose layout holds a data list, an empty placeholder and a loading
 * container. Each of the three show methods makes exactly one of them visible and hides the other
 * two. Subclasses supply binding from a PageModel and the reactions to being selected, and may
 * override onDestroy.
 */
package com.taldeno.venues.adapters

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.taldeno.venues.R

abstract class BasePageVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The lookups run by id on every call, so a subclass layout without rvData,
     * emptyPlaceholderContainer or loadingContainer makes these calls throw.
     */
    fun showDataState() {
        itemView.findViewById<RecyclerView>(R.id.rvData).visibility = View.VISIBLE
        itemView.findViewById<LinearLayout>(R.id.emptyPlaceholderContainer).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.loadingContainer).visibility = View.GONE
    }

    fun showEmptyState() {
        itemView.findViewById<RecyclerView>(R.id.rvData).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.emptyPlaceholderContainer).visibility = View.VISIBLE
        itemView.findViewById<LinearLayout>(R.id.loadingContainer).visibility = View.GONE
    }

    fun showLoadingState() {
        itemView.findViewById<RecyclerView>(R.id.rvData).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.emptyPlaceholderContainer).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.loadingContainer).visibility = View.VISIBLE
    }

    abstract fun bind(model: PageModel)
    abstract fun onSelected()
    abstract fun onSelectedIndex(index: Int)

    /** Lets go of what the page holds once its screen is destroyed. */
    open fun onDestroy() {}
}
