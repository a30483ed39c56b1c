/*
 * Runs a form for requesting a portability PIN: the user enters a document number, an eight-digit
 * line and a request number, then picks an operator from a list fetched from the server. Each text
 * field is checked when it loses focus. The document and request number are checked by background
 * posts, the line locally, and each result is kept only as the visibility of that field's tick and
 * cross icons. validarEnviarButton reads those icons back, together with the chosen operator code,
 * to enable Send. Sending posts all four values, and a success dialog clears the form when it is
 * accepted.
 */
package py.com.personal.asteriscopdv.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.models.PlanesOperadoraInfo;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

public class EnvioPinFragment extends Fragment {

    private static final String TAG = EnvioPinFragment.class.getSimpleName();

    /**
     * Keys that setearValidacion and verificarValidacion switch on to pick a field's icon pair;
     * any other string matches no case, so setting does nothing and checking returns false.
     */
    private interface Campos {
        String DOCUMENTO = "DOCUMENTO";
        String LINEA = "LINEA";
        String SOLICITUD = "SOLICITUD";
    }

    private AppCompatActivity activity;
    private PreferenceUtils pu;
    /**
     * True from ListarOperadorasTask.onPreExecute until its onPostExecute, so onStart, the
     * visibility hint and Retry start at most one listing at a time.
     */
    private boolean isListarRunning = false;

    /**
     * Latest operator list. The radio buttons' ids index into its info list. It is nulled at the
     * start of each background fetch and stays null on any failure, which the radio listener
     * treats as no operator.
     */
    private RespuestaWs<List<PlanesOperadoraInfo>> respuestaWs;
    /**
     * Each validation task fills its field in the background step and reads it in onPostExecute;
     * null means no usable reply.
     */
    private RespuestaWs respuestaDocumento;
    private RespuestaWs respuestaSolicitud;
    private ProgressDialog progressDialog;
    /**
     * Reply to the send request; reset to null before each post so a failed post is reported as no
     * response.
     */
    private RespuestaWs mRespuesta;

    private LinearLayout contenedorPadre;
    /**
     * Code of the chosen operator, set by the radio listener; null keeps Send disabled.
     */
    private String operadora;

    private EditText edtxtNroDocumento;
    private ImageView documentoAceptado;
    private ImageView documentoRechazado;
    private ProgressBar documentoProgress;
    private EditText edtxtNroLinea;
    private ImageView lineaAceptada;
    private ImageView lineaRechazada;
    private TextView linea9;
    private EditText edtxtNroSolicitud;
    private ImageView solicitudAceptada;
    private ImageView solicitudRechazada;
    private ProgressBar solicitudProgress;
    private LinearLayout contenedorOperadoras;
    private RadioGroup radioGroupOperadoras;
    private ProgressBar operadorasProgress;
    private Button bttnReintentar;
    private Button bttnEnviar;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cast here, so a host that is not an AppCompatActivity fails with
        // ClassCastException; the field is reused for dialogs, fonts and inflating radio buttons.
        activity = (AppCompatActivity) getActivity();
        pu = new PreferenceUtils();
        // Required for onCreateOptionsMenu to be called on this fragment, where the menu is
        // cleared.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = (View) inflater.inflate(R.layout.fragment_envio_pin, container, false);

        // References must be set first, because the font and listener setup use these fields.
        setearReferencias(view);
        setearTipografiaYLabels(view);
        setearListeners();

        edtxtNroDocumento.requestFocus();

