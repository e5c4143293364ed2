/*
 * Combines a date picker and a time picker into one view, showing one at a time in a ViewSwitcher
 * that two buttons flip between. Both pickers report their changes back to this view, which writes
 * them into a single Calendar field that getTimeInMillis reads. The field starts at the
 * construction time and only the listener callbacks update it. So syncPickersToNow moves the
 * pickers and leaves the field to whatever callbacks they fire.
 */
package ch.dorlevan.nxdroid.app.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import it.wind.windnet.R;

import java.util.Calendar;

public class DateTimePicker extends RelativeLayout
        implements 
            View.OnClickListener,
            DatePicker.OnDateChangedListener,
            TimePicker.OnTimeChangedListener {

    private Calendar calendar;
    private ViewSwitcher switcher;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public DateTimePicker(Context context) {
        this(context, null);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * NewApi is suppressed because setCalendarViewShown needs Honeycomb; the SDK check below
     * guards that call at runtime.
     */
    @SuppressLint("NewApi")
	public DateTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.datetimepicker, this, true);

        // Both picker layouts are inflated without a parent and attached later as switcher
        // children 0 and 1, an order that onClick relies on.
        LinearLayout dateLayout = (LinearLayout) inflater.inflate(
                R.layout.datepicker, null);
        LinearLayout timeLayout = (LinearLayout) inflater.inflate(
                R.layout.timepicker, null);

        calendar = Calendar.getInstance();

        switcher = (ViewSwitcher) findViewById(R.id.DateTimePickerVS);

        datePicker = (DatePicker) dateLayout.findViewById(R.id.DatePicker);
        datePicker.init(calendar.get(Calendar.YEAR), 
                calendar.get(Calendar.MONTH), 
                calendar.get(Calendar.DAY_OF_MONTH), 
                this);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	datePicker.setCalendarViewShown(false);
        } 
        timePicker = (TimePicker) timeLayout.findViewById(R.id.TimePicker);     
        timePicker.setOnTimeChangedListener(this);

        Button button = (Button) findViewById(R.id.SwitchToTime);
        button.setOnClickListener(this);
        
        button = (Button) findViewById(R.id.SwitchToDate);
        button.setOnClickListener(this);
        
        switcher.addView(dateLayout, 0);
        switcher.addView(timeLayout, 1);

    }
    
    public final void syncPickersToNow() {
    	
    	// Reads the current time into a local Calendar, not the field; the field only changes if
    	// the pickers call back.
    	Calendar calendar = Calendar.getInstance();
    	int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        
        datePicker.updateDate(year, monthOfYear, dayOfMonth);
        
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
    }
    
    public final void set24HourView(boolean is24HourView) {
    	this.timePicker.setIs24HourView(is24HourView);
    }
    
    public final long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }

    
	@Override
	public void onClick(View v) {
		// Each button disables itself and re-enables the other, so the same switch cannot be
		// pressed twice in a row. showPrevious goes from the time child back to the date child.
		if(v.getId() == R.id.SwitchToDate) {
			v.setEnabled(false);
			this.findViewById(R.id.SwitchToTime).setEnabled(true);
			switcher.showPrevious();
		} else if (v.getId() == R.id.SwitchToTime) {
			v.setEnabled(false);
			this.findViewById(R.id.SwitchToDate).setEnabled(true);
			switcher.showNext(); 
		}
		
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Keeps the hour and minute already in the field. Seconds and milliseconds stay as they
		// were when the Calendar was created, since this set overload does not touch them.
		calendar.set(year, monthOfYear, dayOfMonth,
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
	}

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
    }

}
