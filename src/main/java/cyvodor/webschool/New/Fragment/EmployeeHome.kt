/*
 * Builds the employee home screen: it shows the stored user name and wires three tiles to start
 * AttendanceActivity, TimeTable and Notifications. The view references are kept in nullable fields
 * filled in onCreateView.
 */
package cyvodor.webschool.New.Fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import cyvodor.webschool.New.Activity.AttendanceActivity
import cyvodor.webschool.New.Activity.Notifications
import cyvodor.webschool.New.Activity.TimeTable
import cyvodor.webschool.R
import cyvodor.webschool.Wschool

/**
 * The employee's home: the user's name and tiles to leave, time table and notifications.
 */
class EmployeeHome : Fragment() {
    private var leaveCV: CardView? = null
    private var timetableCV: CardView? = null
    private var notificationsCV: CardView? = null
    private var userName: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_employee_home, container, false)
        leaveCV = view.findViewById(R.id.empLeaveCV)
        timetableCV = view.findViewById(R.id.empTimetableCV)
        notificationsCV = view.findViewById(R.id.empNotificationsCV)
        userName = view.findViewById(R.id.empUserName)

        // getString may return null, so the elvis keeps the text empty rather than null; an absent
        // key also yields empty text.
        userName?.text = Wschool.sharedPreferences.getString("user_name", "") ?: ""

        leaveCV?.setOnClickListener {
            // Each tile starts its activity with the fragment's host activity as the Intent
            // context.
            startActivity(Intent(activity, AttendanceActivity::class.java))
        }

        timetableCV?.setOnClickListener {
            // No index extra is sent, so TimeTable opens on its first tab, Monday.
            startActivity(Intent(activity, TimeTable::class.java))
        }

        notificationsCV?.setOnClickListener {
            startActivity(Intent(activity, Notifications::class.java))
        }

        return view
    }
}
