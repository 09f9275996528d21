/*
 * Stores, reads, updates and deletes HouseHoldsRealmModel records through one Realm handle, which
 * is opened when the controller is built. Read methods query that handle directly, and write
 * methods run their changes inside executeTransaction so that each call commits as a unit. The
 * per-record writers find their target by the item_id field. The writers named with FewItems, and
 * updateHouseHoldsPo, change one field on every stored record. Callers share the instance's
 * handle, so close should come last, because nothing here reopens it.
 */
package com.ellavel.realmdb

import com.ellavel.realmdb.realmodel.HouseHoldsRealmModel

import io.realm.Realm
import io.realm.RealmResults
import io.realm.exceptions.RealmPrimaryKeyConstraintException

class HouseHoldsRealmController {

    private var instance: HouseHoldsRealmController? = null
    /**
     * Single handle used by every method; it is set once in init and never reassigned, so all
     * queries and transactions run against the same Realm instance and thread.
     */
    private var realm: Realm? = null
    /**
     * Unmanaged blank model built in init and never written to the database; getSelectedHouseHolds
     * returns it when no default record can be read.
     */
    private var houseHoldsRealmModel: HouseHoldsRealmModel? = null


    /**
     * Throws a NullPointerException if realm is null; after init it holds the default instance.
     */
    fun getRealm(): Realm {
        return realm!!
    }


    /**
     * Property initializers run before this block, so realm is always null here and the default
     * instance is always opened; Realm instances are thread-confined, so the controller must be
     * used on the thread that constructed it.
     */
    init {
        if (realm == null) {
            realm = Realm.getDefaultInstance()
        }

        houseHoldsRealmModel = HouseHoldsRealmModel()
    }


    /**
     * Returns live results over all stored records; an empty table yields an empty result rather
     * than null.
     */
    fun getHouseHolds(): RealmResults<HouseHoldsRealmModel> {
        return realm?.where<HouseHoldsRealmModel>(HouseHoldsRealmModel::class.java)!!.findAll()
    }


    /**
     * The id string is parsed with toInt, so "42" matches item_id 42, a non-numeric string throws
     * NumberFormatException, and no match makes the trailing !! throw.
     */
    fun getHouseHolds(id: String): HouseHoldsRealmModel {
        return realm?.where<HouseHoldsRealmModel>(HouseHoldsRealmModel::class.java)!!.equalTo("item_id", id.toInt()).findFirst()!!
    }


    /**
     * Materializes all records only to count them; true once at least one exists.
     */
    fun hasHouseHolds(): Boolean {
        return realm?.where<HouseHoldsRealmModel>(HouseHoldsRealmModel::class.java)!!.findAll().size > 0
    }


    /**
     * Same full query as hasHouseHolds, returning the size; 0 when the table is empty.
     */
    fun getHouseHoldsItemsCount(): Int {
        return realm?.where<HouseHoldsRealmModel>(HouseHoldsRealmModel::class.java)!!.findAll().size
    }


    /**
     * Looks for the first record whose payment_is_default equals the string "1"; when none exists,
     * findFirst gives null and !! throws, which the catch turns into the fallback model, as it
     * does for any other exception.
     */
    fun getSelectedHouseHolds(): HouseHoldsRealmModel {

        try {
            return realm?.where<HouseHoldsRealmModel>(HouseHoldsRealmModel::class.java)!!.equalTo("payment_is_default", "1").findFirst()!!
        } catch (e: Exception) {
            e.printStackTrace()
            // Falls back to the empty model created in init
            return houseHoldsRealmModel!!
        }
    }



