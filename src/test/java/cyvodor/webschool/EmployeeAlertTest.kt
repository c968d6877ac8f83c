/*
 * Drives the alerts tab (EmployeeAlert), which both student and teacher homes show, checking its
 * news, circular and email pages, their empty states and the mail compose flow. alerts() signs in,
 * starts whichever home the sign-in intent names, selects the alerts tab and keeps the fragment in
 * a. Every helper below reads pages through that field, so alerts() must run first in each test.
 * tab() finds a page's list through the base list helper, tap() clicks one row and returns the
 * intent it started, and web() returns the HTML that a detail screen loaded into its WebView.
 */
package cyvodor.webschool

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import cyvodor.webschool.New.Activity.*
import cyvodor.webschool.New.Fragment.EmployeeAlert
import org.json.JSONArray
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowListPopupWindow
import org.robolectric.shadows.ShadowToast

class EmployeeAlertTest : ScreenTest() {
    /**
     * Set by alerts(); reading it before that throws, since it is lateinit.
     */
    private lateinit var a: EmployeeAlert

    /** Signs in and opens the alerts tab of the home that the sign-in starts. */
    private fun alerts(user: String, pw: String) {
        val i = signIn(user, pw)
        @Suppress("UNCHECKED_CAST")
        val home = start(Class.forName(i.component!!.className) as Class<AppCompatActivity>, i)
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_alerts
        // Fragment tag "2" is the alerts page in the home's fragment manager, the same tag
        // HomeTest's navigation test checks.
        a = home.supportFragmentManager.findFragmentByTag("2") as EmployeeAlert
    }

    /**
     * page 0 is news, 1 is circulars and 2 is email, matching the list order in childAt.
     */
    private fun tab(page: Int, id: Int, empty: Int) = a.childAt(page).let { list(it, id, empty) }
    private fun EmployeeAlert.childAt(page: Int): View {
        val f = listOf(news, circular, email)[page]
        // The pager's child pages create their views later, so calling requireView before this
        // wait would throw.
        waitFor { f.view != null }
        return f.requireView()
    }

    private fun tap(page: Int, id: Int, empty: Int, row: Int): Intent {
        tab(page, id, empty).getChildAt(row).performClick()
        return shadowOf(a.requireActivity()).nextStartedActivity
    }

    private fun web(d: AppCompatActivity): String {
        val w = shadowOf(d.findViewById<WebView>(R.id.webDescrp))
        // Detail screens load their HTML with a base URL; the wait covers screens that fetch the
        // item before loading it.
        waitFor { w.lastLoadDataWithBaseURL != null }
        return w.lastLoadDataWithBaseURL.data
    }

    @Test
    fun newsTapOpensThatItem() {
        alerts("student3", "student123")
        assertEquals(3, tab(0, R.id.newsRv, R.id.noNews).adapter!!.itemCount)
        val d = start(NewsFeedDetails::class.java, tap(0, R.id.newsRv, R.id.noNews, 1))
        assertTrue(web(d).contains("Grade 8 team"))
        // The expected header takes its date from the server's own record, so it matches whatever
        // the fixture holds.
        val n = server.state().getJSONArray("news").getJSONObject(1)
        assertTrue(shownText(d.window.decorView).contains("Science fair winners\n" + n.getString("newsfeeds_date")))
    }

    @Test
    fun circularShowsDetailsAndDownloadOnlyWithAttachment() {
        alerts("teacher1", "teacher123")
        val c = server.state().getJSONArray("circulars").getJSONObject(1)
        val d = start(CircularDetails::class.java, tap(1, R.id.circularRv, R.id.noCircular, 0))
        assertTrue(web(d).contains("Saturday at 10 AM"))
        assertTrue(shownText(d.window.decorView).contains("PTA meeting\n" + c.getString("circular_date")))
        d.findViewById<View>(R.id.download).performClick()
        // Row 0 carries an attachment, so download opens the server's download URL for circularid
        // 2; the plain row 1 below keeps its button INVISIBLE.
        assertEquals(server.url() + "index.php/user/login/circulardetails1?download=1&circularid=2",
            shadowOf(d).nextStartedActivity.dataString)
        val plain = start(CircularDetails::class.java, tap(1, R.id.circularRv, R.id.noCircular, 1))
        web(plain)
        assertEquals(View.INVISIBLE, plain.findViewById<View>(R.id.download).visibility)
    }

