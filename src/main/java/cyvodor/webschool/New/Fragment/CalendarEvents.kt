/*
 * Shows a list of Attendance_pojo event entries that are handed in through updateEvents, switching
 * between a progress bar, the list and a no-data layout. onCreateView only inflates and binds the
 * views and sets a linear layout manager; it fetches nothing itself. startLoading puts the screen
 * into a loading state and updateEvents ends it, attaching an Attend_adap whose item click opens
 * EventDetails. Both methods rely on the views bound in onCreateView: before that the fields are
 * null and every null-checked call does nothing.
 */
package cyvodor.webschool.New.Fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.New.Activity.EventDetails
import cyvodor.webschool.New.Adaptor.Attend_adap
import cyvodor.webschool.Pojo.Attendance_pojo
import cyvodor.webschool.R

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class CalendarEvents : Fragment() {
    var recyclerView: RecyclerView? = null
    var noData: ConstraintLayout? = null
    var progress: ProgressBar? = null

    var formatter = SimpleDateFormat("yyyy-MM-dd")
    var formater1 = SimpleDateFormat("dd-MM-yyyy")
    var formaterWeek = SimpleDateFormat("EEE")
    var events: ArrayList<Date>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_calendar_events, container, false)
        // The views are looked up through erp.skoolerp.R ids while the layout comes from
        // cyvodor.webschool.R.
        recyclerView = view.findViewById(erp.skoolerp.R.id.recyclerView)
        noData = view.findViewById(erp.skoolerp.R.id.noData)
        progress = view.findViewById(erp.skoolerp.R.id.progress)
        recyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        return view
    }

    fun startLoading() {
        // INVISIBLE keeps the list's space in the layout while the progress bar shows, whereas the
        // empty branch of updateEvents uses GONE.
        recyclerView?.visibility = View.INVISIBLE
        progress?.visibility = View.VISIBLE
        noData?.visibility = View.GONE
    }

    fun updateEvents(filteredData: ArrayList<Attendance_pojo?>) {
        // An empty list shows the no-data layout and leaves the previously attached adapter in
        // place, hidden.
        if (filteredData.size > 0) {
            val attend_adap = Attend_adap(activity, filteredData) { item: Attendance_pojo->
                val i = Intent(activity, EventDetails::class.java)
                // Extras are filled from differently named getters: getReason becomes "title",
                // getEve_date becomes "date" and getDate becomes "start_date".
                i.putExtra("title", item.getReason())
                i.putExtra("desc", item.getDescrp())
                i.putExtra("date", item.getEve_date())
                i.putExtra("end_date", item.getEnd_date())
                i.putExtra("start_date", item.getDate())
                startActivity(i)
            }

            recyclerView?.adapter = attend_adap
            recyclerView?.visibility = View.VISIBLE
            noData?.visibility = View.GONE
        } else {
            recyclerView?.visibility = View.GONE
            noData?.visibility = View.VISIBLE
        }
        // Runs on both branches, so every updateEvents call ends the loading state that
        // startLoading began.
        progress?.visibility = View.GONE
    }
}
