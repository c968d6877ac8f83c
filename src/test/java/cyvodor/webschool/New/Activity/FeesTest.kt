/*
 * Drives the fees screen of a signed-in guardian against the in-process school server. It covers
 * picking a term in the dialog, reading the fee rows and which of them are selected, paying the
 * selection through a web-view gateway and coming back, and listing receipts. Helpers build the
 * activity into c, and every view read goes through a, so open or another build must run before
 * them. Tests edit server.state() before open so that the screen loads the changed data. rows and
 * marks turn the expandable list into plain strings and mask dates as #, so the assertions don't
 * depend on today.
 */
package cyvodor.webschool.New.Activity

import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.R
import cyvodor.webschool.ServerTestBase
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.PaymentRequestActivity
import cyvodor.webschool.utils.PreferenceUtils
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class FeesTest : ServerTestBase() {
    /**
     * Rebuilt by open and by tests that start the screen themselves; a, list and marks read
     * whatever activity it holds last.
     */
    lateinit var c: ActivityController<FeesActivity>
    val a get() = c.get()
    val list get() = a.findViewById<ExpandableListView>(R.id.fee_list)
    /**
     * The server's fee data; changes made through it are seen by requests the screen makes
     * afterwards.
     */
    val fees get() = server.state().getJSONArray("fees")

    @Before
    fun guardian() {
        signInGuardian()
    }

    /** Opens Fees and picks term [t] in the term dialog; null: the school has no terms. */
    fun open(t: Int? = 1) {
        c = Robolectric.buildActivity(FeesActivity::class.java).setup()
        // With no terms no dialog opens and the fees load at once, so only the progress bar is
        // awaited.
        if (t == null) loaded() else pick(t)
    }

    fun pick(t: Int) {
        waitFor { a.dialog?.isShowing == true }
        a.dialog!!.findViewById<Spinner>(R.id.term_list).setSelection(t)
        // Runs pending main-looper work so the new selection is handled before Change is pressed.
        shadowOf(Looper.getMainLooper()).idle()
        a.dialog!!.findViewById<Button>(R.id.change).performClick()
        // Position 0 is the Select placeholder and only prompts, so there is no load to wait for.
        if (t > 0) loaded()
    }

    fun loaded() = waitFor { a.findViewById<View>(R.id.progress).visibility == View.GONE }

    /**
     * Asks the adapter for a new child view with no view to reuse, so each call returns a freshly
     * bound row.
     */
    fun row(g: Int, ch: Int) = list.expandableListAdapter.getChildView(g, ch, false, null, list)

    /**
     * Gives each group title, then each child's shown text. Dates written as day, month word and
     * four-digit year, or as ten digits and dashes, become #.
     */
    fun rows() = list.expandableListAdapter.run {
        (0 until groupCount).joinToString("") { g -> "${getGroup(g)}\n" + (0 until getChildrenCount(g)).joinToString("") { shownText(row(g, it)) } }
    }.replace(Regex("\\d+ \\w+ \\d{4}|[\\d-]{10}"), "#")

    /** Each item checked (x) or not (-), then the selected amount. */
    fun marks() = list.expandableListAdapter.run {
        (0 until groupCount).joinToString("") { g ->
            (0 until getChildrenCount(g)).joinToString("") {
                // A row counts as checked when its check icon was made from the selected radio
                // drawable.
                if (shadowOf(row(g, it).findViewById<ImageView>(R.id.check).drawable).createdFromResId == R.drawable.radio_sel) "x" else "-"
            }
        }
    } + a.findViewById<TextView>(R.id.selectedAmount).text

    /**
     * Waits for Pay Now, taps it and takes the started intent off the queue, so a later
     * nextStartedActivity won't see it again.
     */
    fun payIntent(): android.content.Intent {
        waitFor { a.findViewById<View>(R.id.payNow).visibility == View.VISIBLE }
        a.findViewById<View>(R.id.payNow).performClick()
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity
    }

    /** Pays the selection through Edviron and sends its web view to the return URL. */
    fun payAndReturn(paid: Boolean): String {
        val e = start(EdvironPayActivity::class.java, payIntent())
        val id = e.intent.getStringExtra("order_id")!!
        val wv = e.findViewById<WebView>(R.id.webView)
        waitFor { shadowOf(wv).lastLoadedUrl != null }
        // The gateway page for this order id is loaded under the gateway's collect path.
        assertEquals(server.gateway().url() + "/collect/" + id, shadowOf(wv).lastLoadedUrl)
        val web = shadowOf(wv).webViewClient
        // Pages on the gateway's own host stay in the web view (false). A upi link is taken over
        // (true) and handed on as an intent.
        assertFalse(web.shouldOverrideUrlLoading(wv, go(server.gateway().url() + "/help")))
        assertTrue(web.shouldOverrideUrlLoading(wv, go("upi://pay?pa=gvps")))
        assertEquals("upi://pay?pa=gvps", shadowOf(e).nextStartedActivity.dataString)
        // Marking the order paid before the return decides which toast is expected below.
        if (paid) server.gateway().markPaid(id)
        // Navigating to the return URL with the order id appended is what makes the activity
        // finish.
        web.shouldOverrideUrlLoading(wv, go(Wschool.paymentDetails.getString("return_url") + "&order_id=" + id))
        waitFor { e.isFinishing }
        assertEquals("Payment ${if (paid) "" else "not "}received for order $id", toast())
        return id
    }

    /**
     * A minimal main-frame GET request with a gesture, enough for shouldOverrideUrlLoading to read
     * its URL.
     */
    fun go(u: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(u)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf<String, String>()
    }

    @Test
    fun termDialogThenTheTermsFeesToSelect() {
        // Before the screen loads, marks the first fee's first item optional and gives the second
        // fee's first item a discount.
        fees.getJSONObject(0).getJSONArray("items").getJSONObject(0).put("mandatory", "0")
        fees.getJSONObject(1).getJSONArray("items").getJSONObject(0).put("discount", 100)
        // Picks the Select placeholder first, which only toasts a prompt.
        open(0)
        val terms = a.dialog!!.findViewById<Spinner>(R.id.term_list)
        assertEquals(listOf("Select", "Term 1", "Term 2"), (0 until terms.count).map { terms.getItemAtPosition(it) })
        assertEquals("Select a fee term", toast())
        pick(1)
        // 15150 equals the two unpaid rows, 12250 + 2900.
        assertEquals("₹ 15150", a.findViewById<TextView>(R.id.amount).text)
        assertEquals("Term 1", a.findViewById<TextView>(R.id.selectedTermName).text)
        assertEquals("Tuition Fee\nInstalment 1\nDue date: #\nPaid on #\n₹ 11500.0\nInstalment 2\nDue date: #\nUnpaid\n₹ 12250.0\n" +
            "Transport Fee\nQuarterly\nDue date: #\nUnpaid\n₹ 2900.0\n", rows())
        // Paid instalment 1 is unchecked, instalment 2 checked and transport unchecked; the amount
        // is instalment 2 alone.
        assertEquals("-x-₹ 12250.00", marks())
        row(1, 0).performClick()
        // Checking the transport fee adds 2900, giving 15150.
        assertEquals("-xx₹ 15150.00", marks())
        row(1, 0).performClick()
        row(0, 1).performClick()
        row(0, 0).performClick()
        // The taps on the two tuition rows are expected to leave the selection as it was.
        assertEquals("-x-₹ 12250.00", marks())
        a.findViewById<View>(R.id.changeTerm).performClick()
        pick(2)
        assertEquals("Tuition Fee\nInstalment 3\nDue date: #\nUnpaid\n₹ 12000.0\nActivity Fee\nYearly\nDue date: #\nUnpaid\n₹ 1500.0\n", rows())
    }

    @Test
    fun inFrenchEveryFeeShowsAndTheAmountGoesWithAPoint() {
        PreferenceUtils.setLanguage(RuntimeEnvironment.getApplication(), "fr")
        open()
        assertEquals("fr", java.util.Locale.getDefault().language)
        assertEquals(3, (0 until 2).sumOf { list.expandableListAdapter.getChildrenCount(it) })
        // The amount extra keeps a decimal point even though the locale is French.
        assertEquals("12250.00", payIntent().getStringExtra("amount"))
        // The default locale is JVM-wide, so it is put back for later tests.
        java.util.Locale.setDefault(java.util.Locale.ENGLISH)
    }

    @Test
    fun refusedFeeDetailsFailOnceWithAMessage() {
        c = Robolectric.buildActivity(FeesActivity::class.java).setup()
        waitFor { a.dialog?.isShowing == true }
        // Redirects the app only after the terms have loaded, so just the fee-details request
        // meets the 403.
        val n = refuseAll()
        a.dialog!!.findViewById<Spinner>(R.id.term_list).setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()
        a.dialog!!.findViewById<Button>(R.id.change).performClick()
        // Volley reports a 403 as AuthFailureError, and the toast shows that class name.
        waitFor { toast() == "com.android.volley.AuthFailureError" }
        // One request in all: the failure is not retried.
        assertEquals(1, n.get())
    }

    @Test
    fun withoutTermsTheFeesLoadAtOnce() {
        // Empties the terms and drops the third fee before opening.
        server.state().put("terms", JSONArray()).getJSONArray("fees").remove(2)
        open(null)
        assertNull(a.dialog)
        assertEquals(View.GONE, a.findViewById<View>(R.id.selectedTermCard).visibility)
        // Four rows, the first two checked, with 12250 selected.
        assertEquals("xx--₹ 12250.00", marks())
    }

    @Test
    fun invoicesListReceiptsThatOpenInTheWebView() {
        open()
        val rv = a.findViewById<RecyclerView>(R.id.timeTableRv)
        assertEquals("₹ 11500\nReceipt No: INV-1001\nDate: #\nMode of pay: Cash\nDownload\n", shownText(rv).replace(Regex("[\\d-]{10}"), "#"))
        rv.getChildAt(0).findViewById<View>(R.id.downlaod).performClick()
        // The download tap starts the web view screen; it is built with that intent to check the
        // page it loads.
        val web = start(SimpleWebViewActivity::class.java, shadowOf(a).nextStartedActivity)
        assertEquals(server.url() + "index.php/user/login/feepaiddetails?invoice=INV-1001", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun payNowSavesTheOrderAndEdvironLeavesItUnpaid() {
        open()
        val id = payAndReturn(false)
        val order = server.state().getJSONArray("orders").getJSONObject(0)
        // The order is stored as pending, with kind fees and the selected amount.
        assertEquals("$id fees 12250.0 pending", listOf("order_id", "kind", "amount", "status").joinToString(" ") { order.getString(it) })
        assertFalse(server.gateway().isPaid(id))
    }

    @Test
    fun backFromAPaidOrderTheFeesShowFresh() {
        open()
        payAndReturn(true)
        // Pause and resume make the screen reload, and the reload reflects the paid order.
        c.pause().resume()
        loaded()
        assertTrue(rows().contains("Instalment 2\nDue date: #\nPaid on #"))
        // The paid instalment adds a second receipt.
        waitFor { a.findViewById<RecyclerView>(R.id.timeTableRv).adapter?.itemCount == 2 }
    }

    @Test
    fun payNowOpensTheGatewayThatPgActiveNames() {
        for ((pg, cls) in listOf("airpay" to AirPayAppActivity::class.java, "traknpay" to PaymentRequestActivity::class.java)) {
            server.state().getJSONObject("payment").put("pg_active", pg)
            // Each round builds a new activity, so the payment settings are read again.
            open()
            val i = payIntent()
            assertEquals(cls.name, i.component!!.className)
            val shown = shownText(start(cls, i).window.decorView)
            assertTrue(shown, shown.contains("Order ID: " + i.getStringExtra("order_id") + "\nAmount: 12250.00"))
        }
        server.state().getJSONObject("payment").put("pg_active", "")
        open()
        // Waits until the app's copy of the payment settings names no gateway before checking Pay
        // Now.
        waitFor { Wschool.paymentDetails.getString("pg_active") == "" }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, a.findViewById<View>(R.id.payNow).visibility)
    }
}
