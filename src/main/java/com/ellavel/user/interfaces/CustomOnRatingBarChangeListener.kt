/*
 * Callback reporting a new rating for the item at a position.
 */
package com.ellavel.user.interfaces

interface CustomOnRatingBarChangeListener {
    fun onRatingChanged(position: Int, rating: Float)
}
