/*
 * Exercises the guardian's wallet screen against the in-process server. It covers the balance and
 * transaction list, topping up through a chosen plan and the payment gateway, and ordering canteen
 * food paid from the balance. open signs in and waits until both the balance and the rows have
 * loaded. choose drives the single-choice dialogs that the top-up and order buttons open. orders
 * counts the server's transactions, so tests can see whether an order was stored.
 */
package cyvodor.webschool.New.Activity

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.Login
import cyvodor.webschool.New.Adaptor.WalletAdaptor
import cyvodor.webschool.R
import cyvodor.webschool.ServerTestBase
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class WalletTest : ServerTestBase() {
    lateinit var c: ActivityController<Wallet>
    val w get() = c.get()
    val balance get() = w.findViewById<TextView>(R.id.amount).text.toString()
    /**
     * Counts the server's transaction list, which food orders add to.
     */
    val orders get() = server.state().getJSONArray("transactions").length()

    fun open() {
        signInGuardian()
        c = Robolectric.buildActivity(Wallet::class.java).setup()
        // Waits until the balance text and at least one transaction are shown.
        waitFor { balance != "" && rows() != "" }
    }

    fun rows(dates: Boolean = false): String {
        val rv = w.findViewById<RecyclerView>(R.id.transactionsRV)
        val ad = rv.adapter as WalletAdaptor? ?: return ""
        // Binds a fresh holder for each position, so every transaction is read whether or not the
        // list has been laid out.
        return (0 until ad.itemCount).joinToString("") { shownText(ad.onCreateViewHolder(rv, 0).also { h -> ad.onBindViewHolder(h, it) }.itemView) }
            .let { if (dates) it else it.replace(Regex("[\\d-]{10}( [\\d:]{8})?"), "#") }
    }

    /** Taps [button], then in the choice dialog that opens picks item [pick] and confirms; the dialog's items. */
    fun choose(button: Int, pick: Int): List<String> {
        w.findViewById<View>(button).performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val d = ShadowAlertDialog.getLatestAlertDialog()
        // Selects the item the way a tap on the dialog's list would, then confirms with the
        // positive button.
        d.listView.performItemClick(null, pick, 0)
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Item texts with their ten-character dates masked, for comparing plan and menu lists.
        return shadowOf(d).items.map { it.toString().replace(Regex("[\\d-]{10}"), "#") }
    }

    @Test
    fun opensWithBalanceAndTransactions() {
        open()
        assertEquals("INR 410.0", balance)
        assertEquals("Order Placed\nfor #\nOn #\n- INR 90\nOrder Cancelled\nfor #\nOrdered on #\nINR 60\n" +
            "Order Placed\nfor #\nOn #\n- INR 60\nDeposit\n\nReceived on #\n+ INR 500\n", rows())
    }

    @Test
    fun topUpSavesTheRequestOpensTheGatewayAndTheBalanceStays() {
        open()
        // Plan 1 is 200, which the gateway intent must carry.
        assertEquals(listOf("INR 100", "INR 200", "INR 500"), choose(R.id.topup, 1))
        waitFor { shadowOf(w).peekNextStartedActivity() != null }
        val i = shadowOf(w).nextStartedActivity
        assertEquals(EdvironPayActivity::class.java.name + " 200", i.component!!.className + " " + i.getStringExtra("amount"))
        val order = server.state().getJSONArray("orders").getJSONObject(0)
        // The top-up is saved on the server as a pending wallet order before payment.
        assertEquals(i.getStringExtra("order_id") + " wallet pending", order.getString("order_id") + " " + order["kind"] + " " + order["status"])
        c.pause().resume()
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        // Back on the screen, the balance is still 410 because the order was never paid.
        assertEquals("INR 410.0", balance)
    }

    @Test
    fun topUpWithoutPlansOrGatewayStartsNothing() {
        server.state().put("wallet_topups", JSONArray())
        open()
        // With no plans, picking and confirming starts no payment and stores no order.
        choose(R.id.topup, 0)
        assertNull(shadowOf(w).nextStartedActivity)
        assertEquals(0, server.state().getJSONArray("orders").length())
        server.state().getJSONObject("payment").put("pg_active", "")
        // Kept so the test can show below that no new dialog opens.
        val plans = ShadowAlertDialog.getLatestAlertDialog()
        c = Robolectric.buildActivity(Wallet::class.java).setup()
        w.findViewById<View>(R.id.topup).performClick()
        waitFor { toast() == w.getString(R.string.error) }
        // With no gateway set, the tap only toasts an error, and the latest dialog is still the
        // old plan list.
        assertEquals(plans, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun orderFoodTheBalanceCoversTakesItsPrice() {
        open()
        assertEquals(listOf("Veg Meals : INR 60 \n#", "Chicken Biryani : INR 90 \n#", "Idli Sambar : INR 40 \n#"), choose(R.id.order, 0))
        // Item 0 costs 60, so 410 - 60 = 350.
        waitFor { balance == "INR 350.0" }
        waitFor { rows().startsWith("Order Placed\nfor #\nOn #\n- INR 60\nOrder Placed\nfor #\nOn #\n- INR 90\n") }
        // With dates kept, the new order's "for" date is the canteen item's date.
        assertTrue(rows(dates = true).startsWith("Order Placed\nfor " + server.state().getJSONArray("canteen").getJSONObject(0)["date"]))
    }

    @Test
    fun orderFoodDearerThanTheBalanceOrNoneIsRefused() {
        // Item 0 costs 1 more than the 410 balance; item 1 costs exactly the balance.
        server.state().getJSONArray("canteen").getJSONObject(0).put("amount", 411)
        server.state().getJSONArray("canteen").getJSONObject(1).put("amount", 410)
        open()
        choose(R.id.order, 0)
        assertEquals("Low balance, Please top up your wallet", toast())
        // The refused order stores nothing, so the count stays at 6.
        assertEquals(6, orders)
        choose(R.id.order, 1)
        // A price equal to the balance is accepted and empties it.
        waitFor { balance == "INR 0.0" }
        server.state().put("canteen", JSONArray())
        w.findViewById<View>(R.id.order).performClick()
        waitFor { toast() == "No food items available" }
        // The empty menu only toasts, so the 410 order is the only one added.
        assertEquals(7, orders)
    }

    @Test
    fun withoutAStudentFeesAndTopUpGoToLogin() {
        // A teacher has no student, so both the fees screen and top-up send the user to sign in.
        signIn("teacher1", "teacher123")
        val f = Robolectric.buildActivity(FeesActivity::class.java).setup().get()
        assertEquals(Login::class.java.name, shadowOf(f).nextStartedActivity.component!!.className)
        c = Robolectric.buildActivity(Wallet::class.java).setup()
        w.findViewById<View>(R.id.topup).performClick()
        assertEquals(Login::class.java.name, shadowOf(w).nextStartedActivity.component!!.className)
    }
}
