/*
 * Holds one subject row's subject, name and phone text views, a call card and a picture.
 */
package cyvodor.webschool.New.Adaptor

import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.R
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Montserrat_Regular

/**
 * All five lookups are non-null, so the row layout must define every id or the holder cannot be
 * built.
 */
class ViewHolderSubjects(view : View) : RecyclerView.ViewHolder(view){
    val subject: Montserrat_Medium = view.findViewById(R.id.subject)
    val eName: Montserrat_Regular = view.findViewById(R.id.name)
    val ePhone : Montserrat_Regular = view.findViewById(R.id.phone)
    val callButton : CardView = view.findViewById(R.id.call)
    val pic : ImageView = view.findViewById(R.id.pic)
}
