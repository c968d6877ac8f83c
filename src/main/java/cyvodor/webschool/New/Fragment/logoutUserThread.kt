package cyvodor.webschool.New.Fragment

import android.app.Dialog
import android.content.Intent

import androidx.fragment.app.Fragment

import cyvodor.webschool.Login
import cyvodor.webschool.Wschool

/**
 * Clears the stored session off the UI thread, then dismisses the dialog and opens Login as a new task.
 */
class logoutUserThread(private val dialog: Dialog, private val fragment: Fragment) : Thread() {
    override fun run() {
        // commit() writes synchronously, so the session is cleared before Login starts. This is
        // why it runs off the UI thread.
        Wschool.sharedPreferences.edit().clear().commit()
        // If the fragment is detached, the session is still cleared but no screen change happens.
        val activity = fragment.activity ?: return
        activity.runOnUiThread {
            dialog.dismiss()
            val intent = Intent(activity, Login::class.java)
            // CLEAR_TASK with NEW_TASK drops the back stack, so Back cannot return to the
            // logged-in screens.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
            activity.finish()
        }
    }
}
