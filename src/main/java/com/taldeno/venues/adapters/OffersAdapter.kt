/*
 * Shows offers as cards that can be flipped. update copies a Realm result set into a plain list
 * and redraws it, and every row inflates the same card layout. bindView fills the images, texts
 * and redeemed overlay, wires the tap to a redeem job or a flip, and sizes the back side to match
 * the front.
 */
package com.taldeno.venues.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.utils.MDUtil.waitForHeight
import com.orhanobut.dialogplus.DialogPlus
import com.taldeno.venues.R
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.jobs.DoRedeemOfferJob
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Offers
import com.taldeno.venues.utilities.RoundedTransformation
import com.taldeno.venues.utilities.dpToPixels
import com.squareup.picasso.Picasso

import io.realm.RealmResults

import kotlinx.android.synthetic.main.item_offer.view.*

import java.lang.ref.WeakReference

/**
 * The activity is held weakly, so once the reference is cleared or null, taps queue no job.
 */
class OffersAdapter(var activityWeakRef: WeakReference<BaseActivity>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val VIEW_TYPE_REDEEM = 1
    var dialog: DialogPlus? = null
    var offersList: MutableList<Offers> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        @LayoutRes val resId: Int = R.layout.item_offer
        val layoutInflater = LayoutInflater.from(parent.context)
        return RewardViewHolder(layoutInflater.inflate(resId, parent, false))
    }

    /**
     * The rows are copied into offersList, so later changes to the Realm results reach the list
     * only through another call to update.
     */
    fun update(offers: RealmResults<Offers>) {
        offersList.clear()
        offersList.addAll(offers)
        println("ZZ set offers LIST , size: ${offersList.size}")
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val offer = offersList[position]
        (holder as RewardViewHolder).bindView(offer)
    }

    override fun getItemCount(): Int {
        return offersList.size
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE_REDEEM
    }

    inner class RewardViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Both images are resized to the device width with height 0, which keeps their aspect
         * ratio, and onlyScaleDown leaves smaller images at their own size.
         */
        fun bindView(offer: Offers) {
            Picasso.get().load(offer.thumbnailImgUrl)
                .resize(UserPref.deviceWidth, 0)
                .onlyScaleDown()
                .transform(RoundedTransformation(dpToPixels(12)))
                .into(itemView.ivOffer)
            Picasso.get().load(offer.qrCodeImgUrl)
                .resize(UserPref.deviceWidth, 0)
                .onlyScaleDown()
                .into(itemView.ivOfferQR)

            itemView.tvOfferText.text = offer.displayText
            itemView.tvTitleText.text = offer.titleText

            // A null redeemed flag counts as not redeemed, so the overlay stays hidden.
            if (offer.redeemed == true) {
                itemView.redeemedOverlay.visibility = View.VISIBLE
            } else {
                itemView.redeemedOverlay.visibility = View.GONE
            }

            // The listener is set on every bind, which replaces the one left from a recycled row's
            // previous offer. A tap queues a redemption only for an unredeemed offer that allows
            // redeem by touch, and playerOfferId must then be non-null.
            itemView.setOnClickListener {
                if (offer.redeemed != true && offer.redeemWithTouch == true) {
                    activityWeakRef?.get()?.jobManager?.addJobInBackground(DoRedeemOfferJob(offer.playerOfferId!!))
                }
            }

            // A second listener replaces the first, so offers with a QR code flip on tap and never
            // queue a redemption from here.
            if (!offer.qrCodeImgUrl.isNullOrBlank()) {
                // add flip display
                itemView.setOnClickListener {
                    itemView.offerFlipView.flipTheView()
                }
            }

            // match the back side's height to the measured front side
            itemView.cvFrontView.waitForHeight {
                // Reassigning layoutParams requests a new layout, while changing the height field
                // alone would not.
                itemView.cvBackView.apply {
                    val layoutParams = layoutParams
                    layoutParams.height = itemView.cvFrontView.measuredHeight
                    this.layoutParams = layoutParams
                }
            }
        }
    }
}
