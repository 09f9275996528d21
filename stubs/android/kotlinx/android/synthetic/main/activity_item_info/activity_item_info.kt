// Stand-in for the Kotlin Android Extensions synthetic view accessors of layout activity_item_info (a
// Gradle plugin, not on this build): one findViewById per id the app uses.
package kotlinx.android.synthetic.main.activity_item_info

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.ellavel.user.R

/**
 * Each property calls findViewById on every read, whereas the Kotlin Android Extensions accessors
 * keep found views in a per-activity cache, so repeated reads here search the view tree each time.
 */
val Activity.tv_item_info_source_address: TextView get() = findViewById(R.id.tv_item_info_source_address)
val Activity.tv_item_info_destination_address: TextView get() = findViewById(R.id.tv_item_info_destination_address)
val Activity.tv_item_info_add_items: TextView get() = findViewById(R.id.tv_item_info_add_items)
val Activity.tv_item_info_helpers_count: TextView get() = findViewById(R.id.tv_item_info_helpers_count)
val Activity.tv_item_info_increase_helper: TextView get() = findViewById(R.id.tv_item_info_increase_helper)
val Activity.tv_item_info_decrease_helper: TextView get() = findViewById(R.id.tv_item_info_decrease_helper)
val Activity.tv_item_info_order_est_label: TextView get() = findViewById(R.id.tv_item_info_order_est_label)
val Activity.tv_item_info_order_est: TextView get() = findViewById(R.id.tv_item_info_order_est)
val Activity.tv_item_info_equipment: TextView get() = findViewById(R.id.tv_item_info_equipment)
val Activity.tv_item_info_promo_code: TextView get() = findViewById(R.id.tv_item_info_promo_code)
val Activity.tv_item_info_payment_method: TextView get() = findViewById(R.id.tv_item_info_payment_method)
val Activity.tv_item_info_place_order: TextView get() = findViewById(R.id.tv_item_info_place_order)
val Activity.tv_schedule_later_time: TextView get() = findViewById(R.id.tv_schedule_later_time)
val Activity.tv_schedule_later_date: TextView get() = findViewById(R.id.tv_schedule_later_date)
val Activity.group_item_info_helper: Group get() = findViewById(R.id.group_item_info_helper)
val Activity.group_add_equipment: Group get() = findViewById(R.id.group_add_equipment)
val Activity.iv_item_info_current_loc: ImageView get() = findViewById(R.id.iv_item_info_current_loc)
val Activity.iv_item_info_schedule_later: ImageView get() = findViewById(R.id.iv_item_info_schedule_later)
val Activity.iv_item_info_right_arrow: ImageView get() = findViewById(R.id.iv_item_info_right_arrow)
val Activity.iv_item_info_payment_method_type: ImageView get() = findViewById(R.id.iv_item_info_payment_method_type)
val Activity.cv_activity_item_info_back: CardView get() = findViewById(R.id.cv_activity_item_info_back)
val Activity.view_item_info_payment_methods_bg: View get() = findViewById(R.id.view_item_info_payment_methods_bg)
val Activity.view_promotion_click: View get() = findViewById(R.id.view_promotion_click)
val Activity.view_equipment_click: View get() = findViewById(R.id.view_equipment_click)
val Activity.close_bg_view_schedule_later: View get() = findViewById(R.id.close_bg_view_schedule_later)
val Activity.map_progress_bar: ProgressBar get() = findViewById(R.id.map_progress_bar)
val Activity.schedule_later_bottom_sheet_layout: ConstraintLayout get() = findViewById(R.id.schedule_later_bottom_sheet_layout)
