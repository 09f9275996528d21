// Stand-in for the Kotlin Android Extensions synthetic view accessors of layout activity_select_addresses (a
// Gradle plugin, not on this build): one findViewById per id the app uses.
package kotlinx.android.synthetic.main.activity_select_addresses

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.ellavel.user.R

/**
 * Each read calls findViewById again, instead of using the plugin's per-activity view cache.
 */
val Activity.edit_text_source_address: EditText get() = findViewById(R.id.edit_text_source_address)
val Activity.edit_text_destination_address: EditText get() = findViewById(R.id.edit_text_destination_address)
val Activity.iv_source_clear: ImageView get() = findViewById(R.id.iv_source_clear)
val Activity.iv_destination_clear: ImageView get() = findViewById(R.id.iv_destination_clear)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.current_location_iv: ImageView get() = findViewById(R.id.current_location_iv)
val Activity.no_location_bg_view: View get() = findViewById(R.id.no_location_bg_view)
val Activity.btn_done: Button get() = findViewById(R.id.btn_done)
val Activity.progress_bar: ProgressBar get() = findViewById(R.id.progress_bar)
val Activity.select_address_bottom_sheet_layout: LinearLayout get() = findViewById(R.id.select_address_bottom_sheet_layout)
val Activity.layout_map: ConstraintLayout get() = findViewById(R.id.layout_map)
