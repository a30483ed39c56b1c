/*
 * Collects the data for a line-portability request and sends it to a server. The form fields are
 * agent, contract, PIN, request number with birth date, city code, SIM and a plan combo. Losing
 * focus on a field (and, for the SIM, any text change) starts an AsyncTask that posts JSON
 * carrying the stored user, phone, version and location. The task keeps the parsed RespuestaWs in
 * a fragment field and, on the UI thread, shows an accepted or rejected icon through
 * setearValidacion. Those icon visibilities are the only validation state: verificarValidacion
 * reads them back and validarSolicitarButton recomputes whether submitting is allowed after every
 * change. The combo list loads when the fragment starts or becomes visible, and a successful
 * submission ends in a dialog whose button resets the whole form.
 */
package py.com.personal.asteriscopdv.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.activities.CustomScannerActivity;
import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.models.PlanesComboInfo;
import py.com.personal.asteriscopdv.utils.DateValidator;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.InputFilterMinMax;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

/**
 * Each server call is an inner AsyncTask that writes its response into a field of this fragment;
 * its onPostExecute reads that field back on the UI thread, so no result is passed through the
 * AsyncTask result type.
 */
public class SolicitarPortabilidadFragment extends Fragment {

    private static final String TAG = SolicitarPortabilidadFragment.class.getSimpleName();
    /**
     * Response of the final submission; the other RespuestaWs fields each belong to one validation
     * task, so overlapping tasks of different kinds do not overwrite each other's results.
     */
    private RespuestaWs mRespuesta;
    private RespuestaWs respuestaSIM;
    private RespuestaWs respuestaCiudad;
    private RespuestaWs respuestaSolicitud;
    private RespuestaWs respuestaAgenteContrato;
    /**
     * Typed with a generic list so Gson can build PlanesComboInfo objects for getInfo(); the radio
     * listener also reads it to bound the checked index.
     */
    private RespuestaWs<List<PlanesComboInfo>> respuestaCombos;
    private PreferenceUtils pu;
    /**
     * Created anew in each submission's onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog progressDialog;

    private Button bttnSolicitar;
    private ProgressBar combosProgress;
    private Button combosReintentarButton;
    private ProgressBar agenteProgress, contratoProgress, fechaProgress, ciudadProgress, simProgress, solicitudProgress;

    private EditText edtxtCodAgente, edtxtContrato, edtxtPin, edtxtNumSolicitud, edtxtCodCiudad, edtxtSim;
    private EditText edtxtDiaNac, edtxtMesNac, edtxtAnhoNac;

    private ImageView agenteAceptado, agenteRechazado, contratoAceptado, contratoRechazado, fechaAceptada, fechaRechazada,
            ciudadAceptada, ciudadRechazada, simAceptado, simRechazado, solicitudAceptada, solicitudRechazada;

    private ImageButton scanSimCard;
    private LinearLayout contenedorPadre, combosContenedorRadio;
    private ScrollView scrollView;
    private RadioGroup combosRadioGroup;

    private AppCompatActivity activity;
    /**
     * toast holds a one-shot message consumed by displayToast; comboId is the tag of the checked
     * combo radio button, null while none is checked or while the list reloads.
     */
    private String toast, comboId;

