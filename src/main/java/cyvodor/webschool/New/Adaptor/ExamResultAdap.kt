/*
 * Binds ExamResultModel items to rows with a name and a button; every button carries the same
 * buttonText, and a tap passes the row's position to the listener, leaving the lookup of the
 * report to the caller.
 */
package cyvodor.webschool.New.Adaptor

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.New.ExamResultModel
import cyvodor.webschool.R

import java.util.ArrayList

/**
 * Lists exam reports by name, each with a button labelled buttonText that reports its position.
 */
class ExamResultAdap(
    val context: Context?,
    private val items: ArrayList<ExamResultModel>,
    val buttonText: String,
    val listener: onitemclicklistner
) : RecyclerView.Adapter<ViewHolderExamResult>() {

    /**
     * A fun interface, so callers can pass a lambda taking the position.
     */
    fun interface onitemclicklistner {
        fun onitemclick(pos: Int)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderExamResult {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adaptor_exam_result, parent, false)
        return ViewHolderExamResult(view)
    }

    override fun onBindViewHolder(holder: ViewHolderExamResult, position: Int) {
        holder.name.text = items[position].name
        holder.button.text = buttonText
        holder.button.setOnClickListener {
            // position is the one captured when this row was bound.
            listener.onitemclick(position)
        }
    }
}
