/*
 * Shows one news item. onCreate reads the "news_id" and "title" extras and starts the
 * "newsfeedsdetails" request. It then sets up the WebView with JavaScript and zoom off, and has
 * web links open outside the app. The callback replaces the title with the server's, sets the date
 * and loads the description as HTML into the WebView. It then loads the image with Picasso, or
 * shows the placeholder when there is no usable path.
 */
package cyvodor.webschool.New.Activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.squareup.picasso.Picasso

import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Montserrat_SemiBold
import cyvodor.webschool.utils.Volley_load

/**
 * One news feed item, loaded by the "news_id" extra: title, date, image and the description as
 * HTML.
 */
class NewsFeedDetails : AppCompatActivity() {

    var news_id: String = ""
    private var description: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_feed_details)

        // A missing extra gives null, and toString turns it into the text "null", which is then
        // sent as the id.
        news_id = intent.getStringExtra("news_id").toString()
        // The lists also hand the title, so it shows while the item loads.
        findViewById<Montserrat_SemiBold>(R.id.titleText).text = intent.getStringExtra("title") ?: ""

        showDetails()

        findViewById<WebView>(R.id.webDescrp)?.settings?.javaScriptEnabled = false
        findViewById<WebView>(R.id.webDescrp)?.settings?.loadWithOverviewMode = true
        findViewById<WebView>(R.id.webDescrp)?.settings?.useWideViewPort = false
        findViewById<WebView>(R.id.webDescrp)?.settings?.setSupportZoom(false)
        findViewById<WebView>(R.id.webDescrp)?.settings?.builtInZoomControls = false
        findViewById<WebView>(R.id.webDescrp)?.webViewClient = object : WebViewClient() {

            // Web links in the description open in an external viewer
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // The check "http" also matches "https". Returning true stops the WebView from
                // loading the URL, while false lets it load other URLs itself.
                if (url.startsWith("http") || url.startsWith("www")) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    return true
                }
                return false
            }
        }

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun showDetails() {
        val map = HashMap<String, String?>()
        map["username"] = Wschool.sharedPreferences.getString("userid", "0")
        // Along with the user id, and the student id for guardians, the id selects the item on the
        // server.
        map["newsfeedsid"] = news_id
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian")
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")

        Volley_load(this, "newsfeedsdetails", map) { resp ->
            try {
                // Only the first element is read. An empty array throws, is caught, and leaves the
                // title from the extra.
                val obj = resp.getJSONObject(0)
                findViewById<Montserrat_SemiBold>(R.id.titleText)?.text = obj.getString("newsfeeds_title")
                findViewById<Montserrat_Medium>(R.id.nf_date)?.text = obj.getString("newsfeeds_date")

                description =
                    "<html> <body>" + obj.getString("newsfeeds_description") + "</body></html>"
                // The description is inserted into the page as raw HTML, with no base URL.
                findViewById<WebView>(R.id.webDescrp)?.loadDataWithBaseURL(null, description!!, "text/html", "utf-8", null)

                // Picasso refuses an empty path, and JSON null arrives as the text "null": both
                // keep the placeholder.
                val image = obj.optString("newsfeeds_image")
                val imageView = findViewById<ImageView>(R.id.newsImage)
                // lowercase also catches "NULL" or "Null", so every case of that text keeps the
                // placeholder.
                if (image.isNotBlank() && image.lowercase() != "null")
                    Picasso.get().load(image).placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder).into(imageView)
                else
                    imageView.setImageResource(R.drawable.placeholder)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
