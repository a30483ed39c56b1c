/*
 * A deposit form for a mobile line. The button checks that both fields are filled and then opens a
 * confirmation dialog. Confirmar starts DepositarTask with the line and amount. The task posts a
 * JSON request with the user's credentials and stores the parsed RespuestaWs in mRespuesta.
 * onPostExecute closes the progressDialog and shows the result in a second dialog whose Aceptar
 * button clears the form. pu is created in onCreateView, so that must happen before any task runs.
 */
package py.com.personal.asteriscopdv.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

public class DepositosFragment extends Fragment {

    private static final String TAG = DepositosFragment.class.getSimpleName();
    private EditText editTextLineaDepositar, editTextMonto;
    /**
     * Created in onCreateView and read by doInBackground for the line, key, notification number
     * and app version.
     */
    private PreferenceUtils pu;

    /**
     * Set to null at the start of each task, so an earlier deposit's reply is never shown again.
     */
    private RespuestaWs mRespuesta;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_depositos, container, false);
        pu = new PreferenceUtils();
        setHasOptionsMenu(true);

        TextView txtLineaDepositar = (TextView) rootView.findViewById(R.id.txtLineaDepositar);
        TextView txtMontoDepositar = (TextView) rootView.findViewById(R.id.txtMontoDepositar);

        editTextLineaDepositar = (EditText) rootView.findViewById(R.id.edit_text_linea_depositar);
        editTextMonto = (EditText) rootView.findViewById(R.id.edit_text_monto_depositar);

        Button btnDepositar = (Button) rootView.findViewById(R.id.button_depositar);

        FontUtils.setearFuente(getActivity(),btnDepositar,0);
        FontUtils.setearFuente(getActivity(),editTextLineaDepositar,0);
        FontUtils.setearFuente(getActivity(),editTextMonto,0);
        FontUtils.setearFuente(getActivity(),txtMontoDepositar,0);
        FontUtils.setearFuente(getActivity(),txtLineaDepositar,0);

        btnDepositar.setOnClickListener(view ->{
                // A field counts as empty only when its text is ""; a space-only value passes. The
                // line is checked first, so only one error shows at a time.
                if(editTextLineaDepositar.getText().toString().compareTo("") == 0)
                    editTextLineaDepositar.setError("Debe completar este campo");
                else if(editTextMonto.getText().toString().compareTo("") == 0)
                    editTextMonto.setError("Debe completar este campo");
                else{
                    MyApplication.getInstance().trackEvent("Billetera", "BotonDepositar");
                    // false makes this the confirmation form of the dialog. The message puts the
                    // formatted amount, then "Gs.", then the target line.
                    showDialogAlert(getString(R.string.confirmar_deposito_pregunta)
                            , getString(R.string.confirmar_deposito) + " " + Utils.formatStringAsCurrency(editTextMonto.getText().toString()) + "Gs. "+ getString(R.string.a_la_linea) + " " + editTextLineaDepositar.getText().toString() + "?"
                            ,false);
                }
        });
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // clear all menu items first
        menu.clear();
    }

    /**
     * aceptar picks the dialog type: true gives the result dialog with one Aceptar button that
     * clears the form; false gives Confirmar/Cancelar, and Confirmar starts the deposit.
     */
    private void showDialogAlert(String titulo, String mensaje, Boolean aceptar){
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(titulo);
        alertDialog.setMessage(mensaje);

        // Only a touch outside is blocked; the back key can still cancel the dialog as usual.
        alertDialog.setCanceledOnTouchOutside(false);

        if(aceptar){
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", (dialog, which) -> {
                dialog.dismiss();
                limpiarForm();
            });
        } else{
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirmar", (dialog, which) -> {
                // The fields are read at the moment of confirming and passed to the task as
                // info[0] (line) and info[1] (amount).
                new DepositarTask().execute(
                        editTextLineaDepositar.getText().toString(),
                        editTextMonto.getText().toString()
                );
                dialog.dismiss();
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> dialog.dismiss());
        }
        alertDialog.show();
    }

    private void limpiarForm(){
        editTextLineaDepositar.setText("");
        editTextMonto.setText("");
    }

    /**
     * Enviar solicitud de deposito
     */
    private class DepositarTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in a field so onPostExecute can dismiss it; setCancelable(false) keeps it up
            // until the task ends.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.enviando_solicitud_de) + " Giro..");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

        }

        @Override
        protected Integer doInBackground(String... info) {
            String telDeposito = info[0];
            String monto = info[1];
            mRespuesta = null;
            try {
                JSONObject objectParam = new JSONObject();
                // Each request needs the logged-in user's data, which pu must already hold.
                objectParam.put("usuario",String.valueOf(pu.getUsarioInfo().getNumero_linea()));
                // The stored key is decoded with Utils.DecodificarAES256 and then Base64-encoded;
                // Base64.DEFAULT adds line breaks, including a trailing newline, to the text that
                // is sent.
                objectParam.put("pin", Base64.encodeToString(Utils.DecodificarAES256(pu.getUsuarioLogueado().getClave()),Base64.DEFAULT));
                objectParam.put("telefono",pu.getNumeroNotificacion());
                objectParam.put("NUMERO_MOVIL",telDeposito);
                objectParam.put("MONTO",monto);
                objectParam.put("version",pu.getVersionApk());
                // Conectando con el servidor
                StringBuilder ruta = new StringBuilder();
                ruta.append("https://api.servicios.example/portal");
                ruta.append("/ventas/serviciofinanciero/deposito");
                Log.d(TAG, "Conectando con el servidor: " + ruta.toString());
                String respuesta=WebServices.post(ruta.toString(), objectParam.toString());
                Gson gson = new Gson();
                Type listType = new TypeToken<RespuestaWs>(){}.getType();
                mRespuesta= gson.fromJson(respuesta,listType);
                // A null parse (for example, an empty reply) is handled as a failure, just like an
                // exception.
                if(mRespuesta==null)
                    return -1;
            } catch (Exception e) {
                Log.e(TAG, "error al obtener la respuesta", e);
                return -1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            // Cerrando ProgressDialog
            progressDialog.dismiss();
            // The dialog is closed before this check. If the activity is gone, no result dialog is
            // built, because showDialogAlert needs getActivity().
            if (getActivity() == null) return;
            // 0 with a message shows the server's text. A null reply or missing message shows the
            // generic sms_resultado_operacion text. Either way the result dialog is the Aceptar
            // form, which clears the fields.
            if (result == 0 && mRespuesta != null && mRespuesta.getMensaje() != null) {
                showDialogAlert(getString(R.string.resultado_operacion), mRespuesta.getMensaje(),true);

            } else if (mRespuesta == null || mRespuesta.getMensaje() == null) {
                showDialogAlert(getString(R.string.resultado_operacion), getString(R.string.sms_resultado_operacion),true);
            }
        }
    }
}//DepositosFragment
