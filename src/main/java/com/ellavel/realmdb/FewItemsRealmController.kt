/*
 * Stores and edits delivery items in the default Realm database through one Realm instance that
 * the constructor opens and that every method reuses. Readers query FewItemsRealmModel by item_id
 * or payment_is_default, or fetch all rows. Writers wrap each change in executeTransaction and
 * edit managed objects in place, so the change is committed when the block returns. Some update
 * methods change one row by id. Others change every stored row at once. Construct the controller
 * on the thread that will use it, and call close when done, because a Realm instance is bound to
 * its thread and to its open count.
 */
package com.ellavel.realmdb

import com.ellavel.realmdb.realmodel.FewItemsRealmModel
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import io.realm.exceptions.RealmPrimaryKeyConstraintException

class FewItemsRealmController {

    private var instance: FewItemsRealmController? = null
    /**
     * Set once in init and never reassigned. Every method dereferences it, so after close it still
     * holds the closed instance, and further queries throw IllegalStateException.
     */
    private var fewItemsRealm: Realm? = null
    /**
     * An unmanaged model that is not stored in the database. It is returned only by
     * getSelectedFewItems when no row matches.
     */
    private var fewItemsRealmModel: FewItemsRealmModel? = null

    /**
     * Realm.getDefaultInstance needs Realm.init and a default configuration to have run first, and
     * it raises the instance's open count that close lowers.
     */
    init {
            if (fewItemsRealm == null) {
                fewItemsRealm = Realm.getDefaultInstance()
            }
            fewItemsRealmModel = FewItemsRealmModel()
    }

    /**
     * Returns the shared instance itself. Closing it or writing through it affects every other
     * method of this controller.
     */
    fun getRealm(): Realm {

        return fewItemsRealm!!
    }



    /**
     * findAll returns results tied to fewItemsRealm. They become invalid once close is called.
     */
    fun getFewItems(): RealmResults<FewItemsRealmModel> {

        val fewItemsQuery = fewItemsRealm!!.where(FewItemsRealmModel::class.java)

        return fewItemsQuery.findAll()
    }

    /**
     * The id arrives as text and is parsed with toInt, so "12" matches item_id 12. A non-numeric
     * id throws NumberFormatException. An id with no stored row makes the !! throw.
     */
    fun getFewItems(id: String): FewItemsRealmModel {

        val fewItemsQuery = fewItemsRealm!!.where(FewItemsRealmModel::class.java)

        val query = fewItemsQuery.equalTo("item_id", id.toInt())
        return query.findFirst()!!
    }

    /**
     * Sorting item_id descending puts the highest id first. With ids 3, 7 and 5 stored, this
     * returns the item with id 7. If the table is empty, findFirst returns null and the !! throws.
     */
    val lastItem: FewItemsRealmModel get() {

        val fewItemsQuery = fewItemsRealm!!.where(FewItemsRealmModel::class.java)

        val query = fewItemsQuery.sort("item_id", Sort.DESCENDING)
        return query.findFirst()!!
    }

    /**
     * Loads every row only to count it. It is true for one or more stored items.
     */
    fun hasFewItems(): Boolean {
        val fewItemsQuery = fewItemsRealm!!.where(FewItemsRealmModel::class.java)


        return fewItemsQuery.findAll().size > 0
    }

    /**
     * payment_is_default is compared as the string "1". When nothing matches, the !! throws inside
     * the try, and the catch turns that into the fallback below.
     */
    fun getSelectedFewItems(): FewItemsRealmModel {

        try {
            val fewItemsQuery = fewItemsRealm!!.where(FewItemsRealmModel::class.java)

            val query = fewItemsQuery.equalTo("payment_is_default", "1")
            return query.findFirst()!!
        } catch (e: Exception) {
            e.printStackTrace()
            // Falls back to the empty model created in init
            return fewItemsRealmModel!!
        }

    }

