/*
 * Starts a fee payment through a remote collect-request endpoint and shows the returned payment
 * page in a WebView. onCreate passes the intent's amount and order_id to setupPaymentData, which
 * posts signed form parameters and loads the returned collect_request_url. The WebView client then
 * watches navigation: an http(s) URL containing the configured return_url goes to callReturnURL,
 * which calls it, shows its message and closes the screen. Other schemes are handed to external
 * apps. The configuration is read from Wschool.paymentDetails, and requests go through
 * Wschool.requestQueue.
 */
package cyvodor.webschool.New.Activity

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import android.widget.Toast.LENGTH_LONG

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.android.volley.Request
import com.android.volley.Response.ErrorListener
import com.android.volley.Response.Listener
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

import cyvodor.webschool.R
import cyvodor.webschool.Wschool

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EdvironPayActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edviron_pay)

        val bundle = intent.extras

        if (bundle != null) {
            val amount = bundle.getString("amount")
            val order_id = bundle.getString("order_id")
            try {
                // Volley delivers responses on the main thread, so the response listener cannot
                // run before onCreate returns, and the WebView client set below is already in
                // place when the collect URL loads.
                setupPaymentData(amount, order_id)
            } catch (e: JSONException) {
                Toast.makeText(this@EdvironPayActivity, e.localizedMessage, LENGTH_LONG).show()
            }
        }

        findViewById<AppCompatButton>(R.id.exit_button).setOnClickListener {
            finish()
        }

        // The same return_url is the base of the callback_url built in setupPaymentData, so the
        // redirect back from the gateway contains this string.
        val webhook = Wschool.paymentDetails.getString("return_url")

        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val url = request?.url.toString()
                // http(s) URLs are matched against the return URL; all others are handed to an external app
                if (url.startsWith("https") || url.startsWith("http")) {
                    if (url.contains(webhook)) {
                        callReturnURL(url)
                        return true
                    }
                } else {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                        return true
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(this@EdvironPayActivity, e.localizedMessage, LENGTH_LONG)
                            .show()
                    }
                }
                // Any http(s) URL that does not match falls through here, and the WebView loads it
                // itself.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        // Back first walks the WebView's history inside the payment flow and closes the activity
        // only when there is no page to return to.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (findViewById<WebView>(R.id.webView).canGoBack()) {
                    findViewById<WebView>(R.id.webView).goBack()
                } else {
                    finish()
                }
            }
        })
    }


    /**
     * Calls the intercepted return URL with a GET, shows the response's "msg" field (an empty
     * toast if the field is absent) and finishes the activity on success, on parse failure and on
     * network error alike.
     */
    fun callReturnURL(url: String) {
        val progressDialog =
            Dialog(this@EdvironPayActivity)
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog.setContentView(R.layout.progressdialog)
        if (progressDialog.window != null) {
            progressDialog.window!!
                .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        if (progressDialog.window != null) {
            progressDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        progressDialog.show()
        val stringRequest: StringRequest = StringRequest(Request.Method.GET,
            url,
            Listener { response ->
                progressDialog.dismiss()
                try {
                    val json = JSONObject(response)
                    val msg = json.optString("msg", "")
                    Toast.makeText(this@EdvironPayActivity, msg, LENGTH_LONG).show()
                } catch (e: Exception) {
                    Toast.makeText(this@EdvironPayActivity, e.localizedMessage, LENGTH_LONG).show()
                }
                // Finishing runs whether or not the body parsed, so the payment screen never stays
                // open after the return URL is reached.
                finish()
            },
            ErrorListener { error: VolleyError? ->
                progressDialog.dismiss()
                Toast.makeText(this@EdvironPayActivity, "Error", LENGTH_LONG).show()
                finish()
            })
        Wschool.requestQueue.add(stringRequest)
    }


    /**
     * Builds the collect-request form, signs it, and POSTs it with a bearer token. On success it
     * loads the returned collect URL into the WebView. Config reads use JSONObject.getString,
     * which throws JSONException for a missing key, and that exception propagates to the caller in
     * onCreate.
     */
    @Throws(JSONException::class)
    fun setupPaymentData(amount: String?, order_id: String?) {
        val progressDialog =
            Dialog(this@EdvironPayActivity)
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog.setContentView(R.layout.progressdialog)
        if (progressDialog.window != null) {
            progressDialog.window!!
                .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        if (progressDialog.window != null) {
            progressDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        progressDialog.show()

        val callbackUrl = Wschool.paymentDetails.getString("return_url") + '&' + "order_id=" + order_id
        val paymentLink = Wschool.paymentDetails.getString("payment_request_link")
        val schoolId = Wschool.paymentDetails.getString("school_id")
        val token = Wschool.paymentDetails.getString("bearer_token")

        val webhookUrlArray = JSONArray()
        // Two entries are sent, the order-tagged webhook URL and "def". The array is sent as a
        // JSON string in req_webhook_urls.
        webhookUrlArray.put(Wschool.paymentDetails.getString("webhook_url")  + '&' + "order_id=" + order_id)
        webhookUrlArray.put("def")

        val params: MutableMap<String, String?> = HashMap()
        val headers: MutableMap<String, String> = HashMap()
        headers["Authorization"] = "Bearer $token"

        // Guardians are billed under the stored student name, and other logins under their own
        // user name. The trim predicate strips spaces and control characters from both ends.
        var studentName = if(Wschool.sharedPreferences.getString("login","0") == "guardian") Wschool.sharedPreferences.getString("student_name","Test Student")!!.trim { it <= ' ' } else Wschool.sharedPreferences.getString("user_name", "Test")!!.trim { it <= ' ' }
        val studentEmail = Wschool.sharedPreferences.getString("user_email", "Test@example.com")!!.trim { it <= ' ' }
        val studentPhone = Wschool.sharedPreferences.getString("user_mobile", "9990123456")!!.trim { it <= ' ' }

        params["school_id"] = schoolId
        params["amount"] = amount
        params["callback_url"] = callbackUrl
        params["student_name"] = studentName
        params["student_phone_no"] = studentPhone
        params["student_email"] = studentEmail
        params["student_id"] = Wschool.sharedPreferences.getString("student_admissionno", "")
        params["req_webhook_urls"] = webhookUrlArray.toString()
        // The signature covers only the entries put before this line; createJWT runs before "sign"
        // itself is stored. Any parameter added afterwards would be sent unsigned.
        params["sign"] = createJWT(params)

        val url = "$paymentLink/erp/create-collect-request"

        val responseListener: Listener<String> = Listener { response ->
            progressDialog.dismiss()
            try {
                val json = JSONObject(response)
                val collectUrl = json.optString("collect_request_url", "")
                // A response without collect_request_url is shown raw as a toast, and the WebView
                // stays empty.
                if (collectUrl != "") {
                    findViewById<WebView>(R.id.webView).loadUrl(collectUrl)
                } else {
                    Toast.makeText(this@EdvironPayActivity, json.toString(), LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this@EdvironPayActivity, resources.getString(R.string.error), LENGTH_LONG).show()
            }
        }

        val errorListener = ErrorListener { error ->
            progressDialog.dismiss()
            Toast.makeText(this@EdvironPayActivity, error.toString(), LENGTH_LONG).show()
        }

        // Volley calls these overrides when it sends the request: the headers carry the bearer
        // token, and getParams is form-encoded into the POST body.
        val stringRequest: StringRequest = object : StringRequest(Method.POST,
            url,
            responseListener,
            errorListener) {
            override fun getHeaders(): MutableMap<String, String> {
                return headers
            }

            override fun getParams(): MutableMap<String, String?> {
                return params
            }
        }
        Wschool.requestQueue.add(stringRequest)
    }


    /**
     * Signs the parameter map as JWT claims with HMAC-SHA256, keyed by the UTF-8 bytes of the
     * configured "secret", and returns the compact token string.
     */
    @Throws(JSONException::class)
    private fun createJWT(params: Map<String, Any?>): String {
        val secret = Wschool.paymentDetails.getString("secret")

        return Jwts.builder()
            .setClaims(params)
            .signWith(SignatureAlgorithm.HS256, secret.toByteArray())
            .compact()
    }
}
