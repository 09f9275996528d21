/*
 * Realm-stored record of one delivery item: its type, helpers, schedule, pickup and drop
 * addresses, price and distance estimates. Every field is a String defaulting to empty, and there
 * is no primary key.
 */
package com.ellavel.realmdb.realmodel

import io.realm.RealmObject

open class ItemInfoRealmModel : RealmObject() {
    var item_name: String = ""
    var helpers_count: String = ""
    var order_estimate: String = ""
    var item_type: String = ""
    var delivery_type: String = ""
    var schedule_date: String = ""
    var schedule_time: String = ""
    var pick_address: String = ""
    var drop_address: String = ""
    var pick_short_address: String = ""
    var drop_short_address: String = ""
    /**
     * Coordinates are kept as text, so callers must parse them before any numeric use.
     */
    var pickup_lat: String = ""
    var pickup_lng: String = ""
    var drop_lat: String = ""
    var drop_lng: String = ""
    var est_min_amount: String = ""
    var est_distance: String = ""
    var est_max_amount: String = ""
    var cubic_capacity: String = ""
    var equipment_array: String = ""
}
