/*
 * Runs the form for activating a line. The seller enters agent, city, contract, document, birth
 * date and SIM, plus an IMEI when the smart option is on. Each field is checked by its own
 * AsyncTask, which posts JSON through WebServices.post and parses the reply with Gson. In
 * onPostExecute the task stores the reply in a fragment field, sets a pair of accepted and
 * rejected icons through setearValidacion, and calls validarActivarButton, which reads those icons
 * back to decide whether activation is allowed. A successful document check gives a client id that
 * starts a configuration lookup, and that lookup starts the phone and email list tasks that fill
 * two spinners and back the add-contact dialogs. ActivarTask sends everything once the enabled
 * button is pressed, and a success dialog then clears the form.
 */
package py.com.personal.asteriscopdv.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.activities.CustomScannerActivity;
import py.com.personal.asteriscopdv.adapters.MedioContactoAdapter;
import py.com.personal.asteriscopdv.adapters.VerificacionAdapter;
import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.models.CaracteristicaVerificacionContacto;
import py.com.personal.asteriscopdv.models.ConsultarConfiguracion;
import py.com.personal.asteriscopdv.models.PDAHabilitado;
import py.com.personal.asteriscopdv.models.Plan;
import py.com.personal.asteriscopdv.models.VerificacionContacto;
import py.com.personal.asteriscopdv.utils.DateValidator;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.InputFilterMinMax;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

/**
 * The host must be an AppCompatActivity, because onCreate casts getActivity() to it. The cycle
 * code passed in the arguments decides which plans are listed, which analytics labels are sent and
 * which smart-option label is shown.
 */
public class ActivacionFragment extends Fragment {

    /**
     * Argument key for the cycle code; onCreate copies its value into codCiclo and falls back to
     * an empty string when the key is absent.
     */
    public static final String TIPO_PLAN = "TIPO_PLAN";
    private static final String TAG = ActivacionFragment.class.getSimpleName();

    private RadioGroup radioGroupCambioSim;
    private LinearLayout contenedorSwitchSmart;
    private LinearLayout contenedorDireccion;
    private LinearLayout contenedorPadre;
    private LinearLayout contenedorRadio;
    private LinearLayout contenedorTelefono;
    private LinearLayout contenedorCorreo;
    private EditText edtxtCodAgente;
    private EditText edtxtCodCiudad;
    private EditText edtxtContrato;
    private EditText edtxtDocumento;
    private EditText edtxtSim;
    private EditText edtxtImei;
    private EditText edtxtNroContacto;
    private EditText edtxtDireccion;
    private EditText edittxtDiaNac;
    private EditText edittxtMesNac;
    private EditText edittxtAnhoNac;

    private Button bttnReintentar;
    private Button bttnActivar;
    private ScrollView scrollView;
    private ImageButton scanSimCard;
    private SwitchCompat switchSmart;


    private ProgressDialog progressDialog;
    /**
     * Cycle code from the arguments. It is compared with "PCTRL" and "PREPA" to pick labels and
     * events, and sent as codigoCiclo, codclco or codClaseComercial in the requests. It is never
     * null, because the field starts as an empty string and onCreate supplies an empty default.
     */
    private String codCiclo = "";
    /**
     * Code of the plan picked in the radio group, or null when nothing is picked. onStart and
     * setUserVisibleHint only fetch plans while it is null, and validarActivarButton refuses to
     * enable activation without it.
     */
    private String codPlan = null;
    /**
     * Pending message for displayToast, set by onActivityResult. displayToast nulls it after
     * showing it, so each message appears once.
     */
    private String toast;

    /**
     * Each progress bar is made visible in a task's onPreExecute and hidden in its onPostExecute,
     * so it shows which field is still waiting for the server.
     */
    private ProgressBar progressBarRadio;
    private ProgressBar progressBarAgente;
    private ProgressBar progressBarContrato;
    private ProgressBar progressBarCiudad;
    private ProgressBar progressBarDocumento;
    private ProgressBar progressBarFecha;
    private ProgressBar progressBarSim;
    private ProgressBar progressBarImei;

    /**
     * Each checked field has an accepted icon and a rejected icon. Their visibilities are the only
     * record of whether that field passed; setearValidacion writes them and verificarValidacion
     * reads them.
     */
    private ImageView imgDocumentoAceptado;
    private ImageView imgDocumentoRechazado;
    private ImageView imgContratoAceptado;
    private ImageView imgContratoRechazado;
    private ImageView imgFechaAceptada;
    private ImageView imgFechaRechazada;
    private ImageView imgAgenteAceptado;
    private ImageView imgAgenteRechazado;
    private ImageView imgSimAceptado;
    private ImageView imgSimRechazado;
    private ImageView imgCiudadAceptada;
    private ImageView imgCiudadRechazada;
    private ImageView imgImeiAceptado;
    private ImageView imgImeiRechazado;
    private ImageView imgNroContactoRechazado;
    private ImageView imgNroContactoAceptado;

    /**
     * Latest plan-list reply, shared by both plan tasks, which null it before each request. The
     * ids of the plan radios are positions in its info list.
     */
    private RespuestaWs<List<Plan>> mRespuestaPlanes;
    /**
     * Replies of the single-field checks. Each is written on the background thread and read in the
     * matching onPostExecute; null means the request or the parsing failed, and the field is then
     * shown as rejected.
     */
    private RespuestaWs respuestaImei;
    private RespuestaWs respuestaSim;
    private RespuestaWs respuestaAgente;
    private RespuestaWs respuestaCiudad;
    private RespuestaWs respuestaContrato;
    /**
     * Typed document reply: its object carries the client id and its info carries the address text
     * shown under the document.
     */
    private RespuestaWs<String> respuestaDocumento;
    /**
     * Reply of the final activation request; success requires code "0".
     */
    private RespuestaWs respuestaActivacion;



    private PreferenceUtils pu;
    /**
     * Document type sent with the document check and the activation. The radio listener only ever
     * stores "CI" or "DOCEX", and the field starts as "CI".
     */
    private String radioValueTipoDoc = "CI";
    /**
     * Value taken from the info of a contract check that returned code "0". The plans button will
     * not check an IMEI while it is null, ValidarImeiTask sends it as codusua, and
     * limpiarFormulario resets it.
     */
    private String codigoUsuario = null;

    private Boolean ocultarPlanes = false;

    /**
     * Host activity cached in onCreate; it is used to build dialogs, apply fonts and inflate the
     * plan radio buttons.
     */
    private AppCompatActivity activity;

    //TELEFONO Y CONTACTO

    private ImageButton emailIButton;
    private TextView telefonosLabel;
    private TextView correosLabel;
    private Spinner telefonoSpinner;
    private Spinner correoSpinner;
    /**
     * Backing lists of the phone and email spinners. Each starts with a hint row at position 0 and
     * stays null until the matching list task returns a list or an empty result.
     */
    private List<VerificacionContacto> telefonosList;
    private List<VerificacionContacto> correosList;
    private ImageButton telefonoButton;
    private Button telefonoRetryButton;
    private Button correoRetryButton;
    private ProgressBar telefonoProgress;
    private ProgressBar correoProgress;


    //TELEFONO Y CORREO DIALOG
    private String valorElegidoContacto;
    /**
     * Dialog state for mostrarDialogoTelefono: the phone type chosen and whether each typed part
     * passed its check. The dialog resets these every time it opens, and its Accept handler reads
     * them.
     */
    private boolean telefonoExtranjero;
    private boolean telefonoCelular;
    private boolean allowDdn;
    private boolean allowNum;
    /**
     * Set when a landline DDN passes. The landline number check also requires it, so the number is
     * accepted only once the DDN has been accepted.
     */
    private boolean validarNro;
    private boolean codPaisVal;
    private boolean codAreaVal;
    private boolean nroVal;
    //CELULAR
    private boolean allowDdnCelu;
    private boolean allowNumCelu;
    private boolean validarNroCelu;
    /**
     * Prevents a second ListarPlanesTask from starting while one is running. onPreExecute sets it
     * and the last line of onPostExecute clears it.
     */
    private boolean isListarPlanesRunning = false;
    /**
     * Same guard for ListarPlanesSmartTask, kept separate so a smart listing does not block a
     * plain listing.
     */
    private boolean isListarSmartRunning = false;
    /**
     * Configuration reply for the current client. It stays null until consultarConfiguracionTask
     * gets a reply, and while it is null verificarTelefono and verificarMail both return false.
     */
    private ConsultarConfiguracion respuestaWsConfiguracion;
    /**
     * Contacts chosen in the two spinners, null while the hint row at position 0 is selected.
     * ActivarTask sends empty strings for the contact fields of a null choice.
     */
    private VerificacionContacto telefonoElegido;
    private VerificacionContacto correoElegido;
    private boolean correoValido = true;
    /**
     * Client id from a successful document check. The phone and email retry buttons reuse it.
     */
    private String clienteId;



    /**
     * Keys that select an icon pair in setearValidacion and verificarValidacion. They are
     * compile-time string constants, so they can be used as switch labels.
     */
    private interface Campos {
        String AGENTE = "AGENTE";
        String CONTRATO = "CONTRATO";
        String CIUDAD = "CIUDAD";
        String DOCUMENTO = "DOCUMENTO";
        String FECHA = "FECHA";
        String SIM = "SIM";
        String IMEI = "IMEI";
        /**
         * setearValidacion handles this key, but verificarValidacion has no case for it and
         * returns false.
         */
        String CONTACTO = "CONTACTO";
    }

    /**
     * Reads the arguments and caches the host before any view exists, so setViews can use activity
     * and codCiclo.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        activity = (AppCompatActivity) getActivity();

        if (arguments != null) {
            codCiclo = arguments.getString(TIPO_PLAN, "");
        }

        pu = new PreferenceUtils();
        // Without this, onCreateOptionsMenu would not be called, and that is where the menu is
        // cleared.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activacion, container, false);
        // setViews binds every widget and listener. It has to run before the view is returned so
        // that onStart finds the radio group and buttons ready.
        setViews(view);
        return view;
    }

    /**
     * Starts a plan listing only when none is running and no plan is picked, so coming back to the
     * screen keeps an existing choice. The null second argument means no terminal serial is sent.
     */
    @Override
    public void onStart() {
        if (!isListarPlanesRunning && codPlan == null) {
            new ListarPlanesTask().execute(codCiclo, null);
        }
        super.onStart();
    }

