/*
 * Binds one weekday's timetable entries to rows showing staff, subject code and time range, and
 * tints the subject cell with a gradient chosen by the adapter-wide day string. A row's video
 * button appears only when the entry has a class link. Tapping it compares the current time of day
 * with the entry's start and end, then either shows a toast or opens the link with an ACTION_VIEW
 * intent. Items are read directly by position, so a caller that changes the list must notify the
 * adapter itself.
 */
package cyvodor.webschool.New.Adaptor

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.Pojo.Tymtabl_Pojo
import cyvodor.webschool.R

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * day must match one of the English weekday names exactly as written in the when below; any other
 * value leaves the subject background as the layout or a recycled row last set it.
 */
class DayTimetableAdaptor(
    val items: ArrayList<Tymtabl_Pojo>,
    val context: Context?,
    val day: String
) :
    RecyclerView.Adapter<ViewHolderDayTimetable>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderDayTimetable {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.adaptor_day_timetable, parent, false)
        return ViewHolderDayTimetable(view)
    }

    override fun onBindViewHolder(holder: ViewHolderDayTimetable, position: Int) {
        val tymtabl_pojo = items[position]
        holder.name.text = tymtabl_pojo.staff
        holder.subject.text = tymtabl_pojo.sub_code
        // Times are shown as stored, for example 09:00 AM - 09:45 AM, and the click handler below
        // expects this same hh:mm a form.
        holder.time.text = tymtabl_pojo.start_tym + " - " + tymtabl_pojo.end_tym

        when (day) {
            "Monday" -> {
                // The !! means binding a row with a matching day requires a non-null context,
                // otherwise it throws.
                holder.subject.setBackground(
                    ContextCompat.getDrawable(
                        context!!,
                        R.drawable.ic_gradient_pink
                    )
                )
            }
            "Tuesday" -> {
                holder.subject.setBackground(
                    ContextCompat.getDrawable(
                        context!!,
                        R.drawable.ic_blue_gradient
                    )
                )
            }
            "Wednesday" -> {
                holder.subject.setBackground(
                    ContextCompat.getDrawable(
                        context!!,
                        R.drawable.ic_gradient_green
                    )
                )
            }
            "Thursday" -> {
                holder.subject.setBackground(
                    ContextCompat.getDrawable(
                        context!!,
                        R.drawable.ic_gradient_orange
                    )
                )
            }
            "Friday" -> {
                holder.subject.setBackground(
                    ContextCompat.getDrawable(
                        context!!,
                        R.drawable.ic_gradient_red
                    )
                )
            }
            "Saturday" -> {
                holder.subject.setBackground(
                    ContextCompat.getDrawable(
                        context!!,
                        R.drawable.ic_gradient_sky
                    )
                )
            }
            "Sunday" -> {
                holder.subject.setBackground(
                    ContextCompat.getDrawable(
                        context!!,
                        R.drawable.ic_gradient_voilet
                    )
                )
            }
        }

        // An absent link arrives as the literal text null rather than a Kotlin null, so the check
        // compares against that string.
        if (tymtabl_pojo.classLink != "null") {
            holder.video.visibility = View.VISIBLE
            // The listener is set again on every bind, so a recycled holder always launches the
            // link of the entry it currently shows.
            holder.video.setOnClickListener(View.OnClickListener {
                val parser = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
                // A time that does not match hh:mm a in English makes parse throw, and this
                // happens on the tap rather than at bind time.
                val timeStart = parser.parse(tymtabl_pojo.start_tym)
                val timeStop = parser.parse(tymtabl_pojo.end_tym)
                // Parsed times carry no date, so compare against the current time of day only
                val now = parser.parse(parser.format(Date()))
                // Example with start 09:00 AM and end 09:45 AM: at 08:50 the start is later than
                // now and the not-started toast shows; at 10:00 the end is earlier and the ended
                // toast shows; at 09:10 neither holds and the link opens. Both boundary minutes
                // count as live.
                if (timeStart.compareTo(now) > 0) {
                    Toast.makeText(
                        context,
                        "Live class not yet started, will start at" + tymtabl_pojo.start_tym,
                        Toast.LENGTH_LONG
                    ).show()
                } else if (timeStop.compareTo(now) < 0) {
                    Toast.makeText(
                        context,
                        "Live class had end at " + tymtabl_pojo.end_tym,
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    val uri = Uri.parse(tymtabl_pojo.classLink)
                    val intents = Intent(Intent.ACTION_VIEW, uri)
                    // With a null context nothing is launched and no message is shown.
                    context?.startActivity(intents)
                }
            })
        } else {
            // Visibility is set in both branches because holders are recycled; INVISIBLE, unlike
            // GONE, keeps the button's space in the layout.
            holder.video.visibility = View.INVISIBLE
        }
    }
}
