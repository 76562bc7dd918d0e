/*
 * Shows a profile page: it fills text views from UserPref and VenueConfigPref, builds a row of
 * tier icons, and animates a progress thumb and a counting credit total across them. bind fills
 * the text and adds one ImageView per tier drawable, then waits for the first layout pass to size
 * the icons, record their reveal thresholds in tierImagesXPositions and set allowTierAnimation;
 * doMiltonTierAnimation does nothing before that. onSelected queues background jobs and replays
 * the animation, and a selected index other than 2 resets it. The jobs' results arrive as EventBus
 * events that rewrite the text on the main thread, so the holder stays registered from
 * construction until onDestroy.
 */
package com.taldeno.venues.adapters

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
import android.text.SpannedString
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.core.view.get

import com.taldeno.venues.Config
import com.taldeno.venues.R
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.events.AppConfigEvent
import com.taldeno.venues.events.UserProfileEvent
import com.taldeno.venues.jobs.GetGamesJob
import com.taldeno.venues.jobs.GetNotificationMessageHistoryJob
import com.taldeno.venues.jobs.GetUserJob
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.preferences.VenueConfigPref
import com.taldeno.venues.ui.PrefixRelativeTimeView

import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileVH(itemView: View, activityWeakRef: WeakReference<BaseActivity>): BasePageVH(itemView) {
    /**
     * Measured width of the icon row in pixels, null until the first global layout callback stores
     * it.
     */
    var tierImagesContainerWidth: Double? = null
    /**
     * Gate for doMiltonTierAnimation, set only once the layout listener has sized the icons and
     * filled tierImagesXPositions.
     */
    private var allowTierAnimation: Boolean = false
    /**
     * Held weakly so the holder does not keep the activity reachable; once it is cleared,
     * refreshUserData queues no jobs.
     */
    private val activityWeakRef: WeakReference<BaseActivity>
    /**
     * Only the most recently built animators are kept here, which is all stopAnimation can detach.
     */
    internal var progressAnimator: ValueAnimator? = null
    private var scaleUpAnim: ValueAnimator? = null
    private var scaleDownAnim: ValueAnimator? = null
    /**
     * Peak scale of the icon most recently reached by the thumb; the previous icon scales from
     * this back to 1.
     */
    val tierImageMaxScaleFloat: Float = 1.12f
    /**
     * Per-icon reveal thresholds in row pixels, in child order: the thumb must reach an entry
     * before the icon at that index is lit.
     */
    var tierImagesXPositions: MutableList<Int> = ArrayList()
    /**
     * Indices whose scale-up (and, in the next list, the previous icon's scale-down) already ran,
     * so each plays at most once per run until stopAnimation clears them.
     */
    internal val upAnimationStarted = mutableListOf<Int>()
    internal val downAnimationStarted = mutableListOf<Int>()

    init {
        this.activityWeakRef = activityWeakRef
        // Must be balanced by the unregister in onDestroy; the two @Subscribe methods below are
        // what this registration delivers to.
        EventBus.getDefault().register(this)
    }

    override fun bind(model: PageModel) {
        setUserData()

        itemView.findViewById<TextView>(R.id.tvCurrentStatusPoints).text = "Tier Credits: 0"
        // Centers the thumb on x = 0 using integer half-width; before the first layout its width
        // is 0, so it lands at 0.
        itemView.findViewById<View>(R.id.tierProgressThumb).x =  0f- itemView.findViewById<View>(R.id.tierProgressThumb).width.div(2)

        // The container's layout height is copied onto every icon so they all share its height
        // rule.
        val height = itemView.findViewById<LinearLayout>(R.id.llTierImagesBackground).layoutParams.height
        // Child order here defines the tier index used later to pick from
        // venueStatusBarSelectedDrawableList and to restore drawables in resetTierAnimation.
        for (drawable in Config.venueStatusBarDrawableList) {
            val image = ImageView(itemView.context)
            image.layoutParams =
                    ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            height
                    )
            image.scaleType = ImageView.ScaleType.CENTER_INSIDE
            image.setPadding(Config.venueStatusBarPadding, Config.venueStatusBarPadding, Config.venueStatusBarPadding, Config.venueStatusBarPadding)
            image.setImageDrawable(ResourcesCompat.getDrawable(itemView.resources, drawable, null))
            itemView.findViewById<LinearLayout>(R.id.llTierImagesBackground).addView(image)
        }

        // Icon widths and thresholds depend on measured sizes, which exist only after layout, so
        // the work is deferred to a listener.
        setupTierBarLayoutCorrector()
    }

    override fun onSelected() {
        println("YYY profile onSelected")

        // update user data
        refreshUserData()

        // Returns at once unless the layout listener has already set allowTierAnimation.
        doMiltonTierAnimation()
    }

    override fun onSelectedIndex(index: Int) {
        println("YYY profile onSelectedIndex: $index")
        // Any index other than 2 stops the animation and puts the thumb, text and icons back to
        // their start state.
        if (index != 2) {
            resetTierAnimation()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN mode delivers on the UI thread, so the views can be written directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserDataRefresh(event: UserProfileEvent) {
        setUserData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppConfigEvent(event: AppConfigEvent) {
        // Only the credit total, next-tier line and spend label are refreshed here, not the
        // balance, name or member fields.
        val numFormat = DecimalFormat("#,###,###")
        itemView.findViewById<TextView>(R.id.tvCurrentStatusPoints).text = "Tier Credits: ${numFormat.format(UserPref.totalPoints)}"
        val tierName = UserPref.nextTierLevelText.lowercase()
        // Slashes are stripped first, so "N/A" becomes "na" and, like "none", shows the top-tier
        // message.
        if (tierName.replace("/","") != "na" && tierName.replace("/","") != "none") {
            itemView.findViewById<TextView>(R.id.tvReachNextTier).text = SpannedString(SpannableStringBuilder().apply {
                append("You need ")

                // Kotlin evaluates arguments left to right, so start is the length before the
                // append and end the length after; e.g. "You need " gives 9, and appending "500
                // credits" gives 20, bolding exactly 9..20.
                setSpan(
                        StyleSpan(Typeface.BOLD),
                        length,
                        append("${UserPref.pointsToQualify} credits").length,
                        SPAN_INCLUSIVE_EXCLUSIVE
                )
                append(" to reach ")
                // Same technique bolds just the capitalized tier name appended after " to reach ".
                setSpan(
                        StyleSpan(Typeface.BOLD),
                        length,
                        append("${UserPref.nextTierLevelText.lowercase().capitalize()}").length,
                        SPAN_INCLUSIVE_EXCLUSIVE
                )
            })
        } else {
            itemView.findViewById<TextView>(R.id.tvReachNextTier).text = "You're at the top tier!!"
        }

        itemView.findViewById<TextView>(R.id.txtSpendPointsName).text = VenueConfigPref.availablePointsSpendText

    }

    private fun refreshUserData() {
        // Each job is queued only if the activity is still alive; their results come back through
        // the subscribed events.
        activityWeakRef.get()?.jobManager?.addJobInBackground(GetUserJob())
        activityWeakRef.get()?.jobManager?.addJobInBackground(GetNotificationMessageHistoryJob())
        activityWeakRef.get()?.jobManager?.addJobInBackground(GetGamesJob())

        // The loading view covers the points for a fixed 1000 ms, whether or not the jobs have
        // finished.
        itemView.findViewById<RelativeLayout>(R.id.llPointsContainer)?.visibility = View.INVISIBLE
        itemView.findViewById<LinearLayout>(R.id.llLoadingContainer)?.visibility = View.VISIBLE

        Timer().schedule(object : TimerTask() {
            override fun run() {

                // TimerTask runs on the timer's own thread, so view changes are posted back to the
                // main dispatcher.
                GlobalScope.launch(Dispatchers.Main) {
                    itemView.findViewById<LinearLayout>(R.id.llLoadingContainer)?.visibility = View.INVISIBLE
                    itemView.findViewById<RelativeLayout>(R.id.llPointsContainer)?.visibility = View.VISIBLE
                }

            }
        }, 1000L)
    }

    private fun setUserData() {
        val twoDecimals = DecimalFormat("#.##")
        twoDecimals.maximumFractionDigits = 2
        // Forcing exactly two fraction digits turns 12.5 into "12.50", shown as "$12.50".
        twoDecimals.minimumFractionDigits = 2
        itemView.findViewById<TextView>(R.id.txtPointsSpend).text = "\$${twoDecimals.format(UserPref.currentPointBalanceDollars)}"
        // Lowercasing before capitalize normalizes any casing to one leading capital, e.g. "aLEX"
        // becomes "Alex".
        itemView.findViewById<TextView>(R.id.txtWelcome).text = "Hello ${UserPref.firstName.toLowerCase().capitalize()}, you have"

        itemView.findViewById<TextView>(R.id.txtMemberNumber).text = "Member Number: ${UserPref.cmsplayerId}"
        itemView.findViewById<TextView>(R.id.tvTierLevel).text = "${UserPref.tierLevelText.lowercase().capitalize()} Tier"

        // Groups digits in threes with the default locale's separator, e.g. 1234567 becomes
        // "1,234,567".
        val numFormat = DecimalFormat("#,###,###")
        itemView.findViewById<TextView>(R.id.tvCurrentStatusPoints).text = "Tier Credits: ${numFormat.format(UserPref.totalPoints)}"

        val tierName = UserPref.nextTierLevelText.lowercase()
        if (tierName.replace("/","") != "na" && tierName.replace("/","") != "none") {
            itemView.findViewById<TextView>(R.id.tvReachNextTier).text = SpannedString(SpannableStringBuilder().apply {
                append("You need ")

                setSpan(
                        StyleSpan(Typeface.BOLD),
                        length,
                        append("${UserPref.pointsToQualify} credits").length,
                        SPAN_INCLUSIVE_EXCLUSIVE
                )
                append(" to reach ")
                setSpan(
                        StyleSpan(Typeface.BOLD),
                        length,
                        append("${UserPref.nextTierLevelText.lowercase().capitalize()}").length,
                        SPAN_INCLUSIVE_EXCLUSIVE
                )
            })
        } else {
            itemView.findViewById<TextView>(R.id.tvReachNextTier).text = "You're at the top tier!!"
        }


        itemView.findViewById<TextView>(R.id.txtSpendPointsName).text = VenueConfigPref.availablePointsSpendText

        // The !! makes this view mandatory in the layout; without it the call throws.
        itemView.findViewById<PrefixRelativeTimeView>(R.id.rttvPointsLastUpdated)!!.setReferenceTime(UserPref.timeLastUpdated)
    }

    private fun setupTierBarLayoutCorrector() {
        // The listener fires on every layout pass until it removes itself at the end of the first
        // callback.
        itemView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val tierBarWidth = itemView.findViewById<LinearLayout>(R.id.llTierImagesBackground).measuredWidth


                // update icons size
                itemView.findViewById<LinearLayout>(R.id.llTierImagesBackground)?.apply {
                    for (view in children) {
                        // Integer division splits the row evenly, e.g. a 1000 px row with 4
                        // drawables gives 250 px per icon.
                        val iconWidth = tierBarWidth/Config.venueStatusBarDrawableList.size
                        view.layoutParams.width = iconWidth
                        view.invalidate()
                        view.requestLayout()
                        // Uses the height from the current measure, so a 50 px icon is requested
                        // at 60 px on the next pass.
                        view.layoutParams.height = (view.measuredHeight * 1.2).toInt()
                        // The threshold is a quarter of an icon past its left edge, e.g. 62, 312,
                        // 562 and 812 for the 250 px icons above.
                        val xPos = tierBarWidth/Config.venueStatusBarDrawableList.size*indexOfChild(view)
                        tierImagesXPositions.add(xPos + iconWidth/4)
                    }
                }

                // force re-render?
                itemView.findViewById<LinearLayout>(R.id.llTierImagesBackground)?.let {
                    it.requestLayout()
                }

                // Save the icons container width
                tierImagesContainerWidth = itemView.findViewById<LinearLayout>(R.id.llTierImagesBackground).measuredWidth.toDouble()

                // Only after this point will doMiltonTierAnimation start anything.
                allowTierAnimation = true

                // The 300 ms delay gives the requested relayout time to finish before the thumb
                // starts moving.
                Timer().schedule(object : TimerTask() {
                    override fun run() {

                        GlobalScope.launch(Dispatchers.Main) {
                            itemView.findViewById<LinearLayout>(R.id.llTierImagesBackground)?.let {
                                doMiltonTierAnimation()
                            }
                        }

                    }
                }, 300L)

                // Removing the listener here keeps the sizing and threshold recording to a single
                // pass.
                itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    internal fun doMiltonTierAnimation() {
        if (!allowTierAnimation) {
            return
        }
        // The total restarts from 0 so the animation can count it back up.
        itemView.findViewById<TextView>(R.id.tvCurrentStatusPoints).text = "Tier Credits: 0"

        // The thumb starts 500 ms later, on the main thread, since the timer thread cannot touch
        // views.
        Timer().schedule(object : TimerTask() {
            override fun run() {


                GlobalScope.launch(Dispatchers.Main) {
                    val venueTierLevel = Config.venueTierLevelOrdering

                    // The tier level is used as a 1-based child index: level 2 ends at the center
                    // of child 1, shifted left by the padding, and any level at or past the child
                    // count ends at the last icon.
                    val progressEndPosition: Float = if (venueTierLevel >= itemView.findViewById<LinearLayout>(R.id.llTierImagesBackground).childCount) {
                        itemView.findViewById<LinearLayout>(R.id.llTierImagesBackground)
                                .children.toList()[itemView.findViewById<LinearLayout>(R.id.llTierImagesBackground).childCount - 1].x +
                                itemView.findViewById<LinearLayout>(R.id.llTierImagesBackground)
                                        .children.toList()[itemView.findViewById<LinearLayout>(R.id.llTierImagesBackground).childCount - 1].width.div(2) - Config.venueStatusBarPadding
                    }
                    else {
                        itemView.findViewById<LinearLayout>(R.id.llTierImagesBackground)
                                .children.toList()[venueTierLevel - 1].x + itemView.findViewById<LinearLayout>(R.id.llTierImagesBackground)
                                        .children.toList()[venueTierLevel - 1].width.div(2) - Config.venueStatusBarPadding
                    }

                    // Duration grows with tier level, e.g. level 3 runs 1500 ms at a linear pace.
                    val dur: Long = venueTierLevel * 500L

                    progressAnimator = ObjectAnimator.ofFloat(0f, progressEndPosition)
                            .apply {
                                duration = dur
                                interpolator = LinearInterpolator()
                                addUpdateListener {
                                    val value = it.animatedValue as Float
                                    // Subtracting half the thumb width keeps the thumb centered on
                                    // the animated position.
                                    itemView.findViewById<View>(R.id.tierProgressThumb).x =  value - itemView.findViewById<View>(R.id.tierProgressThumb).width.div(2)

                                    val numFormat = DecimalFormat("#,###,###")
                                    // The shown total scales with progress, e.g. 1000 credits at
                                    // fraction 0.5 reads 500.
                                    itemView.findViewById<TextView>(R.id.tvCurrentStatusPoints).text = "Tier Credits: ${numFormat.format(UserPref.totalPoints*it.animatedFraction)}"

                                    for (xPos in tierImagesXPositions) {
                                        // indexOf returns the first match, so equal thresholds
                                        // share the lower index; -1 falls back to child 0.
                                        var viewIndex = tierImagesXPositions.indexOf(xPos)
                                        if (viewIndex == -1) {
                                            viewIndex = 0
                                        }

                                        // An icon lights once the thumb passes its threshold and
                                        // its index is below the tier level; with level 3 and
                                        // thresholds 62, 312, 562, 812, indices 0 to 2 light and 3
                                        // never does.
                                        if (value >= xPos && viewIndex < venueTierLevel) {
                                            val tierImage = itemView.findViewById<LinearLayout>(R.id.llTierImagesBackground)[viewIndex]

                                            // The guard keeps repeated update frames from
                                            // restarting the swap to the selected drawable and the
                                            // scale-up.
                                            if (!upAnimationStarted.contains(viewIndex)) {
                                                upAnimationStarted.add(viewIndex) // record that we've done this animation
                                                (tierImage as ImageView).setImageDrawable(ResourcesCompat.getDrawable(itemView.resources, Config.venueStatusBarSelectedDrawableList[viewIndex], null))
                                                scaleUpAnim = ObjectAnimator.ofFloat(1f, tierImageMaxScaleFloat)
                                                        .apply {
                                                            interpolator = AccelerateDecelerateInterpolator()
                                                            duration = 250L
                                                            addUpdateListener {
                                                                val value = it.animatedValue as Float
                                                                tierImage.scaleX = value
                                                                tierImage.scaleY = value
                                                            }
                                                            start()
                                                        }

                                            }


                                            // When an icon lights, the one before it shrinks back
                                            // to 1, so only the latest reached icon stays
                                            // enlarged.
                                            if (viewIndex >= 1) {
                                                val previousTierImage = itemView.findViewById<LinearLayout>(R.id.llTierImagesBackground)[viewIndex - 1]

                                                if (!downAnimationStarted.contains(viewIndex)) {
                                                    downAnimationStarted.add(viewIndex) // record that we've done this animation
                                                    scaleDownAnim = ObjectAnimator.ofFloat(tierImageMaxScaleFloat, 1f)
                                                            .apply {
                                                                interpolator = AccelerateDecelerateInterpolator()
                                                                duration = 250L
                                                                addUpdateListener {
                                                                    val value = it.animatedValue as Float
                                                                    previousTierImage.scaleX = value
                                                                    previousTierImage.scaleY = value
                                                                }
                                                                start()
                                                            }
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                    // Non-null here because it was assigned on the line above within the same
                    // coroutine.
                    progressAnimator!!.start()
                }
            }
        }, 500L)
    }

    /**
     * Detaches update listeners instead of cancelling, so the animators stop moving views;
     * clearing the lists lets the next run replay every icon.
     */
    fun stopAnimation() {
        progressAnimator?.removeAllUpdateListeners()
        scaleUpAnim?.removeAllUpdateListeners()
        scaleDownAnim?.removeAllUpdateListeners()
        upAnimationStarted.clear()
        downAnimationStarted.clear()
    }

    fun resetTierAnimation() {
        stopAnimation()
        // Returns the thumb to the start using its current half-width, matching bind.
        itemView.findViewById<View>(R.id.tierProgressThumb).x =  0f- itemView.findViewById<View>(R.id.tierProgressThumb).width.div(2)
        val numFormat = DecimalFormat("#,###,###")
        // The reset text uses the configured status label with 0, e.g. "· LABEL 0 ·", unlike the
        // "Tier Credits: 0" set elsewhere.
        itemView.findViewById<TextView>(R.id.tvCurrentStatusPoints)?.text = "· ${VenueConfigPref.statusPointsText.toUpperCase()} ${numFormat.format(0)} ·"

        // Restores scale and the unselected drawable by child index, which expects every child to
        // be an ImageView with a matching entry in venueStatusBarDrawableList.
        itemView.findViewById<LinearLayout>(R.id.llTierImagesBackground)?.children?.forEachIndexed { index, view ->
            view.scaleX = 1f
            view.scaleY = 1f

            (view as ImageView).setImageDrawable(ResourcesCompat.getDrawable(itemView.resources, Config.venueStatusBarDrawableList[index], null))
        }


        itemView.findViewById<LinearLayout>(R.id.llTierImagesBackground)?.let {
            it.requestLayout()
        }

    }
}
