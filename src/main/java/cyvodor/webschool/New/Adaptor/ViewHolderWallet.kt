/*
 * Holds the views of one wallet row, which WalletAdaptor sets from each TransactionModel.
 */
package cyvodor.webschool.New.Adaptor

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.R
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Montserrat_Regular

class ViewHolderWallet(view : View) : RecyclerView.ViewHolder(view){
    val date : Montserrat_Regular = view.findViewById(R.id.date)
    val name: Montserrat_Medium = view.findViewById(R.id.title)
    val amount: Montserrat_Medium  = view.findViewById(R.id.amount)
    val desc: Montserrat_Regular = view.findViewById(R.id.description)
    /**
     * WalletAdaptor sets both a round background and an image on this view. As with the other
     * fields, a missing id makes building the holder fail.
     */
    val icon: ImageView = view.findViewById(R.id.icon)
}
