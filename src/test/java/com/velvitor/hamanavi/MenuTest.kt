package com.velvitor.hamanavi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.velvitor.hamanavi.Activity.InitActivity
import com.velvitor.hamanavi.Activity.MainActivity
import com.velvitor.hamanavi.Menu.AreaMenuActivity
import com.velvitor.hamanavi.Menu.Fragment0
import com.velvitor.hamanavi.Menu.Fragment0a
import com.velvitor.hamanavi.Menu.Fragment2
import com.velvitor.hamanavi.Menu.Fragment5
import com.velvitor.hamanavi.Menu.Fragment6
import com.velvitor.hamanavi.Menu.FragmentArea
import com.velvitor.hamanavi.Menu.FragmentArea3
import com.velvitor.hamanavi.Menu.MenuActivity
import com.velvitor.hamanavi.Menu.MenuListAdapter
import com.velvitor.hamanavi.Menu.ParentFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** A tall screen, so that every row of a page is laid out. */
@Config(qualifiers = "w360dp-h1600dp")
class MenuTest : AppTest() {
    /** The start as a guest: InitActivity downloads the menus, a tap on the splash opens Home. */
    private fun home(): Activity {
        val init = launch(InitActivity::class.java).get()
        idleUntil { init.filesDir.listFiles { f -> f.name.endsWith(".csv") && f.length() > 0 }!!.size == 20 }
        init.findViewById<View>(R.id.splash_view).performClick()
        return launch(MainActivity::class.java, started(init)).get()
    }

    /** The list the pager shows now, once its rows are bound. */
    private fun shown(activity: Activity): RecyclerView {
        val pager = activity.findViewById<ViewPager>(R.id.menu_pager)
        val page = pager.adapter!!.instantiateItem(pager, pager.currentItem) as Fragment
        val list = page.requireView().findViewById<RecyclerView>(R.id.menu_item)
        idleUntil { list.childCount > 0 }
        return list
    }

    /** The text of [id] in each row of [list]. */
    private fun column(list: RecyclerView, id: Int): List<String> =
        (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString()
        }

    /** The id of the tab marked as the selected one. */
    private fun selectedTab(activity: Activity): Int {
        val strip = activity.findViewById<ViewGroup>(R.id.category_menu)
        return (0 until strip.childCount).map { strip.getChildAt(it) }.single { it.tag == "1" }.id
    }

    @Test
    fun menuPagesFollowTheTabs() {
        val main = home()
        main.findViewById<View>(R.id.tab_menu_img).performClick()
        val menu = launch(MenuActivity::class.java, started(main)).get()

        // Page 1, the season list, with the first tab marked.
        assertEquals(listOf("秋の味覚三貫盛り", "かにみそ軍艦"), column(shown(menu), R.id.item_name))
        assertEquals(R.id.menu_nigiri, selectedTab(menu))

        // The third tab opens page 3, niku.csv: the weekday part of the price in red.
        menu.findViewById<View>(R.id.menu_gunkan2).performClick()
        val niku = shown(menu)
        assertEquals(listOf("炙り牛カルビ", "生ハム"), column(niku, R.id.item_name))
        assertEquals(listOf("165円+税", "110円+税"), column(niku, R.id.item_price))
        val weekday = niku.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.item_descount).text
        assertEquals("(平日150円+税)", weekday.toString())
        assertEquals(0xffd70000.toInt(), (weekday as Spanned).getSpans(0, 1, ForegroundColorSpan::class.java).single().foregroundColor)
        assertEquals(R.id.menu_gunkan2, selectedTab(menu))

        // a7 jumps to page 9, the picture from MENU_PATH.
        menu.a7(menu.findViewById(R.id.menu_hamakko))
        val pager = menu.findViewById<ViewPager>(R.id.menu_pager)
        val picture = (pager.adapter!!.instantiateItem(pager, 9) as Fragment).requireView().findViewById<ImageView>(R.id.ccs)
        idleUntil { picture.drawable != null }
        assertEquals(360, picture.drawable.intrinsicWidth)

