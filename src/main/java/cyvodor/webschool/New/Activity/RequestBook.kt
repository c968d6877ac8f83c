/*
 * Lets a user pick a book category, then a book in it, and send a request for that book to the
 * server. On start it loads categories through Volley_load into a category spinner. Choosing a
 * category loads that category's books into a second spinner, and choosing a book fills the ISBN,
 * author, due date and book number labels. The request button sends the chosen book's library id
 * through Volley_simpleapi and closes the screen on success. Each spinner shows a placeholder at
 * position 0, so each parallel list without one is read at position minus one.
 */
package cyvodor.webschool.New.Activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import cyvodor.webschool.Pojo.Book_pojo
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Montserrat_Regular
import cyvodor.webschool.utils.Volley_load
import cyvodor.webschool.utils.Volley_simpleapi

import java.util.HashMap

import org.json.JSONArray

class RequestBook : AppCompatActivity() {
    /**
     * Category names shown in the category spinner; index 0 is the placeholder, so a name at index
     * n has its id at catid_Array[n - 1].
     */
    var cat_array = arrayListOf<String>()
    var book_array = arrayListOf<String>()
    /**
     * Category ids in server order, with no placeholder entry.
     */
    var catid_Array = arrayListOf<String>()
    var cat_adap: ArrayAdapter<String>? = null
    var book_adap: ArrayAdapter<String>? = null
    /**
     * Chosen category id; set to empty whenever the category placeholder is selected.
     */
    var cat_id: String? = null
    /**
     * Chosen book's library id, sent as "libraryid"; set to empty whenever the book placeholder is
     * selected.
     */
    var lib_id: String? = null
    /**
     * Parsed books for the current category, in the same order as the titles after book_array's
     * placeholder.
     */
    var book_data = arrayListOf<Book_pojo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_book)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        // Until a category is chosen, the book spinner holds only its placeholder.
        book_array.add(resources.getString(R.string.select_book))
        book_adap = ArrayAdapter(this, R.layout.spinner_item_lightblack, book_array)
        book_adap!!.setDropDownViewResource(R.layout.spinner_drop_item)
        findViewById<Spinner>(R.id.book_list).adapter = book_adap

        category_Listing()
        findViewById<Spinner>(R.id.category_list).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long
            ) {
                // Position 0 is the placeholder entry
                cat_id = ""
                if (position != 0) {
                    // The id list lacks the placeholder, so the position is shifted down by one;
                    // position 3 reads catid_Array[2].
                    cat_id = catid_Array[position - 1]
                    booklisting()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        findViewById<Spinner>(R.id.book_list).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long
            ) {
                lib_id = ""
                if (position != 0) {
                    // book_data has no placeholder, so a book_array position corresponds to
                    // book_data[position - 1]. Selecting the second title (position 2) reads
                    // book_data[1].
                    lib_id = book_data[position - 1].id
                    // Each label is its localized prefix followed by the matching field of the
                    // chosen book.
                    findViewById<Montserrat_Regular>(R.id.isbn).text = "${resources.getString(R.string.isbn_no)} ${book_data[position - 1].isbn}"
                    findViewById<Montserrat_Regular>(R.id.author).text = "${resources.getString(R.string.auth_name)} ${book_data[position - 1].author}"
                    findViewById<Montserrat_Regular>(R.id.duedate).text = "${resources.getString(R.string.due_date)} ${book_data[position - 1].duedate}"
                    findViewById<Montserrat_Regular>(R.id.numbr).text = "${resources.getString(R.string.book_no)} ${book_data[position - 1].booknmb}"
                }else{
                    // The placeholder clears the values and leaves only each label's prefix.
                    findViewById<Montserrat_Regular>(R.id.isbn).text = "${resources.getString(R.string.isbn_no)} "
                    findViewById<Montserrat_Regular>(R.id.author).text = "${resources.getString(R.string.auth_name)} "
                    findViewById<Montserrat_Regular>(R.id.duedate).text = "${resources.getString(R.string.due_date)} "
                    findViewById<Montserrat_Regular>(R.id.numbr).text = "${resources.getString(R.string.book_no)} "
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        findViewById<Button>(R.id.request).setOnClickListener {
            // A placeholder selection leaves an id empty, which this check rejects with a prompt
            // instead of sending a request.
            if (cat_id != "" && lib_id != ""){
                request_book()
            }else{
                Toast.makeText(this,resources.getString(R.string.choose_book_details),Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun request_book(){
        var parms = HashMap<String, String>()
        // A missing stored user id is sent as "0".
        parms.put("username", Wschool.sharedPreferences.getString("userid", "0")!!)
        parms.put("libraryid", lib_id!!)
        // Only a guardian login adds "studentid", so the request names the student the guardian
        // acts for.
        if (Wschool.sharedPreferences.getString("login", "0")  == "guardian"){
            parms.put("studentid", Wschool.sharedPreferences.getString("studentid", "0")!!)
        }

        // The callback gets a success flag; on success the activity finishes, and on failure it
        // stays open so the user can retry.
        Volley_simpleapi(this@RequestBook, "bookrequest", parms) {
            if (it){
                Toast.makeText(this,resources.getString(R.string.book_request_sent),Toast.LENGTH_SHORT).show()
                finish()
            }else{
                Toast.makeText(this,resources.getString(R.string.requesst_failed),Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Fetches the books of cat_id and rebuilds book_data and book_array together from the
     * response.
     */
    private fun booklisting() {

        var parms = HashMap<String, String>()
        parms.put("username", Wschool.sharedPreferences.getString("userid", "0")!!)
        // cat_id is converted with toString, so a null value would be sent as the text "null".
        parms.put("bookcategoryid", cat_id.toString())
        if (Wschool.sharedPreferences.getString("login", "0")  == "guardian"){
            parms.put("studentid", Wschool.sharedPreferences.getString("studentid", "0")!!)
        }
        Volley_load(this, "booklistcategorywise", parms) {
            // A new list replaces the books of the previous category.
            book_data = arrayListOf()
            // Drop books of the previously chosen category so titles stay aligned with book_data
            book_array.clear()
            book_array.add(resources.getString(R.string.select_book))
            // Updates the current adapter so that, when the response is empty, the spinner shows
            // just the placeholder.
            book_adap?.notifyDataSetChanged()
            val jsonArray: JSONArray = it
            if (jsonArray.length() > 0) {
                // Iterates over every index; a three-item array gives 0, 1 and 2.
                for (i in 0..(jsonArray.length() - 1)) {
                    try {
                        val obj = jsonArray.getJSONObject(i)
                        val pojo = Book_pojo()
                        pojo.id = obj.getString("libraryid")
                        pojo.author = obj.getString("librarybooks_author")
                        pojo.isbn = obj.getString("librarybooks_isbn")
                        pojo.duedate = obj.getString("due_date")
                        pojo.bookname = obj.getString("librarybooks_title")
                        pojo.booknmb = obj.getString("librarybooks_lbookno")
                        // Every getString call comes before both adds, so an entry missing a key
                        // throws first and adds nothing to either list, keeping titles and
                        // book_data aligned.
                        book_array.add(obj.getString("librarybooks_title"))
                        book_data.add(pojo)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // A fresh adapter is built over the refilled titles and installed on the book
                // spinner.
                book_adap = ArrayAdapter(this, R.layout.spinner_item_lightblack, book_array)
                book_adap!!.setDropDownViewResource(R.layout.spinner_drop_item)
                findViewById<Spinner>(R.id.book_list).adapter = book_adap
            }else{
                Toast.makeText(this,resources.getString(R.string.no_book_found),Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Installs an adapter over a copy of cat_array, so later changes to cat_array do not reach the
     * spinner.
     */
    fun setCat(){
        val ad = cat_array.toList()
        cat_adap = ArrayAdapter(this, R.layout.spinner_item_lightblack, ad)
        cat_adap!!.setDropDownViewResource(R.layout.spinner_drop_item)
        findViewById<Spinner>(R.id.category_list).adapter = cat_adap
    }

    private fun category_Listing(){
        var parms = HashMap<String, String>()
        parms.put("username", Wschool.sharedPreferences.getString("userid", "0")!!)
        if (Wschool.sharedPreferences.getString("login", "0")  == "guardian"){
            parms.put("studentid", Wschool.sharedPreferences.getString("studentid", "0")!!)
        }
        // The placeholder is added before the request, which makes server categories start at
        // index 1.
        cat_array.add(resources.getString(R.string.select_category))
        Volley_load(this, "bookcategorylist", parms) {
            val jsonArray: JSONArray = it
            if (jsonArray.length() > 0) {
                for (i in 0..(jsonArray.length() - 1)) {
                    try {
                        val js_main = jsonArray.getJSONObject(i)
                        // The name and id are added one after the other, so an entry lacking a
                        // name adds to neither list.
                        cat_array.add(js_main.getString("bookcategory_name"))
                        catid_Array.add(js_main.getString("bookcategoryid"))
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
                // The adapter is installed only after all categories are parsed, so the spinner
                // shows the full list at once.
                setCat()
            } else {
                // With no categories, the spinner keeps no adapter and only the message is shown.
                Toast.makeText(this, resources.getString(R.string.categories_unavailable_), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context through LocaleHelper before the activity loads resources, so
        // strings and layouts use the locale it supplies.
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
