/*
 * Performs the mark-as-read call as a Volley POST string request; getParams returns the caller's
 * map, which Volley form-encodes into the request body.
 */
package cyvodor.webschool.New.Activity

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class UpdateReadStatusRequest(
    url: String,
    private val params: Map<String, String?>,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(Method.POST, url, listener, errorListener) {

    override fun getParams(): Map<String, String?> {
        return params
    }

}
