/*
 * Backs an expandable list of fee groups: headers gives group order and names, and map supplies
 * each group's Fee_pojo items under the same header string. Child rows show title, amount, date,
 * payment status and a check mark, and mode changes only row opacity. notify_data swaps in a new
 * map while headers stay fixed, so the new map must use the same header keys.
 */
package cyvodor.webschool.New.Adaptor

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView

import cyvodor.webschool.Pojo.Fee_pojo
import cyvodor.webschool.R
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Montserrat_Regular

import java.util.ArrayList
import java.util.HashMap

/**
 * Fee groups (headers) with their items (map, keyed by header). Every item is shown whatever the
 * mode, since callers index the map by child position: mode 1 (unpaid) and 2 (paid) only fade the
 * rows that do not match; 0 shows all alike. A tap on an item goes to listener.
 */
class Fee_expandadap(
    val context: Context?,
    private val headers: ArrayList<String>,
    private var map: HashMap<String, ArrayList<Fee_pojo>>,
    val ids: ArrayList<String>,
    val mode: Int,
    val listener: onitemclicklistner
) : BaseExpandableListAdapter() {

    fun interface onitemclicklistner {
        fun onitemclick(groupPosition: Int, childPosition: Int)
    }

    fun notify_data(map: HashMap<String, ArrayList<Fee_pojo>>) {
        this.map = map
        notifyDataSetChanged()
    }

    override fun getGroupCount(): Int {
        return headers.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A header absent from the map counts as an empty group, so the list asks for none of its
        // children.
        return map[headers[groupPosition]]?.size ?: 0
    }

    override fun getGroup(groupPosition: Int): Any {
        return headers[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        // Expects the header to have a list in the map, which holds for any childPosition below
        // getChildrenCount.
        return map[headers[groupPosition]]!![childPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * Ids are plain positions, so they are not stable across data changes.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val view = convertView ?: LayoutInflater.from(parent?.context ?: context!!)
            .inflate(R.layout.adaptor_fee_header, parent, false)
        view.findViewById<Montserrat_Medium>(R.id.header).text = headers[groupPosition]
        return view
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val view = convertView ?: LayoutInflater.from(parent?.context ?: context!!)
            .inflate(R.layout.adaptor_fee_item, parent, false)
        val fee = getChild(groupPosition, childPosition) as Fee_pojo

        view.findViewById<Montserrat_Medium>(R.id.title).text = fee.title
        view.findViewById<Montserrat_Medium>(R.id.amount).text = fee.amount
        val date = view.findViewById<Montserrat_Regular>(R.id.date)
        date.text = fee.date
        // An unpaid item past its due date shows the date in red.
        date.setTextColor(if (fee.isExpired && !fee.isPaid) Color.RED else Color.DKGRAY)
        val pay = view.findViewById<Montserrat_Regular>(R.id.pay)
        pay.text = fee.pay
        // Paid uses the fixed colour, anything else red, regardless of due date.
        pay.setTextColor(if (fee.isPaid) Color.parseColor("#50c878") else Color.RED)
        // The check image only follows isChecked; nothing here changes that flag.
        view.findViewById<ImageView>(R.id.check)
            .setImageResource(if (fee.isChecked) R.drawable.radio_sel else R.drawable.radio_unsel)

        // Every branch sets alpha because rows are recycled. With mode 1 a paid row fades to 0.4
        // and an unpaid one stays at 1; mode 2 is the reverse; any other mode leaves all rows at
        // 1.
        view.alpha = when (mode) {
            1 -> if (fee.isPaid) 0.4f else 1f
            2 -> if (fee.isPaid) 1f else 0.4f
            else -> 1f
        }

        // The row's own listener takes the tap with the positions from this bind; a new listener
        // is attached each time the row is reused.
        view.setOnClickListener {
            listener.onitemclick(groupPosition, childPosition)
        }
        return view
    }
}