    /**
     * Every field of the new row comes from an argument. The id becomes the primary key, so it
     * must not already be stored.
     */
    fun addFewItems(id:Int,item_name: String, item_quantity: String, item_weight: String,
                    item_length: String, item_width: String, item_height: String,
                    item_image_uri:String, item_image_name:String, item_pickup_instruction:String,
                    item_drop_instruction:String, item_carry_to_flight:String, item_po: String,
                    pickup_address: String, drop_address: String, pickup_short_address: String,
                    drop_short_address: String, pickup_lat: String, pickup_lng: String,
                    drop_lat: String, drop_lng: String) {

        // The ?. makes the whole call do nothing if the instance is null. The transaction commits
        // when the block returns normally.
        fewItemsRealm?.executeTransaction { realm ->
            try {

                // createObject with a primary key returns a managed row that already exists in the
                // transaction. The setters below write straight into the database.
                val fewItemsRealmModel = realm.createObject(FewItemsRealmModel::class.java, id)

                fewItemsRealmModel?.item_name = item_name
                fewItemsRealmModel?.item_quantity = item_quantity
                fewItemsRealmModel?.item_weight = item_weight
                fewItemsRealmModel?.item_length = item_length
                fewItemsRealmModel?.item_width = item_width
                fewItemsRealmModel?.item_height = item_height
                fewItemsRealmModel?.item_image_uri = item_image_uri
                fewItemsRealmModel?.item_image_name = item_image_name
                fewItemsRealmModel?.item_pickup_instructions = item_pickup_instruction
                fewItemsRealmModel?.item_drop_instructions = item_drop_instruction
                fewItemsRealmModel?.item_carry_to_flight = item_carry_to_flight
                fewItemsRealmModel?.item_po = item_po
                fewItemsRealmModel?.pick_address = pickup_address
                fewItemsRealmModel?.drop_address = drop_address
                fewItemsRealmModel?.pick_short_address = pickup_short_address
                fewItemsRealmModel?.drop_short_address = drop_short_address
                fewItemsRealmModel?.pickup_lat = pickup_lat
                fewItemsRealmModel?.pickup_lng = pickup_lng
                fewItemsRealmModel?.drop_lat = drop_lat
                fewItemsRealmModel?.drop_lng = drop_lng

                realm.copyToRealm(fewItemsRealmModel)
            } catch (e: RealmPrimaryKeyConstraintException) {
                println("addFewItems expection$e")
            }
        }
    }

    /**
     * Changes only the name and the dimension fields of one existing row. Address, image and
     * instruction fields keep their stored values.
     */
    fun updateFewItems(id: Int,item_name: String, item_quantity: String, item_weight: String,
                       item_length: String, item_width: String, item_height: String) {

        fewItemsRealm?.executeTransaction { realm ->
            try {

                val fewItemsRealmModel = realm.where(FewItemsRealmModel::class.java).equalTo("item_id",  id).findFirst()

                fewItemsRealmModel?.item_name = item_name
                fewItemsRealmModel?.item_quantity = item_quantity
                fewItemsRealmModel?.item_weight = item_weight
                fewItemsRealmModel?.item_length = item_length
                fewItemsRealmModel?.item_width = item_width
                fewItemsRealmModel?.item_height = item_height

                realm.copyToRealmOrUpdate(fewItemsRealmModel!!)
            } catch (e: RealmPrimaryKeyConstraintException) {
                println("updateFewItems expection$e")
            }
        }
    }

    /**
     * Each single-field updater below follows the same pattern: find the row by item_id, set one
     * field, and fail with an exception if no row has that id.
     */
    fun updateItemNameFewItems(id: Int, item_name: String) {
        fewItemsRealm?.executeTransaction { realm ->
            try {
                var fewItemsRealmModel = realm.where(FewItemsRealmModel::class.java).equalTo("item_id",  id).findFirst()
                fewItemsRealmModel?.item_name = item_name
                realm.copyToRealmOrUpdate(fewItemsRealmModel!!)
            } catch (e: RealmPrimaryKeyConstraintException) {
                println("updateFewItems expection$e")
            }
        }
    }

    fun updateItemQuantityFewItems(id: Int, item_quantity: String) {
        fewItemsRealm?.executeTransaction { realm ->
            try {
                val fewItemsRealmModel = realm.where(FewItemsRealmModel::class.java).equalTo("item_id",  id).findFirst()
                fewItemsRealmModel?.item_quantity = item_quantity
                realm.copyToRealmOrUpdate(fewItemsRealmModel!!)
            } catch (e: RealmPrimaryKeyConstraintException) {
                println("updateFewItems expection$e")
            }
        }
    }

