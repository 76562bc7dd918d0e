package com.taldeno.venues.adapters

/** What a home page is bound with: its position in the pager. */
class PageModel(val position: Int)
