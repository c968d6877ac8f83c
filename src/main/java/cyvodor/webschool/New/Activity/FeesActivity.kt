/*
 * Shows a student's fees for a chosen term and their invoices in two tabs, and starts an online
 * payment for the fees the user selects. onCreate calls loadTerms, which also fetches invoices,
 * and then either looks up the payment gateway or sends the user to login. A successful term list
 * opens a picker; the chosen term drives prepareListData, which downloads the fees, totals the
 * unpaid amounts and builds the tab adapter. The Pay button works only when payON is set,
 * amountToBe is positive and setTotalSelectedAmount has supplied a non-empty selection. After the
 * first successful load, onResume reloads fees and invoices whenever the screen comes back.
 */
package cyvodor.webschool.New.Activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager

import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

import cyvodor.webschool.Login
import cyvodor.webschool.New.BaseModel
import cyvodor.webschool.New.Fragment.FeesAll
import cyvodor.webschool.New.Fragment.FeesInvoices
import cyvodor.webschool.Pojo.Fee_pojo
import cyvodor.webschool.Pojo.Invoice_Pojo
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Montserrat_Regular
import cyvodor.webschool.utils.PaymentRequestActivity
import cyvodor.webschool.utils.ViewPagerAdapter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * All server calls go through the shared Wschool.requestQueue, and their listeners run back on
 * this activity, so each response updates the views and fields below directly.
 */
class FeesActivity : AppCompatActivity() {