    fun updateItemWeightFewItems(id: Int, item_weight: String) {
        fewItemsRealm?.executeTransaction { realm ->
            try {
                val fewItemsRealmModel = realm.where(FewItemsRealmModel::class.java).equalTo("item_id",  id).findFirst()
                fewItemsRealmModel?.item_weight = item_weight
                realm.copyToRealmOrUpdate(fewItemsRealmModel!!)
            } catch (e: RealmPrimaryKeyConstraintException) {
                println("updateFewItems expection$e")
            }
        }
    }

    fun updateItemLengthFewItems(id: Int, item_length: String) {
        fewItemsRealm?.executeTransaction { realm ->
            try {
                val fewItemsRealmModel = realm.where(FewItemsRealmModel::class.java).equalTo("item_id",  id).findFirst()
                fewItemsRealmModel?.item_length = item_length
                realm.copyToRealmOrUpdate(fewItemsRealmModel!!)
            } catch (e: RealmPrimaryKeyConstraintException) {
                println("updateFewItems expection$e")
            }
        }
    }

    fun updateItemWidthFewItems(id: Int, item_width: String) {
        fewItemsRealm?.executeTransaction { realm ->
            try {
                val fewItemsRealmModel = realm.where(FewItemsRealmModel::class.java).equalTo("item_id",  id).findFirst()
                fewItemsRealmModel?.item_width = item_width
                realm.copyToRealmOrUpdate(fewItemsRealmModel!!)
            } catch (e: RealmPrimaryKeyConstraintException) {
                println("updateFewItems expection$e")
            }
        }
    }

    fun updateItemHeightFewItems(id: Int, item_height: String) {
        fewItemsRealm?.executeTransaction { realm ->
            try {
                val fewItemsRealmModel = realm.where(FewItemsRealmModel::class.java).equalTo("item_id",  id).findFirst()
                fewItemsRealmModel?.item_height = item_height
                realm.copyToRealmOrUpdate(fewItemsRealmModel!!)
            } catch (e: RealmPrimaryKeyConstraintException) {
                println("updateFewItems expection$e")
            }
        }
    }

    fun updateItemImageUriFewItems(id: Int, item_image_uri: String) {
        fewItemsRealm?.executeTransaction { realm ->
            try {
                val fewItemsRealmModel = realm.where(FewItemsRealmModel::class.java).equalTo("item_id",  id).findFirst()
                fewItemsRealmModel?.item_image_uri = item_image_uri
                realm.copyToRealmOrUpdate(fewItemsRealmModel!!)
            } catch (e: RealmPrimaryKeyConstraintException) {
                println("updateFewItems expection$e")
            }
        }
    }

    fun updateItemImageNameFewItems(id: Int, item_image_name: String) {
        fewItemsRealm?.executeTransaction { realm ->
            try {
                val fewItemsRealmModel = realm.where(FewItemsRealmModel::class.java).equalTo("item_id",  id).findFirst()
                fewItemsRealmModel?.item_image_name = item_image_name
                realm.copyToRealmOrUpdate(fewItemsRealmModel!!)
            } catch (e: RealmPrimaryKeyConstraintException) {
                println("updateFewItems expection$e")
            }
        }
    }



    // Applies to every stored item; id is not used
    fun updateItemPickupInstructionsFewItems(id: Int, item_instruction: String) {
        fewItemsRealm?.executeTransaction { realm ->
            try {
                // The results are managed, so setting the field on each element inside the
                // transaction is what stores it. With no rows, the loop does nothing and the
                // commit changes nothing.
                val fewItemsRealmModel = realm.where(FewItemsRealmModel::class.java).findAll()

                for (i in fewItemsRealmModel.indices){
                    fewItemsRealmModel?.get(i)?.item_pickup_instructions = item_instruction
                }

                realm.copyToRealmOrUpdate(fewItemsRealmModel)
            } catch (e: RealmPrimaryKeyConstraintException) {
                println("updateFewItems expection$e")
            }
        }
    }

    /**
     * Sets the drop instructions on every stored row. For example, with three items stored, all
     * three get item_instruction.
     */
    fun updateItemDropInstructionsFewItems(id: Int, item_instruction: String) {
        fewItemsRealm?.executeTransaction { realm ->
            try {
                val fewItemsRealmModel = realm.where(FewItemsRealmModel::class.java).findAll()

                for (i in fewItemsRealmModel.indices){
                    fewItemsRealmModel?.get(i)?.item_drop_instructions = item_instruction
                }

                realm.copyToRealmOrUpdate(fewItemsRealmModel)
            } catch (e: RealmPrimaryKeyConstraintException) {
                println("updateFewItems expection$e")
            }
        }
    }


