/*
 * Realm-stored saved payment card, keyed by its card id.
 */
package com.ellavel.realmdb.realmodel

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class PaymentMethodsRealmModel : RealmObject() {

    /**
     * As primary key, each stored card_id is unique within this table.
     */
    @PrimaryKey
    var card_id: String? = null
    var card_number: String = ""
    var card_type: String = ""
    var image: String = ""
    var is_default: String = ""

    var type: String = ""
}
