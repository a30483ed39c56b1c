/*
 * Reacts to the SMS Retriever broadcast. On a successful retrieval it pulls the first standalone
 * run of 4 to 8 digits out of the message text and hands it to a CodigoSMSAsyncTask; any other
 * broadcast or status ends without effect.
 */
package py.com.personal.asteriscopdv.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import py.com.personal.asteriscopdv.async.CodigoSMSAsyncTask;

/** Recibe el SMS del SMS Retriever (iniciado en IniciarSesionAsyncTask) y verifica el código que trae antes del hash de la app. */
public class SMSReceiver extends BroadcastReceiver {

    /**
     * Word boundaries keep the match whole: in "codigo 123456" it finds 123456, while a 9-digit
     * run such as 981123456 gives no match at all.
     */
    private static final Pattern CODIGO = Pattern.compile("\\b(\\d{4,8})\\b");

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Broadcasts with another action, or without extras, are ignored.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        // Any status other than success, such as a timeout, ends here without starting the task.
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            // A missing message body becomes an empty string, which simply finds no code.
            String mensaje = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, "");
            Matcher m = CODIGO.matcher(mensaje);
            if (m.find()) {
                // The application context is passed because it outlives this receiver call.
                new CodigoSMSAsyncTask(context.getApplicationContext()).execute(m.group(1));
            }
        }
    }
}