    /**
     * Creates one record whose primary key is id, with every other field taken from the arguments;
     * if that id already exists, createObject throws RealmPrimaryKeyConstraintException, which is
     * caught and printed so the transaction commits with no change.
     */
    fun addHouseHolds(id: Int, item_image_uri: String,
                              item_image_name: String, pickup_instruction: String,
                              drop_instruction: String, item_carry_to_flight: String,
                              item_po: String, pickup_address: String,
                              drop_address: String, pickup_short_address: String, drop_short_address:
                              String, pickup_lat: String, pickup_lng: String,
                              drop_lat: String, drop_lng: String, balloons: String) {
        if (realm != null)
            realm!!.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    try {

                        // createObject returns an object already managed by this realm, so each
                        // assignment below writes straight into the open transaction.
                        val mModel = realm.createObject<HouseHoldsRealmModel>(HouseHoldsRealmModel::class.java, id)

                        mModel?.item_image_uri=item_image_uri

                        mModel?.item_image_name=item_image_name

                        mModel?.item_pickup_instructions=pickup_instruction

                        mModel?.item_drop_instructions=drop_instruction

                        mModel?.item_po=item_po

                        mModel?.item_carry_to_flight=item_carry_to_flight

                        mModel?.pick_address=(pickup_address)
                        mModel?.drop_address=(drop_address)

                        mModel?.pick_short_address=(pickup_short_address)
                        mModel?.drop_short_address=(drop_short_address)

                        mModel?.pickup_lat=pickup_lat
                        mModel?.pickup_lng=pickup_lng
                        mModel?.drop_lat=drop_lat
                        mModel?.drop_lng=drop_lng


                        mModel?.balloons=balloons

                        realm.copyToRealm(mModel)
                    } catch (e: RealmPrimaryKeyConstraintException) {
                        println("addHouseHolds expection$e")
                    }

                }
            })
    }



    /**
     * Updates only the image URI of the record whose item_id equals id; if no record matches, the
     * !! below throws a NullPointerException that the catch does not handle, so executeTransaction
     * cancels the transaction and rethrows.
     */
    fun updateItemImageUriHouseHolds(id: Int, item_image_uri: String) {
        if (realm != null)
            realm!!.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    try {
                        val mModel = realm.where<HouseHoldsRealmModel>(HouseHoldsRealmModel::class.java).equalTo("item_id", id).findFirst()
                        mModel?.item_image_uri = item_image_uri
                        realm.copyToRealmOrUpdate(mModel!!)
                    } catch (e: RealmPrimaryKeyConstraintException) {
                        println("updateHouseHolds expection$e")
                    }

                }
            })
    }


    /**
     * Same lookup and failure behaviour as updateItemImageUriHouseHolds, but for the image name.
     */
    fun updateItemImageNameHouseHolds(id: Int, item_image_name: String) {
        if (realm != null)
            realm!!.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    try {
                        val mModel = realm.where<HouseHoldsRealmModel>(HouseHoldsRealmModel::class.java).equalTo("item_id", id).findFirst()
                        mModel?.item_image_name=item_image_name
                        realm.copyToRealmOrUpdate(mModel!!)
                    } catch (e: RealmPrimaryKeyConstraintException) {
                        println("updateHouseHolds expection$e")
                    }

                }
            })
    }

    /**
     * Sets item_po on all stored records, because the query below has no filter and the id
     * argument is not read.
     */
    fun updateHouseHoldsPo(id: Int, item_po: String) {
        if (realm != null)
            realm!!.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    try {
                        // Results fetched inside the transaction are managed, so setting a field
                        // on each element changes the stored record directly.
                        val mModel = realm.where<HouseHoldsRealmModel>(HouseHoldsRealmModel::class.java).findAll()
                        // Index walk over the results, so with 3 records i takes 0, 1 and 2, and
                        // with an empty table the loop body never runs.
                        for (i in 0 until mModel.size) {
                            val houseHold = mModel?.get(i)
                            houseHold?.item_po=item_po
                        }
                        realm.copyToRealmOrUpdate(mModel!!)
                    } catch (e: RealmPrimaryKeyConstraintException) {
                        println("updateFewItems expection$e")
                    }

                }
            })
    }


    /**
     * Writes item_instruction into item_pickup_instructions on every record, using the same
     * unfiltered loop as updateHouseHoldsPo.
     */
    fun updateHouseHoldsPickupInstructionsFewItems(id: Int, item_instruction: String) {
        if (realm != null)
            realm!!.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    try {
                        val mModel = realm.where<HouseHoldsRealmModel>(HouseHoldsRealmModel::class.java).findAll()
                        for (i in 0 until mModel.size) {
                            val houseHold = mModel?.get(i)
                            houseHold?.item_pickup_instructions=item_instruction
                        }
                        realm.copyToRealmOrUpdate(mModel!!)
                    } catch (e: RealmPrimaryKeyConstraintException) {
                        println("updateFewItems expection$e")
                    }
                }
            })
    }



    /**
     * Sets balloons on every stored record; id plays no part in the query.
     */
    fun updateHouseHoldsballonsFewItems(id: Int, balloons: String) {
        if (realm != null)
            realm!!.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    try {
                        val mModel = realm.where<HouseHoldsRealmModel>(HouseHoldsRealmModel::class.java).findAll()
                        for (i in 0 until mModel.size) {
                            val houseHold = mModel?.get(i)
                            houseHold?.balloons=balloons
                        }
                        realm.copyToRealmOrUpdate(mModel!!)
                    } catch (e: RealmPrimaryKeyConstraintException) {
                        println("updateFewItems expection$e")
                    }

                }
            })
    }



    /**
     * Writes item_instruction into item_drop_instructions on every record, using the same
     * unfiltered pattern.
     */
    fun updateHouseHoldsDropInstructionsFewItems(id: Int, item_instruction: String) {
        if (realm != null)
            realm!!.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    try {
                        val mModel = realm.where<HouseHoldsRealmModel>(HouseHoldsRealmModel::class.java).findAll()
                        for (i in 0 until mModel.size) {
                            val houseHold = mModel?.get(i)
                            houseHold?.item_drop_instructions=item_instruction
                        }
                        realm.copyToRealmOrUpdate(mModel!!)
                    } catch (e: RealmPrimaryKeyConstraintException) {
                        println("updateFewItems expection$e")
                    }

                }
            })
    }




    /**
     * Stores status in item_carry_to_flight on every record, whatever the id.
     */
    fun updateItemCarryToFlightFewItems(id: Int, status: String) {
        if (realm != null)
            realm!!.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    try {
                        val mModel = realm.where<HouseHoldsRealmModel>(HouseHoldsRealmModel::class.java).findAll()
                        for (i in 0 until mModel.size) {
                            val houseHold = mModel?.get(i)
                            houseHold?.item_carry_to_flight=status
                        }
                        realm.copyToRealmOrUpdate(mModel!!)
                    } catch (e: RealmPrimaryKeyConstraintException) {
                        println("updateFewItems expection$e")
                    }

                }
            })
    }



    /**
     * Deletes the record whose item_id equals id; when none matches, the safe call skips the
     * delete and the transaction commits with no change.
     */
    fun removeHouseHolds(id: Int) {
        if (realm != null)
            realm!!.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    try {
                        val mModel = realm.where<HouseHoldsRealmModel>(HouseHoldsRealmModel::class.java).equalTo("item_id", id).findFirst()
                        mModel?.deleteFromRealm()
                    } catch (e: RealmPrimaryKeyConstraintException) {
                        println("updateHouseHolds expection$e")
                    }

                }
            })
    }


    /**
     * Brings the shared handle up to the latest committed data; it does nothing if realm is null.
     */
    fun refresh(){
        if (realm != null)
            realm!!.refresh()
    }


    /**
     * Deletes every HouseHoldsRealmModel record in one transaction; an already empty table is left
     * unchanged.
     */
    fun clearAll() {
        try {
            if (realm != null)
                realm!!.executeTransaction(object : Realm.Transaction {
                    override fun execute(realm: Realm) {
                        realm.delete(HouseHoldsRealmModel::class.java)
                    }
                })
        } catch (e: RealmPrimaryKeyConstraintException) {
        }

    }

    /**
     * After this call the handle stays assigned but closed, so any later method on this controller
     * works against a closed Realm.
     */
    fun close() {
        realm?.close()
    }

}
