/*
 * Binds Newsfd_POJO items to news rows, choosing the layout from home, rendering the description
 * as HTML and loading the image with Picasso; a tap forwards the item to onItemClick.
 */
package cyvodor.webschool.New.Adaptor

import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import cyvodor.webschool.Pojo.Newsfd_POJO
import cyvodor.webschool.R

import java.util.ArrayList

/**
 * Lists news items. home true gives the narrow cards of the home screen's horizontal strip, false
 * full-width rows.
 */
class Newsfeed_Adp(
    private val items: ArrayList<Newsfd_POJO>,
    val onItemClick: (Newsfd_POJO) -> Unit,
    val home: Boolean
) : RecyclerView.Adapter<ViewHolderNewsfeed>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderNewsfeed {
        // home is fixed for the adapter, so every holder uses the same layout and no view types
        // are needed.
        val layout = if (home) R.layout.adaptor_newsfeed_home else R.layout.adaptor_newsfeed
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return ViewHolderNewsfeed(view)
    }

    override fun onBindViewHolder(holder: ViewHolderNewsfeed, position: Int) {
        val news = items[position]
        holder.title.text = news.getTitle()
        holder.date.text = news.getDate()
        // Flag 0 is FROM_HTML_MODE_LEGACY (API 24 or higher).
        holder.description.text = Html.fromHtml(news.getDescrp() ?: "", 0)

        // A null or empty url shows the placeholder; otherwise the placeholder shows while loading
        // and also replaces a failed load.
        val url: String? = news.getImg_url()
        if (url.isNullOrEmpty()) {
            // A recycled row may still be loading another item's image.
            Picasso.get().cancelRequest(holder.image)
            holder.image.setImageResource(R.drawable.placeholder)
        } else {
            Picasso.get().load(url)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(holder.image)
        }

        // Reset on every bind so a recycled card reports its current item.
        holder.itemView.setOnClickListener {
            onItemClick(news)
        }
    }
}
