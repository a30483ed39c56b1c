/*
 * Converts between Date and String using a fixed set of patterns chosen through the Format enum.
 * The formatters are shared static SimpleDateFormat instances set to Locale.US, so the output
 * doesn't change with the device language. parse and format mirror each other case by case: both
 * return null for null or empty input, and parse also returns null after it logs a ParseException.
 * Two raw pattern strings are public for callers that build their own formatters.
 */
package py.com.personal.asteriscopdv.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final String TAG = DateUtils.class.getSimpleName();

    private static final SimpleDateFormat dateViewFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    /**
     * Puts year, month and day in that order with no separators, so stored values sort in date
     * order when compared as plain text.
     */
    private static final SimpleDateFormat dateStoreFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);

    private static final SimpleDateFormat timeViewFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private static final SimpleDateFormat timeStoreFormat = new SimpleDateFormat("HHmmss", Locale.US);

    private static final SimpleDateFormat dateTimeViewFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
    /**
     * Year-first with milliseconds, so stored timestamps keep sub-second precision and sort as
     * text.
     */
    private static final SimpleDateFormat dateTimeStoreFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * Backs DATE_TIME_SQLITE. The pattern has no time fields, so parsing or formatting through it
     * drops the time of day.
     */
    private static final SimpleDateFormat dateSqliteFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final String formatoObtenerReserva = "yyyy-MM-dd";
    public static final String formatoFechaCita = "yyyy-MM-dd HH:mm:ss";
    private static final SimpleDateFormat dateAniversarioFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    /**
     * Regula formatos
     */
    private static final SimpleDateFormat dateRegulaFormat = new SimpleDateFormat("dd/MM/yy", Locale.US);
    /**
     * Both patterns have two-digit years, which SimpleDateFormat places within 80 years before and
     * 20 years after the moment the formatter was created. This variant puts the month before the
     * day.
     */
    private static final SimpleDateFormat dateRegulaFormatVenc = new SimpleDateFormat("MM/dd/yy", Locale.US);

    public static final SimpleDateFormat sdfCompleto = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

    /**
     * Analiza un String y luego retorna un objeto Date.
     *
     * @param string La cadena de texto que se debe analizar
     * @param type El tipo de parseo a utilizar
     *
     * @return Objeto Date con el string parseado con el formato indicado
     */
    public static Date parse(String string, Format type) {

        // TextUtils.isEmpty treats null and "" the same way, so both return null before any format
        // is tried.
        if (TextUtils.isEmpty(string)) { return null; }

        try {
            // An enum value with no case here skips the switch and reaches the final null return.
            switch (type) {

                case DATE_VIEW:
                    return dateViewFormat.parse(string);
                case DATE_STORE:
                    return dateStoreFormat.parse(string);
                case TIME_VIEW:
                    return timeViewFormat.parse(string);
                case TIME_STORE:
                    return timeStoreFormat.parse(string);
                case DATE_TIME_VIEW:
                    return dateTimeViewFormat.parse(string);
                case DATE_TIME_STORE:
                    return dateTimeStoreFormat.parse(string);
                case DATE_TIME_SQLITE:
                    return dateSqliteFormat.parse(string);

                case DATE_VER_ANIVERSARIO:
                    return dateAniversarioFormat.parse(string);

                case DATE_REGULA_RESULT:
                    return dateRegulaFormat.parse(string);

                case DATE_REGULA_RESULT_FECHA_VENC:
                    return dateRegulaFormatVenc.parse(string);
            }

        } catch (ParseException e) {
            // A parse failure is logged and becomes null, so callers can't tell badly formed text
            // apart from empty input.
            Utils.imprimirError(TAG, e);
        }

        return null;
    }

    /**
     * Analiza un objeto Date y luego retorna un String.
     *
     * @param date Objeto Date que se desea parsear
     * @param type Tipo de formato al que se quiere convertir el objeto Date
     *
     * @return Cadena de texto con el formato indicado
     */
    public static String format(Date date, Format type) {

        // Returns null for a null date, mirroring parse's result for empty text.
        if (date == null) { return null; }

        switch (type) {

            case DATE_VIEW:
                return dateViewFormat.format(date);
            case DATE_STORE:
                return dateStoreFormat.format(date);
            case TIME_VIEW:
                return timeViewFormat.format(date);
            case TIME_STORE:
                return timeStoreFormat.format(date);
            case DATE_TIME_VIEW:
                return dateTimeViewFormat.format(date);
            case DATE_TIME_STORE:
                return dateTimeStoreFormat.format(date);
            case DATE_TIME_SQLITE:
                return dateSqliteFormat.format(date);
            case DATE_VER_ANIVERSARIO:
                return dateAniversarioFormat.format(date);
            case DATE_REGULA_RESULT:
                return dateRegulaFormat.format(date);
            case DATE_REGULA_RESULT_FECHA_VENC:
                return dateRegulaFormatVenc.format(date);
            default:
                return null;
        }
    }

    /**
     * Uses the same pattern as DATE_TIME_VIEW, but through the public sdfCompleto instance and
     * with no null check.
     */
    public static String fechaCompletaATexto(Date date){
    	return sdfCompleto.format(date);
    }

    /**
     * Define los tipos de parseo disponibles
     */
    public enum Format { DATE_VIEW, DATE_STORE, TIME_VIEW, TIME_STORE, DATE_TIME_STORE,
                         DATE_TIME_VIEW, DATE_TIME_SQLITE, DATE_VER_ANIVERSARIO, DATE_REGULA_RESULT, DATE_REGULA_RESULT_FECHA_VENC }
}
