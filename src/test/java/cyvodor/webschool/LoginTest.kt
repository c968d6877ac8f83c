/*
 * Checks that the sign-in screen, given a password but no user name, refuses to sign in: it shows
 * the fill-all-fields message, starts no other screen and stays open.
 */
package cyvodor.webschool

import android.widget.Button
import android.widget.EditText

import cyvodor.webschool.New.Activity.EmployeeActivity
import cyvodor.webschool.New.Activity.StudentsActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginTest : ServerTestBase() {

    @Test
    fun startShowsSignInFormAndEmptyNameStays() {
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        // Only the password is filled, so the name field stays empty.
        login.findViewById<EditText>(R.id.password).setText("student123")
        login.findViewById<Button>(R.id.signIn).performClick()
        assertEquals(login.getString(R.string.enter_all_fields), toast())
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(login.isFinishing)
    }
}
