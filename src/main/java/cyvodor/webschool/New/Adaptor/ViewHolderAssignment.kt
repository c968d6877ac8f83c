/*
 * Holds the five views of an assignment row, looked up once when the holder is built so each bind
 * skips the layout search.
 */
package cyvodor.webschool.New.Adaptor

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.R
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Montserrat_Regular

class ViewHolderAssignment(view: View) : RecyclerView.ViewHolder(view) {
    val subject: Montserrat_Regular = view.findViewById(R.id.subjectCode)
    val title: Montserrat_Medium = view.findViewById(R.id.title)
    val description: Montserrat_Regular = view.findViewById(R.id.description)
    val date: Montserrat_Regular = view.findViewById(R.id.date)
    /**
     * AssignmentAdaptor shows this label only when the assignment has a link.
     */
    val download: Montserrat_Regular = view.findViewById(R.id.download)
}
