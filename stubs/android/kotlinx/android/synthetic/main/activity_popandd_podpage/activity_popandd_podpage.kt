// Stand-in for the Kotlin Android Extensions synthetic view accessors of layout activity_popandd_podpage (a
// Gradle plugin, not on this build): one findViewById per id the app uses.
package kotlinx.android.synthetic.main.activity_popandd_podpage

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ellavel.user.R
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView

val Activity.activity_pop_layout_back: RelativeLayout get() = findViewById(R.id.activity_pop_layout_back)
val Activity.imageView: ImageView get() = findViewById(R.id.imageView)
val Activity.pop_sign_txt: TextView get() = findViewById(R.id.pop_sign_txt)
val Activity.pop_header_txt: TextView get() = findViewById(R.id.pop_header_txt)
val Activity.listdata: ExpandableHeightListView get() = findViewById(R.id.listdata)
