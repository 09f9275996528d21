/*
 * Presents a two-entry language list (English and Spanish), lets the user mark exactly one entry,
 * and on submit stores that language code, applies it as the app locale and moves to AppHomePage.
 * initzation builds languagePojo rows from two index-aligned lists, with a "1"/"0" string flag in
 * select_image marking the chosen row. The item click listener rewrites those flags along with
 * SelecteLanguageCode, and LanguageAdapter turns each flag into the visibility of the row's check
 * image. The listeners dereference listView, submitTxt and adapter with !!, so initzation must run
 * before onclickfunction.
 */
package com.ellavel.user.splashandhome

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.ellavel.user.R
import com.ellavel.user.session.LanguageSessionManager
import com.ellavel.user.session.SessionManager

import java.util.Locale

class ActivityLanguage : AppCompatActivity() {
    private var listView: ListView? = null
    var session: SessionManager? = null
    var mLanguageSessionManager: LanguageSessionManager? = null
    var list = ArrayList<languagePojo>()
    private var adapter: LanguageAdapter? = null
    private var LanguageName :ArrayList<String>? = null
    private var LanguageCode :ArrayList<String>? = null
    /**
     * Starts as "en" to agree with the first row being pre-marked, so submitting without tapping
     * any row applies English.
     */
    private var SelecteLanguageCode = "en"
    private var submitTxt: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        initzation()
        onclickfunction()
    }
    private fun initzation() {
        session = SessionManager(applicationContext)
        mLanguageSessionManager = LanguageSessionManager(applicationContext)

        LanguageName = ArrayList()
        LanguageName!!.add(resources.getString(R.string.english))
        LanguageName!!.add(resources.getString(R.string.spanish))


        // The codes are matched to LanguageName by index; adding a language means appending to
        // both lists at the same position, or the get(i) call in the loop below throws
        // IndexOutOfBoundsException.
        LanguageCode = ArrayList()
        LanguageCode!!.add("en")
        LanguageCode!!.add("es")
        listView = findViewById(R.id.language_list)
        submitTxt = findViewById(R.id.submit_button)


        // The first language starts out marked as selected
        for(i in 0..( LanguageName!!.size-1)){
            val pojo = languagePojo()
            pojo.language_name = LanguageName!!.get(i)
            pojo.language_code = LanguageCode!!.get(i)
            if(i==0){
                pojo.select_image = "1"
            }else{
                pojo.select_image = "0"
            }
            list.add(pojo)
        }

        adapter = LanguageAdapter(this, list)
        listView!!.adapter = adapter
    }
    private fun onclickfunction() {
       listView!!.onItemClickListener = object :AdapterView.OnItemClickListener{
           override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
               // Keeps the selection single by resetting every row; for example, tapping position
               // 1 sets row 1 to "1", row 0 to "0" and the code to "es".
               for(index in 0..(list.size-1)){
                   if(position==index){
                       list.get(index).select_image = "1"
                       SelecteLanguageCode = list.get(index).language_code
                   }else{
                       list.get(index).select_image = "0"
                   }
               }
               // The pojos are changed in place, so the adapter has to be told to redraw or the
               // check marks on screen stay as they were.
               adapter!!.notifyDataSetChanged()
           }

       }
        submitTxt!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Store the chosen language and apply it to the app resources
                val locale = Locale(SelecteLanguageCode)
                // The code is saved through the language session manager before the default Locale
                // and the resource configuration are changed, so strings loaded from here on,
                // including those of AppHomePage, come out in the chosen language.
                mLanguageSessionManager!!.setAppLanguage(SelecteLanguageCode)
                Locale.setDefault(locale)
                val config = Configuration()
                config.locale = locale
                resources.updateConfiguration(config, resources.displayMetrics)


                val intent = Intent(applicationContext, AppHomePage::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.right_to_centre, R.anim.centre_to_left)
                // Finishing removes this screen from the back stack, so pressing back on the home
                // page does not return here.
                finish()
            }

        })
    }

    inner class LanguageAdapter(
        context: Context,
        private val data: ArrayList<languagePojo>
    ) : BaseAdapter() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)
        private var selected_image: String? = null
        override fun getCount(): Int {
            return data.size
        }

        override fun getItem(position: Int): Any {
            return data[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val pojo: languagePojo = data[position]
            val holder: ViewHolder
            var view = convertView
            // New rows are inflated once and their ViewHolder is kept in the view tag, so a
            // recycled view reuses the cached children instead of calling findViewById again.
            if (view == null) {
                view = inflater.inflate(R.layout.language_list_item, parent, false)
                holder = ViewHolder()
                holder.name = view!!.findViewById(R.id.item_name)
                holder.imageView = view.findViewById(R.id.item_check_image)
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }
            holder.name!!.text = pojo.language_name
            // INVISIBLE rather than GONE keeps the image's space, so row layout does not shift
            // when the selection moves.
            if(pojo.select_image.equals("1")){
                holder.imageView!!.visibility = View.VISIBLE
            }else{
                holder.imageView!!.visibility = View.INVISIBLE
            }
            return view
        }

        private inner class ViewHolder  {
             internal var name: TextView? = null
             internal var imageView: ImageView? = null
        }

    }


}
