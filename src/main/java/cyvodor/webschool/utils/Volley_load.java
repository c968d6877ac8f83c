/*
 * Each instance shows a progress dialog, queues one POST on the shared queue and, when the reply
 * comes, closes the dialog and passes the parsed result array to the listener. The fragment
 * constructor ties delivery to that fragment: if it is no longer added when the reply or error
 * arrives, nothing is called or shown. A network error shows a toast and never calls the listener,
 * so callers hear back only when a reply arrives.
 */
package cyvodor.webschool.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import cyvodor.webschool.R;
import cyvodor.webschool.Wschool;

/**
 * Posts params to base_URL + "index.php/user/login/" + api and hands the reply's result array to the
 * listener; a reply whose sts is not "1" hands an empty array.
 */
public class Volley_load {

    public interface Listener {
        void onResponse(JSONArray result);
    }

    public Volley_load(Context context, String api, Map<String, String> params, Listener listener) {
        this(context, null, api, params, listener);
    }

    public Volley_load(Activity activity, Fragment fragment, String api, Map<String, String> params, Listener listener) {
        this((Context) activity, fragment, api, params, listener);
    }

    /**
     * The dialog is built from the given context, so that context must be able to show a window,
     * as an activity can.
     */
    private Volley_load(Context context, Fragment fragment, String api, Map<String, String> params, Listener listener) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progressdialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, Wschool.base_URL + "index.php/user/login/" + api,
                response -> {
                    dialog.dismiss();
                    // Checked after dismiss, so the dialog closes even when the result is dropped.
                    if (fragment != null && !fragment.isAdded()) return;
                    // Stays empty when the body is not JSON, when sts is not "1", or when result
                    // is missing or not an array. The listener is still called in each of these
                    // cases.
                    JSONArray result = new JSONArray();
                    try {
                        JSONObject obj = new JSONObject(response);
                        if ("1".equals(obj.optString("sts"))) result = obj.getJSONArray("result");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponse(result);
                },
                error -> {
                    dialog.dismiss();
                    if (fragment != null && !fragment.isAdded()) return;
                    Toast.makeText(context, context.getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // Sets a 30-second timeout with Volley's default retry count and backoff; a retry sends
        // the same POST again.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Wschool.requestQueue.add(request);
    }
}
