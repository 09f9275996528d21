/*
 * Plain holder whose init block copies each non-null constructor argument into a same-named
 * mutable property. The properties are declared nullable, so only later assignments can make them
 * null.
 */
package com.ellavel.user.booking.tracking.Modal

class documentpageModel(
    id: Int,
    name: String,
    quantity: String,
    weight: String,
    image: String,
    length: String,
    width: String,
    height : String,
    hasExp : String,
    hasreq : String,
    hideline : String,
    idtosend : String,
) {
        var id: Int?
        var name: String?
        var quantity: String?
        var idtosend: String?
        var weight: String?
        var image: String?
        var length: String?
        var width: String?
        var height : String?
        var hasExp : String?
        var hasreq : String?
        var hideline : String?

        init {
            this.id = id
            this.name = name
            this.quantity = quantity
            // idtosend is a String kept separate from id, which is an Int.
            this.idtosend = idtosend
            this.weight = weight
            this.image = image
            this.length = length
            this.width = width
            this.height = height
            this.hasExp = hasExp
            this.hasreq = hasreq
            this.hideline = hideline
        }


}
