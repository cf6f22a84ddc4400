/*
 * Drives the reservation, ticket, coupon and cancel screens against the test backend, mostly as a
 * logged-in member. Helper functions build the intents a shop row passes (shop, slot) and wait for
 * a started screen of a given class (opened). reserveQueue chains the queue, confirm and complete
 * screens. Tests then compare what the screens show with the records in backend.reservations,
 * backend.shops and backend.coupons. Each screen loads asynchronously, so a test waits for a view
 * to fill before clicking, and it changes backend state before a launch or reload so that the next
 * load sees it.
 */
package com.velvitor.hamanavi

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import com.velvitor.hamanavi.Activity.CouponActivity
import com.velvitor.hamanavi.Activity.LoginFormActivity
import com.velvitor.hamanavi.Activity.MainActivity
import com.velvitor.hamanavi.Activity.Reserve.*
import com.velvitor.hamanavi.Commons.SpinnerArrayAdapter
import com.velvitor.hamanavi.Commons.Utils
import com.velvitor.hamanavi.Dialog.ReviewDialogFragment
import com.velvitor.hamanavi.Dialog.SelectDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.LocalDate

class ReserveTest : AppTest() {

    /**
     * Logs in through logIn and waits until home is started, so the later requests in a test are
     * made as member "1001".
     */
    private fun login() {
        opened(logIn(), MainActivity::class.java)
    }

    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    /**
     * The lookup by name goes through getIdentifier, so calendar cells can be reached by a built
     * name such as "cal_day" plus a number.
     */
    private fun <T : View> Activity.v(name: String): T = findViewById(resources.getIdentifier(name, "id", packageName))
    private fun Activity.text(id: Int) = v<TextView>(id).text.toString()
    /**
     * The arguments are spinner positions, not values: the seat test maps position 3 to the code
     * "0".
     */
    private fun Activity.choose(people: Int, seat: Int) {
        v<Spinner>(R.id.number_spinner).setSelection(people)
        v<Spinner>(R.id.seat_spinner).setSelection(seat)
    }

    /** Waits until [activity] shows the error dialog and no progress dialog. */
    /** The extras a shop row's queue and time buttons pass. */
    private fun shop(id: String) = Intent().putExtra("shop_id", id).putExtra("shop_name", backend.shops.byId[id]!!.data["shop_name"])

    /** A time-slot choice as TimeReserveActivity hands it to the confirm screen. */
    private fun slot(shopId: String, date: String, time: String, night: String? = null) = shop(shopId).putExtra("resv_type", "2")
        .putExtra("resv_num", "2").putExtra("resv_seat_type", "1").putExtra("resv_date", date).putExtra("resv_time", time).putExtra("night", night)

    /** The next screen of class [cls] that [from] started, waited for. */
    private fun opened(from: Activity, cls: Class<*>): Intent {
        // Each nextStartedActivity call takes one intent off the list, so intents of other classes
        // that came first are skipped until one of class cls turns up.
        var intent: Intent? = null
        idleUntil { intent = shadowOf(from).nextStartedActivity; intent?.component?.className == cls.name }
        return intent!!
    }

    /** Books [people] in [shopId]'s queue through the queue and confirm screens: the complete screen's intent. */
    private fun reserveQueue(shopId: String, people: Int = 2): Intent {
        val atom = launch(AtomReserveActivity::class.java, shop(shopId)).get()
        idleUntil { atom.text(R.id.waits).isNotEmpty() }
        atom.choose(people, 1)
        // Comfirm is called directly, as the button's click handler would be; the view is only its
        // argument.
        atom.Comfirm(atom.v(R.id.waits))
        val confirm = launch(ReserveConfirmActivity::class.java, opened(atom, ReserveConfirmActivity::class.java)).get()
        assertEquals("${people}名", confirm.text(R.id.number_people_txt))
        confirm.Complete(confirm.v(R.id.shop_name))
        return opened(confirm, ReserveCompleteActivity::class.java)
    }

