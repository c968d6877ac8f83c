package cyvodor.webschool.New.Activity

import android.content.Context
import android.os.Bundle
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.AndroidDownloader
import cyvodor.webschool.utils.LocaleHelper

import java.net.URLEncoder

/**
 * Loads the "url" extra. With "request" set to "POST" the page is posted the stored user name and
 * password; with "download" true, files the page offers are queued into the Downloads folder.
 */
class SimpleWebViewActivity : AppCompatActivity() {

    /**
     * Opens a page in an in-app WebView with JavaScript on. It can attach a download listener and
     * can either post the stored credentials or simply load the URL.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_web_view)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        // A missing "url" extra leaves an empty string, and that is what gets loaded or posted to.
        val url = intent.getStringExtra("url") ?: ""
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // Links stay inside this WebView
        webView.webViewClient = WebViewClient()

        if (intent.getBooleanExtra("download", false)) {
            val downloader = AndroidDownloader(this)
            // The file name comes from URLUtil.guessFileName, built from the URL, the
            // Content-Disposition header and the MIME type.
            webView.setDownloadListener { downloadUrl, _, contentDisposition, mimeType, _ ->
                downloader.downloadFile(
                    downloadUrl,
                    URLUtil.guessFileName(downloadUrl, contentDisposition, mimeType)
                )
            }
        }

        if (intent.getStringExtra("request") == "POST") {
            // Both values come from the preferences that Login.saveSession writes: the stored user
            // id is sent as the user name, and the password as typed at sign-in.
            val username = Wschool.sharedPreferences.getString("userid", "") ?: ""
            val password = Wschool.sharedPreferences.getString("password", "") ?: ""
            // Each value is URL-encoded so "&" or "=" in it cannot split the form. For example,
            // "a&b" becomes "a%26b".
            val postData = "username=" + URLEncoder.encode(username, "UTF-8") +
                    "&password=" + URLEncoder.encode(password, "UTF-8")
            // postUrl sends these bytes as the POST body of the first load.
            webView.postUrl(url, postData.toByteArray())
        } else {
            webView.loadUrl(url)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