    /**
     * Like the instruction updaters, this writes one item_po value to every stored row rather than
     * to a single row.
     */
    fun updateItemPoFewItems(id: Int, item_po: String) {
        fewItemsRealm?.executeTransaction { realm ->
            try {
                val fewItemsRealmModel = realm.where(FewItemsRealmModel::class.java).findAll()

                for (i in fewItemsRealmModel.indices){
                    fewItemsRealmModel?.get(i)?.item_po = item_po
                }

                realm.copyToRealmOrUpdate(fewItemsRealmModel)
            } catch (e: RealmPrimaryKeyConstraintException) {
                println("updateFewItems expection$e")
            }
        }
    }

    /**
     * Writes the same carry-to-flight status to every row in the table.
     */
    fun updateItemCarryToFlightFewItems(id: Int, status: String) {
        fewItemsRealm?.executeTransaction { realm ->
            try {
                val fewItemsRealmModel = realm.where(FewItemsRealmModel::class.java).findAll()

                for (i in fewItemsRealmModel.indices){
                    fewItemsRealmModel?.get(i)?.item_carry_to_flight = status
                }

                realm.copyToRealmOrUpdate(fewItemsRealmModel)
            } catch (e: RealmPrimaryKeyConstraintException) {
                println("updateFewItems expection$e")
            }
        }
    }

    /**
     * Copies one set of pickup and drop addresses and coordinates onto every stored row, so all
     * items share a single route afterwards.
     */
    fun updateLocationInfoFewItems(id: Int, pick_address: String, drop_address: String,
                                   pick_short_address: String, drop_short_address: String,
                                   pickup_lat: String, pickup_lng: String, drop_lat: String, drop_lng: String) {
        fewItemsRealm?.executeTransaction { realm ->
            try {
                val fewItemsRealmModel = realm.where(FewItemsRealmModel::class.java).findAll()

                // Each get(i) reads the same managed row again. All eight fields are set inside
                // the one transaction, so they are committed together.
                for (i in fewItemsRealmModel.indices){
                    fewItemsRealmModel?.get(i)?.pick_address = pick_address
                    fewItemsRealmModel?.get(i)?.drop_address = drop_address
                    fewItemsRealmModel?.get(i)?.pick_short_address = pick_short_address
                    fewItemsRealmModel?.get(i)?.drop_short_address = drop_short_address
                    fewItemsRealmModel?.get(i)?.pickup_lat = pickup_lat
                    fewItemsRealmModel?.get(i)?.pickup_lng = pickup_lng
                    fewItemsRealmModel?.get(i)?.drop_lat = drop_lat
                    fewItemsRealmModel?.get(i)?.drop_lng = drop_lng
                }

                realm.copyToRealmOrUpdate(fewItemsRealmModel)
            } catch (e: RealmPrimaryKeyConstraintException) {
                println("updateFewItems expection$e")
            }
        }
    }

    /**
     * If no row has this id, findFirst returns null, the ?. skips the delete, and the transaction
     * commits with no error.
     */
    fun removeFewItems(id: Int) {
        fewItemsRealm?.executeTransaction { realm ->
            try {

                val fewItemsRealmModel = realm.where(FewItemsRealmModel::class.java).equalTo("item_id", id).findFirst()
                fewItemsRealmModel?.deleteFromRealm()
            } catch (e: RealmPrimaryKeyConstraintException) {
                println("updateFewItems expection$e")
            }
        }
    }

    /**
     * Brings this instance and its results up to date with commits made through other Realm
     * instances.
     */
    fun refresh() {
        fewItemsRealm?.refresh()
    }

    /**
     * Deletes every FewItemsRealmModel row in one transaction and leaves other tables alone. If
     * the instance is null, nothing happens.
     */
    fun clearAll() {
        try {
            fewItemsRealm?.executeTransaction { realm -> realm.delete(FewItemsRealmModel::class.java) }
        } catch (e: RealmPrimaryKeyConstraintException) {
        }

    }

    /**
     * Closes the instance opened in init. Call it once per controller, after which every other
     * method here fails.
     */
    fun close() {
        fewItemsRealm?.close()
    }
}
