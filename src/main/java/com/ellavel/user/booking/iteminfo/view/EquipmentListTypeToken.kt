package com.ellavel.user.booking.iteminfo.view

import com.google.gson.reflect.TypeToken
import com.ellavel.user.booking.specialequipment.model.EquipmentModel

import java.util.ArrayList

/**
 * Type token for Gson to get an ArrayList of EquipmentModel
 * */
internal class EquipmentListTypeToken : TypeToken<ArrayList<EquipmentModel>>()
