/*
 * Exercises the search-index queries against the in-process backend and checks what they log. The
 * insert must leave document 2 readable with its email. The search must return only drivers inside
 * its radius. Both answers arrive off the main thread, so each step polls its log tag before
 * reading it.
 */
package com.ellavel.elasticdb

import com.ellavel.user.AppTest
import com.ellavel.user.booking.bookinglanding.addDriver
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class QueriesTest : AppTest() {

    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun theInsertIsKeptAndTheSearchKeepsOnlyDriversWithinItsDistance() {
        Queries().insertQuery()
        waitUntil("insert answer") { logged("ElsticDbInsertResponse").isNotEmpty() }
        // Reads the stored document straight from the backend by index path and id, apart from
        // anything the app logs.
        val stored = OkHttpClient().newCall(Request.Builder().url(backend.url() + "miwhipdemo/drivers_demo/2").build()).execute()
            .use { JSONObject(it.body()!!.string()) }
        assertEquals("a@a.a", stored.getJSONObject("_source").getString("email"))

        // The search is 5000 m around (13.030109, 80.203049).
        val near = addDriver("Near", 13.04, 80.21)
        // Near lies about 1.3 km from the centre, inside the radius; Far lies about 0.07 degrees
        // of latitude north, roughly 7.8 km, outside it.
        val far = addDriver("Far", 13.10, 80.20)
        Queries().searchQuery()
        waitUntil("search answer") { logged("ElsticDbSearchRes").isNotEmpty() }
        // Takes the last logged answer, since an earlier run of the search in this process could
        // also have logged one.
        val hits = JSONObject(logged("ElsticDbSearchRes").last()).getJSONObject("hits").getJSONArray("hits")
        val ids = (0 until hits.length()).map { hits.getJSONObject(it).getString("_id") }
        assertTrue(near in ids)
        assertFalse(far in ids)
        // The document the insert stored must not be among the hits either.
        assertFalse("2" in ids)
    }
}
