/*
 * Sends one POST on the shared queue, with no progress dialog, and reports success as a boolean; a
 * body that is not JSON counts as failure. A network error only shows a toast and never calls the
 * listener, so a caller must not wait on an answer.
 */
package cyvodor.webschool.utils;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

import java.util.Map;

import cyvodor.webschool.R;
import cyvodor.webschool.Wschool;

/**
 * Posts params to base_URL + "index.php/user/login/" + api and tells the listener whether sts was "1".
 */
public class Volley_simpleapi {

    public interface Listener {
        void onResult(boolean success);
    }

    public Volley_simpleapi(Context context, String api, Map<String, String> params, Listener listener) {
        // Keeps Volley's default timeout and retry policy, unlike Volley_load.
        StringRequest request = new StringRequest(Request.Method.POST, Wschool.base_URL + "index.php/user/login/" + api,
                response -> {
                    boolean success = false;
                    try {
                        success = "1".equals(new JSONObject(response).optString("sts"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResult(success);
                },
                error -> Toast.makeText(context, context.getString(R.string.network_not_connected), Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // Volley's response cache is not used for this request.
        request.setShouldCache(false);
        Wschool.requestQueue.add(request);
    }
}