    /**
     * True from ListarCombosTask.onPreExecute until its onPostExecute finishes, so onStart and
     * setUserVisibleHint do not start a second load while one is pending.
     */
    private boolean isListarRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here; the dialogs, font setup and inflation below use it, so this fragment
        // expects to be hosted by an AppCompatActivity.
        activity = (AppCompatActivity) getActivity();
        pu = new PreferenceUtils();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: references must be bound before fonts and listeners use them, and focus
        // starts on the agent field so leaving it triggers the first validation.
        View rootView = inflater.inflate(R.layout.fragment_solicitar_portabilidad, container, false);
        setearReferencias(rootView);
        setearTipografiaYLabels(rootView);
        setearListeners();
        edtxtCodAgente.requestFocus();
        return rootView;
    }

    @Override
    public void onStart() {
        // Reloads the combo list on every start unless a load is already running; the call sits
        // before super.onStart().
        if (!isListarRunning)
            new ListarCombosTask().execute();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the last known location, which PreferenceUtils later supplies as latitud and
        // longitud in every request.
        Utils.obtenerUltimaLocalizacion(getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists the field references are still null, so visibility changes are
        // ignored until onCreateView has run.
        if (getView() != null) {
            if (!isVisibleToUser) {
                // Leaving the page wipes the form, so a half-validated request is never kept
                // across tabs.
                limpiarFormulario();
            } else {
                if (!isListarRunning)
                    new ListarCombosTask().execute();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any menu items already added, so this screen shows no options menu entries.
        menu.clear();
    }

    private void setearReferencias(View view) {
        scrollView = view.findViewById(R.id.portabilidad_scroll);

        edtxtCodAgente = view.findViewById(R.id.portabilidad_agente);
        edtxtContrato = view.findViewById(R.id.portabilidad_contrato);
        edtxtPin = view.findViewById(R.id.portabilidad_pin);
        edtxtNumSolicitud = view.findViewById(R.id.portabilidad_solicitud);
        edtxtCodCiudad = view.findViewById(R.id.portabilidad_ciudad);

        edtxtDiaNac = view.findViewById(R.id.portabilidad_dia);
        edtxtMesNac = view.findViewById(R.id.portabilidad_mes);
        edtxtAnhoNac = view.findViewById(R.id.portabilidad_anho);

        edtxtSim = view.findViewById(R.id.portabilidad_sim);
        bttnSolicitar = view.findViewById(R.id.portabilidad_solicitar);

        agenteAceptado = view.findViewById(R.id.portabilidad_aceptado_agente);
        agenteRechazado = view.findViewById(R.id.portabilidad_rechazado_agente);
        agenteProgress = view.findViewById(R.id.portabilidad_progress_agente);

        contratoAceptado = view.findViewById(R.id.portabilidad_aceptado_contrato);
        contratoRechazado = view.findViewById(R.id.portabilidad_rechazado_contrato);
        contratoProgress = view.findViewById(R.id.portabilidad_progress_contrato);

        fechaAceptada = view.findViewById(R.id.portabilidad_aceptado_fecha);
        fechaRechazada = view.findViewById(R.id.portabilidad_rechazado_fecha);
        fechaProgress = view.findViewById(R.id.portabilidad_progress_fecha);

        ciudadAceptada = view.findViewById(R.id.portabilidad_aceptado_ciudad);
        ciudadRechazada = view.findViewById(R.id.portabilidad_rechazado_ciudad);
        ciudadProgress = view.findViewById(R.id.portabilidad_progress_ciudad);

        simAceptado = view.findViewById(R.id.portabilidad_aceptado_sim);
        simRechazado = view.findViewById(R.id.portabilidad_rechazado_sim);
        simProgress = view.findViewById(R.id.portabilidad_progress_sim);

        scanSimCard = view.findViewById(R.id.portabilidad_escanear_sim);

        solicitudAceptada = view.findViewById(R.id.portabilidad_aceptado_solicitud);
        solicitudRechazada = view.findViewById(R.id.portabilidad_rechazado_solicitud);
        solicitudProgress = view.findViewById(R.id.portabilidad_progress_solicitud);

        combosProgress = view.findViewById(R.id.portabilidad_progress_combos);
        combosReintentarButton = view.findViewById(R.id.portabilidad_reintentar_combos);
        combosContenedorRadio = view.findViewById(R.id.portabilidad_contedor_combos);
        combosRadioGroup = view.findViewById(R.id.portabilidad_combos);

        contenedorPadre = view.findViewById(R.id.portabilidad_contenedor);

        // The button starts disabled and is only enabled by validarSolicitarButton once every
        // check passes.
        bttnSolicitar.setEnabled(false);
    }

    private void setearTipografiaYLabels(View view) {
        TextView txtViewAgente = view.findViewById(R.id.portabilidad_titulo_agente);
        TextView txtViewContrato = view.findViewById(R.id.portabilidad_titulo_contrato);
        TextView txtViewPin = view.findViewById(R.id.portabilidad_titulo_pin);
        TextView txtViewSolicitud = view.findViewById(R.id.portabilidad_titulo_solicitud);
        TextView txtViewCiudad = view.findViewById(R.id.portabilidad_titulo_ciudad);
        TextView txtViewFecha = view.findViewById(R.id.portabilidad_titulo_fechanac);
        TextView txtViewCombo = view.findViewById(R.id.portabilidad_titulo_combos);
        TextView txtViewSim = view.findViewById(R.id.portabilidad_titulo_sim);

        // Style 1 is applied only to the submit button and style 0 to labels, inputs and the retry
        // button; what each style number selects is defined by FontUtils.
        FontUtils.setearFuente(activity, bttnSolicitar, 1);

        FontUtils.setearFuente(activity, txtViewAgente, 0);
        FontUtils.setearFuente(activity, txtViewContrato, 0);
        FontUtils.setearFuente(activity, txtViewPin, 0);
        FontUtils.setearFuente(activity, txtViewSolicitud, 0);
        FontUtils.setearFuente(activity, txtViewCiudad, 0);
        FontUtils.setearFuente(activity, txtViewFecha, 0);
        FontUtils.setearFuente(activity, txtViewCombo, 0);
        FontUtils.setearFuente(activity, txtViewSim, 0);

        FontUtils.setearFuente(activity, edtxtCodAgente, 0);
        FontUtils.setearFuente(activity, edtxtContrato, 0);
        FontUtils.setearFuente(activity, edtxtPin, 0);
        FontUtils.setearFuente(activity, edtxtDiaNac, 0);
        FontUtils.setearFuente(activity, edtxtMesNac, 0);
        FontUtils.setearFuente(activity, edtxtAnhoNac, 0);
        FontUtils.setearFuente(activity, edtxtCodCiudad, 0);
        FontUtils.setearFuente(activity, edtxtSim, 0);

        FontUtils.setearFuente(activity, combosReintentarButton, 0);
    }

    private void setearListeners() {

        // Agent and contract are checked together by one request, so leaving either field re-runs
        // the check only when both are filled; otherwise both icons are reset to the neutral,
        // neither-accepted-nor-rejected state.
        edtxtCodAgente.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String codAgente = edtxtCodAgente.getText().toString();
                String codContrato = edtxtContrato.getText().toString();

                if (codAgente.isEmpty() || codContrato.isEmpty()) {
                    setearValidacion(Campos.AGENTE, false, false);
                    setearValidacion(Campos.CONTRATO, false, false);
                } else {
                    // The task expects the contract first and the agent second, matching params[0]
                    // and params[1] in ValidarAgenteContratoTask.
                    new ValidarAgenteContratoTask().execute(codContrato, codAgente);
                }
                // This runs before the task finishes, so it sees the neutral icons set in
                // onPreExecute and keeps the button disabled until onPostExecute re-evaluates.
                validarSolicitarButton();
            }
        });

        edtxtContrato.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String codAgente = edtxtCodAgente.getText().toString();
                String codContrato = edtxtContrato.getText().toString();

                if (codAgente.isEmpty() || codContrato.isEmpty()) {
                    setearValidacion(Campos.AGENTE, false, false);
                    setearValidacion(Campos.CONTRATO, false, false);
                } else {
                    new ValidarAgenteContratoTask().execute(codContrato, codAgente);
                }
                validarSolicitarButton();
            }
        });

        // The request number is validated together with the birth date, so leaving this field
        // needs all four inputs; a date that fails validarFecha marks both the request and the
        // date as rejected without contacting the server.
        edtxtNumSolicitud.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String numSolicitud = edtxtNumSolicitud.getText().toString();
                String diaFecha = edtxtDiaNac.getText().toString();
                String mesFecha = edtxtMesNac.getText().toString();
                String anhFecha = edtxtAnhoNac.getText().toString();

                if (numSolicitud.isEmpty() || diaFecha.isEmpty() || mesFecha.isEmpty() || anhFecha.isEmpty()) {
                    setearValidacion(Campos.SOLICITUD, false, false);
                    setearValidacion(Campos.FECHA, false, false);
                } else {
                    if (validarFecha()) {
                        int dia = Integer.parseInt(diaFecha);
                        int mes = Integer.parseInt(mesFecha);

                        // Pads a single digit to two, e.g. day "7" becomes "07"; "07" or "12" are
                        // kept as typed.
                        diaFecha = (dia < 10 && !(diaFecha.length() >= 2)) ? ("0" + dia) : diaFecha;
                        mesFecha = (mes < 10 && !(mesFecha.length() >= 2)) ? ("0" + mes) : mesFecha;

                        // The date is sent without separators as ddmmyyyy, e.g. 7, 3, 1990 gives
                        // "07031990".
                        new ValidarNroSolicitudPortacion().execute(numSolicitud, diaFecha + mesFecha + anhFecha);
                    } else {
                        setearValidacion(Campos.SOLICITUD, false, true);
                        setearValidacion(Campos.FECHA, false, true);
                    }
                }
                validarSolicitarButton();
            }
        });

        edtxtCodCiudad.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String codCiudad = edtxtCodCiudad.getText().toString();

                if (codCiudad.isEmpty()) {
                    setearValidacion(Campos.CIUDAD, false, false);
                } else {
                    new ValidarCiudadTask().execute(codCiudad);
                }
                validarSolicitarButton();
            }
        });

        // Empty clears the SIM icons, exactly 13 characters starts server validation, and any
        // other length is marked rejected at once.
        edtxtSim.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String numSim = edtxtSim.getText().toString();

                if (numSim.isEmpty()) {
                    setearValidacion(Campos.SIM, false, false);
                } else if (edtxtSim.length() == 13) {
                    new ValidarSimTask().execute(numSim);
                } else {
                    setearValidacion(Campos.SIM, false, true);
                }
                validarSolicitarButton();
            }
        });

        // Repeats the focus-loss rule on every edit, so a SIM reaching 13 characters is checked as
        // soon as it is typed or filled in by the scanner.
        edtxtSim.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String numSim = edtxtSim.getText().toString();

                if (numSim.isEmpty()) {
                    setearValidacion(Campos.SIM, false, false);
                } else if (edtxtSim.length() == 13) {
                    new ValidarSimTask().execute(numSim);
                } else {
                    setearValidacion(Campos.SIM, false, true);
                }
                validarSolicitarButton();
            }
        });

        // Opens the barcode scanner; the result arrives in onActivityResult.
        scanSimCard.setOnClickListener(v -> scanFromFragment());

        // Each scroll checks whether the scan button is on screen and, if so, calls
        // mostrarAyudaEscaneoSim.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> isViewVisible(scanSimCard));

        // Day input is configured with bounds 1 and 31 and at most 2 characters; month and year
        // below follow the same pattern.
        edtxtDiaNac.setFilters(new InputFilter[]{
                new InputFilterMinMax("1", "31"),
                new InputFilter.LengthFilter(2)
        });

        edtxtMesNac.setFilters(new InputFilter[]{
                new InputFilterMinMax("1", "12"),
                new InputFilter.LengthFilter(2)
        });

        // The year upper bound is the current calendar year, taken once when the listeners are set
        // up.
        edtxtAnhoNac.setFilters(new InputFilter[]{
                new InputFilterMinMax("1", String.valueOf(Calendar.getInstance().get(Calendar.YEAR))),
                new InputFilter.LengthFilter(4)
        });

        edtxtDiaNac.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Jumps to the month field once the day has two characters and is at least 2, e.g.
                // "15" moves focus while "01" stays.
                String text = edtxtDiaNac.getText().toString();
                if (!text.equals("") && text.length() >= 2) {
                    if (Integer.parseInt(text) >= 2)
                        edtxtMesNac.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edtxtMesNac.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unlike the day field this moves after a single digit of 2 or more, e.g. "3"
                // moves at once, while "1" waits because 10 to 12 are still possible.
                String text = edtxtMesNac.getText().toString();
                if (!text.equals("") && text.length() <= 2) {
                    if (Integer.parseInt(text) >= 2)
                        edtxtAnhoNac.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Each date part re-runs validarFecha on focus loss, which updates the date icons and the
        // submit button.
        edtxtDiaNac.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus)
                validarFecha();
        });

        edtxtMesNac.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus)
                validarFecha();
        });

        edtxtAnhoNac.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus)
                validarFecha();
        });

        // Clearing focus first makes the field that had focus fire its focus-loss validation.
        combosRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            contenedorPadre.clearFocus();

            RadioButton radioButton = combosRadioGroup.findViewById(checkedId);
            // Button ids are the response indexes, but skipped entries mean child positions can
            // differ, so the comboId comes from the tag, not from the index. When clearCheck
            // leaves no button checked, the lookup gives no view, the index is -1 and comboId
            // becomes null.
            int radioId = group.indexOfChild(radioButton);

            if (respuestaCombos != null && respuestaCombos.getInfo() != null) {
                if (radioId >= respuestaCombos.getInfo().size() || radioId < 0)
                    comboId = null;
                else
                    comboId = radioButton.getTag().toString();
            } else {
                comboId = null;
            }
            validarSolicitarButton();
        });

        // Retry is only visible after a failed load and is hidden again in onPreExecute, so it
        // does not overlap a running load.
        combosReintentarButton.setOnClickListener(v -> {
            new ListarCombosTask().execute();
        });

        // The date is checked again right before sending, since it may have been edited after its
        // icon was set.
        bttnSolicitar.setOnClickListener(v -> {
            if (validarFecha()) {
                MyApplication.getInstance().trackEvent("Portabilidad", "BotonSolicitarPortabilidad");
                String diaFecha = edtxtDiaNac.getText().toString();
                String mesFecha = edtxtMesNac.getText().toString();
                String anhFecha = edtxtAnhoNac.getText().toString();

                int dia = Integer.parseInt(diaFecha);
                int mes = Integer.parseInt(mesFecha);

                // Same two-digit padding as for the request number, but the submission joins the
                // parts as dd/mm/yyyy.
                diaFecha = (dia < 10 && !(diaFecha.length() >= 2)) ? ("0" + dia) : diaFecha;
                mesFecha = (mes < 10 && !(mesFecha.length() >= 2)) ? ("0" + mes) : mesFecha;

                // The eighth argument is not read by the task; SolicitarPortabilidadTask takes
                // comboId straight from the field.
                new SolicitarPortabilidadTask().execute(
                        edtxtCodAgente.getText().toString(),
                        edtxtContrato.getText().toString(),
                        edtxtPin.getText().toString(),
                        diaFecha + "/" + mesFecha + "/" + anhFecha,
                        edtxtNumSolicitud.getText().toString(),
                        edtxtCodCiudad.getText().toString(),
                        edtxtSim.getText().toString(),
                        comboId
                );
            } else {
                Utils.mostrarToast("El campo de fecha de nacimiento es obligatorio");
            }
        });
    }

    /**
     * Shows the pending message once and clears it; when the fragment is detached nothing is shown
     * and the message stays.
     */
    private void displayToast() {
        if (getActivity() != null && toast != null) {
            Utils.mostrarToast(toast);
            toast = null;
        }
    }

    /**
     * Enables submission only when all six server- or date-checked fields show the accepted icon
     * and not the rejected one, the PIN is non-empty and a combo is chosen; any one failure
     * disables the button.
     */
    private void validarSolicitarButton() {
        boolean puedoSolicitar = true;

        puedoSolicitar = puedoSolicitar && verificarValidacion(Campos.AGENTE);
        puedoSolicitar = puedoSolicitar && verificarValidacion(Campos.CONTRATO);
        puedoSolicitar = puedoSolicitar && verificarValidacion(Campos.SOLICITUD);
        puedoSolicitar = puedoSolicitar && verificarValidacion(Campos.CIUDAD);
        puedoSolicitar = puedoSolicitar && verificarValidacion(Campos.SIM);
        puedoSolicitar = puedoSolicitar && verificarValidacion(Campos.FECHA);
        puedoSolicitar = puedoSolicitar && !edtxtPin.getText().toString().isEmpty();
        puedoSolicitar = puedoSolicitar && comboId != null;

        if (puedoSolicitar) {
            bttnSolicitar.setEnabled(true);
        } else {
            bttnSolicitar.setEnabled(false);
        }
    }

    /**
     * Returns every field, icon and combo choice to the initial state; the combo buttons
     * themselves remain so the user can pick again.
     */
    private void limpiarFormulario() {
        edtxtCodAgente.getText().clear();
        setearValidacion(Campos.AGENTE, false, false);

        edtxtContrato.getText().clear();
        setearValidacion(Campos.CONTRATO, false, false);

        edtxtNumSolicitud.getText().clear();
        setearValidacion(Campos.SOLICITUD, false, false);

        edtxtCodCiudad.getText().clear();
        setearValidacion(Campos.CIUDAD, false, false);

        edtxtSim.getText().clear();
        setearValidacion(Campos.SIM, false, false);

        edtxtDiaNac.getText().clear();
        edtxtMesNac.getText().clear();
        edtxtAnhoNac.getText().clear();
        setearValidacion(Campos.FECHA, false, false);

        edtxtPin.getText().clear();

        bttnSolicitar.setEnabled(false);
        comboId = null;
        combosRadioGroup.clearCheck();

        // Scrolls back to the top so the next request starts at the agent field.
        scrollView.smoothScrollTo(0, scrollView.getTop());
    }

    /**
     * Returns true only for a complete date that DateValidator accepts as dd/mm/yyyy; it updates
     * the date icons and the submit button as a side effect.
     */
    private boolean validarFecha() {
        // Starts from the neutral state, so an incomplete date leaves both icons hidden and
        // returns false.
        setearValidacion(Campos.FECHA, false, false);

        if (!edtxtDiaNac.getText().toString().isEmpty() &&
                !edtxtMesNac.getText().toString().isEmpty() &&
                !edtxtAnhoNac.getText().toString().isEmpty()) {

            fechaProgress.setVisibility(View.VISIBLE);

            int dia = Integer.parseInt(edtxtDiaNac.getText().toString());
            int mes = Integer.parseInt(edtxtMesNac.getText().toString());

            String diaFecha = edtxtDiaNac.getText().toString();
            String mesFecha = edtxtMesNac.getText().toString();

            // Pads with a zero unless the text already starts with one, e.g. day "5", month "11",
            // year "1988" gives "05/11/1988".
            diaFecha = (dia < 10 && !diaFecha.startsWith("0")) ? ("0" + diaFecha) : diaFecha;
            mesFecha = (mes < 10 && !mesFecha.startsWith("0")) ? ("0" + mesFecha) : mesFecha;

            String fechaCompleta = diaFecha + "/" + mesFecha + "/" + edtxtAnhoNac.getText().toString();

            if (new DateValidator().validate(fechaCompleta)) {
                fechaProgress.setVisibility(View.INVISIBLE);
                setearValidacion(Campos.FECHA, true, false);
                validarSolicitarButton();
                return true;
            } else {
                fechaProgress.setVisibility(View.INVISIBLE);
                setearValidacion(Campos.FECHA, false, true);
                validarSolicitarButton();
                // The rejected icon explains the problem with a toast on tap and a dialog on long
                // press, the same pattern mostrarMensajeErrorValidacion uses for server errors.
                fechaRechazada.setOnClickListener(v ->
                        Utils.mostrarToast(activity.getResources().getString(R.string.dialog_fecha_no_valida)));
                fechaRechazada.setOnLongClickListener(v -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(getResources().getString(R.string.dialog_fecha_no_valida))
                            .setTitle(R.string.dialog_title_descripcion_validacion);
                    builder.setNeutralButton(R.string.aceptar, (dialog, which) -> dialog.dismiss());
                    AlertDialog alert = builder.create();
                    alert.show();
                    return false;
                });
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null for requests that are not the scanner's, so other activity results fall
        // through untouched.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (result != null) {
            try {
                String contents = result.getContents();
                // A null content means the scan ended without a code.
                if (contents == null) {
                    toast = "Cancelado";
                } else {
                    toast = "Resultado obtenido: " + result.getContents();
                    // El número de SIM empieza a partir del octavo carácter del código leído
                    edtxtSim.setText(result.getContents().substring(7));
                    // The trimmed text is validated explicitly after setting it; a code shorter
                    // than seven characters makes substring throw, and the catch below reports a
                    // read error instead.
                    new ValidarSimTask().execute(edtxtSim.getText().toString());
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
     * The scan is tracked as an analytics event before the capture activity is launched.
     */
    private void scanFromFragment() {
        MyApplication.getInstance().trackEvent("Portabilidad", "BotonLeerCodigoDeBarraSIM");
        // forSupportFragment routes the result back to this fragment's onActivityResult rather
        // than the activity's.
        IntentIntegrator.forSupportFragment(this).setCaptureActivity(CustomScannerActivity.class).initiateScan();
    }

    private void mostrarAyudaEscaneoSim() {
        try {
            // Reads a stored preference flag and, when it is set, prepares bottom-left layout
            // parameters with a 12 dp margin converted to pixels with the screen density.
            if (pu.getMostrarAyudaEscaneoSim()) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                int margen = Float.valueOf(12 * getResources().getDisplayMetrics().density).intValue();
                layoutParams.setMargins(margen, margen, margen, margen);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Touching outside does not close the dialog, so the user closes it with Aceptar, which clears
     * the form for the next request.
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
     * getLocalVisibleRect is true when any part of the view is currently on screen within the
     * scroll view.
     */
    private void isViewVisible(View view) {
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
        if (view.getLocalVisibleRect(scrollBounds)) {
            mostrarAyudaEscaneoSim();
        }
    }

    /**
     * Binds the rejection message to the icon: tap shows a toast, long press a dialog. The message
     * is the server's text when a response exists, otherwise a generic failure string. Each call
     * replaces the listeners, so the icon always explains its latest failure.
     */
    private void mostrarMensajeErrorValidacion(ImageView v, RespuestaWs respuestaWs) {
        String mensaje = (respuestaWs != null ? respuestaWs.getMensaje() : (activity.getResources().getString(R.string.dialog_fallo_respuesta)));

        v.setOnClickListener(vi -> Utils.mostrarToast(mensaje));
        v.setOnLongClickListener(vi -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(mensaje)
                    .setTitle(R.string.dialog_title_descripcion_validacion);
            builder.setNeutralButton(R.string.aceptar, (dialog, which) -> dialog.dismiss());
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        });
    }

    /**
     * Both flags false is the neutral state used while empty or pending; exactly one true marks
     * accepted or rejected.
     */
    private void setearValidacion(String campo, boolean aceptado, boolean rechazado) {
        // INVISIBLE rather than GONE keeps each icon's space, so the layout does not shift as
        // validation state changes.
        int v1 = (aceptado ? View.VISIBLE : View.INVISIBLE);
        int v2 = (rechazado ? View.VISIBLE : View.INVISIBLE);

        switch (campo) {
            case Campos.AGENTE: {
                agenteAceptado.setVisibility(v1);
                agenteRechazado.setVisibility(v2);
                break;
            }
            case Campos.CONTRATO: {
                contratoAceptado.setVisibility(v1);
                contratoRechazado.setVisibility(v2);
                break;
            }
            case Campos.FECHA: {
                fechaAceptada.setVisibility(v1);
                fechaRechazada.setVisibility(v2);
                break;
            }
            case Campos.CIUDAD: {
                ciudadAceptada.setVisibility(v1);
                ciudadRechazada.setVisibility(v2);
                break;
            }
            case Campos.SIM: {
                simAceptado.setVisibility(v1);
                simRechazado.setVisibility(v2);
                break;
            }
            case Campos.SOLICITUD: {
                solicitudAceptada.setVisibility(v1);
                solicitudRechazada.setVisibility(v2);
                break;
            }
        }
    }

    /**
     * Reconstructs a field's validation result from its icons: valid means accepted icon visible
     * and rejected icon invisible.
     */
    private boolean verificarValidacion(String campo) {
        boolean esValido = true;

        switch (campo) {
            case Campos.AGENTE: {
                esValido = esValido && (agenteAceptado.getVisibility() == View.VISIBLE);
                esValido = esValido && (agenteRechazado.getVisibility() == View.INVISIBLE);
                break;
            }
            case Campos.CONTRATO: {
                esValido = esValido && (contratoAceptado.getVisibility() == View.VISIBLE);
                esValido = esValido && (contratoRechazado.getVisibility() == View.INVISIBLE);
                break;
            }
            case Campos.FECHA: {
                esValido = esValido && (fechaAceptada.getVisibility() == View.VISIBLE);
                esValido = esValido && (fechaRechazada.getVisibility() == View.INVISIBLE);
                break;
            }
            case Campos.CIUDAD: {
                esValido = esValido && (ciudadAceptada.getVisibility() == View.VISIBLE);
                esValido = esValido && (ciudadRechazada.getVisibility() == View.INVISIBLE);
                break;
            }
            case Campos.SIM: {
                esValido = esValido && (simAceptado.getVisibility() == View.VISIBLE);
                esValido = esValido && (simRechazado.getVisibility() == View.INVISIBLE);
                break;
            }
            case Campos.SOLICITUD: {
                esValido = esValido && (solicitudAceptada.getVisibility() == View.VISIBLE);
                esValido = esValido && (solicitudRechazada.getVisibility() == View.INVISIBLE);
                break;
            }
            // Unknown field names never count as valid.
            default: {
                esValido = false;
                break;
            }
        }
        return esValido;
    }

    /**
     * Validates a 13-character SIM number against the server; the fields are reset to neutral
     * while the request is pending.
     */
    private class ValidarSimTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setearValidacion(Campos.SIM, false, false);
            simProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            String numSim = params[0];

            try {
                JSONObject validarSim = new JSONObject();
                // Every request carries the same identity block: stored user code, notification
                // phone, app version and last location.
                validarSim.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                validarSim.put("telefono", pu.getNumeroNotificacion());
                validarSim.put("sim", numSim);
                validarSim.put("version", pu.getVersionApk());
                validarSim.put("latitud", pu.getLatitud());
                validarSim.put("longitud", pu.getLongitud());

                StringBuilder url = new StringBuilder();
                url.append("https://servidor.example/app").append("/ventas/activacion/validarsim");

                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                // Network or parse failures land in the catch and leave a null response, which
                // onPostExecute treats as rejection.
                String json = WebServices.post(url.toString(), validarSim.toString());

                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaWs>() {
                }.getType();
                respuestaSIM = gson.fromJson(json, type);

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta ValidarSim", e);
                respuestaSIM = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            simProgress.setVisibility(View.INVISIBLE);

            // A missing response or code marks the SIM rejected with the generic failure message.
            if (respuestaSIM == null || respuestaSIM.getCodigo() == null) {
                setearValidacion(Campos.SIM, false, true);
                mostrarMensajeErrorValidacion(simRechazado, respuestaSIM);
            } else {
                // A code of "0" is accepted; a different code is still accepted when the message
                // contains "exitosamente", e.g. code "3" with a message ending in "registrado
                // exitosamente" passes, while code "3" with any other message is rejected.
                if (respuestaSIM.getCodigo() == null || (respuestaSIM.getCodigo().compareTo("0") != 0 && (respuestaSIM.getMensaje() == null || !respuestaSIM.getMensaje().contains("exitosamente")))) {
                    setearValidacion(Campos.SIM, false, true);
                    mostrarMensajeErrorValidacion(simRechazado, respuestaSIM);
                } else {
                    setearValidacion(Campos.SIM, true, false);
                }
            }
            // Re-evaluated after every outcome so a rejected SIM disables the button even if it
            // had been enabled before.
            validarSolicitarButton();
        }
    }

    /**
     * Sends the complete request; params are read by position in the order built by the submit
     * button's click listener.
     */
    private class SolicitarPortabilidadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, so the user cannot use the form again until the response has been
            // handled.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.enviando_solicitud_de) + " Portabilidad...");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            String agente = params[0];
            String contrato = params[1];
            String pin = params[2];
            String fechaNac = params[3];
            String numSolicitud = params[4];
            String ciudad = params[5];
            String sim = params[6];

            try {
                JSONObject solicitud = new JSONObject();
                solicitud.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                solicitud.put("telefono", pu.getNumeroNotificacion());
                solicitud.put("version", pu.getVersionApk());
                solicitud.put("latitud", pu.getLatitud());
                solicitud.put("longitud", pu.getLongitud());
                // The submission carries the stored IVR PIN under "password" and also the PIN
                // typed in the form under "nroPin".
                solicitud.put("password", String.valueOf(pu.getPinIVRActivacion()));

                solicitud.put("fechaNacimiento", fechaNac);
                solicitud.put("numeroSolicitud", numSolicitud);
                solicitud.put("contrato", contrato);
                solicitud.put("nroPin", pin);
                solicitud.put("agente", agente);
                solicitud.put("ciudad", ciudad);
                solicitud.put("sim", sim);
                // comboId is read from the fragment field on the background thread, so it is
                // whatever was selected when this line runs.
                solicitud.put("comboId", comboId);

                StringBuilder url = new StringBuilder();
                url.append("https://servidor.example/app").append("/ventas/portabilidad/solicitarportacion");

                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                String json = WebServices.post(url.toString(), solicitud.toString());

                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaWs>() {
                }.getType();
                mRespuesta = gson.fromJson(json, type);

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta", e);
                mRespuesta = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            // With no usable response the form is kept so the user can retry.
            if (mRespuesta == null || mRespuesta.getCodigo() == null) {
                Utils.mostrarToast("No se pudo obtener una respuesta, vuelva a intentar");
            } else {
                // A non-zero code shows the server message as a toast and leaves the form filled.
                if (mRespuesta.getCodigo() == null || mRespuesta.getCodigo().compareTo("0") != 0) {
                    Utils.mostrarToast(mRespuesta.getMensaje());
                } else if (mRespuesta.getCodigo() != null && mRespuesta.getCodigo().compareTo("0") == 0) {
                    if (mRespuesta.getMensaje() != null && !mRespuesta.getMensaje().isEmpty()) {
                        // On success the server message is shown in a dialog, or a default text
                        // when the message is empty; closing it clears the form.
                        showDialogAlert(getString(R.string.nav_pre_activacion_de_linea), mRespuesta.getMensaje());
                    } else {
                        showDialogAlert(getString(R.string.nav_pre_activacion_de_linea), "En breve recibirá un sms con el resultado de la operación");
                    }
                }
            }
        }
    }

    /**
     * Fetches the plan combos and rebuilds the radio group, one button per valid entry.
     */
    private class ListarCombosTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            isListarRunning = true;

            // The old buttons and the old choice are dropped before fetching, and the submit
            // button is re-evaluated so it cannot stay enabled without a combo.
            combosRadioGroup.removeAllViews();
            comboId = null;
            validarSolicitarButton();
            combosProgress.setVisibility(View.VISIBLE);
            combosReintentarButton.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                JSONObject combos = new JSONObject();
                combos.put("usuario", pu.getCodigoIVRActivacion());
                combos.put("telefono", String.valueOf(pu.getNumeroNotificacion()));
                combos.put("latitud", pu.getLatitud());
                combos.put("longitud", pu.getLongitud());
                combos.put("version", pu.getVersionApk());

                StringBuilder url = new StringBuilder();
                url.append("https://servidor.example/app").append("/ventas/portabilidad/listarcombos");

                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                String json = WebServices.post(url.toString(), combos.toString());

                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaWs<List<PlanesComboInfo>>>() {
                }.getType();
                respuestaCombos = gson.fromJson(json, type);

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta ListarCombos", e);
                respuestaCombos = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The spinner is hidden for both success and failure; failure paths show the retry
            // button instead.
            combosProgress.setVisibility(View.GONE);
            if (respuestaCombos == null || respuestaCombos.getCodigo() == null) {
                errorListar();
            } else {
                // Only code "0" with a non-empty list builds buttons; a zero code with an empty
                // list counts as a failure.
                if ("0".equals(respuestaCombos.getCodigo())) {
                    if (respuestaCombos.getInfo() != null && respuestaCombos.getInfo().size() > 0) {
                        combosContenedorRadio.setVisibility(View.VISIBLE);
                        for (int i = 0; i < respuestaCombos.getInfo().size(); i++) {
                            // Each button is inflated from its own layout and passed null as
                            // parent; adding it to the group below attaches it.
                            RadioButton rb1 = (RadioButton) activity.getLayoutInflater().inflate(R.layout.radio_button_montos, null);
                            // The id is the position in the server list, so a list of three with
                            // the second entry invalid gives buttons with ids 0 and 2.
                            rb1.setId(i);

                            // Entries whose description or comboId is missing or empty are
                            // skipped, so they can never be chosen.
                            if ((respuestaCombos.getInfo().get(i) != null)
                                    && (respuestaCombos.getInfo().get(i).getDescripcion() != null)
                                    && (respuestaCombos.getInfo().get(i).getComboId() != null)
                                    && (respuestaCombos.getInfo().get(i).getDescripcion().compareTo("") != 0)
                                    && (respuestaCombos.getInfo().get(i).getComboId().compareTo("") != 0)) {

                                rb1.setTag(respuestaCombos.getInfo().get(i).getComboId());
                                rb1.setText(respuestaCombos.getInfo().get(i).getDescripcion());
                                combosRadioGroup.addView(rb1);
                            }
                        }
                    } else {
                        errorListar();
                    }
                } else {
                    errorListar();
                }
            }
            // Cleared after all paths, so a later onStart or visibility change can reload.
            isListarRunning = false;
        }

        /**
         * Prefers the server message when present and non-empty, otherwise a generic retry hint,
         * and shows the retry button.
         */
        private void errorListar() {
            Utils.mostrarToast((respuestaCombos != null && respuestaCombos.getMensaje() != null && !respuestaCombos.getMensaje().isEmpty()) ?
                    respuestaCombos.getMensaje() : "Error al obtener la lista de planes, vuelva a intentar");
            combosReintentarButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the request number against the birth date on the server; both fields' icons depend on
     * it, but only the request icon is set here.
     */
    private class ValidarNroSolicitudPortacion extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Resets only the request icon; the date icon keeps whatever validarFecha set just
            // before.
            setearValidacion(Campos.SOLICITUD, false, false);
            solicitudProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            String numeroSolicitud = params[0];
            String fechaNac = params[1];

            try {
                JSONObject validarSim = new JSONObject();
                validarSim.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                validarSim.put("telefono", pu.getNumeroNotificacion());
                validarSim.put("version", pu.getVersionApk());
                validarSim.put("latitud", pu.getLatitud());
                validarSim.put("longitud", pu.getLongitud());

                validarSim.put("nroSolicitud", numeroSolicitud);
                // fechaNacimiento arrives already formatted as ddmmyyyy by the focus listener.
                validarSim.put("fechaNacimiento", fechaNac);

                StringBuilder url = new StringBuilder();
                url.append("https://servidor.example/app").append("/ventas/portabilidad/validarsolicitudportacion");

                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                String json = WebServices.post(url.toString(), validarSim.toString());

                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaWs>() {
                }.getType();
                respuestaSolicitud = gson.fromJson(json, type);

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta ValidarSolicitudPortacion", e);
                respuestaSolicitud = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            solicitudProgress.setVisibility(View.INVISIBLE);

            // Missing response or code counts as rejection with the generic failure message.
            if (respuestaSolicitud == null || respuestaSolicitud.getCodigo() == null) {
                setearValidacion(Campos.SOLICITUD, false, true);
                mostrarMensajeErrorValidacion(solicitudRechazada, respuestaSolicitud);
            } else {
                // Only code "0" is accepted here; unlike the SIM check, the message text is not
                // considered.
                if (respuestaSolicitud.getCodigo() == null || respuestaSolicitud.getCodigo().compareTo("0") != 0) {
                    setearValidacion(Campos.SOLICITUD, false, true);
                    mostrarMensajeErrorValidacion(solicitudRechazada, respuestaSolicitud);
                } else {
                    setearValidacion(Campos.SOLICITUD, true, false);
                }
            }
            validarSolicitarButton();
        }
    }

    /**
     * Validates a city code with the server and sets the city icons.
     */
    private class ValidarCiudadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setearValidacion(Campos.CIUDAD, false, false);
            ciudadProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            String codCiudad = params[0];

            try {
                JSONObject validarSim = new JSONObject();
                validarSim.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                validarSim.put("telefono", pu.getNumeroNotificacion());
                // The city code is sent exactly as typed; emptiness was ruled out by the focus
                // listener.
                validarSim.put("codCiudad", codCiudad);
                validarSim.put("version", pu.getVersionApk());
                validarSim.put("latitud", pu.getLatitud());
                validarSim.put("longitud", pu.getLongitud());

                StringBuilder url = new StringBuilder();
                url.append("https://servidor.example/app").append("/ventas/portabilidad/validarciudad");

                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                String json = WebServices.post(url.toString(), validarSim.toString());

                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaWs>() {
                }.getType();
                respuestaCiudad = gson.fromJson(json, type);

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta ValidarCiudad", e);
                respuestaCiudad = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            ciudadProgress.setVisibility(View.INVISIBLE);

            // Null response or code rejects the city with the generic message; any code other than
            // "0" rejects it with the server's message.
            if (respuestaCiudad == null || respuestaCiudad.getCodigo() == null) {
                setearValidacion(Campos.CIUDAD, false, true);
                mostrarMensajeErrorValidacion(ciudadRechazada, respuestaCiudad);
            } else {
                if (respuestaCiudad.getCodigo() == null || respuestaCiudad.getCodigo().compareTo("0") != 0) {
                    setearValidacion(Campos.CIUDAD, false, true);
                    mostrarMensajeErrorValidacion(ciudadRechazada, respuestaCiudad);
                } else {
                    setearValidacion(Campos.CIUDAD, true, false);
                }
            }
            validarSolicitarButton();
        }
    }

    /**
     * Validates agent and contract in a single request, so both fields always share the same
     * outcome.
     */
    private class ValidarAgenteContratoTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Both icons go neutral and both spinners show while the request is pending.
            setearValidacion(Campos.CONTRATO, false, false);
            setearValidacion(Campos.AGENTE, false, false);
            contratoProgress.setVisibility(View.VISIBLE);
            agenteProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            // Order matches the execute call in the focus listeners: contract first, then agent.
            String codContrato = params[0];
            String codAgente = params[1];

            try {
                JSONObject validarSim = new JSONObject();
                validarSim.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                validarSim.put("telefono", pu.getNumeroNotificacion());
                validarSim.put("version", pu.getVersionApk());
                validarSim.put("latitud", pu.getLatitud());
                validarSim.put("longitud", pu.getLongitud());

                validarSim.put("contrato", codContrato);
                validarSim.put("agente", codAgente);
                // The stored IVR PIN is sent as "password", as in the final submission.
                validarSim.put("password", String.valueOf(pu.getPinIVRActivacion()));

                StringBuilder url = new StringBuilder();
                url.append("https://servidor.example/app").append("/ventas/portabilidad/validarcontrato");

                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                String json = WebServices.post(url.toString(), validarSim.toString());

                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaWs>() {
                }.getType();
                respuestaAgenteContrato = gson.fromJson(json, type);

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta ValidarContrato", e);
                respuestaAgenteContrato = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            contratoProgress.setVisibility(View.INVISIBLE);
            agenteProgress.setVisibility(View.INVISIBLE);

            // On any failure both fields are rejected and both rejected icons get the same
            // explanation.
            if (respuestaAgenteContrato == null || respuestaAgenteContrato.getCodigo() == null) {
                setearValidacion(Campos.CONTRATO, false, true);
                setearValidacion(Campos.AGENTE, false, true);
                mostrarMensajeErrorValidacion(contratoRechazado, respuestaAgenteContrato);
                mostrarMensajeErrorValidacion(agenteRechazado, respuestaAgenteContrato);
            } else {
                if (respuestaAgenteContrato.getCodigo() == null || respuestaAgenteContrato.getCodigo().compareTo("0") != 0) {
                    setearValidacion(Campos.CONTRATO, false, true);
                    setearValidacion(Campos.AGENTE, false, true);
                    mostrarMensajeErrorValidacion(contratoRechazado, respuestaAgenteContrato);
                    mostrarMensajeErrorValidacion(agenteRechazado, respuestaAgenteContrato);
                } else {
                    // Code "0" accepts both fields at once.
                    setearValidacion(Campos.CONTRATO, true, false);
                    setearValidacion(Campos.AGENTE, true, false);
                }
            }
            validarSolicitarButton();
        }
    }

    /**
     * Interface fields are implicitly static final compile-time constants, which lets these
     * strings serve as switch labels in setearValidacion and verificarValidacion.
     */
    private interface Campos {
        String AGENTE = "AGENTE";
        String CONTRATO = "CONTRATO";
        String FECHA = "FECHA";
        String CIUDAD = "CIUDAD";
        String SIM = "SIM";
        String SOLICITUD = "SOLICITUD";
    }
}
