/*
 * Looks up and keeps the views of one invoice row so that an adapter can bind them.
 */
package cyvodor.webschool.New.Adaptor

import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.R
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Montserrat_Regular

class ViewHolderInvoice(view:View): RecyclerView.ViewHolder(view){
    val mode:  Montserrat_Regular? = view.findViewById(R.id.mode)
    val amount: Montserrat_Medium? = view.findViewById(R.id.amount)
    val date: Montserrat_Regular?  = view.findViewById(R.id.date)
    val number : Montserrat_Regular? = view.findViewById(R.id.number)
    /**
     * Unlike the nullable text fields above, this lookup is non-null, so building the holder fails
     * if the layout has no such id.
     */
    val download : CardView = view.findViewById(R.id.downlaod)
}
