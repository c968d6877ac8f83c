/*
 * Shows a guardian's contact details: the caller assigns the six string properties, then
 * onCreateView inflates the layout, finds one TextView per property and copies each value into it.
 * Values are read only while the view is built, so they must be set before the fragment is shown.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import cyvodor.webschool.R

class ProfileGuardian : Fragment() {
    /**
     * Plain fields, not fragment arguments, so a fragment recreated by the system starts with
     * these empty defaults and shows blank text.
     */
    var name: String=""
    var phone: String=""
    var email: String=""
    var relation: String=""
    var address: String=""
    var education: String=""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_profile_gardian, container, false)
        // Some ids come from erp.skoolerp.R, the rest from cyvodor.webschool.R; each must exist in
        // this layout or findViewById returns null.
        val nameP = view.findViewById<TextView>(erp.skoolerp.R.id.name)
        val phoneP = view.findViewById<TextView>(erp.skoolerp.R.id.phone)
        val emailP = view.findViewById<TextView>(erp.skoolerp.R.id.email)
        val relationP = view.findViewById<TextView>(R.id.relation)
        val addressP = view.findViewById<TextView>(erp.skoolerp.R.id.address)
        val educationP = view.findViewById<TextView>(R.id.education)

        nameP.text = name
        phoneP.text = phone
        emailP.text = email
        relationP.text = relation
        addressP.text = address
        educationP.text = education

        return view
    }

}
