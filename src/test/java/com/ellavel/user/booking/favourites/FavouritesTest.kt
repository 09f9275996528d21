/*
 * Drives the saved-places list and the add-or-edit place page under Robolectric against AppTest's
 * backend. PointGeocoder makes each looked-up address the point's own coordinates to two decimals,
 * so a test can tell which point a label came from. place() adds a favourite to the user's backend
 * record, and savedPlaces() signs in with two such places and opens the list. list() and tap()
 * reach rows and their icons through the menu package's row helper. The tests cover picking,
 * deleting and editing places, adding one from the place search, and how the loader and retries
 * behave when requests fail or the connection drops.
 */
package com.ellavel.user.booking.favourites

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ellavel.user.AppTest
import com.ellavel.user.R
import com.ellavel.user.menu.offline
import com.ellavel.user.menu.row
import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.ui.PlaceAutocomplete
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/** The phone's geocoder: a point's address names its coordinates. */
@Implements(Geocoder::class)
class PointGeocoder {
    /**
     * Every lookup returns one address whose line is the coordinates to two decimals in US format,
     * so 40.5, -74.5 gives "40.50, -74.50"; maxResults is ignored.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOf(Address(Locale.US).apply { setAddressLine(0, String.format(Locale.US, "%.2f, %.2f", latitude, longitude)) })
}

@Config(shadows = [PointGeocoder::class])
class FavouritesTest : AppTest() {

    /**
     * Returns the new favourite. Its location_key is "k" plus the title, its address is the title
     * plus " street", and its longitude is always -75.0. The favourites array is created on first
     * use.
     */
    private fun place(user: JsonObject, title: String, lat: Double) = JsonObject().apply {
        addProperty("location_key", "k$title")
        addProperty("title", title)
        addProperty("address", "$title street")
        addProperty("latitude", lat)
        addProperty("longitude", -75.0)
        if (!user.has("favourites")) user.add("favourites", JsonArray())
        user.getAsJsonArray("favourites").add(this)
    }

    private fun savedPlaces(phone: String): Pair<JsonObject, FavouritesListPage> {
        val user = signIn(phone)
        place(user, "Home", 40.0)
        place(user, "Work", 40.1)
        // The casts to Double? pass the coordinates as boxed values rather than as primitive
        // doubles.
        val page = Robolectric.buildActivity(FavouritesListPage::class.java, Intent().putExtra("address", "1 Main St")
            .putExtra("latitude", 40.0 as Double?).putExtra("longitude", -75.0 as Double?)).setup().get()
        // The page is ready once its adapter holds both places, with Home at row 0 and Work at row
        // 1, as the tests below rely on.
        waitUntil("the saved places") { list(page).adapter?.itemCount == 2 }
        return user to page
    }

    private fun list(page: Activity) = page.findViewById<RecyclerView>(R.id.activity_favourites_list_page_recycler_view_favourites_list)

    private fun tap(page: Activity, row: Int, icon: Int) = list(page).row(row).findViewById<View>(icon).performClick()

    @Test
    fun savedPlacesArePickedDeletedAndEdited() {
        val (user, page) = savedPlaces("5559000501")
        // Opening row 1's options shows its delete icon, while row 0's stays hidden.
        tap(page, 1, R.id.item_favourites_list_image_view_options)
        assertEquals(View.VISIBLE, list(page).row(1).findViewById<View>(R.id.item_favourites_image_view_delete).visibility)
        assertEquals(View.GONE, list(page).row(0).findViewById<View>(R.id.item_favourites_image_view_delete).visibility)
        tap(page, 1, R.id.item_favourites_image_view_delete)
        // Deleting row 1, Work, leaves one row on the page and one place on the backend.
        waitUntil("the delete") { list(page).adapter!!.itemCount == 1 }
        assertEquals(1, user.getAsJsonArray("favourites").size())

        tap(page, 0, R.id.item_favourites_list_image_view_options)
        tap(page, 0, R.id.item_favourites_image_view_edit)
        // The edit intent the list started is replayed into a real AddFavouritesPage, so the save
        // goes through.
        val edit = Robolectric.buildActivity(AddFavouritesPage::class.java, shadowOf(page).nextStartedActivity).setup().get()
        edit.findViewById<EditText>(R.id.activity_add_favourites_page_edit_text_title).setText("My home")
        edit.findViewById<View>(R.id.activity_add_favourites_page_text_view_save).performClick()
        waitUntil("the edit") { edit.isFinishing }
        assertEquals("My home", user.getAsJsonArray("favourites")[0].asJsonObject.get("title").asString)

        // Tapping the remaining row, Home, picks it: the page returns RESULT_OK with that place's
        // stored address and latitude 40.0.
        list(page).row(0).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals("Home street", shadowOf(page).resultIntent.getStringExtra("address"))
        assertEquals(40.0, shadowOf(page).resultIntent.getDoubleExtra("latitude", 0.0), 0.0)
    }

