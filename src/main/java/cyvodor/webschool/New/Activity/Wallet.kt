/*
 * Shows a wallet's balance and transaction history, and lets the user top it up through an online
 * payment gateway or spend it on canteen food. Each onResume re-fetches balance, currency and
 * top-up amounts in getWallet and the transaction list in getWalletTransactions. Every request is
 * a Volley POST that sends the stored userid, password and, for guardian logins, studentid. A
 * top-up first settles payON through getPayDetails, falling back to getOnlinePaymentDetails, then
 * shows a plan picker whose choice is registered by sendPayData before the activity for the active
 * gateway starts. A food order loads canteen categories, checks the price against the cached
 * balance, posts the order and refreshes both wallet views.
 */
package cyvodor.webschool.New.Activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import cyvodor.webschool.Login
import cyvodor.webschool.R
import cyvodor.webschool.New.Adaptor.WalletAdaptor
import cyvodor.webschool.New.FoodModel
import cyvodor.webschool.New.TransactionModel
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.PaymentRequestActivity

import org.json.JSONArray
import org.json.JSONObject

class Wallet : AppCompatActivity() {
    /**
     * Last balance parsed by getWallet. foodAlert compares prices against it, so until the first
     * successful wallet response it stays 0.0 and any positive price gets the low-balance toast.
     */
    var balance = 0.0
    /**
     * Top-up amounts kept as the raw strings from wallet_topups. getWallet clears the list before
     * its request, so topupAlert can show an empty list while that request is in flight.
     */
    var topsups = ArrayList<String>()
    /**
     * Three states: null means availability has not been checked, true means a gateway is
     * configured, and false means none is. Only null makes the top-up click query the server;
     * after that the stored answer is reused.
     */
    var payON: Boolean? = null
    /**
     * Currency label from the wallet details, placed before the balance and before the amounts in
     * both dialogs. It is empty until getWallet succeeds.
     */
    var currency =""
    /**
     * Backing list for WalletAdaptor; getWalletTransactions clears it and refills it on each call.
     */
    var transactions = ArrayList<TransactionModel>()
    /**
     * Null until the first category response; each successful getFoodDetails replaces it with a
     * new list.
     */
    var foods: ArrayList<FoodModel>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<CardView>(R.id.topup)?.setOnClickListener {
            // Without a stored studentid the user is sent to Login and this activity finishes,
            // before any payment lookup starts.
            val studentid = Wschool.sharedPreferences.getString("studentid", "")

            if(studentid.isNullOrEmpty()){
                navLogin()
                return@setOnClickListener
            }

            // null asks the server first (getPayDetails may open the picker itself), true opens
            // the picker at once, and false only shows the error toast.
            if(payON == null){
                getPayDetails()
            }else if(payON == true){
                topupAlert()
            }else{
                Toast.makeText(this, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
            }
        }

        // The layout manager is set once here, and each transactions response attaches a new
        // adapter.
        findViewById<RecyclerView>(R.id.transactionsRV).layoutManager =  LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        findViewById<CardView>(R.id.order).setOnClickListener {
            getFoodDetails()
        }

    }

