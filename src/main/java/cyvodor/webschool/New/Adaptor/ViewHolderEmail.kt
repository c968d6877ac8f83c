/*
 * Caches the three text views of an inbox row, which EmailAdaptor fills with the sender id,
 * subject and time on each bind.
 */
package cyvodor.webschool.New.Adaptor

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.R
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Montserrat_Regular

/**
 * The email row layout must hold from, subject and time.
 */
class ViewHolderEmail(view: View) : RecyclerView.ViewHolder(view) {
    val from: Montserrat_Medium = view.findViewById(R.id.from)
    val subject: Montserrat_Regular = view.findViewById(R.id.subject)
    val time: Montserrat_Regular = view.findViewById(R.id.time)
}
