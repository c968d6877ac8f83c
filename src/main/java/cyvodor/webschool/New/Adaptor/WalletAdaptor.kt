/*
 * Lists wallet transactions in a RecyclerView, one row per TransactionModel. Each bind picks one
 * of three styles from the item's type: "IN" shows as a green deposit, "OUT" as a red placed
 * order, and any other value as a cancelled order in black. The context is used to inflate rows
 * and, through a non-null assertion, to load the icon backgrounds, so it must not be null once
 * binding starts.
 */
package cyvodor.webschool.New.Adaptor

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.New.TransactionModel
import cyvodor.webschool.R

class WalletAdaptor (private val items:ArrayList<TransactionModel>, val  context: Context?) : RecyclerView.Adapter<ViewHolderWallet>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderWallet {
        val view = LayoutInflater.from(context).inflate(R.layout.adaptor_wallet, parent, false)
        return ViewHolderWallet(view)
    }

    override fun onBindViewHolder(holder: ViewHolderWallet, position: Int) {
        val item = items[position]
        // The type comparison is exact and case-sensitive; for example, "in" or null falls through
        // to the cancelled branch.
        if(item.type == "IN"){
            holder.amount.setText("+ ${item.amount.toString()}")
            holder.name.setText("Deposit")
            // Deposits clear the date line so that a reused holder shows no leftover order date.
            holder.date.setText("")
            holder.amount.setTextColor(Color.parseColor("#50c878"))
            holder.desc.setText("Received on ${item.created}")
            holder.icon.setBackground(ContextCompat.getDrawable(context!!, R.drawable.ic_round_green));
            holder.icon.setImageResource(R.drawable.sharp_account_balance_wallet_24);
        }
        else if(item.type == "OUT"){
            holder.amount.setText("- ${item.amount.toString()}")
            holder.amount.setTextColor(Color.RED)
            holder.date.setText("for ${item.date.toString()}")
            holder.name.setText("Order Placed")
            holder.desc.setText("On ${item.created}")
            holder.icon.setBackground(ContextCompat.getDrawable(context!!, R.drawable.ic_round_lightgreen));
            holder.icon.setImageResource(R.drawable.baseline_fastfood_24);
        }
        else{
            // No sign is added here; for example, an amount of 50 shows as 50, unlike "+ 50" and
            // "- 50" in the branches above.
            holder.amount.setText(item.amount.toString())
            holder.amount.setTextColor(Color.BLACK)
            holder.date.setText("for ${item.date.toString()}")
            holder.name.setText("Order Cancelled")
            holder.desc.setText("Ordered on ${item.created}")
            holder.icon.setBackground(ContextCompat.getDrawable(context!!, R.drawable.ic_round_red));
            holder.icon.setImageResource(R.drawable.baseline_fastfood_24);
        }
    }
}
