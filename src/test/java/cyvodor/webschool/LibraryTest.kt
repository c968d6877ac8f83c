/*
 * Tests the library screen, which lists the books the signed-in user holds, and RequestBook, where
 * a category and then a book are picked from two spinners. held() waits for the list fragment's
 * view and lays the ListView out at 480 by 2000 so that its rows exist. pick() waits until a
 * spinner has enough entries, selects one and idles the main looper so the selection listener
 * runs. choose() always picks the category before the book, because the book spinner's entries
 * depend on the chosen category.
 */
package cyvodor.webschool

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.Spinner
import cyvodor.webschool.New.Activity.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LibraryTest : ScreenTest() {

    private fun held(l: LibraryActivity): ListView {
        waitFor { l.supportFragmentManager.findFragmentById(R.id.fragment_container)?.view != null }
        // measure(0, 0) passes UNSPECIFIED specs; the fixed layout that follows then creates the
        // rows that shownText reads.
        return l.findViewById<ListView>(R.id.detail_list).apply { measure(0, 0); layout(0, 0, 480, 2000) }
    }

    private fun pick(s: Spinner, pos: Int) {
        waitFor { s.adapter != null && s.adapter.count > pos }
        s.setSelection(pos)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens RequestBook and chooses the category and book at those spinner positions. */
    private fun choose(cat: Int, book: Int): RequestBook {
        val r = start(RequestBook::class.java)
        pick(r.findViewById(R.id.category_list), cat)
        // Book position 0 is the placeholder, so it is skipped and only the category gets picked.
        if (book > 0) pick(r.findViewById(R.id.book_list), book)
        return r
    }

    @Test
    fun tileShowsHeldBooksAndRequestButtonOpensRequestBook() {
        val home = start(StudentsActivity::class.java, signInGuardian())
        home.findViewById<View>(R.id.libraryCV).performClick()
        val l = start(LibraryActivity::class.java, shadowOf(home).nextStartedActivity)
        val i = server.state().getJSONArray("issues").getJSONObject(0)
        assertEquals("The Jungle Book\nAuthor: Rudyard Kipling\nIssue date: ${i.getString("issue_date")}\nDue date: ${i.getString("due_date")}\n",
            shownText(held(l)))
        l.findViewById<Button>(R.id.requestBook).performClick()
        assertEquals(RequestBook::class.java.name, shadowOf(l).nextStartedActivity.component!!.className)
    }

    @Test
    fun noHeldBooksShowsEmptyState() {
        signIn("student3", "student123")
        val l = start(LibraryActivity::class.java)
        assertEquals(View.GONE, held(l).visibility)
        assertEquals(View.VISIBLE, l.findViewById<View>(R.id.noData).visibility)
    }

    @Test
    fun chooseShowClearAndRequestBook() {
        signIn("student3", "student123")
        val r = choose(0, 0)
        val cats = r.findViewById<Spinner>(R.id.category_list).adapter
        // Position 0 of each spinner is a placeholder, so category 1 is the first real one.
        assertEquals(listOf("Select category", "Fiction", "Science", "Reference"), (0 until cats.count).map { cats.getItem(it) })
        r.findViewById<Button>(R.id.request).performClick()
        // Requesting with nothing but placeholders chosen is refused with a toast, and the screen
        // stays open.
        assertEquals(r.getString(R.string.choose_book_details), toast())
        pick(r.findViewById(R.id.category_list), 1)
        val book = r.findViewById<Spinner>(R.id.book_list)
        pick(book, 2)
        val details = r.findViewById<View>(R.id.isbn).parent as View
        assertTrue(shownText(details).contains("ISBN No: 9780143039655\nAuthor: R. K. Narayan\nDue date: \nBook No: F-0102\n"))
        pick(book, 0)
        // Going back to the placeholder book clears every detail field.
        assertTrue(shownText(details).contains("ISBN No: \nAuthor: \nDue date: \nBook No: \n"))
        pick(book, 2)
        r.findViewById<Button>(R.id.request).performClick()
        waitFor { r.isFinishing }
        assertEquals(r.getString(R.string.book_request_sent), toast())
        // A second request for the same book fails with the failure toast, and the screen stays
        // open.
        val again = choose(1, 2)
        again.findViewById<Button>(R.id.request).performClick()
        waitFor { toast() == r.getString(R.string.requesst_failed) }
        assertFalse(again.isFinishing)
    }

    @Test
    fun categoryWithoutBooksSaysSo() {
        // Adds a fourth category with no books; it lands at spinner position 4, after the
        // placeholder and the three existing categories.
        server.state().getJSONArray("bookcategories").put(JSONObject().put("bookcategoryid", "4").put("bookcategory_name", "Poetry"))
        signIn("student3", "student123")
        val r = choose(4, 0)
        waitFor { toast() == r.getString(R.string.no_book_found) }
        // Only the placeholder is left in the book spinner.
        assertEquals(1, r.findViewById<Spinner>(R.id.book_list).adapter.count)
    }
}
