/*
 * Checks that a d/m/yyyy string, with one- or two-digit day and month, names a real calendar date,
 * including the leap-year rule.
 */
package py.com.personal.asteriscopdv.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateValidator {

    private static final Pattern PATRON = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})");
    /**
     * February allows 29 here; the leap-year test at the end rejects the 29th in other years.
     */
    private static final int[] DIAS_MES = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public boolean validate(String fecha) {
        if (fecha == null) return false;
        Matcher m = PATRON.matcher(fecha);
        if (!m.matches()) return false;
        int dia = Integer.parseInt(m.group(1));
        int mes = Integer.parseInt(m.group(2));
        int anho = Integer.parseInt(m.group(3));
        // Month outside 1 to 12, day 0, or a day beyond the month's maximum fails before the
        // leap-year test.
        if (mes < 1 || mes > 12 || dia < 1 || dia > DIAS_MES[mes - 1]) return false;
        boolean bisiesto = (anho % 4 == 0 && anho % 100 != 0) || anho % 400 == 0;
        // Day 29 of month 2 passes for a year divisible by 400, fails for one divisible by 100 but
        // not by 400, and fails for one not divisible by 4.
        return mes != 2 || dia <= 28 || bisiesto;
    }

}
