package cyvodor.webschool

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import androidx.fragment.app.Fragment
import com.android.volley.NetworkDispatcher
import com.squareup.picasso.PicassoProvider
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

import stubs.SchoolServer

/**
 * Each test gets a fresh stand-in school server (with its payment gateway) in-process, and the app
 * pointed at it. A device creates the manifest's PicassoProvider at start; Robolectric does not.
 * Spinners select as on a device: Robolectric's own selection hands onItemSelected no view.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTestBase {
    lateinit var server: SchoolServer
    private val refusing = ArrayList<HttpServer>()

    @Before
    fun startServer() {
        // Port 0 takes any free port, so servers never clash.
        server = SchoolServer.startWithGateway(0)
        // This must be set before any activity builds a request.
        Wschool.base_URL = server.url()
        // Registered so Picasso is set up before any screen loads an image.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "erp.skoolerp.com.squareup.picasso")
        // This must be set before any activity builds its spinners.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
    }

    @After
    fun stopServer() {
        // Cleared so later tests get Robolectric's default spinner selection.
        System.clearProperty("robolectric.useRealSpinnerSelection")
        server.gateway().stop()
        server.stop()
        // stop(0) closes at once without waiting on open exchanges.
        refusing.forEach { it.stop(0) }
    }

    /** Points the app at a server that refuses every request (403); gives the count of requests it got. */
    fun refuseAll(): AtomicInteger {
        val n = AtomicInteger()
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A 7-byte body, the length of "refused".
        s.createContext("/") { n.incrementAndGet(); it.sendResponseHeaders(403, 7); it.responseBody.write("refused".toByteArray()); it.close() }
        s.start()
        refusing.add(s)
        // A trailing slash, like server.url(), because paths are appended to it directly.
        Wschool.base_URL = "http://127.0.0.1:${s.address.port}/"
        return n
    }

    /** Destroys and rebuilds [f]'s view, as coming back to it from elsewhere does. */
    fun rebuild(f: Fragment) {
        // commitNow runs each step synchronously, so the new view exists when this returns.
        f.parentFragmentManager.beginTransaction().detach(f).commitNow()
        f.parentFragmentManager.beginTransaction().attach(f).commitNow()
    }

    /** Volley network threads now running in this test's JVM. */
    fun dispatchers() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher && it.isAlive }

    /** Runs the main looper until [done] holds, while Volley answers on its own threads. */
    fun waitFor(done: () -> Boolean) {
        // A 15-second limit. Idling runs posted main-thread work, and the sleep lets Volley's
        // threads deliver.
        val deadline = System.nanoTime() + 15_000_000_000
        while (!done()) {
            check(System.nanoTime() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Signs in through the Login screen and returns the intent it starts. */
    fun signIn(user: String, password: String): Intent {
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        login.findViewById<EditText>(R.id.username).setText(user)
        login.findViewById<EditText>(R.id.password).setText(password)
        login.findViewById<Button>(R.id.signIn).performClick()
        // Peek leaves the intent queued, so nextStartedActivity can still return it.
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        return shadowOf(login).nextStartedActivity
    }

    /** Signs the guardian in and picks the student in row [row], as Student_selection does. */
    fun signInGuardian(row: Int = 0): Intent {
        val pick = Robolectric.buildActivity(Student_selection::class.java, signIn("parent1", "parent123")).setup().get()
        val list = pick.findViewById<android.widget.ListView>(R.id.studentList)
        // The student list fills only after the server answers.
        waitFor { list.adapter != null && list.adapter.count > 0 }
        list.performItemClick(null, row, 0)
        return shadowOf(pick).nextStartedActivity
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent()).setup().get()

    /** Every shown text under [view], one string, for assertions on what the screen says. */
    fun shownText(view: View): String = when {
        // Hidden views and their children add nothing. A visible empty TextView still adds "\n",
        // as in the wallet's "Deposit\n\n".
        view.visibility != View.VISIBLE -> ""
        view is TextView -> view.text.toString() + "\n"
        view is android.view.ViewGroup -> (0 until view.childCount).joinToString("") { shownText(view.getChildAt(it)) }
        else -> ""
    }
}