        return view;
    }

    @Override
    public void onStart() {
        // Loads operators each time the fragment starts unless a listing is under way; the flag is
        // already true once execute returns, since AsyncTask runs onPreExecute before execute
        // returns.
        if (!isListarRunning) {
            new ListarOperadorasTask().execute();
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.obtenerUltimaLocalizacion(getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before onCreateView, when the view fields are still unset; the null
        // check skips that case. Leaving the page wipes the form, and returning reloads the
        // operator list.
        if (getView() != null) {
            if (!isVisibleToUser) {
                limpiarFormulario();
            } else {
                if (!isListarRunning) {
                    new ListarOperadorasTask().execute();
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item, including any the activity added, so the menu is empty while this
        // fragment builds it.
        menu.clear();
    }

    private void setearReferencias(View view) {
        contenedorPadre = view.findViewById(R.id.enviopin_contenedor);

        edtxtNroDocumento = view.findViewById(R.id.enviopin_documento);
        documentoAceptado = view.findViewById(R.id.enviopin_aceptado_doc);
        documentoRechazado = view.findViewById(R.id.enviopin_rechazado_doc);
        documentoProgress = view.findViewById(R.id.enviopin_progress_doc);

        edtxtNroLinea = view.findViewById(R.id.enviopin_linea);
        lineaAceptada = view.findViewById(R.id.enviopin_aceptado_linea);
        lineaRechazada = view.findViewById(R.id.enviopin_rechazado_linea);
        linea9 = view.findViewById(R.id.enviopin_9);

        edtxtNroSolicitud = view.findViewById(R.id.enviopin_solicitud);
        solicitudAceptada = view.findViewById(R.id.enviopin_aceptado_solicitud);
        solicitudRechazada = view.findViewById(R.id.enviopin_rechazado_solicitud);
        solicitudProgress = view.findViewById(R.id.enviopin_progress_solicitud);

        contenedorOperadoras = view.findViewById(R.id.enviopin_contenedor_operadoras);
        radioGroupOperadoras = view.findViewById(R.id.enviopin_operadoras);
        operadorasProgress = view.findViewById(R.id.enviopin_progress_operadoras);

        bttnReintentar = view.findViewById(R.id.enviopin_reintentar);
        bttnEnviar = view.findViewById(R.id.enviopin_enviar);
        // Send starts disabled; only validarEnviarButton enables it.
        bttnEnviar.setEnabled(false);
    }

    private void setearTipografiaYLabels(View view) {
        TextView tituloDocumento = view.findViewById(R.id.enviopin_titulo_doc);
        TextView tituloLinea = view.findViewById(R.id.enviopin_titulo_linea);
        TextView tituloSolicitud = view.findViewById(R.id.enviopin_titulo_solicitud);
        TextView tituloOperadoras = view.findViewById(R.id.enviopin_titulo_operadoras);

        FontUtils.setearFuente(activity, bttnEnviar, 1);

        FontUtils.setearFuente(activity, tituloDocumento, 0);
        FontUtils.setearFuente(activity, tituloLinea, 0);
        FontUtils.setearFuente(activity, tituloSolicitud, 0);
        FontUtils.setearFuente(activity, tituloOperadoras, 0);

        FontUtils.setearFuente(activity, edtxtNroDocumento, 0);
        FontUtils.setearFuente(activity, edtxtNroLinea, 0);
        FontUtils.setearFuente(activity, edtxtNroSolicitud, 0);
        FontUtils.setearFuente(activity, linea9, 0);
        FontUtils.setearFuente(activity, bttnReintentar, 0);
    }

    private void setearListeners() {
        bttnEnviar.setOnClickListener(view -> {
            MyApplication.getInstance().trackEvent("Portabilidad", "BotonEnviarPin");
            // The line is sent with a leading 9 before the eight typed digits, e.g. 81234567 goes
            // out as 981234567. The operator argument is the code chosen in the radio group.
            new EnviarPinTask().execute(
                    edtxtNroDocumento.getText().toString(),
                    "9" + edtxtNroLinea.getText().toString(),
                    edtxtNroSolicitud.getText().toString(),
                    operadora
            );
        });

        // Checks run only when the field loses focus. Empty text clears both icons, text with any
        // non-digit shows the cross without a server call, and only digits go to the server.
        edtxtNroDocumento.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String doc = edtxtNroDocumento.getText().toString();
                if (doc.isEmpty())setearValidacion(Campos.DOCUMENTO, false, false);
                else {
                    if (doc.matches("[0-9]+")) {
                        new ValidarDocumentoTask().execute(doc);
                    } else setearValidacion(Campos.DOCUMENTO, false, true);
                }
                // Runs right after execute, when onPreExecute has already hidden both icons, so
                // Send is disabled until the server's answer arrives and onPostExecute checks
                // again.
                validarEnviarButton();
            }
        });

        edtxtNroLinea.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String linea = edtxtNroLinea.getText().toString();
                if (linea.isEmpty()) setearValidacion(Campos.LINEA, false, false);
                else {
                    // Local rule of exactly eight digits: 81234567 passes, while 0981234567 (ten
                    // digits) and 8123456a fail.
                    if (linea.matches("[0-9]+") && linea.length() == 8) {
                        setearValidacion(Campos.LINEA, true, false);
                    } else {
                        setearValidacion(Campos.LINEA, false, true);
                        // Tapping the cross shows the reason as a toast, and a long press shows
                        // the same text in a dialog. Setting them again replaces the earlier
                        // listeners, so they never pile up. The long-press handler returns false,
                        // leaving the long press unconsumed.
                        lineaRechazada.setOnClickListener(v1 -> {
                            Utils.mostrarToast(activity.getResources().getString(R.string.dialog_linea_no_valida));
                        });

                        lineaRechazada.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v1) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage(getResources().getString(R.string.dialog_linea_no_valida))
                                        .setTitle(R.string.dialog_title_descripcion_validacion);

                                builder.setNeutralButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                                return false;
                            }
                        });
                    }
                }
                validarEnviarButton();
            }
        });

        // Any non-empty text goes to the server, with no local digit check like the document field
        // has.
        edtxtNroSolicitud.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String solicitud = edtxtNroSolicitud.getText().toString();
                if (solicitud.isEmpty())
                    setearValidacion(Campos.SOLICITUD, false, false);
                else {
                    new ValidarNroSolicitud().execute(solicitud);
                }
                validarEnviarButton();
            }
        });
        // Pressing Done on the keyboard runs the same check as losing focus, so it runs without
        // waiting for focus to leave. Returning false lets the default Done handling go on.
        edtxtNroSolicitud.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String solicitud = edtxtNroSolicitud.getText().toString();
                if (solicitud.isEmpty())
                    setearValidacion(Campos.SOLICITUD, false, false);
                else {
                    new ValidarNroSolicitud().execute(solicitud);
                }
                validarEnviarButton();
            }
            return false;
        });

        radioGroupOperadoras.setOnCheckedChangeListener((group, checkedId) -> {
            // Clears focus from the text fields, which fires the focus listener of whichever field
            // had it and so validates that entry.
            contenedorPadre.clearFocus();
            // The checked radio's id is its position in the operator list (a skipped entry leaves no
            // button, so the child index could name another operator). Outside the list, or with no
            // list, the operator is null and Send stays disabled. Clearing the check gives -1 here.
            int idx = checkedId;
            if(respuestaWs != null &&
                    respuestaWs.getInfo() != null &&
                    idx < respuestaWs.getInfo().size() &&
                    idx >= 0
            ) {
                operadora = respuestaWs.getInfo().get(idx).getCodOperadora();
            } else {
                operadora = null;
            }
            validarEnviarButton();
        });

        bttnReintentar.setOnClickListener(arg0 -> {
            // Retry is shown only after a failed listing; the flag stops a second listing from
            // starting while one runs.
            if (!isListarRunning) new ListarOperadorasTask().execute();
        });
    }

    /**
     * Send is enabled only when all three fields show the tick without the cross and an operator
     * code is set. Every validation result and radio change calls this.
     */
    private void validarEnviarButton() {
        if (verificarValidacion(Campos.DOCUMENTO) && verificarValidacion(Campos.LINEA) &&
                verificarValidacion(Campos.SOLICITUD) && operadora != null) {
            bttnEnviar.setEnabled(true);
        } else {
            bttnEnviar.setEnabled(false);
        }
    }

    /**
     * Used for the success message. Its single Aceptar button clears the form before closing, and
     * touching outside does not close it.
     */
    private void showDialogAlert(String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar",
                (dialog, which) -> {
                    limpiarFormulario();
                    dialog.dismiss();
                });
        alertDialog.show();
    }

    /**
     * Used after a successful send and when the page is hidden. Clearing the text fires no focus
     * listener, so the icons are reset directly. clearCheck fires the radio listener with -1 when
     * a button was checked, which turns operadora into null.
     */
    private void limpiarFormulario() {
        edtxtNroDocumento.getText().clear();
        setearValidacion(Campos.DOCUMENTO, false, false);
        edtxtNroLinea.getText().clear();
        setearValidacion(Campos.LINEA, false, false);
        edtxtNroSolicitud.getText().clear();
        setearValidacion(Campos.SOLICITUD, false, false);
        operadora = "";
        radioGroupOperadoras.clearCheck();
        bttnEnviar.setEnabled(false);
    }

    /**
     * The message is fixed at call time: the reply's mensaje, or a generic failure text when no
     * reply came. Tap shows it as a toast and a long press as a dialog, and the new listeners
     * replace earlier ones so the cross shows the latest reason.
     */
    private void mostrarMensajeErrorValidacion(ImageView img, RespuestaWs res) {
        String mensaje = (res != null) ? res.getMensaje() : activity.getResources().getString(R.string.dialog_fallo_respuesta);
        img.setOnClickListener(v -> Utils.mostrarToast(mensaje));

        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(mensaje)
                        .setTitle(R.string.dialog_title_descripcion_validacion);

                builder.setNeutralButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                return false;
            }
        });

    }

    /**
     * acierto shows the tick and error shows the cross. (false, false) hides both, the neutral
     * state for empty or pending fields. INVISIBLE keeps the icons' space in the layout.
     */
    private void setearValidacion(String campo, boolean acierto, boolean error) {
        int acepto = acierto ? View.VISIBLE : View.INVISIBLE;
        int rechazo = error ? View.VISIBLE : View.INVISIBLE;

        switch (campo) {
            case Campos.DOCUMENTO:
                documentoAceptado.setVisibility(acepto);
                documentoRechazado.setVisibility(rechazo);
                break;
            case Campos.LINEA:
                lineaAceptada.setVisibility(acepto);
                lineaRechazada.setVisibility(rechazo);
                break;
            case Campos.SOLICITUD:
                solicitudAceptada.setVisibility(acepto);
                solicitudRechazada.setVisibility(rechazo);
                break;
        }
    }

    /**
     * Reads the state back from the icons. A field counts as valid only with the tick VISIBLE and
     * the cross INVISIBLE, so a pending field with both hidden counts as invalid.
     */
    private boolean verificarValidacion(String campo) {
        switch (campo) {
            case Campos.DOCUMENTO:
                if (documentoAceptado.getVisibility() == View.VISIBLE &&
                        documentoRechazado.getVisibility() == View.INVISIBLE) return true;
                break;
            case Campos.LINEA:
                if (lineaAceptada.getVisibility() == View.VISIBLE &&
                        lineaRechazada.getVisibility() == View.INVISIBLE) return true;
                break;
            case Campos.SOLICITUD:
                if (solicitudAceptada.getVisibility() == View.VISIBLE &&
                        solicitudRechazada.getVisibility() == View.INVISIBLE) return true;
                break;
        }
        return false;
    }

    /**
     * Posts the PIN request. The execute arguments must come in the order document, prefixed line,
     * request number, operator code. User, phone, version and location are read from preferences.
     */
    private class EnviarPinTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            // A spinner that cannot be cancelled blocks the form until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.enviando_solicitud_de) + " pin...");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(String... params) {
            String documento, linea, solicitud, operadora;
            documento = params[0];
            linea = params[1];
            solicitud = params[2];
            operadora = params[3];
            mRespuesta = null;

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                jsonObject.put("telefono", pu.getNumeroNotificacion());
                jsonObject.put("version", pu.getVersionApk());
                jsonObject.put("latitud", pu.getLatitud());
                jsonObject.put("longitud", pu.getLongitud());
                jsonObject.put("nroDocumento", documento);
                jsonObject.put("numLineaPort", linea);
                jsonObject.put("codPrestadora", operadora);
                jsonObject.put("numeroSolicitud", solicitud);

                // Each task builds its URL from the same base, posts the JSON body through
                // WebServices.post and parses the reply text with Gson.
                StringBuilder url = new StringBuilder("https://www.pdv.example/ventasapp" + "/ventas/portabilidad/solicitarpin");
                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                String res = WebServices.post(url.toString(), jsonObject.toString());

                Gson gson = new Gson();
                Type typeRespuesta = new TypeToken<RespuestaWs>() {
                }.getType();
                mRespuesta = gson.fromJson(res, typeRespuesta);

            } catch (Exception e) {
                // Any exception from building, posting or parsing is only logged and leaves
                // mRespuesta null.
                Log.e(TAG, "Error al obtener la respuesta", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Finalmente cerramos la barra de progreso.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Three cases. A code other than "0" shows the server's message as a toast and keeps
            // the form. Code "0" shows the server's message, or a default text when it is empty,
            // in a dialog that clears the form. A null reply or code asks the user to try again.
            if (mRespuesta != null && mRespuesta.getCodigo() != null) {
                if (mRespuesta.getCodigo() != null && mRespuesta.getCodigo().compareTo("0") != 0) {
                    // Si el resultado es error
                    Utils.mostrarToast(mRespuesta.getMensaje());
                } else if (mRespuesta.getCodigo() != null && mRespuesta.getCodigo().compareTo("0") == 0) {
                    String msgSuccess = "En breve recibirá un sms con el resultado de la operación";
                    if (mRespuesta.getMensaje() != null && !mRespuesta.getMensaje().isEmpty())
                        msgSuccess = mRespuesta.getMensaje();
                    showDialogAlert(getString(R.string.nav_envio_de_pin), msgSuccess);
                }
            } else Utils.mostrarToast("No se pudo obtener una respuesta, vuelva a intentar");
        }
    }

    /**
     * Fetches the operator list and rebuilds the radio group from it. isListarRunning keeps runs
     * from overlapping.
     */
    private class ListarOperadorasTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isListarRunning = true;
            // Old buttons are removed first, so a reload never duplicates entries. Retry stays
            // hidden while the fetch runs.
            radioGroupOperadoras.removeAllViews();
            operadorasProgress.setVisibility(View.VISIBLE);
            bttnReintentar.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... params) {
            respuestaWs = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("usuario", pu.getCodigoIVRActivacion());
                jsonObject.put("telefono", String.valueOf(pu.getNumeroNotificacion()));
                jsonObject.put("latitud", pu.getLatitud());
                jsonObject.put("longitud", pu.getLongitud());
                jsonObject.put("version", pu.getVersionApk());

                StringBuilder url = new StringBuilder("https://www.pdv.example/ventasapp" + "/ventas/portabilidad/listaroperadoras");
                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                String res = WebServices.post(url.toString(), jsonObject.toString());

                Gson gson = new Gson();
                Type typeRespuesta = new TypeToken<RespuestaWs<List<PlanesOperadoraInfo>>>() {
                }.getType();
                respuestaWs = gson.fromJson(res, typeRespuesta);

            } catch (Exception e) {
                // Failures leave respuestaWs null, which onPostExecute reports through
                // errorListar.
                Log.e(TAG, "Error al obtener la respuesta ListarPlanesLlamada", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The spinner hides on every outcome.
            operadorasProgress.setVisibility(View.GONE);
            if (respuestaWs != null && respuestaWs.getCodigo() != null) {
                if ("0".equals(respuestaWs.getCodigo())) {
                    // Code "0" with an empty or missing list counts as a failure, like any other
                    // code or no reply.
                    if (respuestaWs.getInfo() != null && respuestaWs.getInfo().size() > 0) { // Si el resultado es correcto
                        contenedorOperadoras.setVisibility(View.VISIBLE);
                        for (int i = 0; i < respuestaWs.getInfo().size(); i++) {
                            RadioButton rb = (RadioButton) activity.getLayoutInflater().inflate(R.layout.radio_button_montos, null);
                            // The id is the list index even when entries are skipped. For example,
                            // with entries A, null, C only buttons 0 and 2 exist, and checking C
                            // yields 2, which the radio listener looks up directly.
                            rb.setId(i);
                            // Entries that are null or have no operator code get no button, so
                            // they can never be chosen.
                            if (respuestaWs.getInfo().get(i) != null && respuestaWs.getInfo().get(i).getCodOperadora() != null) {
                                rb.setText(respuestaWs.getInfo().get(i).getOperadora());
                                radioGroupOperadoras.addView(rb);
                            }
                        }
                    } else errorListar();
                } else errorListar();
            } else errorListar();
            // Cleared on every outcome, so Retry and page changes can start a new listing.
            isListarRunning = false;
        }

        /**
         * Shows the server's message when it is present and non-empty, else a generic one, and
         * reveals Retry.
         */
        private void errorListar() {
            Utils.mostrarToast((respuestaWs != null && respuestaWs.getMensaje() != null &&
                    !respuestaWs.getMensaje().isEmpty()) ? respuestaWs.getMensaje() :
                    "No se pudo obtener la lista de operadoras, vuelva a intentar"
            );
            bttnReintentar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the request number with the server. onPreExecute hides both icons and shows the
     * spinner, so verificarValidacion treats the field as invalid while the check runs.
     */
    private class ValidarNroSolicitud extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setearValidacion(Campos.SOLICITUD, false, false);
            solicitudProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            String nroSolicitud = params[0];
            respuestaSolicitud = null;

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                jsonObject.put("telefono", pu.getNumeroNotificacion());
                jsonObject.put("nroSolicitud", nroSolicitud);
                jsonObject.put("version", pu.getVersionApk());
                jsonObject.put("latitud", pu.getLatitud());
                jsonObject.put("longitud", pu.getLongitud());

                StringBuilder url = new StringBuilder("https://www.pdv.example/ventasapp" + "/ventas/portabilidad/validarsolicitudpin");
                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                String res = WebServices.post(url.toString(), jsonObject.toString());

                Gson gson = new Gson();
                Type typeRespuesta = new TypeToken<RespuestaWs>() {
                }.getType();
                respuestaSolicitud = gson.fromJson(res, typeRespuesta);

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta ValidarContrato", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The spinner hides before the result icons are set.
            solicitudProgress.setVisibility(View.INVISIBLE);
            if (respuestaSolicitud != null && respuestaSolicitud.getCodigo() != null) {
                // Valid when the code is "0" or, with any code, when the message contains
                // "exitosamente". Anything else, including no reply, shows the cross with a reason
                // attached.
                if (respuestaSolicitud.getCodigo() != null && (
                        respuestaSolicitud.getCodigo().compareTo("0") == 0 || (respuestaSolicitud.getMensaje() != null && respuestaSolicitud.getMensaje().contains("exitosamente")))) {
                    setearValidacion(Campos.SOLICITUD, true, false);
                } else {
                    setearValidacion(Campos.SOLICITUD, false, true);
                    mostrarMensajeErrorValidacion(solicitudRechazada, respuestaSolicitud);
                }
            } else {
                setearValidacion(Campos.SOLICITUD, false, true);
                mostrarMensajeErrorValidacion(solicitudRechazada, respuestaSolicitud);
            }
            // Rechecks Send now that the field has its final state.
            validarEnviarButton();
        }
    }

    /**
     * Same flow as ValidarNroSolicitud for the document number, sent under the key documento with
     * its own spinner and icons.
     */
    private class ValidarDocumentoTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setearValidacion(Campos.DOCUMENTO, false, false);
            documentoProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            String nroDocumento = params[0];
            respuestaDocumento = null;

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                jsonObject.put("telefono", pu.getNumeroNotificacion());
                jsonObject.put("documento", nroDocumento);
                jsonObject.put("version", pu.getVersionApk());
                jsonObject.put("latitud", pu.getLatitud());
                jsonObject.put("longitud", pu.getLongitud());

                StringBuilder url = new StringBuilder("https://www.pdv.example/ventasapp" + "/ventas/portabilidad/validardocumento");
                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                String res = WebServices.post(url.toString(), jsonObject.toString());

                Gson gson = new Gson();
                Type typeRespuesta = new TypeToken<RespuestaWs>() {
                }.getType();
                respuestaDocumento = gson.fromJson(res, typeRespuesta);

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta ValidarContrato", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            documentoProgress.setVisibility(View.INVISIBLE);
            if (respuestaDocumento != null && respuestaDocumento.getCodigo() != null) {
                // Same acceptance rule as the request number: code "0", or a message containing
                // "exitosamente".
                if (respuestaDocumento.getCodigo() != null && (
                        respuestaDocumento.getCodigo().compareTo("0") == 0 || (respuestaDocumento.getMensaje() != null && respuestaDocumento.getMensaje().contains("exitosamente")))) {
                    setearValidacion(Campos.DOCUMENTO, true, false);
                } else {
                    setearValidacion(Campos.DOCUMENTO, false, true);
                    mostrarMensajeErrorValidacion(documentoRechazado, respuestaDocumento);
                }
            } else {
                setearValidacion(Campos.DOCUMENTO, false, true);
                mostrarMensajeErrorValidacion(documentoRechazado, respuestaDocumento);
            }
            validarEnviarButton();
        }
    }
}
