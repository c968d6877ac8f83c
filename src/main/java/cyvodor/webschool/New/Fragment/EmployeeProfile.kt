/*
 * Shows the employee's name, email and mobile straight from shared preferences, then requests the
 * profile from the server and fills the ProfileAbout child with phone, email, date of birth,
 * address, roll and admission numbers before adding it to aboutContainer.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.Volley_load

import java.util.HashMap

import org.json.JSONArray

/**
 * The employee's profile: name, email and mobile from the session, and the about page filled from
 * the server.
 */
class EmployeeProfile : Fragment() {
    /**
     * Created with the fragment and filled by showProfile's response handler before it is added.
     */
    val about = ProfileAbout()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_employee_profile, container, false)
        view.findViewById<TextView>(R.id.empProfileName).text =
            Wschool.sharedPreferences.getString("user_name", "") ?: ""
        view.findViewById<TextView>(R.id.empProfileEmail).text =
            Wschool.sharedPreferences.getString("user_email", "") ?: ""
        view.findViewById<TextView>(R.id.empProfileMobile).text =
            Wschool.sharedPreferences.getString("user_mobile", "") ?: ""
        showProfile()
        return view
    }

    /**
     * ProfileAbout reads its fields when its view is built, so they are set before it is added.
     */
    private fun showProfile() {
        val map = HashMap<String?, String?>()
        // The stored userid goes as username, the only request parameter.
        map["username"] = Wschool.sharedPreferences.getString("userid", "0")
        Volley_load(activity, this, "profile", map) { result: JSONArray ->
            try {
                // An empty result leaves the about fields as they were; only the first object is
                // read, and optString gives empty strings for missing keys instead of throwing.
                if (result.length() > 0) {
                    val obj = result.getJSONObject(0)
                    about.phoneNo = obj.optString("phone", "")
                    about.email = obj.optString("email", "")
                    about.dob = obj.optString("dob", "")
                    about.address = obj.optString("address", "")
                    about.roll = obj.optString("roll_no", "")
                    about.admission = obj.optString("admission_no", "")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Outside the try, so the about page is added even when the response is empty or fails
            // to parse.
            childFragmentManager.beginTransaction().add(R.id.aboutContainer, about).commit()
        }
    }
}