    /**
     * Used when the fragment is a pager page. Leaving the page clears the whole form, and
     * returning to it lists plans again if none is picked. Before the view exists nothing happens,
     * because the fields are not bound yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        if (getView() != null) {

            if (!isVisibleToUser){
                limpiarFormulario();
            }else{
                if (!isListarPlanesRunning && codPlan == null) {
                    new ListarPlanesTask().execute(codCiclo, null);
                }
            }
        }
    }

    /**
     * Binds every widget, applies fonts and installs all listeners. The links from fields to their
     * check tasks are made here: focus loss, text changes and button presses start the tasks that
     * later set the icons.
     */
    private void setViews(View view) {
        TextView labelComboPlan = view.findViewById(R.id.txtComboPlan);
        TextView labelCodAgente = view.findViewById(R.id.txtCodAgente);
        TextView labelCodCiudad = view.findViewById(R.id.txtCodCiudad);
        TextView labelNumContrato = view.findViewById(R.id.txtNumContrato);
        TextView labelNumDoc = view.findViewById(R.id.txtNumDoc);
        TextView labelTipoDoc = view.findViewById(R.id.txtTipoDoc);
        TextView labelFechaNac = view.findViewById(R.id.txtFechaNac);
        TextView labelNroCont = view.findViewById(R.id.txtNroContacto);
        TextView labelSim = view.findViewById(R.id.txtSim);
        TextView labelSmart = view.findViewById(R.id.txtSmartLabel);
        TextView labelImei = view.findViewById(R.id.txtImei);
        TextView labelDireccion = view.findViewById(R.id.txtDireccion);
        RadioGroup radioGroup = view.findViewById(R.id.radiogroupTipoDoc);
        Button botonVerPlanes = view.findViewById(R.id.button_ver_planes);
        scrollView = view.findViewById(R.id.scrollView);
        contenedorPadre = view.findViewById(R.id.contenedor_activacion);
        contenedorSwitchSmart = view.findViewById(R.id.contenedor9);
        contenedorRadio = view.findViewById(R.id.contenedor_radio);
        radioGroupCambioSim = view.findViewById(R.id.radiogroup_cambio_sim);
        switchSmart = view.findViewById(R.id.switch_activacion_smart);
        contenedorDireccion = view.findViewById(R.id.contenedor11);
        bttnReintentar = view.findViewById(R.id.button_reintentar);
        bttnActivar = view.findViewById(R.id.button_activar);
        edtxtCodAgente = view.findViewById(R.id.edit_text_cod_agente_activacion);
        edtxtCodCiudad = view.findViewById(R.id.edit_text_cod_ciudad);
        edtxtContrato = view.findViewById(R.id.edit_text_numero_contrato);
        edtxtSim = view.findViewById(R.id.edit_text_digito_simcard);
        edtxtImei = view.findViewById(R.id.edit_text_imei);
        edittxtDiaNac = view.findViewById(R.id.edit_text_dia);
        edittxtMesNac = view.findViewById(R.id.edit_text_mes);
        edittxtAnhoNac = view.findViewById(R.id.edit_text_anho);
        edtxtDocumento = view.findViewById(R.id.edit_text_numero_documento);
        edtxtNroContacto = view.findViewById(R.id.edit_text_nro_contacto);
        edtxtDireccion = view.findViewById(R.id.edit_text_direccion);
        progressBarRadio = view.findViewById(R.id.progress1);
        progressBarAgente = view.findViewById(R.id.progress2);
        progressBarCiudad = view.findViewById(R.id.progress3);
        progressBarContrato = view.findViewById(R.id.progress4);
        progressBarDocumento = view.findViewById(R.id.progress5);
        progressBarFecha = view.findViewById(R.id.progress6);
        progressBarSim = view.findViewById(R.id.progress7);
        progressBarImei = view.findViewById(R.id.progress9);
        imgDocumentoAceptado = view.findViewById(R.id.imgDocAceptado);
        imgDocumentoRechazado = view.findViewById(R.id.imgDocRechazado);
        imgContratoAceptado = view.findViewById(R.id.imgContratoAceptado);
        imgContratoRechazado = view.findViewById(R.id.imgContratoRechazado);
        imgFechaAceptada = view.findViewById(R.id.imgFechaAceptada);
        imgFechaRechazada = view.findViewById(R.id.imgFechaRechazada);
        imgAgenteAceptado = view.findViewById(R.id.imgAgenteAceptado);
        imgAgenteRechazado = view.findViewById(R.id.imgAgenteRechazado);
        imgSimAceptado = view.findViewById(R.id.imgSimAceptado);
        imgSimRechazado = view.findViewById(R.id.imgSimRechazado);
        imgCiudadAceptada = view.findViewById(R.id.imgCiudadAceptada);
        imgCiudadRechazada = view.findViewById(R.id.imgCiudadRechazada);
        imgImeiAceptado = view.findViewById(R.id.imgImeiAceptada);
        imgImeiRechazado = view.findViewById(R.id.imgImeiRechazada);
        imgNroContactoAceptado = view.findViewById(R.id.imgContactoAceptado);
        imgNroContactoRechazado = view.findViewById(R.id.imgContactoRechazado);
        scanSimCard = view.findViewById(R.id.botonEscanearSim);

        telefonosLabel = view.findViewById(R.id.telefono_label_verificacion);
        correosLabel = view.findViewById(R.id.correo_label_verificacion);
        telefonoProgress = view.findViewById(R.id.telefono_progress_verificacion);
        correoProgress = view.findViewById(R.id.correo_progress_verificacion);
        telefonoRetryButton = view.findViewById(R.id.telefono_reintentar_verificacion);
        correoRetryButton = view.findViewById(R.id.correo_reintentar_verificacion);
        emailIButton = view.findViewById(R.id.email_boton_verificacion);
        telefonoButton = view.findViewById(R.id.telefono_boton_verificacion);
        contenedorTelefono = view.findViewById(R.id.contenedor_telefono_verificacion);
        contenedorCorreo = view.findViewById(R.id.contenedor_correo_verificacion);
        telefonoSpinner = view.findViewById(R.id.telefono_verificacion);
        correoSpinner = view.findViewById(R.id.correo_verificacion);

        // Fonts are applied through FontUtils with the codes shown. Buttons pass one code, and
        // text fields and labels pass the other.
        FontUtils.setearFuente(activity,bttnActivar,1);
        FontUtils.setearFuente(activity,botonVerPlanes,1);
        FontUtils.setearFuente(activity,edtxtCodAgente,0);
        FontUtils.setearFuente(activity,edtxtCodCiudad,0);
        FontUtils.setearFuente(activity,edtxtContrato,0);
        FontUtils.setearFuente(activity,edtxtDocumento,0);
        FontUtils.setearFuente(activity,edittxtDiaNac,0);
        FontUtils.setearFuente(activity,edittxtMesNac,0);
        FontUtils.setearFuente(activity,edittxtAnhoNac,0);
        FontUtils.setearFuente(activity,edtxtSim,0);
        FontUtils.setearFuente(activity,edtxtImei,0);
        FontUtils.setearFuente(activity,edtxtNroContacto,0);
        FontUtils.setearFuente(activity,edtxtDireccion,0);
        FontUtils.setearFuente(activity,bttnReintentar,1);

        FontUtils.setearFuente(activity,labelComboPlan,0);
        FontUtils.setearFuente(activity,labelCodAgente,0);
        FontUtils.setearFuente(activity,labelCodCiudad,0);
        FontUtils.setearFuente(activity,labelNumContrato,0);
        FontUtils.setearFuente(activity,labelFechaNac,0);
        FontUtils.setearFuente(activity,labelImei,0);
        FontUtils.setearFuente(activity,labelSmart,0);
        FontUtils.setearFuente(activity,labelSim,0);
        FontUtils.setearFuente(activity,labelTipoDoc,0);
        FontUtils.setearFuente(activity,labelNumDoc,0);
        FontUtils.setearFuente(activity,labelNroCont,0);
        FontUtils.setearFuente(activity,labelDireccion,0);
        FontUtils.setearFuente(activity,telefonosLabel,0);
        FontUtils.setearFuente(activity,correosLabel,0);

        // Checks the IMEI for the smart option. It requires a codigoUsuario, which only a contract
        // check returning code "0" sets, and then a non-empty IMEI. When the IMEI check succeeds,
        // ValidarImeiTask starts ListarPlanesSmartTask to list plans for that terminal.
        botonVerPlanes.setOnClickListener((v -> {


            if (codigoUsuario != null) {
                if (edtxtImei.getText() != null && edtxtImei.getText().toString().compareTo("") != 0) {

                    if (codCiclo.compareTo("PCTRL")==0)
                    {   MyApplication.getInstance().trackEvent("Activacion","PlanesControlActivado ");}
                    else
                    {MyApplication.getInstance().trackEvent("Activacion", "PlanesPrepagoActivado ");}

                    // The terminal serial is checked before any smart plan is listed, so this
                    // request and its reply come first.
                    new ValidarImeiTask().execute(edtxtImei.getText().toString());
                } else {
                    Utils.mostrarToast("Debe ingresar un número de imei válido");
                }
            } else {
                Utils.mostrarToast("Debe ingresar un número de contrato válido");
            }
        }));


        // Repeats the phone list request with the stored client id and configuration flags. The
        // retry button only appears after a failed listing, which needs a configuration to have
        // been loaded. The flags travel as strings because the task takes String arguments and
        // parses them back with Boolean.valueOf.
        telefonoRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new listarTelefonosTask()
                        .execute(
                            clienteId,
                                respuestaWsConfiguracion.getRequiereVerificacion().toString(),
                                respuestaWsConfiguracion.getEsMcVerificado().toString()
                );

            }
        });

        // Repeats the email list request with the same stored client id and flags as the phone
        // retry.
        correoRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new listarCorreosTask()
                        .execute(
                            clienteId,
                            respuestaWsConfiguracion.getRequiereVerificacion().toString(),
                            respuestaWsConfiguracion.getEsMcVerificado().toString()
                        );
            }
        });

        // Clearing focus first makes the field being edited lose focus, so its focus-loss check
        // runs before the type changes.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            contenedorPadre.clearFocus();


            RadioButton radioButton = group.findViewById(checkedId);
            radioValueTipoDoc = radioButton.getText().toString();

            // Maps the radio label text to the code sent to the service: "Cédula de Identidad"
            // gives "CI", "Documento Extranjero" gives "DOCEX", and any other label falls back to
            // "CI". The document is not checked again here; its last result stays until
            // validarFecha runs.
            switch (radioValueTipoDoc) {
                case "Cédula de Identidad":
                    radioValueTipoDoc = "CI";
                    break;
                case "Documento Extranjero":
                    radioValueTipoDoc = "DOCEX";
                    break;
                default:
                    radioValueTipoDoc = "CI";
            }
            validarActivarButton();

            Utils.hideKeyboardFragment(getContext(),getView());


        });

        // Turns the checked plan radio into codPlan, then recomputes the activate button.
        radioGroupCambioSim.setOnCheckedChangeListener((group, checkedId) -> {
            contenedorPadre.clearFocus();

            RadioButton buttonList = radioGroupCambioSim.findViewById(checkedId);
            int index = buttonList != null ? buttonList.getId() : -1;

            // The id of the checked button, which is its position in the plan list, is used as
            // the index into the plan list. The bounds check covers a cleared group, where the
            // index is -1, and a list replaced by a newer request.
            if (mRespuestaPlanes != null && mRespuestaPlanes.getInfo() != null && index < mRespuestaPlanes.getInfo().size() && index > -1) {

                codPlan = mRespuestaPlanes.getInfo().get(index).getCodigoPlan();
            } else {
                codPlan = null;
            }
            validarActivarButton();

        });


        // Toggling the smart option drops the chosen plan, the plan radios, the IMEI text and its
        // result, so plans are always listed again for the new mode.
        switchSmart.setOnCheckedChangeListener((buttonView, isChecked) -> {
            contenedorPadre.clearFocus();
            codPlan = null;
            radioGroupCambioSim.removeAllViews();
            bttnActivar.setEnabled(false);
            bttnReintentar.setVisibility(View.GONE);
            setearValidacion(Campos.IMEI, false, false);
            edtxtImei.getText().clear();

            String imei = null;
            // When the option is turned on, the IMEI area is shown and no listing starts; the
            // plans button then checks the IMEI and lists plans for it.
            if (isChecked) {
                contenedorSwitchSmart.setVisibility(View.VISIBLE);
                ocultarPlanes = true;

                if (codCiclo.compareTo("PCTRL")==0)
                {
                    MyApplication.getInstance().trackEvent("Activacion","SwitchSmartPlanControlActivado ");
                }
                else
                {
                    MyApplication.getInstance().trackEvent("Activacion","SwitchSmartPrepagoActivado ");
                }

            } else {

                ocultarPlanes = false;
                contenedorSwitchSmart.setVisibility(View.GONE);

                // The IMEI text was cleared above, so here it reads as empty, imei stays null, and
                // the plain plan list is requested without a terminal serial.
                if (edtxtImei.getText() != null && edtxtImei.getText().toString().compareTo("") != 0) {
                    imei = edtxtImei.getText().toString();
                }

                // Skipped while a plain listing is already running; that listing's reply then
                // fills the radios.
                if (!isListarPlanesRunning) {
                    new ListarPlanesTask().execute(codCiclo, imei);
                }
            }
            validarActivarButton();
        });

        // The smart-option label depends on the cycle: "PCTRL" gets its own text and every other
        // code gets the prepaid text.
        if (codCiclo.compareTo("PCTRL")==0)
        {
            labelSmart.setText(R.string.label_activacion_smart_pctrl);
        }
        else
        {
            labelSmart.setText(R.string.label_activacion_smart_prepago);
        }


        // The agent is checked when its field loses focus. An empty value hides both icons, which
        // counts as not validated; any other value is posted by ValidarAgenteTask.
        edtxtCodAgente.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {

                String cod_agente = edtxtCodAgente.getText().toString();

                if (cod_agente.isEmpty()) {
                    setearValidacion(Campos.AGENTE, false, false);
                } else {
                    new ValidarAgenteTask().execute(cod_agente);
                }
                // Runs right away so the button turns off while the check is pending. execute has
                // already run onPreExecute, which reset the icons, and the task calls this again
                // when the reply arrives.
                validarActivarButton();
            }
        });

        // The city is checked on focus loss, with the same empty-value handling and pending-state
        // logic as the agent.
        edtxtCodCiudad.setOnFocusChangeListener((v, hasFocus) -> {


            if (!hasFocus) {

                String cod_ciudad = edtxtCodCiudad.getText().toString();

                if (cod_ciudad.isEmpty()) {
                    setearValidacion(Campos.CIUDAD, false, false);
                } else {
                    new ValidarCiudadTask().execute(cod_ciudad);
                }
                validarActivarButton();

            }
        });

        // The contract is checked on focus loss together with the cycle code and the agent text
        // present at that moment. Editing the agent later does not check the contract again.
        edtxtContrato.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {


                String contrato = edtxtContrato.getText().toString();


                if (contrato.isEmpty()) {
                    setearValidacion(Campos.CONTRATO, false, false);
                } else {
                    // A contract reply with code "0" also sets codigoUsuario, which the IMEI check
                    // depends on.
                    new ValidarContratoTask().execute(contrato, codCiclo, edtxtCodAgente.getText().toString());
                }
                validarActivarButton();

            }
        });

        // The SIM is checked on focus loss; an empty value only resets its icons.
        edtxtSim.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {

                String sim = edtxtSim.getText().toString();


                if (sim.isEmpty()) {
                    setearValidacion(Campos.SIM, false, false);
                } else {
                    new ValidarSimTask().execute(sim);
                }
                validarActivarButton();

            }
        });


        // Checks the SIM while typing once the text reaches 13 characters, so a scanned or pasted
        // value is checked without leaving the field. Shorter or empty text hides both icons.
        // Every further change at that length starts another request.
        edtxtSim.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (!edtxtSim.getText().toString().isEmpty() && s.length() >= 13) {

                    if (s.length() >= 13) {
                        new ValidarSimTask().execute(s.toString());
                    } else {
                        setearValidacion(Campos.SIM, false, true);
                    }
                } else {
                    setearValidacion(Campos.SIM, false, false);
                }
                validarActivarButton();
            }
        });


        // Lists plans again after a failed listing and sends the current IMEI text.
        // ListarPlanesTask leaves serieterminal out when that text is empty.
        bttnReintentar.setOnClickListener((v -> {
            String imei = edtxtImei.getText().toString();
            if (!isListarPlanesRunning) {
                new ListarPlanesTask().execute(codCiclo, imei);
            }
        }));


        // Sends an analytics event named after the cycle, "PREPA" or "PCTRL"; other codes send
        // none.
        bttnActivar.setOnClickListener(v -> {


            if (codCiclo.compareTo("PREPA")==0)
            {   MyApplication.getInstance().trackEvent("Activacion","BotonActivarPrepago");}
            else
            {   if (codCiclo.compareTo("PCTRL")==0)
                {    MyApplication.getInstance().trackEvent("Activacion","BotonActivarPostpago"); }
            }

            // validarFecha runs again here. It returns true for any valid date, even while the
            // document check it may have just started is still running, so the activation request
            // goes out at once.
            if (validarFecha()){
                int dia = Integer.parseInt(edittxtDiaNac.getText().toString());
                int mes = Integer.parseInt(edittxtMesNac.getText().toString());

                // Pads one-digit values with a leading zero: day "5", month "3" and year "1990"
                // give "05/03/1990".
                String diaValidate = dia < 10 ? "0" + edittxtDiaNac.getText().toString() : edittxtDiaNac.getText().toString();
                String mesValidate = mes < 10 ? "0" + edittxtMesNac.getText().toString() : edittxtMesNac.getText().toString();

                String imei = null;

                // The IMEI is sent only in smart mode; otherwise the argument is null and
                // ActivarTask sends "0" as serieterminal.
                if (switchSmart.isChecked()) {
                    imei = edtxtImei.getText().toString();
                }

                // The argument order here must match the positions ActivarTask reads: agent,
                // contract, city, document, plan, cycle, SIM, birth date, IMEI.
                new ActivarTask().execute(
                        edtxtCodAgente.getText().toString(),
                        edtxtContrato.getText().toString(),
                        edtxtCodCiudad.getText().toString(),
                        edtxtDocumento.getText().toString(),
                        codPlan,
                        codCiclo,
                        edtxtSim.getText().toString(),
                        diaValidate + "/" + mesValidate + "/" + edittxtAnhoNac.getText().toString(),
                        imei);
            }else
            Utils.mostrarToast("El campo de fecha de nacimiento es obligatorio");

        });



        // Leaving the document field re-checks the date, because the document is validated
        // together with the birth date in one request.
        edtxtDocumento.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                validarFecha();
            }
        });

        // Day accepts 1 to 31 and at most two characters; month accepts 1 to 12 and at most two.
        // InputFilterMinMax receives its bounds as strings.
        edittxtDiaNac.setFilters(new InputFilter[] { new InputFilterMinMax("1", "31"), new InputFilter.LengthFilter(2)});

        edittxtMesNac.setFilters(new InputFilter[] { new InputFilterMinMax("1", "12"), new InputFilter.LengthFilter(2)});

        Calendar instance = Calendar.getInstance();

        // The upper bound for the year is the current calendar year, read once when the view is
        // built, and at most four characters are allowed.
        edittxtAnhoNac.setFilters(new InputFilter[] { new InputFilterMinMax("1", String.valueOf(instance.get(Calendar.YEAR))), new InputFilter.LengthFilter(4)});
        // Moves focus to the month once the day has two characters and their value is at least 2.
        // "15" moves on, and "01" (value 1) stays.
        edittxtDiaNac.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String funcionaDiaString = edittxtDiaNac.getText().toString();


                if (!funcionaDiaString.equals("") && funcionaDiaString.length() >= 2) {
                    if (Integer.parseInt(funcionaDiaString) >= 2) {
                        edittxtMesNac.requestFocus();

                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Handles a leading zero in the month: "07" becomes "7" and a lone "0" is cleared. setText
        // and clear re-enter this watcher with the new text.
        edittxtMesNac.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String funcionaMesString = edittxtMesNac.getText().toString();


                if (!funcionaMesString.isEmpty()) {
                    if (funcionaMesString.substring(0, 1).equalsIgnoreCase("0")) {

                        if (funcionaMesString.length() == 2) {

                            String text = edittxtMesNac.getText().toString();
                            text = text.substring(1, 2);

                            edittxtMesNac.setText(text);

                        } else {
                            edittxtMesNac.getText().clear();
                        }
                    } else {

                        // A month of value 2 or more moves focus to the year. A "1" stays, so the
                        // user can still type "10" to "12".
                        if (!funcionaMesString.equals("") && funcionaMesString.length() <= 2) {
                            if (Integer.parseInt(funcionaMesString) >= 2) {
                                edittxtAnhoNac.requestFocus();

                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Once the year has four characters and day and month are filled, focus moves to the
        // contact number. The document is then checked with the assembled date if it is all
        // digits, and marked rejected otherwise.
        edittxtAnhoNac.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String funcionaAnhoString = edittxtAnhoNac.getText().toString();


                if (!funcionaAnhoString.equals("") && funcionaAnhoString.length() >= 4) {


                    if (edittxtDiaNac.getText().toString().compareTo("") != 0 &&
                            edittxtMesNac.getText().toString().compareTo("") != 0  &&
                            edittxtAnhoNac.getText().toString().compareTo("") != 0 &&
                            edittxtAnhoNac.getText().toString().length()>=4) {

                        edtxtNroContacto.requestFocus();

                        int dia = Integer.parseInt(edittxtDiaNac.getText().toString());
                        int mes = Integer.parseInt(edittxtMesNac.getText().toString());

                        String diaValidate = dia < 10 ? "0" + edittxtDiaNac.getText().toString() : edittxtDiaNac.getText().toString();
                        String mesValidate = mes < 10 ? "0" + edittxtMesNac.getText().toString() : edittxtMesNac.getText().toString();

                        // Both branches of this month-length test start the same check with the
                        // same date.
                        if (edittxtMesNac.getText().toString().length()==1) {

                            if (edtxtDocumento.getText().toString().matches("[0-9]+")) {
                                new ValidarDocumentoTask().execute(edtxtDocumento.getText().toString(),
                                        diaValidate + "/" + mesValidate + "/" + edittxtAnhoNac.getText().toString());
                            } else {
                                setearValidacion(Campos.DOCUMENTO, false, true);
                            }
                        }else{

                            if (edtxtDocumento.getText().toString().matches("[0-9]+")) {
                                new ValidarDocumentoTask().execute(edtxtDocumento.getText().toString(),
                                        diaValidate + "/" + mesValidate + "/" + edittxtAnhoNac.getText().toString());
                            } else {
                                if (getActivity() != null)
                                setearValidacion(Campos.DOCUMENTO, false, true);
                            }
                        }

                    } else {
                        setearValidacion(Campos.DOCUMENTO, false, true);
                    }
                    // Recomputes the button here, because the rejected path above starts no task
                    // that would do it later.
                    validarActivarButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Leaving any of the three date fields runs validarFecha, which resets the date and
        // document icons and starts a new check when the date is complete.
        edittxtDiaNac.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                validarFecha();
            }
        });

        edittxtMesNac.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                validarFecha();
            }
        });
        edittxtAnhoNac.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                validarFecha();
            }
        });


                // Starts the barcode scan; the result arrives later in onActivityResult.
                scanSimCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyApplication.getInstance().trackEvent("Activacion","BotonLeerCodigoDeBarraSIM");

                scanFromFragment();

            }
        });

        // On every scroll, if any part of the scan button is on screen, mostrarAyudaEscaneoSim is
        // called.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            isViewVisible(scanSimCard);
        });


        // The date and contact-number icons always show one fixed message, unlike the other
        // rejected icons, whose text is set from each reply by mostrarMensajeErrorValidacion.
        if (imgFechaRechazada != null) {
            imgFechaRechazada.setOnClickListener(v -> {
                Utils.mostrarToast(getResources().getString(R.string.dialog_fecha_no_valida));

            });
            imgFechaRechazada.setOnLongClickListener(v -> {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                // Personalizamos el dialog
                builder.setMessage(getResources().getString(R.string.dialog_fecha_no_valida))
                        .setTitle(R.string.dialog_title_descripcion_validacion);

                builder.setNeutralButton(R.string.aceptar, (dialog, which) -> {
                    dialog.dismiss();
                });

                // Obtenemos el AlertDialog y lo mostramos
                AlertDialog dialog = builder.create();
                dialog.show();
                // Returning false leaves the long press unconsumed, so releasing the finger can
                // also fire the click toast.
                return false;
            });
        }


        if (imgNroContactoRechazado != null) {
            imgNroContactoRechazado.setOnClickListener(v -> {
                Utils.mostrarToast("El número introducido no es válido, favor verificar.");
            });
            imgNroContactoRechazado.setOnLongClickListener(v -> {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                // Personalizamos el dialog
                builder.setMessage("El número introducido no es válido, favor verificar.")
                        .setTitle(R.string.dialog_title_descripcion_validacion);

                builder.setNeutralButton(R.string.aceptar, (dialog, which) -> {
                    dialog.dismiss();
                });

                // Obtenemos el AlertDialog y lo mostramos
                AlertDialog dialog = builder.create();
                dialog.show();
                return false;
            });
        }

        // Opens the dialog that adds an email contact to the email spinner.
        emailIButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarDialogoEmail();
            }
        });

        // Opens the dialog that adds a phone contact to the phone spinner.
        telefonoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarDialogoTelefono();
            }
        });

        // Position 0 is the hint row that the list tasks insert, so only higher positions pick a
        // real contact. Either way the button state is recomputed.
        telefonoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position > 0) {
                    telefonoElegido = telefonosList.get(position);
                } else {
                    telefonoElegido = null;
                }

                validarActivarButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Same hint-row rule for the email spinner, which sets correoElegido.
        correoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position > 0) {
                    correoElegido = correosList.get(position);
                } else {
                    correoElegido = null;
                }

                validarActivarButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Removes every item from the options menu while this fragment supplies it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    /**
     * Checks the birth date and, when possible, the document with it. Both icon pairs are reset
     * first, so an acceptance from an older date never survives a change.
     */
    private boolean validarFecha() {

        setearValidacion(Campos.FECHA, false, false);

        setearValidacion(Campos.DOCUMENTO, false, false);
        if (!edittxtDiaNac.getText().toString().isEmpty() && !edittxtMesNac.getText().toString().isEmpty() && !edittxtAnhoNac.getText().toString().isEmpty()) {
            progressBarFecha.setVisibility(View.VISIBLE);

            int dia = Integer.parseInt(edittxtDiaNac.getText().toString());
            int mes = Integer.parseInt(edittxtMesNac.getText().toString());

            // Pads only values without a leading zero: "5" becomes "05", while "05" stays "05".
            // Day "5", month "12" and year "1990" give "05/12/1990".
            String diaValidate = (dia < 10 && !edittxtDiaNac.getText().toString().startsWith("0")) ? "0" + edittxtDiaNac.getText().toString() : edittxtDiaNac.getText().toString();
            String mesValidate = (mes < 10 && !edittxtMesNac.getText().toString().startsWith("0")) ? "0" + edittxtMesNac.getText().toString() : edittxtMesNac.getText().toString();

            String fecha = diaValidate + "/" + mesValidate + "/" + edittxtAnhoNac.getText().toString();

            // DateValidator decides whether the formatted date is accepted; this method does not
            // check the calendar itself.
            if (new DateValidator().validate(fecha)) {
                // A document made only of digits is checked on the server together with the date,
                // and that task sets both icon pairs. An empty or non-numeric document only marks
                // the date as accepted and leaves the document unvalidated.
                if (edtxtDocumento.getText().toString().matches("[0-9]+")) {
                    new ValidarDocumentoTask().execute(edtxtDocumento.getText().toString(), fecha);
                }  else {
                    progressBarFecha.setVisibility(View.INVISIBLE);
                    setearValidacion(Campos.FECHA, true, false);
                    validarActivarButton();
                }
                // True means the date is valid, not that the document passed; the document result
                // arrives later in ValidarDocumentoTask.
                return true;
            } else {
                progressBarFecha.setVisibility(View.INVISIBLE);
                setearValidacion(Campos.FECHA, false, true);
                validarActivarButton();
            }
        }
        // Reached when a part is empty or the date was rejected.
        return false;
    }

    /**
     * Shows any message that was queued before the activity existed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        displayToast();
    }


    /**
     * Shows the pending message only when a host is attached, then forgets it so it is not
     * repeated.
     */
    private void displayToast() {
        if (getActivity() != null && toast != null) {
            Utils.mostrarToast(toast);
            toast = null;
        }
    }


    /**
     * Recomputes the button from scratch: it is turned off first and turned on only if every
     * condition holds. The field results come from icon visibility through verificarValidacion,
     * and the phone and email rules come from the configuration.
     */
    private void validarActivarButton() {

        bttnActivar.setEnabled(false);

        // Validar todo los campos
        if (codPlan != null && verificarValidacion(Campos.AGENTE) && verificarValidacion(Campos.DOCUMENTO) && verificarValidacion(Campos.FECHA)
                && verificarTelefono() && verificarMail() && verificarValidacion(Campos.CONTRATO) && verificarValidacion(Campos.CIUDAD) && verificarValidacion(Campos.SIM)) {

            // In smart mode the IMEI must also be accepted; in plain mode it is ignored.
            if (switchSmart.isChecked()) {
                if (verificarValidacion(Campos.IMEI)) {
                    //activo el boton
                    bttnActivar.setEnabled(true);
                }
            } else if (!switchSmart.isChecked()) {

                //activo el boton
                bttnActivar.setEnabled(true);
            }
        }
    }

    /**
     * Empties every field and its icons, forgets the plan, the contract user, the chosen contacts
     * and the configuration, removes the plan radios, hides the contact sections and scrolls to
     * the top. Clearing the text fields also fires their watchers, which only reset icons at these
     * lengths.
     */
    private void limpiarFormulario() {

        edtxtCodAgente.getText().clear();
        setearValidacion(Campos.AGENTE, false, false);

        edtxtCodCiudad.getText().clear();
        setearValidacion(Campos.CIUDAD, false, false);

        edtxtContrato.getText().clear();
        setearValidacion(Campos.CONTRATO, false, false);

        edtxtDocumento.getText().clear();
        setearValidacion(Campos.DOCUMENTO, false, false);

        edittxtDiaNac.getText().clear();
        edittxtMesNac.getText().clear();
        edittxtAnhoNac.getText().clear();
        setearValidacion(Campos.FECHA, false, false);

        edtxtSim.getText().clear();
        setearValidacion(Campos.SIM, false, false);

        edtxtImei.getText().clear();
        setearValidacion(Campos.IMEI, false, false);

        edtxtNroContacto.getText().clear();
        setearValidacion(Campos.CONTACTO, false, false);

        edtxtDireccion.getText().clear();

        contenedorDireccion.setVisibility(View.GONE);

        codPlan = null;
        codigoUsuario = null;
        telefonoElegido = null;
        correoElegido = null;
        respuestaWsConfiguracion = null;

        // clearCheck runs before the radios are removed, so the checked-change listener receives
        // -1 and sets codPlan to null.
        radioGroupCambioSim.clearCheck();
        radioGroupCambioSim.removeAllViews();
        // Nulled after the radios are gone, so no later selection can index into an old plan list.
        this.mRespuestaPlanes = null;

        //telefono y contacto
        contenedorCorreo.setVisibility(View.GONE);
        contenedorTelefono.setVisibility(View.GONE);

        scrollView.smoothScrollTo(0, scrollView.getTop());

    }

    /**
     * Shows a message whose only button also clears the form. It is used after a successful
     * activation so the next sale starts empty.
     */
    private void showDialogAlert(String title, String message) {

        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Touching outside does not dismiss it, so the user reaches the clearing button to close
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", (dialog1, which) -> {
            dialog1.dismiss();
            limpiarFormulario();
        });
        dialog.show();
    }

