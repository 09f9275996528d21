/*
 * Serializable equipment entry with selection and custom-field markers and optional detail
 * entries.
 */
package com.ellavel.user.booking.specialequipment.model

import java.io.Serializable
import java.util.ArrayList

data class EquipmentModel(
    var name: String?,
    var is_selected: String?,
    var id: String?,
    var custom_field: String?,
    var data: ArrayList<EquipmentDataModel>?
) : Serializable
