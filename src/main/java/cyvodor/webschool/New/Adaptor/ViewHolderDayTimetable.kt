/*
 * Holds the subject, name, time and video-button views of one row so that an adapter can fill them
 * without looking them up again.
 */
package cyvodor.webschool.New.Adaptor

import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.R
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Montserrat_Regular

/**
 * Every lookup is non-null, so building the holder fails if the layout lacks any of the four ids.
 */
class ViewHolderDayTimetable(view : View) : RecyclerView.ViewHolder(view)  {
    val subject : Montserrat_Medium = view.findViewById(R.id.subject)
    val name : Montserrat_Regular = view.findViewById(R.id.name)
    val time: Montserrat_Regular = view.findViewById(R.id.time)
    val video : CardView = view.findViewById(R.id.videoButton)
}
