/*
 * Restricts numeric text input to a range of ints. Each edit is applied to a copy of the current
 * text, and the edit is accepted only if the result parses as an int that lies within the bounds.
 */
package py.com.personal.asteriscopdv.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    private static final String TAG = InputFilterMinMax.class.getSimpleName();
    private final int min, max;

    /**
     * Both bounds go through parseInt, so text that is not numeric throws NumberFormatException
     * during construction.
     */
    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    private InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    //previene errores de NumberFormatException
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            int input;
            // Builds the text as it would look after the edit; for example, with bounds 1 to 100,
            // typing 5 after 10 gives 105 and the edit is rejected. Clearing the field gives an
            // empty string, which fails to parse and is rejected too.
            input = Integer.parseInt(dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            if (isInRange(min, max, input))
                return null;

        } catch (NumberFormatException nfe) {
            Utils.imprimirError(TAG, nfe);
        }
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // The bounds may be given in either order; both ends are inclusive.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
