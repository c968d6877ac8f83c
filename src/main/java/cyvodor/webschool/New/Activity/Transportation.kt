/*
 * Requests the transport routes for the stored user through Volley_load, adding the stored
 * studentid for a guardian login, and shows them in a vertical list with a no-routes message when
 * none parse. onCreate sets the layout manager first, then loadRoutes sends the request and fills
 * the list when the response array arrives.
 */
package cyvodor.webschool.New.Activity

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.New.Adaptor.RouteDetailsAdaptor
import cyvodor.webschool.Pojo.Route_pojo
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Montserrat_Regular
import cyvodor.webschool.utils.Volley_load

/**
 * The transport routes assigned to the user, each with its call button.
 */
class Transportation : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transportation)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        findViewById<RecyclerView>(R.id.routeList).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        loadRoutes()
    }

    private fun loadRoutes() {
        val map = HashMap<String, String?>()
        map["username"] = Wschool.sharedPreferences.getString("userid", "0")
        // Only a guardian login sends studentid as well; any other login value sends username
        // alone.
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        }

        Volley_load(this, "transportdetails", map) { array ->
            val routes = ArrayList<Route_pojo>()
            // A missing key makes getString throw, which ends the loop while keeping the routes
            // parsed before the bad entry. For example, with three entries and the second lacking
            // contact, only the first route is shown.
            try {
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    val route = Route_pojo()
                    route.setVeh_number(obj.getString("vehicle_number"))
                    route.setRoute_code(obj.getString("route_code"))
                    route.setDestination(obj.getString("destination"))
                    route.setPick_tym(obj.getString("pickup_time"))
                    route.setContact(obj.getString("contact"))
                    routes.add(route)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Runs after the try block, so a parse failure still shows the routes gathered so far,
            // or the no-routes text when there are none.
            findViewById<RecyclerView>(R.id.routeList).adapter = RouteDetailsAdaptor(routes, this)
            findViewById<Montserrat_Regular>(R.id.noRoutes).visibility =
                if (routes.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
