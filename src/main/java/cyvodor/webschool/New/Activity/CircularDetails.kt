/*
 * Shows one circular whose id comes from the launching intent. showDetails posts that id, the
 * stored user id and, for guardian logins, the student id through Volley_load under
 * "circulardetails1". Its listener fills the title, the date and an HTML web view from the first
 * object of the reply, and stores the attachment URL. The download card opens that URL in another
 * app when clicked. The web view client sends web links to another app instead of loading them in
 * place.
 */
package cyvodor.webschool.New.Activity

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Montserrat_SemiBold
import cyvodor.webschool.utils.Volley_load

class CircularDetails : AppCompatActivity() {

    /**
     * Holds the "id" extra; a missing extra becomes the string "null" through toString() and is
     * still sent as circularid.
     */
    var circ_id: String = ""
    /**
     * Read only when the download card is clicked, so the click always uses the value from the
     * latest reply.
     */
    var downloadUrl: String = ""
    var filename: String? = null
    private var description: String? = null
    private val EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100
    private var dialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_circular_details)

        circ_id = intent.getStringExtra("id").toString()

        showDetails()

        // The URI is parsed at click time rather than here, because downloadUrl is filled later by
        // the reply listener.
        findViewById<CardView>(R.id.download).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))
            startActivity(intent)
        }

        // Each line looks the view up again, and the ?. chain skips the setting without error if
        // the layout has no webDescrp.
        findViewById<WebView>(R.id.webDescrp)?.settings?.javaScriptEnabled = true
        findViewById<WebView>(R.id.webDescrp)?.settings?.setLoadWithOverviewMode(true)
        findViewById<WebView>(R.id.webDescrp)?.settings?.useWideViewPort = false
        findViewById<WebView>(R.id.webDescrp)?.settings?.setSupportZoom(false)
        findViewById<WebView>(R.id.webDescrp)?.settings?.builtInZoomControls = false
        findViewById<WebView>(R.id.webDescrp)?.webViewClient = object : WebViewClient() {

            // Web links found in the circular open in an external viewer
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                // Any "https" URL already matches "http"; "www" catches links without a scheme.
                // Returning true stops the web view loading the URL itself, and false lets it load
                // other schemes.
                if (url.startsWith("http") || url.startsWith("https") || url.startsWith("www")) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    return true
                } else {
                    return false
                }
            }

            // Only logs; the page needs no work after loading.
            override fun onPageFinished(view: WebView, url: String) {
                println("===Page LOADING2222===")

            }
        }

        findViewById<AppCompatImageView>(R.id.backButton).setOnClickListener {
            onBackPressed()
        }

    }


    /**
     * Every value falls back to "0" when the preference is missing, and studentid is added only
     * when login is exactly "guardian".
     */
    private fun showDetails() {

        var map = HashMap<String, String?>()
        map["username"] = Wschool.sharedPreferences.getString("userid", "0")
        map["circularid"] = circ_id
        var login = Wschool.sharedPreferences.getString("login", "0")
        if (login == "guardian")
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")

        // The listener runs when the response arrives, so downloadUrl stays "" until then; the
        // download card stays invisible until a reply names an attachment.
        Volley_load(this, "circulardetails1", map) { resp ->

            try {

                // Only the first element is used. An empty array or a missing key throws
                // JSONException, which lands in the catch and shows no_data_found.
                var obj = resp.getJSONObject(0)
                var titleText: Montserrat_SemiBold? = findViewById(R.id.titleText)
                var date: Montserrat_Medium? = findViewById(R.id.nf_date)
                titleText?.text = obj.getString("circular_subject")
                var dateString: String = obj.getString("circular_date")
                // org.json's getString turns a JSON null into the text "null", which is why the
                // visibility check below also tests for "null".
                downloadUrl = obj.getString("circular_attachment")
                filename = obj.getString("filename")

                // The server HTML is wrapped in a bare body so that the web view gets a full
                // document; loaded with a base URL, so "#" and "%" in it are not read as URL syntax.
                description =
                    "<html> <body>" + obj.getString("circular_contents") + "</body></html>"
                println("Description $description")

                // The !! cannot fail because description was assigned just above.
                findViewById<WebView>(R.id.webDescrp)?.loadDataWithBaseURL(null, description!!, "text/html", "utf-8", null)

                date?.text = dateString

                // For example, "" or "NULL" hides the card with INVISIBLE, which keeps its layout
                // space. Any other text, even one that is not a URL, shows it.
                if (downloadUrl == "" || downloadUrl.lowercase() == "null")
                    findViewById<CardView>(R.id.download).visibility = View.INVISIBLE
                else
                    findViewById<CardView>(R.id.download).visibility = View.VISIBLE


            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, resources.getString(R.string.no_data_found), Toast.LENGTH_SHORT).show()
            }
        }
    }

}
