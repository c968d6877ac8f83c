package cyvodor.webschool.New.Activity

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import cyvodor.webschool.New.Fragment.DayTimeTable
import cyvodor.webschool.R
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.ViewPagerAdapter

/**
 * The week's timetable, one DayTimeTable tab per day, Monday first, the same order as the week list
 * in ClassRoom whose row position arrives here as "index".
 */
class TimeTable : AppCompatActivity() {

    // English names: DayTimeTable sends them to the server and picks its colours from them.
    private val days = arrayOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")
    /**
     * Must stay index-aligned with days: entry i is the tab title for days[i].
     */
    private val dayTitles = intArrayOf(
        R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday,
        R.string.friday, R.string.saturday, R.string.sunday
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_table)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        val adapter = ViewPagerAdapter(supportFragmentManager)
        // Fragments are added in days order, so pager position 0 is Monday. This matches the row
        // position ClassRoom sends as "index".
        for (i in days.indices) {
            val dayTimeTable = DayTimeTable()
            dayTimeTable.day = days[i]
            adapter.addFragment(dayTimeTable, resources.getString(dayTitles[i]))
        }

        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = adapter
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(viewPager)
        // Without an "index" extra the pager opens on Monday (0).
        viewPager.currentItem = intent.getIntExtra("index", 0)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