    /**
     * Finishing after starting Login takes Wallet off the back stack, so pressing back in Login
     * does not return to an unauthenticated wallet.
     */
    fun navLogin() {
        val intent = Intent(this, Login::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        startActivity(intent)
        finish()
    }

    /**
     * Runs on every resume, including the return from a payment activity, so a finished top-up or
     * order shows up here. The two requests run on their own, and neither waits for the other.
     */
    override fun onResume() {
        super.onResume()
        getWallet()
        getWalletTransactions()
    }

    /**
     * Labels join currency and amount, so currency "USD" with topsups ["100", "500"] gives "USD
     * 100" and "USD 500". tempPosition starts at 0 to match the preselected item, so confirming
     * without a tap sends "100".
     */
    fun topupAlert() {
        var tempPosition = 0
        val mBuilder = AlertDialog.Builder(this)
        mBuilder.setIcon(R.drawable.ic_purse)
        mBuilder.setTitle("Choose top up plan")
        mBuilder.setSingleChoiceItems(topsups.map { "$currency $it" }.toTypedArray(), tempPosition) { dialog, which ->
            tempPosition = which
        }
        mBuilder.setNegativeButton("Cancel") { dialog, which ->

        }
        mBuilder.setPositiveButton("Confirm") { dialog, which ->
            val selectedPosition = tempPosition

            // getOrNull covers an empty topsups list, in which case Confirm does nothing.
            val pay: String = topsups.getOrNull(selectedPosition) ?: return@setPositiveButton

            // Only the bare amount string goes to the server, without the currency label.
            sendPayData(pay)
            dialog.dismiss()
        }

        val dialog = mBuilder.create()
        dialog.show()
    }

    /**
     * Each label puts the date on a second line, for example "Lunch : USD 40" followed by the
     * date. Confirm converts the price to Double and checks it against balance before any order is
     * sent.
     */
    fun foodAlert() {
        var tempPosition = 0
        val mBuilder = AlertDialog.Builder(this)
        mBuilder.setIcon(R.drawable.ic_orderfood)
        mBuilder.setTitle("Choose food")
        mBuilder.setSingleChoiceItems(foods?.map { "${it.type} : $currency ${it.amount} \n${it.date}" }?.toTypedArray(), tempPosition) { dialog, which ->
            tempPosition = which
        }
        mBuilder.setNegativeButton("Cancel") { dialog, which ->

        }
        mBuilder.setPositiveButton("Confirm") { dialog, which ->
            var selectedPosition = tempPosition

            // A null foods list or a position out of range leaves the handler without ordering.
            val amount: Double = foods?.getOrNull(selectedPosition)?.amount?.toDouble() ?: return@setPositiveButton
            // The check is strictly greater, so with balance 40.0 a price of 40.0 is ordered,
            // while 45.0 only shows the toast.
            if(amount > balance){
                Toast.makeText(this, "Low balance, Please top up your wallet", Toast.LENGTH_SHORT).show()
            }else{
                orderFood(selectedPosition)
            }

            dialog.dismiss()
        }

        val dialog = mBuilder.create()
        dialog.show()
    }



    private fun getWalletTransactions() {

        // The inline progress bar hides on both the success and the error path.
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        transactions.clear()
        val url = Wschool.base_URL + "index.php/core/api/wallet_transactions"
        val stringRequest: StringRequest = object : StringRequest(Method.POST, url, { response ->
            findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            try {
                val obj = JSONObject(response)
                when {
                    // getString returns a numeric 1 as "1", so a success status sent as a number
                    // or as a string both match.
                    obj.getString("sts").equals("1") -> {

                        val result = obj.optJSONArray("rlt")
                        for (i in 0 until result.length()) {
                            val resobj = result.getJSONObject(i)
                            val date = resobj.optString("date")
                            val type = resobj.optString("type")

                            // Combines currency and amount into one display string, for example
                            // "USD" and "40" become "USD 40". A missing currency key throws, which
                            // jumps to the catch and leaves the old adapter in place.
                            val amount = "${resobj.getString("currency")} ${resobj.optString("amount")}"
                            val details = resobj.optString("details")
                            val created_at = resobj.optString("created_at")

                            val model = TransactionModel(date, type, amount, details, created_at)
                            transactions.add(model)

                        }
                        // A new adapter is attached on every successful response instead of
                        // notifying the existing one.
                        val adaptor = WalletAdaptor(transactions, this)
                        findViewById<RecyclerView>(R.id.transactionsRV)?.adapter = adaptor

                    }
                    else -> {
                        Toast.makeText(this, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
            }
        }, { error ->
            findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show()
        })
            {
            // Volley calls this when it builds the body. The userid goes in the username field,
            // studentid is added only when the login type is guardian, and a missing password
            // becomes "0".
            override fun getParams(): Map<String, String?> {
                val params = HashMap<String, String?>()
                val userid = Wschool.sharedPreferences.getString("userid", "0")
                if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
                    params["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
                }
                params["password"] = Wschool.sharedPreferences.getString("password", "0") ?: "0"
                params["username"] = userid
                return params
            }
        }

        Wschool.requestQueue.add(stringRequest)

    }

    private fun getWallet() {
        // A full-width modal progress dialog that both the success and the error listener dismiss.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.progressdialog)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        topsups.clear()
        val url = Wschool.base_URL + "index.php/core/api/wallet_details"
        val stringRequest: StringRequest = object : StringRequest(Method.POST, url, { response ->
            dialog.dismiss()
            try {
                val obj = JSONObject(response)
                when {
                    // Status is read as an int here. Only the first object of rlt is used.
                    obj.getInt("sts") == 1 -> {

                        val resobj = obj.optJSONArray("rlt")?.optJSONObject(0)
                        // A missing rlt object gives balance 0.0 and an empty top-up list. For
                        // example, wallet_bal 150.5 with currency "USD" shows "USD 150.5".
                        balance = resobj?.optDouble("wallet_bal")?:0.0
                        val topupArray: JSONArray = resobj?.optJSONArray("wallet_topups") ?: JSONArray()

                        currency = resobj?.optString("currency") ?:""
                        findViewById<Montserrat_Medium>(R.id.amount).setText("$currency $balance")
                        // Each top-up entry is read as a string, so numbers arrive in the text
                        // form that JSON gives them.
                        for(i in 0 until topupArray.length()){
                            topsups.add(topupArray.getString(i))
                        }

                    }
                    else -> {
                        Toast.makeText(this, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Parse failures here are only logged, with no toast, unlike the transactions
                // request.
                e.printStackTrace()
            }
        }, { error ->
            dialog.dismiss()
            Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show()
        })
        {
            override fun getParams(): Map<String, String?> {
                val params = HashMap<String, String?>()
                val userid = Wschool.sharedPreferences.getString("userid", "0")
                if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
                    params["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
                }
                params["password"] = Wschool.sharedPreferences.getString("password", "0") ?: "0"
                params["username"] = userid
                return params
            }
        }

        Wschool.requestQueue.add(stringRequest)

    }

    /**
     * Asks the canteen endpoint for gateway settings. A non-blank pg_active sets payON to true,
     * shows the payNow card and opens the picker. A blank one sets false. A status other than "1",
     * or any exception, falls back to getOnlinePaymentDetails.
     */
    private fun getPayDetails(){

        // get payment gateway
        val url = Wschool.base_URL + "index.php/core/api/Canteen_Onlinepaymentdetails"
        val stringRequest: StringRequest = object : StringRequest(Method.POST, url, Response.Listener { response ->
            try {
                val jsonObject = JSONObject(response)
                if (jsonObject.getString("sts") == "1") {
                    // The response is stored in Wschool.paymentDetails before pg_active is
                    // checked, and sendPayData later reads pg_active from it to pick the payment
                    // activity.
                    Wschool.paymentDetails = jsonObject.getJSONObject("rlt")
                    val paygatewayName = Wschool.paymentDetails.getString("pg_active")
                    payON = !paygatewayName.isNullOrBlank()
                    if (payON == true) {
                        findViewById<CardView>(R.id.payNow).visibility = View.VISIBLE
                        topupAlert()
                    } else {
                        Toast.makeText(this, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                    }
                }else{
                    // payON stays null on this path unless the fallback request sets it.
                    getOnlinePaymentDetails()
                }
            } catch (e: Exception) {
                getOnlinePaymentDetails()
            }
        }, Response.ErrorListener { error -> Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show() })
        {
            override fun getParams(): Map<String, String?> {
                val params: HashMap<String, String?> = HashMap()
                params["username"] = Wschool.sharedPreferences.getString("userid", "0")
                if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
                    params["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
                }
                params["password"] = Wschool.sharedPreferences.getString("password", "0") ?: "0"
                return params
            }
        }
        Wschool.requestQueue.add(stringRequest)
    }

    /**
     * Fallback lookup. A non-empty api_key sets payON to true, stores rlt and writes a fixed
     * pg_active value, so sendPayData routes to PaymentRequestActivity. Unlike getPayDetails it
     * does not open the picker, so the user taps top up again and gets it directly.
     */
    private fun getOnlinePaymentDetails(){
        val url = Wschool.base_URL + "index.php/user/login/onlinepaymentdetails"
        val stringRequest: StringRequest = object : StringRequest(Method.POST, url, Response.Listener { response ->
            try {

                val jsonObject = JSONObject(response)
                if (jsonObject.getString("sts") == "1") {
                    val data = jsonObject.getJSONObject("rlt")
                    val api_key = data.getString("api_key")
                    if (api_key == "") {
                        // Once false, later top-up taps show the error toast without asking the
                        // server again.
                        payON = false
                    } else {
                        payON = true
                        Wschool.paymentDetails = data
                        Wschool.paymentDetails.put("pg_active", "traknpay")
                    }
                    if(payON == true){
                        findViewById<CardView>(R.id.payNow).visibility = View.VISIBLE
                    }

                } else {
                    // A failed status leaves payON null, so the next tap repeats the whole lookup.
                    Toast.makeText(this, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener { error -> Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show() })
        {
            override fun getParams(): Map<String, String?> {
                val params: HashMap<String, String?> = HashMap()
                params["username"] = Wschool.sharedPreferences.getString("userid", "0")
                if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
                    params["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
                }
                params["password"] = Wschool.sharedPreferences.getString("password", "0") ?: "0"
                return params
            }
        }
        Wschool.requestQueue.add(stringRequest)
    }

    /**
     * Registers the chosen top-up with the server under a fresh order id, then hands the id and
     * amount to the activity for the active gateway.
     */
    private fun sendPayData(payString: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.progressdialog)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        val pInfo = this.applicationContext.packageManager.getPackageInfo(this.packageName, 0)
        val version = pInfo.versionName
        // The order prefix is versionName without its dots, followed by "A".
        val orderPrefix = version.replace(".", "") + "A"
        // The map is built once here, and getParams returns this same captured map.
        val params = HashMap<String, String?>()
        params["username"] = Wschool.sharedPreferences.getString("userid", "0")
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            params["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        }
        params["password"] = Wschool.sharedPreferences.getString("password", "0") ?: "0"

        // For example, prefix "12A" with a millisecond count of 1234567890123 gives
        // "12A1234567890123", so ids are unique per millisecond on one device.
        val orderId = orderPrefix + System.currentTimeMillis().toString().trim { it <= ' ' }
        params["order_id"] = orderId
        params["amount"] = payString

        val url = Wschool.base_URL + "index.php/core/api/Wallet_onlinerequest"
        val stringRequest: StringRequest = object : StringRequest(Method.POST, url, Response.Listener { response ->
            var jsonObject: JSONObject
            try {
                jsonObject = JSONObject(response)
                println("Volley_Resp__ $response")
                if (jsonObject.getString("sts") == "1") {
                    Toast.makeText(this, "Transaction data is saved.", Toast.LENGTH_LONG).show()
                    // split-info is stored only when split-flag is true. Otherwise
                    // Wschool.split_info keeps whatever it held before.
                    if (jsonObject.optBoolean("split-flag", false)) {
                        Wschool.split_info = jsonObject.optString("split-info", "")
                    }
                    dialog.dismiss()
                    // Routes on the pg_active name. A name that matches no branch starts nothing
                    // after the "saved" toast.
                    if (Wschool.paymentDetails.getString("pg_active") == "airpay") {
                        val intent = Intent(this, AirPayAppActivity::class.java)
                        intent.putExtra("order_id", orderId)
                        intent.putExtra("amount", payString.trim { it <= ' ' })
                        startActivity(intent)
                    } else if (Wschool.paymentDetails.getString("pg_active") == "traknpay") {
                        val intent = Intent(this, PaymentRequestActivity::class.java)
                        intent.putExtra("order_id", orderId)
                        intent.putExtra("amount", payString.trim { it <= ' ' })
                        startActivity(intent)
                    } else if (Wschool.paymentDetails.getString("pg_active") == "edviron") {
                        val intent = Intent(this, EdvironPayActivity::class.java)
                        intent.putExtra("order_id", orderId)
                        intent.putExtra("amount", payString.trim { it <= ' ' })
                        startActivity(intent)
                    }
                } else {
                    // A non-success status closes the dialog with a generic toast and starts no
                    // payment.
                    dialog.dismiss()
                    Toast.makeText(this, "Error", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Parse or routing exceptions close the dialog without any message.
                dialog.dismiss()
            }
        }, Response.ErrorListener { error -> dialog.dismiss(); Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show() })
        {
            override fun getParams(): Map<String, String?> {
                return params
            }
        }
        Wschool.requestQueue.add(stringRequest)
    }

    private fun getFoodDetails() {
        // Clears the current list right away. The success path then swaps in a new list, so a
        // failed request leaves foods empty, not null.
        foods?.clear()
        val url = Wschool.base_URL + "index.php/core/api/canteen_category_list"
        val stringRequest: StringRequest = object : StringRequest(Method.POST, url, Response.Listener { response ->
            try {
                val jsonObject = JSONObject(response)
                // Status is read as an int, and msg falls back to "Not available" for the toast
                // when it is absent.
                val successval = jsonObject.getInt("sts")
                val msg = jsonObject.optString("msg", "Not available")
                if (successval == 1) {
                    val result = jsonObject.optJSONArray("rlt")
                    foods = ArrayList()
                    for ( i in 0 until result.length()){
                        val resobj = result.getJSONObject(i)
                        // Fields are read with optString, so a missing key becomes an empty string
                        // instead of failing the parse.
                        val id = resobj.optString("id")
                        val name = resobj.optString("name")
                        val amount = resobj.optString("amount")
                        val date = resobj.optString("date")
                        val model = FoodModel(id, name, amount, date)

                        foods?.add(model)
                    }
                    // The picker opens only once the full list is built.
                    foodAlert()
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // The exception text itself is shown, which covers a missing or non-numeric status
                // too.
                Toast.makeText(this, "" + e, Toast.LENGTH_LONG).show()
            }
        }, Response.ErrorListener { error -> Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show() })
        {
            override fun getParams(): Map<String, String?> {
                val params = HashMap<String, String?>()
                params["username"] = Wschool.sharedPreferences.getString("userid", "0")
                if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
                    params["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
                }
                params["password"] = Wschool.sharedPreferences.getString("password", "0") ?: "0"
                return params
            }
        }
        Wschool.requestQueue.add(stringRequest)
    }

    /**
     * Sends the chosen category's id, amount and date with the usual credentials. Success
     * refreshes balance and transactions, and failure shows the server's msg.
     */
    private fun orderFood(selectedPosition: Int) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.progressdialog)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        val params = HashMap<String, String?>()
        params["username"] = Wschool.sharedPreferences.getString("userid", "0")
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            params["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        }
        params["password"] = Wschool.sharedPreferences.getString("password", "0") ?: "0"
        // The index comes from foodAlert, which has already checked it with getOrNull against the
        // same list.
        params["categories_id"] = foods?.get(selectedPosition)?.id
        params["amount"] = foods?.get(selectedPosition)?.amount
        params["order_date"] = foods?.get(selectedPosition)?.date

        val url = Wschool.base_URL + "index.php/core/api/canteen_order"
        val stringRequest: StringRequest = object : StringRequest(Method.POST, url, Response.Listener { response ->
            dialog.dismiss()
            var jsonObject: JSONObject
            try {
                jsonObject = JSONObject(response)
                println("Volley_Resp___ $response")
                if (jsonObject.getInt("sts") == 1) {
                    // Both refreshes run again so the new balance and the order's transaction
                    // appear without leaving the screen.
                    getWallet()
                    getWalletTransactions()
                } else {
                    Toast.makeText(this, jsonObject.optString("msg", "Error"), Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener { error -> Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show() })
        {
            override fun getParams(): Map<String, String?> {
                return params
            }
        }
        Wschool.requestQueue.add(stringRequest)

    }
}
