/*
 * Checks a user's PIN against a web service off the UI thread, then sends the user on according to
 * the reply. onPreExecute shows a progress dialog, doInBackground builds the request from the user
 * and the stored APK version, parses the JSON with Gson into a RespuestaWs of UsuarioInfo and
 * returns its numeric code, and onPostExecute dismisses the dialog and acts on that code. A zero
 * code with message "false" opens CambioPinFragment with the three inputs. Any other zero-code
 * reply marks the PIN verified and either starts the main screen or shows the caller's SMS dialog.
 */
package py.com.personal.asteriscopdv.async;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import py.com.personal.asteriscopdv.MainActivity;
import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.fragments.CambioPinFragment;
import py.com.personal.asteriscopdv.models.UsuarioInfo;
import py.com.personal.asteriscopdv.services.PerfilPrestamoService;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

public class VerificarPINAsyncTask extends AsyncTask<String, Integer, Integer> {

    private static final String TAG = VerificarPINAsyncTask.class.getSimpleName();
    private final FragmentActivity mContext;
    /**
     * Dialog owned by the caller; this task only shows it, on the success paths that do not go
     * straight to the main screen.
     */
    private final ProgressDialog smsProgressDialog;
    /**
     * Created in onPreExecute and left null when the activity was already finishing, which is why
     * onPostExecute checks it before dismissing.
     */
    private Dialog mDialog;
    private PreferenceUtils pu;
    private String clave;
    private String usuario;
    private String recordar;
    /**
     * Parsed reply kept for onPostExecute to read the message; null when the request threw or the
     * body did not parse.
     */
    private RespuestaWs<UsuarioInfo> mRespuesta;
    public VerificarPINAsyncTask(FragmentActivity action,ProgressDialog progressDialog) {
        mContext = action;
        smsProgressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mContext != null && !mContext.isFinishing()) {
            mDialog = ProgressDialog.show(mContext, "Personal Ventas", mContext.getResources().getString(R.string.verificar_pin), true);
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Expects at least three parameters in this order: user, key, remember flag; these reads
        // sit outside the try, so fewer parameters throw instead of returning -1.
        usuario = params[0];
        clave = params[1];
        recordar = params[2];

        try {
            pu = new PreferenceUtils();
            StringBuilder url = new StringBuilder("https://www.pdv.example/personalventas/ventas/autenticacion/verificarpinunificado/");
            // The path ends with the user and the APK version from preferences, e.g. user 0981 and
            // version 12 give .../verificarpinunificado/0981/12.
            url.append(usuario).append("/").append(pu.getVersionApk());
            Log.d(TAG, "Conectando con el servidor: " + url.toString());
            String respuesta = WebServices.get(url.toString());
            mRespuesta = new Gson().fromJson(respuesta, new TypeToken<RespuestaWs<UsuarioInfo>>() {}.getType());
            // A non-numeric code makes Integer.valueOf throw NumberFormatException, which the
            // catch turns into -1 just like a missing reply.
            if (mRespuesta != null && mRespuesta.getCodigo() != null) {
                return Integer.valueOf(mRespuesta.getCodigo());
            } else {
                return -1;
            }

        } catch (Exception ex) {
            Utils.imprimirError(TAG, ex, "Error al obtener la respuesta", usuario);
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        try {
            // Dismissal is wrapped because the window may already be gone; mDialog is cleared in
            // every case so the task stops holding it.
            if (mDialog != null && mContext != null && !mContext.isFinishing() && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception ignored) {

        } finally {
            mDialog = null;
        }

        // Any non-zero code, including the -1 used for failures, shows a toast with the server
        // message when there is one.
        if (integer != 0) {
            if (mRespuesta != null && mRespuesta.getMensaje() != null) {
                Utils.mostrarToast("Error: " + mRespuesta.getMensaje());
            } else {
                Utils.mostrarToast("No se pudo verificar el PIN");
            }
        } else {
            // mRespuesta is non-null here because a zero code can only come from a parsed reply;
            // the comparison ignores case.
            if ("false".equalsIgnoreCase(mRespuesta.getMensaje())) {

                Fragment fragmento = new CambioPinFragment();
                Bundle args = new Bundle();
                args.putString("Usuario", usuario);
                args.putString("Clave", clave);
                args.putString("Recordar", recordar);
                fragmento.setArguments(args);
                // Replaces the login container, adds to the back stack and commits allowing state
                // loss, so it does not throw if the activity state was already saved.
                mContext.getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.frame_container_login, fragmento).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();

            } else {
                // pu was created in doInBackground before any zero code could be returned, so it
                // is set here.
                pu.setPINVerificado(true);

                // && binds tighter than ||, so the main screen opens when the SMS-received flag
                // agrees with Utils.isLinea: a line user who got the SMS, or a non-line user who
                // did not.
                if (Utils.isLinea(usuario) && pu.getSmsRecibido() || !Utils.isLinea(usuario) && !pu.getSmsRecibido()){
                    iniciarMain();
                }else if (pu.isUsuarioRecordado() && !pu.getSmsRecibido()) {
                    if(mContext != null && !mContext.isFinishing() && smsProgressDialog !=null){
                        smsProgressDialog.show();
                    }
                } else {
                    if(mContext != null && !mContext.isFinishing() && smsProgressDialog !=null){
                        smsProgressDialog.show();
                    }
                }

            }
        }
    }

    /**
     * Starts PerfilPrestamoService, then opens MainActivity with CLEAR_TOP and finishes the
     * current activity.
     */
    private void iniciarMain() {
        Intent servicio = new Intent(mContext, PerfilPrestamoService.class);
        mContext.startService(servicio);
        Intent main = new Intent(mContext, MainActivity.class);
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(main);
        mContext.finish();
    }
}
