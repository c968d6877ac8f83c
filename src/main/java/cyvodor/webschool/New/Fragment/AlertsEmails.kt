/*
 * Loads the email inbox for the signed-in user into a vertical list and lets the user open a
 * message or start a new one. onCreateView binds the list, placeholder and floating button, sets a
 * linear layout manager, starts inbox_display and wires the button to CreateEmail. inbox_display
 * sends the user id, plus the student id for guardians, through Volley_load under "emailinbox".
 * Its callback parses every element into an Inbox_pojo, then attaches one EmailAdaptor whose click
 * opens EmailDetails with the email id. The visibility of the list and placeholder is decided only
 * inside that callback.
 */
package cyvodor.webschool.New.Fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import cyvodor.webschool.New.Activity.CreateEmail
import cyvodor.webschool.New.Activity.EmailDetails
import cyvodor.webschool.New.Adaptor.EmailAdaptor
import cyvodor.webschool.Pojo.Inbox_pojo
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.Volley_load

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray

class AlertsEmails : Fragment() {
    private var emailRv: RecyclerView? = null
    var noEmail: ConstraintLayout? = null
    /**
     * The floating button opens CreateEmail. It is looked up through erp.skoolerp.R rather than
     * cyvodor.webschool.R, so the id must exist in that resource set.
     */
    var fab: FloatingActionButton? = null

    /**
     * Shared between calls and handed to the adapter as the same instance; it is cleared and
     * refilled on each result.
     */
    var data = ArrayList<Inbox_pojo>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_alerts_emails, container, false)
        emailRv = view.findViewById(R.id.emailRv)
        noEmail = view.findViewById(R.id.noEmail)
        fab = view.findViewById(erp.skoolerp.R.id.fab)
        emailRv?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // The request starts before the button listener is set; both run again each time the
        // fragment's view is recreated.
        inbox_display()
        fab?.setOnClickListener { v: View? ->
            val i = Intent(activity, CreateEmail::class.java)
            startActivity(i)
        }
        return view
    }

    private fun inbox_display() {

        val map = HashMap<String, String?>()
        // A missing userid is sent as the default "0".
        map["username"] = Wschool.sharedPreferences.getString("userid", "0")
        // studentid is added only for a "guardian" login; other logins send the username alone.
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        }
        Volley_load(activity, this, "emailinbox", map) { result: JSONArray ->
            data.clear()
            if (result.length() > 0) {
                // Parsed rows replace the earlier ones, so calling inbox_display again shows no
                // duplicates.
                for (i in 0 until result.length()) {
                    try {
                        val jsonObject = result.getJSONObject(i)
                        val inbox_pojo = Inbox_pojo()
                        // Each of the six keys read here must be present; getString throws on a
                        // missing one, which drops only this row.
                        inbox_pojo.setEmailid(jsonObject.getString("emailid"))
                        inbox_pojo.setTo_userid(jsonObject.getString("to_userid"))
                        inbox_pojo.setFrom_userid(jsonObject.getString("from_userid"))
                        inbox_pojo.setEmail_subject(jsonObject.getString("email_subject"))
                        inbox_pojo.setEmail_content(jsonObject.getString("email_content"))
                        inbox_pojo.setEmail_time(jsonObject.getString("email_time"))
                        data.add(inbox_pojo)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A failing row hides the list, yet the loop continues; if any row reaches
                        // data, the check after the loop makes the list visible again.
                        emailRv?.visibility = View.GONE
                        noEmail?.visibility = View.VISIBLE
                    }
                }

                // Built once after the loop and attached for every non-empty result, even when
                // every row failed; data is then empty and the list stays hidden from the catch
                // block.
                val adp = EmailAdaptor(data) {
                    val i = Intent(activity, EmailDetails::class.java)
                    // it is the clicked Inbox_pojo; only its email id is passed, under the key
                    // "id".
                    i.putExtra("id", it.getEmailid())
                    startActivity(i)
                }
                emailRv?.adapter = adp
                if (data.isNotEmpty()) { emailRv?.visibility = View.VISIBLE; noEmail?.visibility = View.GONE }
            } else {
                // An empty array leaves whatever adapter was attached before and only swaps the
                // visibility.
                emailRv?.visibility = View.GONE
                noEmail?.visibility = View.VISIBLE
            }
        }
    }
}
