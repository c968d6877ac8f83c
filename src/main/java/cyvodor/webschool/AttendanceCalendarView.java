/*
 * A compound calendar view that shows one month as a 42-cell grid, with year and month spinners
 * and a panel that describes the selected day. Construction inflates the layout, binds the child
 * views, fills the panel for today, reads the date-format attribute and wires the listeners.
 * Callers fill the spinners with settoolbar and register a CalendarListener before any spinner
 * change is accepted, because both spinner handlers call it. An events map passed to
 * updateCalendar is kept in event_array and given to CalendarAdapter, which colours each day by
 * its type, while assignSelectedDate reads the same map for the panel.
 */
package cyvodor.webschool;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cyvodor.webschool.New.CalendarModel;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class AttendanceCalendarView extends LinearLayout {
    private static final String DATE_FORMAT = "MMM yyyy";

    /**
     * Six weeks of seven days; a 31-day month starting on Saturday needs 6 leading cells plus 31,
     * which is 37, so every month fits.
     */
    private static final int DAYS_COUNT = 42;



    String frag_name;


    private String dateFormat;

    /**
     * Decides which month updateCalendar lays out, while selected_Calender decides which cells
     * show numbers; the spinner handlers always set both to the same first day.
     */
    private Calendar currentCalendar = Calendar.getInstance();
    private Calendar selected_Calender= Calendar.getInstance();

    /**
     * Starts as the moment of construction and is replaced by whichever grid cell is tapped.
     */
    private Date selected_date=new Date();


    private LinearLayout header;
    private TextView todayTV,todayTitleTV;

    private Spinner yr,mnth;
    private GridView grid;
    private EventHandler eventHandler = null;

    /**
     * Keyed by "yyyy-MM-dd" strings and replaced wholesale by updateCalendar, so it can become
     * null.
     */
    public HashMap<String,CalendarModel> event_array=new HashMap<>();
    private CalendarListener mListener= null;


   Context  context;
    ArrayList<String > year_ar,mnth_ar;
    /**
     * year_selected and mnth_selected are what the listener receives, with a 1-based month;
     * actual_month is the 0-based month that Calendar.set expects.
     */
    int year_selected, mnth_selected,actual_month;



    public AttendanceCalendarView(Context context) {
        super(context);
        initControl(context, null);
    }

    public AttendanceCalendarView(final Context context, AttributeSet attrs) {

        super(context, attrs);
        initControl(context, attrs);
    }

    public AttendanceCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initControl(context, attrs);
    }


    /**
     * Load control xml layout
     */
    private void initControl(Context context, AttributeSet attrs) {
        // The layout must be inflated before assignUiElements, since findViewById only finds the
        // inflated children; event_array is still empty, so the first panel shows only the date.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.control_calendar, this);
        this.context = context;
        mnth_ar =new ArrayList<>();
        year_ar=new ArrayList<>();
        event_array =new HashMap<>();

        selected_Calender.setTime(selected_date);


        assignUiElements();

        loadDateFormat(attrs);
        assignClickHandlers();


    }


    private void loadDateFormat(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CalendarViewMonth);

        try {
            // try to load provided date format, and fallback to default otherwise
            dateFormat = ta.getString(R.styleable.CalendarViewMonth_dateFormat);
            if (dateFormat == null)
                dateFormat = DATE_FORMAT;
        } finally {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            ta.recycle();
        }
    }

    private void assignUiElements() {
        // layout is inflated, assign local variables to components
        header = findViewById(R.id.calendar_header);
        mnth =  findViewById(R.id.mnth);
        yr = findViewById(R.id.year);
        grid = findViewById(R.id.calendar_grid);

        todayTV = findViewById(R.id.todayTV);
        todayTitleTV = findViewById(R.id.todayTitleTV);

        assignSelectedDate();
    }
    void assignSelectedDate(){
        // The title looks like "Monday, 05 March"; the key uses the same pattern as
        // CalendarAdapter, so the panel and the grid find the same entry, and an entry of type
        // "present" gives "Monday, 05 March - PRESENT".
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, dd MMMM");
        SimpleDateFormat keyFormatter = new SimpleDateFormat("yyyy-MM-dd");

        String formattedDate = formatter.format(selected_date);
        String dateKey = keyFormatter.format(selected_date);


        // The null check is needed because updateCalendar() stores a null map.
        if(event_array != null && event_array.containsKey(dateKey)){
            CalendarModel entry = event_array.get(dateKey);
            todayTitleTV.setText(formattedDate+" - "+entry.getType().toUpperCase());
            todayTV.setText(entry.getDescription());
        }
        else
        {   todayTitleTV.setText(formattedDate);
            todayTV.setText("");

        }
    }

    private void assignClickHandlers() {

        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> view, View cell, int position, long id) {
                // Returning false leaves the long press unconsumed when no handler is registered.
                if (eventHandler == null)
                    return false;

                eventHandler.onDayLongPress((Date) view.getItemAtPosition(position));
                return true;
            }

        });

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> view, View cell, int position, long id) {
                // Items are the Date cells built by updateCalendar, so a blank cell from a
                // neighbouring month also becomes the selected date.
                selected_date = (Date) view.getItemAtPosition(position);
                 assignSelectedDate();
            }
        });

        // Both sides count months as year*12+month, so in March 2024 the current value is 24290,
        // and choosing 2025 while January is set gives 24300 and is rejected.
        yr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // A year and month later than the current month are rejected; otherwise the year
                // is applied together with the month already chosen.
                if(Calendar.getInstance().get(Calendar.YEAR)*12+Calendar.getInstance().get(Calendar.MONTH)<Integer.valueOf(year_ar.get(position))*12+actual_month){
                    Toast.makeText(getContext(), "Only available for past months", Toast.LENGTH_SHORT).show();
                }
                else {

                    year_selected = Integer.valueOf(year_ar.get(position));
                    currentCalendar.set(year_selected, actual_month, 1);
                    selected_Calender.set(year_selected, actual_month, 1);
                    updateCalendar(event_array);
                    // The month passed here is the 1-based mnth_selected, not actual_month.
                    mListener.setAdaptor(year_selected, mnth_selected);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mnth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position is 0-based like Calendar.MONTH; in March 2024, picking April (position
                // 3) with year 2024 gives 24291, which exceeds 24290 and is rejected.
                if(Calendar.getInstance().get(Calendar.YEAR)*12+Calendar.getInstance().get(Calendar.MONTH)<year_selected*12+position){
                    Toast.makeText(getContext(), "Only available for past months", Toast.LENGTH_SHORT).show();
                }
                else {
                    // For April the spinner position is 3, so the listener receives 4 while
                    // Calendar gets 3.
                    mnth_selected = position + 1;
                    actual_month = position;
                    currentCalendar.set(year_selected, actual_month, 1);
                    selected_Calender.set(year_selected, actual_month, 1);
                    updateCalendar(event_array);
                    mListener.setAdaptor(year_selected, mnth_selected);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Display dates correctly in grid
     */
    public void updateCalendar() {
        // Passing null clears event_array, so no cell is coloured and the panel shows only the
        // date.
        updateCalendar(null);
    }
    /**
     * Display dates correctly in grid
     */
    public void updateCalendar(HashMap<String ,CalendarModel> events) {
        this.event_array =events;
        ArrayList<Date> cells = new ArrayList<>();
        // A clone is walked so that moving back to the week start and forward 42 days leaves
        // currentCalendar on the month's first day.
        Calendar calendar = (Calendar) currentCalendar.clone();

        // determine the cell for current month's beginning
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from Sunday=1, so the grid starts on Sunday; a month beginning on
        // Wednesday (4) gets 3 leading cells from the previous month.
        int monthBeginningCell = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        // move calendar backwards to the beginning of the week
        calendar.add(Calendar.DAY_OF_MONTH, -monthBeginningCell);

        // fill cells
        while (cells.size() < DAYS_COUNT) {
            cells.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // update grid
        grid.setAdapter(new CalendarAdapter(getContext(), cells, events));
    }

    /**
     * Binds the supplied year strings to the year spinner, fills the month spinner with localized
     * month names and preselects the current year and month.
     */
    public void settoolbar(ArrayList<String> year_ar) {
        Calendar c = Calendar.getInstance();
        int montht = c.get(Calendar.MONTH);
        int year_current = c.get(Calendar.YEAR);
        this.year_ar = year_ar;
        ArrayAdapter adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, year_ar);
        adapter.setDropDownViewResource(R.layout.spinner_drop_item);
        yr.setAdapter(adapter);

        DateFormatSymbols dfs = new DateFormatSymbols();
        // getMonths can return a thirteenth entry for lunar calendars, which is empty in Gregorian
        // locales, so only the twelve months are kept.
        String[] monthswithout = Arrays.copyOf(dfs.getMonths(), 12);

        // The names are appended to the existing list, in Calendar.MONTH order, so a spinner
        // position equals the 0-based month.
        this.mnth_ar.addAll(Arrays.asList(monthswithout));
        ArrayAdapter monthAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, this.mnth_ar);
        monthAdapter.setDropDownViewResource(R.layout.spinner_drop_item);
        mnth.setAdapter(monthAdapter);

        // The list must hold plain year strings such as "2024" for the match; if the current year
        // is absent, the year spinner keeps its default position.
        int pos_year=this.year_ar.indexOf(String.valueOf(year_current));
        if(pos_year!=-1){
            yr.setSelection(pos_year);
        }
        mnth.setSelection(montht );
           // These fields are set directly to the current year and 1-based month, whatever the
           // spinners currently show.
           year_selected = year_current;
        mnth_selected = montht +1;
    }

    public void Frag_name(String name) {
        this.frag_name=name;
    }






    /** Assign event handler to be passed needed events */
    public void setEventHandler(EventHandler eventHandler) {

        this.eventHandler = eventHandler;



    }
    /**
     * The listener receives the year and 1-based month after each accepted spinner change.
     */
    public void setCalendarListener(CalendarListener eventHandler) {
        this.mListener = eventHandler;
    }


    /**
     * Long-pressing a day
     */
    public interface EventHandler {
        void onDayLongPress(Date date);
    }
    public interface CalendarListener {
        void setAdaptor(int year, int month);
    }

    /**
     * Renders each Date cell as a day number whose background marks its attendance type.
     */
    private class CalendarAdapter extends ArrayAdapter<Date> {
        // days with events
        private HashMap<String,CalendarModel> eventDays= new HashMap<>();

        // for view inflation
        private LayoutInflater inflater;
        TextView date_text;
        public CalendarAdapter(Context context, ArrayList<Date> days, HashMap<String,CalendarModel> eventDays) {
            super(context, R.layout.control_calendar_day, days);

            this.eventDays = eventDays;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Same key pattern as assignSelectedDate, so the lookups match.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            Date date = getItem(position);
            Calendar dateCal = Calendar.getInstance();
            dateCal.setTime(date);
            int month_date = dateCal.get(Calendar.MONTH);


            String currentdate = dateFormat.format(date);
            Log.v("currentdate",currentdate);


            // Views are recycled, so a reused cell may still carry the previous cell's background
            // and text.
            if (view == null){
                view = inflater.inflate(R.layout.control_calendar_day, parent, false);
            }


            // clear styling
            date_text = view.findViewById(R.id.date_text);
            // Clearing the background and resetting colour and text undoes the styling that a
            // recycled cell carried.
            date_text.setBackgroundResource(0);
            date_text.setTextColor(Color.WHITE);
            date_text.setText(String.valueOf(dateCal.get(Calendar.DAY_OF_MONTH)));


            // Only the month is compared; 42 cells span at most three consecutive months, whose
            // month numbers always differ, so leading and trailing days are blanked correctly.
            if(month_date != selected_Calender.get(Calendar.MONTH)){
                date_text.setText("");

            }
            else if (eventDays!= null) {
                if (eventDays.containsKey(currentdate)) {
                    CalendarModel entry = eventDays.get(currentdate);
                    // Types are compared exactly and are case-sensitive; any other type leaves the
                    // cell without a background.
                    if(entry.getType().equals("leave")) {
                        date_text.setBackgroundResource(R.drawable.ic_round_orange);

                    }
                    else if(entry.getType().equals("holiday")){
                        date_text.setBackgroundResource(R.drawable.ic_round_sky);

                    }
                    else if(entry.getType().equals("absent")){
                        date_text.setBackgroundResource(R.drawable.ic_round_red);

                    }
                    else if(entry.getType().equals("present")){
                        date_text.setBackgroundResource(R.drawable.ic_round_green);

                    }
                }
            }

            return view;
        }
    }
}
