/*
 * Loads the news feed for the signed-in user into a vertical list and opens NewsFeedDetails when
 * an item is tapped. onCreateView binds the list and placeholder, sets a linear layout manager,
 * then calls show_newsfeed. show_newsfeed sends the user id, plus the student id for a guardian
 * login, through Volley_load under "newsfeeds". Its callback clears data, parses each element into
 * a Newsfd_POJO and attaches a single Newsfeed_Adp built over that list. Visibility of the list
 * and placeholder is set only inside the callback.
 */
package cyvodor.webschool.New.Fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.New.Activity.NewsFeedDetails
import cyvodor.webschool.New.Adaptor.Newsfeed_Adp
import cyvodor.webschool.Pojo.Newsfd_POJO
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.Volley_load

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray

class AlertsNews : Fragment() {
    private var newsRv: RecyclerView? = null
    var noNews: ConstraintLayout? = null
    /**
     * The same instance is given to the adapter and is cleared at the start of each result, so
     * reloading does not duplicate entries.
     */
    var data = ArrayList<Newsfd_POJO>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_alerts_news, container, false)
        newsRv = view.findViewById(R.id.newsRv)
        noNews = view.findViewById(R.id.noNews)
        newsRv?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        show_newsfeed()
        return view
    }


    private fun show_newsfeed() {
        val map = HashMap<String?, String?>()
        // Without a stored userid the default "0" is sent.
        map["username"] = Wschool.sharedPreferences.getString("userid", "0")
        // Only a "guardian" login adds the studentid entry.
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        }
        Volley_load(activity, this, "newsfeeds", map) { result: JSONArray ->
            data.clear()
            if (result.length() > 0) {
                // Every element must have the five newsfeeds_* keys; getString throws otherwise,
                // and that element is skipped; the list shows whatever parsed.
                for (i in 0 until result.length()) {
                    try {
                        val pojo = Newsfd_POJO()
                        val jsonObject = result.getJSONObject(i)
                        pojo.setId(jsonObject.getString("newsfeedsid"))
                        pojo.setTitle(jsonObject.getString("newsfeeds_title"))
                        pojo.setDescrp(jsonObject.getString("newsfeeds_description"))
                        pojo.setImg_url(jsonObject.getString("newsfeeds_image"))
                        pojo.setDate(jsonObject.getString("newsfeeds_date"))
                        data.add(pojo)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        newsRv?.visibility = View.GONE
                        noNews?.visibility = View.VISIBLE
                    }
                }

                // Attached for any non-empty result, even if no element parsed; in that case it
                // holds an empty list and the list stays hidden.
                val adp = Newsfeed_Adp(data, { item: Newsfd_POJO ->
                    val i = Intent(activity, NewsFeedDetails::class.java)
                    // The detail screen receives both the id and the title, under "news_id" and
                    // "title".
                    i.putExtra("news_id", item.getId())
                    i.putExtra("title", item.getTitle())
                    startActivity(i)
                }, false)
                newsRv?.adapter = adp
                if (data.isNotEmpty()) { newsRv?.visibility = View.VISIBLE; noNews?.visibility = View.GONE }
            } else {
                // With an empty array no new adapter is created; only the placeholder is shown.
                newsRv?.visibility = View.GONE
                noNews?.visibility = View.VISIBLE
            }
        }
    }
}