    @Test
    fun aPlaceIsAddedFromTheSearchWithATitle() {
        val user = signIn("5559000502")
        val page = Robolectric.buildActivity(AddFavouritesPage::class.java, Intent().putExtra("address", "1 Main St")
            .putExtra("latitude", 40.0).putExtra("longitude", -75.0).putExtra("key", "new")).setup().get()
        val address = page.findViewById<TextView>(R.id.activity_add_favourites_page_text_view_address)
        // The page geocodes its pin at 40.0, -75.0, so the address shows "40.00, -75.00" rather
        // than the address extra.
        waitUntil("the pin's address") { address.text.toString() == "40.00, -75.00" }

        address.performClick()
        val search = shadowOf(page).nextStartedActivityForResult
        // Any place in the country, not only countries.
        assertEquals(AutocompleteFilter.TYPE_FILTER_NONE, search.intent.getIntExtra(PlaceAutocomplete.EXTRA_TYPE_FILTER, -1))
        // A search result named Park at 40.5, -74.5; the address shown comes from geocoding that
        // point, not from the name.
        shadowOf(page).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra(PlaceAutocomplete.EXTRA_PLACE_NAME, "Park")
            .putExtra(PlaceAutocomplete.EXTRA_PLACE_LATITUDE, 40.5).putExtra(PlaceAutocomplete.EXTRA_PLACE_LONGITUDE, -74.5))
        waitUntil("the place's address") { address.text.toString() == "40.50, -74.50" }

        val title = page.findViewById<EditText>(R.id.activity_add_favourites_page_edit_text_title)
        val save = page.findViewById<View>(R.id.activity_add_favourites_page_text_view_save)
        // A title made of only a space counts as empty and is refused with a toast.
        title.setText(" ")
        save.performClick()
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Please enter a title" }
        title.setText("Park")
        save.performClick()
        waitUntil("the save") { page.isFinishing }
        val saved = user.getAsJsonArray("favourites")[0].asJsonObject
        // The saved address is the geocoded one, and the longitude is the searched point's.
        assertEquals("40.50, -74.50", saved.get("address").asString)
        assertEquals(-74.5, saved.get("longitude").asDouble, 0.0)
    }

    @Test
    fun theLoaderClosesWhenEveryRetryFails() {
        signIn("5559000503")
        offline {
            // Opened while the backend is unreachable; the loader dialog must close once its
            // retries run out.
            Robolectric.buildActivity(FavouritesListPage::class.java, Intent().putExtra("address", "1 Main St")).setup()
            waitUntil("the last retry") { !ShadowDialog.getLatestDialog().isShowing }
        }
        // It closes too when the phone has lost its connection by a retry, on a save as on the list, and the alert says so.
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        val add = Robolectric.buildActivity(AddFavouritesPage::class.java, Intent().putExtra("address", "1 Main St")
            .putExtra("latitude", 40.0).putExtra("longitude", -75.0).putExtra("key", "new")).setup().get()
        add.findViewById<EditText>(R.id.activity_add_favourites_page_edit_text_title).setText("Park")
        // The same check runs for a save on the add page and for loading the list page.
        for (start in listOf({ add.findViewById<View>(R.id.activity_add_favourites_page_text_view_save).performClick() },
                { Robolectric.buildActivity(FavouritesListPage::class.java, Intent().putExtra("address", "1 Main St")).setup() })) {
            // The connection is present when the request starts and is then removed, so the retry
            // finds the phone offline; the toast is reset first, so only this round's alert
            // counts.
            connectivity.setActiveNetworkInfo(network)
            ShadowToast.reset()
            offline { start() }
            connectivity.setActiveNetworkInfo(null)
            waitUntil("the alert") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.no_internet_connection) }
            // The loader must be closed once the alert has shown.
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
    }

    @Test
    fun aFailedDeleteIsRetried() {
        val (user, page) = savedPlaces("5559000504")
        tap(page, 0, R.id.item_favourites_list_image_view_options)
        // The delete is tapped while offline, and a retry after the block ends is expected to go
        // through.
        offline { tap(page, 0, R.id.item_favourites_image_view_delete) }
        waitUntil("the delete") { user.getAsJsonArray("favourites").size() == 1 }
        waitUntil("the row removed") { list(page).adapter!!.itemCount == 1 }
        assertEquals("Work", user.getAsJsonArray("favourites")[0].asJsonObject.get("title").asString)
    }
}
