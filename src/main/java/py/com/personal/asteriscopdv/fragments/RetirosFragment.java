/*
 * Runs a two-step withdrawal form: the user verifies a destination line, then confirms an amount
 * and, if asked, a PIN. VerificarLineaTask posts the line to the pedirpin endpoint, and its reply
 * decides which extra fields appear. The transfer button opens a confirmation dialog through
 * showDialogAlert, whose Confirmar button starts TransferirTask against the retiro endpoint. The
 * result then appears in an Aceptar-only dialog that resets the form. Both tasks write the shared
 * mRespuesta field on a background thread and read it in onPostExecute on the UI thread, so
 * transfer controls appear only after a verification reply.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class RetirosFragment extends Fragment {

    private static final String TAG = RetirosFragment.class.getSimpleName();

    private Button botonVerificar;

    private RelativeLayout contenedorProgressBar;

    private LinearLayout contenedorPin;

    private LinearLayout contenedorMonto;

    private RelativeLayout contenedorTransferir;

    private EditText editTextLineaRetiro;

    private EditText editTextPin;

    private EditText editTextMonto;

    private PreferenceUtils pu;

    /**
     * Last parsed server reply, shared by both tasks. Each doInBackground sets it to null before
     * calling the server, so a reply from an earlier call cannot reach the next onPostExecute.
     */
    private RespuestaWs mRespuesta;

    /**
     * Created in TransferirTask.onPreExecute and dismissed at the start of its onPostExecute.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View inflaterView = inflater.inflate(R.layout.fragment_retiros,
                container, false);
        pu = new PreferenceUtils();

        // Needed so onCreateOptionsMenu below is called at all; that method empties the menu while
        // this fragment is shown.
        setHasOptionsMenu(true);

        TextView textLineaRetiro = (TextView) inflaterView.findViewById(R.id.txtLineaRetiro);
        TextView textPin = (TextView) inflaterView.findViewById(R.id.txtPin);
        TextView textMonto = (TextView) inflaterView.findViewById(R.id.txtMonto);
        botonVerificar = (Button) inflaterView.findViewById(R.id.button_verificar_linea_retiro);
        Button botonTransferir = (Button) inflaterView.findViewById(R.id.button_transferir);
        Button botonBorrarCampos = (Button) inflaterView.findViewById(R.id.button_borrarcampos);

        contenedorPin = (LinearLayout) inflaterView.findViewById(R.id.contenedor_pin);
        contenedorMonto = (LinearLayout) inflaterView.findViewById(R.id.contenedor_monto);
        contenedorTransferir = (RelativeLayout) inflaterView.findViewById(R.id.contenedor_transferir);
        contenedorProgressBar = (RelativeLayout) inflaterView.findViewById(R.id.contenedor_progress_bar);

        editTextLineaRetiro = (EditText) inflaterView.findViewById(R.id.edit_text_linea_retiro);
        editTextPin = (EditText) inflaterView.findViewById(R.id.edit_text_pin);
        editTextMonto = (EditText) inflaterView.findViewById(R.id.edit_text_monto);

        // seteamos las fuentes
        FontUtils.setearFuente(getActivity(), editTextLineaRetiro, 0);
        FontUtils.setearFuente(getActivity(), editTextPin, 0);
        FontUtils.setearFuente(getActivity(), editTextMonto, 0);
        FontUtils.setearFuente(getActivity(), textLineaRetiro, 0);
        FontUtils.setearFuente(getActivity(), textPin, 0);
        FontUtils.setearFuente(getActivity(), textMonto, 0);
        FontUtils.setearFuente(getActivity(), botonVerificar, 0);
        FontUtils.setearFuente(getActivity(), botonTransferir, 1);
        FontUtils.setearFuente(getActivity(), botonBorrarCampos, 0);


        botonVerificar.setOnClickListener(v -> {

            // compareTo("") != 0 only rejects an empty string, so input made only of spaces still
            // goes to the server.
            if (editTextLineaRetiro.getText() != null && editTextLineaRetiro.getText().toString().compareTo("") != 0) {

                MyApplication.getInstance().trackEvent("Billetera", "BotonVerificarRetiros");

                editTextLineaRetiro.setError(null);

                // The amount and PIN from an earlier verification are cleared so they cannot carry
                // over to a new line.
                editTextMonto.setText("");
                editTextPin.setText("");
                // Hiding the button and locking the line field stops the line from changing
                // mid-request; onPostExecute or limpiarForm restore both.
                botonVerificar.setVisibility(View.GONE);
                editTextLineaRetiro.setEnabled(false);
                // The task runs asynchronously and its onPostExecute also runs on the UI thread,
                // so the visibility changes below are always applied before the reply can show any
                // container again.
                new VerificarLineaTask().execute(editTextLineaRetiro.getText().toString());

                contenedorPin.setVisibility(View.GONE);
                contenedorMonto.setVisibility(View.GONE);
                contenedorTransferir.setVisibility(View.GONE);
                contenedorProgressBar.setVisibility(View.VISIBLE);

            } else {
                editTextLineaRetiro.setError("Debe Ingresar un número de línea");
            }
        });

        botonTransferir.setOnClickListener(v -> {
            MyApplication.getInstance().trackEvent("Billetera", "BotonTransferirRetiros");

            // An empty accion makes the Confirmar button run TransferirTask rather than clear the
            // form. The question shows the amount through Utils.formatStringAsCurrency, but the
            // raw field text is what gets sent.
            showDialogAlert(getString(R.string.confirmar_retiro_pregunta), getString(
                    R.string.confirmar_retiro) + " " + Utils.formatStringAsCurrency(editTextMonto.getText().toString()) + "Gs. " + getString(R.string.a_la_linea) + " " + editTextLineaRetiro.getText().toString() + "?", false, "");
        });

        botonBorrarCampos.setOnClickListener(v -> {
            MyApplication.getInstance().trackEvent("Billetera", "BotonBorrarRetiros");

            // The "borrado" action tells showDialogAlert's Confirmar button to clear the form
            // instead of transferring.
            showDialogAlert(getString(R.string.confirmacion_borrar_campos), getString(
                    R.string.borrar_campos), false, "borrado");
        });
        return inflaterView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already placed in the menu, including items added by the host
        // activity.
        menu.clear();
    }

    /**
     * With soloAceptar true the dialog shows one Aceptar button that also clears the form (used
     * for results). Otherwise it shows Confirmar and Cancelar, and accion picks what Confirmar
     * does. soloAceptar is a boxed Boolean, so a null argument would throw when unboxed.
     */
    private void showDialogAlert(String titulo, String mensaje, Boolean soloAceptar, String accion) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(titulo);
        alertDialog.setMessage(mensaje);
        // Touching outside the dialog does not close it, so the user has to pick a button.
        alertDialog.setCanceledOnTouchOutside(false);
        if (soloAceptar) {
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", (dialog, which) -> {
                dialog.dismiss();
                limpiarForm();
            });
        } else {
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirmar", (dialog, which) -> {
                if (accion.compareTo("borrado") == 0) {
                    limpiarForm();
                } else {
                    // Line, PIN and amount are read when Confirmar is pressed, not when the dialog
                    // was built.
                    new TransferirTask().execute(editTextLineaRetiro.getText().toString(), editTextPin.getText().toString(), editTextMonto.getText().toString());
                }
                dialog.dismiss();
            });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> dialog.dismiss());
        }

        alertDialog.show();
    }

    /**
     * Only the line text is cleared here. PIN and amount text stay but are hidden, and the next
     * verification empties them.
     */
    private void limpiarForm() {
        editTextLineaRetiro.setText("");
        editTextLineaRetiro.setEnabled(true);
        botonVerificar.setVisibility(View.VISIBLE);
        contenedorPin.setVisibility(View.GONE);
        contenedorMonto.setVisibility(View.GONE);
        contenedorTransferir.setVisibility(View.GONE);
    }


    private class VerificarLineaTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {

            String lineaVerificar = params[0];

            mRespuesta = null;
            try {

                JSONObject parametros = new JSONObject();
                parametros.put("lineaVerificar", lineaVerificar);
                // The caller is identified by the line number in the stored user info. The pin
                // value is the byte result of Utils.DecodificarAES256 on the stored password,
                // encoded with Base64.DEFAULT, which wraps long output and ends with a newline.
                parametros.put("usuario", String.valueOf(pu.getUsarioInfo().getNumero_linea()));
                parametros.put("pin", Base64.encodeToString(Utils.DecodificarAES256(pu.getUsuarioLogueado().getClave()), Base64.DEFAULT));
                parametros.put("version", pu.getVersionApk());

                StringBuilder url = new StringBuilder("https://www.pdv.example/ventasapi" + "/ventas" + "/serviciofinanciero/pedirpin");

                // llamada al servicio
                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                String serverResponseContent = WebServices.post(url.toString(), parametros.toString());

                Gson gson = new Gson();
                Type respuestaType = new TypeToken<RespuestaWs>() {
                }.getType();

                // Gson returns null for an empty reply body, which is turned into -1 below.
                mRespuesta = gson.fromJson(serverResponseContent, respuestaType);

                if (mRespuesta == null)
                    return -1;
            } catch (Exception ex) {
                Log.e(TAG, "error al obtener la respuesta", ex);
                return -1;
            }

            // Zero only means a reply was parsed; whether the line is valid is decided from its
            // message in onPostExecute.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

            contenedorProgressBar.setVisibility(View.GONE);

            // result == 0 implies mRespuesta is non-null, so the left operand must be tested first
            // to avoid a null dereference.
            if (result == 0 && mRespuesta.getMensaje() != null) {
                // The message acts as a flag, compared case-insensitively. "false" shows only the
                // amount and transfer button; "true" also shows the PIN field.
                if (mRespuesta.getMensaje().compareToIgnoreCase("false") == 0) {
                    contenedorMonto.setVisibility(View.VISIBLE);
                    contenedorTransferir.setVisibility(View.VISIBLE);
                } else if (mRespuesta.getMensaje().compareToIgnoreCase("true") == 0) {
                    contenedorPin.setVisibility(View.VISIBLE);
                    contenedorMonto.setVisibility(View.VISIBLE);
                    contenedorTransferir.setVisibility(View.VISIBLE);
                } else {
                    editTextLineaRetiro.setEnabled(true);
                    botonVerificar.setVisibility(View.VISIBLE);
                    editTextLineaRetiro.setError("Error al verificar la línea");
                }
            } else {
                editTextLineaRetiro.setEnabled(true);
                botonVerificar.setVisibility(View.VISIBLE);
                editTextLineaRetiro.setError("Error al verificar la línea");
            }

            contenedorProgressBar.setVisibility(View.GONE);
        }
    }

    private class TransferirTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.enviando_solicitud_de) + " Retiro...");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {

            String linea = params[0];
            String pin = params[1];
            String monto = params[2];

            mRespuesta = null;
            try {

                JSONObject parametros = new JSONObject();
                parametros.put("usuario", String.valueOf(pu.getUsarioInfo().getNumero_linea()));
                parametros.put("pin", Base64.encodeToString(Utils.DecodificarAES256(pu.getUsuarioLogueado().getClave()), Base64.DEFAULT));
                parametros.put("telefono", pu.getNumeroNotificacion());
                parametros.put("lineaDestino", linea);
                // When the PIN field was never shown it stays empty from the verification step.
                // org.json removes a key put with a null value, so pinDestinatario is then left
                // out of the request.
                if (pin.compareTo("") == 0) {
                    parametros.put("pinDestinatario", null);
                } else {
                    parametros.put("pinDestinatario", pin);
                }
                // The amount goes out as typed, without the currency formatting used in the
                // confirmation text.
                parametros.put("monto", monto);
                parametros.put("version", pu.getVersionApk());

                StringBuilder url = new StringBuilder("https://www.pdv.example/ventasapi" + "/ventas" + "/serviciofinanciero/retiro");

                // llamada al servicio
                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                String serverResponseContent = WebServices.post(url.toString(), parametros.toString());

                Gson gson = new Gson();

                Type respuestaType = new TypeToken<RespuestaWs>() {
                }.getType();

                mRespuesta = gson.fromJson(serverResponseContent, respuestaType);

                if (mRespuesta == null)
                    return -1;
            } catch (Exception ex) {
                Log.e(TAG, "error al obtener la respuesta", ex);
                return -1;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // Dismissed before any result dialog so the two do not overlap.
            progressDialog.dismiss();

            if (mRespuesta != null) {
                // A non-null reply can only come with result 0, since the only -1 paths run while
                // mRespuesta is still null. A reply without a message shows the
                // sms_resultado_operacion text instead.
                if (result == 0 && mRespuesta.getMensaje() != null) {
                    showDialogAlert(getString(R.string.resultado_operacion), mRespuesta.getMensaje(), true, "");
                } else {
                    if (mRespuesta.getMensaje() == null) {
                        showDialogAlert(getString(R.string.resultado_operacion), getString(R.string.sms_resultado_operacion), true, "");
                    }

                }
            } else {
                // Reached after a network or parsing exception or an empty reply. Like the other
                // results, accepting it clears the form.
                showDialogAlert(getString(R.string.resultado_operacion), "No se pudo obtener una respuesta del servicio", true, "");
            }

        }
    }
}
