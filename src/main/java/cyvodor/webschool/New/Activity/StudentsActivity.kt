/*
 * Hosts the four student tabs as fragments that are all added to one container at creation and
 * afterwards only hidden or shown, so each keeps its views while another tab is on screen. The
 * bottom navigation listener swaps the visible fragment through the active field, which must
 * always name the one currently shown. Creation also rebuilds the shared Wschool.year list from
 * the stored start and end years.
 */
package cyvodor.webschool.New.Activity

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomnavigation.BottomNavigationView

import cyvodor.webschool.New.Fragment.EmployeeAlert
import cyvodor.webschool.New.Fragment.StudentHome
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper

/**
 * Home of a student or guardian: home, alerts, class room and profile on the bottom navigation.
 */
class StudentsActivity : AppCompatActivity() {
    private val home = StudentHome()
    private val alert = EmployeeAlert()
    private val classRoom = ClassRoom()
    private val profile = StudentProfile()
    private val fragmentManger: FragmentManager = supportFragmentManager
    /**
     * Starts as home because home is the only fragment left visible in onCreate; if this ever
     * disagreed with the screen, the next switch would hide the wrong fragment and leave two
     * visible.
     */
    private var active: Fragment = home

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // Profile, class room and alerts are added hidden, each in its own transaction, and home
        // is added last without hiding; the tags number them from home 1 to profile 4.
        fragmentManger.beginTransaction().add(R.id.nav_host_fragment, profile, "4").hide(profile)
            .commit()
        fragmentManger.beginTransaction().add(R.id.nav_host_fragment, classRoom, "3").hide(classRoom)
            .commit()
        fragmentManger.beginTransaction().add(R.id.nav_host_fragment, alert, "2").hide(alert)
            .commit()
        fragmentManger.beginTransaction().add(R.id.nav_host_fragment, home, "1").commit()

        // Cleared first so the list holds only the stored start year followed by the end year, not
        // values left from an earlier creation.
        Wschool.year.clear();
        Wschool.year.add(Wschool.sharedPreferences.getString("start_yr", "2023"));
        Wschool.year.add(Wschool.sharedPreferences.getString("end_yr", "2023"));

        // Each branch hides whatever is active, shows the chosen fragment in the same transaction
        // and records it in active; for example, tapping profile while alerts is up runs
        // hide(alert).show(profile).
        findViewById<BottomNavigationView>(R.id.nav_view).setOnItemSelectedListener { item ->
            item.setChecked(true)
            when (item.getItemId()) {
                R.id.navigation_home -> {
                    fragmentManger.beginTransaction().hide(active).show(home).commit()
                    active = home
                    // Returning false tells the view not to select the item itself; the checked
                    // state comes from the setChecked(true) call above.
                    return@setOnItemSelectedListener false
                }

                R.id.navigation_alerts -> {
                    fragmentManger.beginTransaction().hide(active).show(alert).commit()
                    active = alert
                    return@setOnItemSelectedListener false
                }

                R.id.navigation_class_room -> {
                    fragmentManger.beginTransaction().hide(active).show(classRoom).commit()
                    active = classRoom
                    return@setOnItemSelectedListener false
                }

                R.id.navigation_profile -> {
                    fragmentManger.beginTransaction().hide(active).show(profile).commit()
                    active = profile
                    return@setOnItemSelectedListener false
                }

            }
            false
        }

    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
