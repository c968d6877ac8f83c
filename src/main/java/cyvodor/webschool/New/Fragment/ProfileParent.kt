/*
 * Shows two sets of name, job and phone values: the caller fills the f- and m-prefixed properties,
 * and onCreateView copies each into its TextView once, so later changes are not displayed until
 * the view is rebuilt.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import cyvodor.webschool.R

class ProfileParent : Fragment() {
    var fName: String=""
    var fJob: String=""
    var fPhone: String=""
    var mName: String=""
    var mJob: String=""
    var mPhone: String=""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_profile_parent, container, false)

        val fNameP = view.findViewById<TextView>(R.id.fName)
        val fJobP = view.findViewById<TextView>(R.id.fJob)
        // Phone properties map to ids fMob and mMobile, not to matching names; renaming either
        // side must keep this pairing.
        val fPhoneP = view.findViewById<TextView>(R.id.fMob)
        val mNameP = view.findViewById<TextView>(R.id.mName)
        val mJobP = view.findViewById<TextView>(R.id.mJob)
        val mPhoneP = view.findViewById<TextView>(R.id.mMobile)

        fNameP.text = fName
        fJobP.text = fJob
        fPhoneP.text = fPhone
        mNameP.text = mName
        mJobP.text = mJob
        mPhoneP.text = mPhone

        return view
    }

}
