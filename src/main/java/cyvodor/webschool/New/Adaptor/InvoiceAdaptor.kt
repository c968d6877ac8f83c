/*
 * Shows one row per invoice with a currency-prefixed amount, receipt number, date and payment
 * mode, and opens the invoice's URL in SimpleWebViewActivity when the download control is tapped.
 * The currency symbol is read from Wschool at bind time, so a row bound before it changes keeps
 * the old prefix until it is bound again.
 */
package cyvodor.webschool.New.Adaptor

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.New.Activity.SimpleWebViewActivity
import cyvodor.webschool.Pojo.Invoice_Pojo
import cyvodor.webschool.R
import cyvodor.webschool.Wschool

import java.util.ArrayList

class InvoiceAdaptor(val invocies: ArrayList<Invoice_Pojo>, val context: Context?) :
    RecyclerView.Adapter<ViewHolderInvoice>() {
    override fun getItemCount(): Int {
        return invocies.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderInvoice {
        val view = LayoutInflater.from(context).inflate(R.layout.invoice_adaptor, parent, false)
        return ViewHolderInvoice(view)
    }

    override fun onBindViewHolder(holder: ViewHolderInvoice, position: Int) {
        val invoicePojo: Invoice_Pojo = invocies[position]
        holder.amount?.text = Wschool.currencySymbol + " " + invoicePojo.amount
        holder.download.setOnClickListener {
            val url = invoicePojo.url
            // The activity receives the URL under the key url and a true flag under the key
            // download; a null context makes the !! throw on the tap.
            val intent = Intent(context!!, SimpleWebViewActivity::class.java)
            intent.putExtra("url",url)
            intent.putExtra("download",true)
            ContextCompat.startActivity(context, intent, null)
        }
        holder.number?.text = "Receipt No: " + invoicePojo.invoice
        holder.date?.text = "Date: " + invoicePojo.date
        val mode = invoicePojo.modeofpay
        // capitalize changes only the first character, so cash becomes Cash and UPI stays UPI.
        holder.mode?.text = "Mode of pay: " + mode.capitalize()
    }

    private fun startActivity(intent: Intent) {}
}
