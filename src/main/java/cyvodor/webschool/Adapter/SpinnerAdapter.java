package cyvodor.webschool.Adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import cyvodor.webschool.R;

/**
 * The language spinner's adapter: one row a language name.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Activity activity, String[] items) {
        super(activity, R.layout.spinner_item, items);
        // The closed spinner shows rows from spinner_item; the open list uses spinner_drop_item.
        setDropDownViewResource(R.layout.spinner_drop_item);
    }
}
