// Stand-in for the Kotlin Android Extensions synthetic view accessors of layout activity_payment_methods (a
// Gradle plugin, not on this build): one findViewById per id the app uses.
package kotlinx.android.synthetic.main.activity_payment_methods

import android.app.Activity
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.ellavel.user.R

val Activity.saved_cards_rv: RecyclerView get() = findViewById(R.id.saved_cards_rv)
val Activity.saved_cards_label: TextView get() = findViewById(R.id.saved_cards_label)
val Activity.add_card_group: Group get() = findViewById(R.id.add_card_group)
val Activity.tv_no_cards_alert: TextView get() = findViewById(R.id.tv_no_cards_alert)
val Activity.add_card_label_tv: TextView get() = findViewById(R.id.add_card_label_tv)
