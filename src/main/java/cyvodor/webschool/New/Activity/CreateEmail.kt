/*
 * Lets the user write a message to one recipient from a server-supplied list. getEmails fills two
 * parallel lists: the raw entries, such as "12-Name", and the labels shown in the dropdown.
 * Picking a label stores the raw entry in selectedId. On send, the subject and description are
 * checked and passed to SendEmail, which posts them directly with a Volley StringRequest and keeps
 * a progress dialog up until the reply or an error arrives. A reply with sts "1" closes the
 * screen.
 */
package cyvodor.webschool.New.Activity

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.toolbox.StringRequest
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Volley_load
import org.json.JSONObject

class CreateEmail : AppCompatActivity() {


    /**
     * Holds each entry exactly as received, for example "12-Name"; this whole string, not just the
     * part before the hyphen, is what SendEmail sends as touser.
     */
    var  toEmailId_arr = ArrayList<String>()
    /**
     * Labels kept at the same index as their raw entry in toEmailId_arr; the dropdown adapter
     * shows this list.
     */
    var  toEmail_arr = ArrayList<String>()
    /**
     * Stays null until the user picks an item, which is what blocks sending before a pick.
     */
    var selectedId: String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_email)

        getEmails()


        // Opens the full list on any touch. Returning false lets the field still take focus and
        // place the cursor.
        findViewById<AutoCompleteTextView>(R.id.toACT).setOnTouchListener { _, _ ->
            findViewById<AutoCompleteTextView>(R.id.toACT).showDropDown()
            false
        }


        // Typed filtering shifts positions relative to the full list, so the picked label is
        // looked up in toEmail_arr, which lines up with toEmailId_arr.
        findViewById<AutoCompleteTextView>(R.id.toACT).setOnItemClickListener { parent, _, position, _ ->
            selectedId = toEmailId_arr[toEmail_arr.indexOf(parent.getItemAtPosition(position))]
        }




        findViewById<Button>(R.id.send).setOnClickListener {
            var sub = findViewById<EditText>(R.id.subject).text.toString()
            // Only emptiness is checked, so text of only spaces passes.
            var desc = findViewById<EditText>(R.id.description).text.toString()
            // The picked recipient counts only while the field still shows its label.
            if (selectedId == null || toEmail_arr[toEmailId_arr.indexOf(selectedId)] != findViewById<AutoCompleteTextView>(R.id.toACT).text.toString() || sub.isEmpty() || desc.isEmpty()){
                // For example, picking "Name" and then editing the field to "Nam" fails the label
                // match and lands here, even though selectedId is set.
                Toast.makeText(this, resources.getString(R.string.enter_all_details), Toast.LENGTH_SHORT).show()
            }else{
                // The !! is sound because the check above already excluded null.
                SendEmail(selectedId!!, sub, desc)
            }
        }

        findViewById<AppCompatImageView>(R.id.backButton).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Sends the same username and studentid rules as the other requests. It appends to the lists
     * without clearing them, so it relies on running once per onCreate.
     */
    private fun getEmails() {

        var map = HashMap<String, String?>()
        map["username"] = Wschool.sharedPreferences.getString("userid", "0")
        var login = Wschool.sharedPreferences.getString("login", "0")
        if (login == "guardian")
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")

        // An empty reply shows emails_unavailable and sets no adapter, so selectedId stays null
        // and every send fails validation.
        Volley_load(this, "emailpopulate", map) { resp ->
            if(resp.length() > 0) {
                for (i in 0 until resp.length()) {
                    // getString is the only call here that can throw, and it runs before either
                    // add. A bad entry is skipped without adding to either list, so the two lists
                    // stay aligned.
                    try {
                        var value = resp.getString(i)
                        toEmailId_arr.add(value)
                        // Show only the part after the first "-" when there is one
                        var v = value.split("-", limit = 2)

                        // For "12-Name-X", split gives ["12","Name-X"], so a name keeps its own
                        // hyphens.
                        if (v.size > 1)
                            toEmail_arr.add(v.get(1))
                        else
                            toEmail_arr.add(value)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                val adapter =
                    ArrayAdapter(
                        this, android.R.layout.simple_list_item_1,
                        toEmail_arr
                    )
                findViewById<AutoCompleteTextView>(R.id.toACT).setAdapter(adapter)
            }else
                Toast.makeText(this, resources.getString(R.string.emails_unavailable), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Uses its own StringRequest rather than Volley_load, because this endpoint replies with a
     * JSON object whose sts field decides the outcome.
     */
    fun SendEmail(to: String, sub: String, desc: String) {


        var map = HashMap<String, String?>()
        map["username"] = Wschool.sharedPreferences.getString("userid", "0")
        var login = Wschool.sharedPreferences.getString("login", "0")
        if (login == "guardian")
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")

        map["touser"] = to
        map["subject"] = sub
        map["description"] = desc
        val url: String = Wschool.base_URL + "index.php/user/login/emailcreate"
        // The dialog is local, so each call gets its own; both the response and the error listener
        // dismiss it before anything else runs.
        var dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.progressdialog)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        val stringRequest = object : StringRequest(
            com.android.volley.Request.Method.POST,
            url,
            Response.Listener { response ->

                dialog.dismiss()
                try {

                    // Any server reply other than sts "1", or one that fails to parse, shows the
                    // generic error and keeps the form open so the user can retry.
                    val jsonObject = JSONObject(response)
                    println("Volley_Resp__ $response")
                    // A missing sts key throws here and is reported by the catch as a generic
                    // error.
                    var status = jsonObject.getString("sts")
                    if (status == "1") {
                        Toast.makeText(this, resources.getString(R.string.success), Toast.LENGTH_SHORT).show()
                        // Only success closes the screen; on any failure the typed subject and
                        // description stay in place.
                        finish()
                    } else
                        Toast.makeText(this, resources.getString(R.string.error), Toast.LENGTH_SHORT ).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                }


            },
            Response.ErrorListener { error ->
                dialog.dismiss()
                // Timeouts and missing connectivity get the network message; every other Volley
                // error gets the generic one.
                when(error){
                    is TimeoutError, is NoConnectionError->
                        Toast.makeText(this, resources.getString(R.string.network_not_connected), Toast.LENGTH_LONG).show()
                    else ->
                        Toast.makeText(this, resources.getString(R.string.error), Toast.LENGTH_LONG).show()
                }
            }
        ) {
            // Volley encodes this map as the POST form body, so the keys must match what
            // emailcreate expects.
            override fun getParams(): Map<String, String?> {

                return map
            }

        }

        // The reply is neither read from nor stored in Volley's cache, so every send reaches the
        // server.
        stringRequest.setShouldCache(false)
        // The policy is set before add(), so the network thread never runs the request with the
        // default timeout. The timeout is 60 s with one retry and a backoff of 1.0.
        stringRequest.retryPolicy = DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // Volley delivers both listeners on the main thread, which lets them show toasts and call
        // finish directly.
        Wschool.requestQueue.add(stringRequest)

    }

    /**
     * Wrapping happens before super, so the context returned by LocaleHelper.onAttach becomes the
     * activity's base, and resource strings such as the toasts are looked up through it.
     */
    override fun attachBaseContext(newBase: Context?) {
        var context = LocaleHelper.onAttach(newBase)
        super.attachBaseContext(context)
    }

}
