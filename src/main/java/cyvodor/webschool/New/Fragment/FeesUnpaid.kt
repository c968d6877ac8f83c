/*
 * Works like the paid fee list, with grouped items that are selected by tapping, but the total
 * also subtracts discounts and is pushed to the host activity. Each getAmount call, whether from a
 * tap or from onResume, builds one JSON object per group with a positive selected amount. Each
 * object is keyed by the matching id_array entry, and the total and the array are handed to
 * FeesActivity.setTotalSelectedAmount. The fragment must be hosted by FeesActivity, because the
 * activity is cast to it without a check.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import androidx.fragment.app.Fragment
import cyvodor.webschool.New.Activity.FeesActivity
import cyvodor.webschool.New.Adaptor.Fee_expandadap
import cyvodor.webschool.Pojo.Fee_pojo
import cyvodor.webschool.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FeesUnpaid : Fragment() {

    var fee_list: ExpandableListView? = null
    var listAdapter: Fee_expandadap? = null
    var listDataHeader= ArrayList<String>()
    var id_array= ArrayList<String>()
    /**
     * Holds, from the last getAmount call, the Float sum of the selected amounts and fines minus
     * their discounts.
     */
    var total = 0f
    var listDataChild= HashMap<String, ArrayList<Fee_pojo>>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_fees_unpaid, container, false)
        fee_list = view.findViewById(R.id.fee_list)

        listAdapter = Fee_expandadap(activity, listDataHeader, listDataChild, id_array, 1) {
            groupPosition, childPosition ->

            val feePojo = listDataChild.get(listDataHeader[groupPosition])?.get(childPosition)

            // Paid items ignore taps. Checked items are cleared only when paymentmandatory is not
            // "1".
            if (feePojo?.isPaid == true) return@Fee_expandadap
            else if (feePojo != null && feePojo.isChecked) {
                if (feePojo.paymentmandatory != "1") feePojo.isChecked = false
            } else feePojo?.isChecked = true

            getAmount()
            listDataChild.get(listDataHeader[groupPosition])!![childPosition] = feePojo!!
            // The item was changed in place, so writing it back stores the same object, and
            // notify_data then redraws the list.
            listAdapter?.notify_data(listDataChild)
        }

        fee_list?.setAdapter(listAdapter)
        for (i in 0 until listDataHeader.size) {
            fee_list?.expandGroup(i)
        }
        listAdapter?.notifyDataSetChanged()

        return view
    }

    override fun onResume() {
        super.onResume()
        // Recomputes on each resume so that the activity's total matches the current selections.
        getAmount()
    }

    private fun getAmount() {

        val array = JSONArray()
        var total_paid = 0f
        var fine_paid = 0f
        var discount_paid = 0f
        for (i in 0 until listDataHeader.size) {
            val data = listDataChild.get(listDataHeader[i])
            var grp_total_paid = 0f
            var grp_fine_paid = 0f
            var grp_discount_paid = 0f
            for (j in 0 until data!!.size) {
                val item = data[j]
                // Only checked items with status "0" count, and their amt, fine and discount must
                // be non-null here or the !! throws.
                if (item.isChecked && item.status == "0") {
                    val amt = item.amt!!
                    val fine = item.fine!!
                    val discount = item.discount!!
                    grp_total_paid = grp_total_paid + amt
                    grp_fine_paid += fine
                    grp_discount_paid += discount
                }
            }
            // Example: one checked item with amt 200, fine 15 and discount 25 gives a group object
            // with amount "200.0", fine "15.0" and discount "25.0", and a total of 200 + 15 - 25 =
            // 190. A group that sums to zero adds nothing.
            if (grp_total_paid > 0) {
                val jsonamt = grp_total_paid.toString()
                val jsonfine = grp_fine_paid.toString()
                val jsondiscount = grp_discount_paid.toString()

                val sub = JSONObject()
                try {
                    sub.put("feessubcategoryid", id_array[i])
                    sub.put("amount", jsonamt)
                    sub.put("fine", jsonfine)
                    sub.put("discount", jsondiscount)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                array.put(sub)
                total_paid += grp_total_paid
                fine_paid += grp_fine_paid
                discount_paid += grp_discount_paid
            }
        }
        total = (total_paid + fine_paid) - discount_paid

        Log.d("fee all", array.toString())
        (activity as FeesActivity).setTotalSelectedAmount(total, array)
    }
}
