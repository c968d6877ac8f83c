/*
 * Shows the school's events inside one CalendarEvents fragment that this activity both adds and
 * supplies with data. onCreate adds the fragment. onPostCreate then tells it loading has begun and
 * sends the "eventslist" request. The callback maps each row to an Attendance_pojo and passes the
 * list to updateEvents.
 */
package cyvodor.webschool.New.Activity

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import cyvodor.webschool.New.Fragment.CalendarEvents
import cyvodor.webschool.Pojo.Attendance_pojo
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Volley_load

/**
 * Hosts CalendarEvents and feeds it the school's events, since the fragment starts no request
 * itself.
 */
class EventsActivity : AppCompatActivity() {
    /**
     * One instance is kept in this field, so the request callback updates the same fragment that
     * onCreate placed in the container.
     */
    private val calendarEvents = CalendarEvents()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_events)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, calendarEvents)
            .commit()
    }

    // Runs once per creation, after onStart, by which time the fragment's view has been built.
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // startLoading runs before the request is sent, so the fragment is in its loading state
        // first.
        calendarEvents.startLoading()
        loadEvents()
    }

    private fun loadEvents() {
        val map = HashMap<String, String?>()
        map["username"] = Wschool.sharedPreferences.getString("userid", "0")
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        }

        Volley_load(this, calendarEvents, "eventslist", map) { array ->
            val events = ArrayList<Attendance_pojo?>()
            try {
                // The try wraps the whole loop, so the first row missing a key ends parsing and
                // only the rows before it are passed on.
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    val event = Attendance_pojo()
                    // The event title goes into the reason field, and the event date into
                    // eve_date. The start and end dates go into date and end_date.
                    event.setReason(obj.getString("event_title"))
                    event.setDescrp(obj.getString("event_description"))
                    event.setEve_date(obj.getString("event_date"))
                    event.setDate(obj.getString("start_date"))
                    event.setEnd_date(obj.getString("end_date"))
                    events.add(event)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // updateEvents is called even when parsing failed, possibly with an empty list, so the
            // fragment always gets a reply.
            calendarEvents.updateEvents(events)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
