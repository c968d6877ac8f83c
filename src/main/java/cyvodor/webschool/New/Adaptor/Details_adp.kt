/*
 * A BaseAdapter for a ListView that fills each library row from a Details_POJO, prefixing author,
 * issue date and due date with their localized labels.
 */
package cyvodor.webschool.New.Adaptor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import cyvodor.webschool.Pojo.Details_POJO
import cyvodor.webschool.R
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Montserrat_Regular

import java.util.ArrayList

/**
 * ListView rows for the books the user holds: title, author, issue date and due date.
 */
class Details_adp(val context: Context?, private val items: ArrayList<Details_POJO>) :
    BaseAdapter() {
    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses convertView when the list offers one and inflates only otherwise; the inflater
        // takes the parent's context, falling back to the constructor's context, which must then
        // be non-null.
        val view = convertView ?: LayoutInflater.from(parent?.context ?: context!!)
            .inflate(R.layout.adaptor_library_detail, parent, false)
        val res = view.resources
        val book = items[position]
        view.findViewById<Montserrat_Medium>(R.id.title).text = book.title
        // Each line is the label and the value joined by a space, such as the auth_name text, a
        // space, then the author.
        view.findViewById<Montserrat_Regular>(R.id.author).text =
            "${res.getString(R.string.auth_name)} ${book.author}"
        view.findViewById<Montserrat_Regular>(R.id.issueDate).text =
            "${res.getString(R.string.issue_date)} ${book.issue_date}"
        view.findViewById<Montserrat_Regular>(R.id.duedate).text =
            "${res.getString(R.string.due_date)} ${book.due_date}"
        return view
    }
}
