/*
 * Binds notifications to rows with subject, date, a Picasso-loaded icon, an unread marker and
 * HTML-rendered details, and passes row taps to the caller-supplied onItemClick with the position.
 * The adapter never changes read state itself: the owner of the callback decides what a tap does
 * and must refresh the list for the marker to change.
 */
package cyvodor.webschool.New.Adaptor

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import cyvodor.webschool.New.NotificationModel
import cyvodor.webschool.R

import java.util.ArrayList

class NotificationAdaptor(private val notifications: ArrayList<NotificationModel>,
                          val context: Context?,
                          var onItemClick:(position:Int)->Unit)
    : RecyclerView.Adapter<ViewHolderNotification>() {
    override fun getItemCount(): Int {
        return notifications.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderNotification {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.notification_item, parent, false)
        return ViewHolderNotification(view)
    }

    override fun onBindViewHolder(holder: ViewHolderNotification, position: Int) {
        val notificationModel = notifications[position]
        holder.title?.text = notificationModel.subject
        holder.date?.text = notificationModel.date
        // If the icon fails to load, Picasso shows the placeholder drawable instead.
        Picasso.get().load(notificationModel.icon).error(R.drawable.placeholder).into(holder.icon)

        // Only the exact string 1 counts as read; any other value shows the unread marker.
        if (notificationModel.read_status == "1") {
            holder.status.visibility = View.GONE
        } else {
            holder.status.visibility = View.VISIBLE
        }
        // Flag 0 selects the legacy HTML mode, so markup in the description becomes styled text
        // instead of appearing as tags.
        holder.details?.text = Html.fromHtml(notificationModel.description, 0)

        holder.containerView.setOnClickListener {
            onItemClick(position)
        }
    }
}
