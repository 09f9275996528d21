/*
 * Tests the special-equipment list. Checking a row reveals its length and capability fields, and
 * submit returns the chosen rows as an ArrayList<EquipmentModel> under "equipment_data". openList
 * signs in, opens the screen and runs the services it started. It then waits until the adapter
 * holds three items and enough rows are laid out. The h200dp tests lay out one row at a time, so
 * they cover choices held for rows out of view and row views reused while scrolling.
 * assertTheTrailerIsReturned is the end check that both of those tests share.
 */
package com.ellavel.user.booking.specialequipment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import com.ellavel.user.AppTest
import com.ellavel.user.R
import com.ellavel.user.booking.iteminfo.messageAfter
import com.ellavel.user.booking.specialequipment.model.EquipmentDataModel
import com.ellavel.user.booking.specialequipment.model.EquipmentModel
import com.ellavel.user.booking.specialequipment.view.EquipmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class EquipmentActivityTest : AppTest() {

    /** The list as the order screen opens it, with what it passes in, once the given number of rows is laid out. */
    private fun openList(intent: Intent = Intent(app, EquipmentActivity::class.java), shown: Int = 3): Pair<EquipmentActivity, RecyclerView> {
        signIn("5556100")
        val activity = Robolectric.buildActivity(EquipmentActivity::class.java, intent).setup().get()
        // The list only fills after runStartedServices runs what the activity started.
        runStartedServices()
        val list = activity.findViewById<RecyclerView>(R.id.equipment_list)
        // On a 200dp screen fewer rows are laid out than the adapter holds, so callers pass shown
        // = 1.
        waitUntil("the equipment list") { list.adapter?.itemCount == 3 && list.childCount >= shown }
        return activity to list
    }

    /**
     * The !! fails if row i is not currently laid out.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun rowsAreChosenWithLengthAndCapabilityAndReturned() {
        val (activity, list) = openList()
        assertEquals("Furniture dolly", list.row(0).findViewById<android.widget.TextView>(R.id.equipment_name).text.toString())
        list.row(0).findViewById<CheckBox>(R.id.checkBox).performClick()
        val trailer = list.row(2)
        // Checking the third row shows its size fields, which the first row did not need.
        trailer.findViewById<CheckBox>(R.id.checkBox).performClick()
        assertEquals(View.VISIBLE, trailer.findViewById<View>(R.id.equipment_fields).visibility)
        // The capability typed first, then the length.
        trailer.findViewById<EditText>(R.id.et_equipment_capability).setText("3500")
        trailer.findViewById<EditText>(R.id.et_equipment_lenth).setText("12")
        activity.findViewById<View>(R.id.submit_txt).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        @Suppress("UNCHECKED_CAST")
        val chosen = shadowOf(activity).resultIntent.getSerializableExtra("equipment_data") as ArrayList<EquipmentModel>
        assertEquals(listOf("Furniture dolly", "Trailer"), chosen.map { it.name })
        // data holds one EquipmentDataModel for the trailer, with length "12" and capability
        // "3500".
        val size = chosen[1].data!![0]
        assertEquals("12" to "3500", size.length to size.capability)
    }

    @Test
    fun aCustomRowAsksForItsLengthThenItsCapability() {
        val (activity, list) = openList()
        list.row(2).findViewById<CheckBox>(R.id.checkBox).performClick()
        val submit = activity.findViewById<View>(R.id.submit_txt)
        // messageAfter returns what the block made the screen show, and the empty length is
        // reported before the capability.
        assertEquals(activity.getString(R.string.length_emprt), messageAfter(activity) { submit.performClick() })
        list.row(2).findViewById<EditText>(R.id.et_equipment_lenth).setText("12")
        assertEquals(activity.getString(R.string.capability_empty), messageAfter(activity) { submit.performClick() })
        // The screen stays open while a required field is empty.
        assertTrue(!activity.isFinishing)
    }

    /** Submits, and checks that only the trailer comes back, with its size, slides and capability. */
    private fun assertTheTrailerIsReturned(activity: Activity) {
        activity.findViewById<View>(R.id.submit_txt).performClick()
        @Suppress("UNCHECKED_CAST")
        val chosen = shadowOf(activity).resultIntent.getSerializableExtra("equipment_data") as ArrayList<EquipmentModel>
        assertEquals(listOf("Trailer"), chosen.map { it.name })
        // The expected model holds length, slides and capability in that order, and its equality
        // compares all three.
        assertEquals(EquipmentDataModel("12", "yes", "3500"), chosen[0].data!![0])
    }

    @Test
    @Config(qualifiers = "h200dp")
    fun aChoiceBroughtBackIsReturnedEvenWhenItsRowIsOutOfView() {
        // What the order screen passes back in: the trailer chosen before, with its size.
        val before = arrayListOf(EquipmentModel("Trailer", "1", "3", "1", arrayListOf(EquipmentDataModel("12", "yes", "3500"))))
        // Only the first row is laid out, so the trailer's row is never bound, yet its passed-in
        // choice must still come back.
        val (activity, _) = openList(Intent(app, EquipmentActivity::class.java).putExtra("equipment_data", before), shown = 1)
        assertTheTrailerIsReturned(activity)
    }

    @Test
    @Config(qualifiers = "h200dp")
    fun scrolledRowsShowTheirOwnChoiceAndValues() {
        val (activity, list) = openList(shown = 1)
        // Rows are reused as in a list longer than the view cache.
        list.setItemViewCacheSize(0)
        // scrollToPosition lays out on a later pass, so the holder is read only after it appears.
        fun scrollTo(i: Int) { list.scrollToPosition(i); waitUntil("row $i") { list.findViewHolderForAdapterPosition(i) != null } }

        scrollTo(2)
        val trailer = list.row(2)
        trailer.findViewById<CheckBox>(R.id.checkBox).performClick()
        trailer.findViewById<EditText>(R.id.et_equipment_lenth).setText("12")
        trailer.findViewById<EditText>(R.id.et_equipment_capability).setText("3500")
        // The toggle sets the slides flag that the end check expects as "yes".
        trailer.findViewById<ToggleButton>(R.id.toggleButton).performClick()

        scrollTo(0)
        // Rows 0 and 1 may reuse the trailer's view and must not show its check or fields; unbound
        // rows are skipped through ?.
        for (i in 0..1) list.findViewHolderForAdapterPosition(i)?.itemView?.let {
            assertTrue(!it.findViewById<CheckBox>(R.id.checkBox).isChecked)
            assertEquals(View.GONE, it.findViewById<View>(R.id.equipment_fields).visibility)
        }
        scrollTo(2)
        // Back on the trailer, the rebound row shows the toggle state kept for its position.
        assertTrue(list.row(2).findViewById<ToggleButton>(R.id.toggleButton).isChecked)
        assertTheTrailerIsReturned(activity)
    }
}
