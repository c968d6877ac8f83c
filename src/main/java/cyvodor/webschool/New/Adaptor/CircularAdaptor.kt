/*
 * Binds Circ_pojo items to circular rows and forwards a tapped row's circular to the caller's
 * onItemClick lambda.
 */
package cyvodor.webschool.New.Adaptor

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.Pojo.Circ_pojo
import cyvodor.webschool.R

import java.util.ArrayList

/**
 * Lists circulars by subject and date; a tap hands the circular to onItemClick.
 */
class CircularAdaptor(
    val context: Context?,
    private val items: ArrayList<Circ_pojo>,
    val onItemClick: (Circ_pojo) -> Unit
) : RecyclerView.Adapter<ViewHolderCircular>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderCircular {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adaptor_circular, parent, false)
        return ViewHolderCircular(view)
    }

    override fun onBindViewHolder(holder: ViewHolderCircular, position: Int) {
        val circ_pojo = items[position]
        // The circular's title fills the holder's subject view.
        holder.subject.text = circ_pojo.getTitle()
        holder.date.text = circ_pojo.getDate()
        // Set on every bind so a recycled row reports the circular it now shows, not the one it
        // held before.
        holder.itemView.setOnClickListener {
            onItemClick(circ_pojo)
        }
    }
}