    @Test
    fun queueReservationTakesAPlaceInTheShopsQueue() {
        login()
        // The queue length is read before booking so that its growth by one can be checked.
        val waiting = backend.shops.byId["101"]!!.data["shop_wait_num"]!!.toInt()
        val resv = backend.reservations.current[reserveQueue("101", 3).getStringExtra("resv_id")]!!
        // These are the member's id, the queue kind "1", the party size and the seat code for
        // position 1.
        assertEquals(listOf("1001", "1", "3", "1"), listOf(resv.user_id, resv.resv_kind, resv.resv_num, resv.resv_seat_type))
        assertEquals("${waiting + 1}", backend.shops.byId["101"]!!.data["shop_wait_num"])
    }

    @Test
    fun timeReservationBooksTheChosenDayAndSlot() {
        login()
        val time = launch(TimeReserveActivity::class.java, shop("101")).get()
        val tomorrow = "${LocalDate.now().plusDays(1)}"
        // dayOfWeek runs from 1 (Monday) to 7 (Sunday), and % 7 turns Sunday into 0. On a
        // Wednesday, 3 % 7 + 2 = 5, which is tomorrow's cell, because today sits at week + 1.
        val cell = LocalDate.now().dayOfWeek.value % 7 + 2
        // A cell gets a tag once the calendar has loaded and the day is open, so this waits for
        // tomorrow to be bookable.
        idleUntil { time.v<View>("cal_day_text$cell").tag != null }
        time.choose(2, 1)
        time.v<View>("cal_day$cell").performClick()
        // The time buttons appear only after a day has been clicked and its slots have loaded.
        idleUntil { time.v<View>(R.id.time18_15).visibility == View.VISIBLE }
        time.v<View>(R.id.time18_15).performClick()
        val toConfirm = opened(time, ReserveConfirmActivity::class.java)
        assertEquals(listOf("2", tomorrow, "18:15"), listOf("resv_type", "resv_date", "resv_time").map { toConfirm.getStringExtra(it) })
        val confirm = launch(ReserveConfirmActivity::class.java, toConfirm).get()
        // The confirm screen shows the date in the form Utils.Wareki gives, followed directly by
        // the time.
        assertEquals(Utils.Wareki(tomorrow) + "18:15", confirm.text(R.id.specifi_txt))
        confirm.Complete(confirm.v(R.id.shop_name))
        val resv = backend.reservations.current[opened(confirm, ReserveCompleteActivity::class.java).getStringExtra("resv_id")]!!
        assertEquals(listOf("2", tomorrow, "18:15"), listOf(resv.resv_kind, resv.resv_date, resv.resv_time))
    }

    @Test
    fun completeShowsTicketWaitAndPassCodeAndAsksForAReviewFromTheSecondVisit() {
        login()
        val toComplete = reserveQueue("106")
        val resv = backend.reservations.current[toComplete.getStringExtra("resv_id")]!!
        val complete = launch(ReserveCompleteActivity::class.java, toComplete).get()
        idleUntil { complete.text(R.id.recv_no).isNotEmpty() }
        // After booking, the shop's count includes this reservation, so the wait shown is that
        // count minus one: the groups ahead.
        assertEquals(listOf(resv.resv_ticket_no, "パスワード", resv.pepper_code, "${backend.shops.byId["106"]!!.data["shop_wait_num"]!!.toInt() - 1}"),
            listOf(R.id.recv_no, R.id.item_no, R.id.item_name, R.id.wait_num_txt).map { complete.text(it) })
        // The shop calls the groups ahead; a reload shows it.
        backend.reservations.current.values.removeIf { it.user_id == null }
        complete.v<View>(R.id.reload).performClick()
        idleUntil { complete.text(R.id.wait_num_txt) == "0" }
        // The first opening of the complete screen asks for no review; the second opening with the
        // same intent does.
        assertTrue(complete.supportFragmentManager.fragments.none { it is ReviewDialogFragment })
        val again = launch(ReserveCompleteActivity::class.java, toComplete).get()
        idleUntil { again.supportFragmentManager.fragments.any { it is ReviewDialogFragment } }
    }

