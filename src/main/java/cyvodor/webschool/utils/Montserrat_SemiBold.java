/*
 * A text view that applies the shared typeface Wschool.tf3 from every constructor, so views built
 * in code and inflated views match. It relies on the application's onCreate having already set
 * tf3.
 */
package cyvodor.webschool.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import cyvodor.webschool.Wschool;

public class Montserrat_SemiBold extends AppCompatTextView {

    public Montserrat_SemiBold(Context context) {
        super(context);
        setTypeface(Wschool.tf3);
    }

    public Montserrat_SemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Wschool.tf3);
    }

    public Montserrat_SemiBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Wschool.tf3);
    }
}
