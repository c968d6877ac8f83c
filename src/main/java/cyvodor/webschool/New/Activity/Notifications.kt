/*
 * Shows the user's alerts in a vertical list and opens the screen each alert points to. onCreate
 * sets up the list and toolbar, then getNotifications posts the stored credentials, fills the
 * shared notifications list from the reply and calls updateList, which rebuilds the adapter. A tap
 * passes the row index to updateReadStatus, which marks an unread alert as read on the server and
 * then calls redirect to start the activity chosen by the alert's type.
 */
package cyvodor.webschool.New.Activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import cyvodor.webschool.New.Adaptor.NotificationAdaptor
import cyvodor.webschool.New.NotificationModel
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import org.json.JSONObject

class Notifications : AppCompatActivity() {
    /**
     * The fetch callback fills this list, the adapter displays it and updateReadStatus reads from
     * it; the index the adapter reports is a position in this list.
     */
    var notifications= ArrayList<NotificationModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)

        val recyclerView = findViewById<RecyclerView>(R.id.notification_list)
        val layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        recyclerView.layoutManager = layoutManager

        val toolbar : Toolbar? = findViewById(R.id.toolbar)
        toolbar?.setNavigationOnClickListener {
            onBackPressed()
        }

        getNotifications()
    }



    /**
     * Puts the screen into a loading state and posts the credentials. Every reply path, including
     * errors, ends in updateList, so the spinner is hidden whatever the outcome.
     */
    private fun getNotifications(){
        findViewById<ProgressBar>(R.id.progress).visibility= View.VISIBLE
        findViewById<ConstraintLayout>(R.id.noData).visibility=View.GONE
        notifications.clear()


        val map = HashMap<String, String?>()
        // Missing preferences fall back to "0"; guardian logins also send studentid.
        map["username"] =  Wschool.sharedPreferences.getString("userid","0")
        map["password"] = Wschool.sharedPreferences.getString("password","0")?: "0"
        if(Wschool.sharedPreferences.getString("login", "0")=="guardian"){
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        }

        val URL = Wschool.base_URL+"index.php/core/api/user_alerts"

        val request: GetNotificationsRequest = GetNotificationsRequest(
            URL,
            map, Response.Listener { response ->
                try {
                    val jsonObj = JSONObject(response)
                    try{
                        // getJSONArray throws when "rlt" is absent or not an array; the catch
                        // below still refreshes the list and shows the error text as a toast.
                        val array=jsonObj.getJSONArray("rlt")
                        if (array.length()>0) {
                            // Items added before a failing element stay in the list, so a partial
                            // list can be shown.
                            for (i in 0..(array.length()-1)){
                                val json=array.getJSONObject(i)
                                val id=json.optString("alertid")
                                val type=json.optString("type")
                                val title=json.optString("subject")
                                val desc=json.optString("description")
                                val date=json.optString("datetrack")
                                val read_status=json.optString("read_status")
                                var icon_url=json.optString("icon_url")
                                val item_Id=json.optString("notice_id")
                                val noti=NotificationModel(id,type,title,desc,date,read_status,icon_url,item_Id)
                                notifications.add(noti)
                            }
                        }
                        updateList()
                    }catch (e:Exception){
                         updateList()
                         Toast.makeText(this,e.localizedMessage,Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    updateList()
                    e.printStackTrace()
                }
            },
            Response.ErrorListener {
                 // Network or HTTP failures show the empty state with no message.
                 updateList()
            })
        Wschool.requestQueue.add(request)

    }

    /**
     * Builds a new adapter over the current list on each call, with a click callback that receives
     * the tapped row's index. The no-data view is only made visible here and is hidden again only
     * in getNotifications.
     */
    fun updateList(){
        val adaptor=NotificationAdaptor(notifications,this@Notifications){n->
            updateReadStatus(n)
        }
        val recyclerView = findViewById<RecyclerView>(R.id.notification_list)
        recyclerView?.adapter=adaptor

        if(notifications.isEmpty()){
            findViewById<ConstraintLayout>(R.id.noData).visibility=View.VISIBLE
        }
        findViewById<ProgressBar>(R.id.progress).visibility= View.GONE
    }

    // Unread alerts are marked as read on the server before opening their target screen
    private fun updateReadStatus(notiIndex:Int){
        val n =notifications[notiIndex]
        if (notifications[notiIndex].read_status!="1"){

            // Set locally before the request, so a second tap goes straight to redirect and the
            // list shows the alert as read even if the server call fails.
            notifications[notiIndex].read_status="1"
            findViewById<ProgressBar>(R.id.progress).visibility= View.VISIBLE
            val map = HashMap<String, String?>()
            map["username"] =  Wschool.sharedPreferences.getString("userid","0")
            map["password"] = Wschool.sharedPreferences.getString("password","0")?: "0"
            if(Wschool.sharedPreferences.getString("login", "0")=="guardian"){
                map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
            }
            map["alertid"] = notifications[notiIndex].id

            val URL = Wschool.base_URL+"index.php/core/api/update_read_status"

            val request: UpdateReadStatusRequest = UpdateReadStatusRequest(
                URL,
                map, Response.Listener { response ->
                    println("Volley_Resp__ $response")
                    // Both success and error redirect, so navigation never depends on the server
                    // accepting the update.
                    redirect(n)
                    findViewById<ProgressBar>(R.id.progress).visibility= View.GONE
                },
                Response.ErrorListener {
                    findViewById<ProgressBar>(R.id.progress).visibility= View.GONE
                    redirect(n)
                }
            )
            Wschool.requestQueue.add(request)
        }else{
            redirect(n)
        }
    }

    /**
     * Refreshes the list first so the new read state is shown, which also hides the spinner, then
     * starts the screen for the alert's type; an unrecognised type only refreshes the list.
     */
    fun redirect(noti:NotificationModel){

        updateList()
        // For example, type "newsfeeds" with itemId "42" opens NewsFeedDetails with extra news_id
        // "42".
        when(noti.type){
            "assignments"->{
                assignment(noti.itemId)
            }
            "newsfeeds"->{
                newsfeeds(noti.itemId)
            }
            "circular"->{
                circular(noti.itemId)
            }
            "fees"->{
                fees()
            }
            "exams"->{
                exams(noti.itemId)
            }
            "attendance"->{
                attendance()
            }
            "transportation"->{
                transportation()
            }
            "library"->{
                library()
            }
            "events"->{
                events(noti.itemId)
            }
            "email"->{
                email(noti.itemId)
            }

        }

    }

    /**
     * Only circular, newsfeeds and email pass the item id on; assignment, events and exams take an
     * id but open their screen without it.
     */
    fun circular(id:String){
        val intent=Intent(this, CircularDetails::class.java)
        intent.putExtra("id",id)
        startActivity(intent)
    }
    fun assignment(id:String){
        val intent=Intent(this, Assignments::class.java)
        startActivity(intent)
    }
    fun newsfeeds(id:String){
        val intent=Intent(this, NewsFeedDetails::class.java)
        // The id goes under news_id here, not under id as in circular and email.
        intent.putExtra("news_id",id)
        startActivity(intent)
    }
    fun events(id:String){
        val intent=Intent(this, EventsActivity::class.java)
        startActivity(intent)
    }
    fun exams(id:String){
        val intent=Intent(this, ExamsActivity::class.java)
        startActivity(intent)
    }
    fun email(id:String){
        val intent=Intent(this, EmailDetails::class.java)
        intent.putExtra("id",id)
        startActivity(intent)
    }
    fun fees(){
        val intent=Intent(this, FeesActivity::class.java)
        startActivity(intent)
    }
    fun attendance(){
        val intent=Intent(this, AttendanceActivity::class.java)
        startActivity(intent)
    }
    fun library(){
        val intent=Intent(this, LibraryActivity::class.java)
        startActivity(intent)
    }
    fun transportation(){
        val intent=Intent(this, Transportation::class.java)
        startActivity(intent)
    }
}
