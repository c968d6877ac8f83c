/*
 * Robolectric tests that drive the attendance screen against the test server held by
 * ServerTestBase. Each test signs in, taps a home tile and starts the screen with the intent that
 * tile fires. It then compares the calendar grid, the four counters and the summary with what the
 * server reports for the same month. Helpers wait on the main looper and on view state, and leave
 * requests go through the real form and date picker dialogs.
 */
package cyvodor.webschool

import android.app.DatePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cyvodor.webschool.New.Activity.AttendanceActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar

/** The home screen that a sign-in opens. */
fun ServerTestBase.home(i: Intent): AppCompatActivity {
    // The class is taken from the intent's component, so this starts whichever home the sign-in
    // chose.
    @Suppress("UNCHECKED_CAST")
    return start(Class.forName(i.component!!.className) as Class<AppCompatActivity>, i)
}

/** Taps a tile of the home screen that a sign-in opens; gives the intent it starts. */
fun ServerTestBase.tile(i: Intent, tile: Int): Intent = home(i).let { h ->
    h.supportFragmentManager.findFragmentByTag("1")!!.requireView().findViewById<View>(tile).performClick()
    // Robolectric records started activities instead of launching them; this returns the intent
    // the tile's click started.
    shadowOf(h).nextStartedActivity
}

/** Attendance and leave, opened from the home tiles, against the stand-in server. */
class AttendanceTest : ServerTestBase() {
    val fmt = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Maps each server attendance type to the drawable a grid cell gets; the order of the values
     * matches counts.
     */
    val bg = mapOf("present" to R.drawable.ic_round_green, "absent" to R.drawable.ic_round_red,
        "leave" to R.drawable.ic_round_orange, "holiday" to R.drawable.ic_round_sky)
    val counts = listOf(R.id.present, R.id.absent, R.id.leave, R.id.holiday)


    fun open(home: Intent, tile: Int) = loaded(start(AttendanceActivity::class.java, tile(home, tile)))

    fun loaded(a: AttendanceActivity) = a.also { waitFor { text(a, R.id.total_att_days).isNotEmpty() } }
    fun text(a: AttendanceActivity, id: Int) = a.findViewById<TextView>(id).text.toString()
    fun grid(a: AttendanceActivity) = a.findViewById<GridView>(R.id.calendar_grid)
    /**
     * The grid has 42 cells. This gives the first cell whose date is d and throws if the month
     * shown does not include d.
     */
    fun cell(a: AttendanceActivity, d: String) = (0 until 42).first { fmt.format(grid(a).adapter.getItem(it)) == d }
    fun day(c: Calendar, n: Int) = (c.clone() as Calendar).apply { add(Calendar.DATE, n) }

    /** Chooses c's year and month in the spinners and waits for that month. */
    fun show(a: AttendanceActivity, c: Calendar) {
        // c[1] is YEAR and c[2] is the 0-based MONTH, which match the year list's strings and the
        // month spinner's positions.
        a.findViewById<Spinner>(R.id.year).setSelection(Wschool.year.indexOf("${c[1]}"))
        a.findViewById<Spinner>(R.id.mnth).setSelection(c[2])
        shadowOf(getMainLooper()).idle()
        waitFor { a.findViewById<View>(R.id.progress).visibility == View.GONE }
    }

