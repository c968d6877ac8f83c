/*
 * Builds the student or guardian home screen: tiles that open feature screens, school branding and
 * social links from saved preferences, a horizontal row of recent news, and an unread-alerts
 * badge. onCreateView finds every view, wires the click handlers, starts the news request and
 * applies the visibility rules kept in Wschool.sharedPreferences. onResume then refreshes the
 * badge through a POST request on Wschool.requestQueue. The settings icon opens a bottom sheet
 * that leads to switching student, changing language or logging out. Each server call adds the
 * saved userid, and adds studentid when the saved login value is "guardian".
 */
package cyvodor.webschool.New.Fragment

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.squareup.picasso.Picasso

import cyvodor.webschool.Adapter.SpinnerAdapter
import cyvodor.webschool.New.Activity.Assignments
import cyvodor.webschool.New.Activity.AttendanceActivity
import cyvodor.webschool.New.Activity.EventsActivity
import cyvodor.webschool.New.Activity.ExamsActivity
import cyvodor.webschool.New.Activity.FeesActivity
import cyvodor.webschool.New.Activity.LibraryActivity
import cyvodor.webschool.New.Activity.NewsFeedDetails
import cyvodor.webschool.New.Activity.Notifications
import cyvodor.webschool.New.Activity.SimpleWebViewActivity
import cyvodor.webschool.New.Activity.StudentPickup
import cyvodor.webschool.New.Activity.StudentsActivity
import cyvodor.webschool.New.Activity.TimeTable
import cyvodor.webschool.New.Activity.Transportation
import cyvodor.webschool.New.Activity.Wallet
import cyvodor.webschool.New.Adaptor.Newsfeed_Adp
import cyvodor.webschool.Pojo.Newsfd_POJO
import cyvodor.webschool.R
import cyvodor.webschool.Student_selection
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.CircleTransform
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.PreferenceUtils
import cyvodor.webschool.utils.Volley_load

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONArray
import org.json.JSONObject