    @Test
    fun homeRowOpensTheDetailWhoseCancelRemovesTheReservation() {
        login()
        val id = reserveQueue("103").getStringExtra("resv_id")
        val main = launch(MainActivity::class.java).get()
        val rows = main.v<LinearLayout>(R.id.reserve_area)
        idleUntil { rows.childCount == 1 }
        rows.getChildAt(0).performClick()
        val detail = launch(ReserveDetailActivity::class.java, opened(main, ReserveDetailActivity::class.java)).get()
        idleUntil { detail.text(R.id.recv_no).isNotEmpty() }
        // Shop 103 checks guests in with a QR code.
        assertEquals(View.VISIBLE, detail.v<View>(R.id.check_inqr).visibility)
        detail.v<View>(R.id.back_btn).performClick()
        var select: SelectDialogFragment? = null
        // The cancel button opens a SelectDialogFragment asynchronously, so the fragment is kept
        // once found and its ok button is clicked.
        idleUntil { select = detail.supportFragmentManager.fragments.filterIsInstance<SelectDialogFragment>().firstOrNull(); select != null }
        select!!.dialog!!.findViewById<View>(R.id.ok).performClick()
        val home = launch(MainActivity::class.java, opened(detail, MainActivity::class.java)).get()
        // The record is gone from the backend by the time home has been started.
        assertNull(backend.reservations.current[id])
        // Two entries in image_list mark home as loaded, so the empty reserve_area is read after
        // the reload.
        idleUntil { home.v<LinearLayout>(R.id.image_list).childCount == 2 }
        assertEquals(0, home.v<LinearLayout>(R.id.reserve_area).childCount)
    }

    @Test
    fun aCancelThatCannotReachTheServerShowsTheError() {
        login()
        val id = reserveQueue("103").getStringExtra("resv_id")
        val detail = launch(ReserveDetailActivity::class.java, Intent().putExtra("resv_id", id)).get()
        idleUntil { detail.text(R.id.recv_no).isNotEmpty() }
        // With the backend stopped, the cancel request cannot reach a server.
        backend.stop()
        detail.v<View>(R.id.back_btn).performClick()
        var select: SelectDialogFragment? = null
        idleUntil { select = detail.supportFragmentManager.fragments.filterIsInstance<SelectDialogFragment>().firstOrNull(); select != null }
        select!!.dialog!!.findViewById<View>(R.id.ok).performClick()
        detail.showsError()
    }

    @Test
    fun ticketNumberClaimsAWalkInsPlace() {
        login()
        // A walk-in is a record with no user id. Its ticket number is what a member claims.
        val walkIn = backend.reservations.current.values.first { it.user_id == null }
        val ticket = launch(ReserveTicketActivity::class.java).get()
        // "999" matches no record, so the name error appears and no screen opens.
        ticket.v<EditText>(R.id.name_mei_text).setText("999")
        ticket.submit(ticket.v(R.id.name_mei_text))
        idleUntil { ticket.v<View>(R.id.name_mei_err).visibility == View.VISIBLE }
        ticket.v<EditText>(R.id.name_mei_text).setText(walkIn.ticket_no)
        ticket.submit(ticket.v(R.id.name_mei_text))
        val confirm = launch(TicketConfirmActivity::class.java, opened(ticket, TicketConfirmActivity::class.java)).get()
        assertEquals(walkIn.ticket_no, confirm.text(R.id.ticket_no))
        confirm.submit(confirm.v(R.id.ticket_no))
        assertEquals(walkIn.resv_id, opened(confirm, ReserveCompleteActivity::class.java).getStringExtra("resv_id"))
        // Claiming writes the member's id into the walk-in record itself.
        assertEquals("1001", walkIn.user_id)
    }

