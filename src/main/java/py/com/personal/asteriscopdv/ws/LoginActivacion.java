/*
 * Logs in for the activation flow. It posts the stored IVR activation code and PIN, the
 * notification phone number, app version and location as JSON, then parses the reply into a
 * RespuestaWs wrapping a UsuarioInfo. Errors are only logged: the caller gets null when the call
 * or parsing throws or the body is empty, and otherwise the parsed response, whatever its code.
 */
package py.com.personal.asteriscopdv.ws;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Type;

import py.com.personal.asteriscopdv.models.UsuarioInfo;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;

public class LoginActivacion {

    private static final String TAG = LoginActivacion.class.getSimpleName();

    public static RespuestaWs<UsuarioInfo> loginActivacion() {
        PreferenceUtils preferences = new PreferenceUtils();
        RespuestaWs<UsuarioInfo> respuesta = null;

        try {
            StringBuilder sbUrl = new StringBuilder();

            sbUrl.append("https://ventas.example/ventasapp/ventas/activacion/login");

            Log.i(TAG, "Solicitando " + sbUrl);

            JSONObject json = new JSONObject();
            json.put("usuario", preferences.getCodigoIVRActivacion());
            // The activation PIN is kept encrypted in preferences. It is decrypted here and its
            // bytes are Base64-encoded before sending.
            json.put("pin", Base64.encodeToString(Utils.DecodificarAES256(preferences.getPinIVRActivacion()), Base64.DEFAULT));
            json.put("telefono", preferences.getNumeroNotificacion());
            json.put("version", preferences.getVersionApk());
            json.put("latitud", preferences.getLatitud());
            json.put("longitud", preferences.getLongitud());

            Log.i(TAG, "Iniciando peticion " + sbUrl);

            String result = WebServices.post(sbUrl.toString(), json.toString());
            Gson gson = new Gson();

            // The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
            // UsuarioInfo for the payload instead of a plain map.
            Type type = new TypeToken<RespuestaWs<UsuarioInfo>>() {
            }.getType();
            respuesta = gson.fromJson(result, type);

            if (respuesta == null) {
                Log.e(TAG, "Error: No se pudo establecer conexion con el servidor para login de activacion");

            } else if ((respuesta.getCodigo().compareTo("0")) != 0
                    && (respuesta.getCodigo().compareTo("-9999")) != 0) {
                Log.e(TAG, "Error: " + respuesta.getMensaje());

            }

        } catch (Exception e) {
            Utils.imprimirError(TAG, e);
        }
        return respuesta;
    }
}
