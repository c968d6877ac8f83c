/*
 * Holds the views that TimeTableAdaptor fills for one row.
 */
package cyvodor.webschool.New.Adaptor

import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.R
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Montserrat_Regular

class ViewHolderTimeTable (view: View) : RecyclerView.ViewHolder(view){
    /**
     * All three lookups are nullable, so TimeTableAdaptor reaches them with safe calls, and a
     * missing id just skips that part of binding.
     */
    val subjects: Montserrat_Regular? = view.findViewById(R.id.subjects)
    val day: Montserrat_Medium? = view.findViewById(R.id.day)
    val card: CardView? = view.findViewById(R.id.cardView)
}
