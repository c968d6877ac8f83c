/*
 * Fetches the signed-in guardian's students through the studentlist call and fills a list with one
 * "name (admission no)" row for each. Tapping a row stores that student in the app's shared
 * preferences, opens the students screen and closes this one. The three lists are filled in step
 * with the rows, so a tapped position picks the same student in each. attachBaseContext wraps the
 * context with the stored language before any resource is read.
 */
package cyvodor.webschool

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import cyvodor.webschool.New.Activity.StudentsActivity
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Volley_load

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray

/**
 * Lists the guardian's students; the one picked becomes the stored student and its home opens.
 */
class Student_selection : AppCompatActivity() {
    /**
     * Parallel lists: index i of each holds the same student as row i of the adapter.
     */
    private val ids = ArrayList<String>()
    private val names = ArrayList<String>()
    private val admissionNos = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_selection)

        // commit() writes synchronously before the next screen starts; finish() then drops this
        // screen from the back stack.
        findViewById<ListView>(R.id.studentList).setOnItemClickListener { _, _, position, _ ->
            Wschool.sharedPreferences.edit()
                .putString("studentid", ids[position])
                .putString("student_name", names[position])
                .putString("student_admissionno", admissionNos[position])
                .commit()
            startActivity(Intent(this, StudentsActivity::class.java))
            finish()
        }

        loadStudents()
    }

    private fun loadStudents() {
        val map = HashMap<String?, String?>()
        // Sends the stored userid as username, or "0" when none is stored.
        map["username"] = Wschool.sharedPreferences.getString("userid", "0")
        Volley_load(this, "studentlist", map) { result: JSONArray ->
            if (result.length() > 0) {
                val rows = ArrayList<String>()
                for (i in 0 until result.length()) {
                    // A row missing studentid or student_name throws before anything is added, so
                    // it is skipped and the lists stay aligned. A missing admission number only
                    // gives an empty string, shown as "name ()".
                    try {
                        val obj = result.getJSONObject(i)
                        val id = obj.getString("studentid")
                        val name = obj.getString("student_name")
                        val admissionNo = obj.optString("student_admissionno", "")
                        ids.add(id)
                        names.add(name)
                        admissionNos.add(admissionNo)
                        rows.add("$name ($admissionNo)")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                findViewById<ListView>(R.id.studentList).adapter =
                    ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
            } else {
                Toast.makeText(this, resources.getString(R.string.no_data_found), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
