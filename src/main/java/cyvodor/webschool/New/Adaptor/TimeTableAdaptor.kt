/*
 * Shows one card per entry in days, with the subjects string at the same position under a
 * localized day name. Tapping a card starts the TimeTable activity and passes the card's position
 * as the "index" extra. Both lists are read by the same position, so subjects needs at least as
 * many entries as days.
 */
package cyvodor.webschool.New.Adaptor

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.New.Activity.TimeTable
import cyvodor.webschool.R

class TimeTableAdaptor(
    private val days: ArrayList<String>, val subjects: ArrayList<String>,
    val context: FragmentActivity?
) :
    RecyclerView.Adapter<ViewHolderTimeTable>() {
    override fun getItemCount(): Int {
        return days.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderTimeTable {
        val view = LayoutInflater.from(context).inflate(R.layout.adaptor_timetable, parent, false)
        return ViewHolderTimeTable(view)
    }

    override fun onBindViewHolder(holder: ViewHolderTimeTable, position: Int) {
        // A day value that matches none of the cases below, such as Monday without quotes, leaves
        // the day text as it was, so a reused holder keeps the earlier row's day.
        val day = days.get(position)
        holder.subjects?.setText(subjects.get(position))
        holder.card?.setOnClickListener {
            val  intent = Intent (context,TimeTable::class.java)
            // Only the position is sent; for example, tapping the third card passes index 2.
            intent.putExtra("index",position)
            context?.startActivity(intent)
        }
        // Day names are stored with their surrounding quotes
        when(day) {
            "\"Monday\"" -> holder.day?.setText(context?.resources?.getString(R.string.monday))
            "\"Tuesday\"" -> holder.day?.setText(context?.resources?.getString(R.string.tuesday))
            "\"Wednesday\"" -> holder.day?.setText(context?.resources?.getString(R.string.wednesday))
            "\"Thursday\"" -> holder.day?.setText(context?.resources?.getString(R.string.thursday))
            "\"Friday\"" -> holder.day?.setText(context?.resources?.getString(R.string.friday))
            "\"Saturday\"" -> holder.day?.setText(context?.resources?.getString(R.string.saturday))
            "\"Sunday\"" -> holder.day?.setText(context?.resources?.getString(R.string.sunday))
        }
    }

}
