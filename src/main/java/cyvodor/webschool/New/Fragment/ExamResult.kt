/*
 * Fetches the signed-in user's exam report list from the server and shows it in a RecyclerView,
 * where tapping a row opens that report's URL. onCreateView inflates the layout, gives the list a
 * vertical layout manager and then calls getResults. getResults sends a Volley POST while a
 * progress dialog is showing, and each response branch, including the error listener, dismisses
 * that dialog. The response listener refills courseList, and viewReport later reads the same list
 * using the adapter position, so the adapter and the list must stay in the same order.
 */
package cyvodor.webschool.New.Fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import cyvodor.webschool.New.Activity.SimpleWebViewActivity
import cyvodor.webschool.New.Adaptor.ExamResultAdap
import cyvodor.webschool.New.ExamResultModel
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject

class ExamResult : Fragment() {
    private var resultsRV: RecyclerView? = null
    /**
     * Assigned in onCreateView but not read anywhere in this class.
     */
    var noData: ConstraintLayout? = null


    /**
     * Holds one entry per report in server order, and viewReport indexes into it directly with the
     * clicked position.
     */
    var courseList: ArrayList<ExamResultModel> = ArrayList<ExamResultModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_exam_result, container, false)

        resultsRV = v.findViewById(R.id.resultsRV)
        // This id comes from the erp.skoolerp R class, not cyvodor.webschool.R like the other views
        // here.
        noData = v.findViewById(erp.skoolerp.R.id.noData)
        // The adapter is attached in the response callback, so the layout manager must be set here
        // first.
        if (resultsRV != null) {
            resultsRV!!.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        }
        this.getResults()
        return v
    }

    fun getResults() {
        // With no attached context the dialog stays null, and every later dialog call becomes a
        // no-op through the safe calls, so the request still goes out.
        val dialog: Dialog? = if (context != null) {
            Dialog(requireContext())
        } else {
            null
        }
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.progressdialog)
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.show()

        // Sent as POST form fields through the getParams override below.
        val params: MutableMap<String, String> = HashMap()
        // Uses "0" when no user id is stored, and the !! only guards the platform type.
        params["username"] = Wschool.sharedPreferences.getString("userid", "0")!!
        // Only guardian logins send studentid, which tells the server which child's results to
        // return.
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            params["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")!!
        }


        val url: String = Wschool.base_URL + "index.php/user/login/academicperformance"
        val stringRequest: StringRequest =
            object : StringRequest(Request.Method.POST, url, Response.Listener { response ->
                try {
                    val resObj = JSONObject(response)
                    // Any value other than "1" counts as "no data" and shows a toast, while a
                    // missing key throws into the outer catch and shows the generic error toast.
                    if (resObj.getString("sts") == "1") {
                        try {
                            val result = resObj.getJSONArray("result")
                            // Cleared before refilling so that a repeated call does not append
                            // duplicates, since positions in this list must match the rows.
                            courseList.clear()
                            if (result.length() > 0) {
                                for (i in 0 until result.length()) {
                                    val resultObj = result.getJSONObject(i)
                                    // optString returns an empty string for a missing key, so a
                                    // malformed entry still produces a row instead of throwing.
                                    val reportName = resultObj.optString("name")
                                    val reportUrl = resultObj.optString("url", "")
                                    val exam =
                                        ExamResultModel(reportName, reportUrl)
                                    courseList.add(exam)
                                }


                                // The click callback passes only the position, and viewReport
                                // resolves it against courseList.
                                val adap = ExamResultAdap(
                                    context,
                                    courseList,
                                    "View",
                                    ExamResultAdap.onitemclicklistner { pos: Int ->
                                        viewReport(
                                            pos
                                        )
                                    }
                                )
                                dialog?.dismiss()
                                resultsRV?.adapter = adap
                            } else {
                                dialog?.dismiss()
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.subject_details_unavailable_),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } catch (e: Exception) {
                            dialog?.dismiss()
                        }
                    } else {
                        dialog?.dismiss()
                        Toast.makeText(
                            context,
                            resources.getString(R.string.subject_details_unavailable_),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    dialog?.dismiss()
                    Toast.makeText(context, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                }
            }, Response.ErrorListener { error: VolleyError? -> dialog?.dismiss() }) {
                // Volley reads the form body from here, so the captured params map is what the
                // server receives.
                override fun getParams(): Map<String, String>? {
                    return params
                }
            }
        // Fixed 50000 ms timeout; retry() throws, so a timed-out or failed request ends in the
        // error listener.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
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
     * Opens the report in the web view with a download flag; pos must be a valid courseList index
     * or the lookup throws.
     */
    fun viewReport(pos: Int) {
        val intent = Intent(activity, SimpleWebViewActivity::class.java)
        intent.putExtra("url", courseList[pos].url)
        intent.putExtra("download", true)
        startActivity(intent)
    }
}
