/*
 * Shows a student's contact and enrolment details in six text views. Values placed in the string
 * fields before the view is created are copied into the views in onCreateView, and setValues
 * writes straight to the views afterwards.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import cyvodor.webschool.R

class ProfileAbout : Fragment() {

    var phoneNoTV: TextView? = null
    var emailTV: TextView? = null
    var dobTV: TextView? = null
    var addressTV: TextView? = null
    var rollTV: TextView? = null
    var admissionTV: TextView? = null
    var phoneNo = ""
    var email = ""
    var dob = ""
    var address = ""
    var roll = ""
    /**
     * These fields are copied to the views only in onCreateView, and setValues does not change
     * them.
     */
    var admission = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_profile_about, container, false)

        phoneNoTV = view.findViewById(erp.skoolerp.R.id.phone)
        emailTV = view.findViewById(erp.skoolerp.R.id.email)
        dobTV = view.findViewById(erp.skoolerp.R.id.dob)
        addressTV = view.findViewById(erp.skoolerp.R.id.address)
        rollTV = view.findViewById(erp.skoolerp.R.id.roll_no)
        admissionTV = view.findViewById(erp.skoolerp.R.id.admission)

        phoneNoTV?.text = phoneNo
        emailTV?.text = email
        dobTV?.text = dob
        addressTV?.text = address
        rollTV?.text = roll
        admissionTV?.text = admission

        return view
    }

    /**
     * Has an effect only after onCreateView has found the views; before that every view reference
     * is null and the call does nothing. The new text is not stored in the string fields, so a
     * view created again later shows the field values.
     */
    fun setValues(phoneS: String, emailS: String, dobS: String, addressS: String, roll: String, admission: String) {
        phoneNoTV?.text = phoneS
        emailTV?.text = emailS
        dobTV?.text = dobS
        addressTV?.text = addressS
        rollTV?.text = roll
        admissionTV?.text = admission
    }
}
