package com.ellavel.user.booking.tracking.Modal

class documentpageModel(
    id: Int,
    name: String,
    fileName: String,
    expiryDate: String,
    verify_status: String,
    type: String,
    is_uploaded: String,
    doc_hint : String,
    hasExp : String,
    hasreq : String,
    hideline : String,
    idtosend : String,
) {
        /**
         * These are declared nullable, but the constructor only takes non-null values. Null can
         * only appear through later assignment.
         */
        var id: Int?
        var name: String?
        var fileName: String?
        var idtosend: String?
        var expiryDate: String?
        var verify_status: String?
        var type: String?
        var is_uploaded: String?
        var doc_hint : String?
        var hasExp : String?
        var hasreq : String?
        var hideline : String?

        init {
            // A new field needs a parameter, a property and an assignment here.
            this.id = id
            this.name = name
            this.fileName = fileName
            this.idtosend = idtosend
            this.expiryDate = expiryDate
            this.verify_status = verify_status
            this.type = type
            this.is_uploaded = is_uploaded
            this.doc_hint = doc_hint
            this.hasExp = hasExp
            this.hasreq = hasreq
            this.hideline = hideline
        }


}
