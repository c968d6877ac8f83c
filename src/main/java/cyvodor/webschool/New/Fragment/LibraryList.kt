/*
 * Lists the entries in data through Details_adp, or shows the no-data view instead when data is
 * empty. Data has to be set before the view is created, since it is read only in onCreateView.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import cyvodor.webschool.New.Adaptor.Details_adp
import cyvodor.webschool.Pojo.Details_POJO
import cyvodor.webschool.R

class LibraryList : Fragment() {

    var data= ArrayList<Details_POJO>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_library_list, container, false)

        val detailList = view.findViewById<ListView>(R.id.detail_list)
        val noData: View? = view.findViewById<View>(erp.skoolerp.R.id.noData)

        // Exactly one of the list and the no-data view is visible. Empty data hides the list and
        // shows the panel; otherwise the list is shown, the panel is hidden and the adapter is
        // attached.
        if (data.size == 0) {
            detailList?.visibility = View.GONE
            noData?.visibility = View.VISIBLE
        }
        else{
            detailList?.visibility = View.VISIBLE
            noData?.visibility = View.GONE
            if (detailList != null) {
                val adapter = Details_adp(activity, data)
                detailList.adapter = adapter
            }
        }
        return view
    }
}
