/*
 * Shows Realm-backed games as cards with a thumbnail, name, prize text and a countdown to when
 * each becomes playable. Binding compares epochTimePlayableAt with the current time to show or
 * hide a not-playable overlay, and the countdown restarts when a card is attached to the window
 * and stops when it is detached. On a tap the time is checked again. A playable game asks the
 * weakly held activity's peService for the game and blocks taps behind a loader until a callback
 * clears the activity's displays and then passes on the response or shows an error, while a game
 * that is not yet playable opens a dialog.
 */
package com.taldeno.venues.adapters

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.iwgang.countdownview.CountdownView

import com.agrawalsuneet.loaderspack.loaders.MultipleRippleLoader
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.taldeno.venues.R
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.rest.response.GetGameResponse
import com.taldeno.venues.storage.Game
import com.taldeno.venues.utilities.RoundedTransformation
import com.taldeno.venues.utilities.dpToPixels
import com.squareup.picasso.Picasso

import io.realm.RealmResults

import java.lang.ref.WeakReference

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class GamesAdapter(var activityWeakRef: WeakReference<BaseActivity>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The bind and attach handlers both index into this list by adapter position, so it has to
     * match what the adapter last notified.
     */
    var gameList: MutableList<Game> = mutableListOf()

    /**
     * Replaces the whole list with the given results and redraws every row.
     */
    fun update(games: RealmResults<Game>) {
        gameList.clear()
        gameList.addAll(games)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_game, parent, false)
        return GameViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val game = gameList[position]
        (holder as GameViewHolder).bindView(game, position)
    }

    /**
     * Restarts the countdown with the milliseconds still left: a game playable at 1000000 with the
     * clock at 970000 gives 30000. A game with no playable time keeps the zeros that bindView set.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        val position = holder.adapterPosition
        if (gameList[position].epochTimePlayableAt == null) {
            return
        }
        (holder as? GameViewHolder)?.refreshTimer(gameList[position].epochTimePlayableAt!! -
                System.currentTimeMillis())
    }

    /**
     * Stopping on detach keeps the countdowns of off-screen cards from running, and
     * onViewAttachedToWindow starts them again.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        (holder as? GameViewHolder)?.stopTimer()
    }

    private fun setScaleAnimation(view: View) {
        val anim = ScaleAnimation(
            0.6f,
            1.0f,
            0.6f,
            1.0f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        anim.interpolator = AccelerateInterpolator()
        anim.duration = 600
        view.startAnimation(anim)
    }

    override fun getItemCount(): Int {
        return gameList.size
    }

    /**
     * Counts games whose playable time has passed; a null playable time counts as not playable.
     */
    fun getPlayableGameCount(): Int {
        // One clock reading is shared by all games, so the count reflects a single moment.
        val time = System.currentTimeMillis()
        var playableCount = 0
        gameList.forEach {
            if (it.epochTimePlayableAt != null && time >= it.epochTimePlayableAt!!) {
                playableCount += 1
            }
        }
        return playableCount
    }

    fun showNotPlayableDialog(view: View) {
        DialogPlus.newDialog(view.context)
            .setContentHolder(ViewHolder(R.layout.dialog_notplayable))
            .setCancelable(true)
            .setGravity(Gravity.CENTER)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setOnClickListener { dialog, v ->
                when (v.id) {
                    R.id.btnClose -> dialog.dismiss()
                }
            }
            .setExpanded(false)
            .create()
            .show()
    }

    inner class GameViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Set from the clock at bind time and again on each tap, and the overlay visibility in
         * bindView follows the bind-time value.
         */
        var isPlayable = false

        /**
         * A positive time counts down from that value, so 90000 counts down 90 seconds, while zero
         * or a negative time stops the view and shows all zeros.
         */
        fun refreshTimer(leftTime: Long) {
            if (leftTime > 0) {
                itemView.findViewById<CountdownView>(R.id.cdvPlayAgain).start(leftTime)
            } else {
                itemView.findViewById<CountdownView>(R.id.cdvPlayAgain).stop()
                itemView.findViewById<CountdownView>(R.id.cdvPlayAgain).allShowZero()
            }
        }

        fun stopTimer() {
            itemView.findViewById<CountdownView>(R.id.cdvPlayAgain).stop()
        }

        fun bindView(game: Game, position: Int) {
            val time = System.currentTimeMillis()
            // The id is read once up front because both the request and the error message use it,
            // and a null id throws here during binding.
            val gameId = game.gameId!!
            var cannotPlay = false
            // A missing playable time is treated the same as one still in the future.
            if (game.epochTimePlayableAt == null || time < game.epochTimePlayableAt!!) {
                cannotPlay = true
            }

            isPlayable = !cannotPlay
            itemView.isClickable = true
            itemView.setOnClickListener {
                // re-check against the current time, the game may have become playable since binding
                if (game.epochTimePlayableAt != null
                    && System.currentTimeMillis() >= game.epochTimePlayableAt!!
                ) {
                    isPlayable = true
                } else {
                    isPlayable = false
                }

                if (isPlayable) {
                    // show the cover background
                    it.findViewById<View>(R.id.gameCoverBg).alpha = 1f
                    // show the spinner on the image
                    it.findViewById<MultipleRippleLoader>(R.id.gameCoverLoader).alpha = 1f
                    // Blocks further taps while the game request is in flight so the request is
                    // not sent twice; both callbacks hide the cover and allow taps again.
                    itemView.isClickable = false

                    // Sends the stored user id and the game id as a string, and the result arrives
                    // on one of the two callbacks below.
                    activityWeakRef.get()?.peService?.getGame(
                        UserPref.userId,
                        gameId.toString()
                    )?.enqueue(object : Callback<GetGameResponse> {
                        // Hides the loader, allows taps again and clears the activity's displays
                        // before it shows the cause in an error dialog.
                        override fun onFailure(call: Call<GetGameResponse>, t: Throwable) {
                            it.findViewById<View>(R.id.gameCoverBg).alpha = 0f
                            it.findViewById<MultipleRippleLoader>(R.id.gameCoverLoader).alpha = 0f
                            itemView.isClickable = true
                            // clear the is playable
                            activityWeakRef.get()?.clearDisplays()
                            activityWeakRef.get()
                                ?.showErrorDialog("Failed to get game $gameId, cause: " + t.message)

                        }

                        override fun onResponse(
                            call: Call<GetGameResponse>,
                            response: Response<GetGameResponse>
                        ) {
                            // An error status has no body and is shown as a failure.
                            val displays = (response.body() ?: return onFailure(call, HttpException(response))).response

                            it.findViewById<View>(R.id.gameCoverBg).alpha = 0f
                            it.findViewById<MultipleRippleLoader>(R.id.gameCoverLoader).alpha = 0f
                            itemView.isClickable = true
                            // clear the is playable
                            activityWeakRef.get()?.clearDisplays()

                            // After the same cleanup as a failure, the response carried in the
                            // body is handed to the activity's getDisplays with null as the second
                            // argument.
                            activityWeakRef.get()?.getDisplays(displays, null)
                        }
                    })
                } else {
                    // show not yet playable dialog
                    showNotPlayableDialog(itemView)
                }
            }

            // A null playable time or one in the past shows zeros instead of counting.
            refreshTimer(game.epochTimePlayableAt?.minus(time) ?: 0)

            // A target height of 0 lets Picasso keep the aspect ratio at the device width, and
            // onlyScaleDown leaves smaller images at their own size. The corners are then rounded
            // by 12 dp converted to pixels.
            Picasso.get()
                .load(game.thumbnailUrl) // device width is resize width
                .resize(UserPref.deviceWidth, 0).onlyScaleDown()
                .transform(RoundedTransformation(12.dpToPixels()))
                .into(itemView.findViewById<ImageView>(R.id.ivGame))

            itemView.findViewById<TextView>(R.id.tvName).text = game.name
            itemView.findViewById<TextView>(R.id.tvPrize).text = game.prizeText

            // The overlay is shown when the game was not playable at bind time and hidden
            // otherwise.
            if (isPlayable) {
                itemView.findViewById<RelativeLayout>(R.id.playableContainer).visibility = View.GONE
            } else {
                itemView.findViewById<RelativeLayout>(R.id.playableContainer).visibility = View.VISIBLE
            }

            // When the countdown reaches zero the overlay is hidden without a rebind, while
            // isPlayable changes only on the next tap.
            itemView.findViewById<CountdownView>(R.id.cdvPlayAgain).setOnCountdownEndListener {
                itemView.findViewById<RelativeLayout>(R.id.playableContainer).visibility = View.GONE
            }
        }
    }
}
