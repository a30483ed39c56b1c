/*
 * Fetches the logged-in user's loan profile from a remote endpoint on the IntentService worker
 * thread. The request sends the stored line number as usuario and the stored key as pin, together
 * with the app version. Gson maps the JSON reply into RespuestaPerfil. A reply with code "0" and
 * maxicarga info is saved to preferences, and the service then sends BROADCAST_ACTUALIZAR_PRESTAMO
 * so that listeners can refresh.
 */
package py.com.personal.asteriscopdv.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Type;

import py.com.personal.asteriscopdv.models.Perfil;
import py.com.personal.asteriscopdv.utils.Constantes;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaPerfil;
import py.com.personal.asteriscopdv.ws.WebServices;

public class PerfilPrestamoService extends IntentService {

	private final static String TAG = "PerfilPrestamoService";

	private PreferenceUtils pu;

	private RespuestaPerfil<Perfil> mRespuestaPerfil;
	public PerfilPrestamoService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Cleared at the start of every intent, so a reply kept from an earlier run is not read as
		// this run's result when the request is skipped or fails.
		mRespuestaPerfil = null;
		try {
			pu = new PreferenceUtils();
			// A missing user, missing user info or a line number of 0 skips the request and leaves
			// the reply null.
			if (pu.getUsuarioLogueado() == null || pu.getUsarioInfo() == null || pu.getUsarioInfo().getNumero_linea() == 0) {
				Log.e(TAG, "PerfilPrestamoService no se pudo obtener la información del usuario");
			} else {
				String linea = String.valueOf(pu.getUsarioInfo().getNumero_linea());
				String clave = pu.getUsuarioLogueado().getClave();
				JSONObject requestData = new JSONObject();
				requestData.put("usuario", linea);
				requestData.put("pin", clave);
				requestData.put("version", pu.getVersionApk());


				StringBuilder url = new StringBuilder("https://api.example/ventasapp" + "/ventas/maxicarga/perfil");

				Log.d(TAG, "Conectando con el servidor: " + url.toString());
				String response = WebServices.post(url.toString(), requestData.toString());

				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic Perfil argument, which a
				// plain class literal would lose to erasure.
				Type type = new TypeToken<RespuestaPerfil<Perfil>>() {}.getType();
				mRespuestaPerfil = gson.fromJson(response, type);

			}

		} catch (Exception e) {
			Utils.imprimirError(TAG, e);
		}

		// Only code "0" with non-null maxicarga info is stored and broadcast. Any other code ends
		// the run without a log line.
		if (mRespuestaPerfil == null || mRespuestaPerfil.getCodigo() == null) {
			Log.e(TAG, "PerfilPrestamoService con errores");
		} else if (mRespuestaPerfil.getCodigo().compareTo("0") == 0 && mRespuestaPerfil.getPerfil().getInfoMaxicarga() != null) {
			pu.recordarUsarioPerfil(mRespuestaPerfil.getPerfil());
			Intent i = new Intent(Constantes.BROADCAST_ACTUALIZAR_PRESTAMO);
			sendBroadcast(i);
			Log.i(TAG, "PerfilPrestamoService culminado");
		}
	}
}
