/*
 * Shows a 24-hour time picker starting at 0:00. It passes the chosen hours and minutes, with the
 * field id given to newInstance, to the host RecipeEditorActivity, so one fragment class can serve
 * any time field.
 */
package com.teltevio.androidapp.rcpeditor;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

public class TimePickerFragment extends DialogFragment 
							implements TimePickerDialog.OnTimeSetListener {

	static public String FRAGMENT_TAG = "TimePickerDialogFragment";
	
	private int timeFieldId;
	
	/**
	 * Create a new instance, providing the id of the time field
	 * as an argument.
	 */
	public static TimePickerFragment newInstance(int idTimeField) {
		TimePickerFragment f = new TimePickerFragment();

		Bundle args = new Bundle();
		args.putInt("idTimeField", idTimeField);
		f.setArguments(args);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Read from the arguments, which are restored when the fragment is recreated.
		timeFieldId = getArguments().getInt("idTimeField");
		return new TimePickerDialog(getActivity(), this, 0, 0, true);
	}

	/**
	 * The host must be a RecipeEditorActivity, otherwise the cast throws.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hours, int minutes) {
		((RecipeEditorActivity) getActivity()).showTime(timeFieldId, hours, minutes);
	}
	

}
