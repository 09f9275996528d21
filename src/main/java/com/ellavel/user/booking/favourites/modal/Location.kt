/*
 * Holds one saved location: a key, a title, an address and its coordinates. Gson reads it from
 * JSON through the serialized names, and Android components pass it to each other as a Parcelable.
 */
package com.ellavel.user.booking.favourites.modal

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Location() : Parcelable {

    @SerializedName("location_key")
    @Expose
    var locationKey: String = ""

    @SerializedName("title")
    @Expose
    var title: String = ""

    @SerializedName("address")
    @Expose
    var address: String = ""

    @SerializedName("longitude")
    @Expose
    var longitude :Double=0.0

    @SerializedName("latitude")
    @Expose
    var latitude :Double=0.0

    /**
     * Reads the fields in exactly the order writeToParcel writes them: three strings, then
     * longitude, then latitude. If one order changes without the other, the data is misread, and a
     * null string read here throws because of the non-null assertion.
     */
    constructor(parcel: Parcel) : this() {
        locationKey = parcel.readString()!!
        title = parcel.readString()!!
        address = parcel.readString()!!
        longitude = parcel.readDouble()
        latitude = parcel.readDouble()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(locationKey)
        parcel.writeString(title)
        parcel.writeString(address)
        parcel.writeDouble(longitude)
        parcel.writeDouble(latitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Location> {
        override fun createFromParcel(parcel: Parcel): Location {
            return Location(parcel)
        }

        override fun newArray(size: Int): Array<Location?> {
            return arrayOfNulls(size)
        }
    }


}
