/*
 * Shows the platform date picker, opened at a day/month/year text passed in the arguments or else
 * at today, and hands the picked date back as dd/MM/yyyy text. onAttach binds the host activity as
 * the listener. onCreateDialog builds the calendar, and onDateSet writes into that same calendar,
 * so onDateSet relies on onCreateDialog having run first.
 */
package py.com.personal.asteriscopdv.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {
    public static final String TAG = DatePickerDialog.class.getSimpleName();
    /**
     * Host activity, bound in onAttach; onDateSet calls it with the formatted date.
     */
    private OnCompleteListener mListener;
    public interface OnCompleteListener {
        void onComplete(String fecha);
    }
    private Calendar calendar;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();
        // Read as day/month/year split on "/": index 0 is the day, 1 the month counted from 1, and
        // 2 the year.
        String dateAsText = b.getString("dateAsText");

        /* Usar la fecha actual como fecha por defecto del dialogo */
        calendar = Calendar.getInstance();
        int year;
        int month;
        int day;

        if (dateAsText == null || dateAsText.compareTo("") == 0) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            String[] splitted = dateAsText.split("/");
            year = Integer.valueOf(splitted[2]);
            month = Integer.valueOf(splitted[1]) - 1; //Calendar se inicia en enero = 0
            day = Integer.valueOf(splitted[0]);
        }

        // Crear el dialogo selector de fecha y retornarlo
        return new android.app.DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
        calendar.set(Calendar.YEAR, selectedYear);
        calendar.set(Calendar.MONTH, selectedMonth);
        calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
        // Day and month are zero-padded to two digits, which is the same layout onCreateDialog
        // parses, so the result can be passed back in as dateAsText.
        String date = new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
        mListener.onComplete(date);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnCompleteListener) context;
        } catch (ClassCastException e) {
            // Rethrown with the context named, so a host without the interface fails when it
            // attaches rather than later, on selection.
            throw new
                    ClassCastException(context.toString() + " must implement OnCompleteListener");
        }
    }
}
