/*
 * Tests the student home (StudentsActivity) and the login screen. HomeTestBase holds the helpers
 * it shares with ClassRoomTest. Those helpers read the app's shared preferences, take started
 * intents from the activity shadow, click a view and return the class it opened, and switch
 * bottom-bar tabs and then idle the main looper. They also bind a list row directly through the
 * adapter instead of through layout. The tests depend on the session stored in preferences: signIn
 * writes it, a later Login start skips the form, and clearing or editing prefs changes what the
 * home shows. Fragment tags "1" to "4" are the home, alerts, class-room and profile pages.
 */
package cyvodor.webschool

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import cyvodor.webschool.New.Activity.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

/** Helpers of the home's tests and ClassRoomTest. */
abstract class HomeTestBase : ServerTestBase() {
    val prefs get() = Wschool.sharedPreferences
    /**
     * Takes the next started intent off the shadow's queue, so each call consumes one; returns
     * null if nothing is left.
     */
    fun next(a: Activity): Intent? = shadowOf(a).nextStartedActivity
    /**
     * Returns null when the click starts nothing, or starts an intent with no component.
     */
    fun target(a: Activity, id: Int): String? { a.findViewById<View>(id).performClick(); return next(a)?.component?.className }
    fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()
    /**
     * Setting selectedItemId runs the bottom bar's listener as a tap would, and idling then runs
     * what the switch posted to the main looper.
     */
    fun Activity.tab(id: Int) { findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = id; idle() }
    fun vis(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
    @Suppress("UNCHECKED_CAST")
    fun RecyclerView.row(i: Int): View = (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)
        .let { a -> a.createViewHolder(this, 0).also { a.bindViewHolder(it, i) }.itemView }
    /**
     * Opens the settings sheet and looks the view up in the latest dialog, so the sheet has to be
     * showing as a dialog for this to find anything.
     */
    fun sheet(a: Activity, id: Int): View { a.findViewById<View>(R.id.settings).performClick(); return ShadowDialog.getLatestDialog().findViewById(id) }
    fun student() = start(StudentsActivity::class.java, signIn("student3", "student123"))

    /** The profile tab's text, once the server's answer fills its pages. */
    fun profile(a: StudentsActivity): String {
        a.tab(R.id.navigation_profile)
        val pager = a.findViewById<ViewPager>(R.id.viewPagerP)
        // The profile pager is ready once it holds three child pages filled from the server's
        // answer.
        waitFor { pager.childCount == 3 }
        // Tag "4" is the student home's profile fragment.
        return shownText(a.supportFragmentManager.findFragmentByTag("4")!!.requireView())
    }
}

class HomeTest : HomeTestBase() {
    @Test
    fun wrongPasswordShowsTheRefusalAndStays() {
        val login = start(Login::class.java)
        login.findViewById<EditText>(R.id.username).setText("student3")
        login.findViewById<EditText>(R.id.password).setText("wrong")
        login.findViewById<View>(R.id.signIn).performClick()
        // The refusal comes back as a toast, and toast() stays null until then.
        waitFor { toast() != null }
        assertEquals("Invalid username or password", toast())
        // A failed sign-in starts no screen.
        assertNull(next(login))
    }

    @Test
    fun studentSignsInAndTheStoredSessionSkipsTheForm() {
        assertEquals(StudentsActivity::class.java.name, signIn("student3", "student123").component?.className)
        val again = start(Login::class.java)
        // With a stored session, Login never shows its form and goes straight to the home.
        assertNull(again.findViewById(R.id.signIn))
        assertEquals(StudentsActivity::class.java.name, next(again)?.component?.className)
    }

    @Test
    fun guardianPicksAStudentThenSwitchesToTheOther() {
        var home = start(StudentsActivity::class.java, signInGuardian(1))
        // signInGuardian(1) stores the second student's id as the chosen one.
        assertEquals("student2", prefs.getString("studentid", ""))
        assertTrue(profile(home).contains("Arjun Kumar\nGV2016-101"))
        sheet(home, R.id.switchStudent).performClick()
        val pick = start(Student_selection::class.java, next(home))
        val list = pick.findViewById<ListView>(R.id.studentList)
        waitFor { list.adapter != null }
        // A null view still runs the list's item listener for position 0.
        list.performItemClick(null, 0, 0)
        home = start(StudentsActivity::class.java, next(pick))
        val badge = home.findViewById<TextView>(R.id.badge)
        waitFor { badge.text.isNotEmpty() }
        // The badge count follows the newly chosen student, here "2".
        assertEquals("2", badge.text.toString())
        val shown = profile(home)
        assertTrue(shown, shown.contains("Anu Kumar") && shown.contains("GV2019-014") && !shown.contains("Arjun"))
    }

