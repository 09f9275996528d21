/*
 * Exercises AddItemActivity, where the user describes a load, either as a list of few items or as
 * household rooms with optional balloons, and returns the choice as a result. Before each test the
 * Realm stores are cleared and a user signs in; each test then sets limits with startUpConfig
 * before opening the screen with fixed pickup and drop places. The rows helper waits until a
 * list's adapter count and its laid-out children match, which the tall screen allows, so rows can
 * be read by position. Validation is checked through the message that Done shows, and saved values
 * are read back through the Realm controllers. Photos go through the permission, gallery and
 * camera flows and are then checked in the upload folder and on screen.
 */
package com.ellavel.user.booking.additem

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ellavel.realmdb.FewItemsRealmController
import com.ellavel.realmdb.HouseHoldsRealmController
import com.ellavel.user.AppTest
import com.ellavel.user.R
import com.ellavel.user.booking.additem.model.AddItemLocationInfo
import com.ellavel.user.booking.additem.view.AddItemActivity
import com.ellavel.user.booking.iteminfo.messageAfter
import com.ellavel.user.booking.iteminfo.startUpConfig
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.session.SessionManager
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.time.Duration

// A tall screen, so that every row of a list is laid out at once.
@Config(qualifiers = "h2000dp")
class AddItemActivityTest : AppTest() {

    /**
     * Read after signIn and handed to startUpConfig in each test.
     */
    private lateinit var session: SessionManager

    @Before
    fun signedIn() {
        // Each test starts with empty item and household stores, so lists open with one row.
        FunUtils().clearAllRealm()
        signIn("5556300")
        session = SessionManager(app)
        // Spinner selections go through the spinner's own layout, as on a phone.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
    }

    /**
     * Both places are given with addresses, short names and latitude and longitude as strings.
     */
    private fun open(): AddItemActivity = Robolectric.buildActivity(AddItemActivity::class.java,
        Intent(app, AddItemActivity::class.java).putExtra("location_info_pojo", AddItemLocationInfo("Ferry Building, San Francisco",
            "Golden Gate Park, San Francisco", "Ferry Building", "Golden Gate Park", "37.7955", "-122.3937", "37.7694", "-122.4862"))).setup().get()

    /**
     * Waits for count rows both in the adapter and attached as children, so
     * findViewHolderForAdapterPosition finds each.
     */
    private fun AddItemActivity.rows(id: Int, count: Int): RecyclerView =
        findViewById<RecyclerView>(id).also { rv -> waitUntil("$count rows") { rv.adapter?.itemCount == count && rv.childCount == count } }

    /**
     * Non-null only for rows that are laid out, which rows() waits for.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Taps Done and returns the message then shown. */
    private fun AddItemActivity.done(id: Int) = messageAfter(this) { findViewById<View>(id).performClick() }

    @Test
    fun fewItemsAreAddedRemovedCheckedAndSaved() {
        // A limit of two items.
        startUpConfig(session, maxItems = "2")
        val activity = open()
        var list = activity.rows(R.id.rv_few_items, 1)
        list.row(0).findViewById<View>(R.id.tv_few_items_add_item).performClick()
        list = activity.rows(R.id.rv_few_items, 2)
        // At the limit the last row offers no add.
        assertEquals(View.GONE, list.row(1).findViewById<View>(R.id.tv_few_items_add_item).visibility)
        list.row(1).findViewById<View>(R.id.iv_few_items_delete).performClick()
        // Deleting leaves one row again, which the steps below fill.
        val row = activity.rows(R.id.rv_few_items, 1).row(0)

        // Each missing or too large value in turn, then the values that pass.
        val s = { id: Int -> activity.getString(id) }
        // Each entry is the field and its text, then the message Done must show before that fill;
        // 0 marks the photo step. The first seven steps find each empty value in order. The last
        // three lower length, height and width, each too large at first (100, 70, 70), showing the
        // checks run in that order.
        val steps = listOf(
            R.id.et_few_items_item_name to "Box" to s(R.string.please_enter_item) + " 1 " + s(R.string.few_items_fragment_name),
            R.id.et_few_items_quatity to "3" to s(R.string.please_enter_quantity) + " 1 " + s(R.string.few_items_fragment_quantity),
            R.id.et_few_items_weight to "12" to s(R.string.please_enter_weight) + " 1 " + s(R.string.few_items_fragment_weight),
            R.id.et_few_items_length to "100" to s(R.string.please_enter_length) + " 1 " + s(R.string.few_items_fragment_length),
            R.id.et_few_items_width to "70" to s(R.string.please_enter_width) + " 1 " + s(R.string.few_items_fragment_width),
            R.id.et_few_items_height to "70" to s(R.string.please_enter_height) + " 1 " + s(R.string.few_items_fragment_height),
            0 to "" to s(R.string.few_items_please_upload_item_image) + " 1 " + s(R.string.few_items_fragment_image),
            R.id.et_few_items_length to "30" to s(R.string.length_should_not_exceed),
            R.id.et_few_items_height to "10" to s(R.string.height_should_not_exceed),
            R.id.et_few_items_width to "20" to s(R.string.width_should_not_exceed))
        for ((field, message) in steps) {
            assertEquals(message, activity.done(R.id.tv_few_items_done))
            // The text goes in right after the message that asked for it.
            if (field.first != 0) row.type(field.first, field.second)
            // The photo, as the upload leaves it.
            else FewItemsRealmController().run { updateItemImageUriFewItems(1, "file:///box.jpg"); updateItemImageNameFewItems(1, "box.jpg") }
        }
        // 30 x 20 x 10 and 12 lbs pass every helper limit: saved with no helper.
        activity.findViewById<View>(R.id.tv_few_items_done).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result names the list type and helper_count 0.
        assertEquals("few_items" to "0", shadowOf(activity).resultIntent.run { getStringExtra("item_type") to getStringExtra("helper_count") })
        val saved = FewItemsRealmController().getFewItems()
        // Stored as strings, in the order name, quantity, weight, length, width, height.
        assertEquals(listOf("Box", "3", "12", "30", "20", "10"), saved[0]!!.run { listOf(item_name, item_quantity, item_weight, item_length, item_width, item_height) })
    }

