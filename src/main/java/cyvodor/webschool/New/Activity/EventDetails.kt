/*
 * Fills the event screen from five string extras: title, description, date, start date and end
 * date. A missing extra leaves its field blank. It makes no request of its own.
 */
package cyvodor.webschool.New.Activity

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import cyvodor.webschool.R
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Montserrat_Regular
import cyvodor.webschool.utils.Montserrat_SemiBold

/**
 * Shows the event CalendarEvents hands over: title, desc, date, start_date and end_date extras.
 */
class EventDetails : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_details)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        // Each missing extra becomes "", so the view shows nothing for it.
        findViewById<Montserrat_SemiBold>(R.id.eventTitle).text = intent.getStringExtra("title") ?: ""
        findViewById<Montserrat_Regular>(R.id.eventDescription).text = intent.getStringExtra("desc") ?: ""
        findViewById<Montserrat_Regular>(R.id.eventDate).text = intent.getStringExtra("date") ?: ""
        findViewById<Montserrat_Regular>(R.id.eventStartDate).text = intent.getStringExtra("start_date") ?: ""
        findViewById<Montserrat_Regular>(R.id.eventEndDate).text = intent.getStringExtra("end_date") ?: ""
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
