/*
 * Binds assignments to rows showing subject code, title, description and date, and makes a row
 * tappable only when its assignment carries a link. The tap starts SimpleWebViewActivity through
 * the constructor's context, passing the link as url with download set to true.
 */
package cyvodor.webschool.New.Adaptor

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.New.Activity.SimpleWebViewActivity
import cyvodor.webschool.Pojo.Assignmnt_Pojo
import cyvodor.webschool.R

import java.util.ArrayList

/**
 * Lists assignments; a row whose assignment has a link opens it in SimpleWebViewActivity, as exam
 * reports open theirs.
 */
class AssignmentAdaptor(private val items: ArrayList<Assignmnt_Pojo>, val context: Context) :
    RecyclerView.Adapter<ViewHolderAssignment>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderAssignment {
        val view = LayoutInflater.from(context).inflate(R.layout.adaptor_assignment, parent, false)
        return ViewHolderAssignment(view)
    }

    override fun onBindViewHolder(holder: ViewHolderAssignment, position: Int) {
        val assignment = items[position]
        holder.subject.text = assignment.subj_code
        holder.title.text = assignment.title
        holder.description.text = assignment.descrp
        holder.date.text = assignment.date

        // Both branches set the download label and the click listener because holders are
        // recycled; without the null listener, a row reused from a linked assignment would still
        // open the old link.
        if (assignment.link.isEmpty()) {
            holder.download.visibility = View.GONE
            holder.itemView.setOnClickListener(null)
        } else {
            holder.download.visibility = View.VISIBLE
            holder.itemView.setOnClickListener {
                val intent = Intent(context, SimpleWebViewActivity::class.java)
                intent.putExtra("url", assignment.link)
                intent.putExtra("download", true)
                context.startActivity(intent)
            }
        }
    }
}
