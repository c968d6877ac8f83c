package cyvodor.webschool.New.Activity

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class UpdateReadStatusRequest(
    url: String,
    private val params: Map<String, String?>,
    listener: Response.Listener<String>,
    listener1: Response.ErrorListener
) : StringRequest(Method.POST, url, listener, listener1) {

    override fun getParams(): Map<String, String?> {
        return params
    }

}