//------------------------------------------ASYNC TASK --------------------------------------------------------------------------------------------->

    private class ValidarImeiTask extends AsyncTask<String, Void, Void> {


        /**
         * Checks the terminal serial for the smart option. While the reply is pending, the IMEI
         * icons are hidden and its progress bar shown.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setearValidacion(Campos.IMEI, false, false);
            progressBarImei.setVisibility(View.VISIBLE);
        }

        /**
         * Sends the serial together with codigoUsuario from the contract check, the stored user
         * and phone values, location and app version.
         */
        @Override
        protected Void doInBackground(String... strings) {
            String imei = strings[0];
            try {

                JSONObject imegJson = new JSONObject();
                imegJson.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                imegJson.put("version", pu.getVersionApk());
                imegJson.put("serieterminal", imei);
                imegJson.put("codusua", codigoUsuario);
                imegJson.put("telefono", String.valueOf(pu.getNumeroNotificacion()));
                imegJson.put("latitud", pu.getLatitud());
                imegJson.put("longitud", pu.getLongitud());

                String url = "https://pdv.example/ventasapi" + "/ventas/activacion/validarserie";
                StringBuilder stringBuilder = new StringBuilder(url);

                Log.d(TAG, "Conectando con el servidor: " + stringBuilder.toString());
                String returner = WebServices.post(stringBuilder.toString(), imegJson.toString());

                Gson gson = new Gson();
                // TypeToken passes the generic type to Gson. With the raw RespuestaWs the info
                // field stays untyped, which is enough here because only the code and message are
                // read.
                Type type = new TypeToken<RespuestaWs>() {
                }.getType();
                respuestaImei = gson.fromJson(returner, type);

            } catch (Exception e) {
                // Any exception, such as a network failure or an unparsable body, leaves the reply
                // null, and onPostExecute treats null as a rejection.
                respuestaImei = null;
                Log.e(TAG, "Error al obtener la respuesta ValidarCiudad", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressBarImei.setVisibility(View.INVISIBLE);

            // Only code "0" counts as success here; unlike the SIM and document checks, no message
            // text can stand in for it.
            if (respuestaImei != null && respuestaImei.getCodigo() != null) {

                if (respuestaImei.getCodigo() != null && respuestaImei.getCodigo().compareTo("0") == 0) {

                    setearValidacion(Campos.IMEI, true, false);

                    // The IMEI text is read again at reply time, so an edit made while the check
                    // ran is what gets sent to the plan listing.
                    String imei = null;

                    if (edtxtImei.getText() != null && edtxtImei.getText().toString().compareTo("") != 0) {
                        imei = edtxtImei.getText().toString();
                    }

                    // Skipped while a smart listing is running; that listing's reply then fills
                    // the radios.
                    if (!isListarSmartRunning) {
                        new ListarPlanesSmartTask().execute(codCiclo, imei);
                    }

                } else {
                    setearValidacion(Campos.IMEI, false, true);
                    mostrarMensajeErrorValidacion(imgImeiRechazado, respuestaImei);
                }
            } else {
                setearValidacion(Campos.IMEI, false, true);
                mostrarMensajeErrorValidacion(imgImeiRechazado, respuestaImei);
            }

            // Recomputes the button. The plan is still null at this point, so it stays off until
            // the smart listing finishes and a radio is checked.
            validarActivarButton();
        }
    }

    /**
     * Lists plans for a checked terminal serial. It shares mRespuestaPlanes and the radio group
     * with ListarPlanesTask but has its own running flag. Unlike that task, it sends any non-null
     * serial and shows a toast on failure.
     */
    private class ListarPlanesSmartTask extends AsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            isListarSmartRunning = true;
            // The old reply is dropped and the radios removed before the request, so the radio
            // listener cannot index into a list that is being replaced.
            mRespuestaPlanes = null;

            radioGroupCambioSim.removeAllViews();
            progressBarRadio.setVisibility(View.VISIBLE);
            bttnReintentar.setVisibility(View.GONE);

        }

        @Override
        protected Void doInBackground(String... strings) {

            // Arguments by position: cycle code first, optional serial second.
            String sCiclo = strings[0];
            String imei = strings[1];

            try {

                JSONObject jsonPlanes = new JSONObject();

                jsonPlanes.put("usuario", pu.getCodigoIVRActivacion());
                jsonPlanes.put("telefono", String.valueOf(pu.getNumeroNotificacion()));
                jsonPlanes.put("codigoCiclo", sCiclo);
                jsonPlanes.put("latitud", pu.getLatitud());
                jsonPlanes.put("longitud", pu.getLongitud());

                // A non-null serial is sent even when it is empty.
                if (imei != null) {
                    jsonPlanes.put("serieterminal", imei);
                }

                jsonPlanes.put("version", pu.getVersionApk());

                String url = "https://pdv.example/ventasapi" + "/ventas/activacion/listarplanes";
                StringBuilder stringBuilder = new StringBuilder(url);

                Log.d(TAG, "Conectando con el servidor: " + stringBuilder.toString());
                String returner = WebServices.post(stringBuilder.toString(), jsonPlanes.toString());

                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaWs<List<Plan>>>() {
                }.getType();
                // Written on the background thread and read in onPostExecute on the main thread.
                // On an exception it stays null from onPreExecute, which leads to errorListar.
                mRespuestaPlanes = gson.fromJson(returner, type);

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta ListarPlanes", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressBarRadio.setVisibility(View.GONE);

            // Radios are built only for code "0" with a non-empty list; every other outcome goes
            // to errorListar.
            if (mRespuestaPlanes != null && mRespuestaPlanes.getCodigo() != null) {
                if ("0".equals(mRespuestaPlanes.getCodigo())) {
                    if (mRespuestaPlanes.getInfo() != null && mRespuestaPlanes.getInfo().size() > 0) {
                        contenedorRadio.setVisibility(View.VISIBLE);
                        // Each radio gets its list position as its id. Entries with a null or
                        // empty description get no radio, but the ids of the rest still match
                        // their positions: with three plans where the second has no description,
                        // the radios have ids 0 and 2.
                        for (int i = 0; i < mRespuestaPlanes.getInfo().size(); i++) {
                            RadioButton radioButton = (RadioButton) activity.getLayoutInflater().inflate(R.layout.radio_button_montos, null);
                            radioButton.setId(i);
                            if (mRespuestaPlanes.getInfo().get(i) != null && mRespuestaPlanes.getInfo().get(i).getDescripcion() != null && mRespuestaPlanes.getInfo().get(i).getDescripcion().compareTo("") != 0) {
                                radioButton.setText(mRespuestaPlanes.getInfo().get(i).getDescripcion());
                                radioGroupCambioSim.addView(radioButton);
                            }
                        }
                    } else {
                        errorListar();
                    }
                } else {
                    errorListar();
                }
            }else{
                errorListar();
            }

            // Cleared last, after the radios exist, so another smart listing cannot start in the
            // middle of this one.
            isListarSmartRunning = false;
        }

        /**
         * Shows the server message when it has one, or a default text, and then shows the retry
         * button.
         */
        private void errorListar() {

            String mensaje = mRespuestaPlanes != null && mRespuestaPlanes.getMensaje() != null && !mRespuestaPlanes.getMensaje().isEmpty()
                    ? mRespuestaPlanes.getMensaje() : "Error al obtener la lista de planes, vuelva a intentar";

            Utils.mostrarToast(mensaje);

            bttnReintentar.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Lists the plans for the cycle, with an optional terminal serial. It is started from onStart,
     * from the pager visibility change, from the smart switch and from the retry button, and each
     * of these first checks isListarPlanesRunning.
     */
    private class ListarPlanesTask extends AsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Set here, on the main thread before the background work, so a guard checked right
            // after execute already sees it.
            isListarPlanesRunning = true;
            mRespuestaPlanes = null;

            radioGroupCambioSim.removeAllViews();
            progressBarRadio.setVisibility(View.VISIBLE);
            bttnReintentar.setVisibility(View.GONE);

        }

        @Override
        protected Void doInBackground(String... strings) {

            String sCiclo = strings[0];
            String imei = strings[1];

            try {

                JSONObject jsonPlanes = new JSONObject();

                jsonPlanes.put("usuario", pu.getCodigoIVRActivacion());
                jsonPlanes.put("telefono", String.valueOf(pu.getNumeroNotificacion()));
                jsonPlanes.put("codigoCiclo", sCiclo);
                jsonPlanes.put("latitud", pu.getLatitud());
                jsonPlanes.put("longitud", pu.getLongitud());

                // Null and empty serials are both left out, so the retry button can pass the IMEI
                // text without checking it.
                if (imei != null && !imei.isEmpty()) {
                    jsonPlanes.put("serieterminal", imei);
                }

                jsonPlanes.put("version", pu.getVersionApk());

                String url = "https://pdv.example/ventasapi" + "/ventas/activacion/listarplanes";
                StringBuilder stringBuilder = new StringBuilder(url);

                Log.d(TAG, "Conectando con el servidor: " + stringBuilder.toString());
                String returner = WebServices.post(stringBuilder.toString(), jsonPlanes.toString());

                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaWs<List<Plan>>>() {
                }.getType();
                mRespuestaPlanes = gson.fromJson(returner, type);

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta ListarPlanes", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressBarRadio.setVisibility(View.GONE);

            // The same success rule and radio building as the smart listing.
            if (mRespuestaPlanes != null && mRespuestaPlanes.getCodigo() != null) {
                if ("0".equals(mRespuestaPlanes.getCodigo())) {
                    if (mRespuestaPlanes.getInfo() != null && mRespuestaPlanes.getInfo().size() > 0) {
                        contenedorRadio.setVisibility(View.VISIBLE);
                        for (int i = 0; i < mRespuestaPlanes.getInfo().size(); i++) {
                            RadioButton radioButton = (RadioButton) activity.getLayoutInflater().inflate(R.layout.radio_button_montos, null);
                            radioButton.setId(i);
                            if (mRespuestaPlanes.getInfo().get(i) != null && mRespuestaPlanes.getInfo().get(i).getDescripcion() != null && mRespuestaPlanes.getInfo().get(i).getDescripcion().compareTo("") != 0) {
                                radioButton.setText(mRespuestaPlanes.getInfo().get(i).getDescripcion());
                                radioGroupCambioSim.addView(radioButton);
                            }
                        }
                    } else {
                        errorListar();
                    }
                } else {
                    errorListar();
                }
            }else{
                errorListar();
            }

            // Cleared at the very end of onPostExecute, after every branch has run.
            isListarPlanesRunning = false;
        }

        /**
         * Failure handling for the plain listing: the retry button is shown and no toast appears.
         */
        private void errorListar() {

            if (mRespuestaPlanes != null && mRespuestaPlanes.getMensaje() != null && !mRespuestaPlanes.getMensaje().isEmpty()) {
                mRespuestaPlanes.getMensaje();
            }

            bttnReintentar.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Checks a SIM value on the server and sets the SIM icons from the reply.
     */
    private class ValidarSimTask extends AsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Both icons are hidden while the reply is pending, so the button stays off until the
            // reply arrives.
            setearValidacion(Campos.SIM, false, false);

            progressBarSim.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... strings) {

            String sim = strings[0];

            try {

                JSONObject validarSim = new JSONObject();

                validarSim.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                validarSim.put("telefono", pu.getNumeroNotificacion());
                validarSim.put("sim", sim);
                validarSim.put("version", pu.getVersionApk());
                validarSim.put("latitud", pu.getLatitud());
                validarSim.put("longitud", pu.getLongitud());

                String url = "https://pdv.example/ventasapi" + "/ventas/activacion/validarsim";

                StringBuilder stringBuilder = new StringBuilder(url);

                Log.d(TAG, "Conectando con el servidor: " + stringBuilder.toString());
                String returner = WebServices.post(stringBuilder.toString(), validarSim.toString());

                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaWs>() {
                }.getType();
                // A failure leaves the reply null, and the SIM is then shown as rejected with the
                // generic failure text.
                respuestaSim = gson.fromJson(returner, type);

            } catch (Exception e) {
                respuestaSim = null;
                Log.e(TAG, "Error al obtener la respuesta ValidarSim", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressBarSim.setVisibility(View.INVISIBLE);

            if (respuestaSim != null && respuestaSim.getCodigo() != null) {


                // Success is code "0" or a message containing the word "exitosamente".
                if (respuestaSim.getCodigo() != null && (respuestaSim.getCodigo().compareTo("0") == 0 || respuestaSim.getMensaje().contains("exitosamente"))) {

                    setearValidacion(Campos.SIM, true, false);

                } else {
                    setearValidacion(Campos.SIM, false, true);
                    mostrarMensajeErrorValidacion(imgSimRechazado, respuestaSim);

                }
            } else {
                setearValidacion(Campos.SIM, false, true);
                mostrarMensajeErrorValidacion(imgSimRechazado, respuestaSim);
            }

            // Recomputed after every reply, whichever way it went.
            validarActivarButton();
        }
    }

    /**
     * Checks the document number, its type and the birth date in one request, so a single reply
     * sets both the document icons and the date icons.
     */
    private class ValidarDocumentoTask extends AsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Both pairs are hidden and both progress bars shown while the reply is pending.
            setearValidacion(Campos.DOCUMENTO, false, false);
            setearValidacion(Campos.FECHA, false, false);
            progressBarDocumento.setVisibility(View.VISIBLE);
            progressBarFecha.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... strings) {

            String documento = strings[0];
            String fecha = strings[1];

            try {

                JSONObject validarDocJson = new JSONObject();

                validarDocJson.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                validarDocJson.put("telefono", pu.getNumeroNotificacion());
                validarDocJson.put("documento", documento);
                // The type comes from the radio group at request time, as "CI" or "DOCEX".
                validarDocJson.put("tipoDocumento", radioValueTipoDoc);
                validarDocJson.put("fechaNacimiento", fecha);
                validarDocJson.put("version", pu.getVersionApk());
                validarDocJson.put("latitud", pu.getLatitud());
                validarDocJson.put("longitud", pu.getLongitud());

                String url = "https://pdv.example/ventasapi" + "/ventas/activacion/validardocumento";

                StringBuilder stringBuilder = new StringBuilder(url);

                Log.d(TAG, "Conectando con el servidor: " + stringBuilder.toString());
                String returner = WebServices.post(stringBuilder.toString(), validarDocJson.toString());

                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaWs<String>>() {
                }.getType();
                // Typed so that getObject returns the client id as a String.
                respuestaDocumento = gson.fromJson(returner, type);

            } catch (Exception e) {
                respuestaDocumento = null;
                Log.e(TAG, "Error al obtener la respuesta ValidarDocumento", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressBarDocumento.setVisibility(View.INVISIBLE);
            progressBarFecha.setVisibility(View.INVISIBLE);

            // Success is code "0" or a message containing "exitosamente"; a null reply or a null
            // code counts as a rejection.
            if (respuestaDocumento != null && respuestaDocumento.getCodigo() != null) {

                if (respuestaDocumento.getCodigo() != null && (respuestaDocumento.getCodigo().compareTo("0") == 0 || respuestaDocumento.getMensaje().contains("exitosamente"))) {

                    // Stored before anything else so the configuration lookup and the later retry
                    // buttons can use it.
                    clienteId = respuestaDocumento.getObject();

                    setearValidacion(Campos.DOCUMENTO, true, false);
                    setearValidacion(Campos.FECHA, true, false);

                    // The address box and the configuration lookup depend on the reply carrying
                    // non-empty info. Without it, respuestaWsConfiguracion is not set from this
                    // reply.
                    if (respuestaDocumento.getInfo() != null && !respuestaDocumento.getInfo().toString().isEmpty()) {

                        contenedorDireccion.setVisibility(View.VISIBLE);
                        edtxtDireccion.setText(respuestaDocumento.getInfo().toString());

                        //llamar el endpoint de configuracion y si requiere verificacion, llamar los otros dos
                        if (clienteId != null) {
                            // The configuration lookup decides whether the phone and email lists
                            // are requested; they are only requested after it replies.
                            new consultarConfiguracionTask().execute(clienteId);
                        }
                    }
                } else {
                    // On rejection the address box is hidden and emptied, and the rejected
                    // document icon is bound to the server message.
                    setearValidacion(Campos.DOCUMENTO, false, true);
                    setearValidacion(Campos.FECHA, false, true);
                    contenedorDireccion.setVisibility(View.GONE);
                    edtxtDireccion.getText().clear();
                    mostrarMensajeErrorValidacion(imgDocumentoRechazado, respuestaDocumento);
                }
            } else {
                setearValidacion(Campos.DOCUMENTO, false, true);
                setearValidacion(Campos.FECHA, false, true);
                contenedorDireccion.setVisibility(View.GONE);
                edtxtDireccion.getText().clear();
                mostrarMensajeErrorValidacion(imgDocumentoRechazado, respuestaDocumento);
            }

            validarActivarButton();
        }
    }

    /**
     * Checks the contract number against the cycle and the agent. A reply with code "0" also
     * provides codigoUsuario.
     */
    private class ValidarContratoTask extends AsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hidden icons while pending keep the button off.
            setearValidacion(Campos.CONTRATO, false, false);
            progressBarContrato.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... strings) {


            // Arguments by position: contract, cycle, agent; the focus listener passes them in
            // this order.
            String contrato = strings[0];
            String ciclo = strings[1];
            String agente = strings[2];


            try {

                JSONObject validarContraro = new JSONObject();

                validarContraro.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                validarContraro.put("telefono", pu.getNumeroNotificacion());
                validarContraro.put("agente", agente);
                validarContraro.put("contrato", contrato);
                validarContraro.put("codclco", ciclo);
                validarContraro.put("version", pu.getVersionApk());
                validarContraro.put("latitud", pu.getLatitud());
                validarContraro.put("longitud", pu.getLongitud());

                String url = "https://pdv.example/ventasapi" + "/ventas/activacion/validarcontrato";

                StringBuilder stringBuilder = new StringBuilder(url);

                Log.d(TAG, "Conectando con el servidor: " + stringBuilder.toString());
                String returner = WebServices.post(stringBuilder.toString(), validarContraro.toString());

                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaWs>() {
                }.getType();
                respuestaContrato = gson.fromJson(returner, type);

            } catch (Exception e) {
                respuestaContrato = null;
                Log.e(TAG, "Error al obtener la respuesta ValidarContrato", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressBarContrato.setVisibility(View.INVISIBLE);

            if (respuestaContrato != null && respuestaContrato.getCodigo() != null) {

                // Success is code "0" or a message containing "exitosamente".
                if (respuestaContrato.getCodigo() != null && (respuestaContrato.getCodigo().compareTo("0") == 0 || respuestaContrato.getMensaje().contains("exitosamente"))) {

                    setearValidacion(Campos.CONTRATO, true, false);

                    // codigoUsuario is set only on code "0"; a success shown only by the message
                    // text keeps the earlier value. The cast succeeds only when info is a JSON
                    // string.
                    if (respuestaContrato.getCodigo().compareTo("0") == 0) {
                        codigoUsuario = (String) respuestaContrato.getInfo();
                    }
                } else {
                    setearValidacion(Campos.CONTRATO, false, true);
                    mostrarMensajeErrorValidacion(imgContratoRechazado, respuestaContrato);
                    // A rejection forgets codigoUsuario, so the plans button refuses to check an
                    // IMEI until a contract passes again.
                    codigoUsuario = null;


                }
            } else {
                setearValidacion(Campos.CONTRATO, false, true);
                mostrarMensajeErrorValidacion(imgContratoRechazado, respuestaContrato);
                codigoUsuario = null;
            }

            validarActivarButton();
        }
    }

    /**
     * Checks the city code and sets the city icons from the reply.
     */
    private class ValidarCiudadTask extends AsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setearValidacion(Campos.CIUDAD, false, false);
            progressBarCiudad.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... strings) {

            String ciudad = strings[0];

            try {

                JSONObject validarAgenteJson = new JSONObject();

                validarAgenteJson.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                validarAgenteJson.put("telefono", pu.getNumeroNotificacion());
                validarAgenteJson.put("ciudad", ciudad);
                validarAgenteJson.put("version", pu.getVersionApk());
                validarAgenteJson.put("latitud", pu.getLatitud());
                validarAgenteJson.put("longitud", pu.getLongitud());

                String url = "https://pdv.example/ventasapi" + "/ventas/activacion/validarciudad";

                StringBuilder stringBuilder = new StringBuilder(url);

                Log.d(TAG, "Conectando con el servidor: " + stringBuilder.toString());
                String returner = WebServices.post(stringBuilder.toString(), validarAgenteJson.toString());

                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaWs>() {
                }.getType();
                respuestaCiudad = gson.fromJson(returner, type);

            } catch (Exception e) {
                respuestaCiudad = null;
                Log.e(TAG, "Error al obtener la respuesta ValidarCiudad", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressBarCiudad.setVisibility(View.INVISIBLE);
            if (respuestaCiudad != null && respuestaCiudad.getCodigo() != null) {
                // Success is code "0" or a message containing "codDepa".
                if (respuestaCiudad.getCodigo() != null && (respuestaCiudad.getCodigo().compareTo("0") == 0 || respuestaCiudad.getMensaje().contains("codDepa"))) {
                    setearValidacion(Campos.CIUDAD, true, false);
                } else {
                    setearValidacion(Campos.CIUDAD, false, true);
                    mostrarMensajeErrorValidacion(imgCiudadRechazada, respuestaCiudad);
                }
            } else {
                setearValidacion(Campos.CIUDAD, false, true);
                mostrarMensajeErrorValidacion(imgCiudadRechazada, respuestaCiudad);
            }

            validarActivarButton();
        }
    }

    /**
     * Checks the agent code and sets the agent icons from the reply.
     */
    private class ValidarAgenteTask extends AsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setearValidacion(Campos.AGENTE, false, false);
            progressBarAgente.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... strings) {

            String agente = strings[0];

            try {

                JSONObject validarAgenteJson = new JSONObject();

                validarAgenteJson.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                validarAgenteJson.put("telefono", pu.getNumeroNotificacion());
                validarAgenteJson.put("agente", agente);
                validarAgenteJson.put("version", pu.getVersionApk());
                validarAgenteJson.put("latitud", pu.getLatitud());
                validarAgenteJson.put("longitud", pu.getLongitud());

                String url = "https://pdv.example/ventasapi" + "/ventas/activacion/validaragente";

                StringBuilder stringBuilder = new StringBuilder(url);

                Log.d(TAG, "Conectando con el servidor: " + stringBuilder.toString());
                String returner = WebServices.post(stringBuilder.toString(), validarAgenteJson.toString());

                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaWs>() {
                }.getType();
                respuestaAgente = gson.fromJson(returner, type);

            } catch (Exception e) {
                respuestaAgente = null;
                Log.e(TAG, "Error al obtener la respuesta ValidarAgente", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBarAgente.setVisibility(View.INVISIBLE);
            if (respuestaAgente != null && respuestaAgente.getCodigo() != null) {
                // Any non-null code other than "0" is a rejection and binds the server message to
                // the rejected icon.
                if (respuestaAgente.getCodigo() != null && respuestaAgente.getCodigo().compareTo("0") != 0) {
                    setearValidacion(Campos.AGENTE, false, true);
                    mostrarMensajeErrorValidacion(imgAgenteRechazado, respuestaAgente);

                } else if (respuestaAgente.getCodigo() != null && respuestaAgente.getCodigo().compareTo("0") == 0) {
                    // Only code "0" accepts the agent.
                    setearValidacion(Campos.AGENTE, true, false);
                }
            } else {
                setearValidacion(Campos.AGENTE, false, true);
                mostrarMensajeErrorValidacion(imgAgenteRechazado, respuestaAgente);
            }

            validarActivarButton();
        }
    }

    /**
     * Sends the activation with every checked value and the chosen contacts, behind a blocking
     * progress dialog.
     */
    private class ActivarTask extends AsyncTask<String, Void, Void> {

        /**
         * Set when the request throws. Together with the reply code it decides between the success
         * dialog and the failure toast.
         */
        boolean error = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled, so the form cannot be changed or sent again until
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.enviando_solicitud_de) + " Activación...");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {

            // Arguments by position, in the order the activate button passes them.
            String agente = strings[0];
            String contrato = strings[1];
            String ciudad = strings[2];
            String documento = strings[3];
            String plan = strings[4];
            String ciclo = strings[5];
            String sim = strings[6];
            String fechaNac = strings[7];
            String imei = strings[8];

            try {

                JSONObject activarJson = new JSONObject();

                activarJson.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                activarJson.put("telefono", pu.getNumeroNotificacion());
                activarJson.put("agente", agente);
                activarJson.put("contrato", contrato);
                activarJson.put("ciudad", ciudad);
                activarJson.put("documento", documento);
                // The document type is read from the field at send time, not passed as an
                // argument.
                activarJson.put("tipoDocumento", radioValueTipoDoc);
                activarJson.put("codigoPlan", plan);
                activarJson.put("codigoCiclo", ciclo);
                activarJson.put("sim", sim);
                activarJson.put("latitud", pu.getLatitud());
                activarJson.put("longitud", pu.getLongitud());

                // Each contact value falls back to an empty string when nothing is chosen, so
                // every key is always present. getCaracteristicas is read with no null check, so a
                // chosen contact must carry characteristics; contacts added in the dialogs always
                // do.
                activarJson.put("ddn", telefonoElegido != null && telefonoElegido.getCaracteristicas().getDdn() != null ? telefonoElegido.getCaracteristicas().getDdn() : "");
                activarJson.put("nroContacto", telefonoElegido != null && telefonoElegido.getCaracteristicas().getNumero() != null ? telefonoElegido.getCaracteristicas().getNumero() : "");
                activarJson.put("medioContactoId", telefonoElegido != null && telefonoElegido.getMedioContactoId() != null ? telefonoElegido.getMedioContactoId().toString() : "");
                activarJson.put("tipoMedioContacto", telefonoElegido != null && telefonoElegido.getTipoMedioContacto() != null ? telefonoElegido.getTipoMedioContacto() : "");
                activarJson.put("estadoTelefono", telefonoElegido != null && telefonoElegido.getEstado() != null ? telefonoElegido.getEstado() : "");

                // The email keys follow the same empty-string fallback as the phone keys.
                activarJson.put("email", correoElegido != null && correoElegido.getCaracteristicas().getCorreo() != null ? correoElegido.getCaracteristicas().getCorreo() : "");
                activarJson.put("medioContactoIdEmail", correoElegido != null && correoElegido.getMedioContactoId() != null ? correoElegido.getMedioContactoId() : "");
                activarJson.put("tipoMedioContactoEmail", correoElegido != null && correoElegido.getTipoMedioContacto() != null ? correoElegido.getTipoMedioContacto() : "");
                activarJson.put("estadoEmail", correoElegido != null && correoElegido.getEstado() != null ? correoElegido.getEstado() : "");

                // Without a serial, "0" is sent in its place.
                if (imei != null) {
                    activarJson.put("serieterminal", imei);
                } else {
                    activarJson.put("serieterminal", "0");
                }

                activarJson.put("fechaNacimiento", fechaNac);
                activarJson.put("version", pu.getVersionApk());

                String url = "https://pdv.example/ventasapi" + "/ventas/activacion/activarplan";

                StringBuilder stringBuilder = new StringBuilder(url);

                Log.d(TAG, "Conectando con el servidor: " + stringBuilder.toString());
                String returner = WebServices.post(stringBuilder.toString(), activarJson.toString());

                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaWs>() {
                }.getType();
                respuestaActivacion = gson.fromJson(returner, type);

            } catch (Exception e) {
                // On an exception the flag alone makes the outcome a failure, whatever
                // respuestaActivacion holds.
                error = true;
                Log.e(TAG, "Error al obtener la respuesta", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Dismissed before either result is shown, whatever the outcome.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Success needs no exception, a parsed reply and code "0", compared ignoring case.
            if (!error && respuestaActivacion != null && "0".equalsIgnoreCase(respuestaActivacion.getCodigo())) {
                // The success dialog clears the form when its button is pressed.
                showDialogAlert(getString(R.string.solicitud_enviada), getString(R.string.sms_confirmacion));
            } else {
                Utils.mostrarToast("Error al Realizar la Activacion");
            }

        }
    }


    /**
     * Shows the accepted icon, the rejected icon or neither. Passing false for both is the
     * neutral, not-yet-checked state, and an unknown key changes nothing.
     */
    private void setearValidacion(String campo, boolean verde, boolean rojo) {

        // INVISIBLE rather than GONE keeps the layout steady, and verificarValidacion checks for
        // exactly INVISIBLE on the rejected icon.
        int verdevisible = verde ? View.VISIBLE : View.INVISIBLE;
        int rojovisible = rojo ? View.VISIBLE : View.INVISIBLE;

        switch (campo) {
            case Campos.AGENTE:
                imgAgenteAceptado.setVisibility(verdevisible);
                imgAgenteRechazado.setVisibility(rojovisible);
                break;
            case Campos.CIUDAD:
                imgCiudadAceptada.setVisibility(verdevisible);
                imgCiudadRechazada.setVisibility(rojovisible);
                break;
            case Campos.CONTRATO:
                imgContratoAceptado.setVisibility(verdevisible);
                imgContratoRechazado.setVisibility(rojovisible);

                break;
            case Campos.DOCUMENTO:
                imgDocumentoAceptado.setVisibility(verdevisible);
                imgDocumentoRechazado.setVisibility(rojovisible);
                break;
            case Campos.FECHA:
                imgFechaAceptada.setVisibility(verdevisible);
                imgFechaRechazada.setVisibility(rojovisible);
                break;
            case Campos.SIM:
                imgSimAceptado.setVisibility(verdevisible);
                imgSimRechazado.setVisibility(rojovisible);
                break;

            case Campos.IMEI:
                imgImeiAceptado.setVisibility(verdevisible);
                imgImeiRechazado.setVisibility(rojovisible);
                break;

            case Campos.CONTACTO:
                imgNroContactoAceptado.setVisibility(verdevisible);
                imgNroContactoRechazado.setVisibility(rojovisible);
                break;
        }
    }


    /**
     * A field counts as passed only when its accepted icon is VISIBLE and its rejected icon is
     * INVISIBLE. The neutral state, a rejection or a key without a case all return false.
     */
    private boolean verificarValidacion(String campo) {
        boolean existe = false;
        switch (campo) {
            case Campos.AGENTE:
                existe = (imgAgenteAceptado.getVisibility() == View.VISIBLE && imgAgenteRechazado.getVisibility() == View.INVISIBLE);
                break;
            case Campos.CIUDAD:
                existe = (imgCiudadAceptada.getVisibility() == View.VISIBLE && imgCiudadRechazada.getVisibility() == View.INVISIBLE);
                break;
            case Campos.CONTRATO:
                existe = (imgContratoAceptado.getVisibility() == View.VISIBLE && imgContratoRechazado.getVisibility() == View.INVISIBLE);

                break;
            case Campos.DOCUMENTO:
                existe = (imgDocumentoAceptado.getVisibility() == View.VISIBLE && imgDocumentoRechazado.getVisibility() == View.INVISIBLE);
                break;
            case Campos.FECHA:
                existe = (imgFechaAceptada.getVisibility() == View.VISIBLE && imgFechaRechazada.getVisibility() == View.INVISIBLE);
                break;
            case Campos.SIM:
                existe = (imgSimAceptado.getVisibility() == View.VISIBLE && imgSimRechazado.getVisibility() == View.INVISIBLE);
                break;

            case Campos.IMEI:
                existe = (imgImeiAceptado.getVisibility() == View.VISIBLE && imgImeiRechazado.getVisibility() == View.INVISIBLE);
                break;
        }


        return existe;
    }


    /**
     * forSupportFragment sends the scan result back to this fragment's onActivityResult, and
     * CustomScannerActivity is used as the capture screen.
     */
    private void scanFromFragment() {
        IntentIntegrator.forSupportFragment(this)
                .setCaptureActivity(CustomScannerActivity.class)
                .initiateScan();
    }

    /**
     * parseActivityResult returns null for results that did not come from the scan, and those are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            try {
                // Null contents mean the scan was cancelled, and only a message is queued.
                if (result.getContents() == null) {
                    toast = "Cancelado";
                } else {
                    toast = "Resultado obtenido: " + result.getContents();
                    // Keeps everything after the first seven characters. Contents shorter than
                    // seven characters make substring throw, which the catch below turns into an
                    // error toast.
                    edtxtSim.setText(result.getContents().substring(7));
                    // setText has already run the SIM watcher, which starts its own check when the
                    // text has 13 or more characters, so this request may run alongside that one.
                    new ValidarSimTask().execute(edtxtSim.getText().toString());
                }

                // The toast is shown now because the fragment is already attached when results
                // arrive.
                displayToast();

            } catch (Exception e) {
                Log.e(TAG, e.toString());
                toast = "Error al obtener los datos";
                displayToast();
            }
        }
    }


    /**
     * Called while the scan button is on screen. It does anything only when the stored preference
     * asks for the help, and any exception is only logged.
     */
    private void mostrarAyudaEscaneoSim() {

        try {
            if (pu.getMostrarAyudaEscaneoSim()) {

                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                // A 12 dp margin turned into pixels using the screen density: at density 2.0 each
                // side is 24 px.
                int valorDP = 12;
                int left = Float.valueOf(getResources().getDisplayMetrics().density * valorDP).intValue();
                int top = Float.valueOf(getResources().getDisplayMetrics().density * valorDP).intValue();
                int right = Float.valueOf(getResources().getDisplayMetrics().density * valorDP).intValue();
                int bottom = Float.valueOf(getResources().getDisplayMetrics().density * valorDP).intValue();
                rlp.setMargins(left, top, right, bottom);
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

    }


    /**
     * getLocalVisibleRect returns true when any part of the view is visible, and it writes the
     * visible area into the rectangle that is passed in.
     */
    private void isViewVisible(View view) {
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);

        if (view.getLocalVisibleRect(scrollBounds)) {
            mostrarAyudaEscaneoSim();
        }
    }


    /**
     * Binds the reply message to a rejected icon: a tap shows it as a toast and a long press in a
     * dialog. The new listeners replace the earlier ones, so the icon shows the most recent
     * failure.
     */
    private void mostrarMensajeErrorValidacion(ImageView imagen, RespuestaWs respuesta) {

        // A null reply means the request failed or could not be parsed, so a generic resource text
        // is used.
        String texto = (respuesta != null) ? respuesta.getMensaje()
                : activity.getResources().getString(R.string.dialog_fallo_respuesta);

        imagen.setOnClickListener(v -> {
            Utils.mostrarToast(texto);


        });
        // Returning false leaves the long press unconsumed, as with the fixed-message icons.
        imagen.setOnLongClickListener(v -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(texto)
                    .setTitle(R.string.dialog_title_descripcion_validacion);

            builder.setNeutralButton(R.string.aceptar, (dialog, which) -> {
                dialog.dismiss();
            });

            // Obtenemos el AlertDialog y lo mostramos
            AlertDialog dialog = builder.create();
            dialog.show();
            return false;

        });

    }

    /**
     * Calls Utils.obtenerUltimaLocalizacion every time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.obtenerUltimaLocalizacion(getActivity());
    }

    /**
     * Builds the dialog that adds a phone contact. The Accept handler appends to telefonosList, so
     * a list task must have filled it; the add button only appears after a list reply.
     */
    private void mostrarDialogoTelefono() {

        final String[] valoresMedioContacto;
        AlertDialog.Builder builder;
        final AlertDialog alertDialog;

        final Spinner spinnerTipoTelefono;
        final EditText ddnContacto, numContacto;
        final EditText edtxtCodigoPais, edtxtCodigoArea, edtxtNumero;
        final ImageView cod_pais_Aceptado, cod_area_Aceptado, numero_Aceptado;
        final ImageView cod_pais_Rechazado, cod_area_Rechazado, numero_Rechazado;


        builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_number, null);

        spinnerTipoTelefono = view.findViewById(R.id.spinner_tipo_medio_contacto);
        List<String> valoresMedioContactoList = new ArrayList<>();


        // When the configuration requires verification, only a mobile number can be added.
        // Otherwise landline, foreign and mobile are offered in that order.
        if (respuestaWsConfiguracion != null &&
            respuestaWsConfiguracion.getRequiereVerificacion() != null &&
            respuestaWsConfiguracion.getRequiereVerificacion()){
            valoresMedioContactoList.add("TELEFONO CELULAR");
        }else{
            valoresMedioContactoList.add("TELEFONO FIJO");
            valoresMedioContactoList.add("TELEFONO EXTRANJERO");
            valoresMedioContactoList.add("TELEFONO CELULAR");
        }

        // The array mirrors the spinner list, so a spinner position maps back to its type label.
        valoresMedioContacto = valoresMedioContactoList.toArray(new String[valoresMedioContactoList.size()]);

        // The spinner shows the same list the array was built from.
        spinnerTipoTelefono.setAdapter(new MedioContactoAdapter(getActivity(),valoresMedioContactoList));



        LinearLayout linearContactoTelefono = view.findViewById(R.id.linear_contacto1);
        TextView txtCodigoPais = view.findViewById(R.id.cod_pais_contacto_label_verificacion);
        TextView txtCodigoArea = view.findViewById(R.id.cod_area_contacto_label_verificacion);
        TextView txtNumeroContacto = view.findViewById(R.id.numero_contacto_label_verificacion);
        TextView txtNumContacto = view.findViewById(R.id.numcontacto_label_verificacion);

        ddnContacto = (view.findViewById(R.id.ddncontacto_verificacion));
        numContacto = (view.findViewById(R.id.numcontacto_verificacion));
        edtxtCodigoPais = (view.findViewById(R.id.cod_pais_contacto_verificacion));
        edtxtCodigoArea = (view.findViewById(R.id.cod_area_contacto_verificacion));
        edtxtNumero = (view.findViewById(R.id.numero_contacto_verificacion));
        cod_pais_Aceptado = view.findViewById(R.id.cod_pais_contacto_aceptado_verificacion);
        cod_area_Aceptado = view.findViewById(R.id.cod_area_contacto_aceptado_verificacion);
        numero_Aceptado = view.findViewById(R.id.numero_contacto_aceptado_verificacion);
        cod_pais_Rechazado = view.findViewById(R.id.cod_pais_contacto_rechazado_verificacion);
        cod_area_Rechazado = view.findViewById(R.id.cod_area_contacto_rechazado_verificacion);
        numero_Rechazado = view.findViewById(R.id.numero_contacto_rechazado_verificacion);

        //TELEFONO Y CONTACTO


        telefonoExtranjero = false;
        // These flags are shared fields, so they are reset each time the dialog opens; nothing
        // from an earlier dialog is carried over.
        telefonoCelular = false;
        codPaisVal = false;
        codAreaVal = false;
        nroVal = false;
        validarNro = false;
        allowDdn = false;
        allowNum = false;

        validarNroCelu = false;
        allowDdnCelu = false;
        allowNumCelu = false;

        // Runs when the spinner first selects a position, so the fields matching the first type
        // appear without any user action.
        spinnerTipoTelefono.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The label of the chosen position decides which input set is shown.
                valorElegidoContacto = valoresMedioContacto[i];

                // A landline uses the DDN and number fields; the foreign fields and their icons
                // are hidden.
                if (valorElegidoContacto.equalsIgnoreCase("TELEFONO FIJO")){

                    txtNumContacto.setVisibility(View.VISIBLE);
                    linearContactoTelefono.setVisibility(View.VISIBLE);

                    txtCodigoPais.setVisibility(View.GONE);
                    txtCodigoArea.setVisibility(View.GONE);
                    txtNumeroContacto.setVisibility(View.GONE);
                    edtxtCodigoPais.setVisibility(View.GONE);
                    edtxtCodigoArea.setVisibility(View.GONE);
                    edtxtNumero.setVisibility(View.GONE);
                    cod_pais_Aceptado.setVisibility(View.GONE);
                    cod_area_Aceptado.setVisibility(View.GONE);
                    numero_Aceptado.setVisibility(View.GONE);
                    cod_pais_Rechazado.setVisibility(View.GONE);
                    cod_area_Rechazado.setVisibility(View.GONE);
                    numero_Rechazado.setVisibility(View.GONE);


                    // Switching type empties the DDN and number and resets every landline and
                    // mobile flag, so no earlier result is reused.
                    ddnContacto.getText().clear();
                    numContacto.getText().clear();
                    telefonoExtranjero = false;
                    telefonoCelular = false;
                    validarNro = false;
                    allowDdn = false;
                    allowNum = false;

                    validarNroCelu = false;
                    allowDdnCelu = false;
                    allowNumCelu = false;

                }else if(valorElegidoContacto.equalsIgnoreCase("TELEFONO CELULAR")){

                    txtNumContacto.setVisibility(View.VISIBLE);
                    linearContactoTelefono.setVisibility(View.VISIBLE);

                    txtCodigoPais.setVisibility(View.GONE);
                    txtCodigoArea.setVisibility(View.GONE);
                    txtNumeroContacto.setVisibility(View.GONE);
                    edtxtCodigoPais.setVisibility(View.GONE);
                    edtxtCodigoArea.setVisibility(View.GONE);
                    edtxtNumero.setVisibility(View.GONE);
                    cod_pais_Aceptado.setVisibility(View.GONE);
                    cod_area_Aceptado.setVisibility(View.GONE);
                    numero_Aceptado.setVisibility(View.GONE);
                    cod_pais_Rechazado.setVisibility(View.GONE);
                    cod_area_Rechazado.setVisibility(View.GONE);
                    numero_Rechazado.setVisibility(View.GONE);


                    ddnContacto.getText().clear();
                    numContacto.getText().clear();
                    telefonoExtranjero = false;
                    // The mobile type uses the same fields as the landline, but this flag changes
                    // which DDN and number rules apply.
                    telefonoCelular = true;
                    validarNro = false;
                    allowDdn = false;
                    allowNum = false;

                    validarNroCelu = false;
                    allowDdnCelu = false;
                    allowNumCelu = false;


                } else{
                    // The foreign type hides the DDN fields and shows country code, area code and
                    // number instead; its flags are the ones reset when the dialog opened.
                    txtNumContacto.setVisibility(View.GONE);
                    linearContactoTelefono.setVisibility(View.GONE);

                    txtCodigoPais.setVisibility(View.VISIBLE);
                    txtCodigoArea.setVisibility(View.VISIBLE);
                    txtNumeroContacto.setVisibility(View.VISIBLE);
                    edtxtCodigoPais.setVisibility(View.VISIBLE);
                    edtxtCodigoArea.setVisibility(View.VISIBLE);
                    edtxtNumero.setVisibility(View.VISIBLE);
                    telefonoExtranjero = true;
                    telefonoCelular = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Checks the country code on every change: a leading zero clears the field with a toast,
        // and otherwise the code must have 1 to 3 digits not starting with zero, so "595" passes
        // and "1234" fails.
        edtxtCodigoPais.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String cod_pais = edtxtCodigoPais.getText().toString();
                if (!cod_pais.isEmpty()) {

                    if (cod_pais.substring(0,1).equalsIgnoreCase("0")){

                        edtxtCodigoPais.getText().clear();
                        Utils.mostrarToast("No se puede ingresar el valor 0");

                    }else{

                        if (!isValidCodiPais(cod_pais)) {
                            edtxtCodigoPais.setError("Codigo País incorrecto");
                            codPaisVal = false;
                        } else {
                            edtxtCodigoPais.setError(null);
                            codPaisVal = true;
                        }
                    }
                } else {
                    edtxtCodigoPais.setError("Codigo País incorrecto");
                    codPaisVal = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The same check runs on focus loss, so an untouched field is also marked.
        edtxtCodigoPais.setOnFocusChangeListener((view1, hasFocus) -> {

            if (!hasFocus) {

                String cod_pais = edtxtCodigoPais.getText().toString();
                if (!cod_pais.isEmpty() && isValidCodiPais(cod_pais)) {
                    edtxtCodigoPais.setError(null);
                    codPaisVal = true;
                } else {
                    edtxtCodigoPais.setError("Codigo País incorrecto");
                    codPaisVal = false;
                }
            }
        });

        // Checks the area code: 1 to 4 digits not starting with zero, so "21" passes, while a
        // leading "0" clears the field.
        edtxtCodigoArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String cod_area = edtxtCodigoArea.getText().toString();
                if (!cod_area.isEmpty()) {

                    if (cod_area.substring(0,1).equalsIgnoreCase("0")){

                        edtxtCodigoArea.getText().clear();
                        Utils.mostrarToast("No se puede ingresar el valor 0");

                    }else {

                        if (!isValidCodiArea(cod_area)) {
                            edtxtCodigoArea.setError("Codigo Area incorrecto");
                            codAreaVal = false;

                        } else {
                            edtxtCodigoArea.setError(null);
                            codAreaVal = true;
                        }
                    }
                } else {
                    edtxtCodigoArea.setError("Codigo Area incorrecto");
                    codAreaVal = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Area code check on focus loss, as for the country code.
        edtxtCodigoArea.setOnFocusChangeListener((view1, hasFocus) -> {


            if (!hasFocus) {

                String cod_area = edtxtCodigoArea.getText().toString();
                if (!cod_area.isEmpty() && isValidCodiArea(cod_area)) {
                    edtxtCodigoArea.setError(null);
                    codAreaVal = true;
                } else {
                    edtxtCodigoArea.setError("Codigo Area incorrecto");
                    codAreaVal = false;
                }
            }
        });

        // The number must be 6 to 8 digits not starting with zero: "981234" passes, and "12345"
        // and "012345" fail.
        edtxtNumero.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String num = edtxtNumero.getText().toString();
                if (!num.isEmpty()) {
                    if (!isValidNum(num)) {
                        edtxtNumero.setError("Longitud minima debe ser de 6 digitos");
                        nroVal = false;

                    } else {
                        edtxtNumero.setError(null);
                        nroVal = true;
                    }
                } else {
                    edtxtNumero.setError("Longitud minima debe ser de 6 digitos");
                    nroVal = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Number check on focus loss, as for the other foreign fields.
        edtxtNumero.setOnFocusChangeListener((view1, hasFocus) -> {

            if (!hasFocus) {

                String num = edtxtNumero.getText().toString();
                if (!num.isEmpty() && isValidNum(num)) {
                    edtxtNumero.setError(null);
                    nroVal = true;
                } else {
                    edtxtNumero.setError("Longitud minima debe ser de 6 digitos");
                    nroVal = false;
                }
            }
        });

        // Checks the DDN. The pattern accepts exactly three digits: 9, then 6 to 9, then 1 to 9,
        // so "981" matches and "21" or "9811" do not. For a landline a DDN that matches is
        // rejected and any other is accepted; for a mobile only a matching DDN is accepted.
        ddnContacto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ddn = ddnContacto.getText().toString();
                if (!ddn.isEmpty()) {

                    // A leading zero empties the field, which runs this watcher again with empty
                    // text, and returns before any flag changes here.
                    if (ddn.substring(0,1).equalsIgnoreCase("0")){

                        ddnContacto.getText().clear();
                        Utils.mostrarToast("No se puede ingresar el valor 0");
                        return;
                    }
                    if (!telefonoCelular) {
                        if (!ddn.matches("^(9)([6-9]{1})([1-9]{1})")) {
                            validarNro = true;
                            allowDdn = true;
                        } else {
                            ddnContacto.setError("Debe Ingresar un valor de ddn valido");
                            validarNro = false;
                            allowDdn = false;
                        }
                    } else if (!ddn.matches("^(9)([6-9]{1})([1-9]{1})") && telefonoCelular) {
                        ddnContacto.setError("Debe Ingresar un valor de ddn valido");
                        validarNroCelu = false;
                        allowDdnCelu = false;
                    } else if (telefonoCelular){
                        allowDdnCelu = true;
                        validarNroCelu = true;
                    } else {
                        allowDdn = true;
                        validarNro = true;
                    }
                } else {
                    // An empty DDN clears only the flags of the current type.
                    ddnContacto.setError("Debe Ingresar un valor de ddn");
                    if (telefonoCelular){
                        allowDdnCelu = false;
                        validarNroCelu = false;
                    }else {
                        allowDdn = false;
                        validarNro = false;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        // Applies the same DDN rules when the field loses focus.
        ddnContacto.setOnFocusChangeListener((view1, hasFocus) -> {

            if (!hasFocus) {
                String ddn = ddnContacto.getText().toString();
                if (ddn.isEmpty()) {
                    ddnContacto.setError("Debe Ingresar un valor de ddn");
                    if (telefonoCelular) {
                        allowDdnCelu = false;
                        validarNroCelu = false;
                    } else {
                        allowDdn = false;
                        validarNro = false;
                    }
                } else {
                    if (!telefonoCelular) {
                        if (!ddn.matches("^(9)([6-9]{1})([1-9]{1})")) {
                            validarNro = true;
                            allowDdn = true;
                        } else {
                            ddnContacto.setError("Debe Ingresar un valor de ddn valido");
                            validarNro = false;
                            allowDdn = false;
                        }
                    } else if (!ddn.matches("^(9)([6-9]{1})([1-9]{1})") && telefonoCelular) {
                        ddnContacto.setError("Debe Ingresar un valor de ddn valido");
                        validarNroCelu = false;
                        allowDdnCelu = false;
                    } else if (telefonoCelular){
                        allowDdnCelu = true;
                        validarNroCelu = true;
                    } else {
                        allowDdn = true;
                        validarNro = true;
                    }
                }
            }
        });

        // Checks the number. A landline needs an accepted DDN and at least 5 characters; a mobile
        // needs an accepted mobile DDN and exactly 6. With DDN "981" and number "123456" both
        // mobile flags end up true.
        numContacto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String num = numContacto.getText().toString();
                if (!num.isEmpty()) {
                    if (!telefonoCelular) {
                        // validarNro is read as it stood when the number was typed; a later DDN
                        // change does not check the number again.
                        if (!(validarNro) || !(num.length() >= 5)) {
                            numContacto.setError("Debe Ingresar un número valido");
                            allowNum = false;
                        } else {
                            numContacto.setError(null);
                            allowNum = true;
                        }
                    } else if (!(validarNroCelu) || !(num.length() == 6)){
                        // Only the mobile flag is cleared here, because this branch is reached
                        // only for the mobile type.
                        numContacto.setError("Debe Ingresar un número valido");
                        if (telefonoCelular){
                            allowNumCelu = false;
                        }else {
                            allowNum = false;
                        }
                    } else {
                        numContacto.setError(null);
                        allowNumCelu = true;
                    }
                } else {
                    numContacto.setError("Debe Ingresar un número valido");
                    if (telefonoCelular){
                        allowNumCelu = false;
                    }else {
                        allowNum = false;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The same number rules run on focus loss.
        numContacto.setOnFocusChangeListener((view1, hasFocus) -> {

            String num = numContacto.getText().toString();

            if (!hasFocus) {

                if (!telefonoCelular) {
                    if (!(validarNro) || !(num.length() >= 5)) {
                        numContacto.setError("Debe Ingresar un número valido");
                        allowNum = false;
                    } else {
                        numContacto.setError(null);
                        allowNum = true;
                    }
                } else if (!(validarNroCelu) || !(num.length() == 6)){
                    numContacto.setError("Debe Ingresar un número valido");
                    if (telefonoCelular){
                        allowNumCelu = false;
                    }else {
                        allowNum = false;
                    }
                } else {
                    numContacto.setError(null);
                    allowNumCelu = true;
                }
            }
        });

        builder.setView(view);

        // Empty handlers only create the buttons. The real Accept handler is attached in
        // setOnShowListener, so a click with invalid input leaves the dialog open instead of
        // letting the default handling close it.
        builder.setPositiveButton("Aceptar", (dialog, which) -> {
        });
        builder.setNegativeButton("Cancelar", (dialog, which) -> {
        });
        alertDialog = builder.create();

        // The buttons exist only once the dialog is shown, so the handlers are attached here.
        alertDialog.setOnShowListener(dialog -> {

            final Button postitveBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            final Button negativeBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            postitveBtn.setOnClickListener(v -> {

                // The foreign type needs all three of its flags, and the others need their type's
                // DDN and number flags; otherwise a toast asks the user to check the number and
                // the dialog stays open.
                if (telefonoExtranjero) {

                    if (codPaisVal && codAreaVal && nroVal) {

                        VerificacionContacto contacto = new VerificacionContacto();
                        contacto.setTipoMedioContacto("TELEFONOEXTRANJERO");
                        contacto.setClaseMedioContacto("TELEFONO");
                        contacto.setEstado("");

                        CaracteristicaVerificacionContacto caracteristica = new CaracteristicaVerificacionContacto();
                        // The foreign DDN joins country and area codes: "595" and "21" give
                        // "59521". Both codes are also stored separately.
                        caracteristica.setDdn(edtxtCodigoPais.getText().toString() + edtxtCodigoArea.getText().toString());
                        caracteristica.setCodigoPais(edtxtCodigoPais.getText().toString());
                        caracteristica.setCodigoArea(edtxtCodigoArea.getText().toString());
                        caracteristica.setNumero(edtxtNumero.getText().toString());

                        contacto.setCaracteristicas(caracteristica);

                        // The new contact has an empty estado and no medioContactoId.
                        telefonosList.add(contacto);

                        // Selecting the new last position fires the spinner listener, which sets
                        // telefonoElegido and recomputes the button.
                        telefonoSpinner.setSelection(telefonosList.size()-1);

                        alertDialog.dismiss();

                    } else {
                        Utils.mostrarToast("Favor Verificar nuevamente el nro ingresado");
                    }
                } else {
                    //telefono celular o fijo
                    if (telefonoCelular){
                        // Mobile numbers are saved with type "TELEFONOCELULAR", DDN and number.
                        if (allowDdnCelu && allowNumCelu) {

                            VerificacionContacto contacto = new VerificacionContacto();
                            contacto.setTipoMedioContacto("TELEFONOCELULAR");
                            contacto.setClaseMedioContacto("TELEFONO");
                            contacto.setEstado("");

                            CaracteristicaVerificacionContacto caracteristica = new CaracteristicaVerificacionContacto();
                            caracteristica.setDdn(ddnContacto.getText().toString());
                            caracteristica.setNumero(numContacto.getText().toString());

                            contacto.setCaracteristicas(caracteristica);

                            telefonosList.add(contacto);

                            telefonoSpinner.setSelection(telefonosList.size()-1);

                            alertDialog.dismiss();

                        } else {
                            Utils.mostrarToast("Favor Verificar nuevamente el nro ingresado");
                        }
                    }else {
                        // Landline numbers are saved with type "TELEFONOFIJO", DDN and number.
                        if (allowDdn && allowNum) {

                            VerificacionContacto contacto = new VerificacionContacto();
                            contacto.setTipoMedioContacto("TELEFONOFIJO");
                            contacto.setClaseMedioContacto("TELEFONO");
                            contacto.setEstado("");

                            CaracteristicaVerificacionContacto caracteristica = new CaracteristicaVerificacionContacto();
                            caracteristica.setDdn(ddnContacto.getText().toString());
                            caracteristica.setNumero(numContacto.getText().toString());

                            contacto.setCaracteristicas(caracteristica);

                            telefonosList.add(contacto);

                            telefonoSpinner.setSelection(telefonosList.size()-1);

                            alertDialog.dismiss();

                        } else {
                            Utils.mostrarToast("Favor Verificar nuevamente el nro ingresado");
                        }

                    }

                }
            });

            // Cancel closes the dialog without adding anything.
            negativeBtn.setOnClickListener(v -> alertDialog.dismiss());
        });
        alertDialog.show();
    }

    /**
     * Returns whether the text is 1 to 3 digits not starting with zero.
     */
    private boolean isValidCodiPais(String pais) {
        String codigoPais = "^[1-9][0-9]{0,2}$$";
        return Pattern.compile(codigoPais).matcher(pais).matches();
    }

    /**
     * Returns whether the text is 1 to 4 digits not starting with zero.
     */
    private boolean isValidCodiArea(String codArea) {
        String codigoArea = "^[1-9][0-9]{0,3}$";
        return Pattern.compile(codigoArea).matcher(codArea).matches();
    }

    /**
     * Returns whether the text is 6 to 8 digits not starting with zero.
     */
    private boolean isValidNum(String numero) {
        String _numero = "^[1-9][0-9]{5,7}$";
        return Pattern.compile(_numero).matcher(numero).matches();
    }

    /**
     * Builds the dialog that adds an email contact. As with the phone dialog, the Accept handler
     * is attached after the dialog is shown, so invalid input keeps it open.
     */
    private void mostrarDialogoEmail() {

        final AlertDialog alertDialog;
        AlertDialog.Builder builder;

        final EditText email;

        builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_email, null);

        email = view.findViewById(R.id.email_value_dialog);

        builder.setView(view);

        builder.setPositiveButton("Aceptar", (dialog, which) -> {
        });
        builder.setNegativeButton("Cancelar", (dialog, which) -> {
        });
        alertDialog = builder.create();

        alertDialog.setOnShowListener(dialog -> {

            final Button postitveBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            final Button negativeBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            postitveBtn.setOnClickListener(v -> {
                String mail = email.getText().toString();

                // An empty entry and a malformed one get different error texts on the field, and
                // the dialog stays open in both cases.
                if (mail.isEmpty()) {
                    email.setError("Ingrese un correo");
                } else {

                    // Utils.isValidEmail decides whether the format is accepted.
                    if (!Utils.isValidEmail(mail)) {
                        email.setError("El correo ingresado no es válido");
                    } else {
                        VerificacionContacto contacto = new VerificacionContacto();
                        contacto.setTipoMedioContacto("EMAIL");

                        CaracteristicaVerificacionContacto caracteristica = new CaracteristicaVerificacionContacto();
                        caracteristica.setCorreo(mail);

                        contacto.setCaracteristicas(caracteristica);

                        // The contact has only type "EMAIL" and the address set. It is appended to
                        // correosList and selected, which sets correoElegido through the spinner
                        // listener.
                        correosList.add(contacto);

                        correoSpinner.setSelection(correosList.size()-1);

                        alertDialog.dismiss();
                    }
                }
            });

            negativeBtn.setOnClickListener(v -> alertDialog.dismiss());
        });
        alertDialog.show();
    }

    /**
     * Asks whether contact verification applies to this client. It sends the client id, the cycle
     * code and the fixed codes "COMCE", "GSM" and "ACTIV".
     */
    private class consultarConfiguracionTask extends AsyncTask<String, Void, Void> {


        /**
         * Kept on the task until onPostExecute; it stays null when the request or the parsing
         * fails.
         */
        private ConsultarConfiguracion respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... strings) {

            String clienteId = strings[0];

            try {

                JSONObject dataVerificacion = new JSONObject();

                // The client id comes from the argument, while codCiclo is read from the fragment
                // at request time.
                dataVerificacion.put("clienteId", clienteId);
                dataVerificacion.put("codOrgaVenta", "COMCE");
                dataVerificacion.put("codTecnologia", "GSM");
                dataVerificacion.put("codClaseComercial", codCiclo);
                dataVerificacion.put("codOperacion", "ACTIV");

                String url = "https://pdv.example/ventasapi" + "/verifiacion-contacto/consultar-configuracion";
                StringBuilder stringBuilder = new StringBuilder(url);

                Log.d(TAG, "Conectando con el servidor: " + stringBuilder.toString());
                String returner = WebServices.post(stringBuilder.toString(), dataVerificacion.toString());

                Gson gson = new Gson();
                Type listType = new TypeToken<ConsultarConfiguracion>() {
                }.getType();
                respuestaWs = gson.fromJson(returner, listType);

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de consultarConfiguracionTask", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (respuestaWs != null) {

                // Stored as soon as any reply arrives, even when its flags are null, so
                // verificarTelefono and verificarMail can read it.
                respuestaWsConfiguracion = respuestaWs;

                // Both flags must be present because they are passed on as strings to the list
                // tasks; otherwise the contact sections are hidden.
                if (respuestaWs.getRequiereVerificacion() != null &&
                    respuestaWs.getEsMcVerificado() != null) {

                    //Si es correcto sigo lanzando los dos endpoints esMcVerificado
                    contenedorTelefono.setVisibility(View.VISIBLE);
                    contenedorCorreo.setVisibility(View.VISIBLE);

                    // Both lists are requested at once, and each task fills only its own spinner.
                    new listarTelefonosTask()
                            .execute(
                                    clienteId,
                                    respuestaWs.getRequiereVerificacion().toString(),
                                    respuestaWs.getEsMcVerificado().toString()
                            );

                    new listarCorreosTask()
                            .execute(
                                    clienteId,
                                    respuestaWs.getRequiereVerificacion().toString(),
                                    respuestaWs.getEsMcVerificado().toString()
                            );
                }else{
                    contenedorTelefono.setVisibility(View.GONE);
                    contenedorCorreo.setVisibility(View.GONE);
                }
            }else{
                contenedorTelefono.setVisibility(View.GONE);
                contenedorCorreo.setVisibility(View.GONE);
                Utils.mostrarToast("Error al obtener la configuracion, vuelva a intentar");
            }
        }
    }

    /**
     * Lists the client's phone contacts and fills the phone spinner. It then shows the add button,
     * hides it for an already verified contact, or shows the retry button after a failure.
     */
    private class listarTelefonosTask extends AsyncTask<String, Void, Void> {

        private PDAHabilitado<VerificacionContacto> respuestaWs;
        /**
         * Parsed from the third argument; it decides whether the add button stays hidden.
         */
        boolean esMcVerificado;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner is hidden and its adapter removed while loading, so an old list cannot
            // be chosen.
            telefonoSpinner.setVisibility(View.GONE);
            telefonoSpinner.setAdapter(null);
            telefonoProgress.setVisibility(View.VISIBLE);
            telefonoRetryButton.setVisibility(View.GONE);
            telefonoButton.setVisibility(View.GONE);

        }

        @Override
        protected Void doInBackground(String... strings) {

            String clienteId = strings[0];
            // The configuration's verification flag is sent as esLanzarVerificacion.
            boolean esLanzarVerificacion = Boolean.valueOf(strings[1]);
            esMcVerificado = Boolean.valueOf(strings[2]);

            try {

                String url = "https://pdv.example/ventasapi" + "/verifiacion-contacto/listar";
                StringBuilder stringBuilder = new StringBuilder(url);

                JSONObject dataVerificacion = new JSONObject();

                dataVerificacion.put("clienteId", clienteId);
                // The class value picks phone contacts; the email task sends "CORREO" to the same
                // endpoint.
                dataVerificacion.put("clase", "TELEFONO");
                dataVerificacion.put("esLanzarVerificacion", esLanzarVerificacion);
                dataVerificacion.put("esMcVerificado", esMcVerificado);

                Log.d(TAG, "Conectando con el servidor: " + stringBuilder.toString());
                String returner = WebServices.post(stringBuilder.toString(), dataVerificacion.toString());

                Gson gson = new Gson();
                Type listType = new TypeToken<PDAHabilitado<VerificacionContacto>>() {
                }.getType();
                respuestaWs = gson.fromJson(returner, listType);

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de listarTelefonosTask", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            telefonoProgress.setVisibility(View.GONE);
            // The add button is shown by default and hidden again below when adding is not
            // allowed.
            telefonoButton.setVisibility(View.VISIBLE);



            // A non-empty list gets a hint row at position 0, which the selection listener treats
            // as no choice.
            if (respuestaWs != null && respuestaWs.getLista() != null && !respuestaWs.getLista().isEmpty()) {

                VerificacionContacto primerElemento = new VerificacionContacto();
                CaracteristicaVerificacionContacto caracteristicaVerificacionContacto = new CaracteristicaVerificacionContacto();
                caracteristicaVerificacionContacto.setDdn("Elija un telefono");
                caracteristicaVerificacionContacto.setNumero("");
                primerElemento.setCaracteristicas(caracteristicaVerificacionContacto);

                // The list from the reply is used as it is, and the hint row is inserted into it.
                telefonosList = respuestaWs.getLista();

                //coloco el primer elemento al principio
                telefonosList.add(0,primerElemento);

                VerificacionAdapter adapter = new VerificacionAdapter(getActivity(), telefonosList, true);

                telefonoSpinner.setAdapter(adapter);
                telefonoSpinner.setVisibility(View.VISIBLE);

                // For an already verified contact only the listed numbers can be chosen; the add
                // button stays hidden.
                if (esMcVerificado){
                    telefonoButton.setVisibility(View.GONE);
                }



            }else if(respuestaWs != null && respuestaWs.getTotalDatos() != null && respuestaWs.getTotalDatos() == 0){
                //vacio

                VerificacionContacto primerElemento = new VerificacionContacto();
                CaracteristicaVerificacionContacto caracteristicaVerificacionContacto = new CaracteristicaVerificacionContacto();
                caracteristicaVerificacionContacto.setDdn("Listado vacio...");
                caracteristicaVerificacionContacto.setNumero("");
                primerElemento.setCaracteristicas(caracteristicaVerificacionContacto);

                // When the reply reports zero records, a list holding only a hint row is shown, so
                // a number can still be added unless the contact is verified.
                telefonosList = new ArrayList<>();

                //coloco el primer elemento al principio
                telefonosList.add(0,primerElemento);

                VerificacionAdapter adapter = new VerificacionAdapter(getActivity(), telefonosList, true);

                telefonoSpinner.setAdapter(adapter);
                telefonoSpinner.setVisibility(View.VISIBLE);

                if (esMcVerificado){
                    telefonoButton.setVisibility(View.GONE);
                }

            }else {

                // Any other reply, including null, shows a toast and replaces the add button with
                // the retry button.
                Utils.mostrarToast("Error al obtener la lista de telefonos, vuelva a intentar");

                telefonoButton.setVisibility(View.GONE);
                telefonoRetryButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lists the client's email contacts, with the same outcomes as the phone list but applied to
     * the email spinner and buttons.
     */
    private class listarCorreosTask extends AsyncTask<String, Void, Void> {

        private PDAHabilitado<VerificacionContacto> respuestaWs;
        boolean esMcVerificado;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            correoSpinner.setVisibility(View.GONE);
            correoSpinner.setAdapter(null);
            correoProgress.setVisibility(View.VISIBLE);
            correoRetryButton.setVisibility(View.GONE);
            // The add-email button stays hidden until the reply decides whether adding is allowed.
            emailIButton.setVisibility(View.GONE);

        }

        @Override
        protected Void doInBackground(String... strings) {

            String clienteId = strings[0];
            boolean esLanzarVerificacion = Boolean.valueOf(strings[1]);
            esMcVerificado = Boolean.valueOf(strings[2]);

            try {

                String url = "https://pdv.example/ventasapi" + "/verifiacion-contacto/listar";
                StringBuilder stringBuilder = new StringBuilder(url);

                JSONObject dataVerificacion = new JSONObject();

                dataVerificacion.put("clienteId", clienteId);
                dataVerificacion.put("clase", "CORREO");
                dataVerificacion.put("esLanzarVerificacion", esLanzarVerificacion);
                dataVerificacion.put("esMcVerificado", esMcVerificado);

                Log.d(TAG, "Conectando con el servidor: " + stringBuilder.toString());
                String returner = WebServices.post(stringBuilder.toString(), dataVerificacion.toString());

                Gson gson = new Gson();
                Type listType = new TypeToken<PDAHabilitado<VerificacionContacto>>() {
                }.getType();
                respuestaWs = gson.fromJson(returner, listType);

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de listarCorreosTask", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            correoProgress.setVisibility(View.GONE);
            emailIButton.setVisibility(View.VISIBLE);

            if (respuestaWs != null && respuestaWs.getLista() != null && !respuestaWs.getLista().isEmpty()) {

                VerificacionContacto primerElemento = new VerificacionContacto();
                CaracteristicaVerificacionContacto caracteristicaVerificacionContacto = new CaracteristicaVerificacionContacto();
                // The hint row fills the DDN, number and email texts.
                caracteristicaVerificacionContacto.setDdn("Elija un telefono");
                caracteristicaVerificacionContacto.setNumero("");
                caracteristicaVerificacionContacto.setCorreo("Elija un correo");
                primerElemento.setCaracteristicas(caracteristicaVerificacionContacto);

                correosList = respuestaWs.getLista();

                //coloco el primer elemento al principio
                correosList.add(0,primerElemento);

                // The adapter gets false for the email list, while the phone list passes true.
                VerificacionAdapter adapter = new VerificacionAdapter(getActivity(),correosList, false);

                correoSpinner.setAdapter(adapter);
                correoSpinner.setVisibility(View.VISIBLE);

                if (esMcVerificado){
                    emailIButton.setVisibility(View.GONE);
                }

            }else if(respuestaWs != null && respuestaWs.getTotalDatos() != null && respuestaWs.getTotalDatos() == 0){
                //vacio
                VerificacionContacto primerElemento = new VerificacionContacto();
                CaracteristicaVerificacionContacto caracteristicaVerificacionContacto = new CaracteristicaVerificacionContacto();
                caracteristicaVerificacionContacto.setDdn(" ");
                caracteristicaVerificacionContacto.setNumero("");
                caracteristicaVerificacionContacto.setCorreo("Listado vacio...");
                primerElemento.setCaracteristicas(caracteristicaVerificacionContacto);

                // An empty result gets a list holding only the "Listado vacio..." hint row.
                correosList = new ArrayList<>();

                //coloco el primer elemento al principio
                correosList.add(0,primerElemento);

                VerificacionAdapter adapter = new VerificacionAdapter(getActivity(),correosList, false);

                correoSpinner.setAdapter(adapter);
                correoSpinner.setVisibility(View.VISIBLE);

                if (esMcVerificado){
                    emailIButton.setVisibility(View.GONE);
                }

            }else {

                // A failed or unparsable reply shows the email retry button instead of the add
                // button.
                Utils.mostrarToast("Error al obtener la lista de correos, vuelva a intentar");

                emailIButton.setVisibility(View.GONE);
                correoRetryButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True when a configuration is loaded and either verification is not required (false or null)
     * or a phone is chosen. Without a configuration it returns false, so activation stays off
     * until a document check has led to a configuration reply.
     */
    private boolean verificarTelefono(){
        if (respuestaWsConfiguracion != null){
            //si es true y telefono elegido es null, es como que no valido
            if (!Boolean.TRUE.equals(respuestaWsConfiguracion.getRequiereVerificacion()) || telefonoElegido != null){
                return true;
            }else
                return false;
        }else
            return false;
    }

    /**
     * Same rule for the email: with verification required a chosen email is needed, and without a
     * configuration the result is false.
     */
    private boolean verificarMail(){

    if (respuestaWsConfiguracion != null){
            //si es true y correo elegido es null, es como que no valido
            if (!Boolean.TRUE.equals(respuestaWsConfiguracion.getRequiereVerificacion()) || correoElegido != null){

                return true;

            }else
                return false;
        }else
            return false;

    }

}
