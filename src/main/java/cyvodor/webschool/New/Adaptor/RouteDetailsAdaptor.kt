/*
 * Lists transport routes with vehicle number, route code, destination and pickup time, and offers
 * a call button for the route's contact number. The button is hidden when the number is blank.
 * Otherwise a tap places the call directly with ACTION_CALL if CALL_PHONE is granted, or asks for
 * that permission with request code 101. The host activity receives the permission result and the
 * call is not retried here, so the user must tap again after granting.
 */
package cyvodor.webschool.New.Adaptor

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.Pojo.Route_pojo
import cyvodor.webschool.R

import java.util.ArrayList

class RouteDetailsAdaptor(private val items: ArrayList<Route_pojo>, val context: Context?) :
    RecyclerView.Adapter<ViewHolderRouteDetails>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderRouteDetails {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.adaptor_route_detail, parent, false)
        return ViewHolderRouteDetails(view)
    }

    override fun onBindViewHolder(holder: ViewHolderRouteDetails, position: Int) {
        val route_pojo = items[position]
        holder.vehicle.text = "Vehicle Number: " + route_pojo.veh_number
        holder.routeC.text = "Route Code: " + route_pojo.route_code
        holder.destination.text = "Destination: " + route_pojo.destination
        holder.pickTime.text = "Pickup Time: " + route_pojo.pick_tym

        val phoneNumber: String = route_pojo.contact;
        // isBlank treats both empty and whitespace-only numbers as missing; visibility is set in
        // both branches so a recycled holder never keeps another row's button state.
        if (phoneNumber.isBlank()) {
            holder.callButton.setVisibility(View.GONE)
        } else {
            holder.callButton.setVisibility(View.VISIBLE)
            holder.callButton.setOnClickListener {
                val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber"))

                // ACTION_CALL dials without asking the user to confirm, which is why the
                // permission is checked before starting it.
                if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.CALL_PHONE) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    context?.startActivity(intent)
                } else {
                    // The cast requires the context to be an Activity; 101 is the request code the
                    // activity's onRequestPermissionsResult will receive.
                    ActivityCompat.requestPermissions(
                        context as Activity, arrayOf(
                            Manifest.permission.CALL_PHONE
                        ), 101
                    )
                }
            }
        }
    }
}
