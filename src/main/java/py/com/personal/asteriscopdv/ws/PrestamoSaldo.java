/*
 * Requests a balance loan for the logged-in user. It posts the line number, the decrypted and
 * Base64-encoded PIN, the amount, app version and location as JSON, then parses the reply into a
 * RespuestaPerfil. Null comes back when the request or parsing throws or the body is empty.
 * Otherwise the parsed response is returned, and a code other than "0" logs the server message.
 */
package py.com.personal.asteriscopdv.ws;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;

public class PrestamoSaldo {

    private static final String TAG = "PrestamoSaldo";

    /**
     * monto is sent exactly as given, as a string, with no format or range checks before the post.
     */
    public static RespuestaPerfil prestamoSaldo(String monto) {
        PreferenceUtils preferences = new PreferenceUtils();
        RespuestaPerfil respuesta = null;

        try {
            StringBuilder sbUrl = new StringBuilder();
            sbUrl.append("https://ventas.example/ventasapp/ventas/maxicarga/prestamo");

            Log.i(TAG, "Solicitando " + sbUrl);

            JSONObject json = new JSONObject();
            json.put("usuario", preferences.getUsarioInfo().getNumero_linea());
            json.put("pin", Base64.encodeToString(Utils.DecodificarAES256(preferences.getUsuarioLogueado().getClave()), Base64.DEFAULT));
            json.put("monto", monto);
            json.put("version", preferences.getVersionApk());
            json.put("latitud", preferences.getLatitud());
            json.put("longitud", preferences.getLongitud());

            Log.i(TAG, "Iniciando peticion " + sbUrl);

            String result = WebServices.post(sbUrl.toString(), json.toString());
            Gson gson = new Gson();

            respuesta = gson.fromJson(result, RespuestaPerfil.class);

            if (respuesta == null) {
                Log.e(TAG, "Error: No se pudo establecer conexion con el servidor para la consulta de saldo");

            } else if (!respuesta.getCodigo().equals("0")) {
                Log.e(TAG, "Error: " + respuesta.getMensaje());
            }

        } catch (Exception e) {
            Utils.imprimirError(TAG, e);
        }

        return respuesta;
    }

}
