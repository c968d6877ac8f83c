/*
 * A text view that loads the Montserrat Medium font from assets in each of its three constructors.
 * The font therefore applies whether the view is built in code or inflated from XML, and the file
 * is read again for every instance.
 */
package cyvodor.webschool.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class Montserrat_Medium extends AppCompatTextView {

    public Montserrat_Medium(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Medium.ttf"));
    }

    public Montserrat_Medium(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Medium.ttf"));
    }

    public Montserrat_Medium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Medium.ttf"));
    }
}
