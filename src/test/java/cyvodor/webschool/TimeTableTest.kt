/*
 * Tests the week time table screen: its seven day tabs starting with Monday, and each day's
 * periods read from freshly bound view holders. It also covers opening on a chosen day from the
 * class room, the employee's view of course and batch, and the live-class button that works only
 * during its period. day moves the pager and waits for that day's fragment to show periods or its
 * empty view. holders and rows build on day, so each call selects the day again.
 */
package cyvodor.webschool

import android.os.Looper.getMainLooper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import cyvodor.webschool.New.Activity.TimeTable
import cyvodor.webschool.New.Adaptor.ViewHolderDayTimetable
import cyvodor.webschool.New.Fragment.DayTimeTable
import cyvodor.webschool.utils.PreferenceUtils
import cyvodor.webschool.utils.ViewPagerAdapter
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.SimpleTimeZone
import java.util.TimeZone

/** The week's time table, opened from the home tile or the class room, against the stand-in server. */
class TimeTableTest : ServerTestBase() {

    /** Shows day i's tab and waits for its periods or its empty state. */
    fun day(t: TimeTable, i: Int): DayTimeTable {
        val pager = t.findViewById<ViewPager>(R.id.viewPager)
        pager.currentItem = i
        // Runs the page change so the fragment for day i is created before it is read.
        shadowOf(getMainLooper()).idle()
        val f = (pager.adapter as ViewPagerAdapter).getItem(i) as DayTimeTable
        // Both views are nullable until the fragment's view exists, hence the safe calls.
        waitFor { f.timetableRV?.adapter != null || f.noData?.visibility == View.VISIBLE }
        return f
    }

    fun holders(t: TimeTable, i: Int): List<ViewHolderDayTimetable> {
        val rv = day(t, i).timetableRV!!
        val a = rv.adapter ?: return listOf()
        // Binds a fresh holder per position, so the result does not rely on the list's layout.
        return (0 until a.itemCount).map { a.createViewHolder(rv, 0).also { h -> a.bindViewHolder(h, it) } as ViewHolderDayTimetable }
    }

    /** Each period as shown: subject code, teacher or class, time, whether the live-class button shows. */
    fun rows(t: TimeTable, i: Int) = holders(t, i).map { "${it.subject.text}|${it.name.text}|${it.time.text}|${it.video.visibility == View.VISIBLE}" }

    @Test
    fun tileOpensTheWeekMondayFirstWithEachDaysPeriods() {
        val t = start(TimeTable::class.java, tile(signIn("student3", "student123"), R.id.timetableCV))
        val tabs = t.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"), (0 until tabs.tabCount).map { "${tabs.getTabAt(it)!!.text}" })
        assertEquals(0, t.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals(listOf("MAT|Priya Menon|09:00 AM - 09:45 AM|true", "ENG|Suresh Das|10:00 AM - 10:45 AM|false",
            "SCI|Lakshmi Iyer|11:00 AM - 11:45 AM|false"), rows(t, 0))
        // The first period's subject code sits on the pink gradient.
        assertEquals(R.drawable.ic_gradient_pink, shadowOf(holders(t, 0)[0].subject.background).createdFromResId)
        assertEquals(listOf("HIN|Lakshmi Iyer|09:00 AM - 09:45 AM|false", "ENG|Suresh Das|10:00 AM - 10:45 AM|false"), rows(t, 3))
        // Sunday, at index 6, has no periods and shows the empty view.
        assertEquals(listOf<String>(), rows(t, 6))
        assertEquals(View.VISIBLE, day(t, 6).noData!!.visibility)
    }

    @Test
    fun classRoomDayOpensTheTimeTableOnThatDay() {
        // Picks the guardian's second student.
        val h = home(signInGuardian(1))
        // The home fragment tagged "3" holds the week list.
        val rv = h.supportFragmentManager.findFragmentByTag("3")!!.requireView().findViewById<RecyclerView>(R.id.weekRV)
        waitFor { rv.adapter != null }
        val a = rv.adapter!!
        // Binds position 2 into a new holder and taps its card, as tapping the third day would.
        a.createViewHolder(rv, 0).also { a.bindViewHolder(it, 2) }.itemView.findViewById<View>(R.id.cardView).performClick()
        val t = start(TimeTable::class.java, shadowOf(h).nextStartedActivity)
        // The time table opens on index 2, the day that was tapped.
        assertEquals(2, t.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals(listOf("MAT|Priya Menon|11:00 AM - 11:45 AM|false"), rows(t, 2))
    }

    @Test
    fun employeeSeesCourseAndBatchOfEachPeriod() {
        val t = start(TimeTable::class.java, tile(signIn("teacher1", "teacher123"), R.id.empTimetableCV))
        // For a teacher, the second column shows course and batch instead of a teacher name.
        assertEquals(listOf("MAT|Grade 5 - A|09:00 AM - 09:45 AM|true", "MAT|Grade 8 - B|10:00 AM - 10:45 AM|false"), rows(t, 0))
    }

    @Test
    fun liveClassButtonOpensTheLinkOnlyDuringThePeriod() {
        // Replaces the periods with four Monday ones, three with a link and the last without.
        server.state().put("periods", JSONArray(listOf(listOf("11:30 AM", "11:40 AM", "https://meet.example.org/1"),
            listOf("11:50 AM", "12:10 PM", "https://meet.example.org/2"), listOf("12:30 PM", "12:40 PM", "https://meet.example.org/3"),
            listOf("12:50 PM", "01:00 PM", null)).map { (start, end, link) ->
            JSONObject(mapOf("day" to "Monday", "start" to start, "end" to end, "sub_code" to "MAT", "course" to "Grade 5",
                "batch" to "A", "teacher" to "teacher1") + if (link != null) mapOf("class_url" to link) else mapOf())
        }))
        val home = signIn("student3", "student123")
        // Arabic is set before the screen opens; the toasts below still expect the times as
        // written in the periods.
        PreferenceUtils.setLanguage(RuntimeEnvironment.getApplication(), "ar")
        val t = start(TimeTable::class.java, tile(home, R.id.timetableCV))
        val r = holders(t, 0)
        // The live-class button shows only for periods with a link.
        assertEquals(listOf(true, true, true, false), r.map { it.video.visibility == View.VISIBLE })
        assertEquals("ar", java.util.Locale.getDefault().language)
        // The taps read the clock in a time zone in which it is now noon, so the periods never wrap past midnight.
        val zone = TimeZone.getDefault()
        // The offset is noon minus the current UTC second of the day, in milliseconds. At 09:00
        // UTC it is (43200 - 32400) * 1000, three hours, so local time reads 12:00.
        TimeZone.setDefault(SimpleTimeZone((43200 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay()) * 1000, "noon"))
        try {
            r[0].video.performClick()
            // The period 11:30 to 11:40 ended before noon.
            assertEquals("Live class had end at 11:40 AM", toast())
            r[2].video.performClick()
            // The period 12:30 to 12:40 has not begun.
            assertEquals("Live class not yet started, will start at12:30 PM", toast())
            r[1].video.performClick()
            // The period 11:50 to 12:10 spans noon, so its link is started.
            assertEquals("https://meet.example.org/2", shadowOf(t).nextStartedActivity.dataString)
        } finally {
            // Time zone and locale are JVM-wide, so both are put back even when an assertion
            // fails.
            TimeZone.setDefault(zone)
            java.util.Locale.setDefault(java.util.Locale.ENGLISH)
        }
    }
}
