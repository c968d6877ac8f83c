/*
 * Shows news, circulars and emails alerts as three tabbed, swipeable pages. The page fragments are
 * created with this fragment and added to a ViewPagerAdapter in tab order, each with a title from
 * string resources. The TabLayout is then linked to the ViewPager.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import cyvodor.webschool.R
import cyvodor.webschool.utils.ViewPagerAdapter

class EmployeeAlert : Fragment() {
    var tabs: TabLayout?=null
    var viewPager: ViewPager?=null
    var adapter: ViewPagerAdapter?=null
    /**
     * The pages are created once per EmployeeAlert, so when the view is recreated, the same page
     * objects are added again.
     */
    val news = AlertsNews()
    val circular = AlertsCirculars()
    val email = AlertsEmails()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_employee_alert, container, false)
        tabs=view.findViewById(erp.skoolerp.R.id.tabs)
        viewPager = view.findViewById(R.id.viewPagerA)
        // Uses the child fragment manager because the pages are nested inside this fragment.
        adapter = ViewPagerAdapter(childFragmentManager)
        adapter?.addFragment(news, resources.getString(R.string.news_feeds))
        adapter?.addFragment(circular, resources.getString(R.string.circulars))
        adapter?.addFragment(email, resources.getString(R.string.emails))
        viewPager?.adapter = adapter
        // With three pages, a limit of two keeps every page alive beside whichever page is shown.
        viewPager?.offscreenPageLimit = 2
        // Called after the adapter is set, so the tabs are built from its pages.
        tabs?.setupWithViewPager(viewPager)
        return view
    }

}
