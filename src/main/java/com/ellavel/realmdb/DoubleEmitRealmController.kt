/*
 * Keeps DoubleEmitRealmModel records, looked up by time_stamp and tagged with an action string, in
 * a default Realm opened when the controller is constructed. Reads return live query results from
 * that instance. Every write runs inside executeTransaction, so it commits as a unit. Callers must
 * use a controller on the thread that created it and call close() once they are done.
 */
package com.ellavel.realmdb

import com.ellavel.realmdb.realmodel.DoubleEmitRealmModel

import io.realm.Realm
import io.realm.RealmResults
import io.realm.exceptions.RealmPrimaryKeyConstraintException

class DoubleEmitRealmController {
    private var realm: Realm? = null
    private var doubleEmitRealmModel: DoubleEmitRealmModel? = null
    private var instance: DoubleEmitRealmController? = null

    init {
        if (realm == null) {
            // Each getDefaultInstance call must be balanced by close(), or the instance stays
            // open.
            realm = Realm.getDefaultInstance()
        }
        doubleEmitRealmModel = DoubleEmitRealmModel()
    }

    fun getRealm(): Realm {
        // Using the returned instance after close() throws an IllegalStateException.
        return realm!!
    }

    fun getDoubleEmit(): RealmResults<DoubleEmitRealmModel> {
        return realm!!.where(DoubleEmitRealmModel::class.java).findAll()
    }

    fun getDoubleEmit(id: Int): DoubleEmitRealmModel {
        // findFirst()!! throws a NullPointerException when no record has this time_stamp.
        return realm!!.where(DoubleEmitRealmModel::class.java).equalTo("time_stamp", id)
            .findFirst()!!
    }

    fun hasDoubleEmit(): Boolean {
        val query = realm!!.where(DoubleEmitRealmModel::class.java)
        // True when at least one record of any id exists.
        return !(query.findAll().size <= 0)
    }

    fun getDoubleEmitCount(id: Int, action: String): Int {
        val query =
            realm!!.where(DoubleEmitRealmModel::class.java).equalTo("time_stamp", id)
                .equalTo("action", action).findAll()

        // The count of records matching both id and action, 0 when none match.
        return query.size
    }

    fun addDoubleEmit(id: Int, action: String) {
        realm?.executeTransaction { realm ->
            try {
                // A repeated primary key makes createObject throw. That error is caught inside the
                // transaction, so the transaction still commits and the existing record keeps its
                // old action.
                val model =
                    realm.createObject(DoubleEmitRealmModel::class.java, id)

                model?.action = action
                realm.copyToRealm<DoubleEmitRealmModel>(model)
            } catch (e: RealmPrimaryKeyConstraintException) {
                println("addDoubleEmit expection" + e)
            }
        }
    }

    fun updateDoubleEmit(id: Int, action: String) {
        realm?.executeTransaction { realm ->
            try {
                val model =
                    realm.where(DoubleEmitRealmModel::class.java).equalTo("time_stamp", id)
                        .findFirst()

                model?.action = action
                // When no record has this id, model!! throws. That exception is not caught here,
                // so executeTransaction cancels the write and rethrows it to the caller.
                realm.copyToRealmOrUpdate(model!!)
            } catch (e: RealmPrimaryKeyConstraintException) {
                println("updateDoubleEmit expection" + e)
            }
        }
    }

    fun removeDoubleEmit(id: Int) {
        realm?.executeTransaction { realm ->
            try {
                val model =
                    realm.where(DoubleEmitRealmModel::class.java).equalTo("time_stamp", id)
                        .findFirst()

                // A missing id makes this a no-op.
                model?.deleteFromRealm()
            } catch (e: RealmPrimaryKeyConstraintException) {
                println("updateDoubleEmit expection" + e)
            }
        }
    }

    fun refresh() {
        realm?.refresh()
    }

    fun close() {
        realm?.close()
    }

    fun clearAll() {
        try {
            // Deletes every DoubleEmitRealmModel in one transaction, and does nothing when the
            // table is empty.
            realm?.executeTransaction { realm -> realm.delete(DoubleEmitRealmModel::class.java) }
        } catch (e: RealmPrimaryKeyConstraintException) {
        }
    }
}