    @Test
    fun aHeavyOrBulkyItemBringsTheHelperQuestion() {
        startUpConfig(session)
        // 40 + 30 + 2 x 30 reaches the girth limit (130) with every side and the weight below theirs.
        for ((weight, height, answer) in listOf(Triple("80", "10", R.id.tv_alert_okay), Triple("20", "30", R.id.tv_alert_cancel))) {
            // Each round starts with empty stores and a new screen, so the first round's item does
            // not carry over.
            FunUtils().clearAllRealm()
            val activity = open()
            val row = activity.rows(R.id.rv_few_items, 1).row(0)
            listOf(R.id.et_few_items_item_name to "Sofa", R.id.et_few_items_quatity to "1", R.id.et_few_items_weight to weight,
                R.id.et_few_items_length to "40", R.id.et_few_items_width to "30", R.id.et_few_items_height to height).forEach { row.type(it.first, it.second) }
            // The photo is set through the controller, as the upload leaves it.
            FewItemsRealmController().run { updateItemImageUriFewItems(1, "file:///sofa.jpg"); updateItemImageNameFewItems(1, "sofa.jpg") }
            activity.findViewById<View>(R.id.tv_few_items_done).performClick()
            // The question is an overlay inside the activity, shown by making its background
            // visible.
            waitUntil("the helper question") { activity.findViewById<View>(R.id.close_bg_view_alert).visibility == View.VISIBLE }
            assertEquals(activity.getString(R.string.helper_mandatory), activity.findViewById<TextView>(R.id.tv_alert_title).text.toString())
            activity.findViewById<View>(answer).performClick()
            // Okay answers with helper_count 0 and Cancel with 1.
            assertEquals(if (answer == R.id.tv_alert_okay) "0" else "1", shadowOf(activity).resultIntent.getStringExtra("helper_count"))
        }
    }

    @Test
    fun householdRoomsAndBalloonsAreChosenWithinTheLimitsAndSaved() {
        // With balloons enabled, Done asks for them once the photos are in.
        startUpConfig(session, balloons = "1")
        val activity = open()
        // Tab 1 holds the households.
        activity.findViewById<TabLayout>(R.id.tabLayout_add_item).getTabAt(1)!!.select()
        val rooms = activity.findViewById<Spinner>(R.id.spinner_house_holds_room_count)
        assertEquals(5, rooms.adapter.count) // the prompt and 1..4 rooms
        // Position 2 is two rooms, after the prompt at 0.
        rooms.setSelection(2)
        val list = activity.rows(R.id.rv_house_hold, 2)
        assertEquals("2", rooms.selectedItem)
        assertEquals(activity.getString(R.string.room) + " 2", list.row(1).findViewById<TextView>(R.id.tv_house_holds_room_title).text.toString())

        // Photos are asked for before balloons.
        assertEquals(activity.getString(R.string.please_upload_house_hold_image) + " 1 " + activity.getString(R.string.house_hold_image), activity.done(R.id.tv_house_holds_done))
        // Ids 1 and 2 match the two rooms.
        HouseHoldsRealmController().run { for (id in 1..2) { updateItemImageUriHouseHolds(id, "file:///room$id.jpg"); updateItemImageNameHouseHolds(id, "room$id.jpg") } }
        assertEquals(activity.getString(R.string.select_balloons), activity.done(R.id.tv_house_holds_done))
        val balloons = list.row(1).findViewById<Spinner>(R.id.spinner_balloons_room_count)
        assertEquals(View.VISIBLE, list.row(1).findViewById<View>(R.id.cv_balloons).visibility)
        assertEquals(6, balloons.adapter.count) // the prompt and 1..5 balloons
        // Position 3 is three balloons; the wait below needs every room to store 3, though only
        // row 1's spinner was set.
        balloons.setSelection(3)
        waitUntil("the balloons stored") { HouseHoldsRealmController().getHouseHolds().all { it!!.balloons == "3" } }
        activity.findViewById<View>(R.id.tv_house_holds_done).performClick()
        assertEquals("house_holds", shadowOf(activity).resultIntent.getStringExtra("item_type"))
        // Both rooms are saved.
        assertEquals(2, HouseHoldsRealmController().getHouseHoldsItemsCount())
    }