        // The third area button opens the area menu.
        val areas = menu.findViewById<View>(R.id.area_all).parent as ViewGroup
        areas.getChildAt(2).performClick()
        val toArea = started(menu)
        assertEquals(AreaMenuActivity::class.java.name, toArea.component!!.className)
        assertEquals(3, toArea.getIntExtra("menu_cd", 0))
    }

    @Test
    fun areaMenuShowsTheRegions() {
        home()
        val area = launch(AreaMenuActivity::class.java, Intent().putExtra("menu_cd", 3)).get()
        assertEquals(listOf("ほたて", "いくら", "日替わり一貫"), column(shown(area), R.id.item_name))

        area.a9(area.findViewById(R.id.menu_kyusyu))
        assertEquals(listOf("さば", "ごまさば", "日替わり一貫"), column(shown(area), R.id.item_name))
        assertEquals(R.id.menu_kyusyu, selectedTab(area))

        area.findViewById<View>(R.id.area_all).performClick()
        val toMenu = started(area)
        assertEquals(MenuActivity::class.java.name, toMenu.component!!.className)
        assertEquals(1, toMenu.getIntExtra("menu_cd", 0))
    }

    /** Hosts [page] reading [csv], written with [rows], and gives its list once each row with a name is bound. */
    private fun read(page: Fragment, csv: String, vararg rows: String): RecyclerView {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.openFileOutput(csv, 0).use { it.write(rows.joinToString("\n").toByteArray()) }
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val list = page.requireView().findViewById<RecyclerView>(R.id.menu_item)
        idleUntil { list.childCount == rows.count { ',' in it } }
        return list
    }

    @Test
    fun pageReadersSplitTheRows() {
        // The category pages: "|" breaks, the price split at "(平" unless it starts there, short rows.
        val nigiri = read(Fragment0a(), "nigiri.csv", "a.jpg,まぐろ,赤身|中とろ,110円+税(平日100円+税)",
            "b.jpg,えび", "c.jpg,いか,説明,(平日のみ)120円", "d.jpg,たこ,説明のみ")
        assertEquals(listOf("110円+税", " ", "(平日のみ)120円", " "), column(nigiri, R.id.item_price))
        assertEquals(listOf("(平日100円+税)", "", "", ""), column(nigiri, R.id.item_descount).map { it.trim() })
        assertEquals(listOf("赤身\n\n中とろ", " ", "説明", "説明のみ"), column(nigiri, R.id.item_description))

        // The area pages give a short row the default price.
        val kanto = read(FragmentArea3(), "kanto.csv", "a.jpg,あなご,煮つめ,165円+税", "b.jpg,日替わり")
        assertEquals(listOf("165円+税", "100円+税"), column(kanto, R.id.item_price))
        assertEquals(listOf("", "(平日90円+税)"), column(kanto, R.id.item_descount).map { it.trim() })

        // The season page puts the price third: "|" is one break there, "※" starts a line.
        val season = read(Fragment6(), "season.csv", "a.jpg,三貫盛り,330円+税|(税込363円),限定※なくなり次第終了")
        assertEquals(listOf("330円+税\n(税込363円)"), column(season, R.id.item_price))
        assertEquals(listOf("限定\n※なくなり次第終了"), column(season, R.id.item_description))

        // A blank line is skipped, and a short row keeps the weekday list in step.
        val area = read(FragmentArea().apply { arguments = Bundle().apply { putString("csv_name", "kanto.csv") } },
            "kanto.csv", "b.jpg,日替わり", "", "a.jpg,あなご,煮つめ,165円+税(平日150円+税)")
        assertEquals(listOf("", "(平日150円+税)"), column(area, R.id.item_descount).map { it.trim() })

        // susi.csv: one entry a row in each list; a price without "(平" stays whole.
        val susi = read(Fragment0(), "susi.csv", "a.jpg,まぐろ,赤身|中とろ,110円+税(平日100円+税)", "b.jpg,えび", "c.jpg,いか,説明,120円+税")
        assertEquals(listOf("110円+税", " ", "120円+税"), column(susi, R.id.item_price))
        assertEquals(listOf("(平日100円+税)", " ", " "), column(susi, R.id.item_descount))
        assertEquals(listOf("赤身\n\n中とろ", " ", "説明"), column(susi, R.id.item_description))

        // A row without a price: zeitaku.csv keeps its description, takeout.csv its place and the rows after it.
        val zeitaku = read(Fragment2(), "zeitaku.csv", "a.jpg,うに,濃厚な甘み", "b.jpg,大とろ,希少部位,330円+税")
        assertEquals(listOf(" ", "330円+税"), column(zeitaku, R.id.item_price))
        assertEquals(listOf("濃厚な甘み", "希少部位"), column(zeitaku, R.id.item_description))
        val takeout = read(Fragment5(), "takeout.csv", "a.jpg,手巻き,,のり付き", "b.jpg,盛り合わせ,1080円(税込)", "c.jpg,お茶")
        assertEquals(listOf(" ", "1080円(税込)", " "), column(takeout, R.id.item_price))
        assertEquals(listOf("のり付き", " ", " "), column(takeout, R.id.item_description))
    }

    @Test
    fun recycledRowShowsItsOwnItem() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = DetailPage()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val list = page.requireView().findViewById<RecyclerView>(R.id.menu_item)
        idleUntil { list.childCount == 2 }
        // The plain row's holder, bound again to the "Detail" item, drops the plain row's description.
        val holder = list.findViewHolderForAdapterPosition(0) as MenuListAdapter.ViewHolder
        (list.adapter as MenuListAdapter).onBindViewHolder(holder, 1)
        assertEquals("", holder.mDescriptionView.text.toString())
    }

    @Test
    fun pagersWrapAround() {
        for ((cls, first, last) in listOf(
            Triple(MenuActivity::class.java, R.id.menu_nigiri, R.id.menu_season),
            Triple(AreaMenuActivity::class.java, R.id.menu_hokkaido, R.id.menu_okinawa))) {
            val activity = launch(cls).get()
            val pager = activity.findViewById<ViewPager>(R.id.menu_pager)
            // Before page 1 comes page 10, after page 10 page 1, each with its tab.
            pager.currentItem = 0
            assertEquals(10, pager.currentItem)
            assertEquals(last, selectedTab(activity))
            pager.currentItem = 11
            assertEquals(1, pager.currentItem)
            assertEquals(first, selectedTab(activity))
        }
    }
}

/** A page of a plain row and a "Detail" row, whose description opens in a dialog. */
class DetailPage : ParentFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
        recycle_view2(arrayListOf("まぐろ", "特上"), arrayListOf("a.jpg", "b.jpg"), arrayListOf("赤身", "本日の特上"),
            arrayListOf("110円+税", "550円+税"), arrayListOf(" ", "Detail"), inflater.inflate(R.layout.fragment_susi, null))
}
