package com.taldeno.venues.adapters

/** What a home page is bound with; the pages take what they show from the store and preferences. */
class PageModel
