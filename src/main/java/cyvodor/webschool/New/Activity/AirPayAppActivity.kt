// Billing stand-in: the AirPay gateway screen is not part of this build. This screen only shows the
// order it was handed and reports that no payment was made.
package cyvodor.webschool.New.Activity

import android.content.Context
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import cyvodor.webschool.R
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Montserrat_Medium

/**
 * The class and gatewayName are open, so a subclass can reuse this screen under another title.
 */
open class AirPayAppActivity : AppCompatActivity() {
    open val gatewayName = R.string.airpay

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gateway_standin)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<Montserrat_Medium>(R.id.toolbar_tittle).text = resources.getString(gatewayName)

        // A missing "order_id" or "amount" extra shows as an empty value inside the formatted
        // text.
        findViewById<Montserrat_Medium>(R.id.paymentOrderId).text =
            resources.getString(R.string.order_id, intent.getStringExtra("order_id") ?: "")
        findViewById<Montserrat_Medium>(R.id.paymentAmount).text =
            resources.getString(R.string.amount, intent.getStringExtra("amount") ?: "")

        // The close button and the toolbar both just finish; no result is set for the caller.
        findViewById<Button>(R.id.closeButton).setOnClickListener {
            finish()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
