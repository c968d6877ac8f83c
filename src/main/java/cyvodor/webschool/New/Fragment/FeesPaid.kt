/*
 * Displays fee items grouped under headers in an expandable list, lets a tap toggle an item's
 * checked flag, then recomputes the selected total. listDataHeader, id_array and listDataChild are
 * filled from outside before the view is created. Header i is the key of its child list in
 * listDataChild and lines up with id_array[i]. The adapter receives these same collections, so
 * edits made by the click handler show up after notify_data.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import androidx.fragment.app.Fragment
import cyvodor.webschool.New.Adaptor.Fee_expandadap
import cyvodor.webschool.Pojo.Fee_pojo
import cyvodor.webschool.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FeesPaid : Fragment() {

    var fee_list: ExpandableListView? = null
    var listAdapter: Fee_expandadap? = null
    var listDataHeader= ArrayList<String>()
    var id_array= ArrayList<String>()
    /**
     * Holds the amount plus fine of the checked items with status "0", and is rewritten by each
     * getAmount call.
     */
    var total = 0.0
    var listDataChild= HashMap<String, ArrayList<Fee_pojo>>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_fees_paid, container, false)
        fee_list = view.findViewById(R.id.fee_list)

        listAdapter = Fee_expandadap(activity, listDataHeader, listDataChild, id_array, 2) {
            groupPosition, childPosition ->

            val feePojo = listDataChild.get(listDataHeader[groupPosition])?.get(childPosition)

            // Paid items ignore taps. A checked item is unchecked only when paymentmandatory is
            // not "1", so mandatory items stay selected once checked.
            if (feePojo?.isPaid == true) return@Fee_expandadap
            else if (feePojo != null && feePojo.isChecked) {
                if (feePojo.paymentmandatory != "1") feePojo.isChecked = false
            } else feePojo?.isChecked = true

            // Runs after the flag changes, so the total reflects the new selection.
            getAmount()
            listDataChild.get(listDataHeader[groupPosition])!![childPosition] = feePojo!!
            listAdapter?.notify_data(listDataChild)
        }

        fee_list?.setAdapter(listAdapter)
        // Every group starts expanded.
        for (i in 0 until listDataHeader.size) {
            fee_list?.expandGroup(i)
        }
        listAdapter?.notifyDataSetChanged()

        return view
    }

    override fun onResume() {
        super.onResume()
    }

    private fun getAmount() {
        var amt: Float
        var fine: Float
        var jsonamt: String
        var jsonfine: String

        val array = JSONArray()
        var total_paid = 0.0
        var fine_paid = 0.0
        for (i in 0 until listDataHeader.size) {
            val data = listDataChild.get(listDataHeader[i])
            var grp_total_paid = 0.0
            var grp_fine_paid = 0.0
            for (j in 0 until data!!.size) {
                val item = data.get(j)
                // Example: checked items with amt 100, fine 10 and amt 50, fine 0 give a group
                // total of 150 and a group fine of 10.
                if (item.isChecked && item.status == "0") {
                    amt = item.amt!!
                    fine = item.fine!!
                    grp_total_paid = grp_total_paid + amt
                    grp_fine_paid += fine
                }
            }
            // Groups whose checked amounts sum to zero are skipped, fines included. Otherwise the
            // example adds 150 + 10, so total becomes 160.
            if (grp_total_paid > 0) {
                jsonamt = grp_total_paid.toString()
                jsonfine = grp_fine_paid.toString()
                val sub = JSONObject()
                try {
                    sub.put("feessubcategoryid", id_array.get(i))
                    sub.put("amount", jsonamt)
                    sub.put("fine", jsonfine)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                array.put(sub)
                total_paid += grp_total_paid
                fine_paid += grp_fine_paid
            }
        }
        total = total_paid + fine_paid
    }
}
