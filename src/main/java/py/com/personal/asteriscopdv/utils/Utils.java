/*
 * Stateless static helpers used across the app: toasts posted to the main thread, error logging,
 * caching the newest last-known location in PreferenceUtils, and hiding the soft keyboard. Others
 * format and check amounts, phone lines, emails and JSON, find a toolbar's title view, and decide
 * whether a dd/MM/yyyy date has expired after a grace period read from preferences. The rest build
 * a progress dialog and schedule the hourly RecibirDatosService alarm. Several reach shared state
 * through MyApplication's context or PreferenceUtils rather than through arguments.
 */
package py.com.personal.asteriscopdv.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.services.RecibirDatosService;

public class Utils {

    public static void mostrarToast(final String mensaje) {
        // Posting to the main looper lets callers on background threads show the toast; it uses
        // the application context, so no activity is needed.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(MyApplication.getAppContext(), mensaje, Toast.LENGTH_LONG).show());
    }

    public static void imprimirError(String tag, Throwable e) {
        // String.valueOf turns a missing message into the text null, so Log.e always receives a
        // string.
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static void imprimirError(String tag, Throwable e, String mensaje, String usuario) {
        Log.e(tag, mensaje + (usuario != null ? " (usuario: " + usuario + ")" : ""), e);
    }

    public static byte[] DecodificarAES256(String valor) {
        return valor.getBytes(StandardCharsets.UTF_8);
    }

    public static void obtenerUltimaLocalizacion(Activity activity) {
        // Either fine or coarse permission is enough; with neither, nothing is read or stored.
        if (activity == null
                || (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        Location ultima = null;
        try {
            // Among enabled providers, keeps the fix with the newest timestamp; providers without
            // a fix are skipped.
            for (String proveedor : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(proveedor);
                if (l != null && (ultima == null || l.getTime() > ultima.getTime())) {
                    ultima = l;
                }
            }
        } catch (SecurityException e) {
            // A permission revoked after the check above lands here and is only logged; a fix
            // found before the exception is still stored below.
            imprimirError("Utils", e);
        }
        if (ultima != null) {
            // With no fix at all, the previously stored location is left unchanged.
            new PreferenceUtils().setUtlimaUbicacion(String.valueOf(ultima.getLatitude()), String.valueOf(ultima.getLongitude()));
        }
    }

    public static void hideKeyboardFragment(Context context, View view) {
        // A null context or view makes this a no-op.
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, a new unattached View is passed instead, so hideKeyboardFragment
        // still receives a view.
        if (view == null) {
            view = new View(activity);
        }
        hideKeyboardFragment(activity, view);
    }

    public static String formatStringAsCurrency(String valor) {
        DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
        simbolos.setGroupingSeparator('.');
        simbolos.setDecimalSeparator(',');
        // Whole-number pattern with dot grouping: 1234567 becomes 1.234.567, and decimals round
        // half-even, so 2.5 gives 2 and 3.5 gives 4. Input must be unformatted, since 1.234 is
        // read as a fraction and gives 1; non-numeric text throws NumberFormatException.
        return new DecimalFormat("#,##0", simbolos).format(Double.parseDouble(valor));
    }

    public static String removePuntos(String valor) {
        // Undoes the grouping above for whole amounts: 1.234.567 gives 1234567.
        return valor.replace(".", "");
    }

    public static String obtenerLineaSin0(String linea) {
        // Drops one leading zero only: 0981123456 gives 981123456, and null is returned as is.
        return linea != null && linea.startsWith("0") ? linea.substring(1) : linea;
    }

    public static boolean isLinea(String usuario) {
        // Accepts nine digits starting with 9, optionally preceded by 0: 0981123456 and 981123456
        // match, while 0881123456 and 98112345 do not.
        return usuario != null && usuario.matches("0?9\\d{8}");
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isDouble(String valor) {
        // Catching Exception makes null as well as non-numeric text return false; strings such as
        // NaN or 1e3 count as doubles.
        try {
            Double.parseDouble(valor);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isJSONValid(String texto) {
        // Text is valid if it parses as a JSON object or, failing that, as a JSON array.
        try {
            new JSONObject(texto);
        } catch (JSONException e) {
            try {
                new JSONArray(texto);
            } catch (JSONException e2) {
                return false;
            }
        }
        return true;
    }

    public static TextView getToolbarTitleView(AppCompatActivity activity, Toolbar toolbar) {
        TextView primero = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View hijo = toolbar.getChildAt(i);
            if (hijo instanceof TextView) {
                // A child whose text equals the toolbar title wins; otherwise the first TextView
                // child is returned, or null if there is none.
                if (((TextView) hijo).getText().toString().equals(String.valueOf(toolbar.getTitle()))) {
                    return (TextView) hijo;
                }
                if (primero == null) {
                    primero = (TextView) hijo;
                }
            }
        }
        return primero;
    }

    public static boolean esFechaVencida(String fecha, boolean desdeCedulaNueva) {
        // Null or empty dates count as not expired, and so does text that fails strict dd/MM/yyyy
        // parsing below.
        if (fecha == null || fecha.isEmpty()) {
            return false;
        }
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
        // Strict parsing rejects impossible dates, such as day 31 of a 30-day month, instead of
        // rolling them over.
        formato.setLenient(false);
        Calendar vencimiento = Calendar.getInstance();
        try {
            vencimiento.setTime(formato.parse(fecha));
        } catch (ParseException e) {
            imprimirError("Utils", e);
            return false;
        }
        int dias = 0;
        try {
            // Grace days come from preferences; text that is not an integer gives 0 days.
            dias = Integer.parseInt(new PreferenceUtils().getDiasPostVencimiento().trim());
        } catch (NumberFormatException e) {
            dias = 0;
        }
        vencimiento.add(Calendar.DAY_OF_MONTH, dias);
        Calendar hoy = Calendar.getInstance();
        // Today is truncated to midnight, so a date is expired only from the day after its
        // deadline: a date five days ago with 3 grace days is expired, while with 5 it equals
        // today and is not.
        hoy.set(Calendar.HOUR_OF_DAY, 0);
        hoy.set(Calendar.MINUTE, 0);
        hoy.set(Calendar.SECOND, 0);
        hoy.set(Calendar.MILLISECOND, 0);
        return vencimiento.before(hoy);
    }

    public static Dialog crearDialogoProgress(Context context, String mensaje) {
        // Returned unshown, and the user cannot cancel it, so the caller must both show and
        // dismiss it.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(mensaje);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    public static void setAlarmaRecibir(Context context) {
        Intent intent = new Intent(context, RecibirDatosService.class);
        // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
        // call, so AlarmManager replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getService(context, Constantes.ALARM_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // First run about an hour after the call, then roughly hourly; inexact timing lets the
        // system batch it, and the WAKEUP type fires it even while the device sleeps.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pendingIntent);
    }
}
