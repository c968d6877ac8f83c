// The start command's host: Robolectric stands in for an Android device. It starts the stand-in school
// server (SchoolServer, on the port that the app's base_url setting names) and the payment-gateway
// stand-in, launches the app's launcher activity (Login) and prints what its screen shows.
// Run it with the README's start command; it is not part of the test suite.
package stubs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cyvodor.webschool.Login;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        SchoolServer server = SchoolServer.startWithGateway(8080);
        Activity login = Robolectric.buildActivity(Login.class).setup().get();
        System.out.println("School server: " + server.url() + "\nScreen: " + login.getClass().getSimpleName());
        print(login.getWindow().getDecorView());
        server.gateway().stop();
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
