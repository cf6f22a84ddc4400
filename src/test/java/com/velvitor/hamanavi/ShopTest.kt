/*
 * Robolectric tests of finding shops and keeping favourites: the shop hub, the prefecture and city
 * lists, keyword results, the row that ListCollecter.setList fills, favourite stars and the shop
 * detail. The private extensions read a screen by view id, so most assertions compare plain lists
 * of strings or visibility constants. Expected names, counts and ids such as 101 and 1001 come
 * from the data the backend serves. Two tests change that data through backend.shops, and one
 * stops the backend altogether.
 */
package com.velvitor.hamanavi

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.velvitor.hamanavi.Activity.MainActivity
import com.velvitor.hamanavi.Activity.MapsActivity
import com.velvitor.hamanavi.Activity.Reserve.AtomReserveActivity
import com.velvitor.hamanavi.Activity.Reserve.TimeReserveActivity
import com.velvitor.hamanavi.Activity.Shop.AddressActivity
import com.velvitor.hamanavi.Activity.Shop.CityActivity
import com.velvitor.hamanavi.Activity.Shop.FavoriteActivity
import com.velvitor.hamanavi.Activity.Shop.PrefActivity
import com.velvitor.hamanavi.Activity.Shop.SearchActivity
import com.velvitor.hamanavi.Activity.Shop.ShopActivity
import com.velvitor.hamanavi.Activity.Shop.ShopDetailActivity
import com.velvitor.hamanavi.Collector.ListCollecter
import com.velvitor.hamanavi.Dialog.HowtoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ShopTest : AppTest() {
    /**
     * The window's decor view, so lookups reach every view of the screen.
     */
    private val Activity.root: View get() = window.decorView
    /**
     * Only direct children, in index order; each row's own views are then read with text or shown.
     */
    private fun View.rows(id: Int) = findViewById<ViewGroup>(id).let { g -> (0 until g.childCount).map { g.getChildAt(it) } }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(vararg ids: Int) = ids.map { findViewById<View>(it).visibility }
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Reads address_list unless another container is named; the favourites screen keeps its rows
     * in top_btn_layout.
     */
    private fun names(a: Activity, list: Int = R.id.address_list) = a.root.rows(list).map { it.text(R.id.shop_name) }

    private fun login() {
        started(logIn())
    }

    /** Home, where a user starts; it turns the reservation buttons on. Notices are allowed, so it asks nothing. */
    private fun home(): MainActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        return launch(MainActivity::class.java).get()
    }

    /** The results for [word], searched from Home's shop tab. */
    private fun search(word: String): SearchActivity {
        val main = home()
        main.root.click(R.id.tab_shop_img)
        val shop = launch(ShopActivity::class.java, started(main)).get()
        shop.findViewById<EditText>(R.id.search_word_txt).setText(word)
        // shopSearch is called directly with the root view as its View argument instead of through
        // a click.
        shop.shopSearch(shop.root)
        // Returns only once the result list has a row, so callers can read rows at once.
        return launch(SearchActivity::class.java, started(shop)).get().also { idleUntil { names(it).isNotEmpty() } }
    }

    @Test
    fun shopHubOpensEachSearchInBothTemplates() {
        val main = home()
        main.root.click(R.id.tab_shop_img)
        val guest = launch(ShopActivity::class.java, started(main)).get()
        assertNotNull(guest.findViewById(R.id.tab_member_img))
        guest.root.click(R.id.pref_search_btn)
        assertEquals(PrefActivity::class.java.name, started(guest).component!!.className)
        guest.root.click(R.id.map_search_btn)
        assertEquals(MapsActivity::class.java.name, started(guest).component!!.className)
        // The keyboard's search action also starts a search, carrying the typed word as the
        // search_word extra.
        guest.findViewById<EditText>(R.id.search_word_txt).apply { setText("新宿") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("新宿", started(guest).getStringExtra("search_word"))

        // After logging in, a new hub shows tab_reseve_img where the guest hub had tab_member_img;
        // these are the two templates the test's name means.
        login()
        assertNotNull(launch(ShopActivity::class.java).get().findViewById(R.id.tab_reseve_img))
    }

    @Test
    fun prefectureThenCityListsItsShops() {
        val pref = launch(PrefActivity::class.java).get()
        pref.root.rows(R.id.kanto_list).first { it.text(R.id.pref_name) == "東京都" }.performClick()
        val city = launch(CityActivity::class.java, started(pref)).get()
        idleUntil { city.root.rows(R.id.city_list).size == 2 }
        val cities = city.root.rows(R.id.city_list)
        // Name and count are separate views joined here: 新宿区 and (2) give 新宿区(2). That count
        // matches the two shops the address list then shows.
        assertEquals(listOf("新宿区(2)", "渋谷区(1)"), cities.map { it.text(R.id.pref_name) + it.text(R.id.pref_count) })
        cities[0].performClick()
        val address = launch(AddressActivity::class.java, started(city)).get()
        idleUntil { names(address).size == 2 }
        assertEquals(listOf("新宿東口店", "新宿西口店"), names(address))
    }

    @Test
    fun keywordFindsShopsByNameOrAddress() {
        // Launched straight from an Intent with search_word, the same extra the hub's search
        // sends, so no hub is needed.
        val result = launch(SearchActivity::class.java, Intent().putExtra("search_word", "西")).get()
        idleUntil { names(result).isNotEmpty() }
        // The Sapporo shop by its address (南5条西3-5) only.
        assertEquals(listOf("新宿西口店", "横浜西口店", "札幌すすきの店"), names(result))
    }

    @Test
    fun shopRowShowsWaitAndOpensDetailAndReservations() {
        val result = search("新宿東口")
        val row = result.root.rows(R.id.address_list).single()
        // The bracketed time varies, so only its HH:MM shape is checked after the fixed 3組待ち
        // prefix.
        assertTrue(row.text(R.id.wait).matches(Regex("3組待ち\\(\\d\\d:\\d\\d\\)")))
        // favorite_box is GONE because this search runs as a guest.
        assertEquals(listOf(VISIBLE, VISIBLE, GONE), row.shown(R.id.atom_btn, R.id.time_btn, R.id.favorite_box))
        mapOf(R.id.shop_list to ShopDetailActivity::class.java, R.id.atom_btn to AtomReserveActivity::class.java,
            R.id.time_btn to TimeReserveActivity::class.java).forEach { (id, screen) ->
            row.click(id)
            // Every target must get the row's shop_id, 101, which the favourites test shows is the
            // id of 新宿東口店.
            started(result).let { assertEquals(screen.name, it.component!!.className); assertEquals("101", it.getStringExtra("shop_id")) }
        }
    }

    /** setList: the reservation flags, a stop with and without its text, a stopped system, a member's favourite. */
    @Test
    fun shopRowButtonsFollowFlagsAndStops() {
        val activity = launch(ShopActivity::class.java).get()
        // Inflates a fresh shop_list_part for each case and fills it from a column map, the at, ti
        // and login flags and a callback that does nothing.
        fun row(at: Boolean, ti: Boolean, login: Boolean, vararg colm: Pair<String, String>) = ListCollecter().setList(
            activity.layoutInflater.inflate(R.layout.shop_list_part, null), hashMapOf(*colm), at, ti, login) { _, _, _ -> }
        val ids = intArrayOf(R.id.atom_btn, R.id.time_btn, R.id.wait, R.id.reserve_stop, R.id.atom_text)
        // With only at set, the time button is INVISIBLE rather than GONE, so it keeps its space
        // in the row.
        assertEquals(listOf(VISIBLE, INVISIBLE, VISIBLE, GONE, GONE), row(true, false, false).shown(*ids))
        // A stop flag hides both buttons and the wait, and shows the text from shop_freeword_err.
        row(true, true, false, "resv_stop_flg" to "1", "shop_freeword_err" to "改装中").let {
            assertEquals(listOf(INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, GONE), it.shown(*ids))
            assertEquals("改装中", it.text(R.id.reserve_stop))
        }
        val stopped = row(true, true, false, "resv_stop_flg" to "1", "shop_freeword_err" to "")
        // An empty stop text falls back to the P9_label2 string.
        assertEquals(activity.getString(R.string.P9_label2), stopped.text(R.id.reserve_stop))
        // shop_sys_run_flg "1" hides the atom button and the wait, keeps the time button and shows
        // atom_text.
        assertEquals(listOf(INVISIBLE, VISIBLE, INVISIBLE, GONE, VISIBLE), row(true, true, false, "shop_sys_run_flg" to "1").shown(*ids))
        val favourite = row(true, true, true, "favorite_flg" to "1")
        assertEquals(listOf(VISIBLE, GONE, VISIBLE), favourite.shown(R.id.favorite_box, R.id.favorite_in, R.id.favorite_out))
    }

    @Test
    fun starAddsAFavouriteThatTheFavouritesTabLists() {
        login()
        val result = search("新宿東口")
        val row = result.root.rows(R.id.address_list).single()
        row.click(R.id.favorite_in)
        // Waits on the star swapping rather than on the toast. In the expected favourites, 103 was
        // already the member's and 101 is the one just added.
        idleUntil { row.shown(R.id.favorite_in, R.id.favorite_out) == listOf(GONE, VISIBLE) }
        assertEquals(result.getString(R.string.FAVORITE_IN_MSG), ShadowToast.getTextOfLatestToast())
        assertEquals(setOf("103", "101"), backend.shops.favorites["1001"])

        // On the member results screen this tab leads to FavoriteActivity.
        result.root.click(R.id.tab_reseve_img)
        val favorites = launch(FavoriteActivity::class.java, started(result)).get()
        idleUntil { names(favorites, R.id.top_btn_layout).size == 2 }
        assertEquals(listOf("横浜西口店", "新宿東口店"), names(favorites, R.id.top_btn_layout))
        favorites.root.click(R.id.favorite_help)
        idleUntil { favorites.supportFragmentManager.fragments.any { it is HowtoFragment } }
    }

    /** ChkFavorite: a removal, then an addition the stand-in refuses (the shop has closed meanwhile). */
    @Test
    fun favouriteRemovalAndRefusedAddition() {
        login()
        val favorites = launch(FavoriteActivity::class.java).get()
        // The member starts with one favourite, shop 103, as the emptied set at the end shows.
        idleUntil { names(favorites, R.id.top_btn_layout).size == 1 }
        val row = favorites.root.rows(R.id.top_btn_layout).single()
        row.click(R.id.favorite_out)
        idleUntil { ShadowToast.getTextOfLatestToast() == favorites.getString(R.string.FAVORITE_OUT_MSG) }
        assertEquals(listOf(VISIBLE, GONE), row.shown(R.id.favorite_in, R.id.favorite_out))

        // Shop 103 is removed from the backend while its row is still on screen, so adding it
        // again must fail.
        backend.shops.byId.remove("103")
        row.click(R.id.favorite_in)
        idleUntil { ShadowToast.getTextOfLatestToast() == favorites.getString(R.string.FAVORITE_ERROR_MSG) }
        // After the refusal the star stays at favorite_in and the favourites stay empty, so the
        // earlier removal held.
        assertEquals(listOf(VISIBLE, GONE), row.shown(R.id.favorite_in, R.id.favorite_out))
        assertEquals(emptySet<String>(), backend.shops.favorites["1001"])
    }

    @Test
    fun favouritesThatCannotBeLoadedShowTheErrorWithoutTheSpinner() {
        login()
        // The backend's HTTP server is stopped before the screen opens, so its loading cannot
        // reach it.
        backend.stop()
        val favorites = launch(FavoriteActivity::class.java).get()
        favorites.showsError()
    }

    @Test
    fun shopDetailShowsAddressIconsAndItsButtons() {
        home()
        val detail = launch(ShopDetailActivity::class.java, Intent().putExtra("shop_id", "106")).get()
        val root = detail.root
        idleUntil { root.text(R.id.shop_name).isNotEmpty() }
        // The address view holds postcode and street on two lines; the test joins the phone number
        // with a space.
        assertEquals("〒1600023\n東京都新宿区西新宿1-6-6 03-1234-0106", root.text(R.id.address) + " " + root.text(R.id.tel))
        // Icons by type: cash, card, no coupon, parking, two deliveries.
        assertEquals(listOf(1, 1, 0, 1, 2), listOf(R.id.peyment_box, R.id.peyment_box2, R.id.coupon_box, R.id.service_box,
            R.id.delivery_box).map { id -> root.rows(id).sumOf { (it as ViewGroup).childCount } })
        // goMap is called directly, and the map Intent carries the latitude as the string 35.6920.
        detail.goMap(root)
        assertEquals("35.6920", started(detail).getStringExtra("mylat"))
        root.click(R.id.time_btn)
        assertEquals(TimeReserveActivity::class.java.name, started(detail).component!!.className)
        assertEquals(listOf(VISIBLE), root.shown(R.id.atom_area))
    }
}
