// Billing stand-in: the Traknpay gateway screen is not part of this build. This screen only shows the
// order it was handed and reports that no payment was made.
package cyvodor.webschool.utils

import cyvodor.webschool.New.Activity.AirPayAppActivity
import cyvodor.webschool.R

class PaymentRequestActivity : AirPayAppActivity() {
    /**
     * Everything except the gateway's title comes from AirPayAppActivity.
     */
    override val gatewayName = R.string.traknpay
}
