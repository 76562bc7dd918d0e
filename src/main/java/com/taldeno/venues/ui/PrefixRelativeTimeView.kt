package com.taldeno.venues.ui

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.widget.TextView

/**
 * Shows how long ago its reference time was, after the prefix "Last updated".
 */
class PrefixRelativeTimeView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun setReferenceTime(time: Long) {
        // Steps are one minute at the finest, measured against the current clock, e.g. "5 minutes
        // ago".
        text = "Last updated " + DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
    }
}