    /**
     * Tab adapter. loadInvoces, prepareListData and onResume each replace it, and a fee response
     * adds its fragments to whichever instance the field holds when that response arrives.
     */
    var adaptor: ViewPagerAdapter? = null
    var dialog: Dialog? = null
    /**
     * Fees the user ticked, as handed over by setTotalSelectedAmount; sendPayData posts it as
     * "sendarray" and refuses to proceed while it is null or empty.
     */
    var jsonArray: JSONArray? = null
    /**
     * Term picked in the term dialog; while null the dialog cannot be cancelled, and
     * prepareListData sends "null" as termid.
     */
    var selectTerm: BaseModel? = null
    /**
     * True once either gateway lookup finds an active gateway; it gates both the Pay button's
     * visibility and its click.
     */
    var payON = false
    /**
     * Set only after a fee list has loaded successfully, so onResume does not reload before the
     * first load finishes.
     */
    var loadDataActive = false
    /**
     * Sum of the final amounts of unpaid fee items in the last fee response; the Pay click does
     * nothing unless it is above zero.
     */
    var amountToBe: Double = 0.0
    /**
     * Subcategory names and their ids, filled in parallel by prepareListData and passed to
     * FeesAll.
     */
    var listDataHeader: ArrayList<String> = ArrayList()
    var id_array: ArrayList<String> = ArrayList()
    /**
     * Fee items per subcategory, keyed by subcategory name; two subcategories with the same name
     * share one key, so the later list replaces the earlier one.
     */
    var listDataChild: HashMap<String, ArrayList<Fee_pojo>> = HashMap()
    var invoiceList: ArrayList<Invoice_Pojo> = ArrayList()
    var termsList = ArrayList<BaseModel>()
    var pay_string = ""
    /**
     * One invoice fragment kept for the life of the activity, so loadInvoces can hand it a fresh
     * list whichever adapter is currently showing it.
     */
    val invoice = FeesInvoices()
    /**
     * Value of "cat_show" from the term response, passed on to FeesAll.
     */
    var showList = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fees)
        // Shows the toolbar title only while the app bar is not fully collapsed.
        findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            var scrollRange = -1
            var isShow = true
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // totalScrollRange is read once, on the first offset callback, and reused
                // afterwards.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                // verticalOffset runs from 0 down to minus the scroll range, so with a range of
                // 300 an offset of -300 gives 0, which means fully collapsed; the title is hidden
                // and isShow re-arms the next branch.
                if (scrollRange + verticalOffset == 0) {
                    findViewById<Montserrat_Medium>(R.id.toolbar_tittle).visibility = View.INVISIBLE
                    isShow = true
                } else if (isShow) {
                    findViewById<Montserrat_Medium>(R.id.toolbar_tittle).visibility = View.VISIBLE
                    isShow = false
                }
            }
        })
        // Clicks are ignored while no gateway is active or nothing is unpaid; sendPayData then
        // checks that something is selected.
        findViewById<CardView>(R.id.payNow).setOnClickListener { v: View? ->
            if (payON && amountToBe > 0) {
                sendPayData()
            }
        }
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { v: View? -> onBackPressed() }
        // Terms (and with them invoices) are requested before the login check below, so these
        // requests are queued even when the user is then sent to login.
        loadTerms()
        // Only a stored, non-empty student id leads on to the gateway lookup; a missing or empty
        // one opens Login and finishes this screen.
        if (Wschool.sharedPreferences.getString("studentid", "")
                        ?.isNullOrEmpty() == false
        ) getPayDetails() else navLogin()
    }

    /**
     * Opens Login without a transition animation and finishes this activity, so Back does not
     * return to the fees screen.
     */
    fun navLogin() {
        val i = Intent(this, Login::class.java)
        i.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        startActivity(i)
        finish()
    }

    /**
     * Fetches the invoice list and gives it to the shared invoice fragment; it also replaces
     * adaptor with a new, empty adapter.
     */
    private fun loadInvoces() {
        adaptor = ViewPagerAdapter(supportFragmentManager)
        val url = Wschool.base_URL + "index.php/user/login/feepaiddetails"
        val stringRequest: StringRequest = object : StringRequest(
                Method.POST, url,
                Response.Listener { response: String? ->
                    try {
                        // Clearing first means that a repeat call from onResume replaces the list
                        // rather than appending to it.
                        invoiceList.clear()
                        val jsonObj = JSONObject(response!!)
                        if (jsonObj.getString("sts") == "1") {
                            val resultArray = jsonObj.getJSONArray("result")
                            for (i in 0 until resultArray.length()) {
                                // A malformed entry is skipped on its own, and the remaining
                                // invoices still load.
                                try {
                                    val cur = resultArray.getJSONObject(i)
                                    val s = Invoice_Pojo()
                                    s.date = cur.optString("date")
                                    s.amount = cur.optInt("amount")
                                    s.invoice = cur.optString("invoice")
                                    s.url = cur.optString("url")
                                    s.modeofpay = cur.optString("modeofpay")
                                    invoiceList.add(s)
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            }
                            // The fragment gets this same list instance; notifying the pager's
                            // current adapter redraws the tabs if the pager already has one, and
                            // does nothing before prepareListData has set it.
                            invoice.invoiceList = invoiceList
                            val viewPager = findViewById<ViewPager>(R.id.viewPagerS)
                            viewPager?.adapter?.notifyDataSetChanged()

                        } else {
                            Toast.makeText(this, resources.getString(R.string.no_data_found), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error: VolleyError? -> Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show() }
        ) {
            // Sends the stored user id, plus the student id when the login type is "guardian"; the
            // other requests in this activity build the same base parameters.
            override fun getParams(): MutableMap<String?, String?>? {
                val params: MutableMap<String?, String?> = HashMap()
                params["username"] = Wschool.sharedPreferences.getString("userid", "0")
                if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
                    params["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
                }
                return params
            }
        }
        Wschool.requestQueue.add(stringRequest)
    }

    /**
     * Builds and shows the term picker from termsList. A term must be chosen before the fee list
     * can be loaded.
     */
    fun termChangeAction() {
        var termClick = 0
        dialog = Dialog(this@FeesActivity)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.term_alert)
        val term_list: Spinner? = dialog?.findViewById(R.id.term_list)
        val change: Button? = dialog?.findViewById(R.id.change)
        val close: ImageView? = dialog?.findViewById(R.id.close)
        // Row 0 of the spinner is the "Select" placeholder, so spinner rows sit one position after
        // their terms in termsList.
        val termNameList = termsList.map {
            it.name
        }.toMutableList()
        termNameList.add(0, "Select")
        val adapter = ArrayAdapter(this@FeesActivity, R.layout.spinner_item_lightblack,
                termNameList)
        adapter.setDropDownViewResource(R.layout.spinner_drop_item)
        term_list?.adapter = adapter
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        term_list?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View, i: Int, l: Long) {
                // position 0 is the "Select" placeholder
                termClick = i - 1
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        change?.setOnClickListener {
            // Only a real term is accepted; the dialog then closes and the fees for that term are
            // requested.
            if (termClick >= 0) {
                selectTerm = termsList[termClick]
                dialog?.dismiss()
                prepareListData()
            } else Toast.makeText(this@FeesActivity, resources.getString(R.string.select_fee),
                    Toast.LENGTH_SHORT).show()
        }
        // Before any term is chosen, closing the dialog leaves the screen, because without a term
        // there is nothing to show.
        close?.setOnClickListener { if (selectTerm == null) onBackPressed() else dialog?.dismiss() }
        // The dialog can be dismissed by tapping outside or pressing Back only after a term has
        // been chosen once.
        dialog?.setCanceledOnTouchOutside(selectTerm != null)
        dialog?.setCancelable(selectTerm != null)
        dialog?.show()
    }

    /**
     * Requests the fee terms. On "sts" = "1" it fills termsList and opens the picker; on any other
     * status it loads fees straight away with no term.
     */
    private fun loadTerms() {
        // Invoices are requested alongside the terms; the two requests are queued independently.
        loadInvoces()
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        val url = Wschool.base_URL + "index.php/core/api/feetermlist"
        val stringRequest: StringRequest = object : StringRequest(
                Method.POST, url,
                Response.Listener { response: String? ->
                    try {
                        val jsonObj = JSONObject(response!!)
                        val status = jsonObj.getString("sts")
                        // "cat_show" is read and converted before the status is checked, so a
                        // missing or non-numeric value sends the whole response to the catch
                        // below, and neither the picker nor the fee list is opened.
                        val cat_show = jsonObj.getString("cat_show")
                        showList = cat_show.toInt()
                        if (status == "1") {
                            val resultArray = jsonObj.getJSONArray("result")
                            for (i in 0 until resultArray.length()) {
                                try {
                                    val cur = resultArray.getJSONObject(i)
                                    val actName = cur.optString("name")
                                    val id = cur.optInt("id")
                                    val s = BaseModel(id, actName)
                                    // termsList is only appended to; loadTerms runs from onCreate,
                                    // so it is filled once per activity instance.
                                    termsList.add(s)
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                    findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                                    Toast.makeText(this, "Error Found", Toast.LENGTH_SHORT).show()
                                }
                            }
                            termChangeAction()
                        } else {
                            prepareListData()
                        }
                    } catch (e: Exception) {
                        findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                        e.printStackTrace()
                        Toast.makeText(this, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { error: VolleyError? -> Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show() }
        ) {
            override fun getParams(): MutableMap<String?, String?>? {
                val params: MutableMap<String?, String?> = HashMap()
                params["username"] = Wschool.sharedPreferences.getString("userid", "0")
                if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
                    params["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
                }
                // When the stored password is missing, "0" is sent in its place.
                params["password"] = Wschool.sharedPreferences.getString("password", "0") ?: "0"
                return params
            }
        }
        Wschool.requestQueue.add(stringRequest)
    }

    /**
     * Downloads the fee details for selectTerm and rebuilds everything derived from them: the
     * total due, the per-subcategory fee lists, amountToBe and a new adapter holding the fees and
     * invoice tabs.
     */
    private fun prepareListData() {
        // The collections are replaced with new instances, and amountToBe is reset, so a reload
        // from onResume or a new term starts from zero; a FeesAll from an earlier load keeps the
        // collections it was given.
        amountToBe = 0.0
        listDataHeader = ArrayList()
        id_array = ArrayList()
        listDataChild = HashMap()
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        adaptor = ViewPagerAdapter(supportFragmentManager)
        val url = Wschool.base_URL + "index.php/user/login/feedetails"
        val stringRequest: StringRequest = object : StringRequest(
                Method.POST, url,
                Response.Listener { response: String? ->
                    try {
                        val jsonObj = JSONObject(response!!)
                        if (jsonObj.getString("sts") == "1") {
                            val resultArray = jsonObj.getJSONArray("rlt")
                            // When the response gives no currency, "₹" and "INR" are used. Both
                            // are stored globally, and setTotalSelectedAmount reads the symbol
                            // from there.
                            val symbol = jsonObj.optString("currency_symbol", "₹")
                            val currency = jsonObj.optString("currency", "INR")
                            Wschool.currencySymbol = symbol
                            Wschool.currencyString = currency
                            val amount: Montserrat_Medium = findViewById(R.id.amount)
                            // Shows the server's total due as sent; it is not computed from the
                            // items below.
                            amount.text = "$symbol " + jsonObj.optString("totaldueamount", "0")
                            for (i in 0 until resultArray.length()) {
                                try {
                                    val cur = resultArray.getJSONObject(i)
                                    // The header is added before its fees are parsed, so
                                    // listDataHeader[i] below is this same subcategory.
                                    listDataHeader.add(cur.getString("feessubcategory_name"))
                                    id_array.add(cur.getString("feessubcategoryid"))
                                    val localArray = cur.getJSONArray("table")
                                    val fees = ArrayList<Fee_pojo>()
                                    for (i2 in 0 until localArray.length()) {
                                        try {
                                            val item = localArray.getJSONObject(i2)
                                            val f = Fee_pojo()
                                            f.setTitle(item.getString("frequency"))
                                            // Missing numeric fields count as 0. The final amount
                                            // is amount + fine - discount; for example 1000 + 50 -
                                            // 100 gives 950.0, shown as the symbol followed by
                                            // "950.0".
                                            val baseAmt = item.optDouble("amount", 0.0).toFloat()
                                            val fine = item.optDouble("fine", 0.0).toFloat()
                                            val disc = item.optDouble("discount", 0.0).toFloat()
                                            val finalAmt = baseAmt + fine - disc
                                            f.setAmount("$symbol $finalAmt")
                                            f.setDate(resources.getString(R.string.due_date) + " "
                                                    + item.getString("due_date") + " "
                                                    + item.getString("due_month") + " "
                                                    + item.getString("due_year"))
                                            f.setAmt(baseAmt)
                                            f.setFine(fine)
                                            f.setDiscount(disc)
                                            f.setPaymentmandatory(item.getString("paymentmandatory"))
                                            // Mandatory fees start out ticked.
                                            f.setChecked(item.getString("paymentmandatory") == "1")
                                            f.setStatus(item.getString("status"))
                                            // Only items whose status is not "1" (unpaid) add to
                                            // amountToBe, and they add their final amount
                                            // including fine and discount.
                                            if (item.getString("status") == "1") {
                                                f.setPay(resources.getString(R.string.paid_on) + " " + item.getString("paid_date"))
                                                f.setPaid(true)
                                            } else {
                                                f.setPay("Unpaid")
                                                f.setPaid(false)
                                                amountToBe += finalAmt.toDouble()
                                            }
                                            // The due date is rebuilt from day, full English month
                                            // name and year, and an item counts as expired when
                                            // that date is earlier than now. If parsing fails, the
                                            // catch drops the item from the list; its amount has
                                            // already been added to amountToBe if it was unpaid.
                                            val sdf = SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH)
                                            val strDate = "" + item.getString("due_date") + " " +
                                                    item.getString("due_month") + " " + item.getString("due_year")
                                            val mDate = sdf.parse(strDate)
                                            val currentDate = Date()
                                            f.setExpired(mDate.compareTo(currentDate) < 0)
                                            fees.add(f)
                                        } catch (ex: Exception) {
                                            print(ex)
                                        }
                                    }
                                    try {
                                        Log.d("Size...", localArray.length().toString())
                                        listDataChild[listDataHeader[i]] = fees
                                        // Brings back the Pay button that onResume hides, but only
                                        // once a subcategory has been stored and a gateway is
                                        // active.
                                        if (payON) findViewById<CardView>(R.id.payNow).visibility = View.VISIBLE
                                    } catch (ex: Exception) {
                                        ex.printStackTrace()
                                    }
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            }
                            // A new FeesAll gets the freshly built lists; the invoice tab reuses
                            // the single shared fragment.
                            val f = FeesAll()
                            f.id_array = id_array
                            f.listDataChild = listDataChild
                            f.listDataHeader = listDataHeader
                            f.selectTerm = selectTerm
                            f.showList = showList
                            adaptor?.addFragment(f, resources.getString(R.string.fees))
                            adaptor?.addFragment(invoice, resources.getString(R.string.invoice))
                            val viewPager: ViewPager? = findViewById(R.id.viewPagerS)
                            // Setting the adapter replaces any earlier tabs, and
                            // setupWithViewPager then takes its tab titles from the adapter.
                            viewPager?.adapter = adaptor
                            val tabLayout: TabLayout? = findViewById(R.id.tabs)
                            tabLayout?.setupWithViewPager(findViewById(R.id.viewPagerS))
                            findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                            // From here on, onResume reloads the data each time the screen
                            // returns.
                            loadDataActive = true
                        } else {
                            findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                            Toast.makeText(this, resources.getString(R.string.no_data_found), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                        Toast.makeText(this, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { error: VolleyError? -> Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show() }
        ) {
            override fun getParams(): MutableMap<String?, String?>? {
                val params: MutableMap<String?, String?> = HashMap()
                params["username"] = Wschool.sharedPreferences.getString("userid", "0")
                if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
                    params["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
                }
                // A null selectTerm turns into the string "null" here, which is what is sent after
                // a term list with a status other than "1".
                params["termid"] = selectTerm?.id.toString()
                return params
            }
        }
        // Uses a 20-second timeout; retry rethrows at once, so a timeout or failure goes straight
        // to the error listener without a second attempt.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 20000
            }

            override fun getCurrentRetryCount(): Int {
                return 1
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                throw error
            }
        }
        Wschool.requestQueue.add(stringRequest)
    }

    /**
     * Asks for the configured payment gateway. With "sts" = "1" it stores the gateway details and
     * sets payON when "pg_active" is not blank; any other status or a parse error falls back to
     * getOnlinePaymentDetails.
     */
    private fun getPayDetails() {
        val urlR = Wschool.base_URL + "index.php/core/api/pg_details"
        val stringRequest: StringRequest = object : StringRequest(
                Method.POST, urlR,
                Response.Listener { response: String? ->
                    try {
                        val jsonObject = JSONObject(response!!)
                        val status = jsonObject.getString("sts")
                        if (status == "1") {
                            Wschool.paymentDetails = jsonObject.getJSONObject("rlt")
                            // The stored details are read later by sendPayData, whose "pg_active"
                            // value selects the payment screen.
                            payON = Wschool.paymentDetails!!.getString("pg_active")?.isBlank() == false
                            if (payON) findViewById<CardView>(R.id.payNow).visibility = View.VISIBLE
                        } else {
                            getOnlinePaymentDetails()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        getOnlinePaymentDetails()
                    }
                },
                Response.ErrorListener { error: VolleyError? -> Toast.makeText(this, error.toString()
                        , Toast.LENGTH_LONG).show() }
        ) {
            override fun getParams(): MutableMap<String?, String?>? {
                val params: MutableMap<String?, String?> = HashMap()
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
     * Fallback gateway lookup. An empty "api_key" leaves payment off; otherwise the details are
     * stored and tagged as "traknpay", which sends payment to PaymentRequestActivity.
     */
    private fun getOnlinePaymentDetails() {
        val urlR = Wschool.base_URL + "index.php/user/login/onlinepaymentdetails"
        val stringRequest: StringRequest = object : StringRequest(
                Method.POST, urlR,
                Response.Listener { response: String? ->
                    try {
                        val jsonObject = JSONObject(response!!)
                        val status = jsonObject.getString("sts")
                        if (status == "1") {
                            val jsonObjects = jsonObject.getJSONObject("rlt")
                            // When "sts" is not "1", payON keeps its previous value and the button
                            // is left as it is.
                            if (jsonObjects.getString("api_key") == "") {
                                payON = false
                            } else {
                                payON = true
                                Wschool.paymentDetails = jsonObjects
                                Wschool.paymentDetails!!.put("pg_active", "traknpay")
                            }
                            if (payON) findViewById<CardView>(R.id.payNow).visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error: VolleyError? -> Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show() }
        ) {
            override fun getParams(): MutableMap<String?, String?>? {
                val params: MutableMap<String?, String?> = HashMap()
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
     * Saves the selected fees on the server under a new order id, then opens the payment screen
     * that matches the active gateway and passes it the order id and the formatted amount.
     */
    private fun sendPayData() {
        val jsonArray = this.jsonArray
        if (jsonArray != null && jsonArray.length() > 0) {
            // This progress dialog is local and separate from the term dialog field; every outcome
            // of the request dismisses it.
            val dialog = Dialog(this@FeesActivity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.progressdialog)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
            // The order id is the app's version name without dots, then "A", then the current time
            // in milliseconds; version "2.1.4" gives "214A" followed by the timestamp.
            val version: String = applicationContext.packageManager.getPackageInfo(packageName, 0).versionName
            val versionWithoutFullstop = version.replace(".", "")
            val orderId = versionWithoutFullstop + "A" + System.currentTimeMillis().toString().trim()
            val params: MutableMap<String?, String?> = HashMap()
            params["username"] = Wschool.sharedPreferences.getString("userid", "0")
            if (Wschool.sharedPreferences.getString(
                            "login",
                            "0"
                    ) == "guardian"
            ) params["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
            params["order_id"] = orderId
            // Posts the array last passed to setTotalSelectedAmount, as JSON text.
            params["sendarray"] = this.jsonArray.toString().trim()
            val url = Wschool.base_URL + "index.php/user/login/saveonlinepaymentdetails"
            val stringRequest: StringRequest = object : StringRequest(
                    Method.POST, url,
                    Response.Listener { response: String? ->
                        try {
                            val jsonObj = JSONObject(response!!)
                            println("Volley_Resp__ $response")
                            val status = jsonObj.getString("sts")
                            if (status == "1") {
                                Toast.makeText(this@FeesActivity, "Transaction data is saved.", Toast.LENGTH_LONG).show()
                                // When the server asks for a split, its split info is stored
                                // globally for the payment screens; otherwise the earlier value is
                                // kept.
                                val split_info = jsonObj.optBoolean("split-flag", false)
                                if (split_info) Wschool.split_info = jsonObj.optString("split-info", "")
                                dialog.dismiss()
                                // Gateways other than airpay, traknpay or edviron only close the
                                // progress dialog, and no payment screen opens.
                                if (Wschool.paymentDetails!!.getString("pg_active") == "airpay") {
                                    val webIntent = Intent(this@FeesActivity, AirPayAppActivity::class.java)
                                    webIntent.putExtra("order_id", orderId)
                                    webIntent.putExtra("amount", pay_string.trim())
                                    startActivity(webIntent)
                                } else if (Wschool.paymentDetails!!.getString("pg_active") == "traknpay") {
                                    val webIntent = Intent(this@FeesActivity, PaymentRequestActivity::class.java)
                                    webIntent.putExtra("order_id", orderId)
                                    webIntent.putExtra("amount", pay_string.trim())
                                    startActivity(webIntent)
                                } else if (Wschool.paymentDetails!!.getString("pg_active") == "edviron") {
                                    val webIntent = Intent(this@FeesActivity, EdvironPayActivity::class.java)
                                    webIntent.putExtra("order_id", orderId)
                                    webIntent.putExtra("amount", pay_string.trim())
                                    startActivity(webIntent)
                                }
                            } else {
                                dialog.dismiss()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            dialog.dismiss()
                        }
                    },
                    Response.ErrorListener { error: VolleyError ->
                        Toast.makeText(this@FeesActivity, error.toString(), Toast.LENGTH_LONG).show()
                        dialog.dismiss()
                    }
            ) {
                // Returns the map built before the request, so the order id posted here is the
                // same one passed to the payment screen.
                override fun getParams(): MutableMap<String?, String?>? {
                    return params
                }
            }
            Wschool.requestQueue.add(stringRequest)
        } else {
            Toast.makeText(this@FeesActivity, "Select Fees", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Receives the total and the fee array for the user's current selection. It stores the array
     * for sendPayData and shows the amount with two decimals in English format, for example 1250.5
     * shown as "1250.50" after the currency symbol.
     */
    fun setTotalSelectedAmount(amount: Float, json: JSONArray) {
        pay_string = String.format(Locale.ENGLISH, "%.2f", amount)
        val selected: Montserrat_Regular? = findViewById(R.id.selectedAmount)
        selected?.text = "${Wschool.currencySymbol} $pay_string"
        this.jsonArray = json
    }

    /**
     * Runs after onCreate too, but before any fee data has loaded loadDataActive is still false
     * and nothing is reloaded. On later returns, for example back from a payment screen, it hides
     * the Pay button and reloads both fees and invoices so paid items and new invoices appear.
     */
    override fun onResume() {
        super.onResume()
        adaptor = null
        findViewById<CardView>(R.id.payNow).visibility = View.GONE
        if (loadDataActive) {
            prepareListData()
            loadInvoces()
        }
    }

    /**
     * Every resource and string in this activity is resolved through the context that
     * LocaleHelper.onAttach returns.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
