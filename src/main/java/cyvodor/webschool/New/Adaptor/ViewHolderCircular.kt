/*
 * Caches the subject and date views of a circular row; CircularAdaptor writes the circular's title
 * into subject.
 */
package cyvodor.webschool.New.Adaptor

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.R
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Montserrat_Regular

/**
 * The circular row layout must hold subject and date.
 */
class ViewHolderCircular(view: View) : RecyclerView.ViewHolder(view) {
    val subject: Montserrat_Medium = view.findViewById(R.id.subject)
    val date: Montserrat_Regular = view.findViewById(R.id.date)
}
