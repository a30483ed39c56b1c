/*
 * Runs a SIM-change form: the seller queries the change types for an origin line, picks one, and
 * enters the new SIM, an agent code and a document number before submitting. ListarTipoCambiosTask
 * loads the types from the server into radio buttons. ValidarSimTask and ValidarAgenteTask check
 * the SIM and the agent on the server, while the document only needs to be non-empty. Each field's
 * result is kept as the visibility of an accepted and a rejected icon, and validarCambiarButton
 * reads those icons to enable the change button. After a successful CambiarSimTask,
 * enviarCedulaTask uploads the ID card images and data taken from the fragment arguments.
 */
package py.com.personal.asteriscopdv.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.facesdk.results.MatchFacesResponse;
import com.ralnevio.facesdk.structs.MatchFacesRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.activities.CustomScannerActivity;
import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.daos.UsuarioDao;
import py.com.personal.asteriscopdv.handlers.OnCompleteAsyncHandler;
import py.com.personal.asteriscopdv.models.IOnBackPressed;
import py.com.personal.asteriscopdv.models.Partidos;
import py.com.personal.asteriscopdv.models.Plan;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.utils.Base64Bytes;
import py.com.personal.asteriscopdv.utils.DateUtils;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.ImageUtils;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

/**
 * As an IOnBackPressed, back navigation only opens a confirmation dialog, and leaving happens
 * inside that dialog's handler.
 */
public class CambioSimFragment extends Fragment implements IOnBackPressed {

    /**
     * One shared fragment object kept by getInstanceNew, so repeated calls reuse the same instance
     * rather than building a new one.
     */
    public static CambioSimFragment instance;
    /**
     * Document reader results handed back to EscaneoResultadoFragment when the user confirms
     * leaving; while null, confirming does not navigate.
     */
    public DocumentReaderResults results;

    private static final String TAG = CambioSimFragment.class.getSimpleName();
    /**
     * Code of the selected change type. It is empty until a radio button maps to an entry, is
     * reset to empty by every new query, and is sent to the cambiarsim request.
     */
    private String codTipoCambio = "";
    private RadioGroup radioGroup;
    private AppCompatActivity activity;
    private LinearLayout contenedorPadre, contenedorForms;
    /**
     * Each field has an accepted/rejected icon pair whose visibility is the field's state:
     * accepted visible with rejected invisible is valid, both invisible is pending or empty, and
     * rejected visible is failed.
     */
    private ImageView imgAgenteAceptado, imgAgenteRechazado, imgSimAceptado, imgSimRechazado, imgDocAceptado, imgDocRechazado;
    private String toast;
    private PreferenceUtils pu;
    private EditText edtxtSim, edtxtDocumento, edtxtLineaOrigen, edtxtCodAgente;
    /**
     * respuestaSim is written on the background thread by ValidarSimTask and read in its
     * onPostExecute; mRespuesta holds the last CambiarSimTask reply.
     */
    private RespuestaWs respuestaSim, mRespuesta;
    /**
     * Parsed change-type list whose order matches the order of the radio buttons, so a button's
     * index in the group selects its entry.
     */
    private RespuestaWs<List<Plan>> mRespuestaTipos;
    private ProgressBar progressBarSim, progressBarDocumento, progressBarAgente, progressBarForms;
    private Button bttnConsultar, bttnCambiar;
    private ProgressDialog progressDialog;
    /**
     * Identity data copied from the fragment arguments in onResume and sent by enviarCedulaTask;
     * cedulaFrente and cedulaDorso are file names looked up in the ID image folder.
     */
    private String cedulaFrente, cedulaNombre, cedulaApellido, cedulaSexo, cedulaNacimiento, cedulaDorso, cedulaExpiracion, nacionalidad, nroCedula;
    private UsuarioDao usuarioLogueadoDao;

    public MatchFacesRequest request;
    public MatchFacesResponse response;

    /**
     * Keys used by setearValidacion and verificarValidacion to pick which icon pair to set or
     * read.
     */
    private interface Campos {
        String SIM = "SIM", AGENTE = "AGENTE", DOCUMENTO = "DOCUMENTO";
    }

