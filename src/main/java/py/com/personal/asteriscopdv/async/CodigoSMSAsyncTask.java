/*
 * Checks an SMS code for the logged-in line against a remote endpoint and announces the result
 * through a local broadcast. doInBackground reduces the outcome to a status: 0 when the server
 * code is "0", -1 for a null parse, -2 for any other or missing code, and -3 on an exception.
 * onPostExecute sends "SmsMessage.intent.MAIN" with a boolean "sms" extra and logs the error text
 * on failure.
 */
package py.com.personal.asteriscopdv.async;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Type;

import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

public class CodigoSMSAsyncTask extends AsyncTask<String, Integer, Integer> {

    private static final String TAG = CodigoSMSAsyncTask.class.getSimpleName();
    private final Context context;

    public CodigoSMSAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(String... params) {

        String codigo = params[0];
        try {
            PreferenceUtils pu = new PreferenceUtils();
            // Construye el objeto JSON de la Request
            JSONObject json = new JSONObject();
            // The line sent is the user name of the stored logged-in user.
            json.put("linea", pu.getUsuarioLogueado().getUsuario());
            json.put("codigo", codigo);
            json.put("version", pu.getVersionApk());
            // Envia el request al ws
            String url = "https://api.example/pdv/ventas/autenticacion/verificarcodigo";
            Log.d(TAG, "Conectando con el servidor: " + url);
            String webResponse = WebServices.post(url, json.toString());
            // Obtiene la response del request al ws
            Type typeToken = new TypeToken<RespuestaWs>(){}.getType();
            RespuestaWs respuesta = new Gson().fromJson(webResponse, typeToken);

            // Gson returns null for null or empty input, so an empty body lands here.
            if (respuesta == null) {
                return -1;
            } else if (respuesta.getCodigo() != null && respuesta.getCodigo().compareTo("0") == 0) {
                return 0;
            } else {
                // Any non-zero or missing code becomes -2, which is later reported as an expired
                // code whatever the server said.
                return -2;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // Every exception, including network errors, maps to -3 and is logged as a parse
            // error.
            return -3;
        }
    }

    @Override
    protected void onPostExecute(Integer codigo) {
        super.onPostExecute(codigo);

        String error = null;
        Intent intent = new Intent("SmsMessage.intent.MAIN");
        // doInBackground returns only these four values. Case 0 broadcasts true, and each other
        // case sets an error that the block below broadcasts as false.
        switch (codigo) {
            case -1:
                error = "Error al obtener la respuesta";
                break;
            case -2:
                error = "Código expirado";
                break;
            case -3:
                error = "Error al parsear la respuesta";
                break;
            case 0:
                intent.putExtra("sms", true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                break;
        }
        if (error != null) {
            Log.e(TAG, error);
            intent.putExtra("sms", false);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
