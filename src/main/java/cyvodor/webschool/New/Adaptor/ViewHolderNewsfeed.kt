/*
 * Caches the views of a news row for either layout Newsfeed_Adp inflates, so one holder type
 * serves the home strip and the full list.
 */
package cyvodor.webschool.New.Adaptor

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.R
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Montserrat_Regular

/**
 * Both news layouts (home strip and full rows) hold these four ids.
 */
class ViewHolderNewsfeed(view: View) : RecyclerView.ViewHolder(view) {
    val title: Montserrat_Medium = view.findViewById(R.id.title)
    val date: Montserrat_Regular = view.findViewById(R.id.date)
    val description: Montserrat_Regular = view.findViewById(R.id.description)
    /**
     * Receives either a Picasso load or the placeholder on every bind.
     */
    val image: ImageView = view.findViewById(R.id.newsImage)
}
