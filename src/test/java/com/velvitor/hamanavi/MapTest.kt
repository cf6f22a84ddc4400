/*
 * Drives MapsActivity: the location permission flow, the numbered shop list and markers, marker
 * and detail clicks, keyword search, and how the search radius follows the camera zoom. open()
 * grants the permission either before launch or through onRequestPermissionsResult, grabs the
 * GoogleMap from the map fragment, and waits until it exists and the list has rows. rows() reads
 * the shop names off the list in order.
 */
package com.velvitor.hamanavi

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import com.velvitor.hamanavi.Activity.MainActivity
import com.velvitor.hamanavi.Activity.MapsActivity
import com.velvitor.hamanavi.Activity.Shop.ShopDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.Backend

class MapTest : AppTest() {
    private val location = Manifest.permission.ACCESS_FINE_LOCATION

    /** The screen, once its map is ready and shows its first list; [onRequest] grants the location when asked. */
    private fun open(intent: Intent = Intent(), onRequest: Boolean = false): Pair<MapsActivity, GoogleMap> {
        // Granted before launch, the permission is already held when the screen starts.
        if (!onRequest) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location)
        val maps = launch(MapsActivity::class.java, intent).get()
        if (onRequest) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location)
            // The shadow grant comes first so that code run from this callback finds the
            // permission held.
            maps.onRequestPermissionsResult(1000, arrayOf(location), intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        // The map is set from the getMapAsync callback, so the wait below checks it as well as the
        // list.
        var map: GoogleMap? = null
        (maps.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        idleUntil { map != null && rows(maps).isNotEmpty() }
        return maps to map!!
    }

    private fun rows(maps: MapsActivity) = maps.findViewById<ViewGroup>(R.id.map_list).let { l ->
        (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.map_shop_name_text).text.toString() }
    }

    @Test
    fun mapAsksForLocationThenListsNearbyShopsAndOpensOne() {
        val denied = launch(MapsActivity::class.java).get()
        assertEquals(location, shadowOf(denied).lastRequestedPermission.requestedPermissions.single())
        // Refusing the permission sends the user back to MainActivity.
        denied.onRequestPermissionsResult(1000, arrayOf(location), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(MainActivity::class.java.name, started(denied).component!!.className)

        // Granted on request, with no known location: the camera starts on the code's own place in Tokyo.
        val (maps, map) = open(onRequest = true)
        assertEquals(listOf("①新宿東口店", "②新宿西口店", "③渋谷道玄坂店"), rows(maps))
        // Marker titles carry only the circled number of the list row, and mapNotNull drops
        // untitled markers.
        assertEquals(listOf("①", "②", "③"), map.markers.mapNotNull { it.title })
        map.clickMarker(map.markers.first { it.title == "②" })
        idleUntil { maps.findViewById<TextView>(R.id.shop_name).text.toString() == "②新宿西口店" }
        maps.findViewById<View>(R.id.shop_detail).performClick()
        // The detail button passes the selected marker's shop id, here the backend's id for the
        // second listed shop.
        assertEquals("106", started(maps).getStringExtra("shop_id"))

        // Only an Enter key-up is dispatched, and that alone starts the keyword search.
        maps.findViewById<EditText>(R.id.search_word_txt).apply { setText("梅田") }
            .dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        idleUntil { rows(maps) == listOf("①梅田茶屋町店") }
        assertEquals(34.7055, map.cameraPosition.target.latitude, 1e-9)
    }

    /** listCreater's radius by zoom, seen in the shops found at points north of the Sapporo shop. */
    @Test
    fun searchRadiusFollowsTheZoom() {
        val (maps, map) = open()
        val sapporo = LatLng(43.0555, 141.3528)
        // (metres away, zoom, shops found): within 12 km under zoom 12, 10 km under 13, 15 km from 13,
        // 80 km under 10, 180 km under 8, 240 km under 5, 15 km under 11.
        listOf(Triple(11e3, 11.5f, 1), Triple(11e3, 12.5f, 0), Triple(11e3, 13.5f, 1), Triple(100e3, 9.5f, 0),
            Triple(100e3, 7f, 1), Triple(200e3, 7f, 0), Triple(200e3, 4f, 1), Triple(14e3, 11.5f, 0), Triple(14e3, 10.5f, 1)
        ).forEach { (away, zoom, found) ->
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(SphericalUtil.computeOffset(sapporo, away, 0.0), zoom))
            // Each camera move re-queries, and the wait holds until the list has exactly the
            // expected count or the time limit fails the test. For example, 11 km north lies
            // inside the 12 km radius at zoom 11.5, so the shop is listed, but not at 12.5, where
            // the radius is 10 km.
            idleUntil { rows(maps).size == found }
        }
    }

    /** The detail's map button before its reply (here none comes) hands on empty coordinates. */
    @Test
    fun mapOpenedFromDetailBeforeItsReplyStartsFromTheDevice() {
        // With the backend stopped the detail request never answers, so goMap runs before any shop
        // coordinates arrive.
        backend.stop()
        val detail = launch(ShopDetailActivity::class.java, Intent().putExtra("shop_id", "105")).get()
        detail.goMap(detail.window.decorView)
        val toMap = started(detail)
        assertEquals("", toMap.getStringExtra("mylat"))
        // The backend restarts before the map opens so its list request can succeed. The first
        // camera move then comes from the app's fallback position.
        backend = Backend.start(Backend.PORT)
        assertEquals(35.6802117, open(toMap).second.cameraMoves.first().target.latitude, 1e-9)
    }
}
