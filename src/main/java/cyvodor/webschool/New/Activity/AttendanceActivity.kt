/*
 * Shows a monthly attendance calendar with per-type counts and summary figures, and lets the user
 * send a leave request from a dialog. The calendar view reports a year and month through
 * setAdaptor, which posts to the monthly attendance endpoint. The JSON reply fills calendarData,
 * and updateCalendar counts the entry types, then passes the map to the view and the summary text
 * views. The floating button opens a form whose date pickers write the datefrom and dateto fields;
 * submit checks them and apply_leave posts them. An employee login changes the title and adds a
 * leave category spinner, filled once at creation by leaveCategory.
 */
package cyvodor.webschool.New.Activity

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.floatingactionbutton.FloatingActionButton

import cyvodor.webschool.AttendanceCalendarView
import cyvodor.webschool.New.CalendarModel
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Montserrat_Regular
import cyvodor.webschool.utils.Volley_load

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

class AttendanceActivity : AppCompatActivity(), AttendanceCalendarView.CalendarListener {
    var cv: AttendanceCalendarView? = null
    /**
     * Both dates hold the picker's "day-month-year" text without zero padding, for example
     * "5-3-2024" for 5 March 2024; compare_dates parses them in that order.
     */
    var datefrom: String? = null
    var dateto: String? = null
    var reason: String? = null
    var dialog: Dialog? = null
    var date_frm: TextView? = null
    var date_to: TextView? = null
    var leave_typ: Spinner? = null

    /**
     * Set only in onCreate from the stored login type; it decides whether the form shows the
     * category spinner, whether a category is required, and whether apply_leave sends one.
     */
    var employ: Boolean = false
    /**
     * Single-day mode is the default; the two radio rows in the form flip these flags together, so
     * exactly one is true after any click.
     */
    var one_clicked = true
    var mul_clicked = false
    /**
     * Empty until the user picks a real category, so submit can reject an employee request that
     * has no category.
     */
    var leaveIdselected: String = ""

    var requestQueue: RequestQueue? = null
    /**
     * Index 0 of leaveCategories is the placeholder prompt, so leaveID[i] belongs to
     * leaveCategories[i + 1]; the spinner listener relies on this offset.
     */
    var leaveCategories: ArrayList<String> = ArrayList()
    var leaveID: ArrayList<String> = ArrayList()

