/*
 * Shows one day's timetable periods as a list and fetches them from the server when none are held
 * yet. onCreateView inflates the layout, hides the no-data panel and gives the RecyclerView a
 * vertical layout. It then either reuses rows in data or calls showTimetable, which posts the
 * "viewtimetabledaywise" request. The request's callback fills data with Tymtabl_Pojo rows and
 * attaches a DayTimetableAdaptor. The day field must be set before the view is created, because it
 * is sent in the request and passed to the adaptor.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.New.Adaptor.DayTimetableAdaptor
import cyvodor.webschool.Pojo.Tymtabl_Pojo
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.Volley_load

class DayTimeTable : Fragment() {
    var timetableRV: RecyclerView?=null
    var data : ArrayList<Tymtabl_Pojo>?=null
    /**
     * Empty by default, and sent as-is in the request when no caller sets it.
     */
    var day = ""
    var noData : ConstraintLayout ?= null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_day_time_table, container, false)
        noData = view.findViewById(erp.skoolerp.R.id.noData)
        // Hidden on every view creation; only the request callback makes it visible, and only for
        // an empty reply.
        noData?.visibility = View.GONE
        timetableRV = view.findViewById(R.id.timeTableRv)
        timetableRV?.layoutManager = LinearLayoutManager(activity)
        // Rows already loaded are shown again; otherwise they are fetched, and an empty reply
        // shows the no-data panel.
        if (data != null && data!!.size > 0) {
            val dataAdaptor = DayTimetableAdaptor(
                data!!, activity, day
            )
            timetableRV?.adapter = dataAdaptor
        }else{
            showTimetable()
        }
        return view
    }
    private fun showTimetable() {
        val map: MutableMap<String, String> = HashMap()
        //Adding parameters to request
        map["username"] = Wschool.sharedPreferences.getString(
            "userid",
            "0"
        )
        map["day"] = day
        // Only guardian logins add "studentid" to the request.
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            map["studentid"] = Wschool.sharedPreferences.getString(
                "studentid",
                "0"
            )
        }
        Volley_load(
            context, "viewtimetabledaywise", map
        ) { response ->
            try {
                // A new list on each reply, so fetching again replaces earlier rows instead of
                // adding to them.
                data = ArrayList()
                if (response.length() > 0) {
                    // The two loops differ only in the staff text: employee logins get "course -
                    // batch" (for example "X - A"), and other logins get the "employee" value.
                    if (Wschool.employee_log) {
                        for (i in 0 until response.length()) {
                            val period = response.getJSONObject(i)
                            val pojo = Tymtabl_Pojo()
                            // Rows are numbered from 1 in reply order, so the third element gets
                            // code "3".
                            pojo.code = (i + 1).toString()
                            pojo.sub_code = period.getString("sub_code")
                            pojo.sub = period.getString("subject")
                            pojo.staff =
                                period.getString("course") + " - " + period.getString("batch")
                            pojo.start_tym = period.getString("start_tym")
                            pojo.end_tym = period.getString("end_tym")
                            // When the "class_url" key is absent, the link is the four-letter
                            // string "null".
                            pojo.setClassLink(period.optString("class_url", "null"))
                            data?.add(pojo)
                        }
                    } else {
                        for (i in 0 until response.length()) {
                            val period = response.getJSONObject(i)
                            val pojo = Tymtabl_Pojo()
                            pojo.code = (i + 1).toString()
                            pojo.sub_code = period.getString("sub_code")
                            pojo.sub = period.getString("subject")
                            pojo.staff = period.getString("employee")
                            pojo.start_tym = period.getString("start_tym")
                            pojo.end_tym = period.getString("end_tym")
                            pojo.setClassLink(period.optString("class_url", "null"))
                            data?.add(pojo)
                        }
                    }
                    val dataAdaptor =
                        DayTimetableAdaptor(data!!, activity, day)
                    timetableRV?.adapter = dataAdaptor
                } else {
                    // An empty reply leaves data as an empty list, so the next onCreateView
                    // fetches again.
                    noData?.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                // A key missing for getString stops parsing at that row. Rows added before it stay
                // in data, and this callback sets no adaptor.
                e.printStackTrace()
            }
        }
    }

}