    @Test
    fun couponsShowTheMembersCardsAndCountTheOnesInUse() {
        login()
        val end = LocalDate.now().plusDays(7)
        // Coupon 2 ends a week ahead at 12:30. The screen writes this as "PM 00:30", with the noon
        // hour shown as 00.
        backend.coupons.byId["2"]!!.view_end_date = "$end 12:30:00"
        val coupon = launch(CouponActivity::class.java).get()
        val list = coupon.v<LinearLayout>(R.id.couponlist)
        // The third coupon has ended.
        idleUntil { list.childCount == 2 }
        // The second ends at noon.
        assertEquals("%02d月%02d日 PM 00:30".format(end.monthValue, end.dayOfMonth), list.getChildAt(1).findViewById<TextView>(R.id.limit_date).text.toString())
        // The use button is found by its tag "0". A first click shows the barcode and a 1/2
        // counter, and a second click hides the counter box.
        val use = list.getChildAt(0).findViewWithTag<TextView>("0")
        use.performClick()
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.barcode_img).visibility)
        assertEquals("1/2", coupon.text(R.id.counter))
        use.performClick()
        assertEquals(View.GONE, coupon.v<View>(R.id.counter_box).visibility)
        // UseCoupon is called with coupon id "1". The backend's unused list for member 1001 then
        // drops it.
        coupon.UseCoupon("1")
        idleUntil { backend.coupons.unused["1001"] == listOf("2", "3") }
    }

    @Test
    fun partySizeAndCounterSeatsLimitEachOther() {
        login()
        // The shop's counter seat count limits the party sizes that counter positions allow.
        val counter = backend.shops.byId["102"]!!.data["seat_counter"]!!.toInt()
        val atom = launch(AtomReserveActivity::class.java, shop("102")).get()
        idleUntil { atom.text(R.id.waits).isNotEmpty() }
        val number = atom.v<Spinner>(R.id.number_spinner)
        val seat = atom.v<Spinner>(R.id.seat_spinner)
        // Both are required.
        atom.Comfirm(number)
        assertEquals(View.VISIBLE, atom.v<View>(R.id.number_err).visibility)
        number.setSelection(counter + 1)
        atom.Comfirm(number)
        assertEquals(View.VISIBLE, atom.v<View>(R.id.seat_err).visibility)
        // Neither failed attempt started the confirm screen.
        assertNull(shadowOf(atom).nextStartedActivity)
        val seats = seat.adapter as SpinnerArrayAdapter
        // A party of counter + 1 disables seat positions 2 and 3 and leaves position 1 enabled. At
        // exactly counter, both positions are enabled again.
        idleUntil { !seats.isEnabled(2) }
        assertEquals(listOf(true, false, false), (1..3).map { seats.isEnabled(it) })
        number.setSelection(counter)
        idleUntil { seats.isEnabled(2) && seats.isEnabled(3) }
        val people = number.adapter as SpinnerArrayAdapter
        seat.setSelection(2)
        // Choosing seat position 2 in turn disables party sizes above counter, while 12 stays
        // disabled. Going back to position 1 enables them again.
        idleUntil { !people.isEnabled(counter + 1) }
        assertTrue(people.isEnabled(counter) && !people.isEnabled(12))
        seat.setSelection(1)
        idleUntil { people.isEnabled(counter + 1) }
    }

    @Test
    fun seatPositionsAreSentAsCodesThatTheConfirmScreenNames() {
        login()
        val atom = launch(AtomReserveActivity::class.java, shop("101")).get()
        idleUntil { atom.text(R.id.waits).isNotEmpty() }
        val names = atom.resources.getStringArray(R.array.seat_type)
        // Positions and codes differ, since position 3 is sent as "0". The confirm screen still
        // shows the seat_type name at the chosen position.
        for ((position, code) in listOf(1 to "1", 2 to "2", 3 to "0")) {
            atom.choose(1, position)
            atom.Comfirm(atom.v(R.id.waits))
            val toConfirm = opened(atom, ReserveConfirmActivity::class.java)
            assertEquals(code, toConfirm.getStringExtra("resv_seat_type"))
            assertEquals(names[position], launch(ReserveConfirmActivity::class.java, toConfirm).get().text(R.id.number_seat_type_txt))
        }
    }

    @Test
    fun nightNoticeShowsForANightShopFrom21To3() {
        login()
        // notice opens the confirm screen for shop 102 with the night flag and a time. The label
        // shows at 21:00 and 03:30 but not at 04:00 or 20:45, and never when the flag is "0".
        fun notice(night: String, time: String) =
            launch(ReserveConfirmActivity::class.java, slot("102", "2030-01-01", time, night)).get().v<View>(R.id.label7).visibility
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE),
            listOf(notice("1", "21:00"), notice("1", "03:30"), notice("1", "04:00"), notice("1", "20:45"), notice("0", "21:00")))
    }

    @Test
    fun calendarMarksOpenDaysAndASlotOnceTakenCanNoLongerBeChosen() {
        login()
        val time = launch(TimeReserveActivity::class.java, shop("105")).get()
        val closed = backend.reservations.rules["105"]!!.closed_weekdays
        // This is the same weekday index as the cell sum above, so day(i) is cell week + i + 1,
        // the day i days ahead.
        val week = LocalDate.now().dayOfWeek.value % 7
        fun day(i: Int) = time.v<TextView>("cal_day_text${week + i + 1}")
        idleUntil { (1..14).any { day(it).tag != null } }
        // Each of the next 14 days is tagged exactly when its weekday (0 for Sunday to 6 for
        // Saturday) is not in the shop's closed_weekdays.
        for (i in 1..14) assertEquals(LocalDate.now().plusDays(i.toLong()).dayOfWeek.value % 7 !in closed, day(i).tag != null)
        // The calendar shows once both the party size and the seat are chosen.
        assertEquals(View.GONE, time.v<View>(R.id.caleder_list_id).visibility)
        time.choose(2, 1)
        idleUntil { time.v<View>(R.id.caleder_list_id).visibility == View.VISIBLE }
        // It scrolls into view, and not again at each later layout.
        val body = time.v<ScrollView>(R.id.main_body)
        idleUntil { body.scrollY > 0 }
        // Scrolling back to the top and laying out again twice, then staying at 0, shows that the
        // calendar scrolls into view only once.
        repeat(2) { body.scrollTo(0, 0); body.requestLayout(); idleUntil { !body.isLayoutRequested } }
        assertEquals(0, body.scrollY)
        val open = (1..14).first { day(it).tag != null }
        val ten = time.v<TextView>(R.id.time10_00)
        time.v<View>("cal_day${week + open + 1}").performClick()
        idleUntil { ten.visibility == View.VISIBLE }
        // A booking takes 10:00 that day (the shop holds one booking a slot).
        val confirm = launch(ReserveConfirmActivity::class.java, slot("105", day(open).tag as String, "10:00")).get()
        confirm.Complete(ten)
        opened(confirm, ReserveCompleteActivity::class.java)
        time.v<View>("cal_day${week + open + 1}").performClick()
        // Clicking the day again reloads its slots, and the taken 10:00 slot gets the day_rdus
        // background.
        idleUntil { shadowOf(ten.background).createdFromResId == R.drawable.day_rdus }
        ten.performClick()
        // Tapping the taken slot starts no screen.
        assertNull(shadowOf(time).nextStartedActivity)
    }

    @Test
    fun aDayWhoseTimesAreRefusedShowsTheError() {
        login()
        val time = launch(TimeReserveActivity::class.java, shop("101")).get()
        val cell = LocalDate.now().dayOfWeek.value % 7 + 2
        idleUntil { time.v<View>("cal_day_text$cell").tag != null }
        time.choose(2, 1)
        // The shop has closed meanwhile.
        backend.shops.byId.remove("101")
        time.v<View>("cal_day$cell").performClick()
        time.showsError()
    }

    @Test
    fun guestsAreSentToLogIn() {
        for (cls in listOf(ReserveConfirmActivity::class.java, ReserveCompleteActivity::class.java, ReserveDetailActivity::class.java,
                ReserveTicketActivity::class.java, TicketConfirmActivity::class.java, TicketComleteActivity::class.java,
                ReserveCompletebkActivity::class.java)) {
            // Each screen is only created, with no login before it, so it has to turn the guest
            // away already in onCreate.
            val activity = Robolectric.buildActivity(cls).create().get()
            // Android throws SuperNotCalledException for an onCreate that skips super.onCreate.
            assertTrue(ReflectionHelpers.getField<Boolean>(activity, "mCalled") && activity.isFinishing)
            // Besides finishing, each screen must start the login form.
            assertEquals(LoginFormActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }
}
