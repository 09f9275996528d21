/*
 * Serializable place entry whose coordinates are strings and mutable after creation.
 */
package com.ellavel.user.booking.selectaddress.model

import java.io.Serializable

data class AddressModal(
    var title: String?,
    var address: String?,
    var latitude: String?,
    var longitude: String?,
    var placeId: String?
): Serializable
