/*
 * Stand-in for the picker library cn.qqtheme.framework (not served here): picks a day between the
 * range's start and end on three wheels. Months and days are handed back with two digits ("07").
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePicker extends WheelPicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }

    private final NumberPicker yearWheel, monthWheel, dayWheel;
    private int[] start = {1900, 1, 1};
    private int[] end = {2100, 12, 31};
    private OnYearMonthDayPickListener pickListener;
    private OnWheelListener wheelListener;

    public DatePicker(Activity activity) {
        super(activity);
        yearWheel = addWheel();
        monthWheel = addWheel();
        dayWheel = addWheel();
        NumberPicker.Formatter twoDigits = value -> fillZero(value);
        monthWheel.setFormatter(twoDigits);
        dayWheel.setFormatter(twoDigits);
        yearWheel.setOnValueChangedListener((wheel, old, value) -> {
            fitRanges();
            if (wheelListener != null) {
                wheelListener.onYearWheeled(value - wheel.getMinValue(), getSelectedYear());
            }
        });
        monthWheel.setOnValueChangedListener((wheel, old, value) -> {
            fitRanges();
            if (wheelListener != null) {
                wheelListener.onMonthWheeled(value - wheel.getMinValue(), getSelectedMonth());
            }
        });
        dayWheel.setOnValueChangedListener((wheel, old, value) -> {
            if (wheelListener != null) {
                wheelListener.onDayWheeled(value - wheel.getMinValue(), getSelectedDay());
            }
        });
        fitRanges();
    }

    private static String fillZero(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public void setRangeStart(int year, int month, int day) {
        start = new int[]{year, month, day};
        fitRanges();
    }

    public void setRangeEnd(int year, int month, int day) {
        end = new int[]{year, month, day};
        fitRanges();
    }

    /** the wheels turned to the day, kept inside the range */
    public void setSelectedItem(int year, int month, int day) {
        yearWheel.setValue(year);
        fitRanges();
        monthWheel.setValue(month);
        fitRanges();
        dayWheel.setValue(day);
    }

    /**
     * Empty in this stub, so the choice has no effect; in the library's DatePicker it decides
     * whether turning a wheel resets the wheels after it to their first item.
     */
    public void setResetWhileWheel(boolean reset) {
    }

    /** each wheel's bounds follow the range and the days of the chosen month */
    private void fitRanges() {
        int year = yearWheel.getValue(), month = monthWheel.getValue(), day = dayWheel.getValue();
        yearWheel.setMaxValue(end[0]);
        yearWheel.setMinValue(start[0]);
        year = Math.max(start[0], Math.min(end[0], year));
        yearWheel.setValue(year);
        monthWheel.setMinValue(1);
        monthWheel.setMaxValue(12);
        monthWheel.setMinValue(year == start[0] ? start[1] : 1);
        monthWheel.setMaxValue(year == end[0] ? end[1] : 12);
        month = Math.max(monthWheel.getMinValue(), Math.min(monthWheel.getMaxValue(), month));
        monthWheel.setValue(month);
        int days = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        dayWheel.setMinValue(1);
        dayWheel.setMaxValue(31);
        dayWheel.setMinValue(year == start[0] && month == start[1] ? start[2] : 1);
        dayWheel.setMaxValue(year == end[0] && month == end[1] ? end[2] : days);
        dayWheel.setValue(Math.max(dayWheel.getMinValue(), Math.min(dayWheel.getMaxValue(), day)));
    }

    public String getSelectedYear() {
        return String.valueOf(yearWheel.getValue());
    }

    public String getSelectedMonth() {
        return fillZero(monthWheel.getValue());
    }

    public String getSelectedDay() {
        return fillZero(dayWheel.getValue());
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.pickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        this.wheelListener = listener;
    }

    @Override
    protected void onSubmit() {
        if (pickListener != null) {
            pickListener.onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay());
        }
    }
}
