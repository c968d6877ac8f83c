/*
 * Holds one route row's vehicle number, route code, destination and pickup-time text views, plus a
 * call card.
 */
package cyvodor.webschool.New.Adaptor

import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.R
import cyvodor.webschool.utils.Montserrat_Regular

/**
 * Every lookup is non-null, so building the holder fails if the layout lacks any of these five
 * ids.
 */
class ViewHolderRouteDetails(view: View) : RecyclerView.ViewHolder(view) {
    val vehicle: Montserrat_Regular = view.findViewById(R.id.vehicleNumber)
    val routeC: Montserrat_Regular = view.findViewById(R.id.route_code)
    val destination : Montserrat_Regular = view.findViewById(R.id.destination)
    val callButton : CardView = view.findViewById(R.id.call)
    val  pickTime:  Montserrat_Regular = view.findViewById(R.id.pickTime)
}
