/*
 * Shows a vertical list of invoices from invoiceList, or a no-data panel when that list is empty.
 * The caller has to fill invoiceList before the view is created, because the adapter is built only
 * once in onCreateView and later additions are not shown.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.New.Adaptor.InvoiceAdaptor
import cyvodor.webschool.Pojo.Invoice_Pojo
import cyvodor.webschool.R

class FeesInvoices : Fragment() {
    var invoiceRV: RecyclerView? = null
    var noData: ConstraintLayout? = null
    /**
     * Read only in onCreateView, where an InvoiceAdaptor is created over this same list object.
     */
    var invoiceList= ArrayList<Invoice_Pojo>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_day_time_table, container, false)

        noData = view.findViewById(erp.skoolerp.R.id.noData)
        // Hidden first so that it appears only when the list turns out to be empty.
        noData?.setVisibility(View.GONE)
        invoiceRV = view.findViewById(R.id.timeTableRv)
        invoiceRV?.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false))

        if (invoiceList.size > 0) {
            val feeInvoiceAdaptor = InvoiceAdaptor(invoiceList, activity)
            invoiceRV?.setAdapter(feeInvoiceAdaptor)
        } else {
            noData?.setVisibility(View.VISIBLE)
        }
        return view
    }
}
