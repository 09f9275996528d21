/*
 * Stores and reads payment method records in the default Realm database, using one Realm handle
 * that the constructor opens and every method then shares. Reads query that handle directly, and
 * writes run inside executeTransaction. The default method is marked by the string "1" in
 * is_default, and "0" clears it. Setting a new default does not clear the old one, so
 * clearPaymentIsSelected should run first if only one default should remain. Callers should call
 * close when done, because each instance holds its own open handle.
 */
package com.ellavel.realmdb

import com.ellavel.realmdb.realmodel.PaymentMethodsRealmModel
import io.realm.Realm
import io.realm.RealmResults
import io.realm.exceptions.RealmPrimaryKeyConstraintException

class PaymentMethodsRealmController {

    private var instance: PaymentMethodsRealmController? = null
    private var paymentMethodsRealm: Realm? = null
    /**
     * Empty unmanaged model, created once in init and returned by getSelectedPaymentMethods when
     * its lookup fails.
     */
    private var paymentMethodsRealmModel: PaymentMethodsRealmModel? = null

    init {
        if (paymentMethodsRealm == null) {
            // getDefaultInstance opens a reference-counted handle tied to the calling thread, so
            // this controller must be used on that thread.
            paymentMethodsRealm = Realm.getDefaultInstance()

        }
        paymentMethodsRealmModel = PaymentMethodsRealmModel()
    }

    val realm: Realm
        get() = paymentMethodsRealm!!

    /**
     * Each read runs a new findAll, and the results stay live, reflecting later writes to the
     * handle.
     */
    val paymentMethods: RealmResults<PaymentMethodsRealmModel>
        get() = paymentMethodsRealm!!.where(PaymentMethodsRealmModel::class.java).findAll()

    fun getPaymentMethods(id: String): PaymentMethodsRealmModel {
        // If no record has this item_id, findFirst returns null and the !! throws a
        // NullPointerException to the caller.
        return paymentMethodsRealm!!.where(PaymentMethodsRealmModel::class.java).equalTo("item_id",id).findFirst()!!
    }
    fun hasPaymentMethods(): Boolean {
        return paymentMethodsRealm!!.where(PaymentMethodsRealmModel::class.java).findAll().size > 0
    }

    fun getPaymentMethodscount():Int{
        return paymentMethodsRealm!!.where(PaymentMethodsRealmModel::class.java).findAll().size
    }

    /**
     * Any exception, including the NullPointerException when no record has is_default "1", returns
     * the shared empty model instead.
     */
    fun getSelectedPaymentMethods():PaymentMethodsRealmModel{
        return try {
            paymentMethodsRealm!!.where(PaymentMethodsRealmModel::class.java).equalTo("is_default", "1").findFirst()!!
        }catch (e:Exception){
            e.printStackTrace()
            paymentMethodsRealmModel!!
        }
    }


    /**
     * Marks only the record whose card_id matches and leaves every other default untouched.
     */
    fun updatePaymentMethods(payment_code: String) {
        paymentMethodsRealm?.executeTransaction { bgRealm ->

            try {
                val paymentmethodsitem = bgRealm.where(PaymentMethodsRealmModel::class.java).equalTo("card_id", payment_code).findFirst()
                paymentmethodsitem?.is_default = "1"
                bgRealm.copyToRealmOrUpdate(paymentmethodsitem!!)
            } catch (e: RealmPrimaryKeyConstraintException) {
                println("updatePaymentMethods expection$e")
            }

        }
    }

    fun clearPaymentIsSelected() {
        try {
            paymentMethodsRealm?.executeTransaction { bgRealm ->

                val defaultMethods = bgRealm.where(PaymentMethodsRealmModel::class.java)
                        .equalTo("is_default", "1")
                        .findAll()
                // The count is taken before the loop because the live results shrink as each entry
                // changes; with three defaults, the loop runs three times on index 0.
                val defaultCount = defaultMethods!!.size

                // the live results drop each entry once it is no longer default, so the first one is always the next
                for (j in 0 until defaultCount) {
                    defaultMethods[0]?.is_default = "0"
                }

                bgRealm.copyToRealmOrUpdate(defaultMethods)
            }
        }catch (e:RealmPrimaryKeyConstraintException){
            println("clearPaymentIsSelected expection$e")

        }
    }

    /**
     * card_id becomes the primary key, and a duplicate key throws
     * RealmPrimaryKeyConstraintException. That exception is printed here, and the transaction then
     * commits with no new row.
     */
    fun addPaymentMethods(card_id: String, card_number: String, card_type: String, image: String, is_default: String, type: String) {
        paymentMethodsRealm?.executeTransaction { bgRealm ->
            try {

                val paymentMethod = bgRealm.createObject(PaymentMethodsRealmModel::class.java, card_id)
                paymentMethod?.card_number = card_number
                paymentMethod?.card_type = card_type
                paymentMethod?.image = image
                paymentMethod?.is_default = is_default
                paymentMethod?.type = type
                bgRealm.copyToRealm(paymentMethod)
            } catch (e: RealmPrimaryKeyConstraintException) {

                println("addPaymentMethods expection$e")

            }
        }
    }

    fun updatePaymentMethods(card_id: String, card_number: String, card_type: String, image: String, is_default: String,type:String) {
        paymentMethodsRealm?.executeTransaction { bgRealm ->
            try {

                // The card_id value is matched against item_id. If nothing matches, the !! below
                // throws, and executeTransaction cancels the transaction and rethrows.
                val paymentMethod = bgRealm.where(PaymentMethodsRealmModel::class.java).equalTo("item_id",card_id).findFirst()
                paymentMethod?.card_number = card_number
                paymentMethod?.card_type = card_type
                paymentMethod?.image = image
                paymentMethod?.is_default = is_default
                paymentMethod?.type = type
                bgRealm.copyToRealmOrUpdate(paymentMethod!!)
            } catch (e: RealmPrimaryKeyConstraintException) {
                println("updatePaymentMethods expection$e")

            }
        }
    }

    fun removePaymentMethods(id: Int) {
        paymentMethodsRealm?.executeTransaction { realm ->

            try {
                val paymentMethodsRealmModel = realm.where(PaymentMethodsRealmModel::class.java).equalTo("item_id",id).findFirst()

                // A missing id leaves the safe call with nothing to delete.
                paymentMethodsRealmModel?.deleteFromRealm()
            } catch (e: RealmPrimaryKeyConstraintException) {
                println("updatePaymentMethods expection$e")

            }
        }
    }

    fun refresh() {
        paymentMethodsRealm?.refresh()
    }

    /**
     * Deletes every payment method row in one transaction.
     */
    fun clearAll() {
        try {
            paymentMethodsRealm?.executeTransaction { realm ->

                realm.delete(PaymentMethodsRealmModel::class.java)
            }
        }catch (e:RealmPrimaryKeyConstraintException){

        }
    }

    /**
     * Once closed, any later query on this handle throws IllegalStateException.
     */
    fun close() {
        paymentMethodsRealm?.close()
    }
}
