/*
 * Shows the body of one inbox email. onCreate takes the email id from the intent and calls
 * showDetails, which sends the user id, the student id for guardian logins, and the email id to
 * the "emailinboxdetails" endpoint via Volley_load. The first returned object's email_content is
 * wrapped in a minimal HTML page and rendered in a non-scripting, non-zooming WebView. Link taps
 * inside that view open in an external app.
 */
package cyvodor.webschool.New.Activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Volley_load

class EmailDetails : AppCompatActivity() {
    var id: String = ""
    private var description: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_details)
        // If the extra is missing, toString on null yields the text "null", which is then sent as
        // emailid.
        id = intent.getStringExtra("id").toString()
        showDetails()
        findViewById<WebView?>(R.id.webDescrp)?.settings?.javaScriptEnabled = false
        findViewById<WebView?>(R.id.webDescrp)?.settings?.loadWithOverviewMode = true
        findViewById<WebView?>(R.id.webDescrp)?.settings?.useWideViewPort = false
        findViewById<WebView?>(R.id.webDescrp)?.settings?.setSupportZoom(false)
        findViewById<WebView?>(R.id.webDescrp)?.settings?.builtInZoomControls = false
        findViewById<WebView?>(R.id.webDescrp)?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Web-looking links leave the app through ACTION_VIEW; returning false for
                // anything else lets the WebView handle it in place.
                if (url.startsWith("http") || url.startsWith("https") || url.startsWith("www")) {
                    val browserIntent = Intent(Intent.ACTION_VIEW)
                    browserIntent.data = Uri.parse(url)
                    startActivity(browserIntent)
                    return true
                }

                return false
            }

            override fun onPageFinished(view: WebView, url: String) {
                println("===Page LOADING2222===")
            }
        }
        findViewById<AppCompatImageView>(R.id.backButton).setOnClickListener {
            onBackPressed()
        }
    }

    private fun showDetails() {
        val params = HashMap<String, String?>()
        params["username"] = Wschool.sharedPreferences.getString("userid", "0")
        if(Wschool.sharedPreferences.getString("login","0") == "guardian"){
            params["studentid"] = Wschool.sharedPreferences.getString("studentid","0")
        }
        // The request is scoped by login type: guardians add the selected student's id, while
        // other logins send only username and emailid.
        params["emailid"] = id
        Volley_load(
            this@EmailDetails,
            "emailinboxdetails",
            params
        ) { array ->
            try {


                // Only the first element of the returned array is used; an empty array throws here
                // and ends in the "no data found" toast.
                val result =
                    array.getJSONObject(0)
                description = ("<html> <body>"
                        + result.getString("email_content") + "</body></html>")
                println("Description $description")
                // A null base URL is passed, so relative links in the email content have no base
                // to resolve against.
                findViewById<WebView?>(R.id.webDescrp)
                    ?.loadDataWithBaseURL(
                        null, description!!, "text/html", "utf-8", null
                    )

            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, resources.getString(R.string.no_data_found), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Wraps the context through LocaleHelper before the activity uses it, so resources load in the
     * app's chosen language.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }

}
