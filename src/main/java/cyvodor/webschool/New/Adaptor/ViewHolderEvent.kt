package cyvodor.webschool.New.Adaptor

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.R
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Montserrat_Regular

/**
 * The event row layout must hold title and date.
 */
class ViewHolderEvent(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * title receives the event's reason, date its start date.
     */
    val title: Montserrat_Medium = view.findViewById(R.id.title)
    val date: Montserrat_Regular = view.findViewById(R.id.date)
}
