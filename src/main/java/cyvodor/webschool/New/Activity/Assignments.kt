/*
 * Lists the assignments for the stored user. onCreate sets up a vertical list and calls
 * loadAssignments. That method sends the user id, plus the student id for guardians, to the
 * "assignmentlist" request. The callback turns each JSON row into an Assignmnt_Pojo, attaches an
 * AssignmentAdaptor and shows the no-data label only when nothing was parsed.
 */
package cyvodor.webschool.New.Activity

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.New.Adaptor.AssignmentAdaptor
import cyvodor.webschool.Pojo.Assignmnt_Pojo
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Montserrat_Regular
import cyvodor.webschool.utils.Volley_load

/**
 * The assignments of the user's class (a guardian's: the chosen student's); a row with a link opens it.
 */
class Assignments : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assignments)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        loadAssignments()
    }

    private fun loadAssignments() {
        val map = HashMap<String, String?>()
        // The default "0" is sent when no user id is stored.
        map["username"] = Wschool.sharedPreferences.getString("userid", "0")
        // Only guardians add a student id, the one chosen and stored at sign-in or selection.
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        }

        Volley_load(this, "assignmentlist", map) { array ->
            val assignments = ArrayList<Assignmnt_Pojo>()
            try {
                // The try wraps the whole loop, so a row missing any of the five keys ends parsing
                // there. Earlier rows are kept and later ones are dropped.
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    val assignment = Assignmnt_Pojo()
                    assignment.setSubj_code(obj.getString("subj_code"))
                    assignment.setTitle(obj.getString("title"))
                    assignment.setDescrp(obj.getString("descrp"))
                    assignment.setLink(obj.getString("link"))
                    assignment.setDate(obj.getString("date"))
                    assignments.add(assignment)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The adapter is set even after a parse error, so a partial list still shows. Example:
            // 3 rows with row 2 bad give 1 item and no label.
            findViewById<RecyclerView>(R.id.recyclerView).adapter = AssignmentAdaptor(assignments, this)
            findViewById<Montserrat_Regular>(R.id.noData).visibility =
                if (assignments.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