    @Test
    fun navigationSwitchesPagesAndFillsTheYear() {
        val a = student()
        for ((id, tag) in listOf(R.id.navigation_alerts to "2", R.id.navigation_class_room to "3",
                R.id.navigation_profile to "4", R.id.navigation_home to "1")) {
            a.tab(id)
            // Only the tapped tab's fragment is unhidden; the other three stay added but hidden,
            // so after navigation_profile only "4" is shown.
            assertEquals(listOf(tag), listOf("1", "2", "3", "4").filter { !a.supportFragmentManager.findFragmentByTag(it)!!.isHidden })
        }
        // Wschool.year must hold the start and end years saved in prefs, in that order.
        assertEquals(listOf(prefs.getString("start_yr", ""), prefs.getString("end_yr", "")), Wschool.year)
    }

    @Test
    fun homeShowsSchoolNewsBellAndLinks() {
        // Adds two items with years 2008 and 2009 to the server's news; the home must still list
        // four items and the bell must read 1.
        for (i in 8..9) server.state().getJSONArray("news").put(JSONObject(
            "{newsfeedsid:'$i',newsfeeds_title:old,newsfeeds_description:x,newsfeeds_image:x,newsfeeds_date:'200$i'}"))
        val a = student()
        assertEquals("Green Valley Public School", a.findViewById<TextView>(R.id.schoolName).text.toString())
        // Only the website and Facebook links are visible; Twitter and YouTube are not.
        assertEquals(listOf(true, true, false, false), listOf(R.id.website, R.id.facebook, R.id.twitter, R.id.youtube).map { vis(a, it) })
        val badge = a.findViewById<TextView>(R.id.badge)
        val news = a.findViewById<RecyclerView>(R.id.newsRV)
        waitFor { news.adapter != null && badge.text.isNotEmpty() }
        assertEquals("1", badge.text.toString())
        assertEquals(Notifications::class.java.name, target(a, R.id.notification))
        assertEquals(4, news.adapter!!.itemCount)
        // dispatchers() must return the same value after the news page is rebuilt as before it.
        val running = dispatchers()
        val page = a.supportFragmentManager.findFragmentByTag("1")!!
        rebuild(page)
        val again = page.requireView().findViewById<RecyclerView>(R.id.newsRV)
        waitFor { again.adapter != null }
        assertEquals(4, again.adapter!!.itemCount)
        assertEquals(running, dispatchers())
        // Row 0 of the rebuilt list opens the details screen, which must show the quiz item's
        // title and HTML.
        again.row(0).performClick()
        val details = start(NewsFeedDetails::class.java, next(a))
        waitFor { details.findViewById<TextView>(R.id.nf_date).text.isNotEmpty() }
        assertEquals("Inter-school quiz", details.findViewById<TextView>(R.id.titleText).text.toString())
        assertTrue(shadowOf(details.findViewById<android.webkit.WebView>(R.id.webDescrp)).lastLoadDataWithBaseURL.data.contains("state finals"))
    }

    @Test
    fun tilesOpenTheirScreens() {
        val a = student()
        for ((id, cls) in listOf(R.id.attendanceCV to AttendanceActivity::class.java, R.id.timetableCV to TimeTable::class.java,
                R.id.examsCV to ExamsActivity::class.java, R.id.assignmentCV to Assignments::class.java,
                R.id.libraryCV to LibraryActivity::class.java, R.id.eventsCV to EventsActivity::class.java,
                R.id.transportationCV to Transportation::class.java, R.id.feesCV to FeesActivity::class.java,
                R.id.orderFoodCV2 to Wallet::class.java))
            assertEquals(cls.name, target(a, id))
        a.findViewById<View>(R.id.erpLoginCV).performClick()
        val erp = next(a)!!
        // The ERP tile opens the web screen with the server's login URL and a POST request extra,
        // not a native screen.
        assertEquals(Wschool.base_URL + "index.php/user/login/loginapp", erp.getStringExtra("url"))
        assertEquals("POST", erp.getStringExtra("request"))
        start(SimpleWebViewActivity::class.java, erp)
    }

