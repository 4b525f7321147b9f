package au.id.mcdonalds.ixlavia;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Takes the date picked in SystemAddOutput_Activity's dialog 0 as the output date and shows it on
 * the date button.
 */
class SystemAddOutputDateListener implements DatePickerDialog.OnDateSetListener
{
    final SystemAddOutput_Activity owner;

    public SystemAddOutputDateListener(SystemAddOutput_Activity owner) { this.owner = owner; }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
	owner.year = year;
	// month is 0-based, as Calendar takes it.
	owner.month = month;
	owner.dayOfMonth = dayOfMonth;
	Calendar c = Calendar.getInstance();
	c.clear();
	c.set(year, month, dayOfMonth);
	owner.selectedDate = c.getTime();
	owner.refreshDateDisplay();
    }
}
