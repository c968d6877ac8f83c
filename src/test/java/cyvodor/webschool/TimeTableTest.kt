package cyvodor.webschool

import android.os.Looper.getMainLooper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import cyvodor.webschool.New.Activity.TimeTable
import cyvodor.webschool.New.Adaptor.ViewHolderDayTimetable
import cyvodor.webschool.New.Fragment.DayTimeTable
import cyvodor.webschool.utils.ViewPagerAdapter
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/** The week's time table, opened from the home tile or the class room, against the stand-in server. */
class TimeTableTest : ServerTestBase() {

    /** Shows day i's tab and waits for its periods or its empty state. */
    fun day(t: TimeTable, i: Int): DayTimeTable {
        val pager = t.findViewById<ViewPager>(R.id.viewPager)
        pager.currentItem = i
        shadowOf(getMainLooper()).idle()
        val f = (pager.adapter as ViewPagerAdapter).getItem(i) as DayTimeTable
        waitFor { f.timetableRV?.adapter != null || f.noData?.visibility == View.VISIBLE }
        return f
    }

    fun holders(t: TimeTable, i: Int): List<ViewHolderDayTimetable> {
        val rv = day(t, i).timetableRV!!
        val a = rv.adapter ?: return listOf()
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
        assertEquals(R.drawable.ic_gradient_pink, shadowOf(holders(t, 0)[0].subject.background).createdFromResId)
        assertEquals(listOf("HIN|Lakshmi Iyer|09:00 AM - 09:45 AM|false", "ENG|Suresh Das|10:00 AM - 10:45 AM|false"), rows(t, 3))
        assertEquals(listOf<String>(), rows(t, 6))
        assertEquals(View.VISIBLE, day(t, 6).noData!!.visibility)
    }

    @Test
    fun classRoomDayOpensTheTimeTableOnThatDay() {
        val h = home(signInGuardian(1))
        val rv = h.supportFragmentManager.findFragmentByTag("3")!!.requireView().findViewById<RecyclerView>(R.id.weekRV)
        waitFor { rv.adapter != null }
        val a = rv.adapter!!
        a.createViewHolder(rv, 0).also { a.bindViewHolder(it, 2) }.itemView.findViewById<View>(R.id.cardView).performClick()
        val t = start(TimeTable::class.java, shadowOf(h).nextStartedActivity)
        assertEquals(2, t.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals(listOf("MAT|Priya Menon|11:00 AM - 11:45 AM|false"), rows(t, 2))
    }

    @Test
    fun employeeSeesCourseAndBatchOfEachPeriod() {
        val t = start(TimeTable::class.java, tile(signIn("teacher1", "teacher123"), R.id.empTimetableCV))
        assertEquals(listOf("MAT|Grade 5 - A|09:00 AM - 09:45 AM|true", "MAT|Grade 8 - B|10:00 AM - 10:45 AM|false"), rows(t, 0))
    }

    @Test
    fun liveClassButtonOpensTheLinkOnlyDuringThePeriod() {
        val now = LocalTime.now()
        assumeTrue(now.isAfter(LocalTime.of(0, 30)) && now.isBefore(LocalTime.of(23, 30)))
        val hm = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)
        fun at(m: Long) = hm.format(now.plusMinutes(m))
        server.state().put("periods", JSONArray(listOf(-20L, -5L, 10L, 20L).map { m ->
            JSONObject(mapOf("day" to "Monday", "start" to at(m), "end" to at(m + 10), "sub_code" to "MAT", "course" to "Grade 5",
                "batch" to "A", "teacher" to "teacher1") + if (m < 20) mapOf("class_url" to "https://meet.example.org/$m") else mapOf())
        }))
        val t = start(TimeTable::class.java, tile(signIn("student3", "student123"), R.id.timetableCV))
        val r = holders(t, 0)
        assertEquals(listOf(true, true, true, false), r.map { it.video.visibility == View.VISIBLE })
        r[0].video.performClick()
        assertEquals("Live class had end at " + at(-10), toast())
        r[2].video.performClick()
        assertEquals("Live class not yet started, will start at" + at(10), toast())
        r[1].video.performClick()
        assertEquals("https://meet.example.org/-5", shadowOf(t).nextStartedActivity.dataString)
    }
}
