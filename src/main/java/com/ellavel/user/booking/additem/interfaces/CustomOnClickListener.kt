/*
 * Callback contract that lets item rows report add, image upload and delete taps to their host,
 * passing the item's position, id and an action string.
 */
package com.ellavel.user.booking.additem.interfaces

import android.view.View

interface CustomOnClickListener {
    fun onItemClickListenerAdd(view: View,position:Int,action:String,id : Int,name : String,
                               quantity : String,weight : String,length : String,width : String,height : String)
    fun onItemClickListenerImageUpload(view : View, position: Int, id: Int, action: String)
    fun onItemClickListenerDelete(view : View, position: Int,id: Int,action: String)
}
