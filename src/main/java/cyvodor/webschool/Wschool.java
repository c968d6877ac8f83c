/*
 * Sets up the app-wide statics once, when the process starts: the preference file, the server base
 * url, two typefaces, the shared request queue and the employee flag read from the stored login.
 * Other classes read these statics directly, so they hold null until this onCreate has run.
 */
package cyvodor.webschool;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.util.ArrayList;

public class Wschool extends Application {

    public static SharedPreferences sharedPreferences;
    public static String base_URL;
    public static ArrayList<String> year = new ArrayList<>();
    public static Typeface tf1;
    public static Typeface tf3;
    public static String currencySymbol = "";
    public static String currencyString = "";
    public static JSONObject paymentDetails;
    public static String split_info = "";
    public static boolean employee_log = false;
    public static boolean from_main = false;
    /** One queue for the whole app, so its dispatcher threads are started once. */
    public static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreferences = getSharedPreferences("webschool", Context.MODE_PRIVATE);
        base_URL = getString(R.string.base_url);
        tf1 = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf");
        tf3 = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-SemiBold.ttf");
        requestQueue = Volley.newRequestQueue(this);
        // Any stored login other than "employee", including none at all, leaves employee_log
        // false.
        employee_log = "employee".equals(sharedPreferences.getString("login", ""));
    }
}
