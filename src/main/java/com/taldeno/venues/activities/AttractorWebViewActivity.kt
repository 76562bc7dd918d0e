/*
 * Opens the stored about link whose id arrives in the intent, showing it in a full-screen WebView
 * titled with its display text.
 */
package com.taldeno.venues.activities

import android.os.Bundle
import android.webkit.WebView

import com.taldeno.venues.storage.AboutLink

import io.realm.Realm

/**
 * Shows the about link whose id is in the "mobileAboutItemId" extra.
 */
class AttractorWebViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives -1. When no link matches, the title is cleared and the WebView
        // loads nothing.
        val link = Realm.getDefaultInstance().where(AboutLink::class.java)
            .equalTo("mobileAboutItemId", intent.getIntExtra("mobileAboutItemId", -1)).findFirst()
        title = link?.displayText
        setContentView(WebView(this).apply { link?.externalLinkUrl?.let { loadUrl(it) } })
    }
}
