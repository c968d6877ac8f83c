/*
 * Binds Inbox_pojo messages to inbox rows showing sender id, subject and time, and forwards a
 * tapped message to onItemClick.
 */
package cyvodor.webschool.New.Adaptor

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.Pojo.Inbox_pojo
import cyvodor.webschool.R

import java.util.ArrayList

/**
 * Lists inbox messages by sender, subject and time; a tap hands the message to onItemClick.
 */
class EmailAdaptor(
    private val items: ArrayList<Inbox_pojo>,
    val onItemClick: (Inbox_pojo) -> Unit
) : RecyclerView.Adapter<ViewHolderEmail>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderEmail {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adaptor_email, parent, false)
        return ViewHolderEmail(view)
    }

    override fun onBindViewHolder(holder: ViewHolderEmail, position: Int) {
        val inbox_pojo = items[position]
        holder.from.text = inbox_pojo.getFrom_userid()
        holder.subject.text = inbox_pojo.getEmail_subject()
        holder.time.text = inbox_pojo.getEmail_time()
        // Replaced on each bind, so a recycled row always reports the message it now displays.
        holder.itemView.setOnClickListener {
            onItemClick(inbox_pojo)
        }
    }
}
