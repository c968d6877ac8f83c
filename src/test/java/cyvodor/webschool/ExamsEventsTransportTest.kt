/*
 * Covers the exam reports, events, transport routes, assignments and pickup screens that open from
 * the student home, with every list filled by the test server. tap() starts the home from a
 * sign-in intent, clicks a tile, checks that the started intent names the expected screen, then
 * starts that screen. rows() gives a RecyclerView a fixed 1080 by 4000 layout, because the list
 * creates no row views until it is laid out. Several tests change the server's state before a
 * screen starts, since screens fetch their data when they open. Permission and download checks go
 * through Robolectric shadows of the activity, application and DownloadManager.
 */
package cyvodor.webschool

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.New.Activity.*

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ExamsEventsTransportTest : ServerTestBase() {

    /** Opens the home that [signedIn] starts and taps its [tile]; returns the screen that opens. */
    inline fun <reified T : Activity> tap(signedIn: Intent, tile: Int): T {
        val home = start(StudentsActivity::class.java, signedIn)
        home.findViewById<View>(tile).performClick()
        val next = shadowOf(home).nextStartedActivity
        // Fails at once, naming both classes, if a tile opens a different screen.
        assertEquals(T::class.java.name, next.component!!.className)
        return start(T::class.java, next)
    }

    /** Lays the list out on a phone-sized screen and returns its shown rows. */
    fun rows(rv: RecyclerView): List<View> {
        // EXACTLY specs fix the list's size whatever its layout params say, so the short fixture
        // lists are laid out in full and childCount counts all of their rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    @Test
    fun guardianViewsChosenStudentsReportAndDownloadsIt() {
        // Index 1 chooses the guardian's second student, so the report URL below must end in
        // report=2.
        val exams = tap<ExamsActivity>(signInGuardian(1), R.id.examsCV)
        val rv = exams.findViewById<RecyclerView>(R.id.resultsRV)
        waitFor { rv.adapter != null }
        // After the results fragment is rebuilt, the list must hold exactly one row, which
        // single() below enforces.
        rebuild(exams.supportFragmentManager.findFragmentById(R.id.fragment_container)!!)
        val again = exams.findViewById<RecyclerView>(R.id.resultsRV)
        waitFor { again.adapter != null }
        val row = rows(again).single()
        assertEquals("Term 1 Examination\nView\n", shownText(row))
        row.findViewById<Button>(R.id.resultButton).performClick()
        val open = shadowOf(exams).nextStartedActivity
        val url = open.getStringExtra("url")!!
        assertTrue(url, url.endsWith("academicperformance?report=2")) // student2's report
        // The download extra makes SimpleWebViewActivity set a download listener; the next test
        // shows that without the extra the listener stays null.
        assertTrue(open.getBooleanExtra("download", false))

        val web = start(SimpleWebViewActivity::class.java, open).findViewById<WebView>(R.id.webView)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // Fires the WebView's download listener as a PDF response would; the title and file name
        // come from the Content-Disposition value.
        shadowOf(web).downloadListener.onDownloadStart(url, "", "attachment; filename=\"term1.pdf\"", "application/pdf", 9)
        val dm = shadowOf(exams.getSystemService(DownloadManager::class.java))
        assertEquals(1, dm.requestCount)
        val req = shadowOf(dm.getRequest(0))
        assertEquals(url, req.uri.toString())
        assertEquals("term1.pdf", req.title)
        // The request must allow both mobile and Wi-Fi, and must save into the public Downloads
        // folder under the header's file name.
        assertEquals(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI, req.allowedNetworkTypes)
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        assertEquals("file://$dir/term1.pdf", req.destination.toString())
    }

    @Test
    fun noReportsSaysSoAndPagesWithoutDownloadTakeNone() {
        // With an empty report list the screen only shows a toast and never sets an adapter.
        server.state().put("reports", JSONArray())
        signIn("student3", "student123")
        val exams = start(ExamsActivity::class.java)
        val msg = exams.getString(R.string.subject_details_unavailable_)
        waitFor { toast() == msg }
        assertNull(exams.findViewById<RecyclerView>(R.id.resultsRV).adapter)
        // After refuseAll, the reopened screen must close its progress dialog and the counter that
        // refuseAll returns must read 1.
        val n = refuseAll()
        start(ExamsActivity::class.java)
        waitFor { !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing }
        assertEquals(1, n.get())

        // This intent has no download extra, so the web screen sets no download listener.
        val web = start(SimpleWebViewActivity::class.java, Intent().putExtra("url", server.url()))
        assertNull(shadowOf(web.findViewById<WebView>(R.id.webView)).downloadListener)
    }

    @Test
    fun eventsLoadThenATapShowsTheEvent() {
        val signedIn = signIn("student3", "student123")
        val ev = server.state().getJSONArray("events").getJSONObject(0)
        // Asserting inside the block sees the loading state: progress VISIBLE and list INVISIBLE.
        // Once the block ends, the list fills and progress becomes GONE.
        val events = synchronized(server) { // the server answers only after the block
            tap<EventsActivity>(signedIn, R.id.eventsCV).also {
                assertEquals(View.VISIBLE, it.findViewById<View>(R.id.progress).visibility)
                assertEquals(View.INVISIBLE, it.findViewById<View>(R.id.recyclerView).visibility)
            }
        }
        val rv = events.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { rv.adapter != null }
        assertEquals(View.GONE, events.findViewById<View>(R.id.progress).visibility)
        val rows = rows(rv)
        assertEquals(3, rows.size)
        // Each row shows the title and then the start date, each followed by a line break.
        assertEquals(ev.getString("event_title") + "\n" + ev.getString("start_date") + "\n", shownText(rows[0]))

        rows[0].performClick()
        val details = start(EventDetails::class.java, shadowOf(events).nextStartedActivity)
        // Every detail field must show the server's value for the key paired with it.
        mapOf(R.id.eventTitle to "event_title", R.id.eventDescription to "event_description", R.id.eventDate to "event_date",
            R.id.eventStartDate to "start_date", R.id.eventEndDate to "end_date")
            .forEach { (id, key) -> assertEquals(ev.getString(key), details.findViewById<TextView>(id).text.toString()) }
    }

    @Test
    fun noEventsShowsEmptyState() {
        server.state().put("events", JSONArray())
        signIn("student3", "student123")
        val events = start(EventsActivity::class.java)
        // An empty event list ends with noData visible, and both progress and list GONE rather
        // than INVISIBLE.
        waitFor { events.findViewById<View>(R.id.noData).visibility == View.VISIBLE }
        assertEquals(View.GONE, events.findViewById<View>(R.id.progress).visibility)
        assertEquals(View.GONE, events.findViewById<View>(R.id.recyclerView).visibility)
    }

    @Test
    fun routesListedCallHiddenWithoutContactAndAsksPermissionBeforeCalling() {
        val routes = tap<Transportation>(signInGuardian(0), R.id.transportationCV)
        val rv = routes.findViewById<RecyclerView>(R.id.routeList)
        waitFor { rv.adapter != null }
        // The guardian fixture has two routes; only the first has a contact, so only r1's text
        // ends with "Call".
        val (r1, r2) = rows(rv)
        assertEquals("Vehicle Number: KL-07-AB-1234\nRoute Code: R1\nDestination: Kakkanad\nPickup Time: 07:30 AM\nCall\n", shownText(r1))
        assertEquals("Vehicle Number: KL-07-CD-5678\nRoute Code: R2\nDestination: Edappally\nPickup Time: 07:45 AM\n", shownText(r2))
        assertEquals(View.GONE, routes.findViewById<View>(R.id.noRoutes).visibility)

        val call = r1.findViewById<View>(R.id.call)
        call.performClick()
        assertEquals(listOf(Manifest.permission.CALL_PHONE), shadowOf(routes).lastRequestedPermission.requestedPermissions.toList())
        // The permission request goes out as the system's REQUEST_PERMISSIONS activity, so no call
        // intent has started yet.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(routes).nextStartedActivity.action)
        shadowOf(routes.application).grantPermissions(Manifest.permission.CALL_PHONE)
        call.performClick()
        val dial = shadowOf(routes).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, dial.action)
        assertEquals("tel:9876500001", dial.dataString)
    }

    @Test
    fun noRoutesSaysSo() {
        server.state().put("routes", JSONArray())
        signIn("student3", "student123")
        val routes = start(Transportation::class.java)
        waitFor { routes.findViewById<View>(R.id.noRoutes).visibility == View.VISIBLE }
    }

    @Test
    fun assignmentsListTheClasssOwnATapOpensTheLinkAndNoneSaysSo() {
        val assignments = tap<Assignments>(signIn("student3", "student123"), R.id.assignmentCV)
        val rv = assignments.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { rv.adapter != null }
        // The server also holds an assignment for another grade; only the two that belong to the
        // signed-in student's class are listed.
        val (r1, r2) = rows(rv).also { assertEquals(2, it.size) } // not Grade 8's lab record
        // Dates are read from the server, so the expected row text follows the fixture.
        val day = { i: Int -> server.state().getJSONArray("assignments").getJSONObject(i)["date"] }
        assertEquals("MAT\nFractions worksheet\nExercises 4.1 to 4.3\n${day(0)}\nDownload\n", shownText(r1))
        assertEquals("ENG\nMy village\nAn essay of 200 words\n${day(1)}\n", shownText(r2))
        assertEquals(View.GONE, assignments.findViewById<View>(R.id.noData).visibility)
        r2.performClick()
        // r2 has no download, so tapping it starts nothing.
        assertNull(shadowOf(assignments).nextStartedActivity)
        r1.performClick()
        val open = shadowOf(assignments).nextStartedActivity
        assertEquals(SimpleWebViewActivity::class.java.name, open.component!!.className)
        assertTrue(open.getBooleanExtra("download", false))
        // Fetches the URL handed to the web screen and checks that it serves the worksheet's page.
        assertTrue(java.net.URL(open.getStringExtra("url")).readText().contains("<h2>Fractions worksheet</h2>"))

        // Emptying the server list and starting the screen again shows the empty state, with no
        // second sign-in.
        server.state().put("assignments", JSONArray())
        val none = start(Assignments::class.java)
        waitFor { none.findViewById<View>(R.id.noData).visibility == View.VISIBLE }
    }

    @Test
    fun pickupOpensWithItsTitle() {
        val pickup = tap<StudentPickup>(signIn("student3", "student123"), R.id.pickupCV)
        // The pickup toolbar shows only its title.
        assertEquals("Student pickup\n", shownText(pickup.findViewById(R.id.toolbar)))
    }
}