    @Test
    fun noItemsShowsEachEmptyState() {
        // All three server lists are emptied before sign-in, so every page loads with nothing in
        // it.
        for (t in listOf("news", "circulars", "emails")) server.state().put(t, JSONArray())
        alerts("student3", "student123")
        for ((page, ids) in listOf(R.id.newsRv to R.id.noNews, R.id.circularRv to R.id.noCircular, R.id.emailRv to R.id.noEmail).withIndex()) {
            tab(page, ids.first, ids.second)
            assertEquals(View.VISIBLE, a.childAt(page).findViewById<View>(ids.second).visibility)
        }
    }

    @Test
    fun inboxTapOpensMailAndARebuiltTabShowsEachListOnce() {
        alerts("teacher1", "teacher123")
        val lists = listOf(R.id.newsRv to R.id.noNews, R.id.circularRv to R.id.noCircular, R.id.emailRv to R.id.noEmail)
        val counts = lists.mapIndexed { page, (id, empty) -> tab(page, id, empty).adapter!!.itemCount }
        // Counts are taken before the rebuild, so afterwards each page must sit in the same pager
        // again and show the same number of rows, with none doubled.
        rebuild(a)
        for ((page, ids) in lists.withIndex()) {
            val rv = tab(page, ids.first, ids.second)
            waitFor { rv.adapter != null }
            assertEquals(a.viewPager, a.childAt(page).parent)
            assertEquals(counts[page], rv.adapter!!.itemCount)
        }
        assertTrue(shownText(tab(2, R.id.emailRv, R.id.noEmail)).startsWith("student3\nLeave request\n"))
        val d = start(EmailDetails::class.java, tap(2, R.id.emailRv, R.id.noEmail, 0))
        assertTrue(web(d).contains("I was unwell on Tuesday."))
    }

    @Test
    fun mailToFilteredPickReachesThatInbox() {
        alerts("teacher1", "teacher123")
        a.childAt(2).findViewById<View>(R.id.fab).performClick()
        val c = start(CreateEmail::class.java, shadowOf(a.requireActivity()).nextStartedActivity)
        val to = c.findViewById<AutoCompleteTextView>(R.id.toACT)
        waitFor { to.adapter != null }
        assertEquals("Anu Kumar", to.adapter.getItem(0))
        c.findViewById<EditText>(R.id.subject).setText("Sports kit")
        val send = c.findViewById<Button>(R.id.send)
        send.performClick()
        // With only a subject filled in, send is refused with the enter-all-details toast.
        assertEquals(c.getString(R.string.enter_all_details), toast())
        to.setText("Mee")
        // Typing narrows the recipient suggestions to exactly one match.
        waitFor { to.adapter.count == 1 }
        to.showDropDown()
        val lv = ShadowListPopupWindow.getLatestListPopupWindow().listView!!
        // The popup's list has no layout under Robolectric until it is measured and laid out, and
        // only then does it have a child to click.
        lv.measure(0, 0); lv.layout(0, 0, 480, 1000)
        lv.performItemClick(lv.getChildAt(0), 0, 0)
        send.performClick()
        // A picked recipient with no description still gives a second refusal toast.
        assertEquals(2, ShadowToast.shownToastCount())
        c.findViewById<EditText>(R.id.description).setText("Bring it on Monday.")
        val picked = to.text.toString()
        // Text typed into the recipient field without being picked from the list is refused with a
        // third toast; setting the picked text back lets the send go through.
        to.setText("Anu")
        send.performClick()
        assertEquals(3, ShadowToast.shownToastCount())
        to.setText(picked)
        send.performClick()
        waitFor { c.isFinishing }
        assertEquals(c.getString(R.string.success), toast())
        // Clearing the stored session lets alerts() sign in again, this time as the recipient.
        Wschool.sharedPreferences.edit().clear().commit()
        alerts("student3", "student123")
        // The new mail heads the recipient's inbox, with the sender and then the subject.
        assertTrue(shownText(tab(2, R.id.emailRv, R.id.noEmail)).startsWith("teacher1\nSports kit\n"))
    }
}
