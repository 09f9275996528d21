// Stand-in for the Kotlin Android Extensions synthetic view accessors of layout activity_add_item (a Gradle
// plugin, not on this build): one findViewById per id the app uses.
package kotlinx.android.synthetic.main.activity_add_item

import android.app.Activity
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.ellavel.user.R
import com.google.android.material.tabs.TabLayout

val Activity.tabLayout_add_item: TabLayout get() = findViewById(R.id.tabLayout_add_item)
val Activity.view_pager_add_item: ViewPager get() = findViewById(R.id.view_pager_add_item)
val Activity.iv_add_item_back_arrow: ImageView get() = findViewById(R.id.iv_add_item_back_arrow)
