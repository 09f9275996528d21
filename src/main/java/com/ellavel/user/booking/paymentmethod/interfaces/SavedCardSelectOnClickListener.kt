package com.ellavel.user.booking.paymentmethod.interfaces

/**
 * Both callbacks pass the adapter position of the tapped card row.
 */
interface SavedCardSelectOnClickListener {
    /**
     * Single card click listener
     * @param position
     */
    fun onSavedCardsItemClickListener(position: Int)

     /**
     * Single card delete click listener
     * @param position
     */
    fun onCardDelteItemClickListener(position: Int)
}
