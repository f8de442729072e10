// Stand-in for the SingleDateAndTimePicker library (not served): a plain date-and-time chooser. It
// shows the selected moment; a tap asks for a date, then a time, snaps the minutes to the step,
// keeps the result at or before the maximum date and reports it to the listener.
package com.github.florent37.singledateandtimepicker;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Unlike the library, whose picker is scrolling wheels, this stub is a TextView showing the
 * selected moment. A tap opens a date dialog and then a time dialog, and the step setting rounds
 * the picked minute down.
 */
public class SingleDateAndTimePicker extends TextView {
    private final Calendar selected = Calendar.getInstance();
    private Date maxDate;
    private int stepMinutes = 1;
    private Listener listener;

    public interface Listener {
        void onDateChanged(String displayed, Date date);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        showSelected();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDate();
            }
        });
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public void setStepMinutes(int stepMinutes) {
        this.stepMinutes = stepMinutes;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void selectDate(Calendar calendar) {
        selected.setTime(calendar.getTime());
        showSelected();
    }

    public Date getDate() {
        return selected.getTime();
    }

    private void pickDate() {
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                final Calendar picked = (Calendar) selected.clone();
                picked.set(year, month, day);
                new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        picked.set(Calendar.HOUR_OF_DAY, hour);
                        picked.set(Calendar.MINUTE, minute - minute % stepMinutes);
                        picked.set(Calendar.SECOND, 0);
                        picked.set(Calendar.MILLISECOND, 0);
                        setDate(picked.getTime());
                    }
                }, selected.get(Calendar.HOUR_OF_DAY), selected.get(Calendar.MINUTE), true).show();
            }
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void setDate(Date date) {
        if (maxDate != null && date.after(maxDate))
            date = maxDate;
        selected.setTime(date);
        showSelected();
        if (listener != null)
            listener.onDateChanged(getText().toString(), date);
    }

    private void showSelected() {
        setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(selected.getTime()));
    }
}
