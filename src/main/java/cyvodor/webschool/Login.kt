/*
 * Starts the app either by skipping sign-in or by running it. When a user id is already stored,
 * onCreate goes straight to openHome. Otherwise the sign-in button checks the two fields and calls
 * signIn. signIn posts the credentials with Volley. On success it calls saveSession to write the
 * returned user into the shared preferences, then openHome. openHome picks the next screen from
 * those stored values, so saveSession must finish first.
 */
package cyvodor.webschool

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

import cyvodor.webschool.New.Activity.EmployeeActivity
import cyvodor.webschool.New.Activity.StudentsActivity
import cyvodor.webschool.utils.LocaleHelper

import java.util.HashMap

import org.json.JSONObject

/**
 * The start screen: signs the user in and stores the session, or, when a session is stored,
 * goes straight on to the user's home screen.
 */
class Login : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A non-empty user id counts as a stored session. The return comes before setContentView,
        // so the sign-in layout is never inflated, and openHome finishes this screen.
        if (!Wschool.sharedPreferences.getString("userid", "").isNullOrEmpty()) {
            openHome()
            return
        }

        setContentView(R.layout.activity_login)

        findViewById<Button>(R.id.signIn).setOnClickListener {
            // Only the user name is trimmed, so spaces typed in the password are sent and stored
            // as they are.
            val username = findViewById<EditText>(R.id.username).text.toString().trim()
            val password = findViewById<EditText>(R.id.password).text.toString()
            if (username.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, resources.getString(R.string.enter_all_fields), Toast.LENGTH_SHORT).show()
            } else {
                signIn(username, password)
            }
        }
    }

    private fun signIn(username: String, password: String) {
        // This progress dialog is dismissed in both the success listener and the error listener,
        // so it never stays up after a reply.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.progressdialog)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        val params = HashMap<String?, String?>()
        params["username"] = username
        params["password"] = password

        val url = Wschool.base_URL + "index.php/user/login/login"
        val request: StringRequest = object : StringRequest(Method.POST, url, Response.Listener { response: String? ->
            dialog.dismiss()
            try {
                val obj = JSONObject(response)
                // The status is compared as text. A missing "sts" gives "" from optString and
                // falls to the else branch, which shows the server's "msg" or the generic error.
                if (obj.optString("sts") == "1") {
                    // Only the first element of "result" is used. A missing or empty array throws
                    // here and ends in the generic error toast, and nothing is stored.
                    saveSession(obj.getJSONArray("result").getJSONObject(0), password)
                    openHome()
                } else {
                    Toast.makeText(this@Login, obj.optString("msg", resources.getString(R.string.error)), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this@Login, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener { error: VolleyError ->
            dialog.dismiss()
            Toast.makeText(this@Login, resources.getString(R.string.network_not_connected), Toast.LENGTH_LONG).show()
        }) {
            // Volley sends this map as the form-encoded POST body.
            override fun getParams(): MutableMap<String?, String?> {
                return params
            }
        }
        Wschool.requestQueue.add(request)
    }

    /**
     * Stores every session key the screens read; the password is kept as typed.
     */
    private fun saveSession(user: JSONObject, password: String) {
        val editor = Wschool.sharedPreferences.edit()
        for (key in arrayOf(
            "userid", "login", "user_name", "user_email", "user_mobile", "school_name", "school_logo",
            "school_facebook", "school_youtube", "school_twitter", "school_website", "start_yr", "end_yr",
            "studentid", "student_name", "student_admissionno"
        )) {
            // A key missing from the reply is stored as "". A missing "userid" is therefore stored
            // empty, and onCreate will treat it as no session on the next start.
            editor.putString(key, user.optString(key, ""))
        }
        editor.putString("password", password)
        editor.putBoolean("foodorderbutton", user.optBoolean("foodorderbutton", false))
        editor.putBoolean("canteenbutton", user.optBoolean("canteenbutton", false))
        editor.putBoolean("pickupbutton", user.optBoolean("pickupbutton", false))
        // commit writes synchronously, so openHome, called right after, reads the new values.
        editor.commit()
        // This flag is set only after a sign-in; the stored-session path in onCreate reaches
        // openHome without setting it.
        Wschool.employee_log = user.optString("login") == "employee"
    }

    /**
     * Employees go to EmployeeActivity, guardians first pick a student (once), students go to their home.
     */
    private fun openHome() {
        // Example: "guardian" with studentid "" opens Student_selection, and with a stored id
        // opens StudentsActivity. "employee" opens EmployeeActivity, and any other value,
        // including "", opens StudentsActivity.
        val target = when (Wschool.sharedPreferences.getString("login", "") ?: "") {
            "employee" -> EmployeeActivity::class.java
            "guardian" -> if (Wschool.sharedPreferences.getString("studentid", "").isNullOrEmpty())
                Student_selection::class.java else StudentsActivity::class.java
            else -> StudentsActivity::class.java
        }
        startActivity(Intent(this, target))
        // Finishing removes the sign-in screen, so Back from the home screen does not return to
        // it.
        finish()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
