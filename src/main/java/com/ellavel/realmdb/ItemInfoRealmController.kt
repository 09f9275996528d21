/*
 * Stores and reads item delivery records in the default Realm through one shared connection opened
 * by the constructor. Every query and transaction below goes through that connection. addItemInfo
 * creates one record. updateEquipmentData writes a single equipment string onto every stored
 * record. itemInfo, hasItemInfo and getItemInfoItemsCount query all records, and clearAll deletes
 * them.
 */
package com.ellavel.realmdb

import android.util.Log

import com.ellavel.realmdb.realmodel.ItemInfoRealmModel

import io.realm.Realm
import io.realm.exceptions.RealmPrimaryKeyConstraintException

class ItemInfoRealmController() {
    /**
     * Set in init and then shared by every query and transaction in this class.
     */
    private var realm: Realm? = null
    private lateinit var instance: ItemInfoRealmController
    private var itemInfoRealmModel: ItemInfoRealmModel? = null

    init {
        if (realm == null) {
            realm = Realm.getDefaultInstance()
        }
        itemInfoRealmModel = ItemInfoRealmModel()

    }

    fun getRealm(): Realm {
        return realm!!
    }

    /**
     * Returns the first stored record; with no records findFirst yields null and the !! throws, so
     * callers should check hasItemInfo first.
     */
    val itemInfo: ItemInfoRealmModel get() {

        return realm?.where(ItemInfoRealmModel::class.java)!!
            .findFirst()!!

    }

    /**
     * True when at least one record exists; it loads the full result set just to read its size.
     */
    fun hasItemInfo(): Boolean {

        return realm?.where(ItemInfoRealmModel::class.java)!!
            .findAll().size > 0
    }
    fun getItemInfoItemsCount(): Int {

        return realm?.where(ItemInfoRealmModel::class.java)!!
            .findAll().size
    }

    fun addItemInfo(
        item_name:String,
        helpers_count:String,
        order_estimate:String,
        item_type:String,
        delivery_type:String,
        schedule_date:String,
        schedule_time:String,
        pick_address:String,
        drop_address:String,
        pick_short_address:String,
        drop_Short_address:String,
        pickup_lat:String,
        pickup_lng:String,
        drop_lat:String,
        drop_lng:String,
        est_min_amount:String,
        est_max_amount:String,
        est_distance:String,
        cubic_capacity:String)

    {
        // executeTransaction runs synchronously, commits when execute returns, and cancels the
        // whole write if execute throws.
        realm?.executeTransaction(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                try {
                    // createObject adds a managed record at once, so each field assigned below is
                    // saved when the transaction commits.
                    val realmItem: ItemInfoRealmModel? = realm.createObject(ItemInfoRealmModel::class.java)
                    realmItem?.item_name = item_name
                    realmItem?.helpers_count = helpers_count
                    realmItem?.order_estimate = order_estimate
                    realmItem?.item_type = item_type
                    realmItem?.delivery_type = delivery_type
                    realmItem?.schedule_date = schedule_date
                    realmItem?.schedule_time = schedule_time
                    realmItem?.pick_address = pick_address
                    realmItem?.drop_address = drop_address
                    realmItem?.pick_short_address = pick_short_address
                    realmItem?.drop_short_address = drop_Short_address
                    realmItem?.pickup_lat = pickup_lat
                    realmItem?.pickup_lng = pickup_lng
                    realmItem?.drop_lat = drop_lat
                    realmItem?.drop_lng = drop_lng
                    realmItem?.est_min_amount = est_min_amount
                    realmItem?.est_max_amount = est_max_amount
                    realmItem?.est_distance = est_distance
                    realmItem?.cubic_capacity = cubic_capacity
                    realm.copyToRealm(realmItem)

                } catch (e: RealmPrimaryKeyConstraintException) {
                    // Only primary key clashes are caught here; any other exception cancels the
                    // transaction and propagates out of addItemInfo.
                    println("addItemInfo expection"+e)
                }
            }
        })
    }

    fun updateEquipmentData(
        data_array_str:String
    )

    {
        realm?.executeTransaction(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                try {

                    var itemInfos =   realm.where(ItemInfoRealmModel::class.java)

                        .findAll()

                    // Set the equipment data on every stored item
                    for(i in 0..itemInfos.size.minus(1)){

                        val realmObject = itemInfos.get(i)

                        // Results from findAll are managed, so this assignment writes straight
                        // into Realm; with zero records the range 0..-1 is empty and nothing
                        // changes.
                        realmObject!!.equipment_array = data_array_str
                    }

                    realm.copyToRealm(itemInfos!!)

                    // Queries the records again after the update only to log them; the whole list
                    // is logged once per record.
                    var storedItems =   realm.where(ItemInfoRealmModel::class.java)

                        .findAll()

                    storedItems.forEach {
                        Log.e("userSchedules","userSchedules"+storedItems.toString())
                    }

                } catch (e: RealmPrimaryKeyConstraintException) {
                    println("updatePaymentMethods expection"+e)
                }
            }
        })
    }

    fun refresh() {
        // Brings this instance up to date with writes made through other Realm instances.
        realm?.refresh()
    }

    fun clearAll() {
        try {
            // Removes every ItemInfoRealmModel record in one transaction and leaves other model
            // classes untouched.
            realm?.executeTransaction { realm -> realm.delete(ItemInfoRealmModel::class.java) }
        } catch (e: RealmPrimaryKeyConstraintException) {
        }

    }

}
