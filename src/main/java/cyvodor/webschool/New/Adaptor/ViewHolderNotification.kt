/*
 * Keeps references to the title, description, date, icon, read-status and container views of one
 * notification row.
 */
package cyvodor.webschool.New.Adaptor

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.R
import cyvodor.webschool.utils.Montserrat_Regular

class ViewHolderNotification(view: View):RecyclerView.ViewHolder(view){
    val title : Montserrat_Regular? = view.findViewById(R.id.title)
    val details: TextView? = view.findViewById(R.id.description)
    val date: Montserrat_Regular? = view.findViewById(R.id.date)
    val icon: ImageView?= view.findViewById(R.id.icon)
    /**
     * This field and the container below are non-null, so the layout must define both ids, while
     * the four nullable views above may be absent.
     */
    val status : ConstraintLayout = view.findViewById(R.id.readStatus)
    val containerView : RelativeLayout = view.findViewById(R.id.containerView)
}
