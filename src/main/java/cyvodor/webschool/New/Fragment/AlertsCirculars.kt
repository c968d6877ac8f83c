/*
 * Loads the circulars for the signed-in user and shows them in a vertical list, or a placeholder
 * layout when none can be shown. onCreateView binds the list and placeholder, gives the list a
 * linear layout manager, then calls circular_display. circular_display builds a request map from
 * shared preferences and passes it to Volley_load with the "circulardetails" key. The callback
 * turns each JSON element into a Circ_pojo and attaches a CircularAdaptor whose item click opens
 * CircularDetails with that circular's id. The data list lives in the fragment and is cleared at
 * the start of each result, so a repeated load replaces the rows instead of appending.
 */
package cyvodor.webschool.New.Fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.New.Activity.CircularDetails
import cyvodor.webschool.New.Adaptor.CircularAdaptor
import cyvodor.webschool.Pojo.Circ_pojo
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.Volley_load

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray

class AlertsCirculars : Fragment() {
    private var circularRv: RecyclerView? = null
    var noCircular: ConstraintLayout? = null
    /**
     * Filled only inside the Volley_load callback; every CircularAdaptor built there is given this
     * same list instance.
     */
    var data = ArrayList<Circ_pojo>()

    private val EXTERNAL_STORAGE_PERMISSION_CONSTANT: Int = 100
    private val REQUEST_PERMISSION_SETTING: Int = 101


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_alerts_circulars, container, false)
        circularRv = view.findViewById(R.id.circularRv)
        noCircular = view.findViewById(R.id.noCircular)
        circularRv?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        circular_display()
        return view
    }

    private fun circular_display() {
        val map = HashMap<String?, String?>()
        // getString returns "0" when the key is absent, so a user with no stored userid is sent as
        // "0".
        map["username"] = Wschool.sharedPreferences.getString("userid", "0")
        // Only a login value of "guardian" adds studentid; any other value, including the default
        // "0", sends the username alone.
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        }

        Volley_load(activity, this, "circulardetails", map) { result: JSONArray ->
            data.clear()
            if (result.length() > 0) {
                for (i in 0 until result.length()) {
                    try {
                        val jsonObject = result.getJSONObject(i)
                        val circ_pojo = Circ_pojo()
                        circ_pojo.setTitle(jsonObject.getString("circular_subject"))
                        circ_pojo.setId(jsonObject.getString("circularid"))
                        circ_pojo.setDescrp(jsonObject.getString("circular_contents"))
                        circ_pojo.setDate(jsonObject.getString("circular_date"))
                        circ_pojo.setCircular_attachment(jsonObject.getString("circular_attachment"))
                        circ_pojo.setFilename(jsonObject.getString("filename"))
                        data.add(circ_pojo)
                        // The adapter is created inside the loop after each row that parses, so it
                        // is attached only if at least one row parses; three good rows build it
                        // three times, each over the same data list.
                        val adp = CircularAdaptor(activity, data) { item: Circ_pojo ->
                            val i = Intent(activity, CircularDetails::class.java)
                            i.putExtra("id", item.getId())
                            startActivity(i)
                        }
                        circularRv?.adapter = adp
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A failing row hides the list, but later rows still parse and the check
                        // after the loop shows the list again if any row was added: with three
                        // rows where the second lacks "filename", data ends with two items and the
                        // list is visible.
                        circularRv?.visibility = View.GONE
                        noCircular?.visibility = View.VISIBLE
                    }
                }
                if (data.isNotEmpty()) { circularRv?.visibility = View.VISIBLE; noCircular?.visibility = View.GONE }
            } else {
                // An empty array shows the placeholder without creating or attaching an adapter.
                circularRv?.visibility = View.GONE
                noCircular?.visibility = View.VISIBLE
            }
        }
    }
}
