/*
 * Serializable holder for one equipment item's length, slides and capability strings.
 */
package com.ellavel.user.booking.specialequipment.model

import java.io.Serializable

data class EquipmentDataModel(
    var length: String?,
    var slides: String?,
    var capability: String?
) : Serializable
