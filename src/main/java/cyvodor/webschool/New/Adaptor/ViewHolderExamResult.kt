package cyvodor.webschool.New.Adaptor

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.R
import cyvodor.webschool.utils.Montserrat_Medium

/**
 * The exam result row layout must hold name and resultButton.
 */
class ViewHolderExamResult(view: View) : RecyclerView.ViewHolder(view) {
    val name: Montserrat_Medium = view.findViewById(R.id.name)
    /**
     * The button label comes from the adapter's buttonText.
     */
    val button: Button = view.findViewById(R.id.resultButton)
}
