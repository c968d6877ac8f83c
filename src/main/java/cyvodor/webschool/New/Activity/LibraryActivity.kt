/*
 * Lists the user's library books and offers a button to request another. onCreate wires the button
 * to RequestBook and calls loadBooks. That method sends the "librarybooks" request with the user
 * id, plus the student id for guardians. The callback builds the list, hands it to a new
 * LibraryList and only then adds that fragment.
 */
package cyvodor.webschool.New.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import cyvodor.webschool.New.Fragment.LibraryList
import cyvodor.webschool.Pojo.Details_POJO
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Volley_load

/**
 * The books the user holds, in LibraryList, and a button to request another one.
 */
class LibraryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_library)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        findViewById<Button>(R.id.requestBook).setOnClickListener {
            // RequestBook is opened on top, and this list is not reloaded here when it closes.
            startActivity(Intent(this, RequestBook::class.java))
        }

        loadBooks()
    }

    private fun loadBooks() {
        val map = HashMap<String, String?>()
        map["username"] = Wschool.sharedPreferences.getString("userid", "0")
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        }

        Volley_load(this, "librarybooks", map) { array ->
            val books = ArrayList<Details_POJO>()
            try {
                // The try wraps the whole loop, so the first row missing a key stops parsing and
                // keeps the earlier rows.
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    val book = Details_POJO()
                    book.setTitle(obj.getString("librarybooks_title"))
                    book.setAuthor(obj.getString("librarybooks_author"))
                    book.setIssue_date(obj.getString("issue_date"))
                    book.setDue_date(obj.getString("due_date"))
                    books.add(book)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // LibraryList reads its data only when its view is built, so the list is handed over
            // before the fragment is added.
            val libraryList = LibraryList()
            libraryList.data = books
            // The reply can arrive after the activity's state has been saved.
            // commitAllowingStateLoss does not throw then, where a plain commit would.
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, libraryList)
                .commitAllowingStateLoss()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
