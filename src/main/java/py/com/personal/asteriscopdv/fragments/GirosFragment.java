/*
 * Runs a two-step money transfer ("giro") form. The user enters sender and receiver lines, and a
 * verification AsyncTask posts each line to the pedircedula service; from the replies it decides
 * whether each side's ID number (cédula) must be entered, then reveals the amount and transfer
 * section. The transfer button validates the fields and asks for confirmation through
 * showDialogAlert, whose Confirmar button launches a second AsyncTask that posts the whole giro.
 * That task shows the service's message in a dialog whose Aceptar resets the form via limpiarForm.
 * The tasks hand data to the UI through shared fields (the pedirCedula flags and the RespuestaWs
 * replies) that doInBackground writes and onPostExecute reads.
 */
package py.com.personal.asteriscopdv.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class GirosFragment extends Fragment {
    private static final String TAG = RetirosFragment.class.getSimpleName();
    private PreferenceUtils pu;
    private EditText editTextLineaEnvia;
    private EditText editTextCedulaEnvia;
    private EditText editTextLineaRecibe;
    private EditText editTextCedulaRecibe;
    private EditText editTextMonto;
    /**
     * Set by VerificarLineaTask when the sender line's reply message is "true", reset on each new
     * verification, and read by the transfer button to require the sender's ID field; the receiver
     * flag below works the same way for the other line.
     */
    private Boolean pedirCedulaEnvia = false;
    private Boolean pedirCedulaRecibe = false;
    private LinearLayout contenedorCedulaEnvia;
    private LinearLayout contenedorCedulaRecibe;
    private LinearLayout contenedorMonto;
    private LinearLayout contenedorForms;
    private RelativeLayout contenedorTransferir;
    /**
     * Replies for the sender and receiver lines, written in VerificarLineaTask.doInBackground and
     * read in its onPostExecute only when the result is 0, that is after both replies were parsed
     * and both carried code "0".
     */
    private RespuestaWs mRespuestaEnvia;
    private RespuestaWs mRespuestaRecibe;
    private Button botonVerificar;
    private RelativeLayout contenedorProgressBar;
    private ProgressDialog progressDialog;

    /**
     * Reply to the giro request, written by TransferirTask on the background thread and checked
     * for null in its onPostExecute to choose which result dialog to show.
     */
    private RespuestaWs mRespuesta;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_giros, container,
                false);
        pu = new PreferenceUtils();
        setHasOptionsMenu(true);

        TextView txtLineaEnvia = (TextView) rootView.findViewById(R.id.txtLineaEnvia);
        TextView txtLineaRecibe = (TextView) rootView.findViewById(R.id.txtLineaRecibe);
        TextView txtCedEnvia = (TextView) rootView.findViewById(R.id.txtCedEnvia);
        TextView txtCedRecibe = (TextView) rootView.findViewById(R.id.txtCedRecibe);
        TextView txtMonto = (TextView) rootView.findViewById(R.id.txtMonto);
        botonVerificar = (Button) rootView.findViewById(R.id.button_verificar_lineas);
        Button botonTransferir = (Button) rootView.findViewById(R.id.button_transferir);
        Button botonBorrarCampos = (Button) rootView.findViewById(R.id.button_borrarcampos);

        // Contenedores
        contenedorCedulaEnvia = (LinearLayout) rootView.findViewById(R.id.contenedor3);
        contenedorCedulaRecibe = (LinearLayout) rootView.findViewById(R.id.contenedor4);
        contenedorMonto = (LinearLayout) rootView.findViewById(R.id.contenedor5);
        contenedorTransferir = (RelativeLayout) rootView.findViewById(R.id.contenedor6);
        contenedorProgressBar = (RelativeLayout) rootView.findViewById(R.id.contenedor_progress_bar);
        contenedorForms = (LinearLayout) rootView.findViewById(R.id.contenedor_forms);

        //Campos de texto
        editTextLineaEnvia = (EditText) rootView.findViewById(R.id.edit_text_linea_envia);
        editTextLineaRecibe = (EditText) rootView.findViewById(R.id.edit_text_linea_recibe);
        editTextCedulaEnvia = (EditText) rootView.findViewById(R.id.edit_text_cedula_envia);
        editTextCedulaRecibe = (EditText) rootView.findViewById(R.id.edit_text_cedula_recibe);
        editTextMonto = (EditText) rootView.findViewById(R.id.edit_text_monto);

        FontUtils.setearFuente(getActivity(), botonBorrarCampos, 0);
        FontUtils.setearFuente(getActivity(), botonTransferir, 1);
        FontUtils.setearFuente(getActivity(), botonVerificar, 0);

        FontUtils.setearFuente(getActivity(), editTextLineaEnvia, 0);
        FontUtils.setearFuente(getActivity(), editTextLineaRecibe, 0);
        FontUtils.setearFuente(getActivity(), editTextCedulaEnvia, 0);
        FontUtils.setearFuente(getActivity(), editTextCedulaRecibe, 0);

        FontUtils.setearFuente(getActivity(), txtLineaEnvia, 0);
        FontUtils.setearFuente(getActivity(), txtLineaRecibe, 0);
        FontUtils.setearFuente(getActivity(), txtCedEnvia, 0);
        FontUtils.setearFuente(getActivity(), txtCedRecibe, 0);
        FontUtils.setearFuente(getActivity(), txtMonto, 0);

        // Both line fields must be non-empty before verifying; the first failing field, sender
        // checked first, gets an error and the click stops there.
        botonVerificar.setOnClickListener(v -> {
            if ((editTextLineaEnvia.getText() == null) || (editTextLineaEnvia.getText().toString().compareTo("") == 0)) {
                editTextLineaEnvia.setError("Debe Ingresar un número de línea");

            } else if ((editTextLineaRecibe.getText() == null) || (editTextLineaRecibe.getText().toString().compareTo("") == 0)) {
                editTextLineaRecibe.setError("Debe Ingresar un número de línea");

            } else {
                // Each verification starts from a clean state: amount and ID fields are emptied
                // and the ID requirements dropped, so values from a previous pair of lines cannot
                // carry into the next transfer.
                MyApplication.getInstance().trackEvent("Billetera", "BotonVerificarGiros");
                editTextLineaEnvia.setError(null);
                editTextLineaRecibe.setError(null);
                editTextMonto.setText("");
                editTextCedulaEnvia.setText("");
                editTextCedulaRecibe.setText("");
                pedirCedulaEnvia = false;
                pedirCedulaRecibe = false;
                contenedorCedulaEnvia.setVisibility(View.GONE);
                contenedorCedulaRecibe.setVisibility(View.GONE);

                // Locks the line fields and hides the button so the numbers cannot change or be
                // re-submitted while the task runs; the task's onPostExecute restores controls
                // according to the result code.
                editTextLineaEnvia.setEnabled(false);
                editTextLineaRecibe.setEnabled(false);
                botonVerificar.setVisibility(View.INVISIBLE);

                (new VerificarLineaTask()).execute(editTextLineaEnvia.getText().toString(), editTextLineaRecibe.getText().toString());
                contenedorProgressBar.setVisibility(View.VISIBLE);
            }

        });


        // Both lines are required; an ID field is required only when the matching pedirCedula flag
        // was set by the last verification.
        botonTransferir.setOnClickListener(v -> {
            if (editTextLineaEnvia.getText().toString().compareTo("") == 0) {
                editTextLineaEnvia.setError("Debe completar este campo");

            } else if (editTextLineaRecibe.getText().toString().compareTo("") == 0) {
                editTextLineaRecibe.setError("Debe completar este campo");

            } else if (pedirCedulaEnvia && editTextCedulaEnvia.getText().toString().compareTo("") == 0) {
                editTextCedulaEnvia.setError("Debe completar este campo");

            } else if (pedirCedulaRecibe && editTextCedulaRecibe.getText().toString().compareTo("") == 0) {
                editTextCedulaRecibe.setError("Debe completar este campo");

            } else {
                MyApplication.getInstance().trackEvent("Billetera", "BotonTransferirGiros");
                // The question is built from the confirmar_giro text, the amount formatted by
                // Utils.formatStringAsCurrency followed by "Gs.", the a_la_linea text and the
                // receiver line; passing false with an empty action makes Confirmar start
                // TransferirTask.
                showDialogAlert(getString(R.string.confirmar_giro_pregunta),
                        getString(R.string.confirmar_giro) + " " + Utils.formatStringAsCurrency(editTextMonto.getText().toString()) + "Gs. " + getString(R.string.a_la_linea) + " " + editTextLineaRecibe.getText().toString() + "?", false, "");
            }

        });


        // Clearing is confirmed first; the "borrado" action makes Confirmar call limpiarForm
        // instead of sending a giro.
        botonBorrarCampos.setOnClickListener(v -> {
            MyApplication.getInstance().trackEvent("Billetera", "BotonBorrarGiros");
            showDialogAlert(getString(R.string.confirmacion_borrar_campos),
                    getString(R.string.borrar_campos), false, "borrado");
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Empties the options menu so no action-bar items are shown while this fragment is
        // visible.
        menu.clear();
    }

    /**
     * Builds a dialog that an outside touch cannot close, in one of two modes. With soloAceptar it
     * has a single Aceptar button that closes it and resets the form; this mode is used for
     * results. Otherwise it has Confirmar and Cancelar, and Confirmar acts on accion.
     */
    private void showDialogAlert(String titulo, String mensaje, Boolean soloAceptar, String accion) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(titulo);
        dialog.setMessage(mensaje);
        dialog.setCanceledOnTouchOutside(false);
        if (soloAceptar) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", (di, which) -> {
                di.dismiss();
                limpiarForm();
            });
        } else {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Confirmar", (di, which) -> {
                // "borrado" only clears the form; any other accion sends the current field values
                // to TransferirTask in the order its doInBackground reads them: sender line,
                // sender ID, receiver line, receiver ID, amount.
                if (accion.compareTo("borrado") == 0) {
                    limpiarForm();
                } else {
                    (new TransferirTask()).execute(editTextLineaEnvia.getText().toString(), editTextCedulaEnvia.getText().toString(), editTextLineaRecibe.getText().toString(), editTextCedulaRecibe.getText().toString(), editTextMonto.getText().toString());
                }
                di.dismiss();

            });

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (di, which) -> di.dismiss());
        }

        dialog.show();
    }


    /**
     * Returns the form to its first state: line fields emptied and editable, verify button shown
     * and contenedorForms hidden. ID and amount fields are left as they are; the next verification
     * empties them.
     */
    private void limpiarForm() {

        editTextLineaEnvia.setText("");
        editTextLineaRecibe.setText("");

        editTextLineaEnvia.setEnabled(true);
        editTextLineaRecibe.setEnabled(true);
        botonVerificar.setVisibility(View.VISIBLE);
        contenedorForms.setVisibility(View.GONE);
    }

    /**
     * Checks both lines one after the other against the same service and reports one result code
     * to the UI thread: 0 both accepted, -1/-2 no parseable reply for the sender/receiver, -10/-20
     * a reply whose code was not "0" for the sender/receiver, -3 any exception.
     */
    private class VerificarLineaTask extends AsyncTask<String, Void, Integer> {


        @Override
        protected Integer doInBackground(String... lineas) {
            int codigo = 0;
            String lineaEnvia;
            String lineaRecibe;
            lineaEnvia = lineas[0];
            lineaRecibe = lineas[1];

            // Cleared first so replies from an earlier run are never read if this run fails before
            // assigning them.
            mRespuestaEnvia = null;
            mRespuestaRecibe = null;

            try {


                // Each request carries the line to check, the logged-in user's line number, the
                // stored clave passed through Utils.DecodificarAES256 and Base64-encoded, and the
                // app version.
                JSONObject j = new JSONObject();
                j.put("lineaVerificar", lineaEnvia);
                j.put("usuario", String.valueOf(pu.getUsarioInfo().getNumero_linea()));
                j.put("pin", Base64.encodeToString(Utils.DecodificarAES256(pu.getUsuarioLogueado().getClave()), Base64.DEFAULT));
                j.put("version", pu.getVersionApk());

                String url = "https://www.telefonia.example/pdvventas" + "/ventas/serviciofinanciero/pedircedula";

                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                String respuesta = WebServices.post(url.toString(), j.toString());

                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaWs>() {
                }.getType();
                // Gson returns null for an empty body, so null here means no usable reply; a code
                // other than "0" rejects the sender line, and the receiver is then never checked.
                mRespuestaEnvia = gson.fromJson(respuesta, type);
                if (mRespuestaEnvia == null) {
                    return -1;
                }
                if (mRespuestaEnvia.getCodigo().compareTo("0") != 0)
                    return -10;


                // Reached only after the sender line passed; the receiver line is sent with the
                // same credentials.
                JSONObject j2 = new JSONObject();
                j2.put("lineaVerificar", lineaRecibe);
                j2.put("usuario", String.valueOf(pu.getUsarioInfo().getNumero_linea()));
                j2.put("pin", Base64.encodeToString(Utils.DecodificarAES256(pu.getUsuarioLogueado().getClave()), Base64.DEFAULT));
                j2.put("version", pu.getVersionApk());

                String url2 = "https://www.telefonia.example/pdvventas" + "/ventas/serviciofinanciero/pedircedula";

                Log.d(TAG, "Conectando con el servidor: " + url2.toString());
                String respuesta2 = WebServices.post(url2.toString(), j2.toString());
                Gson gson2 = new Gson();
                Type type2 = new TypeToken<RespuestaWs>() {
                }.getType();
                mRespuestaRecibe = gson2.fromJson(respuesta2, type2);
                if (mRespuestaRecibe == null) {
                    return -2;
                }
                if (mRespuestaRecibe.getCodigo().compareTo("0") != 0)
                    return -20;

            } catch (Exception e) {
                Log.e(TAG, "error al obtener la respuesta", e);
                return -3;
            }

            return codigo;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // Hidden for every result code, since each one ends the wait.
            contenedorProgressBar.setVisibility(View.GONE);

            // When a reply's message equals "true" ignoring case, the matching ID container is
            // shown and its flag set, making that ID mandatory for the transfer button.
            if (result == 0) {
                if ("true".equalsIgnoreCase(mRespuestaEnvia.getMensaje())) {
                    pedirCedulaEnvia = true;
                    contenedorCedulaEnvia.setVisibility(View.VISIBLE);
                }
                if ("true".equalsIgnoreCase(mRespuestaRecibe.getMensaje())) {
                    pedirCedulaRecibe = true;
                    contenedorCedulaRecibe.setVisibility(View.VISIBLE);
                }


                contenedorForms.setVisibility(View.VISIBLE);
                contenedorMonto.setVisibility(View.VISIBLE);
                contenedorTransferir.setVisibility(View.VISIBLE);
            }


            // Error paths re-enable the controls needed to try again; on -10 and -20 both lines
            // are unlocked and focus moves to the rejected one.
            if (result == -1) {  //Las respuestas -1 son para la primera línea
                editTextLineaEnvia.setEnabled(true);
                botonVerificar.setVisibility(View.VISIBLE);
                editTextLineaEnvia.setError("Error al verificar la línea");
            }

            if (result == -2) {   //-2  son para la segunda linea
                editTextLineaRecibe.setEnabled(true);
                botonVerificar.setVisibility(View.VISIBLE);
                editTextLineaRecibe.setError("Error al verificar la línea");
            }

            if (result == -3) {
                botonVerificar.setVisibility(View.VISIBLE);
                Utils.mostrarToast("Error al obtener respuesta");
            }

            if (result == -10) { //Línea inválida 1ra línea
                botonVerificar.setVisibility(View.VISIBLE);
                editTextLineaEnvia.setError("Línea inválida");
                editTextLineaEnvia.setEnabled(true);
                editTextLineaRecibe.setEnabled(true);
                editTextLineaEnvia.requestFocus();
            }

            if (result == -20) { //Línea inválida 2da línea
                botonVerificar.setVisibility(View.VISIBLE);
                editTextLineaRecibe.setError("Línea inválida");
                editTextLineaEnvia.setEnabled(true);
                editTextLineaRecibe.setEnabled(true);
                editTextLineaRecibe.requestFocus();
            }

        }
    }

    /**
     * Sends the confirmed giro under a modal, non-cancelable progress dialog created in
     * onPreExecute and dismissed in onPostExecute; returns 0 when a reply was parsed and -1
     * otherwise.
     */
    private class TransferirTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.enviando_solicitud_de) + " Giro..");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... datos) {
            int codigo = 0;
            String lineaEnvia;
            String lineaRecibe;
            String cedulaEnvia;
            String cedulaRecibe;
            String monto;
            lineaEnvia = datos[0];
            cedulaEnvia = datos[1];
            lineaRecibe = datos[2];
            cedulaRecibe = datos[3];
            monto = datos[4];

            mRespuesta = null;

            try {

                JSONObject j = new JSONObject();
                j.put("usuario", String.valueOf(pu.getUsarioInfo().getNumero_linea()));
                j.put("pin", Base64.encodeToString(Utils.DecodificarAES256(pu.getUsuarioLogueado().getClave()), Base64.DEFAULT));
                j.put("telefono", pu.getNumeroNotificacion());

                j.put("lineaOrigen", lineaEnvia);
                // Android's JSONObject.put with a null value removes the key, so an empty ID field
                // is sent by leaving cedulaOrigen out of the body; the same holds for
                // cedulaDestino.
                if (cedulaEnvia.compareTo("") == 0) {
                    j.put("cedulaOrigen", null);
                } else {
                    j.put("cedulaOrigen", cedulaEnvia);
                }

                j.put("lineaDestino", lineaRecibe);
                if (cedulaRecibe.compareTo("") == 0) {
                    j.put("cedulaDestino", null);
                } else {
                    j.put("cedulaDestino", cedulaRecibe);
                }

                j.put("monto", monto);
                j.put("version", pu.getVersionApk());

                String url = "https://www.telefonia.example/pdvventas" + "/ventas/serviciofinanciero/giro";


                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                String respuesta = WebServices.post(url.toString(), j.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaWs>() {
                }.getType();
                // The result code only reflects whether a reply was parsed; the outcome of the
                // giro itself is carried by the reply's message, which onPostExecute shows.
                mRespuesta = gson.fromJson(respuesta, type);
                if (mRespuesta == null) {
                    return -1;
                }


            } catch (Exception e) {
                Log.e(TAG, "error al obtener la respuesta", e);
                return -1;
            }

            return codigo;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // There are three outcomes, all shown with soloAceptar so Aceptar resets the form. The
            // dialog shows the service's message when present, a generic string resource when the
            // reply has no message, or a fixed text when no reply was obtained.
            progressDialog.dismiss();

            if (mRespuesta != null) {
                if (result == 0 && mRespuesta.getMensaje() != null) {
                    showDialogAlert(getString(R.string.resultado_operacion),
                            mRespuesta.getMensaje(), true, "");

                } else if (mRespuesta.getMensaje() == null) {
                    showDialogAlert(getString(R.string.resultado_operacion),
                            getString(R.string.sms_resultado_operacion), true, "");
                }
            } else {
                showDialogAlert(getString(R.string.resultado_operacion),
                        "No se pudo obtener una respuesta del servicio", true, "");
            }
        }
    }

}
