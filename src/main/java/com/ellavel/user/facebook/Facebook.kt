package com.ellavel.user.facebook

/**
 * Holds the Facebook application id the sign-in screen is set up with.
 */
class Facebook(private val appId: String)