    @Test
    fun photosFromTheGalleryAndTheCameraAreUploadedAndShown() {
        startUpConfig(session)
        // Uploads go to the folder named by s3.dir; the test later finds files under
        // ellavel-items/images/items there.
        val s3 = Files.createTempDirectory("s3").toFile()
        System.setProperty("s3.dir", s3.path)
        // The pictures folder must exist before the camera photo is copied into it.
        val pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        val activity = open()
        val items = activity.rows(R.id.rv_few_items, 1)

        // Gallery, after the storage permission is granted to the activity.
        items.row(0).findViewById<View>(R.id.iv_few_items_upload_image).performClick()
        // Its request code is what the permission results below must carry.
        val asked = shadowOf(activity).lastRequestedPermission
        // An interrupted request (the system delivers no entries) opens nothing.
        val shown = ShadowDialog.getLatestDialog()
        activity.onRequestPermissionsResult(asked.requestCode, arrayOf(), IntArray(0))
        assertSame(shown, ShadowDialog.getLatestDialog())
        // The grant is made before the result arrives.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        // This option of the picker dialog starts the gallery pick.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_image_upload_option_text_view_message).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        val photo = Uri.parse("content://media/external/images/media/7")
        // The content resolver serves a 40 x 30 PNG for the chosen URI.
        shadowOf(app.contentResolver).registerInputStream(photo, ByteArrayInputStream(png(40, 30)))
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        // The stored name is filled once the upload, done off the main thread, finishes.
        waitUntil("the item photo uploaded") { FewItemsRealmController().getFewItems()[0]!!.item_image_name != "" }
        assertTrue(File(s3, "ellavel-items/images/items/" + FewItemsRealmController().getFewItems()[0]!!.item_image_name).length() > 0)
        // The 40 x 30 size tells the uploaded photo from the placeholder.
        waitUntil("the item photo shown") { shows(items.row(0).findViewById(R.id.iv_few_items_upload_image), 40, 30) }

        // Camera, on the households tab.
        activity.findViewById<TabLayout>(R.id.tabLayout_add_item).getTabAt(1)!!.select()
        // Position 1 is one room.
        activity.findViewById<Spinner>(R.id.spinner_house_holds_room_count).setSelection(1)
        val rooms = activity.rows(R.id.rv_house_hold, 1)
        // Taps upload, picks the camera option and answers the capture with RESULT_OK and no data,
        // because the photo is already at EXTRA_OUTPUT.
        fun shoot(blocked: Boolean) {
            rooms.row(0).findViewById<View>(R.id.iv_house_holds_upload_image).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_image_upload_option_text_view_call).performClick()
            val shot = shadowOf(activity).nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.action)
            // The camera writes the photo where it was asked to.
            val photo = shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!
            // Written into the external cache under the output URI's last segment.
            File(activity.externalCacheDir, photo).writeBytes(png(36, 20))
            // A folder in the way of its copy in the pictures folder: a place that can't be written.
            if (blocked) File(pictures, photo).mkdirs()
            shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null)
        }
        // A photo that can't be copied for the upload is not uploaded, and the user is told.
        shoot(blocked = true)
        // Idling lets the failed copy post its toast.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.error_selecting_the_photo), ShadowToast.getTextOfLatestToast())
        // No loader is left showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        shoot(blocked = false)
        // The unblocked shot must upload as the gallery photo did.
        waitUntil("the room photo uploaded") { HouseHoldsRealmController().getHouseHolds()[0]!!.item_image_name != "" }
        assertTrue(File(s3, "ellavel-items/images/items/" + HouseHoldsRealmController().getHouseHolds()[0]!!.item_image_name).length() > 0)
        // The 36 x 20 size tells the camera photo apart from the placeholder and the gallery
        // photo.
        waitUntil("the room photo shown") { shows(rooms.row(0).findViewById(R.id.iv_house_holds_upload_image), 36, 20) }
    }

    /**
     * An empty image of the given size; its size is what shows() looks for.
     */
    private fun png(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /** Whether the image view shows a picture of this size (the placeholder has another). */
    private fun shows(view: ImageView, width: Int, height: Int): Boolean {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) // the loader hands its pictures over in batches
        // A placeholder, a non-bitmap drawable or no drawable all count as not shown.
        return (view.drawable as? BitmapDrawable)?.bitmap?.let { it.width == width && it.height == height } == true
    }
}
