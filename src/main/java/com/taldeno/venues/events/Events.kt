package com.taldeno.venues.events

/** Posted once GetUserJob has stored the member's profile in UserPref. */
class UserProfileEvent

/** Posted once GetOffersJob has replaced the stored offers. */
class FetchedOffersEvent

/** Posted once the venue config fetch has stored its texts and about links. */
class AppConfigEvent