    var formatter: SimpleDateFormat? = null
    var totalDays = ""
    var totalPresent = ""
    var annualPercentage = ""
    var holidays = 0
    var presents = 0
    var absents = 0
    var leaves = 0
    /**
     * Keyed by the date string from the server, so a repeated date keeps only the last entry and
     * is counted once in updateCalendar.
     */
    var calendarData: HashMap<String, CalendarModel> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance)
        formatter = SimpleDateFormat("yyyy-MM-dd")
        cv = findViewById(erp.skoolerp.R.id.calendar_view)
        // Registers this activity as the listener, so the view's month requests reach setAdaptor
        // and then display_leave_details.
        cv?.setCalendarListener(this)
        cv?.settoolbar(Wschool.year)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        requestQueue = Volley.newRequestQueue(this)

        val fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.setOnClickListener { fabAction() }
        // The stored login type chooses the mode: "employee" gets the leave title and loads leave
        // categories, and any other value, including the "0" default, gets the attendance title.
        if (Wschool.sharedPreferences.getString("login", "0") == "employee") {
            findViewById<Montserrat_Medium>(R.id.toolbar_tittle).text = resources.getString(R.string.leave)
            employ = true
            leaveCategory()
        } else {
            employ = false
            findViewById<Montserrat_Medium>(R.id.toolbar_tittle).text = resources.getString(R.string.attendance)
        }
    }

    /**
     * Builds a new form dialog on each click and keeps it in the dialog field, so the success
     * callback in apply_leave can close it.
     */
    fun fabAction() {
        dialog = Dialog(this)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(R.layout.leave_alert)
        date_frm = dialog!!.findViewById(R.id.date_frm)
        date_to = dialog!!.findViewById(R.id.date_to)
        val reason_edit = dialog!!.findViewById<EditText>(R.id.reason)
        leave_typ = dialog!!.findViewById(R.id.leave_typ)
        val submit = dialog!!.findViewById<Button>(R.id.submit)
        val ln_one = dialog!!.findViewById<LinearLayout>(R.id.one_dy)
        val ln_mul = dialog!!.findViewById<LinearLayout>(R.id.mul_dy)
        val close = dialog!!.findViewById<ImageView>(R.id.close)
        val one = dialog!!.findViewById<ImageView>(R.id.one)
        val mul = dialog!!.findViewById<ImageView>(R.id.mul)
        if (employ) {
            leave_typ?.visibility = View.VISIBLE
            // The adapter wraps the leaveCategories list, so it shows whatever leaveCategory has
            // loaded by the time the form opens.
            val adapter = ArrayAdapter(this, R.layout.spinner_item_lightblack, leaveCategories)
            adapter.setDropDownViewResource(R.layout.spinner_drop_item)
            leave_typ?.adapter = adapter
        } else {
            leave_typ?.visibility = View.GONE
        }

        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        close?.setOnClickListener { dialog?.dismiss() }
        date_frm?.typeface = Wschool.tf1
        date_to?.typeface = Wschool.tf1
        reason_edit?.typeface = Wschool.tf1
        submit?.typeface = Wschool.tf3
        date_frm?.hint = "Date"
        date_to?.visibility = View.GONE
        date_frm?.setOnClickListener { showDatePicker(true) }
        date_to?.setOnClickListener { showDatePicker(false) }
        ln_one?.setOnClickListener {
            one_clicked = true
            mul_clicked = false
            one?.setImageResource(R.drawable.radio_sel)
            mul?.setImageResource(R.drawable.radio_unsel)
            date_frm?.hint = resources.getString(R.string.date)
            date_to?.visibility = View.GONE
        }

        ln_mul?.setOnClickListener {
            one_clicked = false
            mul_clicked = true
            one?.setImageResource(R.drawable.radio_unsel)
            mul?.setImageResource(R.drawable.radio_sel)
            date_frm?.hint = resources.getString(R.string.date_from)
            date_to?.visibility = View.VISIBLE
        }
        // Position 0 is the prompt and is ignored; position 2, for example, stores leaveID[1],
        // which is the id of the second loaded category.
        leave_typ?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                if (position != 0) {
                    val value: String = leaveID[position - 1]
                    leaveIdselected = value
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // The multi-day branch needs both dates, a reason and, for employees, a category, and it
        // also needs compare_dates to pass; the single-day branch copies the start date into
        // dateto, so the request sends the same day twice.
        submit?.setOnClickListener {
            reason = reason_edit?.text.toString()
            if (mul_clicked) {
                if (!datefrom.isNullOrEmpty() && !dateto.isNullOrEmpty() && reason != "" && (!employ || leaveIdselected != "")) {
                    if (compare_dates()) {
                        apply_leave()
                    }
                } else {
                    Toast.makeText(this@AttendanceActivity, resources.getString(R.string.enter_all_fields), Toast.LENGTH_SHORT).show()
                }
            } else {
                dateto = datefrom
                if (!dateto.isNullOrEmpty() && reason != "" && (!employ || leaveIdselected != "")) {
                    apply_leave()
                } else {
                    Toast.makeText(this@AttendanceActivity, resources.getString(R.string.enter_all_fields), Toast.LENGTH_SHORT).show()
                }
            }
        }
        dialog?.show()
    }


    /**
     * Clears the summary strings and the map before the request, so a failed or empty reply leaves
     * the screen showing zero counts and blank totals rather than the previous month.
     */
    private fun display_leave_details(yr: Int, mnth: Int) {
        totalDays = ""
        totalPresent = ""
        annualPercentage = ""
        calendarData.clear()
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        val params: HashMap<String, String?> = HashMap()
        // The credentials come from shared preferences; studentid is added only for a guardian
        // login, so the server can tell which student's month to return.
        params["username"] = Wschool.sharedPreferences.getString("userid", "0")
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            params["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        }
        params["password"] = Wschool.sharedPreferences.getString("password", "0") ?: "0"
        params["month"] = mnth.toString()
        params["year"] = yr.toString()
        val url: String = Wschool.base_URL + "index.php/core/api/monthly_attdet"
        val stringRequest: StringRequest = object : StringRequest(Method.POST, url, Response.Listener { response: String ->
            display_leave_details_success(response)
        }, Response.ErrorListener {
            Toast.makeText(this@AttendanceActivity, resources.getString(R.string.no_data_found), Toast.LENGTH_SHORT).show()
            updateCalendar()
        }) {
            override fun getParams(): MutableMap<String, String?> {
                return params
            }
        }

        // Cancels every request still waiting in the queue before adding this one, so a reply for
        // a month the user has already left cannot overwrite the current one.
        requestQueue?.cancelAll { true }
        requestQueue?.add(stringRequest)
    }

    /**
     * Both the inner and the outer catch still call updateCalendar, so the progress bar is hidden
     * and the counts are redrawn whatever the reply holds.
     */
    private fun display_leave_details_success(response: String) {
        try {
            val json = JSONObject(response)
            try {
                val jsonArray: JSONArray = json.getJSONArray("rlt")
                if (jsonArray.length() > 0) {
                    val n = jsonArray.length()
                    for (i in 0 until n) {
                        val jsonObject: JSONObject = jsonArray.getJSONObject(i)
                        val date = jsonObject.optString("date") ?: ""
                        val type = jsonObject.optString("type")
                        val description = jsonObject.optString("description")
                        val calendarObject =
                            CalendarModel(date = date, type = type, description = description)
                        calendarData[calendarObject.date] =
                            calendarObject // Daten für das Datum in der Map speichern
                    }

                    // The summary is read only when "rlt" has entries; if "summary" is missing,
                    // the exception goes to the inner catch after the days are stored, so the
                    // calendar still shows them and a no-data toast appears.
                    val summary: JSONObject = json.getJSONObject("summary")

                    totalDays = summary.optString("total_days", "")
                    totalPresent = summary.optString("total_days_present", "")
                    annualPercentage = summary.optString("att_percent", "")
                }
                updateCalendar()
            } catch (e: Exception) {
                updateCalendar()
                Toast.makeText(this@AttendanceActivity, resources.getString(R.string.no_data_found), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            updateCalendar()
            e.printStackTrace()
        }
    }

    /**
     * Recounts from the map each time, so the totals always match what the calendar shows; types
     * other than the four listed are stored and drawn but not counted.
     */
    fun updateCalendar() {
        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        absents = 0
        presents = 0
        leaves = 0
        holidays = 0

        for (data in calendarData.values) {
            when (data.type) {
                "absent" -> {
                    absents++
                }

                "present" -> {
                    presents++
                }

                "leave" -> {
                    leaves++
                }

                "holiday" -> {
                    holidays++
                }
            }
        }

        cv?.updateCalendar(calendarData)
        setData(
            presents, absents, leaves, holidays,
            totalDays, totalPresent, annualPercentage
        )
    }

    /**
     * The parameters shadow the fields of the same names; updateCalendar passes those fields, so
     * the text views show the last parsed summary.
     */
    fun setData(
        presentValue: Int,
        absentValue: Int,
        leaveValue: Int,
        holidayValue: Int,
        totalDays: String,
        totalPresent: String,
        annualPercentage: String
    ) {
        findViewById<Montserrat_Medium>(R.id.annual_percentage).text = annualPercentage
        findViewById<Montserrat_Medium>(R.id.total_present_days).text = totalPresent
        findViewById<Montserrat_Medium>(R.id.total_att_days).text = totalDays
        findViewById<Montserrat_Regular>(R.id.present).text = presentValue.toString()
        findViewById<Montserrat_Regular>(R.id.absent).text = absentValue.toString()
        findViewById<Montserrat_Regular>(R.id.holiday).text = holidayValue.toString()
        findViewById<Montserrat_Regular>(R.id.leave).text = leaveValue.toString()
    }

    /**
     * The progress dialog is local to each call; a server reply closes both it and the form, while
     * a network error closes only the progress dialog and leaves the form open for another try.
     */
    private fun apply_leave() {
        val progressDialog = Dialog(this)
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog.setContentView(R.layout.progressdialog)
        progressDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        progressDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog.show()
        val postURL: String = Wschool.base_URL + "index.php/user/login/leaveapplication"
        Log.d("URL:", postURL)
        val request: StringRequest = object : StringRequest(Method.POST, postURL, Response.Listener { response: String? ->
            progressDialog.dismiss()
            dialog!!.dismiss()
            try {
                val js = JSONObject(response)
                val code = js.getString("sts")
                // Status "1" means the leave was recorded and "2" means it was already applied;
                // any other value, or a reply that does not parse, shows the generic error toast.
                if (code == "1") {
                    Toast.makeText(this@AttendanceActivity, resources.getString(R.string.leave_applied), Toast.LENGTH_SHORT).show()
                } else if (code == "2") {
                    Toast.makeText(this@AttendanceActivity, resources.getString(R.string.leave_already_applied), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@AttendanceActivity, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this@AttendanceActivity, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener { error: VolleyError ->
            progressDialog.dismiss()
            Toast.makeText(this@AttendanceActivity, error.toString(), Toast.LENGTH_LONG).show()
        }) {
            // Runs when Volley builds the body, so it reads datefrom, dateto, reason and
            // leaveIdselected as they stand at send time.
            override fun getParams(): MutableMap<String, String?> { //building our params to send in the request
                val params: MutableMap<String, String?> = HashMap()
                val uId = Wschool.sharedPreferences.getString("userid", "0")
                if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
                    params["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
                }
                params["username"] = uId
                params["fromdate"] = datefrom.toString()
                params["todate"] = dateto.toString()
                params["reason"] = reason.toString()
                if (employ) {
                    params["leavecategoryid"] = leaveIdselected
                }
                Log.d("params:", params.toString())
                return params
            }
        }
        requestQueue?.add(request)
    }

    /**
     * Accepts only an end date strictly after the start date; an earlier or equal end date shows a
     * toast, and a parse failure also leaves the result false. For example, "5-3-2024" to
     * "7-3-2024" passes, while "7-3-2024" to "5-3-2024" fails.
     */
    private fun compare_dates(): Boolean {
        var dates = false
        val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
        try {
            if (sdf.parse(dateto).before(sdf.parse(datefrom))) {
                dates = false
                Toast.makeText(this@AttendanceActivity, resources.getString(R.string.end_date_validation), Toast.LENGTH_SHORT).show()
            } else if (sdf.parse(dateto) == sdf.parse(datefrom)) {
                dates = false
                Toast.makeText(this@AttendanceActivity, resources.getString(R.string.dates_are_equal_), Toast.LENGTH_SHORT).show()
            } else {
                dates = true
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return dates
    }

    private fun compare_now(today: Date, newvalue: Date): Boolean {
        var date = false
        try {
            if (newvalue.before(today)) {
                date = true
            } else if (today == newvalue) {
                date = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return date
    }

    /**
     * Callback from AttendanceCalendarView.CalendarListener; it passes the year and month on
     * unchanged as the request fields.
     */
    override fun setAdaptor(year: Int, month: Int) {
        display_leave_details(year, month)
    }

    /**
     * The picker opens on today's date, and the flag decides whether the chosen date goes to the
     * start or the end field and its label.
     */
    fun showDatePicker(from: Boolean) { // Use the current date as the default date in the picker
        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]
        val datePickerDialog = DatePickerDialog(this, { view, year, monthOfYear, dayOfMonth ->
            val month = monthOfYear + 1
            if (from) {
                datefrom = "$dayOfMonth-$month-$year"
                date_frm?.text = datefrom
            } else {
                dateto = "$dayOfMonth-$month-$year"
                date_to?.text = dateto
            }
        }, year, month, day)
        // Subtracting one second keeps today selectable while blocking earlier days.
        datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000
        datePickerDialog.show()
    }

    /**
     * Called once from onCreate for employees. Each item adds its id before its name, and an item
     * missing either key is skipped whole, so the two lists stay aligned at the one-place offset
     * that the spinner listener expects.
     */
    private fun leaveCategory() {
        leaveCategories.add("Select leave category")
        val params: HashMap<String, String?> = HashMap()
        params["username"] = Wschool.sharedPreferences.getString("userid", "0")
        Volley_load(this, "leavecategorylist", params) { response: JSONArray ->
            var value = response.length()
            if (value > 0) {
                for (i in 0 until value) {
                    try {
                        val jobj = response.getJSONObject(i)
                        val name = jobj.getString("leavecategoryname")
                        leaveID.add(jobj.getString("leavecategoryid"))
                        leaveCategories.add(name)
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Wraps the base context with LocaleHelper.onAttach before the activity attaches it, so the
     * resources this screen resolves come from the returned context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