    /** The grid's coloured days, the four counts and the summary are the server's for c's month. */
    fun assertShows(a: AttendanceActivity, user: String, c: Calendar): JSONObject {
        // Asks the server directly for the same month, adding 1 because Calendar months are
        // 0-based: for March c[2] is 2 and the query says 3.
        val r = JSONObject(URL(server.url() + "index.php/core/api/monthly_attdet?username=$user&month=${c[2] + 1}&year=${c[1]}").readText())
        val rlt = r.getJSONArray("rlt")
        val want = (0 until rlt.length()).associate { rlt.getJSONObject(it).let { d -> d.getString("date") to bg[d.getString("type")] } }
        val g = grid(a)
        // Only cells with a background are collected, so a day with no server row must have none,
        // and each coloured cell must carry its server type's drawable.
        assertEquals(want, (0 until 42).mapNotNull { i ->
            g.adapter.getView(i, null, g).findViewById<View>(R.id.date_text).background
                ?.let { fmt.format(g.adapter.getItem(i)) to shadowOf(it).createdFromResId }
        }.toMap())
        // Each counter must equal the number of days of its type, in the order present, absent,
        // leave, holiday.
        assertEquals(bg.values.map { id -> "${want.values.count { it == id }}" }, counts.map { text(a, it) })
        if (rlt.length() > 0) r.getJSONObject("summary").run {
            assertEquals(listOf(get("total_days"), get("total_days_present"), get("att_percent")),
                listOf(R.id.total_att_days, R.id.total_present_days, R.id.annual_percentage).map { text(a, it) })
        }
        return r
    }

    /** Fills the leave form (several days when to is given) and submits it; gives the message shown. */
    fun apply(a: AttendanceActivity, from: Calendar, to: Calendar? = null, reason: String = "Trip", cat: Int = 0): String? {
        a.findViewById<View>(R.id.fab).performClick()
        val d = a.dialog!!
        d.findViewById<View>(if (to == null) R.id.one_dy else R.id.mul_dy).performClick()
        // Each date field opens a DatePickerDialog; c[5] is DAY_OF_MONTH, and the positive button
        // writes the date back into the form.
        for ((v, c) in listOfNotNull(R.id.date_frm to from, to?.let { R.id.date_to to it })) {
            d.findViewById<View>(v).performClick()
            (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(c[1], c[2], c[5]); getButton(BUTTON_POSITIVE).performClick() }
        }
        d.findViewById<Spinner>(R.id.leave_typ).setSelection(cat)
        d.findViewById<EditText>(R.id.reason).setText(reason)
        shadowOf(getMainLooper()).idle()
        // Counts the toasts before submitting, so the wait ends only on a new toast.
        val n = ShadowToast.shownToastCount()
        d.findViewById<View>(R.id.submit).performClick()
        waitFor { ShadowToast.shownToastCount() > n }
        return toast()
    }

    @Test
    fun guardianSeesMonthsColouredWithCountsAndTapsADay() {
        val a = open(signInGuardian(), R.id.attendanceCV)
        val c = Calendar.getInstance()
        assertEquals(listOf("Attendance", c[2], "${c[1]}"), listOf(text(a, R.id.toolbar_tittle),
            a.findViewById<Spinner>(R.id.mnth).selectedItemPosition, a.findViewById<Spinner>(R.id.year).selectedItem))
        val rlt = assertShows(a, "parent1&studentid=student1", c).getJSONArray("rlt")
        val d = (0 until rlt.length()).map { rlt.getJSONObject(it) }.first { it.getString("description") != "" }
        grid(a).performItemClick(null, cell(a, d.getString("date")), 0)
        assertEquals(d.getString("type").uppercase(), text(a, R.id.todayTitleTV).substringAfter(" - "))
        assertEquals(d.getString("description"), text(a, R.id.todayTV))
        c.add(Calendar.MONTH, -1)
        show(a, c)
        assertShows(a, "parent1&studentid=student1", c)
    }

