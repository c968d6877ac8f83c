/*
 * Shows fee items grouped by subcategory in an ExpandableListView and lets the user tick unpaid
 * items for payment. listDataHeader, id_array, listDataChild, selectTerm and showList are read
 * here but never filled by this class, so the host must set them before the view is created. Each
 * click on an item toggles its checked state and then calls getAmount, which totals the checked
 * items and passes the total and a per-subcategory JSON array to the host FeesActivity. Both the
 * term button and getAmount cast the activity to FeesActivity, so this fragment only works inside
 * that activity.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import cyvodor.webschool.New.Activity.FeesActivity
import cyvodor.webschool.New.Adaptor.Fee_expandadap
import cyvodor.webschool.New.BaseModel
import cyvodor.webschool.Pojo.Fee_pojo
import cyvodor.webschool.R
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FeesAll : Fragment() {
    /**
     * Group keys for listDataChild; the same index into id_array gives that group's subcategory
     * id, so the two lists must stay aligned.
     */
    var listDataHeader: ArrayList<String> = ArrayList()
    var id_array: ArrayList<String> = ArrayList()
    var listDataChild: HashMap<String, ArrayList<Fee_pojo>> = HashMap()
    var listAdapter: Fee_expandadap? = null
    var fee_list: ExpandableListView? = null
    /**
     * Last computed payable amount, meaning amounts plus fines minus discounts over the checked
     * items.
     */
    var total = 0f
    var selectTerm: BaseModel? = null
    var termCardView: CardView? = null
    var termChangeButton: TextView? = null
    var termNameTextView: TextView? = null
    /**
     * 0 hides the fee list and any other value shows it; this is read only once, in onCreateView.
     */
    var showList = 1;


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_fees_all, container, false)
        fee_list = view.findViewById(R.id.fee_list)
        termNameTextView = view.findViewById(R.id.selectedTermName)
        termChangeButton = view.findViewById(R.id.changeTerm)
        termCardView = view.findViewById(R.id.selectedTermCard)
        listAdapter = Fee_expandadap(
            activity,
            listDataHeader,
            listDataChild,
            id_array,
            0,
            object : Fee_expandadap.onitemclicklistner {
                override fun onitemclick(groupPosition: Int, childPosition: Int) {
                    // This is the same object held in the list, so changing its flags here is
                    // already visible to getAmount before the set call below.
                    var newModel =
                        listDataChild[listDataHeader[groupPosition]]?.get(childPosition)

                    if (newModel?.isPaid == true) {
                        // paid fees cannot be toggled
                    } else {
                        if (newModel?.isChecked == true) {
                            // Mandatory items ("1") cannot be unticked once they are checked, but
                            // any unchecked item can be ticked.
                            if (newModel.paymentmandatory != "1")
                                newModel.isChecked = false
                        } else {
                            newModel?.isChecked = true
                        }

                        getAmount()
                        listDataChild[listDataHeader[groupPosition]]!!.set(childPosition, newModel!!)
                        listAdapter?.notify_data(listDataChild)
                    }
                }
            })
        fee_list?.setAdapter(listAdapter)

        // Expands only the groups that exist when the view is created.
        for (i in 0 until listDataHeader.size) {
            fee_list?.expandGroup(i)
        }
        listAdapter?.notifyDataSetChanged()

        // The term card and its change button appear only when the host has supplied a term.
        if (selectTerm != null) {
            termNameTextView?.text = selectTerm?.getName()
            termChangeButton?.setOnClickListener {

                (activity as FeesActivity).termChangeAction()
            }
            termCardView?.visibility = View.VISIBLE
        } else {
            termCardView?.visibility = View.GONE
        }

        if (showList == 0)
            fee_list?.visibility = View.GONE
        else
            fee_list?.visibility = View.VISIBLE
        return view
    }

    /**
     * Recomputes the total on each resume so the host's displayed total matches the current check
     * states.
     */
    override fun onResume() {
        super.onResume()
        getAmount()
    }

    /**
     * Adds up amount, fine and discount per group over items that are checked and have status "0",
     * and skips a group entirely when its amount sum is not above zero. For example, two checked
     * items of 100/10/5 and 50/0/0 give a group entry of amount 150, fine 10 and discount 5, and a
     * total of 150 + 10 - 5 = 155.
     */
    private fun getAmount() {
        var amount: Float
        var fineamt: Float
        var totalamt = 0f
        var totalfineamt = 0f
        var discountamt = 0f
        val feessubs = JSONArray()
        for (itemindex in 0 until listDataHeader.size) {
            var catamount = 0f
            var catfineamt = 0f
            var catDiccouunt = 0f
            // The !! throws if a header has no matching child list, so every header needs an entry
            // in listDataChild.
            for (j in 0 until listDataChild[listDataHeader[itemindex]]!!.size) {
                val pojo = listDataChild[listDataHeader[itemindex]]?.get(j)
                if (pojo?.isChecked == true && pojo.status == "0") {
                    amount = pojo.getAmt()
                    fineamt = pojo.getFine()
                    val discountAmt = pojo.getDiscount()
                    catamount += amount
                    catfineamt += fineamt
                    catDiccouunt += discountAmt
                }
            }
            if (catamount > 0f) {
                val sub = JSONObject()
                try {
                    // The values are sent as strings of the float sums, keyed by the subcategory
                    // id at the same index as the header.
                    sub.put("feessubcategoryid", id_array[itemindex])
                    sub.put("amount", catamount.toString())
                    sub.put("fine", catfineamt.toString())
                    sub.put("discount", catDiccouunt.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                feessubs.put(sub)

                totalamt += catamount
                totalfineamt += catfineamt
                discountamt += catDiccouunt
            }
        }

        // Discounts are subtracted once at the end, after amounts and fines from every included
        // group have been added.
        total = totalamt + totalfineamt - discountamt
        Log.d("fee all", feessubs.toString())
        (activity as FeesActivity).setTotalSelectedAmount(total, feessubs)
    }


}
