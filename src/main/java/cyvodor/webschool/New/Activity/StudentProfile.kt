package cyvodor.webschool.New.Activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import cyvodor.webschool.New.Fragment.ProfileAbout
import cyvodor.webschool.New.Fragment.ProfileGuardian
import cyvodor.webschool.New.Fragment.ProfileParent
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.ViewPagerAdapter
import cyvodor.webschool.utils.Volley_load

import java.util.HashMap

import org.json.JSONArray

/**
 * The student's profile: about, parents and guardian pages as tabs, under the student's name and
 * admission number.
 */
class StudentProfile : Fragment() {
    /**
     * Shows the student's profile as three tabbed pages under the stored student name and
     * admission number. onCreateView fills the header from the preferences and calls showProfile.
     * That method sends the "profile" request and copies the first result's fields into the three
     * page fragments. It then builds the pager adapter, so the pages exist with their data before
     * any of their views are built.
     */
    var tabs: TabLayout? = null
    var viewPager: ViewPager? = null
    var adapter: ViewPagerAdapter? = null
    /**
     * The pages are created with this fragment, so the callback writes into the same objects the
     * adapter shows later.
     */
    val about = ProfileAbout()
    val parents = ProfileParent()
    val guardian = ProfileGuardian()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_student_profile, container, false)
        tabs = view.findViewById(R.id.profileTabs)
        viewPager = view.findViewById(R.id.viewPagerP)
        // The header comes from the preferences saved at sign-in, not from the profile reply.
        view.findViewById<TextView>(R.id.studentName).text =
            Wschool.sharedPreferences.getString("student_name", "") ?: ""
        view.findViewById<TextView>(R.id.studentAdmission).text =
            Wschool.sharedPreferences.getString("student_admissionno", "") ?: ""
        showProfile()
        return view
    }

    /**
     * The pages read their fields only when their views are built, so the adapter is made after
     * the fields are set.
     */
    private fun showProfile() {
        val map = HashMap<String?, String?>()
        map["username"] = Wschool.sharedPreferences.getString("userid", "0")
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        }
        Volley_load(activity, this, "profile", map) { result: JSONArray ->
            try {
                // On an empty result the page fields keep their defaults, but the tabs are still
                // built below.
                if (result.length() > 0) {
                    val obj = result.getJSONObject(0)
                    // Each missing key gives "", so its field shows blank.
                    about.phoneNo = obj.optString("phone", "")
                    about.email = obj.optString("email", "")
                    about.dob = obj.optString("dob", "")
                    about.address = obj.optString("address", "")
                    about.roll = obj.optString("roll_no", "")
                    about.admission = obj.optString("admission_no", "")
                    parents.fName = obj.optString("father_name", "")
                    parents.fJob = obj.optString("father_job", "")
                    parents.fPhone = obj.optString("father_mobile", "")
                    parents.mName = obj.optString("mother_name", "")
                    parents.mJob = obj.optString("mother_job", "")
                    parents.mPhone = obj.optString("mother_mobile", "")
                    guardian.name = obj.optString("guardian_name", "")
                    guardian.phone = obj.optString("guardian_phone", "")
                    guardian.email = obj.optString("guardian_email", "")
                    guardian.relation = obj.optString("guardian_relation", "")
                    guardian.address = obj.optString("guardian_address", "")
                    guardian.education = obj.optString("guardian_education", "")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The adapter is built after the try, so the tabs appear even when parsing failed. It
            // uses childFragmentManager because the pages live inside this fragment.
            adapter = ViewPagerAdapter(childFragmentManager)
            adapter?.addFragment(about, resources.getString(R.string.about))
            adapter?.addFragment(parents, resources.getString(R.string.parents))
            adapter?.addFragment(guardian, resources.getString(R.string.guardian))
            viewPager?.adapter = adapter
            // With three pages, a limit of 2 keeps every page alive from any position. From page
            // 0, pages 1 and 2 are both within 2 of it.
            viewPager?.offscreenPageLimit = 2
            // The tabs are made from the pager's adapter, one per page, using the titles given to
            // addFragment.
            tabs?.setupWithViewPager(viewPager)
        }
    }
}