    /**
     * Runs after onCreateView, so the document field and its listeners already exist when the
     * arguments are applied here.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.obtenerUltimaLocalizacion(getActivity());
        // DAO used later by enviarCedulaTask to resolve the logged-in user record.
        usuarioLogueadoDao = new UsuarioDao(getActivity().getContentResolver());

        Bundle intent = getArguments();

        // A non-empty number from the arguments pre-fills the document field, marks it accepted
        // and locks it so the seller cannot edit it.
        nroCedula = intent.getString("keyCedulaNumero");

        if (!nroCedula.isEmpty()) {
            edtxtDocumento.setText(nroCedula);
            setearValidacion(Campos.DOCUMENTO, true, false);
            validarCambiarButton();
            edtxtDocumento.setEnabled(false);
        } else {
            edtxtDocumento.setEnabled(true);
            // Clearing the text fires the document TextWatcher, which sets the document state back
            // to pending.
            edtxtDocumento.setText("");
        }


        // These values stay untouched until enviarCedulaTask sends them; a missing or empty one is
        // sent as an empty string there.
        cedulaFrente = intent.getString("keyCedulaFrente");
        cedulaDorso = intent.getString("keyCedulaDorso");
        cedulaNombre = intent.getString("keyCedulaNombre");
        cedulaApellido = intent.getString("keyCedulaApellido");
        cedulaSexo = intent.getString("keyCedulaSexo");
        cedulaNacimiento = intent.getString("keyCedulaNacimiento");
        cedulaExpiracion = intent.getString("keyCedulaExpiracion");
        nacionalidad = intent.getString("keyCedulaNacionalidad");

    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);

        if (!isVisible && getView() != null) {
            limpiarFormulario();
        }
    }

    /**
     * Returns the shared instance, creating it on first use, and overwrites its results on every
     * call.
     */
    public static CambioSimFragment getInstanceNew(DocumentReaderResults results) {
        if (instance == null)
            instance = new CambioSimFragment();
        instance.results = results;
        return instance;
    }

