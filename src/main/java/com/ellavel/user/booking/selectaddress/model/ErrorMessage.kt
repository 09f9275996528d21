/*
 * Wraps one error text for publishing through LiveData.
 */
package com.ellavel.user.booking.selectaddress.model

data class ErrorMessage(val errorMsg: String)