class StudentHome : Fragment() {
    private var feesCV: CardView? = null
    private var eventsCV: CardView? = null
    private var examsCV: CardView? = null
    private var libraryCV: CardView? = null
    private var assigmnentsCV: CardView? = null
    private var attendanceCV: CardView? = null
    private var timetableCV: CardView? = null
    private var transportationCV: CardView? = null
    private var orderFoodCV: CardView? = null
    private var orderFoodCV2: CardView? = null
    private var pickupCV: CardView? = null
    private var newsRv: RecyclerView? = null
    private var profileImage: ImageView? = null
    private var schoolLogo: ImageView? = null
    private var website: ImageView? = null
    private var facebook: ImageView? = null
    private var twitter: ImageView? = null
    private var youtube: ImageView? = null
    private var schoolName: TextView? = null
    private var notification: ImageView? = null
    private var erpLoginCV: CardView? = null
    private var geniusLoginCV: CardView? = null
    private var badge: TextView? = null
    private var recentNews : TextView? = null
    private var alertsCV: CardView? = null
    /**
     * Index of the language chosen in the spinner in switchLanguage; the OK handler maps 0 to
     * "en", 1 to "ar" and 2 to "fr", and any other index keeps the current language but still
     * restarts the activity.
     */
    var position_value: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_student_home, container, false)


        newsRv = view.findViewById(R.id.newsRV)
        recentNews = view.findViewById(R.id.recentNews)
        attendanceCV = view.findViewById(R.id.attendanceCV)
        timetableCV = view.findViewById(R.id.timetableCV)
        examsCV = view.findViewById(R.id.examsCV)
        assigmnentsCV = view.findViewById(R.id.assignmentCV)
        libraryCV = view.findViewById(R.id.libraryCV)
        eventsCV = view.findViewById(R.id.eventsCV)
        transportationCV = view.findViewById(R.id.transportationCV)
        feesCV = view.findViewById(R.id.feesCV)
        orderFoodCV = view.findViewById(R.id.orderFoodCV)
        orderFoodCV2 = view.findViewById(R.id.orderFoodCV2)
        geniusLoginCV = view.findViewById(R.id.geniusLoginCV)
        erpLoginCV = view.findViewById(R.id.erpLoginCV)
        profileImage = view.findViewById(R.id.studentPic)
        pickupCV = view.findViewById(R.id.pickupCV)
        schoolLogo = view.findViewById(R.id.school_logo)
        schoolName = view.findViewById(R.id.schoolName)
        website = view.findViewById(R.id.website)
        youtube = view.findViewById(R.id.youtube)
        twitter = view.findViewById(R.id.twitter)
        facebook = view.findViewById(R.id.facebook)
        notification = view.findViewById(R.id.notification)
        badge = view.findViewById(R.id.badge)
        alertsCV = view.findViewById(R.id.alertsCV)



        // Most tiles only start their screen; the tiles below add intent extras, switch the bottom
        // tab, ask for confirmation or open the settings sheet.
        pickupCV?.setOnClickListener {
            startActivity(Intent(activity, StudentPickup::class.java))
        }

        timetableCV?.setOnClickListener {
            startActivity(Intent(activity, TimeTable::class.java))
        }

        feesCV?.setOnClickListener {
            startActivity(Intent(activity, FeesActivity::class.java))
        }

        geniusLoginCV?.setOnClickListener {
            val intent = Intent(activity, SimpleWebViewActivity::class.java)
            intent.putExtra("url", "https://student.geniusteacher.in/student/signin")
            startActivity(intent)
        }

        transportationCV?.setOnClickListener {
            startActivity(Intent(activity, Transportation::class.java))
        }

        alertsCV?.setOnClickListener {
            // Casts the host to StudentsActivity, so this tile works only in that host and throws
            // ClassCastException in any other; selecting the item lets the navigation view's own
            // listener switch tabs.
            val nav = (activity as StudentsActivity).findViewById<BottomNavigationView>(R.id.nav_view)
            nav.selectedItemId = R.id.navigation_alerts
        }

        eventsCV?.setOnClickListener {
            startActivity(Intent(activity, EventsActivity::class.java))
        }

        attendanceCV?.setOnClickListener {
            startActivity(Intent(activity, AttendanceActivity::class.java))
        }

        assigmnentsCV?.setOnClickListener {
            startActivity(Intent(activity, Assignments::class.java))
        }

        libraryCV?.setOnClickListener {
            startActivity(Intent(activity, LibraryActivity::class.java))
        }

        examsCV?.setOnClickListener {
            startActivity(Intent(activity, ExamsActivity::class.java))
        }

        notification?.setOnClickListener {
            startActivity(Intent(activity, Notifications::class.java))
        }

        view.findViewById<ImageView>(R.id.settings).setOnClickListener {
            showBottomSheetDialogFragment()
        }

        erpLoginCV?.setOnClickListener {
            val intent = Intent(activity, SimpleWebViewActivity::class.java)
            // The ERP address is built from Wschool.base_URL, and the "request" extra is passed
            // through for SimpleWebViewActivity to read.
            intent.putExtra("url", Wschool.base_URL + "index.php/user/login/loginapp")
            intent.putExtra("request", "POST")
            startActivity(intent)
        }

        orderFoodCV?.setOnClickListener {
            val cal: Calendar = Calendar.getInstance()
            // The date is fixed when the confirmation opens, as a four-digit year and zero-padded
            // month and day, so an order confirmed after midnight still carries the previous day.
            val datetime = SimpleDateFormat("yyyy-MM-dd").format(cal.time)
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(resources.getString(R.string.order_confirm))
            builder.setCancelable(true)
            builder.setPositiveButton(resources.getString(R.string.yes)) { dialog, id ->
                orderLunch(dialog, datetime)
            }
            builder.setNegativeButton(resources.getString(R.string.no)) { dialog, id ->
                dialog.cancel()
            }
            builder.create().show()
        }

        orderFoodCV2?.setOnClickListener {
            startActivity(Intent(activity, Wallet::class.java))
        }

        // Horizontal layout, so the news cards scroll sideways in one row.
        newsRv?.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)

        show_newsfeed()

        // Only the guardian case is made visible here; the pickupbutton check below can still hide
        // it, so the tile ends visible only when the login is "guardian" and pickupbutton is true,
        // while other logins keep the layout's default visibility.
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            pickupCV?.visibility = View.VISIBLE
        }


        val school_logo = Wschool.sharedPreferences.getString("school_logo", "")
        // With no saved logo the view keeps its layout image; on a load failure Picasso shows
        // R.drawable.dummy instead.
        if (!school_logo.isNullOrEmpty()) {
            Picasso.get().load(school_logo).transform(CircleTransform())
                .error(R.drawable.dummy).into(schoolLogo)
        }
        schoolName?.text = Wschool.sharedPreferences.getString("school_name", "")
        val facebook_url = Wschool.sharedPreferences.getString("school_facebook", "")
        // Each listener captures the URL read once here, so later preference changes take effect
        // only when the view is recreated.
        facebook?.setOnClickListener {
            if (facebook_url != null) {
                openWeb(facebook_url)
            }
        }
        // A missing key returns the "" default, so the icon is hidden when no link was saved.
        if (facebook_url == "") {
            facebook?.visibility = View.GONE
        }
        val youtube_url = Wschool.sharedPreferences.getString("school_youtube", "")
        youtube?.setOnClickListener {
            if (youtube_url != null) {
                openWeb(youtube_url)
            }
        }
        if (youtube_url == "") {
            youtube?.visibility = View.GONE
        }
        val twitter_url = Wschool.sharedPreferences.getString("school_twitter", "")
        twitter?.setOnClickListener {
            if (twitter_url != null) {
                openWeb(twitter_url)
            }
        }
        if (twitter_url == "") {
            twitter?.visibility = View.GONE
        }
        val website_url = Wschool.sharedPreferences.getString("school_website", "")
        website?.setOnClickListener {
            if (website_url != null) {
                openWeb(website_url)
            }
        }
        if (website_url == "") {
            website?.visibility = View.GONE
        }

        // These flags default to false, so a missing key hides the food, canteen and pickup tiles.
        if(!Wschool.sharedPreferences.getBoolean("foodorderbutton",false)){
            orderFoodCV?.visibility = View.GONE
        }

        if(!Wschool.sharedPreferences.getBoolean("canteenbutton",false)){
            orderFoodCV2?.visibility = View.GONE
        }

        if(!Wschool.sharedPreferences.getBoolean("pickupbutton",false)){
            pickupCV?.visibility = View.GONE
        }

        return view
    }


    /**
     * requireContext throws IllegalStateException if the fragment is no longer attached when an
     * icon is tapped.
     */
    fun openWeb(url : String){
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        ContextCompat.startActivity(requireContext(), intent, null)
    }

    /**
     * Runs on every resume, so the badge is refreshed after returning from Notifications or any
     * other screen.
     */
    override fun onResume() {
        super.onResume()
        getNotifications()
    }

    private fun getNotifications() {

        // Volley sends these pairs form-encoded as the POST body through getParams below.
        val jsonParams = HashMap<String?, String?>()
        jsonParams["username"] = Wschool.sharedPreferences.getString("userid", "0")
        jsonParams["password"] = Wschool.sharedPreferences.getString("password", "0") ?: "0"
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            jsonParams["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        }
        val URL = Wschool.base_URL + "index.php/core/api/alerts_unread_count"
        val request: StringRequest = object : StringRequest(
            Method.POST, URL,
            (Response.Listener<String?> { response: String? ->
                try {
                    val obj = JSONObject(response)
                    try {
                        // optInt returns 0 for a missing or non-numeric field, so that case hides
                        // the badge; for example, unread_count 3 shows "3" and 0 hides it.
                        val count = obj.optInt("unread_count")
                        badge?.text = count.toString()
                        if (count > 0) {
                            badge?.visibility = View.VISIBLE
                        } else {
                            badge?.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                    }
                } catch (e: Exception) {
                    // A null or non-JSON body makes JSONObject throw, and the badge keeps whatever
                    // state it had.
                    e.printStackTrace()
                }
            }),
            Response.ErrorListener {

            }) {

            @Throws(AuthFailureError::class)
            public override fun getParams(): MutableMap<String?, String?> {
                return jsonParams
            }
        }
        Wschool.requestQueue.add(request)
    }

    /**
     * Shared list handed to Newsfeed_Adp; it is cleared at the start of every response so repeated
     * loads do not pile up items.
     */
    var data = ArrayList<Newsfd_POJO>()
    private fun show_newsfeed() {

        val jsonParams = HashMap<String?, String?>()
        jsonParams["username"] = Wschool.sharedPreferences.getString("userid", "0")

        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            jsonParams["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        }
        // Asks the newsfeeds endpoint for four items; the response itself is not trimmed here.
        jsonParams["limit"] = "4"

        // Volley_load gets the activity, this fragment, the endpoint name and the parameters, and
        // calls the lambda with the response as a JSONArray.
        Volley_load(activity, this, "newsfeeds", jsonParams) { response: JSONArray ->
            data.clear()
            if (response.length() > 0) {
                var i = 0;
                val length = response.length()
                while (i < length) {
                    // getString throws when a key is missing, so a bad item is skipped and the
                    // others are still added.
                    try {
                        var pojo = Newsfd_POJO()
                        val jsonObject = response.getJSONObject(i)
                        pojo.setId(jsonObject.getString("newsfeedsid"))
                        pojo.setTitle(jsonObject.getString("newsfeeds_title"))
                        pojo.setDescrp(jsonObject.getString("newsfeeds_description"))
                        pojo.setImg_url(jsonObject.getString("newsfeeds_image"))
                        pojo.setDate(jsonObject.getString("newsfeeds_date"))
                        data.add(pojo)
                    } catch (e: Exception) {

                        e.printStackTrace()
                    }
                    i++;

                }


                // A new adapter is set on each load; tapping a card opens NewsFeedDetails with its
                // id and title.
                newsRv?.adapter = Newsfeed_Adp(data, {
                    val intent = Intent(activity, NewsFeedDetails::class.java)
                    intent.putExtra("news_id", it.getId())
                    intent.putExtra("title", it.getTitle())
                    startActivity(intent)
                }, true)
            } else {
                newsRv?.visibility = View.GONE
                recentNews?.visibility = View.GONE
            }
        }
    }

    /**
     * Sends a lunch request for the given date; called only from the confirmation's Yes button,
     * and it sends studentid whatever the login type.
     */
    private fun orderLunch(dialog : DialogInterface, date:String) {


        val jsonParams = HashMap<String?, String?>()
        jsonParams["username"] = Wschool.sharedPreferences.getString("userid", "0")
        jsonParams["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        jsonParams["date"] = date

        val URL = Wschool.base_URL + "index.php/user/login/requestlunch"
        val request: StringRequest = object : StringRequest(
            Method.POST, URL,
            (Response.Listener<String?> { response: String? ->
                try {

                    // Dismissal runs before parsing, so the confirmation closes even when the body
                    // cannot be read.
                    dialog?.dismiss()
                    val obj = JSONObject(response)
                    // getString throws if "sts" or "msg" is missing; the catch then prints the
                    // trace and no message dialog appears.
                    val sts = obj.getString("sts")
                    val msg = obj.getString("msg")

                    // The server's "msg" text is shown as-is in a one-button dialog.
                    var builder = AlertDialog.Builder(activity)
                    builder.setMessage(msg)
                    builder.setCancelable(true)
                    builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, id ->
                        dialog.cancel()
                    }
                    val alertDialog = builder.create()
                    alertDialog.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }),
            Response.ErrorListener {
                // On a network or HTTP error, the error's toString text is shown as a long toast.
                Toast.makeText(activity, it.toString(), Toast.LENGTH_LONG)
                    .show()
            }) {

            @Throws(AuthFailureError::class)
            public override fun getParams(): MutableMap<String?, String?> {
                return jsonParams
            }
        }
        Wschool.requestQueue.add(request)


    }

    /**
     * If the fragment has no activity, the sheet is null and the safe calls below skip showing it.
     */
    fun showBottomSheetDialogFragment() {
        val bottomSheetDialog = activity?.let { BottomSheetDialog(it) }
        val view = layoutInflater.inflate(R.layout.bottomsheet_logout_list, null)

        view.findViewById<LinearLayout>(R.id.switchStudent).setOnClickListener {
            switchStudent()
        }
        // The switch-student row is made visible only for guardians; for other logins it keeps its
        // layout visibility.
        if(Wschool.sharedPreferences.getString("login","0")=="guardian") {
            view.findViewById<LinearLayout>(R.id.switchStudent).visibility = View.VISIBLE
        }
        view.findViewById<LinearLayout>(R.id.language).setOnClickListener {
            switchLanguage()
        }
        view.findViewById<LinearLayout>(R.id.logout).setOnClickListener {
            logoutUser()
        }

        bottomSheetDialog?.setContentView(view)
        bottomSheetDialog?.show()

    }

    fun switchStudent(){
        // Wschool.from_main is set before Student_selection starts, so that screen can read it.
        Wschool.from_main = true;
        val intent = Intent(activity, Student_selection::class.java)
        // The current activity finishes first, then the selection screen is started.
        activity?.finish()
        startActivity(intent)
    }

    fun logoutUser(){
        // A full-width dialog with no title and a transparent background shows
        // R.layout.progressdialog while logging out.
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.progressdialog)
        val window = dialog.window
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        // logoutUserThread gets both the progress dialog and this fragment and is started at once,
        // so this method returns without waiting.
        logoutUserThread(dialog, this).start()


    }

    fun switchLanguage(){
        // Builds a cancelable dialog with a spinner over R.array.languages plus OK and Cancel
        // buttons.
        val dialog = Dialog((requireActivity()))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_language)
        dialog.setCancelable(true)
        val languageSpinner: Spinner = dialog.findViewById(R.id.spinner1)
        val adapter = SpinnerAdapter(activity as Activity, resources.getStringArray(R.array.languages))
        val buttonOk: Button = dialog.findViewById(R.id.buttonOk)
        val buttonCancel: Button = dialog.findViewById(R.id.buttonCancel)

        languageSpinner.setAdapter(adapter)
        languageSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // Only the index is stored; the language is applied when OK is pressed.
                position_value = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // With nothing selected the index falls back to 0, which the OK handler treats as
                // English.
                position_value = 0
            }
        })
        buttonOk.setOnClickListener {
            if (position_value == 0) {
                // Each branch saves the choice through PreferenceUtils and applies it through
                // LocaleHelper, both with the same code.
                PreferenceUtils.setLanguage(context, "en")
                LocaleHelper.setLocale(context, "en")
            } else if (position_value == 1) {
                PreferenceUtils.setLanguage(context, "ar")
                LocaleHelper.setLocale(context, "ar")
            }else if (position_value == 2) {
                PreferenceUtils.setLanguage(context, "fr")
                LocaleHelper.setLocale(context, "fr")
            }
            dialog.dismiss()


            // The host is finished and StudentsActivity started fresh, so its screens are built
            // again after the locale change.
            activity?.finish()
            val intent = Intent(activity, StudentsActivity::class.java)
            startActivity(intent)

        }
        // Cancel only closes the dialog; no language or preference is changed.
        buttonCancel.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }


}