    @Override
    public boolean onBackPressed() {
        dialogo();
        return false;
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks that a scan-related screen is open; dialogo sets the flag back to false when the
        // user leaves through it.
        pu = new PreferenceUtils();
        pu.setPantallaEscaneo(true);
        View rootView = inflater.inflate(R.layout.fragment_cambiosim, container, false);
        TextView tituloCambio = rootView.findViewById(R.id.cambiossim_titulo_cambio);
        TextView tituloLinea = rootView.findViewById(R.id.cambiossim_titulo_linea);
        TextView tituloSim = rootView.findViewById(R.id.cambiossim_titulo_sim);
        TextView tituloAgente = rootView.findViewById(R.id.cambiossim_titulo_agente);
        TextView tituloDocumento = rootView.findViewById(R.id.cambiossim_titulo_documento);
        contenedorPadre = rootView.findViewById(R.id.cambiossim_contenedor);
        edtxtLineaOrigen = rootView.findViewById(R.id.cambiossim_linea);
        edtxtCodAgente = rootView.findViewById(R.id.cambiossim_agente);
        edtxtSim = rootView.findViewById(R.id.cambiossim_sim);
        progressBarSim = rootView.findViewById(R.id.cambiossim_progress_sim);
        edtxtDocumento = rootView.findViewById(R.id.cambiossim_documento);
        imgAgenteAceptado = rootView.findViewById(R.id.cambiossim_aceptado_agente);
        imgAgenteRechazado = rootView.findViewById(R.id.cambiossim_rechazado_agente);
        imgSimAceptado = rootView.findViewById(R.id.cambiossim_aceptado_sim);
        imgSimRechazado = rootView.findViewById(R.id.cambiossim_rechazado_sim);
        imgDocAceptado = rootView.findViewById(R.id.cambiossim_aceptado_doc);
        imgDocRechazado = rootView.findViewById(R.id.cambiossim_rechazado_doc);
        progressBarForms = rootView.findViewById(R.id.cambiossim_progress_form);
        progressBarAgente = rootView.findViewById(R.id.cambiossim_progress_agente);
        progressBarSim = rootView.findViewById(R.id.cambiossim_progress_sim);
        contenedorForms = rootView.findViewById(R.id.cambiossim_contenedor_form);
        radioGroup = rootView.findViewById(R.id.cambiossim_radiogroup_sim);
        bttnConsultar = rootView.findViewById(R.id.cambiossim_consultar);
        bttnCambiar = rootView.findViewById(R.id.cambiossim_cambiar);

        ImageButton botonEscanear = rootView.findViewById(R.id.cambiossim_escanear);
        Button botonBorrar = rootView.findViewById(R.id.cambiossim_borrar);

        // activity is set in onCreate, which runs before onCreateView, so fonts can be applied
        // here.
        FontUtils.setearFuente(activity, bttnCambiar, Typeface.BOLD);
        FontUtils.setearFuente(activity, botonBorrar, Typeface.NORMAL);
        FontUtils.setearFuente(activity, bttnConsultar, Typeface.NORMAL);
        FontUtils.setearFuente(activity, edtxtLineaOrigen, Typeface.NORMAL);
        FontUtils.setearFuente(activity, edtxtSim, Typeface.NORMAL);
        FontUtils.setearFuente(activity, edtxtCodAgente, Typeface.NORMAL);
        FontUtils.setearFuente(activity, tituloAgente, Typeface.NORMAL);
        FontUtils.setearFuente(activity, tituloLinea, Typeface.NORMAL);
        FontUtils.setearFuente(activity, tituloCambio, Typeface.NORMAL);
        FontUtils.setearFuente(activity, tituloSim, Typeface.NORMAL);
        FontUtils.setearFuente(activity, tituloDocumento, Typeface.NORMAL);

        // The scan button opens the barcode scanner; the result comes back through
        // onActivityResult and fills the SIM field.
        botonEscanear.setOnClickListener(view -> {
            MyApplication.getInstance().trackEvent("Activacion", "BotonLeerCodigoDeBarraSIM");
            scanFromFragment();
        });

        // Maps the checked button to its position in the group, which matches its position in
        // mRespuestaTipos because buttons are added in list order. For example, checking the third
        // button gives idx 2 and takes info.get(2).getCodigoPlan(). When no child matches, idx is
        // -1 and the bounds check leaves codTipoCambio as it was.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            contenedorPadre.clearFocus();
            RadioButton rb = radioGroup.findViewById(checkedId);
            int idx = group.indexOfChild(rb); // optener el indice del rb

            if (mRespuestaTipos != null && mRespuestaTipos.getInfo() != null && idx < mRespuestaTipos.getInfo().size() && idx > -1) {
                codTipoCambio = mRespuestaTipos.getInfo().get(idx).getCodigoPlan();
            }
            validarCambiarButton();
        });

        // The agent is checked only when its field loses focus. It is set to pending first, so a
        // previous accepted state cannot enable the change button while the request runs.
        edtxtCodAgente.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String s = edtxtCodAgente.getText().toString();
                if (s.isEmpty()) {
                    setearValidacion(Campos.AGENTE, false, false);
                } else {
                    setearValidacion(Campos.AGENTE, false, false);
                    progressBarAgente.setVisibility(View.VISIBLE);
                    // The callback runs on the main thread: code "0" gives accepted, while any
                    // other code, a missing code or a null reply gives rejected. Then the button
                    // state is evaluated again.
                    new ValidarAgenteTask(ws -> {
                        progressBarAgente.setVisibility(View.INVISIBLE);
                        if (ws != null && ws.getCodigo() != null) {
                            if (ws.getCodigo() != null && ws.getCodigo().equals("0")) {
                                setearValidacion(Campos.AGENTE, true, false);
                            } else {
                                setearValidacion(Campos.AGENTE, false, true);
                            }
                        } else {
                            setearValidacion(Campos.AGENTE, false, true);
                        }
                        validarCambiarButton();
                    }).execute(s);
                }
                // Runs at once, while the request may still be running; the agent is pending then,
                // so the change button stays disabled until the callback decides.
                validarCambiarButton();
            }
        });

        // Losing focus with a non-empty SIM starts another server check, apart from the checks
        // started by the TextWatcher below.
        edtxtSim.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String s = edtxtSim.getText().toString();
                if (s.isEmpty()) {
                    setearValidacion(Campos.SIM, false, false);
                } else {
                    new ValidarSimTask().execute(s);
                }
                validarCambiarButton();
            }
        });
        edtxtSim.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The server check starts only once the text has at least 13 characters. For
                // example, 12 characters leave the SIM pending, 13 start a ValidarSimTask, and
                // each later edit that keeps the length at 13 or more starts another one.
                if(!edtxtSim.getText().toString().isEmpty() && s.length() >= 13){
                    if(s.length() >= 13){
                        new ValidarSimTask().execute(s.toString());
                    }else{
                        setearValidacion(Campos.SIM, false, true);
                    }
                }else{
                    setearValidacion(Campos.SIM, false, false);
                }
                validarCambiarButton();
            }
        });


        // The document gets no server check: any non-empty text counts as accepted and empty text
        // as pending, both on focus loss and on every edit.
        edtxtDocumento.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (edtxtDocumento.getText().toString().isEmpty()) {
                    setearValidacion(Campos.DOCUMENTO, false, false);
                } else {
                    setearValidacion(Campos.DOCUMENTO, true, false);
                }
                validarCambiarButton();
            }
        });

        edtxtDocumento.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    setearValidacion(Campos.DOCUMENTO, false, false);
                } else {
                    setearValidacion(Campos.DOCUMENTO, true, false);
                }
                validarCambiarButton();
            }
        });


        // An empty origin line shows an error on the field and sends nothing; otherwise the change
        // types are loaded for that line.
        bttnConsultar.setOnClickListener(v -> {
            MyApplication.getInstance().trackEvent("Activacion", "BotonVerificarCambioDeSIM");
            String lineaOrigen = edtxtLineaOrigen.getText().toString();
            if (lineaOrigen.isEmpty()) {
                edtxtLineaOrigen.setError("Debe ingresar una linea");
            } else {
                new ListarTipoCambiosTask().execute(lineaOrigen);
                // The change button stays off until the new list loads, a type is chosen and all
                // three fields are accepted again.
                bttnCambiar.setEnabled(false);
            }
        });

        bttnCambiar.setOnClickListener(v -> {
            MyApplication.getInstance().trackEvent("Activacion", "BotonCambiarCambioDeSIM");

            // Argument order must match the params indexes read in CambiarSimTask.doInBackground:
            // line, type code, SIM, document.
            new CambiarSimTask().execute(edtxtLineaOrigen.getText().toString(), codTipoCambio, edtxtSim.getText().toString(), edtxtDocumento.getText().toString());
        });

        // The "borrado" action gives a confirm/cancel dialog whose confirm button clears the form.
        botonBorrar.setOnClickListener(v -> showDialogAlert(getString(R.string.confirmacion_borrar_campos), getString(R.string.borrar_campos), "borrado"));

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cast to AppCompatActivity and cached for fonts, dialogs and the layout
        // inflater used by the tasks.
        activity = (AppCompatActivity) getActivity();
        setHasOptionsMenu(true);
    }

    private void validarCambiarButton() {
        // Cambiar is enabled only when SIM, agent and document are all in the accepted state and a
        // change type is selected.
        if (verificarValidacion(Campos.SIM) && verificarValidacion(Campos.AGENTE) && verificarValidacion(Campos.DOCUMENTO)
                && codTipoCambio != null && !codTipoCambio.isEmpty()) {
            bttnCambiar.setEnabled(true);
        } else {
            bttnCambiar.setEnabled(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any menu items already added, so this screen shows no options menu.
        menu.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows a toast left pending in toast, if any.
        displayToast();
    }

    private void scanFromFragment() {
        // Starts the barcode scanner with the custom capture screen; the scanner delivers its
        // result to this fragment's onActivityResult.
        IntentIntegrator.forSupportFragment(this)
                .setCaptureActivity(CustomScannerActivity.class)
                .initiateScan();
    }

    /**
     * Shows the pending message once and clears it, so the same toast is not repeated later.
     */
    private void displayToast() {
        if (toast != null) {
            Utils.mostrarToast(toast);
            toast = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those are ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            try {
                if (result.getContents() == null) {
                    toast = "Cancelado";
                } else {
                    toast = "Resultado obtenido: " + result.getContents();
                    // The first seven characters of the scanned content are dropped before it goes
                    // into the SIM field. setText fires the SIM TextWatcher, so a remainder of 13
                    // or more characters starts a server check at once. For example, 20 scanned
                    // characters leave 13, which is enough.
                    edtxtSim.setText(result.getContents().substring(7));
                    setearValidacion(Campos.SIM, false, false);
                    validarCambiarButton();
                }
                displayToast();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                toast = "Error al obtener los datos";
                displayToast();
            }
        }
    }

    /**
     * accion "borrado" gives Confirmar/Cancelar for clearing the form; any other value gives a
     * single Aceptar button that clears the form and moves to EscaneoFragment.
     */
    private void showDialogAlert(String titulo, String mensaje, String accion) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(titulo);
        alertDialog.setMessage(mensaje);
        alertDialog.setCanceledOnTouchOutside(false);

        if (accion.compareTo("borrado") == 0) {
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirmar", (dialog, which) -> {
                limpiarFormulario();
                dialog.dismiss();
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> dialog.dismiss());
        } else {
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", (dialog, which) -> {
                limpiarFormulario();
                dialog.dismiss();
                Utils.hideKeyboard(getActivity());
                EscaneoFragment escaneo = new EscaneoFragment();
                // commitAllowingStateLoss lets the move go through even if the activity state has
                // already been saved.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, escaneo).commitAllowingStateLoss();
            });
        }

        alertDialog.show();
    }

    /**
     * Hides the form and shows the query button again so a new line can be entered. The document
     * field and identity data are kept. Clearing the SIM text fires its TextWatcher and sets the
     * SIM to pending, while the agent icons keep their state until that field next loses focus.
     */
    private void limpiarFormulario() {
        contenedorForms.setVisibility(View.GONE);
        bttnConsultar.setVisibility(View.VISIBLE);
        edtxtSim.getText().clear();
        edtxtCodAgente.getText().clear();
        edtxtLineaOrigen.getText().clear();
        bttnCambiar.setEnabled(false);
        edtxtLineaOrigen.setEnabled(true);
    }

    /**
     * Flag pairs: (false, false) is pending with both icons hidden, (true, false) is accepted and
     * (false, true) is rejected. A key not in Campos changes nothing.
     */
    private void setearValidacion(String tipo, boolean aprobado, boolean desaprobado) {
        int checkApproved = aprobado ? View.VISIBLE : View.INVISIBLE;
        int checkNotApproved = desaprobado ? View.VISIBLE : View.INVISIBLE;

        switch (tipo) {
            case Campos.AGENTE:
                imgAgenteAceptado.setVisibility(checkApproved);
                imgAgenteRechazado.setVisibility(checkNotApproved);
                break;
            case Campos.SIM:
                imgSimAceptado.setVisibility(checkApproved);
                imgSimRechazado.setVisibility(checkNotApproved);
                break;
            case Campos.DOCUMENTO:
                imgDocAceptado.setVisibility(checkApproved);
                imgDocRechazado.setVisibility(checkNotApproved);
                break;
        }
    }

    /**
     * A field counts as valid only when its accepted icon is VISIBLE and its rejected icon is
     * exactly INVISIBLE, so GONE on the rejected icon also fails. An unknown key is never valid.
     */
    private boolean verificarValidacion(String tipo) {
        boolean valido = true;

        switch (tipo) {
            case Campos.AGENTE:
                if (imgAgenteAceptado.getVisibility() != View.VISIBLE ||
                        imgAgenteRechazado.getVisibility() != View.INVISIBLE) {
                    valido = false;
                }
                break;
            case Campos.SIM:
                if (imgSimAceptado.getVisibility() != View.VISIBLE ||
                        imgSimRechazado.getVisibility() != View.INVISIBLE) {
                    valido = false;
                }
                break;
            case Campos.DOCUMENTO:
                if (imgDocAceptado.getVisibility() != View.VISIBLE ||
                        imgDocRechazado.getVisibility() != View.INVISIBLE) {
                    valido = false;
                }
                break;
            default:
                valido = false;
                break;
        }

        return valido;
    }

    public void dialogo() {

        // Uses the framework AlertDialog rather than the AppCompat one used elsewhere here.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        builder.setTitle("Cambio de SIM");
        builder.setMessage("Desea salir de la Pantalla Cambio de SIM?");
        builder.setPositiveButton("Si", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Goes back to the scan result screen for the stored results only when the
                // fragment is attached and results is non-null; otherwise the dialog just closes
                // and the scan flag stays set.
                EscaneoResultadoFragment result = EscaneoResultadoFragment.getInstanceNew(results);
                if (getActivity() != null && results != null) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frame_container, result)
                            .commitAllowingStateLoss();
                    pu.setPantallaEscaneo(false);
                }
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Inner (non-static) task, so it works on the fragment's fields and views directly.
     */
    private class ValidarSimTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the previous reply and sets the SIM to pending before the request, so an old
            // reply cannot be read as this one's result.
            setearValidacion(Campos.SIM, false, false);
            respuestaSim = null;
            progressBarSim.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            String currentSim = params[0];

            try {
                JSONObject jsonObject = new JSONObject();
                // The request carries the seller's code, phone number, app version and location,
                // all read from preferences, plus the SIM to check.
                jsonObject.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                jsonObject.put("telefono", pu.getNumeroNotificacion());
                jsonObject.put("sim", currentSim);
                jsonObject.put("version", pu.getVersionApk());
                jsonObject.put("latitud", pu.getLatitud());
                jsonObject.put("longitud", pu.getLongitud());

                StringBuilder sb = new StringBuilder();
                sb.append("https://pdv.tienda.example/app").append("/ventas/activacion/validarsim");

                Log.d(TAG, "Conectando con el servidor: " + sb.toString());

                String result = WebServices.post(sb.toString(), jsonObject.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaWs>() {
                }.getType();

                // If the post or the parsing throws, respuestaSim stays null and onPostExecute
                // treats the SIM as rejected with the generic failure message.
                respuestaSim = gson.fromJson(result, type);

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta ValidarSim", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBarSim.setVisibility(View.INVISIBLE);

            // There are three outcomes. A missing reply or code is rejected with the generic
            // message. Code "0", or any code whose message contains "exitosamente", is accepted.
            // Anything else is rejected with the server's message, which can then be seen by
            // tapping the rejected icon.
            if (respuestaSim == null || respuestaSim.getCodigo() == null) {
                setearValidacion(Campos.SIM, false, true);
                mostrarMensajeErrorValidacion(imgSimRechazado, respuestaSim);
            } else if (respuestaSim.getCodigo() != null && (respuestaSim.getCodigo().compareTo("0") == 0 || (respuestaSim.getMensaje() != null && respuestaSim.getMensaje().contains("exitosamente")))) {
                setearValidacion(Campos.SIM, true, false);
            } else {
                setearValidacion(Campos.SIM, false, true);
                mostrarMensajeErrorValidacion(imgSimRechazado, respuestaSim);
            }

            validarCambiarButton();
        }
    }

    /**
     * Static task with no fragment reference: it builds its own PreferenceUtils and passes the
     * reply, or null on failure, to the handler on the main thread.
     */
    private static class ValidarAgenteTask extends AsyncTask<String, Void, RespuestaWs> {

        OnCompleteAsyncHandler<RespuestaWs> handler;

        ValidarAgenteTask(OnCompleteAsyncHandler<RespuestaWs> handler) {
            this.handler = handler;
        }

        @Override
        protected RespuestaWs doInBackground(String... params) {
            String codAgente = params[0];

            try {
                PreferenceUtils pu = new PreferenceUtils();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                jsonObject.put("telefono", pu.getNumeroNotificacion());
                jsonObject.put("agente", codAgente);
                jsonObject.put("version", pu.getVersionApk());
                jsonObject.put("latitud", pu.getLatitud());
                jsonObject.put("longitud", pu.getLongitud());

                StringBuilder sb = new StringBuilder();
                sb.append("https://pdv.tienda.example/app").append("/ventas/activacion/validaragente");

                Log.d(TAG, "Conectando con el servidor: " + sb.toString());

                String result = WebServices.post(sb.toString(), jsonObject.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaWs>() {
                }.getType();

                // Returns the parsed reply; an exception falls through to return null, which the
                // focus callback treats as rejected.
                return gson.fromJson(result, type);
            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta ValidarAgente", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(RespuestaWs result) {
            super.onPostExecute(result);
            handler.onComplete(result);
        }
    }

    /**
     * Loads the change types for the origin line and turns them into radio buttons.
     */
    private class ListarTipoCambiosTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the form and query button and locks the line during the request, so only one
            // query runs from the UI at a time.
            progressBarForms.setVisibility(View.VISIBLE);
            contenedorForms.setVisibility(View.GONE);
            bttnConsultar.setVisibility(View.GONE);
            edtxtLineaOrigen.setEnabled(false);
            // Drops the old buttons, list and selected code, and resets the agent to pending, so
            // the change button cannot stay enabled for a previous line.
            radioGroup.removeAllViews();
            mRespuestaTipos = null;
            codTipoCambio = "";
            setearValidacion(Campos.AGENTE, false, false);
            validarCambiarButton();
        }

        @Override
        protected Void doInBackground(String... params) {
            String lineaOrigen = params[0];

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("usuario", pu.getCodigoIVRActivacion());
                jsonObject.put("telefono", String.valueOf(pu.getNumeroNotificacion()));
                jsonObject.put("lineaOrigen", lineaOrigen);
                jsonObject.put("version", pu.getVersionApk());
                jsonObject.put("latitud", pu.getLatitud());
                jsonObject.put("longitud", pu.getLongitud());

                StringBuilder sb = new StringBuilder();
                sb.append("https://pdv.tienda.example/app").append("/ventas/activacion/listartiposcambio");

                Log.d(TAG, "Conectando con el servidor: " + sb.toString());

                String result = WebServices.post(sb.toString(), jsonObject.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaWs<List<Plan>>>() {
                }.getType();

                // Parsed with the generic TypeToken so info becomes a List<Plan>; a failure leaves
                // mRespuestaTipos null.
                mRespuestaTipos = gson.fromJson(result, type);
            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta ListarPlanes", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBarForms.setVisibility(View.GONE);

            if (mRespuestaTipos == null || mRespuestaTipos.getCodigo() == null) {
                errorListar();
            } else if ("0".equals(mRespuestaTipos.getCodigo())) {
                if (mRespuestaTipos.getInfo() != null && mRespuestaTipos.getInfo().size() > 0) {
                    contenedorForms.setVisibility(View.VISIBLE);

                    for (int i = 0; i < mRespuestaTipos.getInfo().size(); i++) {
                        // One button per plan, labelled with its description and added in list
                        // order, which the radio listener relies on to map index to plan.
                        RadioButton rb = (RadioButton) activity.getLayoutInflater().inflate(R.layout.radio_button_montos, null);
                        String descrTipo = mRespuestaTipos.getInfo().get(i).getDescripcion();
                        rb.setText(descrTipo);
                        radioGroup.addView(rb);
                        radioGroup.requestFocus();
                    }
                } else {
                    errorListar();
                }
            } else {
                errorListar();
            }
        }

        /**
         * Shows the server's message when it is non-empty, otherwise the default text. It then
         * unlocks the line and shows the query button again so the seller can retry.
         */
        private void errorListar() {
            String errorMsg = "Error al obtener los tipos de cambio, vuelva a intentar";

            if (mRespuestaTipos != null && mRespuestaTipos.getMensaje() != null && !mRespuestaTipos.getMensaje().isEmpty()) {
                errorMsg = mRespuestaTipos.getMensaje();
            }

            Utils.mostrarToast(errorMsg);
            edtxtLineaOrigen.setEnabled(true);
            bttnConsultar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the change request. doInBackground returns 1 on success and -1 on any failure, and
     * onPostExecute chooses the UI from that.
     */
    private class CambiarSimTask extends AsyncTask<String, Integer, Integer> {
        String mensaje = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A non-cancelable spinner blocks the screen until the reply arrives.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.enviando_solicitud_de) + " Cambio de SIM");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String lineaOrigen = params[0];
            String codTipo = params[1];
            String simNuevo = params[2];
            String numeroDocumento = params[3];

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                jsonObject.put("telefono", pu.getNumeroNotificacion());
                jsonObject.put("lineaOrigen", lineaOrigen);
                jsonObject.put("codTipoCambio", codTipo);
                jsonObject.put("sim", simNuevo);
                jsonObject.put("documento", numeroDocumento);
                jsonObject.put("version", pu.getVersionApk());
                jsonObject.put("latitud", pu.getLatitud());
                jsonObject.put("longitud", pu.getLongitud());

                StringBuilder sb = new StringBuilder();
                sb.append("https://pdv.tienda.example/app").append("/ventas/activacion/cambiarsim");

                Log.d(TAG, "Conectando con el servidor: " + sb.toString());

                String result = WebServices.post(sb.toString(), jsonObject.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaWs>() {
                }.getType();

                mRespuesta = gson.fromJson(result, type);

                // Code "0" (case ignored) means success. Any other code stores the server message
                // for the toast. An exception, including a missing reply, returns -1 with mensaje
                // still empty.
                if (!mRespuesta.getCodigo().equalsIgnoreCase("0")) {
                    Log.e(TAG, "Error al procesar el cambio de Sim" + mRespuesta.getMensaje());
                    mensaje = mRespuesta.getMensaje();
                    return -1;
                } else {
                    return 1;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta ValidarAgente", e);
            }

            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == -1) {
                progressDialog.dismiss();
                Utils.mostrarToast(mensaje);
            } else if (result == 1) {
                // The flag is set to "S" before the upload starts so enviarCedulaTask sends
                // cambioSim "S"; that task clears it again when it finishes.
                pu.setCambioSim("S");
                // The ID upload runs in the background while the success dialog shows; its outcome
                // appears later as a separate toast.
                new enviarCedulaTask().execute();
                progressDialog.dismiss();
                showDialogAlert(getString(R.string.solicitud_enviada), getString(R.string.sms_confirmacion), "");
            }
        }
    }

    /**
     * Attaches the failure message to the rejected icon: a tap shows it as a toast and a long
     * press shows it in a dialog. A null reply uses the generic failure string, and the message is
     * fixed when the listeners are set.
     */
    private void mostrarMensajeErrorValidacion(ImageView img, RespuestaWs mResultado) {
        String mensaje;

        if (mResultado != null) {
            mensaje = mResultado.getMensaje();
        } else {
            mensaje = activity.getResources().getString(R.string.dialog_fallo_respuesta);
        }

        img.setOnClickListener(v -> {
            Utils.mostrarToast(mensaje);
        });

        img.setOnLongClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setMessage(mensaje).setTitle(R.string.dialog_title_descripcion_validacion);

            builder.setNeutralButton(R.string.aceptar, (dialog, which) -> dialog.dismiss());

            AlertDialog dialog = builder.create();
            dialog.show();

            return false;
        });
    }

    /**
     * guardado picks the ID image folder (true) or the reference image folder (false). The file is
     * decoded as ARGB_8888, re-compressed as JPEG at quality 100 and Base64-encoded. A missing or
     * undecodable file gives "".
     */
    private String imagenABase64(String cedula, boolean guardado) {
        Bitmap bmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;


        if (guardado) {
            bmp = BitmapFactory.decodeFile(ImageUtils.getImageCedulaPath() + File.separator + cedula, options);
        } else {
            bmp = BitmapFactory.decodeFile(ImageUtils.getImageReferenciaPath() + File.separator + cedula, options);
        }
        if (bmp == null) return "";

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        return Base64Bytes.encodeBytes(byteArray);
    }

    /**
     * Uploads the ID card front and back images with the identity data after a successful SIM
     * change. It returns 1 when sent, 2 when an image is missing and -1 on failure.
     */
    private class enviarCedulaTask extends AsyncTask<String, Void, Integer> {

        String mensaje;
        private RespuestaWs<List<Partidos>> respuestaWs;
        String urlSubirCedula = "https://pdv.tienda.example/app/ventas/cedula/guardarCedula";
        @Override
        protected Integer doInBackground(String... params) {
            try {
                Gson gson = new Gson();
                Usuario usuarioRegistro = new Usuario();


                // Both images are encoded first only to check that they exist; if either is
                // missing the task returns 2 without sending anything.
                String cedulaFrenteBase64 = imagenABase64(cedulaFrente, true);
                String cedulaDorsoBase64 = imagenABase64(cedulaDorso, true);


                if (cedulaFrenteBase64.compareTo("") != 0 && cedulaDorsoBase64.compareTo("") != 0) {
                    JSONObject jsonObject = new JSONObject();
                    Usuario usuarioMatch = new PreferenceUtils().getUsuarioLogueado();
                    // The logged-in user is matched through the DAO and reloaded by its local id;
                    // if that lookup gives null, an empty Usuario is used for codUsua.
                    String usuarioId = usuarioLogueadoDao.getByMatch(usuarioMatch).getLocalId();
                    Usuario usuario = usuarioLogueadoDao.getByIdLocal(usuarioId, null) != null ? (Usuario) usuarioLogueadoDao.getByIdLocal(usuarioId, null) : usuarioRegistro;
                    jsonObject.put("codUsua", usuario.getUsuario());
                    jsonObject.put("numeroCedula", nroCedula);
                    // One MD5 instance serves both hashes: digest() resets it after each call, so
                    // the front and back hashes do not affect each other.
                    MessageDigest messageDigest = MessageDigest.getInstance("MD5");

                    jsonObject.put("imagenFrente", imagenABase64(cedulaFrente, true));
                    // The hash covers the UTF-8 bytes of the Base64 text put in the JSON, not the
                    // raw JPEG bytes.
                    byte[] messageDigestFrente = messageDigest.digest(jsonObject.getString("imagenFrente").getBytes(StandardCharsets.UTF_8));
                    StringBuffer hexStringFrente = new StringBuffer();
                    for (int i = 0; i < messageDigestFrente.length; i++) {
                        // Adding 0x100 makes every byte a three-digit hex number and substring(1)
                        // keeps the last two digits, which keeps leading zeros. For example, 0x0a
                        // gives 266, "10a", then "0a", and byte -1 gives 511, "1ff", then "ff". A
                        // 16-byte digest gives 32 hex characters.
                        hexStringFrente.append(Integer.toString((messageDigestFrente[i] & 0xff) + 0x100, 16).substring(1));
                    }
                    jsonObject.put("hashFrente", hexStringFrente.toString());

                    jsonObject.put("imagenDorso", imagenABase64(cedulaDorso, true));
                    byte[] messageDigestDorso = messageDigest.digest(jsonObject.getString("imagenDorso").getBytes(StandardCharsets.UTF_8));
                    StringBuffer hexStringDorso = new StringBuffer();
                    for (int i = 0; i < messageDigestDorso.length; i++) {
                        hexStringDorso.append(Integer.toString((messageDigestDorso[i] & 0xff) + 0x100, 16).substring(1));
                    }
                    jsonObject.put("hashDorso", hexStringDorso.toString());
                    jsonObject.put("fechaCreacion", DateUtils.fechaCompletaATexto(new Date()));

                    // Every identity key is always sent, with an empty string when the value is
                    // missing or empty.
                    if (cedulaNombre != null && !cedulaNombre.isEmpty()) {
                        jsonObject.put("nombres", cedulaNombre);
                    } else {
                        jsonObject.put("nombres", "");
                    }
                    if (cedulaApellido != null && !cedulaApellido.isEmpty()) {
                        jsonObject.put("apellidos", cedulaApellido);
                    } else {
                        jsonObject.put("apellidos", "");
                    }
                    if (cedulaNacimiento != null && !cedulaNacimiento.isEmpty()) {
                        jsonObject.put("fechaNacimiento", cedulaNacimiento);
                    } else {
                        jsonObject.put("fechaNacimiento", "");
                    }
                    if (cedulaExpiracion != null && !cedulaExpiracion.isEmpty()) {
                        jsonObject.put("fechaExpiracion", cedulaExpiracion);
                    } else {
                        jsonObject.put("fechaExpiracion", "");
                    }
                    if (cedulaSexo != null && !cedulaSexo.isEmpty()) {
                        jsonObject.put("sexo", cedulaSexo);
                    } else {
                        jsonObject.put("sexo", "");
                    }
                    if (nacionalidad != null && !nacionalidad.isEmpty()) {
                        jsonObject.put("nacionalidad", nacionalidad);
                    } else {
                        jsonObject.put("nacionalidad", "");
                    }

                    jsonObject.put("version", pu.getVersionApk());
                    // Sends the flag set by CambiarSimTask so the upload is tied to this SIM
                    // change.
                    jsonObject.put("cambioSim", pu.getCambioSim());


                    String result = WebServices.post(urlSubirCedula, jsonObject.toString());
                    RespuestaWs mResultado = gson.fromJson(result, RespuestaWs.class);
                    // Success is judged only by a non-null estado in the reply; its value is just
                    // logged.
                    if (mResultado != null && mResultado.getEstado() != null) {
                        Log.i(TAG, "Respuesta subirCedula: Cod: " + mResultado.getEstado() + " Descripcion: " + mResultado.getDescripcion());
                        return 1;
                    } else {
                        Utils.mostrarToast(mResultado.getMensaje());
                        return -1;
                    }
                } else {
                    return 2;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al enviar las C\u00e9dulas", e);
                Utils.mostrarToast(e.getMessage());
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Toast by result: 1 sent, 2 image missing, anything else a send error.
            if (integer.equals(1)) {
                Utils.mostrarToast("C\u00e9dula enviada");
            } else {
                if (integer.equals(2)) {
                    Utils.mostrarToast("Imagen no existe");
                } else {
                    Utils.mostrarToast("Error al enviar la C\u00e9dula");
                }
            }
            Utils.hideKeyboardFragment(getContext(), getView());
            // Clears the "S" flag set before the upload so a later upload does not report a SIM
            // change.
            if (pu.getCambioSim().equalsIgnoreCase("S")) {
                pu.setCambioSim("");
            }
        }

    }

}
