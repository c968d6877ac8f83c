/*
 * Binds subject rows showing the employee name, subject code and subject, loads the employee photo
 * through Picasso with CircleTransform, and provides a call button for the employee's mobile
 * number. Calling works as in the route list: the button is hidden when the number is blank, a tap
 * calls directly with ACTION_CALL when CALL_PHONE is granted, and otherwise the permission is
 * requested with code 101 through the context cast to an Activity.
 */
package cyvodor.webschool.New.Adaptor

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import cyvodor.webschool.New.SubjectsModel
import cyvodor.webschool.R
import cyvodor.webschool.utils.CircleTransform

import java.util.ArrayList

class SubjectsAdaptor(private val items: ArrayList<SubjectsModel>, val context: Context?) :
    RecyclerView.Adapter<ViewHolderSubjects>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderSubjects {
        val view =
            LayoutInflater.from(context).inflate(R.layout.adaptor_subject, parent, false)
        return ViewHolderSubjects(view)
    }

    override fun onBindViewHolder(holder: ViewHolderSubjects, position: Int) {
        val model: SubjectsModel = items[position]

        holder.eName.text = model.employeeName
        holder.subject.text = model.sub_code
        holder.ePhone.text = model.subject

        val phoneNumber: String = model.employeeMobile
        // An empty or whitespace-only mobile hides the button; both branches set visibility so a
        // recycled holder never shows a button left over from another row.
        if (phoneNumber.isBlank()) {
            holder.callButton.setVisibility(View.GONE)
        } else {
            holder.callButton.setVisibility(View.VISIBLE)

            holder.callButton.setOnClickListener {
                val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber"))

                // checkSelfPermission needs a non-null context, hence the !!; when the permission
                // is granted the call starts at once without a confirmation step.
                if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.CALL_PHONE) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    context?.startActivity(intent)
                } else {
                    // After the user grants the permission nothing retries the call, so a second
                    // tap is needed.
                    ActivityCompat.requestPermissions(
                        context as Activity, arrayOf(
                            Manifest.permission.CALL_PHONE
                        ), 101
                    )
                }
            }
        }
        // The photo load runs for every row, whichever phone branch was taken; a failed load shows
        // the dummy drawable.
        Picasso.get().load(model.employeePhoto)
            .transform(CircleTransform())
            .error(R.drawable.dummy).into(holder.pic)
    }
}
