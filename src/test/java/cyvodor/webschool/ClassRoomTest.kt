/*
 * Exercises the student home's class-room tab and the employee home, using Robolectric and the
 * test server. room() signs in as a student and switches tabs, and loaded() waits until a list has
 * its adapter. Each test then reads rows through the base class's row helper. On one teacher row
 * the call button is clicked twice, first without the phone permission and then with it granted,
 * so the order of granting and clicking matters. The employee test works through sign-in, tile
 * targets, the alerts tab and the profile tab on a single activity.
 */
package cyvodor.webschool

import android.Manifest.permission.CALL_PHONE
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import cyvodor.webschool.New.Activity.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ClassRoomTest : HomeTestBase() {
    /**
     * Returns the student home already on the class-room tab; tab() idles the main looper, so the
     * tab's fragment is attached before callers look up its views.
     */
    fun room(): StudentsActivity {
        val a = student()
        a.tab(R.id.navigation_class_room)
        return a
    }

    /**
     * Lists fill from the server's answer, so reading itemCount or rows before the adapter is set
     * would hit a null adapter.
     */
    fun RecyclerView.loaded(): RecyclerView { waitFor { adapter != null }; return this }

    @Test
    fun weekShowsTheDaysAndOpensTheTimeTableAtTheDay() {
        val a = room()
        val week = a.findViewById<RecyclerView>(R.id.weekRV).loaded()
        assertEquals(5, week.adapter!!.itemCount)
        // Row 1 is the second weekday; its text is the day name and then its subjects, each
        // followed by the line break that shownText puts after every shown view.
        assertEquals("Tuesday\nENG, MAT, HIN\n", shownText(week.row(1)))
        week.row(2).performClick()
        // The tapped row must open the time table on the same day, so tapping row 2 puts the pager
        // on index 2.
        val tt = start(TimeTable::class.java, next(a))
        assertEquals(2, tt.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun teachersShowAndTheCallAsksForThePermissionFirst() {
        val a = room()
        val rv = a.findViewById<RecyclerView>(R.id.subjectsRV).loaded()
        val priya = rv.row(0)
        assertTrue(shownText(priya).contains("Priya Menon"))
        assertTrue(shownText(priya).contains("Mathematics"))
        // Only the first teacher row keeps its call button; the second row's button is GONE.
        assertEquals(View.GONE, rv.row(1).findViewById<View>(R.id.call).visibility)
        priya.findViewById<View>(R.id.call).performClick()
        assertArrayEquals(arrayOf(CALL_PHONE), shadowOf(a).lastRequestedPermission.requestedPermissions)
        // Without the permission the click only asks for it, so no dial intent may follow.
        assertNotEquals(Intent.ACTION_CALL, next(a)?.action)
        shadowOf(a.application).grantPermissions(CALL_PHONE)
        priya.findViewById<View>(R.id.call).performClick()
        val call = next(a)!!
        assertEquals(Intent.ACTION_CALL to "tel:9847000107", call.action to call.data.toString())
    }

    @Test
    fun profileTabsShowTheStudentsDetails() {
        val shown = profile(student())
        for (s in listOf("Meera Nair", "About", "Parents", "Guardian", "9846012345", "2015-01-05", "Gopal Nair", "Teacher", "Latha Nair", "M.A."))
            assertTrue(s, shown.contains(s))
    }

    @Test
    fun employeeHomeAlertsAndProfile() {
        val signedIn = signIn("teacher1", "teacher123")
        assertEquals(EmployeeActivity::class.java.name, signedIn.component?.className)
        val a = start(EmployeeActivity::class.java, signedIn)
        val menu = a.findViewById<BottomNavigationView>(R.id.nav_view).menu
        // The employee's bottom bar has no class-room entry at all.
        assertNull(menu.findItem(R.id.navigation_class_room))
        for ((id, cls) in listOf(R.id.empLeaveCV to AttendanceActivity::class.java, R.id.empTimetableCV to TimeTable::class.java,
                R.id.empNotificationsCV to Notifications::class.java))
            assertEquals(cls.name, target(a, id))
        a.tab(R.id.navigation_alerts)
        val lists = listOf(R.id.newsRv, R.id.circularRv, R.id.emailRv).map { a.findViewById<RecyclerView>(it).loaded() }
        assertEquals(listOf(3, 2, 1), lists.map { it.adapter!!.itemCount })
        assertTrue(shownText(lists[2].row(0)).contains("Leave request"))
        a.tab(R.id.navigation_profile)
        val about = a.findViewById<FrameLayout>(R.id.aboutContainer)
        waitFor { about.childCount > 0 }
        // Here the profile page is found under fragment tag "3", while the student home's
        // profile() reads tag "4".
        val shown = shownText(a.supportFragmentManager.findFragmentByTag("3")!!.requireView())
        for (s in listOf("Priya Menon", "priya.menon@example.org", "9847000107", "1988-11-02", "EMP-0107"))
            assertTrue(s, shown.contains(s))
    }
}
