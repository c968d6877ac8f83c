/*
 * Tests the notifications list. ScreenTest lays a RecyclerView out at a fixed size once its data
 * or its empty view has come, so rows can be read and tapped by position. NotificationsTest checks
 * the unread badge on the student home, how a tap marks an alert read and opens its screen, the
 * empty state, and which screen each notification type leads to.
 */
package cyvodor.webschool

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.New.Activity.*
import cyvodor.webschool.New.NotificationModel
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Lists are laid out to be read and tapped. */
abstract class ScreenTest : ServerTestBase() {
    fun list(v: View, id: Int, empty: Int): RecyclerView {
        val rv = v.findViewById<RecyclerView>(id)
        // Returns once the adapter is set or the empty view shows, whichever comes first.
        waitFor { rv.adapter != null || v.findViewById<View>(empty).visibility == View.VISIBLE }
        // Without a layout pass the list has no child views; a 480 by 3000 area leaves room for
        // the rows these tests read.
        rv.measure(0, 0); rv.layout(0, 0, 480, 3000)
        return rv
    }
}

class NotificationsTest : ScreenTest() {
    /**
     * Each call lays the list out again, so the row reflects the latest read state.
     */
    private fun open(n: Notifications, row: Int) = list(n.window.decorView, R.id.notification_list, R.id.noData).getChildAt(row).performClick()
    private fun marker(n: Notifications, row: Int) =
        list(n.window.decorView, R.id.notification_list, R.id.noData).getChildAt(row).findViewById<View>(R.id.readStatus).visibility

    @Test
    fun listShowsAlertsAndTapMarksReadAndOpensCircular() {
        val home = Robolectric.buildActivity(StudentsActivity::class.java, signInGuardian()).setup()
        val badge = home.get().findViewById<TextView>(R.id.badge)
        // Two of the three alerts start unread.
        waitFor { badge.text == "2" }
        home.get().findViewById<View>(R.id.notification).performClick()
        val n = start(Notifications::class.java, shadowOf(home.get()).nextStartedActivity)
        val rv = list(n.window.decorView, R.id.notification_list, R.id.noData)
        assertEquals(3, rv.adapter!!.itemCount)
        val date = server.state().getJSONArray("alerts").getJSONObject(0).getString("datetrack")
        assertEquals("PTA meeting\nParent-teacher meeting on Saturday\n$date\n", shownText(rv.getChildAt(0)))
        assertEquals(View.VISIBLE, marker(n, 0))
        assertEquals(View.GONE, marker(n, 2))
        // Tapping an unread row starts its screen asynchronously, hence the wait; a read row in
        // the next test starts its screen at once.
        open(n, 0)
        waitFor { shadowOf(n).peekNextStartedActivity() != null }
        val next = shadowOf(n).nextStartedActivity
        assertEquals(CircularDetails::class.java.name, next.component!!.className)
        assertEquals("2", next.getStringExtra("id"))
        assertEquals(View.GONE, marker(n, 0))
        // Resuming home refreshes the badge, which is now one less.
        home.pause().resume()
        waitFor { badge.text == "1" }
    }

    @Test
    fun readAlertOpensWithoutServerAndNoAlertsShowsEmpty() {
        val n = start(Notifications::class.java, signInGuardian())
        // Row 2 is already read, so its screen starts with no wait.
        open(n, 2)
        val next = shadowOf(n).nextStartedActivity
        assertEquals(NewsFeedDetails::class.java.name, next.component!!.className)
        assertEquals("2", next.getStringExtra("news_id"))
        // With the server's alerts emptied, a new screen shows only the empty view.
        server.state().put("alerts", JSONArray())
        val empty = start(Notifications::class.java)
        list(empty.window.decorView, R.id.notification_list, R.id.noData)
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.noData).visibility)
    }

    @Test
    fun eachTypeOpensItsScreen() {
        val n = start(Notifications::class.java, signInGuardian())
        val table = mapOf("assignments" to Assignments::class, "newsfeeds" to NewsFeedDetails::class,
            "circular" to CircularDetails::class, "fees" to FeesActivity::class, "exams" to ExamsActivity::class,
            "attendance" to AttendanceActivity::class, "transportation" to Transportation::class,
            "library" to LibraryActivity::class, "events" to EventsActivity::class, "email" to EmailDetails::class)
        for ((type, cls) in table) {
            // Calls redirect directly with a model of each type, without going through the list.
            n.redirect(NotificationModel("9", type, "s", "d", "", "1", "", "3"))
            assertEquals(type, cls.java.name, shadowOf(n).nextStartedActivity.component!!.className)
        }
        n.redirect(NotificationModel("9", "email", "s", "d", "", "1", "", "3"))
        // For email, the model's last argument comes back as the id extra.
        assertEquals("3", shadowOf(n).nextStartedActivity.getStringExtra("id"))
    }
}
