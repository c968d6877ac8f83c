/*
 * Places an ExamResult fragment in the container under a toolbar whose back arrow closes the
 * screen. This activity sends no request and passes no data to the fragment.
 */
package cyvodor.webschool.New.Activity

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import cyvodor.webschool.New.Fragment.ExamResult
import cyvodor.webschool.R
import cyvodor.webschool.utils.LocaleHelper

/**
 * Hosts ExamResult, which loads and lists the exam reports itself.
 */
class ExamsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exams)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        // A new ExamResult replaces whatever the container holds.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, ExamResult())
            .commit()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
