/*
 * Shows two lists in one fragment: the weekly timetable and the subject teachers. onCreateView
 * inflates the layout, gives both RecyclerViews vertical managers, then starts two separate
 * requests, "weektimetable" and "subjectlist", with the same parameters. Each callback fills only
 * its own list, so the replies may arrive in any order.
 */
package cyvodor.webschool.New.Activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.New.Adaptor.SubjectsAdaptor
import cyvodor.webschool.New.Adaptor.TimeTableAdaptor
import cyvodor.webschool.New.SubjectsModel
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.Volley_load

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray

/**
 * The class room page: the week's subjects day by day, and the subject teachers.
 */
class ClassRoom : Fragment() {
    /**
     * These are nullable because they are set only in onCreateView, and the callbacks reach them
     * with safe calls.
     */
    private var weekRv: RecyclerView? = null
    private var subjectsRv: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_class_room, container, false)
        weekRv = view.findViewById(R.id.weekRV)
        subjectsRv = view.findViewById(R.id.subjectsRV)
        weekRv?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        subjectsRv?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        showWeek()
        showSubjects()
        return view
    }

    /**
     * A new map is built for each request. The student id is added only for guardians, and "0" is
     * the default for anything missing.
     */
    private fun params(): HashMap<String?, String?> {
        val map = HashMap<String?, String?>()
        map["username"] = Wschool.sharedPreferences.getString("userid", "0")
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        }
        return map
    }

    private fun showWeek() {
        Volley_load(activity, this, "weektimetable", params()) { result: JSONArray ->
            val days = ArrayList<String>()
            val subjects = ArrayList<String>()
            // The try sits inside the loop here, so a bad row is skipped and the rows after it are
            // still read.
            for (i in 0 until result.length()) {
                try {
                    val obj = result.getJSONObject(i)
                    val day = obj.getString("day")
                    val daySubjects = obj.getString("subjects")
                    // TimeTableAdaptor matches the day names with their quotes.
                    days.add("\"" + day + "\"")
                    // Both adds come after both reads succeed, so a failed row adds to neither
                    // list and index i in days still matches index i in subjects.
                    subjects.add(daySubjects)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // TimeTableAdaptor is handed the two parallel lists, day names quoted and subject
            // strings as sent.
            weekRv?.adapter = TimeTableAdaptor(days, subjects, activity)
        }
    }

    private fun showSubjects() {
        Volley_load(activity, this, "subjectlist", params()) { result: JSONArray ->
            val data = ArrayList<SubjectsModel>()
            for (i in 0 until result.length()) {
                try {
                    val obj = result.getJSONObject(i)
                    // Name, code and subject are required, and a row missing one of them is
                    // skipped. A missing mobile or photo becomes "" instead.
                    data.add(
                        SubjectsModel(
                            obj.getString("employee_name"),
                            obj.getString("sub_code"),
                            obj.getString("subject"),
                            obj.optString("employee_mobile", ""),
                            obj.optString("employee_photo", "")
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The adapter is attached after the loop, so every row that parsed is shown.
            subjectsRv?.adapter = SubjectsAdaptor(data, activity)
        }
    }
}
