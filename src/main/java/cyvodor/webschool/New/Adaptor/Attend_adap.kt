/*
 * Binds Attendance_pojo items to event rows and passes a tapped item to onItemClick; the list type
 * allows null entries, which bind as blank rows.
 */
package cyvodor.webschool.New.Adaptor

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.Pojo.Attendance_pojo
import cyvodor.webschool.R

import java.util.ArrayList

/**
 * Lists calendar events with their reason as title and their start date. A null entry shows an
 * empty row that ignores taps.
 */
class Attend_adap(
    val context: Context?,
    private val items: ArrayList<Attendance_pojo?>,
    val onItemClick: (Attendance_pojo) -> Unit
) : RecyclerView.Adapter<ViewHolderEvent>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderEvent {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adaptor_event, parent, false)
        return ViewHolderEvent(view)
    }

    override fun onBindViewHolder(holder: ViewHolderEvent, position: Int) {
        val item = items[position]
        // The ?. calls give null text for a null entry, which clears text left by a recycled row.
        holder.title.text = item?.getReason()
        holder.date.text = item?.getDate()
        // The listener is cleared for null entries so a recycled row cannot report the item it
        // showed before.
        if (item == null) {
            holder.itemView.setOnClickListener(null)
        } else {
            holder.itemView.setOnClickListener {
                onItemClick(item)
            }
        }
    }
}