    @Test
    fun studentAppliesOneDayOnceAndSeesItAsLeave() {
        val a = open(signIn("student3", "student123"), R.id.attendanceCV)
        var d = Calendar.getInstance()
        // When today is a Sunday, the following day is used instead.
        if (d[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY) d = day(d, 1)
        assertEquals(a.getString(R.string.leave_applied), apply(a, d))
        // A second request for the same day must be refused with its own message.
        assertEquals(a.getString(R.string.leave_already_applied), apply(a, d))
        // Moving 40 days away and back makes the screen fetch the month again, so the new leave
        // must come from the server.
        show(a, day(d, -40))
        show(a, d)
        grid(a).performItemClick(null, cell(a, fmt.format(d.time)), 0)
        assertEquals("LEAVE", text(a, R.id.todayTitleTV).substringAfter(" - "))
        assertEquals("Trip", text(a, R.id.todayTV))
        assertShows(a, "student3", d)
    }

    @Test
    fun leaveFormChecksReasonAndDates() {
        val a = open(signIn("student3", "student123"), R.id.attendanceCV)
        val d = Calendar.getInstance()
        assertEquals(a.getString(R.string.enter_all_fields), apply(a, d, reason = ""))
        // An end date before the start date and equal dates in several-days mode are both refused;
        // only the three-day span is stored.
        assertEquals(a.getString(R.string.end_date_validation), apply(a, day(d, 1), d))
        assertEquals(a.getString(R.string.dates_are_equal_), apply(a, d, d))
        assertEquals(a.getString(R.string.leave_applied), apply(a, d, day(d, 2)))
        // Index 2 is taken as the new leave, so the server state must already hold two leaves.
        assertEquals("${fmt.format(d.time)} ${fmt.format(day(d, 2).time)}",
            server.state().getJSONArray("leaves").getJSONObject(2).run { "${get("fromdate")} ${get("todate")}" })
    }

    @Test
    fun employeeAppliesLeaveWithTheChosenCategory() {
        val a = open(signIn("teacher1", "teacher123"), R.id.empLeaveCV)
        assertEquals("Leave", text(a, R.id.toolbar_tittle))
        // Waits until more than the placeholder entry is in the category list.
        waitFor { a.leaveCategories.size > 1 }
        assertEquals(a.getString(R.string.leave_applied), apply(a, Calendar.getInstance(), cat = 2))
        val sp = a.dialog!!.findViewById<Spinner>(R.id.leave_typ)
        // Position 2, picked above, is Sick Leave, and the stored row carries category id 2.
        assertEquals(listOf("Select leave category", "Casual Leave", "Sick Leave", "Earned Leave"), (0 until sp.count).map { sp.getItemAtPosition(it) })
        assertEquals("teacher1 2", server.state().getJSONArray("leaves").getJSONObject(2).run { "${get("userid")} ${get("leavecategoryid")}" })
    }

    @Test
    fun emptyOrFailedMonthCountsNothingAndLaterMonthsAreRefused() {
        signIn("student3", "student123")
        val c = Calendar.getInstance()
        val before = (c.clone() as Calendar).apply { add(Calendar.MONTH, -1) }
        // Three years around the current one, so spinner position 2 is next year.
        Wschool.year.run { clear(); add("${c[1] - 1}"); add("${c[1]}"); add("${c[1] + 1}") }
        val a = loaded(start(AttendanceActivity::class.java))
        show(a, before)
        val from = server.state().getString("attendance_from")
        // A start date far in the future leaves this month with no rows, so the grid must show no
        // coloured cell and every counter must read 0.
        server.state().put("attendance_from", "2999-01-01")
        show(a, c)
        assertShows(a, "student3", c)
        server.state().put("attendance_from", from)
        show(a, before)
        // With refuseAll in force, the month shown next must still leave all four counters at 0.
        refuseAll()
        show(a, c)
        assertEquals(listOf("0", "0", "0", "0"), counts.map { text(a, it) })
        // Next year is a later month, which the screen refuses with a toast and without showing
        // progress.
        a.findViewById<Spinner>(R.id.year).setSelection(2)
        shadowOf(getMainLooper()).idle()
        assertEquals("Only available for past months", toast())
        assertEquals(View.GONE, a.findViewById<View>(R.id.progress).visibility)
        // Builds the calendar view on its own with a one-year list and checks that it still lays
        // out all 42 cells.
        AttendanceCalendarView(a).run {
            settoolbar(arrayListOf("${c[1]}"))
            updateCalendar()
            assertEquals(42, findViewById<GridView>(R.id.calendar_grid).adapter.count)
        }
    }
}
