/*
 * Changes a user's PIN through a remote authentication endpoint on a background thread and reports
 * the result on the UI thread. The caller passes the user, current PIN, remember flag, new PIN and
 * an open-main flag, optionally followed by latitude and longitude. doInBackground stores several
 * of these in fields because onPostExecute reads them later. onPreExecute shows the progress
 * dialog that onPostExecute dismisses. On response code 0 the new credentials are saved and a
 * dialog lists the products that share the PIN; accepting it can reopen the main screen.
 */
package py.com.personal.asteriscopdv.async;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Type;

import py.com.personal.asteriscopdv.MainActivity;
import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.models.UsuarioInfo;
import py.com.personal.asteriscopdv.services.PerfilPrestamoService;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

public class CambiarPINAsyncTask extends AsyncTask<String, Integer, Integer> {

    private static final String TAG = CambiarPINAsyncTask.class.getSimpleName();

    private final AppCompatActivity mContext;
    private Dialog mDialog;
    /**
     * Set in doInBackground and read in onPostExecute for the server's error message; stays null
     * when the request or parsing fails before assignment.
     */
    private RespuestaWs<UsuarioInfo> mRespuesta;
    /**
     * Created in doInBackground and reused in onPostExecute to save the credentials.
     */
    private PreferenceUtils pu;
    private String usuario;
    private String pin;
    private String recordar;
    private String iniciarMain;
    private String longitud;
    private String latitud;

    public CambiarPINAsyncTask(AppCompatActivity context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Muestra el dialogo de espera, bloquea la interfaz
        mDialog = ProgressDialog.show(mContext, "Personal Ventas", mContext.getResources().getString(R.string.actualizar_pin), true);
    }

    @Override
    protected Integer doInBackground(String... params) {

        usuario = params[0];
        String actual = params[1];
        recordar = params[2];
        pin = params[3];
        iniciarMain = params[4];
        // Coordinates are read only when more than five params are given, from indices 5 and 6.
        if(params.length > 5) {
            latitud = params[5];
            longitud = params[6];
        }
        try {
            pu = new PreferenceUtils();
            // Construye el objeto JSON de la Request
            JSONObject json = new JSONObject();
            json.put("usuario", usuario);
            json.put("pinActual", actual);
            json.put("pinNuevo", pin);
            json.put("version", pu.getVersionApk());
            // Without coordinates both keys are still sent, as JSON null, so the body always
            // carries them.
            if(params.length > 5) {
                json.put("latitud", latitud);
                json.put("longitud", longitud);
            } else {
                json.put("latitud", JSONObject.NULL);
                json.put("longitud", JSONObject.NULL);
            }
            // Envia el request al ws
            StringBuilder urlReq = new StringBuilder("https://api.example/pdv" + "/ventas/autenticacion/pinunificado");
            Log.d(TAG, "Conectando con el servidor: " + urlReq.toString());
            String webResponse = WebServices.post(urlReq.toString(), json.toString());
            // Obtiene la respuesta del request al ws
            Type typeToken = new TypeToken<RespuestaWs<UsuarioInfo>>() {
            }.getType();
            mRespuesta = new Gson().fromJson(webResponse, typeToken);
            if (mRespuesta != null && mRespuesta.getCodigo() != null) {
                // The code arrives as a string: "0" becomes 0 (success) and "3" becomes 3. A
                // non-numeric code throws NumberFormatException, which the catch below turns into
                // -1.
                return Integer.valueOf(mRespuesta.getCodigo());
            } else {
                return -1;
            }
        } catch (Exception e) {
            // Network, JSON and parsing failures all return -1, the same value as a missing code,
            // so onPostExecute cannot tell them apart.
            Log.e(TAG, "error al obtener la respuesta", e);
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer codigo) {
        super.onPostExecute(codigo);

        // Oculta el dialogo de espera
        mDialog.dismiss();
        // Only 0 counts as success; -1 and every server code show a toast, preferring the server's
        // message when one was parsed.
        if (codigo != 0) {
            // Muestra el mensaje de error
            if (mRespuesta != null && mRespuesta.getMensaje() != null) {
                Utils.mostrarToast("Error: " + mRespuesta.getMensaje());
            } else {
                Utils.mostrarToast("No se pudo actualizar el PIN");
            }
        } else {
            // The remember flag matches "true" in any letter case.
            if(recordar.equalsIgnoreCase("true")) {
                pu.setUsuarioLogueado(usuario, pin, true);
            } else {
                pu.setUsuarioLogueado(usuario, pin, false);
            }

            pu.setPINVerificado(true);

            PreferenceUtils pu = new PreferenceUtils();
            UsuarioInfo usarioInfo = pu.getUsarioInfo();
            // With Maxicarga and Activador set to "S" and Enviospersonal not, this builds "
            // Maxicarga y Activaciones ". All three give " Maxicarga, Billetera Personal y
            // Activaciones ". None gives an empty list.
            String products = "";
            if(usarioInfo.getMaxicarga() != null && usarioInfo.getMaxicarga().compareTo("S") == 0) {
                products += " Maxicarga";
            }

            if(usarioInfo.getEnviospersonal() != null && usarioInfo.getEnviospersonal().compareTo("S") == 0) {
                if(products.compareTo("") == 0) {
                    products += " Billetera Personal";
                } else {
                    products += ", Billetera Personal";
                }
            }
            if(usarioInfo.getActivador() != null && usarioInfo.getActivador().compareTo("S") == 0) {
                if(products.compareTo("") == 0) {
                    products += " Activaciones";
                } else {
                    products += " y Activaciones ";
                }
            }
            AlertDialog alert = new AlertDialog.Builder(mContext).create();
            alert.setTitle(R.string.resultado_operacion);
            CharSequence text = mContext.getApplicationContext().getResources().getText(R.string.info_resultado_operacion);
            alert.setMessage(text + " " + products + " con el mismo PIN");
            // Not cancelable, so the Aceptar button is the only way to close it and the only path
            // to iniciarMain.
            alert.setCancelable(false);

            alert.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar",
                    (dialog, which) -> {
                        dialog.dismiss();
                        // Unlike the remember flag, this comparison is case-sensitive, so only
                        // exactly "true" opens the main screen.
                        if(iniciarMain.compareTo("true") == 0) {
                            iniciarMain();
                        }
                    });

            alert.show();
        }
    }

    /**
     * Starts PerfilPrestamoService and then MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which
     * removes activities above an existing MainActivity. It then finishes the calling activity.
     */
    private void iniciarMain() {

        Intent serviceIntent = new Intent(mContext, PerfilPrestamoService.class);
        mContext.startService(serviceIntent);

        Intent intentLogin = new Intent(mContext, MainActivity.class);
        intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intentLogin);
        mContext.finish();
    }
}