    @Test
    fun lunchIsAskedFirstAndASecondOrderIsRefused() {
        val a = student()
        // Orders twice; each round clicks the tile, confirms the dialog and keeps the reply
        // dialog's message.
        val said = (1..2).map {
            a.findViewById<View>(R.id.orderFoodCV).performClick()
            val ask = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(a.getString(R.string.order_confirm), shadowOf(ask).message.toString())
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // The reply is a new alert dialog, so waiting for the latest dialog to change keeps
            // the test from reading the confirm dialog again.
            waitFor { ShadowAlertDialog.getLatestAlertDialog() !== ask }
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        }
        val d = LocalDate.now()
        // Both replies carry today's LocalDate in its default text form; the second order on the
        // same day is refused.
        assertEquals(listOf("Lunch ordered for $d", "Lunch already ordered for $d"), said)
    }

    @Test
    fun sessionSwitchesDecideTheTiles() {
        val student = student()
        // In a student session both food tiles are visible and pickup is not, and the
        // switch-student entry in the sheet is hidden.
        assertEquals(listOf(true, true, false), listOf(R.id.orderFoodCV, R.id.orderFoodCV2, R.id.pickupCV).map { vis(student, it) })
        assertFalse(sheet(student, R.id.switchStudent).visibility == View.VISIBLE)
        // Clearing prefs drops the student session, so the guardian signs in fresh.
        prefs.edit().clear().commit()
        val guardian = signInGuardian()
        assertTrue(vis(start(StudentsActivity::class.java, guardian), R.id.pickupCV))
        // These three pref flags decide the tiles; with all of them false, every tile is hidden.
        prefs.edit().putBoolean("foodorderbutton", false).putBoolean("canteenbutton", false).putBoolean("pickupbutton", false).commit()
        val off = start(StudentsActivity::class.java, guardian)
        assertEquals(listOf(false, false, false), listOf(R.id.orderFoodCV, R.id.orderFoodCV2, R.id.pickupCV).map { vis(off, it) })
    }

    @Test
    fun languageReopensTheHomeAndSurvivesARestart() {
        // Picks a spinner position in the language dialog and presses OK; the home must finish and
        // start a new home through an intent.
        fun choose(home: Activity, position: Int): StudentsActivity {
            sheet(home, R.id.language).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<Spinner>(R.id.spinner1).setSelection(position, false)
            // Idling lets the spinner's selection listener run before OK is pressed.
            idle()
            dialog.findViewById<View>(R.id.buttonOk).performClick()
            assertTrue(home.isFinishing)
            return start(StudentsActivity::class.java, next(home))
        }
        val reopened = choose(student(), 1)
        assertEquals("ar", reopened.resources.configuration.locales[0].language)
        assertEquals("الواجبات\n", shownText(reopened.findViewById(R.id.assignmentCV)))
        // Resets the JVM's default locale and removes only userid, so Login starts signed out but
        // must still use the stored language.
        java.util.Locale.setDefault(java.util.Locale.ENGLISH)
        prefs.edit().remove("userid").commit()
        val login = start(Login::class.java)
        assertEquals("ar", login.resources.configuration.locales[0].language)
        assertEquals("تسجيل الدخول", login.findViewById<TextView>(R.id.signIn).text.toString())
        // Choosing position 2 from the reopened home changes the tile label once more.
        assertEquals("Devoirs\n", shownText(choose(reopened, 2).findViewById(R.id.assignmentCV)))
    }

    @Test
    fun logoutClearsTheSessionAndReturnsToLogin() {
        val a = student()
        sheet(a, R.id.logout).performClick()
        // Logout starts Login later, so the test peeks at the queue without consuming the intent,
        // then next() takes it.
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(Login::class.java.name, next(a)?.component?.className)
        // userid is cleared, and a fresh Login shows its form again.
        assertEquals("", prefs.getString("userid", ""))
        assertNotNull(start(Login::class.java).findViewById(R.id.signIn))
    }
}
