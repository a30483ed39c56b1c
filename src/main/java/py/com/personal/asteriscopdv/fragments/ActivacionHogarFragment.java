package py.com.personal.asteriscopdv.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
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
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.activities.CustomScannerActivity;
import py.com.personal.asteriscopdv.activities.MapaActivity;
import py.com.personal.asteriscopdv.adapters.CombosAdapter;
import py.com.personal.asteriscopdv.adapters.DepartmensAdapter;
import py.com.personal.asteriscopdv.adapters.EdificioShoppingAdapter;
import py.com.personal.asteriscopdv.adapters.FechaListAdapter;
import py.com.personal.asteriscopdv.adapters.MedioContactoAdapter;
import py.com.personal.asteriscopdv.adapters.StreetsAdapter;
import py.com.personal.asteriscopdv.adapters.SuscripcionesAdapter;
import py.com.personal.asteriscopdv.adapters.TipoEstructuraAdapter;
import py.com.personal.asteriscopdv.adapters.TipoWsAdapter;
import py.com.personal.asteriscopdv.adapters.VerificacionAdapter;
import py.com.personal.asteriscopdv.handlers.OnCompleteAsyncHandler;
import py.com.personal.asteriscopdv.models.CaracteristicaVerificacionContacto;
import py.com.personal.asteriscopdv.models.Citas;
import py.com.personal.asteriscopdv.models.CitasDetalle;
import py.com.personal.asteriscopdv.models.ComboFlow;
import py.com.personal.asteriscopdv.models.ConsultarConfiguracion;
import py.com.personal.asteriscopdv.models.DatosBarrio;
import py.com.personal.asteriscopdv.models.DatosCoordsWs;
import py.com.personal.asteriscopdv.models.Departaments;
import py.com.personal.asteriscopdv.models.DireccionGeograficaValueWs;
import py.com.personal.asteriscopdv.models.HabilitarFecha;
import py.com.personal.asteriscopdv.models.NombreValorWs;
import py.com.personal.asteriscopdv.models.PDAHabilitado;
import py.com.personal.asteriscopdv.models.Partidos;
import py.com.personal.asteriscopdv.models.ResultadoEdificioShooping;
import py.com.personal.asteriscopdv.models.ResultadoTipoEstructura;
import py.com.personal.asteriscopdv.models.StreetValuesWs;
import py.com.personal.asteriscopdv.models.SuscripcionActivaWs;
import py.com.personal.asteriscopdv.models.TipoWs;
import py.com.personal.asteriscopdv.models.VerificacionContacto;
import py.com.personal.asteriscopdv.models.WfxResponse;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.InputFilterMinMax;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

/**
 * Home activation form screen, inflated from fragment_activacion_hogar. It keeps its view
 * references, the lists loaded into its spinners, and the current selections as instance fields.
 */
public class ActivacionHogarFragment extends Fragment {

    // Declaración de variables
    /**
     * getSimpleName keeps the log tag matching the class name if the class is renamed.
     */
    private static final String TAG = ActivacionHogarFragment.class.getSimpleName();
    private static final int MAPA_CODIGO = 124;
    /**
     * Street number ranges shown in the house number dialog; a range is printed only when both of
     * its ends are greater than zero.
     */
    private int dp1, dp2;
    private int es1, es2, os1, os2;

    private Calendar calendar;
    /**
     * Set only by a successful ValidarDocumentoTask. ListarSusActivasTask sends it as clienteId,
     * so it is still null if that task runs before validation succeeds.
     */
    private String clienteId;
    // Numeros para Verificar
    /**
     * Gate for a foreign number. All three must be true before Aceptar accepts it.
     */
    private boolean telefonoExtranjero, nroVal, codPaisVal, codAreaVal;
    /**
     * Both false means the dialog is in fixed-line (TELEFONO FIJO) mode. Only the type spinner
     * sets these, and never both true at once.
     */
    private boolean telefonoCelular;
    /**
     * Set by VerificarComboTask. It stays false until a successful check reports that an email is
     * required.
     */
    private boolean emailNecesario;
    /**
     * validarNro and validarNroCelu hold the result of the last ddn check. The number check reads
     * them, so a number is accepted only if the ddn had already passed when the number was last
     * edited or left.
     */
    /**
     * allowDdn and allowNum gate a fixed-line number. The two Celu flags below gate a mobile
     * number the same way.
     */
    private boolean allowDdn, allowDdnCelu, allowNum, allowNumCelu, validarNro, validarNroCelu;

    private PreferenceUtils pu;

    /**
     * The document type starts as "CI", so the lookup only needs the number and birth date filled
     * in.
     */
    /**
     * Shown as the document type in the preview; it starts as "CI".
     */
    /**
     * Document type defaults to "CI" and is always sent as tipoDocumento.
     */
    /**
     * Sent as tipoDocumento by ValidarDocumentoTask. It starts as "CI".
     */
    /**
     * Document type used until another is selected.
     */
    private String tipoDocValue = "CI";

    private ProgressDialog progressDialog;

    private ScrollView scrollView;

    // Activity
    /**
     * Host activity passed to FontUtils with every view, so it must be assigned before
     * setViewFonts runs.
     */
    private AppCompatActivity activity;

    private TextView nomContactoCuentaLabel, nomContactoSucripcionLabel;
    private Switch show_contacto_opcionales;
    private Switch switchRequiereFirma;

    private TextView edificioShoppingLabel, listadoEstructuraLabel, tipoEstructuraLabel;
    // - contenedor coords de suscripcionesActivas
    private LinearLayout contenedorTipoEstructura, contenedorListadoTipoEstructura, contenedorCoords;

    private TextView nomContactoOpcionalLabel;

    private TextView deptoLabel, ciudadLabel, barrioLabel;
    private TextView numeroCalleLabel, combosCallesLabel, combosCallesLabel_2, coordXLabel, coordYLabel, departamentoLabel;
    // - contenedor 1 (Consulta de cédula)
    /**
     * These inputs also get style 0, the same as the labels.
     */
    /**
     * An EditText, not a Spinner, even though its id is combos_street_values_2. Reading it as a
     * Spinner would fail at the cast.
     */
    private EditText callesValues, numeroCalleValue, numDocValue, mesValue, diaValue, anhoValue, estructuraValue, coordXValue, coordYValue;
    /**
     * These are TextViews rather than EditTexts, yet setViewFonts styles them together with the
     * inputs.
     */
    private TextView deptoValue, ciudadValue, barrioValue;
    private ProgressBar progressBarCalles, progressBarDepartamentos;
    /**
     * A null here means no department or structure type has been chosen yet.
     */
    private Departaments comboElegidoDepartamento = null;
    /**
     * Stays null until the user picks a structure type, and while null no address data is sent.
     */
    private ResultadoTipoEstructura comboElegidoTipoEstructura = null;

    private TextView direccionLabel, referenciasLabel;
    private EditText direccionValue, referenciasValue;
    private ImageView direccionDthAceptado, direccionDthRechazado, referenciasAceptado, referenciasRechazado;

    private LinearLayout contenedorDirecion, contenedorCalles, contenedorCalles2;
    private ImageButton mapaIButton, numeroCalleButton;

    // LINEAR_LAYOutS
    private LinearLayout contenedorTelefono, contenedorTelefono1, contenedorTelefono2, contenedorTelefono3, contenedorCorreo,
            contenedorEmail, contenedorEmail2, contenedorListadoEstructura, contenedorRequiereFirma,
            // - contenedor 2 (Tipo de cuenta)
            // - contenedor 3 (Tipo de suscripción a activar)
            // - contenedor 4 (Direccion y Lista de suscripciones activas)
            contenedorPadre, contenedor2TipoCuenta, contenedor3TipoSus, contenedor4SusActivas,
            // - contenedor 5 (Contrato, completar datos de suscripción y recuadro con mensajes)
            contenedor5Contrato, contenedor6Combos, contenedorDepartments,
            contenedorTelefonoNombre;

    /**
     * Declared as RelativeLayout rather than LinearLayout. findViewById is generic, so the declared
     * type must match the element in the layout; a mismatch still compiles but throws
     * ClassCastException when the field is assigned.
     */
    /**
     * The reservation, street-number, assigned-date and time-slot containers are RelativeLayouts. Keep
     * these types in step with the layout, as noted for contenedorContratoValue.
     */
    private RelativeLayout contenedorContratoValue,
            // - contenedor activar
            contenedorActivar, contenedorEmailSpinner, contenedorEmailSpinner2,
            // - contenedor fecha reserva de suscripcionesActivas
            contenedorConsultar, contenedorFechaReserva,
            contenedorFechaReservaList, contenedorFechaAsignada, contenedorFranjaHoraria, contenedorNumeroCalle;

    /**
     * Each check has one rejected and one accepted icon. The visibility of this pair is the only
     * record of the check's result, and verificarValidacion reads it back.
     */
    private ImageView contratoAceptado, contratoRechazado;
    private ImageView agenteAceptado, agenteRechazado;
    private ImageView buscarCalleAceptado, buscarCalleRechazado;

    // LABELS
    /**
     * Each label gets font style 0 in setViewFonts. A label added here needs its own call there,
     * or it keeps its default font.
     */
    private TextView tipoCuentaLabel, tipoSusLabel, susActivasLabel, combosLabel, correosLabel,
            emailLabel, emailLabel2, telefonosLabel, telefonos1Label, telefonos2Label, telefonos3Label,
            tipoDocLabel, numDocLabel, comentarioLabel, datosInstalacionLabel,
            fechaLabel, nroTikcetLabel, fechaReservaLabel, fechaAsignadaLabel, franjaHorariaLabel;

    private TextView contratoLabel, direccionDthLabel, agenteLabel,
            nomContactoNombreMedioContactoLabel, nomContacto1Label, nomContacto2Label, nomContacto3Label;

    private EditText fechaReservaValue, fechaAsignadaValue, franjaHorariaValue, nroTicketValue, comentarioValue,
            contratoValue, direccionDthValue, agenteValue;

    private EditText nomMedioContactoValue, nomContacto1Value, nomContacto2Value, nomContacto3Value;

    private RadioGroup tipoDocRadioGroup;

    /**
     * Buttons are the only views given style 1.
     */
    private Button consultarButton, activarButton, limpiarButton, btnBuscarEstructura, btnbuscarcalles;
    private Button tipoCuentaRetryButton, tipoSusRetryButton, susActivasRetryButton, combosRetryButton, correoRetryButton,
            emailRetryButton, emailRetryButton2, telefonoRetryButton, telefono1RetryButton, telefono2RetryButton, telefono3RetryButton;

    // Widgets
    // SPINNES
    private Spinner tipoCuentaSpinner, tipoSusSpinner, susActivasSpinner, combosSpinner, combosSpinnerCalles,
            combosSpinnerDepartamentos, combosSpinnerListadoTipoEstructura, combosSpinnerTipoEstructura,
            correoSpinner, emailSpinner, emailSpinner2, telefonoSpinner, telefono1Spinner, telefono2Spinner, telefono3Spinner;

    private ImageButton contratoButton, reservarFechaButton;
    /**
     * emailIButtton (three t's) is bound to email_boton_actihogar and emailIButton to
     * email_boton_verificacion. They are two different buttons, so they must not be merged or renamed
     * into each other.
     */
    /**
     * Bound to the verification email button, not the activation one held by emailIButtton.
     */
    /**
     * Second activation email button, paired with emailSpinner2, emailProgress2 and emailRetryButton2.
     */
    private ImageButton telefonoButton, telefono1Button, telefono2Button, telefono3Button, emailIButton, emailIButtton, emailIButtton2;
    private ImageView nomMedioContactoAceptado, nomMedioContactoRechazado, nomContacto1Aceptado,
            nomContacto1Rechazado, nomContacto2Aceptado, nomContacto2Rechazado, nomContacto3Aceptado, nomContacto3Rechazado;
    private ProgressBar susActivasProgress;
    private ProgressBar tipoCuentaProgress;
    private ProgressBar tipoSusProgress;
    private ProgressBar contratoProgress;
    private ProgressBar agenteProgress;
    private ProgressBar combosProgress;
    private ProgressBar correoProgress;
    private ProgressBar emailProgress;
    private ProgressBar emailProgress2;

    private ProgressBar telefonoProgress;
    private ProgressBar telefono1Progress, telefono2Progress, telefono3Progress;

    private ProgressBar consultarProgress;
    private DatePickerDialog dpd;
    private RecyclerView recyclerFechas;
    private FechaListAdapter mFechasAdapter;
    private SuscripcionActivaWs susActivaElegida;
    private TipoWs tipoCuentaElegido, tipoSusElegido;
    private NombreValorWs comboElegido;
    private StreetValuesWs comboElegidoCallles;
    private ConsultarConfiguracion respuestaWsConfiguracion;

    private List<TipoWs> tipoCuentaList, tipoSusList;
    private List<SuscripcionActivaWs> susActivasList;
    private List<NombreValorWs> combosList;
    private List<StreetValuesWs> combosListCalles;
    private List<Departaments> combosListDepartamentos;
    private List<ResultadoEdificioShooping> combosListEdificioShopping;
    private List<ResultadoTipoEstructura> combosListTipoEstructura;
    // Listas
    /**
     * Element 0 is always a row added on the client, either the prompt or the empty-list notice,
     * never a service entry.
     */
    private List<VerificacionContacto> correosList, emailList, emailList2, telefonosList, telefonos1List, telefonos2List, telefonos3List;

    // combo tipo de contacto
    /**
     * Each selected phone may be null. Null ones are sent as empty strings, except in nroContacto.
     */
    private VerificacionContacto telefonoElegido, telefono1Elegido, telefono2Elegido, telefono3Elegido, correoElegido, emailElegido, emailElegido2;
    /**
     * A null here means no building or shopping entry has been chosen yet.
     */
    private ResultadoEdificioShooping comboElegidoEdificioShopping = null;

    private String codBarrio, codCiudad, codDepto, departamento, nombreCalle;
    // Valor del tipo Medio Contacto del telefono - Dialog
    private String comboIdReserva, idReserva, intervaloTiempoValue, valorElegidoContacto;
    // Datos olt
    /**
     * Both coordinates default to 0.0, so an unset position cannot be told apart from a real 0.0,
     * 0.0 by value alone.
     */
    private double latitud, longitud;
    private int opcionIdValue, positionNumeroCalle;
    /**
     * This counts agenda lookups and is set back to 0 on a full reset.
     */
    /**
     * Counter that starts at zero for each new fragment instance.
     */
    private int vecesConsultaAgenda = 0;
    // VALOR DEL SWITCH DTH
    /**
     * Chooses between the DTH address field and the street names as the address source.
     */
    private boolean esDth = false;
    // Flags
    /**
     * Decides which email container ListarComboTask hides before it loads.
     */
    private boolean isSusActiva = false;
    private boolean showProgress = false;
    //Esto es para el tipo de estructura:
    /**
     * These start empty rather than null, so string concatenation and the isEmpty checks never see
     * null.
     */
    /**
     * These strings start empty rather than null, so they can be read, concatenated or compared
     * before any value is assigned.
     */
    private String callePrincipal = "";
    private String callesTransversales = "";
    private String numeroCasa = "";
    // Check Contacto Opcional
    private boolean showContactosOpcionales = false;
    private String fechaHabilitada = "";
    /**
     * These are boxed Booleans. If either is ever assigned null, using it in a condition unboxes
     * it and throws NullPointerException, which a primitive boolean cannot do.
     */
    private Boolean bloquearFecha = false;
    // bandera para limpiar coordenadas
    /**
     * Indica si limpiarPantalla debe borrar las coordenadas; se vuelve a
     * poner en true despues de cada limpiado
     * */
    private Boolean limpiarCoordenas = true;
    /**
     * Filled in only by mostrarDialogoPreview when an email is needed, and sent as the email
     * argument of ActivarTask. When no email is needed it keeps whatever it held before.
     */
    private String correoSuscripcion = "";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Casting here throws ClassCastException if the host is not an AppCompatActivity.
        // getActivity() is non-null in onCreate because the fragment is already attached, but the
        // stored reference outlives detachment.
        activity = (AppCompatActivity) getActivity();
        pu = new PreferenceUtils();
        // Without this call, this fragment's options menu callbacks are not invoked and any menu
        // items it contributes are not shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // attachToRoot must stay false because the FragmentManager adds the returned view to the
        // container itself. Passing true would attach it twice and fail with a "child already has
        // a parent" error. The group argument is still passed so the root's layout parameters are
        // resolved against the container.
        View view = inflater.inflate(R.layout.fragment_activacion_hogar, group, false);
        // All three setup steps run before the view is returned, so the view is fully bound and
        // wired when the FragmentManager attaches it.
        setViewsRefs(view);
        setViewFonts();
        setViewActions();
        return view;
    }

    /*
     * Fragment holding the view references for the home activation form. Each field is filled by
     * setViewsRefs from the inflated layout. Fields stay null until that method runs, and every layout
     * id it looks up must exist.
     */
/**
 * Binds every view reference and sets the initial visibility of the optional sections. It must be
 * called with the root view inflated from this fragment's layout, while the fragment is attached.
 * getContext() is used for the recycler's layout manager and returns null when the fragment is
 * detached. Any id missing from the layout yields null here, and the setVisibility and setEnabled
 * calls below then throw NullPointerException.
 */
private void setViewsRefs(View view) {
        tipoDocLabel = view.findViewById(R.id.tipodoc_label_actihogar);
        numDocLabel = view.findViewById(R.id.numdoc_label_actihogar);
        fechaLabel = view.findViewById(R.id.fecha_label_actihogar);
        direccionLabel = view.findViewById(R.id.direccion_label_actihogar);
        nomContacto1Label = view.findViewById(R.id.nomcontacto1_label_actihogar);
        nomContacto2Label = view.findViewById(R.id.nomcontacto2_label_actihogar);
        nomContacto3Label = view.findViewById(R.id.nomcontacto3_label_actihogar);
        referenciasLabel = view.findViewById(R.id.referencias_label_actihogar);
        nomContactoSucripcionLabel = view.findViewById(R.id.medio_contacto_suscripcion);
        nomContactoCuentaLabel = view.findViewById(R.id.medio_contacto_cuenta);

        //para mostrar los campos opcionales
        nomContactoOpcionalLabel = view.findViewById(R.id.contacto_opcional);
        show_contacto_opcionales = view.findViewById(R.id.show_contacto_3);
        contenedorRequiereFirma = view.findViewById(R.id.linear_requiere_firma);

        comentarioLabel = view.findViewById(R.id.comentario_label_actihogar);
        comentarioValue = view.findViewById(R.id.comentario_value_actihogar);

        nroTikcetLabel = view.findViewById(R.id.nro_ticket_label_actihogar);
        nroTicketValue = view.findViewById(R.id.nro_ticket_value_actihogar);

        // This switch and contenedorRequiereFirma are only looked up here; their initial state
        // comes from the layout.
        switchRequiereFirma = view.findViewById(R.id.requiere_firma_switch);

        direccionValue = view.findViewById(R.id.direccion_value_actihogar);
        direccionDthValue = view.findViewById(R.id.direccionDth_value_actihogar);
        direccionDthLabel = view.findViewById(R.id.direccionDth_label_actihogar);

        btnbuscarcalles = view.findViewById(R.id.btn_buscarCalles);
        // Disabled at bind time, so every freshly inflated view starts with the street search
        // button off, whatever the layout attribute says.
        btnbuscarcalles.setEnabled(false);
        buscarCalleAceptado = view.findViewById(R.id.aceptado_street_name);
        buscarCalleRechazado = view.findViewById(R.id.rechazado_street_name);

        progressBarCalles = view.findViewById(R.id.progressBar_calles);
        // Hidden until a street lookup is shown. GONE also removes it from the layout space,
        // unlike INVISIBLE.
        progressBarCalles.setVisibility(View.GONE);

        combosSpinnerCalles = view.findViewById(R.id.combos_street_values);

        callesValues = view.findViewById(R.id.combos_street_values_2);

        combosSpinnerDepartamentos = view.findViewById(R.id.combos_departments_values);

        combosSpinnerListadoTipoEstructura = view.findViewById(R.id.combos_listado_edificio_values);

        combosSpinnerTipoEstructura = view.findViewById(R.id.combos_tipo_estructura_values);

        departamentoLabel = view.findViewById(R.id.combos_departamentos_label);

        tipoEstructuraLabel = view.findViewById(R.id.combos_tipo_estructura_label);

        edificioShoppingLabel = view.findViewById(R.id.combos_listado_edificio_label);

        fechaReservaValue = view.findViewById(R.id.fecha_reserva_actihogar);
        reservarFechaButton = view.findViewById(R.id.reservar_fecha_boton_actihogar);

        fechaReservaLabel = view.findViewById(R.id.fecha_reserva_label_actihogar);
        // This label is hidden on its own, separately from contenedorFechaReserva. Making the
        // container visible does not reveal the label; both need VISIBLE.
        fechaReservaLabel.setVisibility(View.GONE);

        numeroCalleLabel = view.findViewById(R.id.label_numero_calle);
        // Hidden independently of contenedorNumeroCalle. Showing the container alone leaves this
        // label gone.
        numeroCalleLabel.setVisibility(View.GONE);

        numeroCalleValue = view.findViewById(R.id.txt_numero_calle);
        numeroCalleButton = view.findViewById(R.id.btn_cambiar_numero_calle);

        recyclerFechas = view.findViewById(R.id.recycler_list_reservas);
        // A RecyclerView lays out no items without a layout manager, so this must be set before
        // any adapter data is expected to appear. The list starts hidden.
        recyclerFechas.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerFechas.setVisibility(View.GONE);

        agenteLabel = view.findViewById(R.id.agente_label_actihogar);
        coordXLabel = view.findViewById(R.id.coordx_label_actihogar);
        coordYLabel = view.findViewById(R.id.coordy_label_actihogar);
        deptoLabel = view.findViewById(R.id.departamento_label_actihogar);
        ciudadLabel = view.findViewById(R.id.ciudad_label_actihogar);
        barrioLabel = view.findViewById(R.id.barrio_label_actihogar);
        combosLabel = view.findViewById(R.id.planes_combos_actihogar);
        contratoLabel = view.findViewById(R.id.contrato_label_actihogar);
        tipoCuentaLabel = view.findViewById(R.id.tipocuenta_label_actihogar);
        tipoSusLabel = view.findViewById(R.id.tiposus_label_actihogar);
        susActivasLabel = view.findViewById(R.id.susactivas_label_actihogar);
        emailLabel = view.findViewById(R.id.email_label_actihogar);
        emailLabel2 = view.findViewById(R.id.email_label_actihogar_2);
        datosInstalacionLabel = view.findViewById(R.id.datos_instalacion_label_actihogar);
        franjaHorariaLabel = view.findViewById(R.id.franja_horaria_label_actihogar);
        // The time-slot and assigned-date labels are hidden apart from their containers. Revealing
        // those sections means setting the label and the container VISIBLE.
        franjaHorariaLabel.setVisibility(View.GONE);
        fechaAsignadaLabel = view.findViewById(R.id.fecha_asignada_label_actihogar);
        fechaAsignadaLabel.setVisibility(View.GONE);
        combosCallesLabel = view.findViewById(R.id.combos_calles_actihogar);
        combosCallesLabel_2 = view.findViewById(R.id.combos_calles_actihogar_2);

        tipoDocRadioGroup = view.findViewById(R.id.tipodoc_radiogroup_actihogar);
        scrollView = view.findViewById(R.id.scrollView_actihogar);
        contenedorPadre = view.findViewById(R.id.contenedor_actihogar);
        contenedor2TipoCuenta = view.findViewById(R.id.contenedor_2_tipocuenta_actihogar);
        contenedor3TipoSus = view.findViewById(R.id.contenedor_3_tiposus_actihogar);
        contenedor4SusActivas = view.findViewById(R.id.contenedor_4_susactivas_actihogar);
        contenedor5Contrato = view.findViewById(R.id.contenedor_5_contrato_actihogar);
        contenedor6Combos = view.findViewById(R.id.contenedor_6_combos_actihogar);
        contenedorConsultar = view.findViewById(R.id.contenedor_consultar_actihogar);
        contenedorActivar = view.findViewById(R.id.contenedor_activar_actihogar);
        contenedorCoords = view.findViewById(R.id.contenedor_coords_actihogar);
        contenedorEmail = view.findViewById(R.id.contenedor_email_actihogar);
        contenedorEmail2 = view.findViewById(R.id.contenedor_email_actihogar_2);
        contenedorEmailSpinner = view.findViewById(R.id.contenedor_email_spinner_actihogar);
        contenedorEmailSpinner2 = view.findViewById(R.id.contenedor_email_spinner_actihogar_2);
        contenedorContratoValue = view.findViewById(R.id.contenedor_contrato_value_actihogar);

        contenedorCalles = view.findViewById(R.id.contenedor_combos_calles);
        // The street, department, structure-type, building-list, reservation, street-number,
        // assigned-date and time-slot containers all start GONE. Each is hidden individually, so
        // showing one section does not affect the others.
        contenedorCalles.setVisibility(View.GONE);

        contenedorCalles2 = view.findViewById(R.id.contenedor_combos_calles_2);
        contenedorCalles2.setVisibility(View.GONE);

        contenedorDepartments = view.findViewById(R.id.contenedor_combos_departamentos);
        contenedorDepartments.setVisibility(View.GONE);

        contenedorTipoEstructura = view.findViewById(R.id.contenedor_combos_tipo_estructura);
        contenedorTipoEstructura.setVisibility(View.GONE);

        contenedorListadoTipoEstructura = view.findViewById(R.id.contenedor_combos_listado_edificio);
        contenedorListadoTipoEstructura.setVisibility(View.GONE);

        contenedorFechaReserva = view.findViewById(R.id.contenedor_fecha_reserva);
        contenedorFechaReserva.setVisibility(View.GONE);

        // Unlike contenedorFechaReserva, this list container is not hidden here. Its starting
        // visibility is whatever the layout declares.
        contenedorFechaReservaList = view.findViewById(R.id.contenedor_fecha_reserva_list);

        contenedorNumeroCalle = view.findViewById(R.id.contenedor_numero_calle);
        contenedorNumeroCalle.setVisibility(View.GONE);

        contenedorFechaAsignada = view.findViewById(R.id.contenedor_fecha_asignada);
        contenedorFechaAsignada.setVisibility(View.GONE);

        contenedorFranjaHoraria = view.findViewById(R.id.contenedor_franja_horaria);
        contenedorFranjaHoraria.setVisibility(View.GONE);

        // The address container keeps its layout visibility, while the street and department
        // containers inside the form start hidden.
        contenedorDirecion = view.findViewById(R.id.contenedor_direcion_actihogar);

        activarButton = view.findViewById(R.id.activar_boton_actihogar);
        tipoCuentaRetryButton = view.findViewById(R.id.tipocuenta_reintentar_actihogar);
        tipoSusRetryButton = view.findViewById(R.id.tiposus_reintentar_actihogar);
        susActivasRetryButton = view.findViewById(R.id.susactivas_reintentar_actihogar);
        combosRetryButton = view.findViewById(R.id.combos_reintentar_actihogar);
        emailRetryButton = view.findViewById(R.id.email_reintentar_actihogar);
        emailRetryButton2 = view.findViewById(R.id.email_reintentar_actihogar_2);

        consultarButton = view.findViewById(R.id.consultar_boton_actihogar);
        limpiarButton = view.findViewById(R.id.limpiar_boton_actihogar);
        mapaIButton = view.findViewById(R.id.mapa_boton_actihogar);
        emailIButtton = view.findViewById(R.id.email_boton_actihogar);
        emailIButtton2 = view.findViewById(R.id.email_boton_actihogar_2);
        contratoButton = view.findViewById(R.id.contrato_boton_actihogar);

        numDocValue = view.findViewById(R.id.numdoc_actihogar);
        diaValue = view.findViewById(R.id.dia_actihogar);
        mesValue = view.findViewById(R.id.mes_actihogar);
        anhoValue = view.findViewById(R.id.anho_actihogar);
        nomContacto1Value = view.findViewById(R.id.nomcontacto1_actihogar);
        nomContacto2Value = view.findViewById(R.id.nomcontacto2_actihogar);
        referenciasValue = view.findViewById(R.id.referencias_actihogar);
        nomContacto3Value = view.findViewById(R.id.nomcontacto3_actihogar);
        agenteValue = view.findViewById(R.id.agente_actihogar);
        coordXValue = view.findViewById(R.id.coordx_value_actihogar);
        coordYValue = view.findViewById(R.id.coordy_value_actihogar);
        deptoValue = view.findViewById(R.id.departamento_actihogar);
        ciudadValue = view.findViewById(R.id.ciudad_actihogar);
        barrioValue = view.findViewById(R.id.barrio_actihogar);
        contratoValue = view.findViewById(R.id.contrato_actihogar);

        franjaHorariaValue = view.findViewById(R.id.franja_horaria_actihogar);
        fechaAsignadaValue = view.findViewById(R.id.fecha_asignada_actihogar);

        agenteProgress = view.findViewById(R.id.agente_progress_actihogar);
        combosProgress = view.findViewById(R.id.combos_progress_actihogar);
        consultarProgress = view.findViewById(R.id.consultar_progress_actihogar);
        tipoCuentaProgress = view.findViewById(R.id.tipocuenta_progress_actihogar);
        tipoSusProgress = view.findViewById(R.id.tiposus_progress_actihogar);
        susActivasProgress = view.findViewById(R.id.susactivas_progress_actihogar);
        emailProgress = view.findViewById(R.id.email_progress_actihogar);
        emailProgress2 = view.findViewById(R.id.email_progress_actihogar_2);
        contratoProgress = view.findViewById(R.id.contrato_progress_actihogar);

        agenteAceptado = view.findViewById(R.id.agente_aceptado_actihogar);
        agenteRechazado = view.findViewById(R.id.agente_rechazado_actihogar);
        nomContacto1Aceptado = view.findViewById(R.id.nomcontacto1_aceptado_actihogar);
        nomContacto2Aceptado = view.findViewById(R.id.nomcontacto2_aceptado_actihogar);
        nomContacto3Aceptado = view.findViewById(R.id.nomcontacto3_aceptado_actihogar);
        referenciasAceptado = view.findViewById(R.id.referencias_aceptado_actihogar);
        nomContacto1Rechazado = view.findViewById(R.id.nomcontacto1_rechazado_actihogar);
        nomContacto2Rechazado = view.findViewById(R.id.nomcontacto2_rechazado_actihogar);
        nomContacto3Rechazado = view.findViewById(R.id.nomcontacto3_rechazado_actihogar);
        referenciasRechazado = view.findViewById(R.id.referencias_rechazado_actihogar);
        contratoAceptado = view.findViewById(R.id.contrato_aceptado_actihogar);
        contratoRechazado = view.findViewById(R.id.contrato_rechazado_actihogar);

        direccionDthAceptado = view.findViewById(R.id.direccionDth_aceptada_actihogar);
        direccionDthRechazado = view.findViewById(R.id.direccionDth_rechazada_actihogar);

        tipoCuentaSpinner = view.findViewById(R.id.tipocuenta_actihogar);
        tipoSusSpinner = view.findViewById(R.id.tiposus_actihogar);
        susActivasSpinner = view.findViewById(R.id.susactivas_actihogar);
        combosSpinner = view.findViewById(R.id.combos_actihogar);
        emailSpinner = view.findViewById(R.id.email_actihogar);
        emailSpinner2 = view.findViewById(R.id.email_actihogar_2);

        // The structure list is four separately hidden views: container, value field, label and
        // search button. Revealing the section requires setting each of the four VISIBLE; showing
        // only the container leaves its contents gone.
        contenedorListadoEstructura = view.findViewById(R.id.contenedor_listado_estructura);
        contenedorListadoEstructura.setVisibility(View.GONE);

        estructuraValue = view.findViewById(R.id.combos_listado_estructura_values);
        estructuraValue.setVisibility(View.GONE);

        listadoEstructuraLabel = view.findViewById(R.id.combos_listado_estructura_label);
        listadoEstructuraLabel.setVisibility(View.GONE);

        btnBuscarEstructura = view.findViewById(R.id.btn_buscar_estructura);
        btnBuscarEstructura.setVisibility(View.GONE);

        //gruo de conotrles para la activacin de la linea con telefono verificado
        contenedorTelefono = view.findViewById(R.id.contenedor_telefono_verificacion);
        // Phone-verification views are only bound, not hidden or disabled. Their initial state is
        // taken entirely from the layout.
        contenedorTelefonoNombre = view.findViewById(R.id.contenedor_telefono_nombre_verificacion);
        contenedorCorreo = view.findViewById(R.id.contenedor_correo_verificacion);
        telefonoSpinner = view.findViewById(R.id.telefono_verificacion);
        correoSpinner = view.findViewById(R.id.correo_verificacion);
        telefonoProgress = view.findViewById(R.id.telefono_progress_verificacion);
        correoProgress = view.findViewById(R.id.correo_progress_verificacion);

        telefonoRetryButton = view.findViewById(R.id.telefono_reintentar_verificacion);
        correoRetryButton = view.findViewById(R.id.correo_reintentar_verificacion);

        emailIButton = view.findViewById(R.id.email_boton_verificacion);
        telefonoButton = view.findViewById(R.id.telefono_boton_verificacion);
        telefonosLabel = view.findViewById(R.id.telefono_label_verificacion);
        nomContactoNombreMedioContactoLabel = view.findViewById(R.id.nomcontacto_medio_cuenta_label_actihogar);
        correosLabel = view.findViewById(R.id.correo_label_verificacion);
        nomMedioContactoValue = view.findViewById(R.id.nomcontacto_medio_cuenta_actihogar);
        nomMedioContactoAceptado = view.findViewById(R.id.nomcontacto_medio_cuenta_aceptado_actihogar);
        nomMedioContactoRechazado = view.findViewById(R.id.nomcontacto_medio_cuenta_rechazado_actihogar);

        // The three numbered phone rows repeat the same six views: container, spinner, progress
        // bar, retry button, action button and label. A row added to the layout needs all six
        // bound the same way.
        contenedorTelefono1 = view.findViewById(R.id.contenedor_telefono_1_verificacion);
        telefono1Spinner = view.findViewById(R.id.telefono_verificacion_1);
        telefono1Progress = view.findViewById(R.id.telefono_progress_1_verificacion);
        telefono1RetryButton = view.findViewById(R.id.telefono_reintentar_1_verificacion);
        telefono1Button = view.findViewById(R.id.telefono_boton_1_verificacion);
        telefonos1Label = view.findViewById(R.id.telefono_label_1_verificacion);
        contenedorTelefono2 = view.findViewById(R.id.contenedor_telefono_2_verificacion);
        telefono2Spinner = view.findViewById(R.id.telefono_verificacion_2);
        telefono2Progress = view.findViewById(R.id.telefono_progress_2_verificacion);
        telefono2RetryButton = view.findViewById(R.id.telefono_reintentar_2_verificacion);
        telefono2Button = view.findViewById(R.id.telefono_boton_2_verificacion);
        telefonos2Label = view.findViewById(R.id.telefono_label_2_verificacion);
        contenedorTelefono3 = view.findViewById(R.id.contenedor_telefono_3_verificacion);
        telefono3Spinner = view.findViewById(R.id.telefono_verificacion_3);
        telefono3Progress = view.findViewById(R.id.telefono_progress_3_verificacion);
        telefono3RetryButton = view.findViewById(R.id.telefono_reintentar_3_verificacion);
        telefono3Button = view.findViewById(R.id.telefono_boton_3_verificacion);
        telefonos3Label = view.findViewById(R.id.telefono_label_3_verificacion);
    }

    /*
     * Fragment that holds the form's labels, inputs and buttons and gives each of them a font through
     * FontUtils.
     */
    /* Apply font style 0 to the labels and inputs, and style 1 to the buttons. */
    private void setViewFonts(){

        // Every call reads this.activity and one view field, so the activity and all the views
        // must be assigned before this method runs.
        FontUtils.setearFuente(this.activity, tipoDocLabel, 0);
        FontUtils.setearFuente(this.activity, numDocLabel, 0);

        FontUtils.setearFuente(this.activity, fechaLabel, 0);

        FontUtils.setearFuente(this.activity, direccionLabel, 0);
        FontUtils.setearFuente(this.activity, nomContacto1Label, 0);
        FontUtils.setearFuente(this.activity, nomContacto2Label, 0);
        FontUtils.setearFuente(this.activity, nroTikcetLabel, 0);
        FontUtils.setearFuente(this.activity, comentarioLabel, 0);
        FontUtils.setearFuente(this.activity, referenciasLabel, 0);
        FontUtils.setearFuente(this.activity, nomContacto3Label, 0);
        FontUtils.setearFuente(this.activity, nomContactoSucripcionLabel, 0);
        FontUtils.setearFuente(this.activity, nomContactoCuentaLabel, 0);
        FontUtils.setearFuente(this.activity, telefonosLabel, 0);
        FontUtils.setearFuente(this.activity, nomContactoNombreMedioContactoLabel, 0);
        FontUtils.setearFuente(this.activity, correosLabel, 0);
        FontUtils.setearFuente(this.activity, nomContactoOpcionalLabel, 0);
        FontUtils.setearFuente(this.activity, agenteLabel, 0);
        FontUtils.setearFuente(this.activity, coordXLabel, 0);
        FontUtils.setearFuente(this.activity, coordYLabel, 0);
        FontUtils.setearFuente(this.activity, deptoLabel, 0);
        FontUtils.setearFuente(this.activity, ciudadLabel, 0);
        FontUtils.setearFuente(this.activity, barrioLabel, 0);
        FontUtils.setearFuente(this.activity, combosLabel, 0);
        FontUtils.setearFuente(this.activity, contratoLabel, 0);
        FontUtils.setearFuente(this.activity, tipoCuentaLabel, 0);
        FontUtils.setearFuente(this.activity, tipoSusLabel, 0);
        FontUtils.setearFuente(this.activity, susActivasLabel, 0);

        FontUtils.setearFuente(this.activity, emailLabel, 0);
        FontUtils.setearFuente(this.activity, emailLabel2, 0);
        FontUtils.setearFuente(this.activity, datosInstalacionLabel, 0);
        FontUtils.setearFuente(this.activity, fechaAsignadaLabel, 0);
        FontUtils.setearFuente(this.activity, franjaHorariaLabel, 0);
        FontUtils.setearFuente(this.activity, fechaReservaLabel, 0);
        FontUtils.setearFuente(this.activity, numeroCalleLabel, 0);
        FontUtils.setearFuente(this.activity, combosCallesLabel, 0);
        FontUtils.setearFuente(this.activity, combosCallesLabel_2, 0);
        FontUtils.setearFuente(this.activity, departamentoLabel, 0);
        FontUtils.setearFuente(this.activity, tipoEstructuraLabel, 0);
        FontUtils.setearFuente(this.activity, listadoEstructuraLabel, 0);
        FontUtils.setearFuente(this.activity, edificioShoppingLabel, 0);


        // Input fields start here and keep style 0, so they match the labels that describe them.
        FontUtils.setearFuente(this.activity, numDocValue, 0);
        FontUtils.setearFuente(this.activity, diaValue, 0);
        FontUtils.setearFuente(this.activity, mesValue, 0);
        FontUtils.setearFuente(this.activity, anhoValue, 0);


        FontUtils.setearFuente(this.activity, nomContacto1Value, 0);
        FontUtils.setearFuente(this.activity, nomMedioContactoValue, 0);

        FontUtils.setearFuente(this.activity, nomContacto2Value, 0);
        FontUtils.setearFuente(this.activity, referenciasValue, 0);
        FontUtils.setearFuente(this.activity, nomContacto3Value, 0);
        FontUtils.setearFuente(this.activity, agenteValue, 0);
        FontUtils.setearFuente(this.activity, coordXValue, 0);
        FontUtils.setearFuente(this.activity, coordYValue, 0);
        FontUtils.setearFuente(this.activity, deptoValue, 0);
        FontUtils.setearFuente(this.activity, ciudadValue, 0);
        FontUtils.setearFuente(this.activity, barrioValue, 0);
        FontUtils.setearFuente(this.activity, contratoValue, 0);
        FontUtils.setearFuente(this.activity, fechaAsignadaValue, 0);
        FontUtils.setearFuente(this.activity, franjaHorariaValue, 0);
        FontUtils.setearFuente(this.activity, fechaReservaValue, 0);

        FontUtils.setearFuente(this.activity, direccionValue, 0);
        FontUtils.setearFuente(this.activity, numeroCalleValue, 0);
        FontUtils.setearFuente(this.activity, comentarioValue, 0);

        FontUtils.setearFuente(this.activity, nroTicketValue, 0);

        // This block is the only place style 1 is passed; every other call uses 0.
        FontUtils.setearFuente(this.activity, activarButton, 1);

        FontUtils.setearFuente(this.activity, tipoCuentaRetryButton, 1);
        FontUtils.setearFuente(this.activity, tipoSusRetryButton, 1);
        FontUtils.setearFuente(this.activity, susActivasRetryButton, 1);
        FontUtils.setearFuente(this.activity, combosRetryButton, 1);
        FontUtils.setearFuente(this.activity, emailRetryButton, 1);
        FontUtils.setearFuente(this.activity, emailRetryButton2, 1);
        FontUtils.setearFuente(this.activity, consultarButton, 1);
        FontUtils.setearFuente(this.activity, limpiarButton, 1);
        // The three phone labels take the label style 0 even though they come after the button
        // block. They target separate views, so moving them up beside the other labels would not
        // change the style they get.
        FontUtils.setearFuente(this.activity, telefonos1Label, 0);
        FontUtils.setearFuente(this.activity, telefonos2Label, 0);
        FontUtils.setearFuente(this.activity, telefonos3Label, 0);
    }

    /**
     * Attaches every listener of the activation form and sets the first visibility of optional
     * fields. The form is a cascade: account type, subscription type, active subscription, combo,
     * then address and contacts. Each step resets the steps below it and rechecks whether Activar
     * may be enabled.
     */
    private void setViewActions() {
        emailIButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarDialogoEmailContactoCuenta();
            }
        });

        telefonoButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarDialogoTelefono( 0 );
            }
        });

        telefono1Button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarDialogoTelefono( 1 );
            }
        });

        telefono2Button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarDialogoTelefono( 2 );
            }
        });

        telefono3Button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarDialogoTelefono( 3 );
            }
        });

        telefonoRetryButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs respuestaWsConfiguracion loaded by consultarConfiguracionTask. Its
                // verification flags are passed as strings together with clienteId.
                new listarTelefonosTask().execute(clienteId, respuestaWsConfiguracion.getRequiereVerificacion().toString(), respuestaWsConfiguracion.getEsMcVerificado().toString());
            }
        });

        telefono1RetryButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new listarTelefonosSuscripcion1Task().execute(clienteId );
            }
        });

        telefono2RetryButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new listarTelefonosSuscripcion2Task().execute(clienteId );
            }
        });

        telefono3RetryButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new listarTelefonosSuscripcion3Task().execute(clienteId );
            }
        });

        correoRetryButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new listarCorreosTask().execute(clienteId, respuestaWsConfiguracion.getRequiereVerificacion().toString(), respuestaWsConfiguracion.getEsMcVerificado().toString());
            }
        });

        telefonoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 of every spinner here means "nothing chosen". The backing lists are
                // read with the spinner position, so each list must keep a matching entry at index
                // 0.
                if ( position > 0 ) {
                    telefonoElegido = telefonosList.get( position );
                    setearContactoSuscripcion( telefonoElegido );
                } else {
                    telefonoElegido = null;
                }
                validarActivarButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        telefono1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if ( position > 0 ) {
                    telefono1Elegido = telefonos1List.get( position );
                } else {
                    telefono1Elegido = null;
                }
                validarActivarButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        telefono2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if ( position > 0 ) {
                    telefono2Elegido = telefonos2List.get( position );
                } else {
                    telefono2Elegido = null;
                }
                validarActivarButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        telefono3Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if ( position > 0 ) {
                    telefono3Elegido = telefonos3List.get( position );
                } else {
                    telefono3Elegido = null;
                }
                validarActivarButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        correoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if ( position > 0 ) {
                    correoElegido = correosList.get( position );
                    setearCorreo( correoElegido );
                } else {
                    correoElegido = null;
                }
                validarActivarButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Signature, comment and ticket fields start hidden. The account-type handler hides and
        // clears them again on every change.
        contenedorRequiereFirma.setVisibility(View.GONE);

        comentarioLabel.setVisibility(View.GONE);
        comentarioValue.setVisibility(View.GONE);

        nroTicketValue.setVisibility(View.GONE);

        nroTikcetLabel.setVisibility(View.GONE);


        // Turns the radio label into the document code sent to the service. Any label not listed
        // falls back to "CI".
        tipoDocRadioGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
            contenedorPadre.clearFocus();
            tipoDocValue = ((RadioButton) group.findViewById(checkedId)).getText().toString();
            switch ( tipoDocValue ) {
                case "Cédula de Identidad":
                    tipoDocValue = "CI";
                    break;
                case "Documento Extranjero":
                    tipoDocValue = "DOCEX";
                    break;
                default:
                    tipoDocValue = "CI";
                    break;
            }
            validarConsultarButton();
            Utils.hideKeyboardFragment( getContext(), getView() );
        });

        numDocValue.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if ( ! hasFocus ) {
                validarConsultarButton();
            }
        });

        // The comment field is shown only while a signature is required.
        switchRequiereFirma.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if ( isChecked ) {
                comentarioLabel.setVisibility(View.VISIBLE);
                comentarioValue.setVisibility(View.VISIBLE);
            }else {
                comentarioLabel.setVisibility(View.GONE);
                comentarioValue.setVisibility(View.GONE);
            }
        });

        // Unchecking clears and hides contacts 2 and 3 and their marks, so hidden contacts carry
        // no stale text into validarActivarButton.
        show_contacto_opcionales.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if ( isChecked ) {
                nomContacto3Label.setVisibility( View.VISIBLE );
                nomContacto3Value.setVisibility( View.VISIBLE );
                contenedorTelefono3.setVisibility( View.VISIBLE );
                nomContacto2Label.setVisibility( View.VISIBLE );
                nomContacto2Value.setVisibility( View.VISIBLE );
                contenedorTelefono2.setVisibility( View.VISIBLE );
                showContactosOpcionales = true;
                validarActivarButton();
            } else {
                nomContacto3Label.setVisibility( View.GONE );
                nomContacto3Value.setVisibility( View.GONE );
                nomContacto3Value.setText( "" );
                nomContacto3Aceptado.setVisibility( View.GONE );
                nomContacto3Rechazado.setVisibility( View.GONE );
                contenedorTelefono3.setVisibility( View.GONE );
                nomContacto2Label.setVisibility( View.GONE );
                nomContacto2Value.setVisibility( View.GONE );
                nomContacto2Value.setText( "" );
                nomContacto2Aceptado.setVisibility( View.GONE );
                nomContacto2Rechazado.setVisibility( View.GONE );
                contenedorTelefono2.setVisibility( View.GONE );
                showContactosOpcionales = false;
                validarActivarButton();
            }
        });

        // Day is limited to 1–31 and month to 1–12, with length filters of 2 and 4. The year is
        // capped at the current year, taken once when this method runs.
        InputFilterMinMax diaFilter = new InputFilterMinMax("1", "31");
        diaValue.setFilters( new InputFilter[]{ diaFilter, new InputFilter.LengthFilter(2) } );
        InputFilterMinMax mesFilter = new InputFilterMinMax("1", "12");
        mesValue.setFilters( new InputFilter[]{ mesFilter, new InputFilter.LengthFilter(2) } );
        Calendar calendarioActual = Calendar.getInstance();
        InputFilterMinMax anhoFilter = new InputFilterMinMax("1", String.valueOf( calendarioActual.get( Calendar.YEAR ) ) );
        anhoValue.setFilters( new InputFilter[]{ anhoFilter, new InputFilter.LengthFilter(4) } );

        diaValue.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Focus moves to the month only after two digits and a value of at least 2, for
            // example "15".
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String cantidadDia = diaValue.getText().toString();

                if ( ! cantidadDia.equals("") ) {
                    if (cantidadDia.length() >= 2) {
                        if ( Integer.parseInt( cantidadDia ) >= 2) {
                            mesValue.requestFocus();
                        }
                    }
                }
                validarConsultarButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        direccionValue.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Any edit to the street text discards earlier search results: the result marks,
            // street list, number fields and neighbourhood are cleared. The search button is
            // enabled once text is present, but it is not disabled here when the text becomes
            // empty.
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                limpiarCampos();

                buscarCalleAceptado.setVisibility( View.GONE );
                buscarCalleRechazado.setVisibility( View.GONE );
                contenedorCalles.setVisibility( View.GONE );
                numeroCalleButton.setVisibility( View.GONE );
                numeroCalleLabel.setVisibility( View.GONE );
                numeroCalleValue.setVisibility( View.GONE );
                barrioValue.setText( "" );

                if ( ! text.isEmpty() ) {
                    btnbuscarcalles.setEnabled( true );
                }
            }
        });

        // Marks the street field with an error when it is left empty.
        direccionValue.setOnFocusChangeListener( (View v, boolean hasFocus) -> {
            if ( ! hasFocus ) {
                if ( direccionValue.getText().toString().isEmpty() ) {
                    direccionValue.setError( "Debe ingresar la calle" );
                } else {
                    direccionValue.setError( null );
                }
            }
        });

        // Checks run in order: department, then combo, then street text. The first one missing
        // shows its message and no search is started.
        btnbuscarcalles.setOnClickListener ( (View v) -> {
            showProgress = true;
            limpiarCampos();
            if ( comboElegidoDepartamento == null ) {
                Utils.mostrarToast("Debe seleccionar un Departamento");
            } else if ( comboElegido == null ) {
                Utils.mostrarToast("Debe seleccionar un Combo de Planes");
            } else if (  direccionValue.getText().toString().isEmpty() ) {
                Utils.mostrarToast("Debe escribir una calle");
            } else {
                // The screen is reset before a new street search starts, so old results are not
                // shown next to new ones.
                limpiarPantalla( true );
                new buscarCallesTask().execute( direccionValue.getText().toString() );
            }
        });

        // The chosen position is kept so numeroCalleButton can reopen number entry for the same
        // street. calculateValues runs before the number prompt opens.
        combosSpinnerCalles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if ( position > 0 ) {
                    positionNumeroCalle = position;
                    comboElegidoCallles = combosListCalles.get( position );
                    calculateValues();
                    ingresarNumeroCalle( comboElegidoCallles.getName(), comboElegidoCallles.getLocality(), comboElegidoCallles.getCity(), comboElegidoCallles.getStateOrProvince() );
                } else {
                    comboElegidoCallles = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        numeroCalleButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads combosListCalles at the stored position, so a street must have been chosen
                // from the spinner first.
                comboElegidoCallles = combosListCalles.get( positionNumeroCalle );
                ingresarNumeroCalle( comboElegidoCallles.getName(), comboElegidoCallles.getLocality(), comboElegidoCallles.getCity(), comboElegidoCallles.getStateOrProvince() );
            }
        });

        fechaReservaValue.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar = Calendar.getInstance();
                int day = calendar.get( Calendar.DAY_OF_MONTH );
                int month = calendar.get( Calendar.MONTH );
                int year = calendar.get( Calendar.YEAR );

                // date picker dialog
                dpd = new DatePickerDialog( getContext(),
                        (DatePicker datePicker, int year1, int month1, int dayOfMonth)-> {
                            // The picker month is zero-based, so 1 is added and months below 10
                            // get a leading zero. The day is not padded: day 5 of the third month
                            // gives "5-03-" and then the year.
                            int monthInt = month1 + 1;
                            if ( monthInt < 10 ) {
                                fechaReservaValue.setText( dayOfMonth + "-" + "0" + monthInt + "-" + year1 );
                            } else {
                                fechaReservaValue.setText( dayOfMonth + "-" + monthInt + "-" + year1 );
                            }

                        }, year, month, day);

                // When a first enabled date is known, earlier days are blocked in the picker. The
                // reservar handler still checks the typed value, because the field can hold text
                // set elsewhere.
                if ( ! fechaHabilitada.isEmpty() ) {
                    DatePicker picker = dpd.getDatePicker();
                    picker.setMinDate( convertDateToMillis( fechaHabilitada ) );
                }

                dpd.show();
            }
        });

        fechaReservaValue.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if ( ! hasFocus ) {
                if ( fechaAsignadaValue.getText().toString().isEmpty() ){
                    Utils.mostrarToast("Seleccionar una Fecha de Cita");
                } else {
                    fechaReservaValue.setError( null );
                }
            }
        });

        // Two paths share one date rule. Once vecesConsultaAgenda is at least 1 a valid date goes
        // to cambiarFechaReserva; before that it starts reservaTask with the subscription type,
        // the subscription id, comboIdReserva and the typed date. In both paths the date must
        // equal or follow fechaHabilitada when that is set. If it is empty, the date is taken
        // without comparison.
        reservarFechaButton.setOnClickListener( new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v) {
                if ( vecesConsultaAgenda >= 1 ) {
                    if ( ! fechaReservaValue.getText().toString().isEmpty() ) {
                        // Parses with the same dd-MM-yyyy pattern the picker writes. A parse
                        // failure is caught and only printed, so nothing is reserved and no
                        // message is shown. In this branch an empty date field is also ignored
                        // without a message.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        try {
                            if ( ! fechaHabilitada.isEmpty() ) {
                                Date date1 = sdf.parse( fechaReservaValue.getText().toString() );
                                Date date2 = sdf.parse( fechaHabilitada );

                                if ( date1.equals( date2 ) || date1.after( date2 ) ) {
                                    cambiarFechaReserva();
                                } else {
                                    Utils.mostrarToast( "La fecha seleccionada es menor a la habilitada." );
                                }
                            } else {
                                cambiarFechaReserva();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if ( ! fechaReservaValue.getText().toString().isEmpty() ) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        try {
                            if ( ! fechaHabilitada.isEmpty() ) {
                                Date date1 = sdf.parse( fechaReservaValue.getText().toString() );
                                Date date2 = sdf.parse( fechaHabilitada );

                                if ( date1.equals( date2 ) || date1.after( date2 ) ) {
                                    new reservaTask().execute( tipoSusElegido.getEspecificacionId(), susActivaElegida.getSuscripcionId(), comboIdReserva, fechaReservaValue.getText().toString() );
                                } else {
                                    Utils.mostrarToast( "La fecha seleccionada es menor a la habilitada : " + fechaHabilitada );
                                }
                            } else {
                                new reservaTask().execute( tipoSusElegido.getEspecificacionId(), susActivaElegida.getSuscripcionId(), comboIdReserva, fechaReservaValue.getText().toString() );
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Utils.mostrarToast("Favor ingresar todos los datos");
                    }
                }
            }
        });

        mesValue.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The length filter keeps this at two characters or fewer, so the test always passes.
            // A single 2–9 jumps to the year at once, while "1" waits because 10–12 are still
            // possible.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String cantidadMes = mesValue.getText().toString();

                if ( ! cantidadMes.equals("")  ) {
                    if (cantidadMes.length() <= 2) {
                        if ( Integer.parseInt( cantidadMes ) >= 2) {
                            anhoValue.requestFocus();
                        }
                    }
                }
                validarConsultarButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        anhoValue.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validarConsultarButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        View.OnFocusChangeListener focusChangeListener = (View v, boolean hasFocus) -> {
            if ( ! hasFocus ) {
                validarConsultarButton();
            }
        };

        diaValue.setOnFocusChangeListener( focusChangeListener );
        mesValue.setOnFocusChangeListener( focusChangeListener );
        anhoValue.setOnFocusChangeListener( focusChangeListener );

        // On DONE this acts as pressing Consultar. Returning false lets the keyboard's own
        // handling continue, and clearing focus also runs the focus listener shared by the date
        // fields.
        anhoValue.setOnEditorActionListener((TextView tv, int actionId, KeyEvent event) -> {
            if ( actionId == EditorInfo.IME_ACTION_DONE ) {
                consultarButton.performClick();
            }
            tv.clearFocus();
            Utils.hideKeyboardFragment( getContext(), getView() );

            return false;
        });

        // verificarFecha(false) builds the date from the three fields. An empty result, or an
        // empty document number, shows the error dialog instead of validating the document.
        consultarButton.setOnClickListener((View v) -> {
            String fecha = verificarFecha( false );

            if ( numDocValue.getText().toString().isEmpty() || fecha.isEmpty() ) {
                mostrarDialogoError();
            } else {
                new ValidarDocumentoTask().execute( numDocValue.getText().toString(), fecha );
            }
        });

        agenteValue.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if ( ! hasFocus  ) {
                validarAgente();
            }
        });

        // Clearing focus afterwards also fires the focus listener above, which runs validarAgente
        // again.
        agenteValue.setOnEditorActionListener((TextView tv, int actionId, KeyEvent event) -> {
            if ( actionId == EditorInfo.IME_ACTION_DONE ) {
                validarAgente();
            }

            tv.clearFocus();
            Utils.hideKeyboardFragment( getContext(), getView() );

            return false;
        });

        // The contract is sent for validation only after the agent has passed its own check,
        // together with the agent and the subscription type. An empty contract is marked invalid
        // without a message.
        contratoValue.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (  ! hasFocus  ) {
                String valor = contratoValue.getText().toString();
                String agente = agenteValue.getText().toString();
                if ( valor.isEmpty() ) {
                    setearValidacion( "CONTRATO", false, false );
                } else {
                    if ( ! verificarValidacion( "AGENTE" ) ) {
                        setearValidacion( "CONTRATO", false, true );
                        mostrarMensajeErrorValidacion( contratoRechazado, "Debe ingresar un agente válido" );
                    } else {
                        new ValidarContratoTask().execute( valor, agente, tipoSusElegido.getEspecificacionId()  );
                    }
                }
                validarActivarButton();
            }
        });

        // Repeats the focus-loss contract check when DONE is pressed. Clearing focus afterwards
        // also fires the focus listener.
        contratoValue.setOnEditorActionListener((TextView tv, int actionId, KeyEvent event) -> {
            if ( actionId == EditorInfo.IME_ACTION_DONE ) {
                String valor = contratoValue.getText().toString();
                String agente = agenteValue.getText().toString();
                if ( valor.isEmpty() ) {
                    setearValidacion( "CONTRATO", false, false );
                } else {
                    if ( ! verificarValidacion( "AGENTE" ) ) {
                        setearValidacion( "CONTRATO", false, true );
                        mostrarMensajeErrorValidacion( contratoRechazado, "Debe ingresar un agente válido" );
                    } else {
                        new ValidarContratoTask().execute( valor, agente, tipoSusElegido.getEspecificacionId()  );
                    }
                }
                validarActivarButton();
            }
            tv.clearFocus();
            Utils.hideKeyboardFragment( getContext(), getView() );

            return false;
        });

        // A filled medium-of-contact name is copied into the first contact name as well.
        nomMedioContactoValue.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if ( ! hasFocus ) {
                String valor = nomMedioContactoValue.getText().toString();
                if ( valor.isEmpty() ) {
                    setearValidacion("NOMCONTACTOMEDIOCONTACTO", false, false );
                } else {
                    setearValidacion("NOMCONTACTOMEDIOCONTACTO", true, false );
                    nomContacto1Value.setText( valor );
                }
                validarActivarButton();
            }
        });

        nomContacto1Value.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if ( ! hasFocus ) {
                if ( nomContacto1Value.getText().toString().isEmpty() ) {
                    setearValidacion("NOMCONTACTO1", false, false);
                } else {
                    setearValidacion("NOMCONTACTO1", true, false);
                }
                validarActivarButton();
            }
        });

        nomContacto2Value.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if ( ! hasFocus ) {
                if ( nomContacto2Value.getText().toString().isEmpty() ) {
                    setearValidacion("NOMCONTACTO2", false, false);
                } else {
                    setearValidacion("NOMCONTACTO2", true, false);
                }
                validarActivarButton();
            }
        });

        nomContacto3Value.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if ( ! hasFocus ) {
                if ( nomContacto3Value.getText().toString().isEmpty() ) {
                    setearValidacion("NOMCONTACTO3", false, false);
                } else {
                    setearValidacion("NOMCONTACTO3", true, false);
                }
                validarActivarButton();
            }
        });

        referenciasValue.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if ( ! hasFocus ) {
                if ( referenciasValue.getText().toString().isEmpty() ) {
                    setearValidacion("REFERENCIAS", false, false);
                } else {
                    setearValidacion("REFERENCIAS", true, false);
                }
                validarActivarButton();
            }
        });

        direccionDthValue.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if ( ! hasFocus ) {
                if ( direccionDthValue.getText().toString().isEmpty() ) {
                    setearValidacion("DIRECCIONDTH", false, false);
                } else {
                    setearValidacion("DIRECCIONDTH", true, false);
                }
                validarActivarButton();
            }
        });

        coordXValue.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if ( ! hasFocus ) {
                validarCoordenadas();
            }
        });

        coordYValue.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if ( ! hasFocus ) {
                validarCoordenadas();
            }
        });

        // The stored preference values give the starting coordinates, as text parsed with
        // Double.valueOf.
        latitud = Double.valueOf( pu.getLatitud() );
        longitud = Double.valueOf( pu.getLongitud() );

        // The location tags start as empty strings, not null, until a location sets them.
        ciudadValue.setTag( "" );
        deptoValue.setTag( "" );
        barrioValue.setTag( "" );

        mapaIButton.setOnClickListener( (View v) -> mapa() );
        emailIButtton.setOnClickListener( (View v) -> mostrarDialogoEmail() );
        emailIButtton2.setOnClickListener( (View v) -> mostrarDialogoEmail2() );

        tipoCuentaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs on every selection, including position 0, so choosing the placeholder again
                // still resets everything below the account type.
                limpiarFormulario(2);
                if ( position > 0 ) {
                    // Specification id "762" switches the form into the esDth branch: the map
                    // button and the esDth address field appear. The other branch hides them. Both
                    // clear the date and street errors and reload subscription types for the new
                    // account type.
                    if (tipoCuentaList.get(position).getEspecificacionId().equals("762")) {
                        esDth = true;
                        mapaIButton.setVisibility(View.VISIBLE);
                        direccionDthLabel.setVisibility(View.VISIBLE);
                        direccionDthValue.setVisibility(View.VISIBLE);
                        direccionDthValue.setText("");
                        direccionDthAceptado.setVisibility( View.GONE );
                        direccionDthRechazado.setVisibility( View.GONE );
                        fechaReservaValue.setVisibility( View.GONE );
                        reservarFechaButton.setVisibility( View.GONE );
                        fechaReservaValue.setError( null );
                        direccionValue.setError( null );
                        reservarFechaButton.setEnabled( true );

                        tipoCuentaElegido = tipoCuentaList.get(position);
                        new ListarTipoSusTask().execute(tipoCuentaElegido.getEspecificacionId());
                        contenedor3TipoSus.setVisibility(View.VISIBLE);
                        contenedorRequiereFirma.setVisibility(View.GONE);
                        comentarioLabel.setVisibility(View.GONE);
                        comentarioValue.setVisibility(View.GONE);
                        comentarioValue.getText().clear();
                        nroTicketValue.setVisibility(View.GONE);
                        nroTicketValue.getText().clear();
                        nroTikcetLabel.setVisibility(View.GONE);
                    } else {
                        esDth = false;
                        mapaIButton.setVisibility(View.GONE);
                        direccionDthLabel.setVisibility(View.GONE);
                        direccionDthValue.setVisibility(View.GONE);
                        direccionDthAceptado.setVisibility( View.GONE );
                        direccionDthRechazado.setVisibility( View.GONE );
                        fechaReservaValue.setVisibility( View.GONE );
                        reservarFechaButton.setVisibility( View.GONE );
                        fechaReservaValue.setError( null );
                        direccionValue.setError( null );
                        tipoCuentaElegido = tipoCuentaList.get(position);
                        reservarFechaButton.setEnabled( true );
                        new ListarTipoSusTask().execute(tipoCuentaElegido.getEspecificacionId());
                        contenedor3TipoSus.setVisibility(View.VISIBLE);

                        contenedorRequiereFirma.setVisibility(View.GONE);
                        comentarioLabel.setVisibility(View.GONE);
                        comentarioValue.setVisibility(View.GONE);
                        comentarioValue.getText().clear();
                        nroTicketValue.setVisibility(View.GONE);
                        nroTicketValue.getText().clear();
                        nroTikcetLabel.setVisibility(View.GONE);
                    }
                }
                // These steps run for every selection, so departments and structure types are
                // fetched again whenever the account type changes.
                mostrarDeptoyCalle();
                validarActivarButton();
                new obtenerDptoTask().execute();
                new obtenerTipoEstructura().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tipoSusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // limpiarFormulario takes the level being changed (2, 3 or 4) so that only the
                // fields below that level are reset.
                limpiarFormulario(3);
                if ( position > 0 ) {
                    tipoSusElegido = tipoSusList.get( position );
                    new ListarSusActivasTask().execute( tipoSusElegido.getEspecificacionId() );
                    contenedor4SusActivas.setVisibility(View.VISIBLE);
                    mostrarContacto3();

                    // In esDth mode the department and street search are replaced by the
                    // structure-type choice.
                    if ( esDth ) {
                        contenedorDepartments.setVisibility( View.GONE );
                        contenedorTipoEstructura.setVisibility( View.VISIBLE );
                        direccionLabel.setVisibility( View.GONE );
                        direccionValue.setVisibility( View.GONE );
                        btnbuscarcalles.setVisibility( View.GONE );
                    }

                    // The phone and email retry buttons read respuestaWsConfiguracion, so this
                    // configuration must have been loaded before they are used.
                    new consultarConfiguracionTask().execute( clienteId );
                }
                validarActivarButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Position 0 means a new installation. Any other position is an existing subscription,
        // which needs only an appointment date, so the installation, address and contact fields
        // are hidden and the reservation date is shown instead.
        susActivasSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                limpiarFormulario(4);
                if ( position > 0 ) {
                    isSusActiva = true;

                    nomMedioContactoValue.setText( "" );
                    contenedorCoords.setVisibility( View.GONE );
                    buscarCalleAceptado.setVisibility( View.GONE );
                    buscarCalleRechazado.setVisibility( View.GONE );
                    contenedorCalles.setVisibility( View.GONE );
                    progressBarCalles.setVisibility( View.GONE );
                    numeroCalleLabel.setVisibility( View.GONE );
                    contenedorNumeroCalle.setVisibility( View.GONE );
                    combosCallesLabel.setVisibility( View.GONE );
                    combosSpinnerCalles.setVisibility( View.GONE );
                    coordXLabel.setVisibility( View.GONE );
                    coordYLabel.setVisibility( View.GONE );
                    coordXValue.setVisibility( View.GONE );
                    coordYValue.setVisibility( View.GONE );
                    deptoLabel.setVisibility( View.GONE );
                    deptoValue.setVisibility( View.GONE );
                    ciudadLabel.setVisibility( View.GONE );
                    ciudadValue.setVisibility( View.GONE );
                    barrioLabel.setVisibility( View.GONE );
                    barrioValue.setVisibility( View.GONE );
                    direccionDthRechazado.setVisibility( View.GONE );
                    direccionDthAceptado.setVisibility( View.GONE );
                    direccionDthValue.setVisibility( View.GONE );
                    direccionDthLabel.setVisibility( View.GONE );
                    datosInstalacionLabel.setVisibility( View.GONE );
                    nomContacto1Label.setVisibility( View.GONE );
                    nomContacto2Label.setVisibility( View.GONE );
                    referenciasLabel.setVisibility( View.GONE );
                    nomContacto3Label.setVisibility( View.GONE );
                    nomContactoSucripcionLabel.setVisibility( View.GONE );
                    nomContactoCuentaLabel.setVisibility( View.GONE );
                    nomContactoOpcionalLabel.setVisibility( View.GONE );
                    nomContacto1Value.setVisibility( View.GONE );
                    nomContacto2Value.setVisibility( View.GONE );
                    referenciasValue.setVisibility( View.GONE );
                    nomContacto3Value.setVisibility( View.GONE );
                    contenedorTelefono1.setVisibility( View.GONE );

                    fechaReservaLabel.setVisibility( View.VISIBLE );
                    contenedorFechaReserva.setVisibility( View.VISIBLE );
                    fechaReservaValue.setVisibility( View.VISIBLE );
                    reservarFechaButton.setVisibility( View.VISIBLE );
                    fechaReservaValue.setError( null );
                    reservarFechaButton.setEnabled( true );

                    // Loads the current date for the reservation before the combo list for this
                    // subscription is requested.
                    getFechaActual();

                    contenedor5Contrato.setVisibility( View.GONE );
                    susActivaElegida = susActivasList.get( position );
                    new ListarComboTask().execute( tipoSusElegido.getEspecificacionId(), susActivaElegida.getSuscripcionId() );
                    mostrarContacto3();
                    if ( esDth ) {
                        contenedorDepartments.setVisibility( View.GONE );
                        contenedorTipoEstructura.setVisibility( View.VISIBLE );
                        direccionLabel.setVisibility( View.GONE );
                        direccionValue.setVisibility( View.GONE );
                        btnbuscarcalles.setVisibility( View.GONE );
                    }
                } else {
                    isSusActiva = false;
                    coordXLabel.setVisibility( View.VISIBLE );
                    coordYLabel.setVisibility( View.VISIBLE );
                    coordXValue.setVisibility( View.VISIBLE );
                    coordYValue.setVisibility( View.VISIBLE );
                    direccionValue.setError( null );
                    direccionDthRechazado.setVisibility( View.GONE );
                    direccionDthAceptado.setVisibility( View.GONE );
                    direccionDthValue.setVisibility( View.GONE );
                    direccionDthLabel.setVisibility( View.GONE );
                    datosInstalacionLabel.setVisibility( View.VISIBLE );

                    ciudadLabel.setVisibility( View.VISIBLE );
                    ciudadValue.setVisibility( View.VISIBLE );

                    barrioLabel.setVisibility( View.VISIBLE );
                    barrioValue.setVisibility( View.VISIBLE );

                    nomContacto1Label.setVisibility( View.VISIBLE );
                    nomContacto2Label.setVisibility( View.VISIBLE );
                    referenciasLabel.setVisibility( View.VISIBLE );
                    nomContacto3Label.setVisibility( View.VISIBLE );

                    nomContactoSucripcionLabel.setVisibility( View.VISIBLE );
                    nomContactoCuentaLabel.setVisibility( View.VISIBLE );
                    nomContactoOpcionalLabel.setVisibility( View.VISIBLE );

                    nomContacto1Value.setVisibility( View.VISIBLE );
                    nomContacto2Value.setVisibility( View.VISIBLE );
                    referenciasValue.setVisibility( View.VISIBLE );
                    nomContacto3Value.setVisibility( View.VISIBLE );
                    contenedorTelefono1.setVisibility( View.VISIBLE );

                    // The label and container are shown and then hidden again a few lines below;
                    // the later GONE calls decide the final state.
                    numeroCalleLabel.setVisibility( View.VISIBLE );

                    contenedorNumeroCalle.setVisibility( View.VISIBLE );
                    contenedorCalles.setVisibility( View.GONE );
                    numeroCalleLabel.setVisibility( View.GONE );

                    contenedorFechaReserva.setVisibility( View.GONE );
                    contenedorFechaReservaList.setVisibility( View.VISIBLE );
                    fechaReservaLabel.setVisibility( View.GONE );
                    contenedorNumeroCalle.setVisibility( View.GONE );
                    contenedorCoords.setVisibility( View.VISIBLE );
                    contenedor5Contrato.setVisibility( View.VISIBLE );

                    new ListarComboTask().execute(tipoSusElegido.getEspecificacionId(), "" );
                    // For a new installation a blank SuscripcionActivaWs stands in for a chosen
                    // one. Code reading susActivaElegida then finds empty strings, not null
                    // fields, and the combo list is requested with an empty subscription id.
                    susActivaElegida = new SuscripcionActivaWs();
                    susActivaElegida.setSuscripcionId( "" );
                    susActivaElegida.setContratoId( "" );
                    susActivaElegida.setClienteId( "" );
                    susActivaElegida.setNumeroCuenta( "" );
                    susActivaElegida.setCodigoEstado( "" );
                    susActivaElegida.setCodigoTecnologia( "" );
                    susActivaElegida.setCodigoClaseComercial( "" );
                    susActivaElegida.setCodigoOrganizacionVenta( "" );
                    susActivaElegida.setFechaInicioServicio( "" );
                    nomMedioContactoValue.setText( "" );
                    mostrarContacto3();
                    if ( esDth ) {
                        contenedorDepartments.setVisibility( View.GONE );
                        direccionLabel.setVisibility( View.GONE );
                        direccionValue.setVisibility( View.GONE );
                        btnbuscarcalles.setVisibility( View.GONE );
                        contenedorTipoEstructura.setVisibility( View.VISIBLE );
                    }
                }
                contenedor6Combos.setVisibility(View.VISIBLE);
                validarActivarButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // comboIdReserva keeps the combo name because reservaTask sends it. The enabled
        // reservation date is looked up only for an existing subscription. Clearing the combo
        // clears the email choice of whichever path is active.
        combosSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if ( position > 0 ) {
                    comboElegido = combosList.get( position );
                    comboIdReserva = combosList.get( position ).getNombre();

                    new VerificarComboTask().execute( comboElegido.getNombre() );

                    if ( isSusActiva ) {
                        new habilitarFecha().execute();
                    }
                } else {
                    comboElegido = null;
                    if ( isSusActiva ) {
                        emailElegido = null;
                        emailList = null;
                        contenedorEmail.setVisibility( View.GONE );
                    } else {
                        emailElegido2 = null;
                        emailList2 = null;
                        contenedorEmail2.setVisibility( View.GONE );
                    }
                    validarActivarButton();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Hides the keyboard after a choice so the form below stays visible.
        emailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if ( position > 0 ) {
                    emailElegido = emailList.get( position );
                    Utils.hideKeyboardFragment( getContext(), getView() );
                } else {
                    emailElegido = null;
                }
                validarActivarButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        emailSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if ( position > 0 ) {
                    emailElegido2 = emailList2.get( position );
                    Utils.hideKeyboardFragment( getContext(), getView() );
                } else {
                    emailElegido2 = null;
                }
                validarActivarButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tipoCuentaRetryButton.setOnClickListener( (View v) -> {
            new ListarTipoCuentasTask().execute();
        });

        tipoSusRetryButton.setOnClickListener( (View v) -> {
            if ( tipoCuentaElegido != null ) {
                new ListarTipoSusTask().execute(tipoCuentaElegido.getEspecificacionId() );
            }
        });

        susActivasRetryButton.setOnClickListener( (View v) -> {
            if ( tipoSusElegido != null ) {
                new ListarSusActivasTask().execute(tipoSusElegido.getEspecificacionId() );
            }
        });

        combosRetryButton.setOnClickListener( (View v) -> {
            // The combo list needs tipoSusElegido already chosen. Without a chosen subscription it
            // is requested with an empty subscription id.
            if ( susActivaElegida != null ) {
                new ListarComboTask().execute(tipoSusElegido.getEspecificacionId(),susActivaElegida.getSuscripcionId() );
            } else {
                new ListarComboTask().execute(tipoSusElegido.getEspecificacionId(),"" );
            }
        });

        // Both email retry buttons start the same ListarEmailTask, and only once clienteId is
        // known.
        emailRetryButton.setOnClickListener( (View v) -> {
            if ( clienteId != null ) {
                new ListarEmailTask().execute(clienteId);
            }
        });

        emailRetryButton2.setOnClickListener( (View v) -> {
            if ( clienteId != null ) {
                new ListarEmailTask().execute(clienteId);
            }
        });

        combosSpinnerDepartamentos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if ( position > 0 ) {
                    comboElegidoDepartamento = combosListDepartamentos.get( position );
                    // Picking a department loads its partidos using the department identification.
                    new obtenerPartidoTask().execute( comboElegidoDepartamento.getIdentification() );
                } else {
                    comboElegidoDepartamento = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // EDIFICIO and SHOPPING, compared ignoring case, need a name search for the building; any
        // other type hides that search. In esDth mode limpiarCoordenas is set, and the esDth
        // address field is shown only for the other types.
        combosSpinnerTipoEstructura.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if ( position > 0 ) {
                    comboElegidoTipoEstructura = combosListTipoEstructura.get( position );
                    if ( ( comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("EDIFICIO"))
                            || (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("SHOPPING")) ) {
                        if (esDth) {
                            limpiarCoordenas = true;
                            direccionDthLabel.setVisibility(View.GONE);
                            direccionDthValue.setVisibility(View.GONE);
                        }
                        limpiarPantalla(false);
                        contenedorListadoEstructura.setVisibility(View.VISIBLE);
                        estructuraValue.setVisibility(View.VISIBLE);
                        estructuraValue.getText().clear();
                        estructuraValue.requestFocus();
                        listadoEstructuraLabel.setVisibility(View.VISIBLE);
                        btnBuscarEstructura.setVisibility(View.VISIBLE);
                        contenedorListadoTipoEstructura.setVisibility(View.GONE);
                        edificioShoppingLabel.setVisibility(View.GONE);
                        combosSpinnerListadoTipoEstructura.setVisibility(View.GONE);
                        comboElegidoEdificioShopping = null;
                    } else {
                        if (esDth) {
                            limpiarCoordenas = true;
                            direccionDthLabel.setVisibility(View.VISIBLE);
                            direccionDthValue.setVisibility(View.VISIBLE);
                        }
                        limpiarPantalla(false);
                        contenedorListadoEstructura.setVisibility(View.GONE);
                        estructuraValue.setVisibility(View.GONE);
                        estructuraValue.getText().clear();
                        listadoEstructuraLabel.setVisibility(View.GONE);
                        btnBuscarEstructura.setVisibility(View.GONE);
                        contenedorListadoTipoEstructura.setVisibility(View.GONE);
                        edificioShoppingLabel.setVisibility(View.GONE);
                        combosSpinnerListadoTipoEstructura.setVisibility(View.GONE);
                        comboElegidoEdificioShopping = null;
                    }
                } else {
                    comboElegidoTipoEstructura = null;
                    comboElegidoEdificioShopping = null;
                }
                validarActivarButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Choosing a building or shopping fills the street number, coordinates and main street
        // from its record and swaps the street-result spinner for the plain street field. The
        // coordinate values must be non-null, since toString is called on them.
        combosSpinnerListadoTipoEstructura.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if ( position > 0 ) {
                    comboElegidoEdificioShopping = combosListEdificioShopping.get( position );
                    numeroCalleValue.setText( comboElegidoEdificioShopping.getNumeroCalle() );
                    coordXValue.setText( comboElegidoEdificioShopping.getCoordenadaX().toString() );
                    coordYValue.setText( comboElegidoEdificioShopping.getCoordenadaY().toString() );
                    contenedorCalles.setVisibility( View.GONE );
                    contenedorCalles2.setVisibility( View.VISIBLE );
                    callesValues.setVisibility( View.VISIBLE );
                    callesValues.setText( comboElegidoEdificioShopping.getCallePrincipal() );
                } else {
                    comboElegidoEdificioShopping = null;
                }
                validarActivarButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Checks run in order: the structure name, a department (not needed in esDth mode), then
        // coordinates. The coordinate message appears only when both X and Y are empty, and its
        // wording depends on whether the location comes from the map or from a street search.
        btnBuscarEstructura.setOnClickListener( (View v) -> {
            if ( estructuraValue.getText().toString().isEmpty() ) {
                Utils.mostrarToast( "Favor ingresar nombre del Edificio o Shopping" );
            } else if ( ( comboElegidoDepartamento == null )&& ! esDth ) {
                Utils.mostrarToast( "Debe seleccionar un Departamento" );
            } else if ( coordXValue.getText().toString().isEmpty() && coordYValue.getText().toString().isEmpty() ) {
                if ( esDth ) {
                    Utils.mostrarToast( "Debe seleccionar una ubicación en el mapa" );
                } else {
                    Utils.mostrarToast( "Debe buscar una dirección" );
                }
            } else {
                // Sends the neighbourhood, city and department codes together with the typed name
                // and the chosen structure type's domain value.
                new obtenerListadoTipoEstructura().execute(codBarrio, codCiudad, codDepto, estructuraValue.getText().toString(), comboElegidoTipoEstructura.getValorDominio() );
            }
        });

        contratoButton.setOnClickListener( (View v) -> scanContrato() );

        limpiarButton.setOnClickListener( (View v) -> mostrarDialogoLimpiar() );

        activarButton.setOnClickListener( (View v) -> mostrarDialogoPreview() );
    }

    private Long convertDateToMillis(String fecha) {
        // Obtiene una instancia del objeto SimpleDateFormat con el formato "dd-MM-yyyy"
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        // This is the fallback when the text cannot be parsed: the current time minus one second.
        long milliseconds = System.currentTimeMillis() - 1000;
        // Convierte la fecha a milisegundos desde el 1 de enero de 1970
        try {
            // SimpleDateFormat is lenient by default, so out-of-range parts roll over (day 32
            // becomes a day in the next month) instead of failing. The result is midnight in the
            // device's default time zone.
            Date date = sdf.parse(fecha);
            milliseconds = date.getTime();
            System.out.println("Date in milliseconds: " + milliseconds);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return milliseconds;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The last known location is refreshed every time the fragment returns to the foreground,
        // including after the coordinate picker closes.
        Utils.obtenerUltimaLocalizacion(getActivity());
    }

    // SACA EL MENÚ DE OPCIONES DE LA ACTIVITY PRINCIPAL
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // This removes the host activity's menu items while this fragment is shown.
        menu.clear();
    }

    // FUNCIÓN ONACTIVITY RESULT
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String result = "Cancelado";

        // Request code MAPA_CODIGO with RESULT_OK is the coordinate pick. Any other result, including a
        // cancelled coordinate pick, falls to the scanner branch below.
        if (resultCode == Activity.RESULT_OK && requestCode == MAPA_CODIGO) {
            Bundle extras2 = intent.getExtras();
            if (extras2 != null) {
                latitud = extras2.getDouble("extra_latitud");
                longitud = extras2.getDouble("extra_longitud");
                // X holds the longitude and Y holds the latitude, not the other way round.
                coordXValue.setText(String.valueOf(longitud));
                coordYValue.setText(String.valueOf(latitud));

                fechaReservaLabel.setVisibility(View.VISIBLE);
                contenedorFechaReserva.setVisibility(View.VISIBLE);
                // A new location reopens the reservation date section and clears any earlier error
                // on that date, since the old date may no longer apply.
                getFechaActual();
                fechaReservaValue.setError(null);

                new ObtenerGeoTask().execute(String.valueOf(latitud), String.valueOf(longitud));

                // EN CASO DE ESTAR EN TIPO DTH, DEBE OBTENER AUTOMATICAMENTE LA INFORMACIÓN DE TIPO
                // DE ESTRUCTURA, SOLO CUANDO EL DEPARTAMENTO YA FUE SELECCIONADO O SI EL USUARIO SELECCIONO EDIFICIO
                if (esDth) {
                    // For DTH, the structure type lookup is skipped while no department is known
                    // and the structure is unset or "VIVIENDA". super is still called before
                    // returning, so every path calls it exactly once.
                    if (deptoValue.getText().toString().isEmpty()) {
                        if (comboElegidoTipoEstructura == null || comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                            super.onActivityResult(requestCode, resultCode, intent);
                            return;
                        }
                    }

                    // This is set before the lookup starts so the lookup keeps the coordinates
                    // that were just picked instead of clearing them.
                    limpiarCoordenas = false;
                    new obtenerTipoEstructura().execute();
                }

            } else {
                Utils.mostrarToast("Ocurrió un error al obtener las coordenadas");
            }

        } else {
            // When the result is not a scan, parseActivityResult gives null. The toast further
            // down still shows, with the text "Cancelado".
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            // Si se obtuvo algún resultado
            if (scanResult != null) {
                try {
                    if (scanResult.getContents() == null) {
                        result = "Cancelado";
                    } else {
                        String contratoSuc = scanResult.getContents();
                        StringBuilder numeric = new StringBuilder();
                        // Only the digits of the scanned text are kept. For example, "CT-00123/A"
                        // becomes "00123", and leading zeros are preserved.
                        for (char c : contratoSuc.toCharArray()) {
                            try {
                                if (Character.isDigit(c)) {
                                    numeric.append(c);
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, ex.toString());
                            }
                        }

                        // The toast shows the raw scanned text, while the contract field gets only
                        // the digits.
                        result = "Contrato obtenido: " + scanResult.getContents();
                        String agente = agenteValue.getText().toString();
                        contratoValue.setText(numeric.toString());

                        // VALIDACION DE CARACTERES
                        if (numeric.toString().isEmpty()) {
                            setearValidacion("CONTRATO", false, false);
                        }
                        // VALIDACION DE AGENTE
                        else if (!verificarValidacion("AGENTE")) {
                            setearValidacion("CONTRATO", false, true);
                            mostrarMensajeErrorValidacion(contratoRechazado, "Debe ingresar un agente válido");
                        }
                        // VALIDACION CONTRA WEB SERVICE
                        else {
                            // Lanza WS Validación de contrato
                            new ValidarContratoTask().execute(numeric.toString(), agente, tipoSusElegido.getEspecificacionId());
                        }
                        // The activate button is recomputed after every scan so a rejected
                        // contract disables it right away.
                        validarActivarButton();

                    }
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                    result = "Error al obtener los datos";
                }
            }
            Utils.mostrarToast(result);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    // VALIDARCIONES DE LOS FORMULARIOS
    private void validarConsultarButton() {
        // The lookup needs the document type plus a non-empty number, day, month and year. Only
        // emptiness is checked here, not the format.
        if (tipoDocValue != null && !tipoDocValue.isEmpty()
                && !numDocValue.getText().toString().isEmpty()
                && !diaValue.getText().toString().isEmpty()
                && !mesValue.getText().toString().isEmpty()
                && !anhoValue.getText().toString().isEmpty()) {
            consultarButton.setEnabled(true);
        } else {
            consultarButton.setEnabled(false);
        }
    }

    private void validarActivarButton() {
        activarButton.setEnabled(false);
        if (tipoCuentaElegido != null && !tipoCuentaElegido.getEspecificacionId().isEmpty()) {
            if (tipoSusElegido != null && !tipoSusElegido.getEspecificacionId().isEmpty()) {
                // The button was disabled above, so every early return here leaves it disabled.
                // Past this point, the account type, subscription type, combo, active subscription
                // and a valid agent are all required.
                if (comboElegido == null || comboElegido.getNombre().isEmpty() || susActivaElegida == null || !verificarValidacion("AGENTE")) {
                    return;
                }

                // A non-empty subscription id means an existing subscription is being reused. That
                // only needs an assigned date and, if required, an email. A new one, with an empty
                // id, must pass the longer list of contact, coordinate and city checks below.
                if (!susActivaElegida.getSuscripcionId().isEmpty() && !fechaAsignadaValue.getText().toString().isEmpty()) {
                    if (emailNecesario) {
                        // isSusActiva decides which email selection counts: emailElegido for an
                        // active subscription, emailElegido2 otherwise.
                        if (isSusActiva) {
                            if (emailElegido != null) {
                                activarButton.setEnabled(true);
                            }
                        } else {
                            if (emailElegido2 != null) {
                                activarButton.setEnabled(true);
                            }
                        }
                    } else {
                        activarButton.setEnabled(true);
                    }

                }
                else if (susActivaElegida.getSuscripcionId().isEmpty()
                        && verificarValidacion("NOMCONTACTO1")
                        && verificarValidacion("NOMCONTACTOMEDIOCONTACTO")
                        && verificarValidacion("REFERENCIAS")
                        && verificarTelefono()
                        && verificarMail()
                        && (telefono1Elegido != null)
                        && !coordXValue.getText().toString().isEmpty()
                        && !coordYValue.getText().toString().isEmpty()
                        && !ciudadValue.getText().toString().isEmpty()
                        && !fechaAsignadaValue.getText().toString().isEmpty()) {
                    if (esDth) {
                        if (showContactosOpcionales) {
                            // With optional contacts shown, at least one of contact 2 or contact 3
                            // must have both a valid name and a chosen phone. One complete
                            // optional contact is enough.
                            if ((verificarValidacion("NOMCONTACTO3") && (telefono3Elegido != null)) || (verificarValidacion("NOMCONTACTO2") && (telefono2Elegido != null))) {
                                if (verificarValidacion("CONTRATO") &&
                                        !direccionDthValue.getText().toString().isEmpty()) {
                                    if (emailNecesario) {
                                        if (isSusActiva) {
                                            if (emailElegido != null) {
                                                if (comboElegidoTipoEstructura != null) {
                                                    // Every enabling path ends in the same structure
                                                    // rule. A structure type must be chosen. "VIVIENDA"
                                                    // (compared ignoring case) is enough on its own,
                                                    // while any other type also needs a building or
                                                    // shopping selection.
                                                    if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                                        activarButton.setEnabled(true);
                                                    } else {
                                                        if (comboElegidoEdificioShopping != null) {
                                                            activarButton.setEnabled(true);
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            if (emailElegido2 != null) {
                                                if (comboElegidoTipoEstructura != null) {
                                                    if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                                        activarButton.setEnabled(true);
                                                    } else {
                                                        if (comboElegidoEdificioShopping != null) {
                                                            activarButton.setEnabled(true);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        if (comboElegidoTipoEstructura != null) {
                                            if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                                activarButton.setEnabled(true);
                                            } else {
                                                if (comboElegidoEdificioShopping != null) {
                                                    activarButton.setEnabled(true);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (verificarValidacion("CONTRATO")) {
                                if (emailNecesario) {
                                    if (isSusActiva) {
                                        if (emailElegido != null) {
                                            if (comboElegidoTipoEstructura != null) {
                                                if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                                    activarButton.setEnabled(true);
                                                } else {
                                                    if (comboElegidoEdificioShopping != null) {
                                                        activarButton.setEnabled(true);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        if (emailElegido2 != null) {
                                            if (comboElegidoTipoEstructura != null) {
                                                if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                                    activarButton.setEnabled(true);
                                                } else {
                                                    if (comboElegidoEdificioShopping != null) {
                                                        activarButton.setEnabled(true);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (comboElegidoTipoEstructura != null) {
                                        if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                            activarButton.setEnabled(true);
                                        } else {
                                            if (comboElegidoEdificioShopping != null) {
                                                activarButton.setEnabled(true);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (verificarValidacion("CONTRATO") &&
                                !direccionDthValue.getText().toString().isEmpty()) {
                            if (emailNecesario) {
                                if (isSusActiva) {
                                    if (emailElegido != null) {
                                        if (comboElegidoTipoEstructura != null) {
                                            if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                                activarButton.setEnabled(true);
                                            } else {
                                                if (comboElegidoEdificioShopping != null) {
                                                    activarButton.setEnabled(true);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (emailElegido2 != null) {
                                        if (comboElegidoTipoEstructura != null) {
                                            if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                                activarButton.setEnabled(true);
                                            } else {
                                                if (comboElegidoEdificioShopping != null) {
                                                    activarButton.setEnabled(true);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (comboElegidoTipoEstructura != null) {
                                    if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                        activarButton.setEnabled(true);
                                    } else {
                                        if (comboElegidoEdificioShopping != null) {
                                            activarButton.setEnabled(true);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if (showContactosOpcionales) {
                            // Outside DTH, the DTH address is never checked. When optional
                            // contacts are shown and neither is complete, there is no fallback
                            // branch, so the button stays disabled.
                            if (((verificarValidacion("NOMCONTACTO3") && (telefono3Elegido != null)) || (verificarValidacion("NOMCONTACTO2") && (telefono2Elegido != null))) &&
                                    verificarValidacion("CONTRATO")) {
                                if (emailNecesario) {
                                    if (isSusActiva) {
                                        if (emailElegido != null) {
                                            if (comboElegidoTipoEstructura != null) {
                                                if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                                    activarButton.setEnabled(true);
                                                } else {
                                                    if (comboElegidoEdificioShopping != null) {
                                                        activarButton.setEnabled(true);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        if (emailElegido2 != null) {
                                            if (comboElegidoTipoEstructura != null) {
                                                if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                                    activarButton.setEnabled(true);
                                                } else {
                                                    if (comboElegidoEdificioShopping != null) {
                                                        activarButton.setEnabled(true);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (comboElegidoTipoEstructura != null) {
                                        if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                            activarButton.setEnabled(true);
                                        } else {
                                            if (comboElegidoEdificioShopping != null) {
                                                activarButton.setEnabled(true);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (verificarValidacion("CONTRATO")) {
                            if (emailNecesario) {
                                if (isSusActiva) {
                                    if (emailElegido != null) {
                                        if (comboElegidoTipoEstructura != null) {
                                            if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                                activarButton.setEnabled(true);
                                            } else {
                                                if (comboElegidoEdificioShopping != null) {
                                                    activarButton.setEnabled(true);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (emailElegido2 != null) {
                                        if (comboElegidoTipoEstructura != null) {
                                            if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                                activarButton.setEnabled(true);
                                            } else {
                                                if (comboElegidoEdificioShopping != null) {
                                                    activarButton.setEnabled(true);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (comboElegidoTipoEstructura != null) {
                                    if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                        activarButton.setEnabled(true);
                                    } else {
                                        if (comboElegidoEdificioShopping != null) {
                                            activarButton.setEnabled(true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Limpia el contenedor indicado y todos los siguientes
    private void limpiarFormulario(int contenedorNum) {
        // The cases fall through on purpose. Case n runs limpiarN and every later step, so
        // clearing container 1 resets containers 1 to 4, and clearing 3 resets only 3 and 4. Any
        // value outside 1 to 4 matches no case and clears nothing.
        switch (contenedorNum) {
            case 1:
                limpiar1();
            case 2:
                limpiar2();
            case 3:
                limpiar3();
            case 4:
                limpiar4();

                // The scroll back to the top only happens on a full reset, not when clearing from
                // a later container.
                if (contenedorNum == 1) {
                    scrollView.smoothScrollTo(0, scrollView.getTop());
                }
                break;
        }
    }

    private void limpiar1() {
        numDocValue.getText().clear();
        numDocValue.setEnabled(true);
        diaValue.getText().clear();
        diaValue.setEnabled(true);
        mesValue.getText().clear();
        mesValue.setEnabled(true);
        anhoValue.getText().clear();
        anhoValue.setEnabled(true);
        // A full reset makes the identity fields editable again and shows the lookup button. It
        // also hides every later section and drops the chosen account type and agent.
        habilitarTipoDoc(true);
        contenedorConsultar.setVisibility(View.VISIBLE);
        contenedor2TipoCuenta.setVisibility(View.GONE);
        contenedorActivar.setVisibility(View.GONE);
        tipoCuentaElegido = null;
        agenteValue.getText().clear();
        agenteAceptado.setVisibility(View.GONE);
        contenedor5Contrato.setVisibility(View.GONE);
        contenedorFechaReservaList.setVisibility(View.GONE);
        contenedorFechaReserva.setVisibility(View.GONE);
        vecesConsultaAgenda = 0;
    }

    private void limpiar2() {
        contenedor3TipoSus.setVisibility(View.GONE);
        tipoSusElegido = null;
    }

    private void limpiar3() {
        contenedor4SusActivas.setVisibility(View.GONE);
        contenedorCoords.setVisibility(View.GONE);
        susActivaElegida = null;
    }

    /*
     * Form fragment that holds coordinate entry, contract scanning, extra email dialogs and a full
     * reset of its fields and visibility state.
     */
    /**
     * Returns every field, container and selection to its initial state. Containers are hidden,
     * and contenedorContratoValue is left visible so the contract entry is the only section shown.
     */
    private void limpiar4() {
        direccionValue.getText().clear();
        numeroCalleValue.getText().clear();
        numeroCalleLabel.setVisibility(View.GONE);
        buscarCalleAceptado.setVisibility(View.GONE);
        buscarCalleRechazado.setVisibility(View.GONE);
        contenedorCalles.setVisibility(View.GONE);
        contenedorNumeroCalle.setVisibility(View.GONE);

        recyclerFechas.setVisibility(View.GONE);
        franjaHorariaValue.getText().clear();
        fechaAsignadaValue.getText().clear();

        fechaReservaLabel.setVisibility(View.GONE);
        contenedorFechaAsignada.setVisibility(View.GONE);
        contenedorFranjaHoraria.setVisibility(View.GONE);

        direccionDthRechazado.setVisibility(View.GONE);
        direccionDthAceptado.setVisibility(View.GONE);
        direccionDthValue.setVisibility(View.GONE);
        direccionDthLabel.setVisibility(View.GONE);
        datosInstalacionLabel.setVisibility(View.GONE);
        fechaAsignadaLabel.setVisibility(View.GONE);
        franjaHorariaLabel.setVisibility(View.GONE);

        // Restores the search icon, so the date lookup starts again from its initial look.
        reservarFechaButton.setImageResource(R.drawable.ic_action_search);

        nomContacto1Value.getText().clear();
        nomContacto2Value.getText().clear();
        nomContacto3Value.getText().clear();
        referenciasValue.getText().clear();

        setearValidacion("NOMCONTACTO1", false, false);
        setearValidacion("NOMCONTACTOMEDIOCONTACTO", false, false);
        setearValidacion("NOMCONTACTO2", false, false);
        setearValidacion("REFERENCIAS", false, false);
        setearValidacion("NOMCONTACTO3", false, false);

        // Coordinates fall back to the values in preferences, not to zero. Double.valueOf throws
        // NumberFormatException if a stored value is not numeric.
        latitud = Double.valueOf(pu.getLatitud());
        longitud = Double.valueOf(pu.getLongitud());
        coordXValue.setText("");
        coordYValue.setText("");

        deptoValue.setText("");
        // Tags are cleared along with the text, so no code from an earlier location stays attached
        // to an empty label.
        deptoValue.setTag("");
        ciudadValue.setText("");
        ciudadValue.setTag("");
        barrioValue.setText("");
        barrioValue.setTag("");

        contenedorContratoValue.setVisibility(View.VISIBLE);
        contenedor5Contrato.setVisibility(View.GONE);
        contratoValue.getText().clear();
        setearValidacion("CONTRATO", false, false);
        contenedor6Combos.setVisibility(View.GONE);
        contenedorEmail.setVisibility(View.GONE);
        contenedorEmail2.setVisibility(View.GONE);

        // A null comboElegido makes mapa() refuse to open the map until a combo is chosen again.
        this.comboElegido = null;
        this.emailElegido = null;

        // The agenda lookup counter starts again from zero for the new form.
        this.vecesConsultaAgenda = 0;
        fechaReservaValue.setError(null);
        fechaReservaValue.setEnabled(true);

        this.nombreCalle="";
        contenedorRequiereFirma.setVisibility(View.GONE);

        show_contacto_opcionales.setChecked(false);
        comentarioLabel.setVisibility(View.GONE);
        comentarioValue.setVisibility(View.GONE);
        comentarioValue.getText().clear();

        nroTicketValue.setVisibility(View.GONE);
        nroTicketValue.getText().clear();
        nroTikcetLabel.setVisibility(View.GONE);

        btnBuscarEstructura.setVisibility(View.GONE);

        edificioShoppingLabel.setVisibility(View.GONE);
        combosSpinnerListadoTipoEstructura.setVisibility(View.GONE);
        listadoEstructuraLabel.setVisibility(View.GONE);
        estructuraValue.getText().clear();
        estructuraValue.setVisibility(View.GONE);

        comboElegidoTipoEstructura = null;
        comboElegidoEdificioShopping = null;

        contenedorCalles2.setVisibility(View.GONE);
        nomMedioContactoValue.getText().clear();
    }

    /**
     * forSupportFragment sends the scan result to this fragment's onActivityResult rather than to
     * the host activity's.
     */
    private void scanContrato() {
        IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(this);
        intentIntegrator.setCaptureActivity(CustomScannerActivity.class);
        intentIntegrator.initiateScan();
    }

    /**
     * Department, city and district are blanked before validation, so a failed attempt never
     * leaves the labels from an earlier lookup.
     */
    private void validarCoordenadas() {
        deptoValue.setText("");
        ciudadValue.setText("");
        barrioValue.setText("");
        String coordX = coordXValue.getText().toString();
        String coordY = coordYValue.getText().toString();

        // Errors are cleared first, and the checks run in order, so only the first failing field
        // shows a message.
        coordXValue.setError(null);
        coordYValue.setError(null);

        // Both coordinates are needed before any lookup. X is checked before Y.
        if (coordX.isEmpty()) {
            coordXValue.setError("Ingrese ambas coordenadas para obtener la geolocalizaci\u00f3n");
        } else if (coordY.isEmpty()) {
            coordYValue.setError("Ingrese ambas coordenadas para obtener la geolocalizaci\u00f3n");
        } else if (coordX.length() < 10 || !Utils.isDouble(coordX)) {
            coordXValue.setError("El n\u00famero ingresado no es v\u00e1lido");
        } else if (coordY.length() < 10 || !Utils.isDouble(coordY)) {
            coordYValue.setError("El n\u00famero ingresado no es v\u00e1lido");
        } else {
            // The Y field is used as latitude and the X field as longitude. The map request later
            // sends them as the same pair.
            latitud = Double.parseDouble(coordY);
            longitud = Double.parseDouble(coordX);
            // Values are passed as strings built from the parsed doubles, so the task gets a
            // normalized number format.
            new ObtenerGeoTask().execute(String.valueOf(latitud), String.valueOf(longitud));
        }
        // Runs in every branch, so the button state follows the outcome of this validation.
        validarActivarButton();
    }

    /**
     * Opens the map at the current coordinates only after a combo of plans has been chosen.
     */
    private void mapa(){


        if(comboElegido==null){
            Utils.mostrarToast("Debe seleccionar un Combo de Planes");

        }else {
            Intent intent = new Intent(getActivity(), MapaActivity.class);
            intent.putExtra("extra_latitud", latitud);
            intent.putExtra("extra_longitud", longitud);

            // Request code MAPA_CODIGO must match the one the result handler checks to read the chosen
            // location back.
            startActivityForResult(intent, MAPA_CODIGO);
        }
    }

    /**
     * Adds a typed email to emailList after checking that it is not empty and is well formed. The
     * dialog stays open while the input is invalid.
     */
    private void mostrarDialogoEmail() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflaterEmail = LayoutInflater.from(getActivity());
        View vistaEmail = inflaterEmail.inflate(R.layout.dialog_email, null);

        final EditText emailElegidoDialog = vistaEmail.findViewById(R.id.email_value_dialog);

        builder.setView(vistaEmail);

        // The placeholder handlers make the dialog create both buttons. Their click listeners are
        // replaced in the show listener below, because the default handler would close the dialog
        // even on invalid input.
        builder.setPositiveButton("Aceptar", (dialog, which) -> {
            // no-op, override later
        });
        builder.setNegativeButton("Cancelar", (dialog, which) -> {
            // no-op, override later
        });
        final AlertDialog dialog = builder.create();

        // getButton returns the buttons only once the dialog is shown, so the listeners are
        // replaced here.
        dialog.setOnShowListener(dialogInterface -> {
            Button aceptarButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button cancelarButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            aceptarButton.setOnClickListener(v -> {

                String emailStr = emailElegidoDialog.getText().toString();
                if(emailStr.isEmpty()){
                    emailElegidoDialog.setError("Ingrese un correo");
                }else if(!Utils.isValidEmail(emailStr) ){
                    emailElegidoDialog.setError("El correo ingresado no es v\u00e1lido");
                }else{
                    VerificacionContacto vc = new VerificacionContacto();
                    vc.setClaseMedioContacto("CORREO");
                    CaracteristicaVerificacionContacto cc = new CaracteristicaVerificacionContacto();
                    cc.setCorreo(emailStr);
                    vc.setCaracteristicas(cc);
                    emailList.add(vc);
                    emailSpinner.setSelection(emailList.size()-1);
                    // The dialog is closed only on this valid path. Error paths leave it open for
                    // correction.
                    dialog.dismiss();

                }

            });

            cancelarButton.setOnClickListener(v -> {
                dialog.dismiss();
            });

        });

        dialog.show();
    }

    /**
     * Same flow as mostrarDialogoEmail, but it adds to emailList2 and selects the entry in
     * emailSpinner2.
     */
    private void mostrarDialogoEmail2() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflaterEmail = LayoutInflater.from(getActivity());
        View vistaEmail = inflaterEmail.inflate(R.layout.dialog_email, null);

        final EditText emailElegidoDialog = vistaEmail.findViewById(R.id.email_value_dialog);

        builder.setView(vistaEmail);

        builder.setPositiveButton("Aceptar", (dialog, which) -> {
            // no-op, override later
        });
        builder.setNegativeButton("Cancelar", (dialog, which) -> {
            // no-op, override later
        });
        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(dialogInterface -> {
            Button aceptarButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button cancelarButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            aceptarButton.setOnClickListener(v -> {

                String emailStr = emailElegidoDialog.getText().toString();
                if(emailStr.isEmpty()){
                    emailElegidoDialog.setError("Ingrese un correo");
                }else if(!Utils.isValidEmail(emailStr) ){
                    emailElegidoDialog.setError("El correo ingresado no es v\u00e1lido");
                }else{
                    VerificacionContacto vc = new VerificacionContacto();
                    vc.setClaseMedioContacto("CORREO");
                    CaracteristicaVerificacionContacto cc = new CaracteristicaVerificacionContacto();
                    cc.setCorreo(emailStr);
                    vc.setCaracteristicas(cc);
                    emailList2.add(vc);
                    // Selects the entry just added, which is the last one in emailList2.
                    emailSpinner2.setSelection(emailList2.size()-1);
                    dialog.dismiss();

                }

            });

            cancelarButton.setOnClickListener(v -> {
                dialog.dismiss();
            });

        });

        dialog.show();
    }

    /**
     * The dialog cannot be dismissed by touching outside it, so the message has to be acknowledged
     * with the button.
     */
    private void mostrarDialogoError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog dialogo = builder.create();

        dialogo.setMessage("Por favor verifique los datos ingresados");
        dialogo.setCanceledOnTouchOutside(false);
        dialogo.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", (dialog, which) -> dialog.dismiss());
        dialogo.show();
    }

    /**
     * Asks for confirmation before clearing. Only the "Limpiar" button triggers limpiarFormulario,
     * and "No" leaves the data as it is.
     */
    private void mostrarDialogoLimpiar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog dialogo = builder.create();

        dialogo.setTitle("Limpiar Formulario");
        dialogo.setMessage("\u00bfDesea limpiar los datos del formulario?");
        dialogo.setCanceledOnTouchOutside(false);
        dialogo.setButton(AlertDialog.BUTTON_POSITIVE, "Limpiar", (dialog, which) -> {
            limpiarFormulario(1);
            dialog.dismiss();
        });
        dialogo.setButton(AlertDialog.BUTTON_NEGATIVE, "No", (dialog, which) -> dialog.dismiss());
        dialogo.show();
    }

    /*
     * Form for a home activation. Each check shows its result only through a pair of accepted and
     * rejected icons, and the preview dialog is the step that sends the request through ActivarTask.
     */
    /**
     * Builds a summary of the form and starts the activation when it is accepted. tipoSusElegido,
     * comboElegido and susActivaElegida must be set. With no subscription id, telefonoElegido and
     * telefono1Elegido must be set too, and emailElegido or emailElegido2 must be set when an
     * email is needed.
     */
    private void mostrarDialogoPreview() {
        // The preview shows the date as dd/mm/aaaa; the request uses aaaa-mm-dd, built again
        // further down.
        String dialogFechaNac = verificarFecha(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //Establecemos el texto y los botones de la alerta como queramos
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_verificar_actihogar,null);

        ((TextView) dialogView.findViewById(R.id.tipodoc_value_verificar_dialogo)).setText(tipoDocValue);
        ((TextView) dialogView.findViewById(R.id.documento_value_verificar_dialogo)).setText(numDocValue.getText().toString());
        ((TextView) dialogView.findViewById(R.id.fechanac_value_verificar_dialogo)).setText(dialogFechaNac);
        ((TextView) dialogView.findViewById(R.id.agente_value_verificar_dialogo)).setText(agenteValue.getText().toString());
        ((TextView) dialogView.findViewById(R.id.tiposus_value_verificar_dialogo)).setText(tipoSusElegido.getDescripcion());
        ((TextView) dialogView.findViewById(R.id.combos_value_verificar_dialogo)).setText(comboElegido.getValor());


    LinearLayout contenedorSusActivas = (LinearLayout) dialogView.findViewById(R.id.contenedor_susactivas_verificar_dialogo);
    LinearLayout contenedorCoordenadas = (LinearLayout) dialogView.findViewById(R.id.contenedor_coordenadas_verificar_dialogo);

        // verficar contiene Suscripcion id
        if(susActivaElegida.getSuscripcionId().isEmpty()){
        contenedorSusActivas.setVisibility(View.GONE);
        contenedorCoordenadas.setVisibility(View.VISIBLE);
        ((TextView) dialogView.findViewById(R.id.coordx_value_verificar_dialogo)).setText(String.valueOf(latitud));
        ((TextView) dialogView.findViewById(R.id.coordy_value_verificar_dialogo)).setText(String.valueOf(longitud));

        // verificar department user Location
        TextView deptoSeleccionado = (TextView) dialogView.findViewById(R.id.depto_value_verificar_dialogo);
        // When the department label is empty, the department kept in the field is shown instead.
        if(deptoValue.getText().toString().compareToIgnoreCase("")!=0 && !deptoValue.getText().toString().isEmpty() )
        {deptoSeleccionado.setText(deptoValue.getText().toString());}
        else{
        deptoSeleccionado.setText(departamento);}
        ((TextView) dialogView.findViewById(R.id.ciudad_value_verificar_dialogo)).setText(ciudadValue.getText().toString());
        ((TextView) dialogView.findViewById(R.id.barrio_value_verificar_dialogo)).setText(barrioValue.getText().toString());

        TextView direccionSeleccionado = (TextView)  dialogView.findViewById(R.id.direccion_value_verificar_dialogo);
        // When the street address is empty, the DTH address text is shown in its place.
        if(direccionValue.getText().toString().isEmpty())
        {direccionSeleccionado.setText(direccionDthValue.getText().toString());}
        else
        {direccionSeleccionado.setText(direccionValue.getText().toString());}

        ((TextView)  dialogView.findViewById(R.id.nomcontacto1_value_verificar_dialogo)).setText(nomMedioContactoValue.getText().toString());
        TextView telefonoContactoPrincipal1 = (TextView)  dialogView.findViewById(R.id.numcontacto1_value_verificar_dialogo);

            // A foreign phone is shown as country code, area code and number joined with nothing
            // between them; any other phone is shown as DDN plus number.
            if(telefonoElegido == null)
            { telefonoContactoPrincipal1.setText(""); }
            else if(telefonoElegido.getTipoMedioContacto()!=null && telefonoElegido.getTipoMedioContacto().equalsIgnoreCase("TELEFONOEXTRANJERO"))
            { telefonoContactoPrincipal1.setText(telefonoElegido.getCaracteristicas().getCodigoPais() + telefonoElegido.getCaracteristicas().getCodigoArea() + telefonoElegido.getCaracteristicas().getNumero()); }
            else
            { telefonoContactoPrincipal1.setText(telefonoElegido.getCaracteristicas().getDdn() + telefonoElegido.getCaracteristicas().getNumero()); }

        ((TextView)  dialogView.findViewById(R.id.nomcontacto2_value_verificar_dialogo)).setText(nomContacto1Value.getText().toString());
        TextView telefonoContacto2 = (TextView)  dialogView.findViewById(R.id.numcontacto2_value_verificar_dialogo);

            if(telefono1Elegido.getTipoMedioContacto()!=null && telefono1Elegido.getTipoMedioContacto().equalsIgnoreCase("TELEFONOEXTRANJERO"))
            {telefonoContacto2.setText(telefono1Elegido.getCaracteristicas().getCodigoPais() + telefono1Elegido.getCaracteristicas().getCodigoArea() + telefono1Elegido.getCaracteristicas().getNumero());}
            else
            {telefonoContacto2.setText(telefono1Elegido.getCaracteristicas().getDdn() + telefono1Elegido.getCaracteristicas().getNumero()); }

        // opcional 1
        TextView nombreContacto3Title = (TextView)  dialogView.findViewById(R.id.nomcontacto_opcional_title_verificar_dialogo);
        TextView nombreContacto3 = (TextView)  dialogView.findViewById(R.id.nomcontacto_opcional_value_verificar_dialogo);
        TextView telefonoContacto3Title = (TextView)  dialogView.findViewById(R.id.numcontacto_opcional_title_verificar_dialogo);
        TextView telefonoContacto3 = (TextView)  dialogView.findViewById(R.id.numcontacto_opcional_value_verificar_dialogo);

    // verifica validacion y contenedor
        if(verificarValidacion("NOMCONTACTO2") && telefono2Elegido!=null){
        nombreContacto3Title.setVisibility(View.VISIBLE);
        nombreContacto3.setVisibility(View.VISIBLE);
        nombreContacto3.setText(nomContacto2Value.getText().toString());
        telefonoContacto3Title.setVisibility(View.VISIBLE);
        telefonoContacto3.setVisibility(View.VISIBLE);
        if(telefono2Elegido.getTipoMedioContacto()!=null && telefono2Elegido.getTipoMedioContacto().equalsIgnoreCase("TELEFONOEXTRANJERO"))
        {telefonoContacto3.setText(telefono2Elegido.getCaracteristicas().getCodigoPais() + telefono2Elegido.getCaracteristicas().getCodigoArea() + telefono2Elegido.getCaracteristicas().getNumero());}
        else
        {telefonoContacto3.setText(telefono2Elegido.getCaracteristicas().getDdn() + telefono2Elegido.getCaracteristicas().getNumero());}
        }else{
        nombreContacto3Title.setVisibility(View.GONE);
        nombreContacto3.setVisibility(View.GONE);
        telefonoContacto3Title.setVisibility(View.GONE);
        telefonoContacto3.setVisibility(View.GONE);
        }
        // opcional 2
        TextView nombreContacto4Title = (TextView)  dialogView.findViewById(R.id.nomcontacto_opcional2_title_verificar_dialogo);
        TextView nombreContacto4 = (TextView)  dialogView.findViewById(R.id.nomcontacto_opcional2_value_verificar_dialogo);
        TextView telefonoContacto4Title = (TextView)  dialogView.findViewById(R.id.numcontacto_opcional2_title_verificar_dialogo);
        TextView telefonoContacto4 = (TextView)  dialogView.findViewById(R.id.numcontacto_opcional2_value_verificar_dialogo);

        if(verificarValidacion("NOMCONTACTO3") && telefono3Elegido!=null){
        nombreContacto4Title.setVisibility(View.VISIBLE);
        nombreContacto4.setVisibility(View.VISIBLE);
        nombreContacto4.setText(nomContacto3Value.getText().toString());
        telefonoContacto4Title.setVisibility(View.VISIBLE);
        telefonoContacto4.setVisibility(View.VISIBLE);
            if(telefono3Elegido.getTipoMedioContacto()!=null && telefono3Elegido.getTipoMedioContacto().equalsIgnoreCase("TELEFONOEXTRANJERO"))
            {telefonoContacto4.setText(telefono3Elegido.getCaracteristicas().getCodigoPais() + telefono3Elegido.getCaracteristicas().getCodigoArea() + telefono3Elegido.getCaracteristicas().getNumero());}
            else
            {telefonoContacto4.setText(telefono3Elegido.getCaracteristicas().getDdn() + telefono3Elegido.getCaracteristicas().getNumero()); }
        }else{
        nombreContacto4Title.setVisibility(View.GONE);
        nombreContacto4.setVisibility(View.GONE);
        telefonoContacto4Title.setVisibility(View.GONE);
        telefonoContacto4.setVisibility(View.GONE);
        }
        }else{
        // cuando el usuario identifica Suscripcion Activa
        contenedorSusActivas.setVisibility(View.VISIBLE);
        contenedorCoordenadas.setVisibility(View.GONE);
        ((TextView) dialogView.findViewById(R.id.susactiva_value_verificar_dialogo)).setText(susActivaElegida.getContratoId());
        }
        // verifica contiene Contrato
        LinearLayout layoutContrato = (LinearLayout) dialogView.findViewById(R.id.contenedor_contrato_verificar_dialogo);
        if(!contratoValue.getText().toString().isEmpty())
            {
            layoutContrato.setVisibility(View.VISIBLE);
            ((TextView) dialogView.findViewById(R.id.contrato_value_verificar_dialogo)).setText(contratoValue.getText().toString());
            }else{
            layoutContrato.setVisibility(View.GONE);
            }
        // verifica si se necesita email
        LinearLayout layoutEmail = (LinearLayout) dialogView.findViewById(R.id.contenedor_email_verificar_dialogo);
        // Setting correoSuscripcion here is a side effect the request depends on, so the preview
        // must be built before Aceptar sends anything. With an active subscription the email comes
        // from emailElegido, otherwise from emailElegido2.
        if(emailNecesario){
            if(isSusActiva)
            {
            layoutEmail.setVisibility(View.VISIBLE);
            ((TextView) dialogView.findViewById(R.id.email_value_verificar_dialogo)).setText(emailElegido.getCaracteristicas().getCorreo());
            correoSuscripcion = emailElegido.getCaracteristicas().getCorreo();
            }else {
            layoutEmail.setVisibility(View.VISIBLE);
            ((TextView) dialogView.findViewById(R.id.email_value_verificar_dialogo)).setText(emailElegido2.getCaracteristicas().getCorreo());
            correoSuscripcion = emailElegido2.getCaracteristicas().getCorreo();
            }
        }else{
            layoutEmail.setVisibility(View.GONE);
        }

        // Same date as the preview, in aaaa-mm-dd order. It is empty when the date is incomplete.
        final String fechaNac = verificarFecha(true);

        // These hold the text of the contact name fields, read once when the dialog is built, so
        // edits made while it is open are not sent.
        final String cel1 = nomContacto1Value.getText().toString();
        final String cel2 = nomContacto2Value.getText().toString();
        final String cel3 = nomContacto3Value.getText().toString();

        builder.setView(dialogView);
         //Agregamos botones de aceptar y cancelar que hacen exactamente lo que se imagina.
        builder.setPositiveButton("Aceptar", (dialog, which) -> {
        // Inicio del proceso Activacion de Hogar
        if(susActivaElegida.getSuscripcionId().isEmpty()){
        ActivarTask activarTask= new ActivarTask();
        activarTask.execute(numDocValue.getText().toString(),fechaNac, agenteValue.getText().toString() ,comboElegido.getNombre(),
                tipoSusElegido.getEspecificacionId(),"",coordXValue.getText().toString(), coordYValue.getText().toString(),
                codDepto,codCiudad,codBarrio,direccionValue.getText().toString(),cel1,contratoValue.getText().toString(),
                correoSuscripcion,telefono1Elegido.getCaracteristicas().getDdn(),telefono1Elegido.getCaracteristicas().getNumero(),
                telefono3Elegido!=null?telefono3Elegido.getCaracteristicas().getDdn():"",telefono3Elegido!=null?telefono3Elegido.getCaracteristicas().getNumero():""
                ,cel3,telefono2Elegido!=null?telefono2Elegido.getCaracteristicas().getDdn():""
                ,telefono2Elegido!=null?telefono2Elegido.getCaracteristicas().getNumero():"",cel2);
        }else{
        ActivarTask activarTask = new ActivarTask();
        // Existing subscription: the subscription id goes in the sixth position, and every
        // location, contact and contract value is blank. The email is still sent.
        activarTask.execute(numDocValue.getText().toString(),fechaNac, agenteValue.getText().toString() ,comboElegido.getNombre(),
                tipoSusElegido.getEspecificacionId(),susActivaElegida.getSuscripcionId(),"","","","","","","",
                "",correoSuscripcion,"","","","","","","","");
        }
        });
        builder.setNegativeButton("Cancelar", (dialog, which) -> {
        // No debo hacer nada, excepto que se me cierre el Alert.
        });
        //Creamos y mostramos Alert.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A tap shows the message as a toast and a long press shows it in a dialog. Because the long
     * press returns false it is not consumed, so the tap listener can still run when the finger
     * lifts.
     */
    private void mostrarMensajeErrorValidacion(ImageView imageView, final String message ){

        imageView.setOnClickListener(v -> Utils.mostrarToast(message));
        imageView.setOnLongClickListener(v -> {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(activity);
            builder.setMessage(message).setTitle(R.string.dialog_title_descripcion_validacion);
            builder.setNeutralButton(R.string.aceptar, (dialog, which) -> {
            dialog.dismiss();
            });
            builder.create().show();

            return false;
        });
    }

    /**
     * Both flags false hides both icons, which means "not checked yet". An unknown key changes
     * nothing. INVISIBLE is used rather than GONE because verificarValidacion tests for INVISIBLE
     * on the rejected icon.
     */
    private void setearValidacion(String validation, boolean isAceptado, boolean isRechazado){

        int visibilidadAceptado = isAceptado ? ImageView.VISIBLE : ImageView.INVISIBLE;
        int visibilidadRechazado = isRechazado ? ImageView.VISIBLE : ImageView.INVISIBLE ;

        switch (validation) {
            case "AGENTE":
                agenteRechazado.setVisibility(visibilidadRechazado);
                agenteAceptado.setVisibility(visibilidadAceptado);
                break;
            case "NOMCONTACTO1":
                nomContacto1Rechazado.setVisibility(visibilidadRechazado);
                nomContacto1Aceptado.setVisibility(visibilidadAceptado);
                break;
            case "NOMCONTACTOMEDIOCONTACTO":
                nomMedioContactoRechazado.setVisibility(visibilidadRechazado);
                nomMedioContactoAceptado.setVisibility(visibilidadAceptado);
                break;
            case "NOMCONTACTO2":
                nomContacto2Rechazado.setVisibility(visibilidadRechazado);
                nomContacto2Aceptado.setVisibility(visibilidadAceptado);
                break;
            case "REFERENCIAS":
                referenciasRechazado.setVisibility(visibilidadRechazado);
                referenciasAceptado.setVisibility(visibilidadAceptado);
                break;
            case "NOMCONTACTO3":
                nomContacto3Rechazado.setVisibility(visibilidadRechazado);
                nomContacto3Aceptado.setVisibility(visibilidadAceptado);
                break;
            case "CONTRATO":
                contratoRechazado.setVisibility(visibilidadRechazado);
                contratoAceptado.setVisibility(visibilidadAceptado);
                break;
            case "DIRECCIONDTH":
                direccionDthRechazado.setVisibility(visibilidadRechazado);
                direccionDthAceptado.setVisibility(visibilidadAceptado);
                break;
            case "NOMBRECALLE":
                buscarCalleRechazado.setVisibility(visibilidadRechazado);
                buscarCalleAceptado.setVisibility(visibilidadAceptado);
                break;
            default:
                break;
        }
    }

    /**
     * A check counts as accepted only when its accepted icon is VISIBLE and its rejected icon is
     * INVISIBLE. A pending check, a rejected check and an unknown key all return false.
     */
    private boolean verificarValidacion(String validation){

        switch (validation){
            case "AGENTE" :  if(agenteAceptado.getVisibility() == ImageView.VISIBLE && agenteRechazado.getVisibility() == ImageView.INVISIBLE ){
                return true;}
                break;
            case "NOMBRECALLE": if(buscarCalleAceptado.getVisibility() == ImageView.VISIBLE && buscarCalleRechazado.getVisibility() == ImageView.INVISIBLE){
                return true;}
                break;
            case "CONTRATO":  if(contratoAceptado.getVisibility() == ImageView.VISIBLE && contratoRechazado.getVisibility() == ImageView.INVISIBLE){
                return true;}
                break;
            case "DIRECCIONDTH":  if(direccionDthAceptado.getVisibility() == ImageView.VISIBLE && direccionDthRechazado.getVisibility() == ImageView.INVISIBLE){
                return true;}
                break;
            case "NOMCONTACTO1":  if(nomContacto1Aceptado.getVisibility() == ImageView.VISIBLE &&  nomContacto1Rechazado.getVisibility() == ImageView.INVISIBLE){
                return true;}
                break;
            case "NOMCONTACTO2": if( nomContacto2Aceptado.getVisibility() == ImageView.VISIBLE && nomContacto2Rechazado.getVisibility() == ImageView.INVISIBLE){
                return true;}
                break;
            case "NOMCONTACTO3": if(nomContacto3Aceptado.getVisibility() == ImageView.VISIBLE && nomContacto3Rechazado.getVisibility() == ImageView.INVISIBLE ){
                return true;}
                break;
            case "NOMCONTACTOMEDIOCONTACTO": if(nomMedioContactoAceptado.getVisibility() == ImageView.VISIBLE && nomMedioContactoRechazado.getVisibility() == ImageView.INVISIBLE){
                return true;}
                break;
            case "REFERENCIAS":  if(referenciasAceptado.getVisibility() == ImageView.VISIBLE && referenciasRechazado.getVisibility() == ImageView.INVISIBLE){
                return true;}
                break;
            default:return false;
        }
        return false;
    }

    /**
     * Returns an empty string unless the year has at least four characters and day and month are
     * filled in. Day and month must be numeric or parseInt throws. Example: day "5", month "3",
     * year "1990" gives "1990-03-05" for the request and "05/03/1990" for display.
     */
    private String verificarFecha( boolean getDatafyApi ){
        // arma la fecha con dia y mes a dos digitos: aaaa-mm-dd o dd/mm/aaaa

        String fAnho =anhoValue.getText().toString();
        String fMes =mesValue.getText().toString();
        String fDia =diaValue.getText().toString();
        String fecha="";
            if(!fAnho.isEmpty() && fAnho.length() >= 4 && !fMes.isEmpty() && !fDia.isEmpty() ){
                int dia = Integer.parseInt(diaValue.getText().toString());
                int mes = Integer.parseInt(mesValue.getText().toString());
                String diaTexto;
                String mesTexto;
                    if(dia < 10)
                    {diaTexto = "0"+diaValue.getText().toString();}
                    else
                    {diaTexto = diaValue.getText().toString();}
                    if(mes < 10)
                    {mesTexto = "0"+mesValue.getText().toString();}
                    else
                    {mesTexto = mesValue.getText().toString();}
                if(getDatafyApi){
                    fecha = fAnho+"-"+mesTexto+"-"+diaTexto;}
                else{
                    fecha = diaTexto+"/"+mesTexto+"/"+fAnho;
                }
            }
        return fecha;
    }

    /**
     * Enables or disables each child of the group one by one.
     */
    private void habilitarTipoDoc(boolean habilitar){
        for(int i = 0; i < tipoDocRadioGroup.getChildCount(); i++){
            tipoDocRadioGroup.getChildAt(i).setEnabled(habilitar);
        }
    }

    /**
     * Clears both icons before the call so no earlier result is shown while it runs; an empty
     * agent stays unchecked. The activate button is re-evaluated right away and again when the
     * answer arrives.
     */
    private void validarAgente(){
        String agente = agenteValue.getText().toString();
        if(agente.isEmpty()) {
            setearValidacion("AGENTE", false, false);
        } else {
            setearValidacion("AGENTE", false, false);
            agenteProgress.setVisibility(ProgressBar.VISIBLE);

            new ValidarAgenteTask(respuestaWs -> {
            agenteProgress.setVisibility(ProgressBar.INVISIBLE);
            // A null answer, a null code or any code other than "0" is a rejection. The server's
            // message is used when present, otherwise the generic failure text.
            if(respuestaWs == null || respuestaWs.getCodigo() == null || respuestaWs.getCodigo().compareTo("0") != 0){
            setearValidacion("AGENTE", false, true);
            String failMessage = activity.getResources().getString(R.string.dialog_fallo_respuesta);
            if(respuestaWs != null && respuestaWs.getMensaje() != null){
            failMessage = respuestaWs.getMensaje();
            }
            final String finalFailMessage = failMessage;
            mostrarMensajeErrorValidacion(agenteRechazado,finalFailMessage);
            }else{
            setearValidacion("AGENTE", true, false);
            }
            validarActivarButton();
            }).execute(agente);
        }
        validarActivarButton();
    }

    /**
     * params must hold, in order, street id, code, name and type; fewer than four values throws.
     */
    private void ingresarNumeroCalle(String... params) {
        final String idCalle = params[0];
        final String codCalle = params[1];
        final String nombreCalle = params[2];
        final String tipoCalle = params[3];
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_home_number);
        dialog.setTitle("Ingresar el Numero de la Calle");
        dialog.setCancelable(true);

        TextView tvEven = (TextView) dialog.findViewById(R.id.evenSides);
        if(es1>0 && es2>0 ){
            tvEven.setText("N\u00fameros Par: " + String.valueOf(es1) + " - " + String.valueOf(es2));
        }else{
            tvEven.setVisibility(View.GONE);
        }

        TextView tvOdd = (TextView) dialog.findViewById(R.id.oddSides);
        if(os1>0 && os2>0 ){
            tvOdd.setText("N\u00fameros Impar: " + String.valueOf(os1) + " - " + String.valueOf(os2));
        }else{
            tvOdd.setVisibility(View.GONE);
        }

        TextView tvDoubleParity = (TextView) dialog.findViewById(R.id.doubleParity);
        if(dp1>0 && dp2>0 ){
            tvDoubleParity.setText("Doble Paridad: " + String.valueOf(dp1) + " - " + String.valueOf(dp2));
        }else{
            tvDoubleParity.setVisibility(View.GONE);
        }

        TextView dialogLabel = (TextView) dialog.findViewById(R.id.nombreCalleDialog);
        // Shows the code first and then the id.
        dialogLabel.setText(codCalle + " - " + idCalle);
        final EditText edtNumberValue = (EditText) dialog.findViewById(R.id.street_number);
        edtNumberValue.requestFocus();
        Button aceptarButton = (Button) dialog.findViewById(R.id.button_aceptar);
        // if button is clicked, close the custom dialog
        aceptarButton.setOnClickListener(v -> {
        // A house number is required before the geographic address lookup runs; the dialog stays
        // open until one is entered.
        if(!edtNumberValue.getText().toString().isEmpty()) {
            direccionGeograficaTask dgTask = new direccionGeograficaTask();
            dgTask.execute(idCalle, codCalle, nombreCalle, tipoCalle, edtNumberValue.getText().toString());
            Utils.hideKeyboardFragment(getContext(), getView());
            dialog.dismiss();
        } else {
            Toast.makeText(getContext(), "Debe Ingresar un numero de Casa", Toast.LENGTH_SHORT).show();
        }
        });

        Button cancelarButton = (Button) dialog.findViewById(R.id.button_cancelar);
        // if button is clicked, close the custom dialog
        cancelarButton.setOnClickListener(v -> {
        // Cancelling repeats the street search for the current address text without the progress
        // indicator.
        showProgress = false;
        new buscarCallesTask().execute(direccionValue.getText().toString());
        dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Clears only the shown coordinates, department and city. latitud and longitud keep their
     * values.
     */
    private void limpiarCampos(){
        coordXValue.setText("");
        coordYValue.setText("");
        deptoValue.setText("");
        ciudadValue.setText("");
        fechaReservaLabel.setVisibility(View.GONE);
        contenedorFechaReserva.setVisibility(View.GONE);
    }

	/**
	 * Writes today's date in dd-MM-yyyy, the same pattern fechaFormat parses. It also refreshes
	 * calendar as a side effect.
	 */
	public void getFechaActual(){
		calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
		String fechaActual = simpleDateFormat.format(calendar.getTime());
		
		fechaReservaValue.setText(fechaActual);
	}

	/**
	 * Parses a dd-MM-yyyy string and re-emits it in the given pattern. If parsing fails, the
	 * current date is formatted instead, so the result is never empty. SimpleDateFormat is lenient
	 * by default, so an out-of-range day rolls into the next month rather than failing.
	 */
	private String fechaFormat(String fecha, String formato){
		Date fecha2 = new Date();
		try {
			fecha2=new SimpleDateFormat("dd-MM-yyyy").parse(fecha);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return new SimpleDateFormat(formato).format(fecha2);
	}

	/**
	 * Converts yyyy-MM-dd to dd-MM-yyyy. As in fechaFormat, unparsable input yields today's date.
	 */
	private String fechaFormatNacimiento(String fecha){
		Date fecha2 = new Date();
		try {
			fecha2=new SimpleDateFormat("yyyy-MM-dd").parse(fecha);
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		return new SimpleDateFormat("dd-MM-yyyy").format(fecha2);
	}

	/**
	 * Confirming resets the agenda query counter and hides the previously assigned date and time
	 * slot before asking for a new reservation. tipoSusElegido and susActivaElegida must be
	 * non-null by then.
	 */
	private void cambiarFechaReserva(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Agendar Citas");
		builder.setTitle("Desea cambiar la fecha de Reserva?");
		builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
                vecesConsultaAgenda = 0;
				fechaAsignadaLabel.setVisibility(View.GONE);
				fechaAsignadaValue.setVisibility(View.GONE);
				
				franjaHorariaLabel.setVisibility(View.GONE);
				franjaHorariaValue.setVisibility(View.GONE);
				
				// Without a reservation date no request is sent, and the user is asked to complete
				// the data.
				if (!fechaReservaValue.getText().toString().isEmpty()) {
					new reservaTask().execute(tipoSusElegido.getEspecificacionId(),susActivaElegida.getSuscripcionId(), comboIdReserva,fechaReservaValue.getText().toString());
				}
				else
					Utils.mostrarToast("Favor ingresar todos los datos");
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Utils.mostrarToast("No se cambio la fecha");
				dialog.dismiss();
				
			}
		});
		builder.show();
	}

    /**
     * Removes accents by decomposing to NFD and dropping the combining marks, so "Asunción"
     * becomes "Asuncion". A null input returns null.
     */
    private String serializaText(String pDescripcionbarrio){
        String serializado=pDescripcionbarrio==null?null:pDescripcionbarrio;
        if(serializado!=null){
            serializado = Normalizer.normalize(serializado, Normalizer.Form.NFD);
            serializado = serializado.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        }
        return serializado;
    }

    /**
     * For each side list (even, odd, double parity) this keeps the lowest start number and the
     * highest end number across all its ranges. Ranges 50-120 and 100-198 give 50 and 198. An
     * empty list gives 0 and 0. A number that is not an integer throws NumberFormatException.
     */
    private void calculateValues(){
        if(comboElegidoCallles.getNumberRanges().getEvenSides().size()!=0){
            int nuevoValor1 = Integer.parseInt( comboElegidoCallles.getNumberRanges().getEvenSides().get(0).getNumber());
            int nuevoValor2 = Integer.parseInt( comboElegidoCallles.getNumberRanges().getEvenSides().get(0).getNumberLast());

            // Element 0 already seeded both values, so only i > 0 is compared.
            for (int i = 0; i < comboElegidoCallles.getNumberRanges().getEvenSides().size(); i++) {
               if(i>0){
                   if(Integer.parseInt( comboElegidoCallles.getNumberRanges().getEvenSides().get(i).getNumberLast())> nuevoValor2)
                       nuevoValor2=Integer.parseInt( comboElegidoCallles.getNumberRanges().getEvenSides().get(i).getNumberLast());
                   if(Integer.parseInt( comboElegidoCallles.getNumberRanges().getEvenSides().get(i).getNumber())< nuevoValor1)
                       nuevoValor1=Integer.parseInt( comboElegidoCallles.getNumberRanges().getEvenSides().get(i).getNumber());
               }
            }
            es1=nuevoValor1;
            es2=nuevoValor2;
        }else{
            es1=0;
            es2=0;
        }
        if(comboElegidoCallles.getNumberRanges().getOddSides().size()!=0){
            int nuevoValor1 = Integer.parseInt( comboElegidoCallles.getNumberRanges().getOddSides().get(0).getNumber());
            int nuevoValor2 = Integer.parseInt( comboElegidoCallles.getNumberRanges().getOddSides().get(0).getNumberLast());

            for (int i = 0; i < comboElegidoCallles.getNumberRanges().getOddSides().size(); i++) {
                if(i>0){
                    if(Integer.parseInt( comboElegidoCallles.getNumberRanges().getOddSides().get(i).getNumberLast())> nuevoValor2)
                        nuevoValor2=Integer.parseInt( comboElegidoCallles.getNumberRanges().getOddSides().get(i).getNumberLast());
                    if(Integer.parseInt( comboElegidoCallles.getNumberRanges().getOddSides().get(i).getNumber())< nuevoValor1)
                        nuevoValor1=Integer.parseInt( comboElegidoCallles.getNumberRanges().getOddSides().get(i).getNumber());
                }
            }
            os1=nuevoValor1;
            os2=nuevoValor2;
        }else{
            os1=0;
            os2=0;
        }
        if(comboElegidoCallles.getNumberRanges().getDoubleParity().size()!=0){
            int nuevoValor1 = Integer.parseInt( comboElegidoCallles.getNumberRanges().getDoubleParity().get(0).getNumber());
            int nuevoValor2 = Integer.parseInt( comboElegidoCallles.getNumberRanges().getDoubleParity().get(0).getNumberLast());

            for (int i = 0; i < comboElegidoCallles.getNumberRanges().getDoubleParity().size(); i++) {
                if(i>0){
                    if(Integer.parseInt( comboElegidoCallles.getNumberRanges().getDoubleParity().get(i).getNumberLast())> nuevoValor2)
                        nuevoValor2=Integer.parseInt( comboElegidoCallles.getNumberRanges().getDoubleParity().get(i).getNumberLast());
                    if(Integer.parseInt( comboElegidoCallles.getNumberRanges().getDoubleParity().get(i).getNumber())< nuevoValor1)
                        nuevoValor1=Integer.parseInt( comboElegidoCallles.getNumberRanges().getDoubleParity().get(i).getNumber());
                }
            }
            dp1=nuevoValor1;
            dp2=nuevoValor2;
        }else{
            dp1=0;
            dp2=0;
        }

    }

	/**
	 * DTH flow: the street search and the department spinner are hidden, and the department is
	 * shown as read-only text. The non-DTH flow is the reverse.
	 */
	private void mostrarDeptoyCalle(){
		if(esDth){
            direccionLabel.setVisibility(View.GONE);
			direccionValue.setVisibility(View.GONE);
			btnbuscarcalles.setVisibility(View.GONE);
            departamentoLabel.setVisibility(View.GONE);
            combosSpinnerDepartamentos.setVisibility(View.GONE);
            tipoEstructuraLabel.setVisibility(View.VISIBLE);
            combosSpinnerTipoEstructura.setVisibility(View.VISIBLE);
			deptoValue.setVisibility(View.VISIBLE);
            deptoLabel.setVisibility(View.VISIBLE);
		}else{
            departamentoLabel.setVisibility(View.VISIBLE);
            tipoEstructuraLabel.setVisibility(View.VISIBLE);
            combosSpinnerDepartamentos.setVisibility(View.VISIBLE);
            combosSpinnerTipoEstructura.setVisibility(View.VISIBLE);
			direccionLabel.setVisibility(View.VISIBLE);
			direccionValue.setVisibility(View.VISIBLE);
			btnbuscarcalles.setVisibility(View.VISIBLE);
			deptoValue.setVisibility(View.GONE);
			deptoLabel.setVisibility(View.GONE);
		}
	}

    /**
     * This only hides the optional contacts 2 and 3 when the switch is off. Nothing here makes
     * them visible again when it is on.
     */
    public void mostrarContacto3() {
        if(!show_contacto_opcionales.isChecked()){
            nomContacto3Label.setVisibility(View.GONE);
            nomContacto3Value.setVisibility(View.GONE);
            nomContacto3Aceptado.setVisibility(View.GONE);
            nomContacto3Rechazado.setVisibility(View.GONE);
            contenedorTelefono3.setVisibility(View.GONE);
            nomContacto2Label.setVisibility(View.GONE);
            nomContacto2Value.setVisibility(View.GONE);
            nomContacto2Aceptado.setVisibility(View.GONE);
            nomContacto2Rechazado.setVisibility(View.GONE);
            contenedorTelefono2.setVisibility(View.GONE);
        }
    }

    /**
	 * Metodo para limpiar campos de pantalla
	 * @param tipoEstructura
	 */
	public void limpiarPantalla(boolean tipoEstructura) {
		// obtenerTipoEstructura is asynchronous, so the fields below are cleared before it
		// returns. This branch always clears the coordinates and ignores limpiarCoordenas.
		if(tipoEstructura){
			new obtenerTipoEstructura().execute();
			if(comboElegidoTipoEstructura!=null){
				contenedorCalles.setVisibility(View.GONE);
				contenedorCalles2.setVisibility(View.GONE);
				contenedorNumeroCalle.setVisibility(View.GONE);
				numeroCalleLabel.setVisibility(View.GONE);
				coordXValue.getText().clear();
				coordYValue.getText().clear();
				barrioValue.setText("");
				ciudadValue.setText("");
                deptoValue.setText("");
                direccionDthValue.setText("");
			}
		}
		else{
			if(comboElegidoEdificioShopping!=null){
				contenedorCalles.setVisibility(View.GONE);
				contenedorCalles2.setVisibility(View.GONE);
				contenedorNumeroCalle.setVisibility(View.GONE);
				numeroCalleLabel.setVisibility(View.GONE);
                // The coordinates survive a single clear when limpiarCoordenas was set to false.
                // The flag is then reset to true, so the next clear removes them.
                if(limpiarCoordenas) {
                    coordXValue.getText().clear();
                    coordYValue.getText().clear();
                }
                limpiarCoordenas=true;
				barrioValue.setText("");
				ciudadValue.setText("");
                deptoValue.setText("");
                direccionDthValue.setText("");
                direccionDthAceptado.setVisibility(View.GONE);
                direccionDthRechazado.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * limpiarPantalla(false) only clears the fields while comboElegidoEdificioShopping is
	 * non-null. It must therefore run before that field is set to null below.
	 */
	public void limpiarPantallaTipoEstructura(){
		limpiarPantalla(false);
		contenedorListadoEstructura.setVisibility(View.GONE);
		estructuraValue.setVisibility(View.GONE);
		estructuraValue.getText().clear();
		listadoEstructuraLabel.setVisibility(View.GONE);
		btnBuscarEstructura.setVisibility(View.GONE);
		contenedorListadoTipoEstructura.setVisibility(View.GONE);
		edificioShoppingLabel.setVisibility(View.GONE);
		combosSpinnerListadoTipoEstructura.setVisibility(View.GONE);
		comboElegidoEdificioShopping=null;
	}

	/**
	 * Pais entre 1-3 caracteres numericos
	 * @param nombre
	 */
	private boolean isValidCodiPais(String nombre) {
		// One to three digits with no leading zero: "12" matches, "012" does not. A null argument
		// throws NullPointerException in matcher.
		return Pattern.compile("^[1-9][0-9]{0,2}$$").matcher(nombre)
				.matches();
	}

	/**
	 * Area entre 1-4 caracteres numericos
	 * @param nombre
	 */
	private boolean isValidCodiArea(String nombre) {
		// One to four digits with no leading zero.
		return Pattern.compile("^[1-9][0-9]{0,3}$").matcher(nombre)
				.matches();
	}

	/**
	 * Numero Telefono entre 6-8 caracteres numericos
	 * @param nombre
	 */
	private boolean isValidNum(String nombre) {
		// Six to eight digits, the first one non-zero: "981234" matches, "081234" does not.
		return Pattern.compile("^[1-9][0-9]{5,7}$").matcher(nombre)
				.matches();
	}

    /*
     * Fragment that collects contact phone numbers. Each number is entered through a validating dialog
     * and appended to one of four lists, each shown by its own spinner.
     */
    /**
     * Shows the dialog for one contact slot. posicion 0 to 3 picks which list and spinner receive
     * the result; any other value stores nothing. The number is stored only when the flags for the
     * chosen phone type are all true.
     */
    private void mostrarDialogoTelefono(int posicion) {
        // Obtenemos las referencias de los elementos
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // No parent root here, because the dialog attaches the view itself through setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_number, null);
        // Contacto del Cliente
        Spinner spinnerTipoMedio = view.findViewById(R.id.spinner_tipo_medio_contacto);
        List<String> valoresMedioContacto = new ArrayList<>();
        // Slot 0 offers only a mobile number. The other slots offer fixed, foreign and mobile, and
        // the first entry in the list is the one pre-selected.
        if (posicion == 0) {
            valoresMedioContacto.add("TELEFONO CELULAR");
        } else {
            valoresMedioContacto.add("TELEFONO FIJO");
            valoresMedioContacto.add("TELEFONO EXTRANJERO");
            valoresMedioContacto.add("TELEFONO CELULAR");
        }
        spinnerTipoMedio.setAdapter(new MedioContactoAdapter(getActivity(), valoresMedioContacto));
        // Campos referentes a encabezado del N° de Contacto del contacto CONTACTO
        TextView textViewNumeroContacto = view.findViewById(R.id.numcontacto_label_verificacion);
        LinearLayout linearLayoutNumeroContacto = view.findViewById(R.id.linear_contacto1);
        // Campos referentes a Codigo de Pais del N° de Contacto del contacto CONTACTO
        TextView textViewCodigoPaisContacto = view.findViewById(R.id.cod_pais_contacto_label_verificacion);
        EditText editTextCodigoPaisContacto = view.findViewById(R.id.cod_pais_contacto_verificacion);
        ImageView imageViewCodigoPaisContactoAceptado = view.findViewById(R.id.cod_pais_contacto_aceptado_verificacion);
        ImageView imageViewCodigoPaisContactoRechazado = view.findViewById(R.id.cod_pais_contacto_rechazado_verificacion);
        // Campos referentes a Codigo de Area del N° de Contacto del contacto CONTACTO
        TextView textViewCodigoAreaContacto = view.findViewById(R.id.cod_area_contacto_label_verificacion);
        EditText editTextCodigoAreaContacto = view.findViewById(R.id.cod_area_contacto_verificacion);
        ImageView imageViewCodigoAreaContactoAceptado = view.findViewById(R.id.cod_area_contacto_aceptado_verificacion);
        ImageView imageViewCodigoAreaContactoRechazado = view.findViewById(R.id.cod_area_contacto_rechazado_verificacion);
        // Campos referentes al propio Numero del N° de Contacto del contacto CONTACTO
        TextView textViewNumeroPropioContacto = view.findViewById(R.id.numero_contacto_label_verificacion);
        EditText editTextNumeroPropioContacto = view.findViewById(R.id.numero_contacto_verificacion);
        ImageView imageViewNumeroPropioContactoAceptado = view.findViewById(R.id.numero_contacto_aceptado_verificacion);
        ImageView imageViewNumeroPropioContactoRechazado = view.findViewById(R.id.numero_contacto_rechazado_verificacion);
        // Contactos de Contacto del contacto CONTACTO
        EditText editTextDdnContacto = view.findViewById(R.id.ddncontacto_verificacion);
        EditText editTextNumContacto = view.findViewById(R.id.numcontacto_verificacion);
        // Declaramos las bandeja de seteo de valores
        telefonoExtranjero = false;
        telefonoCelular = false;
        // Nro Extranjero
        codPaisVal = false;
        codAreaVal = false;
        nroVal = false;
        // Nro Particular
        validarNro = false;
        allowDdn = false;
        allowNum = false;
        // Nro Celular
        validarNroCelu = false;
        allowDdnCelu = false;
        allowNumCelu = false;
        // Seteamos los eventos para manejar los objetos de la UI del formulario
        spinnerTipoMedio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Obtenemos el nombre del elemento seleccionado
                valorElegidoContacto = valoresMedioContacto.get(position);
                if (valorElegidoContacto.equalsIgnoreCase("TELEFONO FIJO")) {
                    textViewNumeroContacto.setVisibility(View.VISIBLE);
                    linearLayoutNumeroContacto.setVisibility(View.VISIBLE);
                    textViewCodigoPaisContacto.setVisibility(View.GONE);
                    textViewCodigoAreaContacto.setVisibility(View.GONE);
                    textViewNumeroPropioContacto.setVisibility(View.GONE);
                    editTextCodigoPaisContacto.setVisibility(View.GONE);
                    editTextCodigoAreaContacto.setVisibility(View.GONE);
                    editTextNumeroPropioContacto.setVisibility(View.GONE);
                    imageViewCodigoPaisContactoAceptado.setVisibility(View.GONE);
                    imageViewCodigoAreaContactoAceptado.setVisibility(View.GONE);
                    imageViewNumeroPropioContactoAceptado.setVisibility(View.GONE);
                    imageViewCodigoPaisContactoRechazado.setVisibility(View.GONE);
                    imageViewCodigoAreaContactoRechazado.setVisibility(View.GONE);
                    imageViewNumeroPropioContactoRechazado.setVisibility(View.GONE);

                    // Clearing fires the text watchers with empty text. That shows the "Debe
                    // Ingresar" errors and drops the ddn and number flags again, so switching type
                    // forces re-entry.
                    editTextDdnContacto.getText().clear();
                    editTextNumContacto.getText().clear();

                    telefonoExtranjero = false;
                    telefonoCelular = false;

                    validarNro = false;
                    allowDdn = false;
                    allowNum = false;

                    validarNroCelu = false;
                    allowDdnCelu = false;
                    allowNumCelu = false;
                } else if (valorElegidoContacto.equalsIgnoreCase("TELEFONO CELULAR")) {
                    textViewNumeroContacto.setVisibility(View.VISIBLE);
                    linearLayoutNumeroContacto.setVisibility(View.VISIBLE);
                    textViewCodigoPaisContacto.setVisibility(View.GONE);
                    textViewCodigoAreaContacto.setVisibility(View.GONE);
                    textViewNumeroPropioContacto.setVisibility(View.GONE);
                    editTextCodigoPaisContacto.setVisibility(View.GONE);
                    editTextCodigoAreaContacto.setVisibility(View.GONE);
                    editTextNumeroPropioContacto.setVisibility(View.GONE);
                    imageViewCodigoPaisContactoAceptado.setVisibility(View.GONE);
                    imageViewCodigoAreaContactoAceptado.setVisibility(View.GONE);
                    imageViewNumeroPropioContactoAceptado.setVisibility(View.GONE);
                    imageViewCodigoPaisContactoRechazado.setVisibility(View.GONE);
                    imageViewCodigoAreaContactoRechazado.setVisibility(View.GONE);
                    imageViewNumeroPropioContactoRechazado.setVisibility(View.GONE);

                    editTextDdnContacto.getText().clear();
                    editTextNumContacto.getText().clear();

                    telefonoExtranjero = false;
                    telefonoCelular = true;

                    validarNro = false;
                    allowDdn = false;
                    allowNum = false;
                    validarNroCelu = false;
                    allowDdnCelu = false;
                    allowNumCelu = false;
                } else {
                    // Foreign mode does not clear the country, area or number fields or their
                    // flags. Values typed before switching away and back keep their earlier
                    // validity.
                    textViewNumeroContacto.setVisibility(View.GONE);
                    linearLayoutNumeroContacto.setVisibility(View.GONE);
                    textViewCodigoPaisContacto.setVisibility(View.VISIBLE);
                    textViewCodigoAreaContacto.setVisibility(View.VISIBLE);
                    textViewNumeroPropioContacto.setVisibility(View.VISIBLE);
                    editTextCodigoPaisContacto.setVisibility(View.VISIBLE);
                    editTextCodigoAreaContacto.setVisibility(View.VISIBLE);
                    editTextNumeroPropioContacto.setVisibility(View.VISIBLE);
                    telefonoExtranjero = true;
                    telefonoCelular = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        editTextCodigoPaisContacto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String postal = editTextCodigoPaisContacto.getText().toString();
                if (!postal.isEmpty()) {
                    // A leading 0 empties the whole field, not just the digit. The clear re-enters
                    // this watcher with empty text, which marks the code invalid.
                    if (postal.substring(0, 1).equalsIgnoreCase("0")) {
                        editTextCodigoPaisContacto.getText().clear();
                        Utils.mostrarToast("No se puede ingresar el valor 0");
                    } else {
                        if (!isValidCodiPais(postal)) {
                            editTextCodigoPaisContacto.setError("Codigo País incorrecto");
                            codPaisVal = false;
                        } else {
                            editTextCodigoPaisContacto.setError(null);
                            codPaisVal = true;
                        }
                    }
                } else {
                    editTextCodigoPaisContacto.setError("Codigo País incorrecto");
                    codPaisVal = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // onTextChanged never fires for a field the user leaves without typing. Checking on focus
        // loss flags an empty code as invalid too.
        editTextCodigoPaisContacto.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String postal = editTextCodigoPaisContacto.getText().toString();
                if (!postal.isEmpty() && isValidCodiPais(postal)) {
                    editTextCodigoPaisContacto.setError(null);
                    codPaisVal = true;
                } else {
                    editTextCodigoPaisContacto.setError("Codigo País incorrecto");
                    codPaisVal = false;
                }
            }
        });
        editTextCodigoAreaContacto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String postal = editTextCodigoAreaContacto.getText().toString();
                if (!postal.isEmpty()) {
                    // Same leading-zero rule as the country code. Clearing re-enters the watcher
                    // and sets codAreaVal to false.
                    if (postal.substring(0, 1).equalsIgnoreCase("0")) {
                        editTextCodigoAreaContacto.getText().clear();
                        Utils.mostrarToast("No se puede ingresar el valor 0");
                    } else {
                        if (!isValidCodiArea(postal)) {
                            editTextCodigoAreaContacto.setError("Codigo Area incorrecto");
                            codAreaVal = false;
                        } else {
                            editTextCodigoAreaContacto.setError(null);
                            codAreaVal = true;
                        }
                    }
                } else {
                    editTextCodigoAreaContacto.setError("Codigo Area incorrecto");
                    codAreaVal = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editTextCodigoAreaContacto.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String postal = editTextCodigoAreaContacto.getText().toString();
                if (!postal.isEmpty() && isValidCodiArea(postal)) {
                    editTextCodigoAreaContacto.setError(null);
                    codAreaVal = true;
                } else {
                    editTextCodigoAreaContacto.setError("Codigo Area incorrecto");
                    codAreaVal = false;
                }
            }
        });
        editTextNumeroPropioContacto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The number itself has no leading-zero rule; only isValidNum decides.
                String postal = editTextNumeroPropioContacto.getText().toString();
                if (!postal.isEmpty()) {
                    if (!isValidNum(postal)) {
                        editTextNumeroPropioContacto.setError("Longitud minima debe ser de 6 digitos");
                        nroVal = false;
                    } else {
                        editTextNumeroPropioContacto.setError(null);
                        nroVal = true;
                    }
                } else {
                    editTextNumeroPropioContacto.setError("Longitud minima debe ser de 6 digitos");
                    nroVal = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Re-checks when focus leaves, so an untouched empty field still shows the error.
        editTextNumeroPropioContacto.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String postal = editTextNumeroPropioContacto.getText().toString();
                if (!postal.isEmpty() && isValidNum(postal)) {
                    editTextNumeroPropioContacto.setError(null);
                    nroVal = true;
                } else {
                    editTextNumeroPropioContacto.setError("Longitud minima debe ser de 6 digitos");
                    nroVal = false;
                }
            }
        });
        editTextDdnContacto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String postal = editTextDdnContacto.getText().toString();
                if (!postal.isEmpty()) {
                    // A leading 0 clears the field and re-enters this watcher with empty text.
                    if (postal.substring(0, 1).equalsIgnoreCase("0")) {
                        editTextDdnContacto.getText().clear();
                        Utils.mostrarToast("No se puede ingresar el valor 0");
                        return;
                    }
                    // In fixed mode a ddn is rejected if it looks like a mobile prefix. Any other
                    // non-empty value passes.
                    if (!telefonoCelular) {
                        // matches() must cover the whole string, so this accepts exactly three
                        // digits: 9, then 6 to 9, then 1 to 9. For example "981" matches, while
                        // "98", "951" and "9810" do not.
                        if (postal.matches("^(9)([6-9]{1})([1-9]{1})")) {
                            editTextDdnContacto.setError("Debe Ingresar un valor de ddn valido");
                            validarNro = false;
                            allowDdn = false;
                        } else {
                            allowDdn = true;
                            validarNro = true;
                        }
                    } else {
                        // In mobile mode the ddn must be that three-digit mobile pattern.
                        if (!postal.matches("^(9)([6-9]{1})([1-9]{1})") && telefonoCelular) {
                            editTextDdnContacto.setError("Debe Ingresar un valor de ddn valido");
                            validarNroCelu = false;
                            allowDdnCelu = false;
                        } else if (telefonoCelular) {
                            allowDdnCelu = true;
                            validarNroCelu = true;
                        } else {
                            allowDdn = true;
                            validarNro = true;
                        }
                    }
                } else {
                    // Only the flags for the current mode are dropped; the other mode's flags are
                    // left as they were.
                    editTextDdnContacto.setError("Debe Ingresar un valor de ddn");
                    if (telefonoCelular) {
                        allowDdnCelu = false;
                        validarNroCelu = false;
                    } else {
                        allowDdn = false;
                        validarNro = false;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same rules as the text watcher, applied when focus leaves so an empty, untouched ddn is
        // flagged.
        editTextDdnContacto.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String postal = editTextDdnContacto.getText().toString();
                if (postal.isEmpty()) {
                    editTextDdnContacto.setError("Debe Ingresar un valor de ddn");
                    if (telefonoCelular) {
                        allowDdnCelu = false;
                        validarNroCelu = false;
                    } else {
                        allowDdn = false;
                        validarNro = false;
                    }
                } else {
                    if (!telefonoCelular) {
                        if (postal.matches("^(9)([6-9]{1})([1-9]{1})")) {
                            editTextDdnContacto.setError("Debe Ingresar un valor de ddn valido");
                            validarNro = false;
                            allowDdn = false;
                        } else {
                            allowDdn = true;
                            validarNro = true;
                        }
                    } else {
                        if (!postal.matches("^(9)([6-9]{1})([1-9]{1})") && telefonoCelular) {
                            editTextDdnContacto.setError("Debe Ingresar un valor de ddn valido");
                            validarNroCelu = false;
                            allowDdnCelu = false;
                        } else if (telefonoCelular) {
                            allowDdnCelu = true;
                            validarNroCelu = true;
                        } else {
                            allowDdn = true;
                            validarNro = true;
                        }
                    }
                }
            }
        });
        editTextNumContacto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String postal = editTextNumContacto.getText().toString();
                if (!postal.isEmpty()) {
                    if (!telefonoCelular) {
                        // Fixed line: the ddn must already have passed and the number must have at
                        // least 5 characters. For example ddn "21" with "12345" passes, and "1234"
                        // fails.
                        if (validarNro && postal.length() >= 5) {
                            editTextNumContacto.setError(null);
                            allowNum = true;
                        } else {
                            editTextNumContacto.setError("Debe Ingresar un número valido");
                            allowNum = false;
                        }
                    } else {
                        // Mobile: the ddn must already have passed and the number must be exactly
                        // 6 characters. For example "981" with "123456" passes, while "12345" and
                        // "1234567" fail.
                        if (validarNroCelu && postal.length() == 6) {
                            editTextNumContacto.setError(null);
                            allowNumCelu = true;
                        } else {
                            editTextNumContacto.setError("Debe Ingresar un número valido");
                            if (telefonoCelular) {
                                allowNumCelu = false;
                            } else {
                                allowNum = false;
                            }
                        }
                    }
                } else {
                    editTextNumContacto.setError("Debe Ingresar un número valido");
                    if (telefonoCelular) {
                        allowNumCelu = false;
                    } else {
                        allowNum = false;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editTextNumContacto.setOnFocusChangeListener((v, hasFocus) -> {
            // The text is read on every focus change, but the checks run only when focus leaves.
            String postal = editTextNumContacto.getText().toString();
            if (!hasFocus) {
                if (!telefonoCelular) {
                    if (validarNro && postal.length() >= 5) {
                        editTextNumContacto.setError(null);
                        allowNum = true;
                    } else {
                        editTextNumContacto.setError("Debe Ingresar un número valido");
                        allowNum = false;
                    }
                } else {
                    if (validarNroCelu && postal.length() == 6) {
                        editTextNumContacto.setError(null);
                        allowNumCelu = true;
                    } else {
                        editTextNumContacto.setError("Debe Ingresar un número valido");
                        if (telefonoCelular) {
                            allowNumCelu = false;
                        } else {
                            allowNum = false;
                        }
                    }
                }
            }
        });

        // Seteamos la vista/layout con el AlertDialog.Builder
        builder.setView(view);
        // Crear un boton y ponerle texto
        builder.setPositiveButton("Aceptar", (dialog, id) -> {

        });
        builder.setNegativeButton("Cancelar", (dialog, id) -> {

        });

        // Creamos el objeto AlertDialog
        AlertDialog dialog = builder.create();

        // The click handlers are replaced once the dialog is shown, because getButton returns the
        // buttons only after that point. The replacement also stops the default auto-dismiss, so
        // the dialog stays open while the input is invalid.
        dialog.setOnShowListener(dialogInterface -> {

            // Capturamos el boton apenas se crea
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            // Configuramos el listener (escuchador) para el boton positivo
            positiveButton.setOnClickListener(v -> {

                // Validamos el formulario, dependiendo el tipo de telefono ingresado
                if (telefonoExtranjero) {
                    // Foreign numbers are checked only by the country, area and number flags; the
                    // ddn and number fields are hidden in this mode.
                    if (codPaisVal && codAreaVal && nroVal) {
                        VerificacionContacto vContacto = new VerificacionContacto();
                        vContacto.setTipoMedioContacto("TELEFONOEXTRANJERO");
                        vContacto.setClaseMedioContacto("TELEFONO");
                        vContacto.setEstado("");
                        CaracteristicaVerificacionContacto caVerificacionContacto = new CaracteristicaVerificacionContacto();
                        caVerificacionContacto.setCodigoPais(editTextCodigoPaisContacto.getText().toString());
                        caVerificacionContacto.setCodigoArea(editTextCodigoAreaContacto.getText().toString());
                        // The ddn for a foreign number is country code followed by area code as
                        // text. For example "54" and "11" give "5411".
                        caVerificacionContacto.setDdn(editTextCodigoPaisContacto.getText().toString() + editTextCodigoAreaContacto.getText().toString());
                        caVerificacionContacto.setNumero(editTextNumeroPropioContacto.getText().toString());
                        vContacto.setCaracteristicas(caVerificacionContacto);
                        // The new entry is appended last, so size - 1 selects the entry just added
                        // in that slot's spinner.
                        if (posicion == 0) {
                            telefonosList.add(vContacto);
                            telefonoSpinner.setSelection(telefonosList.size() - 1);
                        } else if (posicion == 1) {
                            telefonos1List.add(vContacto);
                            telefono1Spinner.setSelection(telefonos1List.size() - 1);
                        } else if (posicion == 2) {
                            telefonos2List.add(vContacto);
                            telefono2Spinner.setSelection(telefonos2List.size() - 1);
                        } else if (posicion == 3) {
                            telefonos3List.add(vContacto);
                            telefono3Spinner.setSelection(telefonos3List.size() - 1);
                        }
                        // The dialog closes only after a valid entry is stored. An invalid entry
                        // shows a toast and leaves the dialog open for correction.
                        dialog.dismiss();
                    } else {
                        Utils.mostrarToast("Favor Verificar nuevamente el nro ingresado");
                    }
                } else if (telefonoCelular) {
                    // Mobile entries keep only ddn and number; country and area are not set on
                    // this object.
                    if (allowDdnCelu && allowNumCelu) {
                        VerificacionContacto vContacto = new VerificacionContacto();
                        vContacto.setTipoMedioContacto("TELEFONOCELULAR");
                        vContacto.setClaseMedioContacto("TELEFONO");
                        vContacto.setEstado("");
                        CaracteristicaVerificacionContacto caVerificacionContacto = new CaracteristicaVerificacionContacto();
                        caVerificacionContacto.setDdn(editTextDdnContacto.getText().toString());
                        caVerificacionContacto.setNumero(editTextNumContacto.getText().toString());
                        vContacto.setCaracteristicas(caVerificacionContacto);
                        if (posicion == 0) {
                            telefonosList.add(vContacto);
                            telefonoSpinner.setSelection(telefonosList.size() - 1);
                        } else if (posicion == 1) {
                            telefonos1List.add(vContacto);
                            telefono1Spinner.setSelection(telefonos1List.size() - 1);
                        } else if (posicion == 2) {
                            telefonos2List.add(vContacto);
                            telefono2Spinner.setSelection(telefonos2List.size() - 1);
                        } else if (posicion == 3) {
                            telefonos3List.add(vContacto);
                            telefono3Spinner.setSelection(telefonos3List.size() - 1);
                        }
                        // Closes only on success, as in the foreign branch.
                        dialog.dismiss();
                    } else {
                        Utils.mostrarToast("Favor Verificar nuevamente el nro ingresado");
                    }
                } else {
                    // Both telefonoExtranjero and telefonoCelular are false, so this is the
                    // fixed-line case.
                    if (allowDdn && allowNum) {
                        VerificacionContacto vContacto = new VerificacionContacto();
                        vContacto.setTipoMedioContacto("TELEFONOFIJO");
                        vContacto.setClaseMedioContacto("TELEFONO");
                        vContacto.setEstado("");
                        CaracteristicaVerificacionContacto caVerificacionContacto = new CaracteristicaVerificacionContacto();
                        // Fixed-line entries store empty country and area codes explicitly, unlike
                        // mobile entries.
                        caVerificacionContacto.setCodigoPais("");
                        caVerificacionContacto.setCodigoArea("");
                        caVerificacionContacto.setDdn(editTextDdnContacto.getText().toString());
                        caVerificacionContacto.setNumero(editTextNumContacto.getText().toString());
                        vContacto.setCaracteristicas(caVerificacionContacto);
                        if (posicion == 0) {
                            telefonosList.add(vContacto);
                            telefonoSpinner.setSelection(telefonosList.size() - 1);
                        } else if (posicion == 1) {
                            telefonos1List.add(vContacto);
                            telefono1Spinner.setSelection(telefonos1List.size() - 1);
                        } else if (posicion == 2) {
                            telefonos2List.add(vContacto);
                            telefono2Spinner.setSelection(telefonos2List.size() - 1);
                        } else if (posicion == 3) {
                            telefonos3List.add(vContacto);
                            telefono3Spinner.setSelection(telefonos3List.size() - 1);
                        }
                        // Cerrar el dialogo
                        dialog.dismiss();
                    } else {
                        Utils.mostrarToast("Favor Verificar nuevamente el nro ingresado");
                    }
                }
            });
            // Replaced along with the positive button; it only closes the dialog and stores
            // nothing.
            negativeButton.setOnClickListener(v -> {
                // Cerrar el dialogo
                dialog.dismiss();
            });
        });
        // The show listener above runs from here, so the buttons are wired only after this call.
        dialog.show();
    }

    /*
     * Loads a client's phone and email contacts into spinners. Each list starts with a placeholder
     * entry at position 0, so real contacts begin at position 1.
     */
    private void mostrarDialogoEmailContactoCuenta() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_email, null);
        final EditText emailDialog = view.findViewById(R.id.email_value_dialog);
        builder.setView(view);
        // These no-op listeners are still needed. Without them the dialog creates no positive or
        // negative button, and getButton below would return null. The real handling is attached
        // once the dialog is shown.
        builder.setPositiveButton("Aceptar", (dialog, id) -> {

        });
        builder.setNegativeButton("Cancelar", (dialog, id) -> {
        });
        final AlertDialog dialog = builder.create();
        // The buttons are overridden so the dialog stays open while the input is invalid
        dialog.setOnShowListener(dialogInterface -> {
            // Buttons only exist after show(), which is why they are looked up inside the show
            // listener and not right after create().
            Button aceptarButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button cancelarButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            aceptarButton.setOnClickListener(view1 -> {
                String numero = emailDialog.getText().toString();
                if (numero.isEmpty()) {
                    emailDialog.setError("Ingrese un correo");
                } else if (!Utils.isValidEmail(numero)) {
                    emailDialog.setError("El correo ingresado no es válido");
                } else {
                    VerificacionContacto nuevoTelefono = new VerificacionContacto();
                    nuevoTelefono.setClaseMedioContacto("CORREO");
                    CaracteristicaVerificacionContacto caracteristica = new CaracteristicaVerificacionContacto();
                    caracteristica.setCorreo(numero);
                    nuevoTelefono.setCaracteristicas(caracteristica);
                    // Appends to the same list instance the email spinner was built from in
                    // listarCorreosTask, so correosList must already be loaded. The new entry has
                    // no medioContactoId, only its class and address. It becomes the last position
                    // and is selected.
                    correosList.add(nuevoTelefono);
                    correoSpinner.setSelection(correosList.size() - 1);
                    dialog.dismiss();
                }
            });
            cancelarButton.setOnClickListener(view12 -> {
                dialog.dismiss();
            });
        });
        dialog.show();
    }

    /**
     * Returns false while the configuration has not arrived. When verification is required, a
     * phone must be chosen; otherwise any state passes, even with nothing chosen.
     */
    private boolean verificarTelefono() {
        boolean isOk = false;
        if (respuestaWsConfiguracion != null) {
            if (Boolean.TRUE.equals(respuestaWsConfiguracion.getRequiereVerificacion())) {
                if (telefonoElegido != null) {
                    isOk = true;
                }
            } else {
                isOk = true;
            }
        }
        return isOk;
    }

    /**
     * Same rule as verificarTelefono, applied to the chosen email.
     */
    private boolean verificarMail() {
        boolean isOk = false;
        if (respuestaWsConfiguracion != null) {
            if (Boolean.TRUE.equals(respuestaWsConfiguracion.getRequiereVerificacion())) {
                if (correoElegido != null) {
                    isOk = true;
                }
            } else {
                isOk = true;
            }
        }
        return isOk;
    }

    // Selects the given phone in the first spinner, adding it to the list when it is not there yet
    private void setearContactoSuscripcion(VerificacionContacto nuevoTelefono) {
        // pos counts every entry, including the placeholder at index 0 and entries without an id.
        // That keeps it equal to the spinner position passed to setSelection.
        int pos = 0;
        boolean esta = false;
        if (telefonos1List == null) {
            return;
        }
        // With an id, a phone is only ever selected, never added. If no entry carries the same id,
        // the current selection is left untouched.
        if (nuevoTelefono.getMedioContactoId() != null) {
            for (VerificacionContacto telefono : telefonos1List) {
                if (telefono.getMedioContactoId() != null) {
                    if (telefono.getMedioContactoId().equals(nuevoTelefono.getMedioContactoId())) {
                        esta = true;
                        break;
                    }
                }
                pos++;
            }
            if (esta) {
                telefono1Spinner.setSelection(pos);
            }
        } else {
            // Without an id, a phone matches only when both ddn and numero are equal.
            for (VerificacionContacto telefono : telefonos1List) {
                if (telefono.getCaracteristicas().getDdn().equals(nuevoTelefono.getCaracteristicas().getDdn())
                        && telefono.getCaracteristicas().getNumero().equals(nuevoTelefono.getCaracteristicas().getNumero())) {
                    esta = true;
                    break;
                }
                pos++;
            }
            if (esta) {
                telefono1Spinner.setSelection(pos);
            } else {
                // The copy takes only type, class, state, country code, area code, ddn and number.
                // It has no medioContactoId, so a later call with the same phone falls back to ddn
                // and numero matching.
                VerificacionContacto nuevoTelefonolocal = new VerificacionContacto();
                nuevoTelefonolocal.setTipoMedioContacto(nuevoTelefono.getTipoMedioContacto());
                nuevoTelefonolocal.setClaseMedioContacto(nuevoTelefono.getClaseMedioContacto());
                nuevoTelefonolocal.setEstado(nuevoTelefono.getEstado());
                CaracteristicaVerificacionContacto caracteristica = new CaracteristicaVerificacionContacto();
                caracteristica.setCodigoPais(nuevoTelefono.getCaracteristicas().getCodigoPais());
                caracteristica.setCodigoArea(nuevoTelefono.getCaracteristicas().getCodigoArea());
                caracteristica.setDdn(nuevoTelefono.getCaracteristicas().getDdn());
                caracteristica.setNumero(nuevoTelefono.getCaracteristicas().getNumero());
                nuevoTelefonolocal.setCaracteristicas(caracteristica);
                telefonos1List.add(nuevoTelefonolocal);
                telefono1Spinner.setSelection(telefonos1List.size() - 1);
            }
        }
    }

    // Selects the given email in the second email spinner, adding it to the list when it is not there yet
    private void setearCorreo(VerificacionContacto nuevoCorreo) {
        // Does nothing when no email is required or when isSusActiva is set, so the email choice
        // cannot be changed in either case.
        if (!emailNecesario || isSusActiva) {
            return;
        }
        int pos = 0;
        boolean esta = false;
        if (nuevoCorreo.getMedioContactoId() != null) {
            for (VerificacionContacto correo : emailList2) {
                if (correo.getMedioContactoId() != null) {
                    if (correo.getMedioContactoId().equals(nuevoCorreo.getMedioContactoId())) {
                        esta = true;
                        break;
                    }
                }
                pos++;
            }
            if (esta) {
                emailSpinner2.setSelection(pos);
            }
        } else {
            // Entries with a null address are skipped but still counted, so pos stays aligned with
            // the spinner position.
            for (VerificacionContacto correo : emailList2) {
                if (correo.getCaracteristicas().getCorreo() != null
                        && correo.getCaracteristicas().getCorreo().equals(nuevoCorreo.getCaracteristicas().getCorreo())) {
                    esta = true;
                    break;
                }
                pos++;
            }
            if (esta) {
                emailSpinner2.setSelection(pos);
            } else {
                // Only type, class, state and address are copied; the copy gets no
                // medioContactoId.
                VerificacionContacto nuevoCorreolocal = new VerificacionContacto();
                nuevoCorreolocal.setTipoMedioContacto(nuevoCorreo.getTipoMedioContacto());
                nuevoCorreolocal.setClaseMedioContacto(nuevoCorreo.getClaseMedioContacto());
                nuevoCorreolocal.setEstado(nuevoCorreo.getEstado());
                CaracteristicaVerificacionContacto caracteristica = new CaracteristicaVerificacionContacto();
                caracteristica.setCorreo(nuevoCorreo.getCaracteristicas().getCorreo());
                nuevoCorreolocal.setCaracteristicas(caracteristica);
                emailList2.add(nuevoCorreolocal);
                emailSpinner2.setSelection(emailList2.size() - 1);
            }
        }
    }

    public double tiempoTrascurrido(long tiempoInicial, long tiempoFinal){
        return (tiempoInicial - tiempoFinal) / (double) 1000;
    }

    /**
     * An AsyncTask instance can run only once, so each load or retry needs a new task. The client
     * id goes in params[0].
     */
    private class listarTelefonosSuscripcion2Task extends AsyncTask<String, Void, Void> {
        private PDAHabilitado<VerificacionContacto> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the spinner and drops its adapter while loading, so entries from a previous
            // client or run are not shown or picked in the meantime.
            telefono2Spinner.setVisibility(View.GONE);
            telefono2Spinner.setAdapter(null);
            telefono2Progress.setVisibility(View.VISIBLE);
            telefono2RetryButton.setVisibility(View.GONE);
            telefono2Button.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Any failure, including network, JSON or parsing errors, is only logged and leaves
            // respuestaWs null. onPostExecute then takes the error branch.
            try {
                String clienteId = strings[0];

                StringBuilder urlLink = new StringBuilder("https://ventas.example/app");
                urlLink.append("/verifiacion-contacto/listar");
                JSONObject json = new JSONObject();
                json.put("clienteId", clienteId);
                // Phones are always listed with both flags false; only the email task takes them
                // from its arguments.
                json.put("clase", "TELEFONO");
                json.put("esLanzarVerificacion", false);
                json.put("esMcVerificado", false);
                Log.d(TAG, "Conectando con el servidor: " + urlLink.toString());
                String response = WebServices.post(urlLink.toString(), json
                        .toString());
                Gson gson = new Gson();
                respuestaWs = gson.fromJson(response, new TypeToken<PDAHabilitado<VerificacionContacto>>() {
                }.getType());
            } catch (Exception ex) {
                Log.e(TAG, "Error al obtener la respuesta de listarTelefonosTask", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            telefono2Progress.setVisibility(View.GONE);
            telefono2Button.setVisibility(View.VISIBLE);

            // There are three outcomes. A non-empty list gets the placeholder in front, an empty
            // list gets only a placeholder, and a missing response or list shows a toast and the
            // retry button.
            if (this.respuestaWs != null && this.respuestaWs.getLista() != null && !this.respuestaWs.getLista().isEmpty()) {
                VerificacionContacto emptyOption = new VerificacionContacto();
                CaracteristicaVerificacionContacto caracteristica1 = new CaracteristicaVerificacionContacto();
                caracteristica1.setDdn("Elija un telefono");
                caracteristica1.setNumero("");
                emptyOption.setCaracteristicas(caracteristica1);

                // The placeholder is inserted into the list returned by the response itself. This
                // relies on Gson building a mutable list.
                telefonos2List = this.respuestaWs.getLista();
                telefonos2List.add(0, emptyOption);
                VerificacionAdapter adapter = new VerificacionAdapter(getActivity(), telefonos2List, true);
                telefono2Spinner.setAdapter(adapter);
                telefono2Spinner.setVisibility(View.VISIBLE);
            } else {
                if (this.respuestaWs != null && this.respuestaWs.getLista() != null && this.respuestaWs.getLista().isEmpty()) {
                    VerificacionContacto emptyOption = new VerificacionContacto();
                    CaracteristicaVerificacionContacto caracteristica1 = new CaracteristicaVerificacionContacto();
                    caracteristica1.setDdn("Listado vacio...");
                    caracteristica1.setNumero("");
                    emptyOption.setCaracteristicas(caracteristica1);

                    // The empty case shows a one-entry spinner instead of the retry button,
                    // because an empty list is a valid answer rather than an error.
                    telefonos2List = new ArrayList<>();
                    telefonos2List.add(0, emptyOption);
                    VerificacionAdapter adapter = new VerificacionAdapter(getActivity(), telefonos2List, true);
                    telefono2Spinner.setAdapter(adapter);
                    telefono2Spinner.setVisibility(View.VISIBLE);
                } else {
                    Utils.mostrarToast("Error al obtener la lista de telefonos, vuelva a intentar");
                    telefono2Button.setVisibility(View.GONE);
                    telefono2RetryButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Same flow as listarTelefonosSuscripcion2Task, but it fills the third phone spinner and its
     * own list.
     */
    private class listarTelefonosSuscripcion3Task extends AsyncTask<String, Void, Void> {
        private PDAHabilitado<VerificacionContacto> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            telefono3Spinner.setVisibility(View.GONE);
            telefono3Spinner.setAdapter(null);
            telefono3Progress.setVisibility(View.VISIBLE);
            telefono3RetryButton.setVisibility(View.GONE);
            telefono3Button.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                String clienteId = strings[0];

                StringBuilder urlLink = new StringBuilder("https://ventas.example/app");
                urlLink.append("/verifiacion-contacto/listar");
                JSONObject json = new JSONObject();
                json.put("clienteId", clienteId);
                json.put("clase", "TELEFONO");
                json.put("esLanzarVerificacion", false);
                json.put("esMcVerificado", false);
                Log.d(TAG, "Conectando con el servidor: " + urlLink.toString());
                String response = WebServices.post(urlLink.toString(), json
                        .toString());
                Gson gson = new Gson();
                respuestaWs = gson.fromJson(response, new TypeToken<PDAHabilitado<VerificacionContacto>>() {
                }.getType());
            } catch (Exception ex) {
                Log.e(TAG, "Error al obtener la respuesta de listarTelefonosTask", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            telefono3Progress.setVisibility(View.GONE);
            telefono3Button.setVisibility(View.VISIBLE);

            if (this.respuestaWs != null && this.respuestaWs.getLista() != null && !this.respuestaWs.getLista().isEmpty()) {
                VerificacionContacto emptyOption = new VerificacionContacto();
                CaracteristicaVerificacionContacto caracteristica1 = new CaracteristicaVerificacionContacto();
                caracteristica1.setDdn("Elija un telefono");
                caracteristica1.setNumero("");
                emptyOption.setCaracteristicas(caracteristica1);

                telefonos3List = this.respuestaWs.getLista();
                telefonos3List.add(0, emptyOption);
                VerificacionAdapter adapter = new VerificacionAdapter(getActivity(), telefonos3List, true);
                telefono3Spinner.setAdapter(adapter);
                telefono3Spinner.setVisibility(View.VISIBLE);
            } else {
                if (this.respuestaWs != null && this.respuestaWs.getLista() != null && this.respuestaWs.getLista().isEmpty()) {
                    VerificacionContacto emptyOption = new VerificacionContacto();
                    CaracteristicaVerificacionContacto caracteristica1 = new CaracteristicaVerificacionContacto();
                    caracteristica1.setDdn("Listado vacio...");
                    caracteristica1.setNumero("");
                    emptyOption.setCaracteristicas(caracteristica1);

                    telefonos3List = new ArrayList<>();
                    telefonos3List.add(0, emptyOption);
                    VerificacionAdapter adapter = new VerificacionAdapter(getActivity(), telefonos3List, true);
                    telefono3Spinner.setAdapter(adapter);
                    telefono3Spinner.setVisibility(View.VISIBLE);
                } else {
                    Utils.mostrarToast("Error al obtener la lista de telefonos, vuelva a intentar");
                    telefono3Button.setVisibility(View.GONE);
                    telefono3RetryButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Takes three params: client id, then esLanzarVerificacion and esMcVerificado as strings.
     * Boolean.valueOf gives true only for "true" in any case, and false for anything else or null.
     * If fewer than three params are passed, the exception is caught and the error branch runs.
     */
    private class listarCorreosTask extends AsyncTask<String, Void, Void> {
        private PDAHabilitado<VerificacionContacto> respuestaWs;
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes the write visible
         * on the main thread.
         */
        boolean esMcVerificado;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            correoSpinner.setVisibility(View.GONE);
            correoSpinner.setAdapter(null);
            correoProgress.setVisibility(View.VISIBLE);
            correoRetryButton.setVisibility(View.GONE);
            emailIButton.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                String clienteId = strings[0];
                boolean esLanzarVerificacion = Boolean.valueOf(strings[1]);
                esMcVerificado = Boolean.valueOf(strings[2]);

                StringBuilder urlLink = new StringBuilder("https://ventas.example/app");
                urlLink.append("/verifiacion-contacto/listar");
                JSONObject json = new JSONObject();
                json.put("clienteId", clienteId);
                json.put("clase", "CORREO");
                json.put("esLanzarVerificacion", esLanzarVerificacion);
                json.put("esMcVerificado", esMcVerificado);
                Log.d(TAG, "Conectando con el servidor: " + urlLink.toString());
                String response = WebServices.post(urlLink.toString(), json
                        .toString());
                Gson gson = new Gson();
                respuestaWs = gson.fromJson(response, new TypeToken<PDAHabilitado<VerificacionContacto>>() {
                }.getType());
            } catch (Exception ex) {
                Log.e(TAG, "Error al obtener la respuesta de listarCorreosTask", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            correoProgress.setVisibility(View.GONE);
            // The add-email button is shown first and hidden again below when the contact is
            // already verified. On the error path it stays visible.
            emailIButton.setVisibility(View.VISIBLE);

            if (this.respuestaWs != null && this.respuestaWs.getLista() != null && !this.respuestaWs.getLista().isEmpty()) {
                VerificacionContacto emptyOption = new VerificacionContacto();
                CaracteristicaVerificacionContacto caracteristica1 = new CaracteristicaVerificacionContacto();
                caracteristica1.setDdn("Elija un telefono");
                caracteristica1.setNumero("");
                // The email placeholder also sets ddn and numero, so both phone and email fields
                // hold a value.
                caracteristica1.setCorreo("Elija un correo");
                emptyOption.setCaracteristicas(caracteristica1);

                correosList = this.respuestaWs.getLista();
                correosList.add(0, emptyOption);
                VerificacionAdapter adapter = new VerificacionAdapter(getActivity(), correosList, false);
                correoSpinner.setAdapter(adapter);
                correoSpinner.setVisibility(View.VISIBLE);
                if(esMcVerificado) {
                    emailIButton.setVisibility(View.GONE);
                }
            } else {
                // Emptiness here is judged by totalDatos, not by the list. A response with a null
                // list and totalDatos of 0 shows the empty placeholder. A non-zero totalDatos with
                // an empty list goes to the error branch.
                if (this.respuestaWs != null && this.respuestaWs.getTotalDatos() != null && this.respuestaWs.getTotalDatos() == 0) {
                    VerificacionContacto emptyOption = new VerificacionContacto();
                    CaracteristicaVerificacionContacto caracteristica1 = new CaracteristicaVerificacionContacto();
                    caracteristica1.setDdn(" ");
                    caracteristica1.setNumero("");
                    caracteristica1.setCorreo("Listado vacio...");
                    emptyOption.setCaracteristicas(caracteristica1);

                    correosList = new ArrayList<>();
                    correosList.add(0, emptyOption);
                    VerificacionAdapter adapter = new VerificacionAdapter(getActivity(), correosList, false);
                    correoSpinner.setAdapter(adapter);
                    correoSpinner.setVisibility(View.VISIBLE);
                    if(esMcVerificado) {
                        emailIButton.setVisibility(View.GONE);
                    }
                } else {
                    Utils.mostrarToast("Error al obtener la lista de correos, vuelva a intentar");
                    emailIButton.setVisibility(View.GONE);
                    correoRetryButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Loads the contact-verification configuration for the client and, depending on it, starts the
     * phone and email listings. Only the result is kept; the fragment's views are updated in
     * onPostExecute on the UI thread.
     */
    private class consultarConfiguracionTask extends AsyncTask<String, Void, Void> {

        private ConsultarConfiguracion respuestaWs;

        @Override
        protected void onPreExecute( ) {

            super.onPreExecute( );
        }

        @Override
        protected Void doInBackground(String... params) {

            try {

                String clienteId = params[0];

                StringBuilder url = new StringBuilder( "https://ventas.example/ventas" );
                url.append( "/verifiacion-contacto/consultar-configuracion" );

                JSONObject parametros = new JSONObject( );

                parametros.put( "clienteId", clienteId );
                // tipoSusElegido must be set before this task runs; if it is null the exception is
                // caught, respuestaWs stays null and the error toast is shown.
                parametros.put( "especificacionSusId", tipoSusElegido.getEspecificacionId() );
                parametros.put( "codOperacion", "ACTWL" );

                Log.d( TAG, "Conectando con el servidor: " + url.toString( ) );

                String json = WebServices.post( url.toString( ), parametros.toString( ) );
                Type type = new TypeToken<ConsultarConfiguracion>( ) {
                }.getType( );
                respuestaWs = new Gson( ).fromJson( json, type );

            } catch (Exception e) {

                Log.e( TAG, "Error al obtener la respuesta de consultarConfiguracionTask", e );
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute( result );

            // respuestaWs is null both when the request threw and when Gson returned nothing, so
            // either case ends in the retry toast.
            if ( respuestaWs != null ) {

                respuestaWsConfiguracion = respuestaWs;

                contenedorTelefono1.setVisibility(View.VISIBLE);
                nomContactoSucripcionLabel.setVisibility(View.VISIBLE);


                // Both flags must be present, because they are turned into the "true"/"false"
                // strings the listing tasks parse back. If either is null, the account contact and
                // email sections stay hidden and are not requested.
                if ( respuestaWs.getRequiereVerificacion() != null && respuestaWs.getEsMcVerificado() != null ) {

                    contenedorTelefonoNombre.setVisibility(View.VISIBLE);
                    nomContactoCuentaLabel.setVisibility(View.VISIBLE);
                    contenedorTelefono.setVisibility(View.VISIBLE);

                    new listarTelefonosTask( ).execute(
                            ActivacionHogarFragment.this.clienteId,
                            respuestaWs.getRequiereVerificacion().toString(),
                            respuestaWs.getEsMcVerificado().toString( )
                    );

                    contenedorCorreo.setVisibility(View.VISIBLE);

                    // respuestaWsConfiguracion was just assigned from respuestaWs, so this passes
                    // the same two flags as the phone listing above.
                    new listarCorreosTask( ).execute(
                            ActivacionHogarFragment.this.clienteId,
                            respuestaWsConfiguracion.getRequiereVerificacion().toString(),
                            respuestaWsConfiguracion.getEsMcVerificado().toString( )
                    );

                }
                else {
                    contenedorTelefonoNombre.setVisibility(View.GONE);
                    contenedorTelefono.setVisibility(View.GONE);
                    contenedorCorreo.setVisibility(View.GONE);

                    nomContactoCuentaLabel.setVisibility(View.GONE);
                }

                // The subscription phone listings run whatever the flags are, so the subscription
                // section always loads once a configuration arrives.
                new listarTelefonosSuscripcion1Task( ).execute(
                        ActivacionHogarFragment.this.clienteId
                );

                new listarTelefonosSuscripcion2Task( ).execute(
                        ActivacionHogarFragment.this.clienteId
                );

                new listarTelefonosSuscripcion3Task( ).execute(
                        ActivacionHogarFragment.this.clienteId
                );

            }
            else {

                Utils.mostrarToast( "Error al obtener la configuracion, vuelva a intentar" );

            }

        }

    }

    /**
     * Searches building structures by location and name and fills the structure spinner. Arguments
     * in order: barrio, ciudad, departamento, nombreEdificio, tipoEstructura. Fewer than five
     * throws before the try block.
     */
    private class obtenerListadoTipoEstructura extends AsyncTask<String, Void, Void> {

        private RespuestaWs< PDAHabilitado< ResultadoEdificioShooping > > respuestaWs;
        /**
         * Replaced in the catch block, so the toast tells an exception apart from a plain
         * unsuccessful answer.
         */
        String mensaje = "Error al listar estructuras";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(activity);
            // Not cancelable, so the user cannot act on the form until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Buscando estructura...");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(String... strings) {

            String codigoBarrio = strings[0];
            String codigoCiudad = strings[1];
            String codigoDepartamento = strings[2];
            String nombreEdificio = strings[3];
            String tipoEstructura = strings[4];

            try {
                JSONObject parametros = new JSONObject();

                StringBuilder url = new StringBuilder( "https://ventas.example/ventas" + "/preactivacion/obtener-edificio/listado" );
                Log.d(TAG, "Conectando con el servidor: " + url.toString());

                // A null name throws here inside the try, which leads to the exception message.
                parametros.put( "nombreEdificio", nombreEdificio.trim() );
                parametros.put( "codigoDepartamento", codigoDepartamento );
                parametros.put( "codigoCiudad", codigoCiudad );
                parametros.put( "codigoBarrio", codigoBarrio );
                parametros.put( "tipoEstructura", tipoEstructura );

                String json = WebServices.post(url.toString(), parametros.toString());
                Type type = new TypeToken<RespuestaWs<PDAHabilitado<ResultadoEdificioShooping>>>(){}.getType();
                respuestaWs = new Gson().fromJson(json, type);

            } catch (Exception e) {

                Log.e(TAG, "Error al obtener la respuesta de obtenerListadoTipoEstructura", e);

                mensaje = "Error al obtener la respuesta del Servicio obtenerListadoTipoEstructura";
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            if (progressDialog != null && activity != null){

                if (progressDialog.isShowing()) {
                    /*
                        Si el progressDialog se inicializo y el isShowing es true entonces
                        realiza el dismiss
                     */
                    progressDialog.dismiss();

                }
            }

            Utils.hideKeyboardFragment(getContext(), getView());

            // Success needs a non-null response, code "0", a non-null object and a non-null list.
            // Any other code falls through to the branches below.
            if (respuestaWs != null && respuestaWs.getCodigo() != null && respuestaWs.getObject() != null
                    && respuestaWs.getCodigo().compareTo("0") == 0 && respuestaWs.getObject().getLista() != null) {
                /*
                    El servicio de listado de estructuras respondio correctamente entonces
                    se procede a llenar el array y actualizar el adapter
                 */

                contenedorListadoTipoEstructura.setVisibility(View.VISIBLE);

                ResultadoEdificioShooping nuevoEdificio = new ResultadoEdificioShooping();
                nuevoEdificio.setNombreEdificio("Seleccione una Estructura");

                combosListEdificioShopping = respuestaWs.getObject().getLista();
                // The placeholder takes position 0, so real structures start at spinner position
                // 1. The added item sits in the deserialized list itself.
                combosListEdificioShopping.add(0, nuevoEdificio);

                EdificioShoppingAdapter adapterEdificioShopping = new EdificioShoppingAdapter(getActivity(), combosListEdificioShopping);
                combosSpinnerListadoTipoEstructura.setAdapter(adapterEdificioShopping);
                combosSpinnerListadoTipoEstructura.setVisibility(View.VISIBLE);
                edificioShoppingLabel.setVisibility(View.VISIBLE);

            } else if (respuestaWs != null && respuestaWs.getObject() != null && respuestaWs.getObject().getLista() == null) {

                Utils.mostrarToast( mensaje );

            } else if (respuestaWs != null && respuestaWs.getObject() != null && respuestaWs.getObject().getLista().isEmpty()) {

                Utils.mostrarToast("No se encontraron coincidencias");

            } else {

                Utils.mostrarToast( mensaje );

            }

        }

    }

    /**
     * Lists the subscription's phone numbers with both verification flags fixed to false. The
     * state changes mirror listarTelefonosTask but use the telefono1 views and list.
     */
    private class listarTelefonosSuscripcion1Task extends AsyncTask<String, Void, Void> {

        private PDAHabilitado<VerificacionContacto> respuestaWs;

        @Override
        protected void onPreExecute( ) {

            super.onPreExecute( );

            // Clearing the adapter and hiding retry puts a repeated run back into a plain loading
            // state.
            telefono1Spinner.setVisibility(View.GONE);
            telefono1Spinner.setAdapter( null );

            telefono1Progress.setVisibility(View.VISIBLE);

            telefono1RetryButton.setVisibility(View.GONE);

            telefono1Button.setVisibility(View.GONE);

        }

        @Override
        protected Void doInBackground( String... params ) {

            try {

                String clienteId = params[0];

                StringBuilder url = new StringBuilder( "https://ventas.example/ventas" );

                url.append("/verifiacion-contacto/listar");

                JSONObject parametros = new JSONObject();

                parametros.put("clienteId", clienteId);
                parametros.put("clase", "TELEFONO");
                parametros.put("esLanzarVerificacion", false);
                parametros.put("esMcVerificado", false);

                Log.d(TAG, "Conectando con el servidor: " + url.toString());

                String json = WebServices.post(url.toString(), parametros.toString());
                Type type = new TypeToken<PDAHabilitado<VerificacionContacto>>() {
                }.getType();
                respuestaWs = new Gson().fromJson(json, type);

            } catch (Exception e) {

                Log.e(TAG, "Error al obtener la respuesta de listarTelefonosTask", e);

            }

            return null;

        }

        @Override
        protected void onPostExecute( Void result ) {

            super.onPostExecute(result);

            telefono1Progress.setVisibility(View.GONE);

            // The action button is shown on every outcome, including the error path.
            telefono1Button.setVisibility(View.VISIBLE);

            if ( respuestaWs != null && respuestaWs.getLista() != null && !respuestaWs.getLista().isEmpty() ) {

                VerificacionContacto nuevoCorreo = new VerificacionContacto( );

                CaracteristicaVerificacionContacto caracteristicaVerificacionContacto = new CaracteristicaVerificacionContacto();

                caracteristicaVerificacionContacto.setDdn("Elija un telefono");
                caracteristicaVerificacionContacto.setNumero("");

                nuevoCorreo.setCaracteristicas( caracteristicaVerificacionContacto );

                telefonos1List = respuestaWs.getLista();

                // Position 0 becomes the "Elija un telefono" prompt, with an empty number. Real
                // numbers start at 1.
                telefonos1List.add( 0, nuevoCorreo );

                VerificacionAdapter adapter = new VerificacionAdapter(
                        ActivacionHogarFragment.this.getActivity( ),
                        telefonos1List,
                        true
                );

                telefono1Spinner.setAdapter( adapter );
                telefono1Spinner.setVisibility(View.VISIBLE);
            }
            else if ( respuestaWs != null && respuestaWs.getLista() != null && respuestaWs.getLista().isEmpty( ) ) {

                VerificacionContacto nuevoCorreo = new VerificacionContacto( );

                CaracteristicaVerificacionContacto caracteristicaVerificacionContacto = new CaracteristicaVerificacionContacto();

                caracteristicaVerificacionContacto.setDdn("Listado vacio...");
                caracteristicaVerificacionContacto.setNumero("");

                nuevoCorreo.setCaracteristicas( caracteristicaVerificacionContacto );

                // A fresh list holding only the "Listado vacio..." row, so the spinner still shows
                // one entry.
                telefonos1List = new ArrayList<>( );

                telefonos1List.add( 0, nuevoCorreo );

                VerificacionAdapter adapter = new VerificacionAdapter(
                        ActivacionHogarFragment.this.getActivity( ),
                        telefonos1List,
                        true
                );

                telefono1Spinner.setAdapter( adapter );
                telefono1Spinner.setVisibility(View.VISIBLE);
            }
            else{

                Utils.mostrarToast("Error al obtener la lista de telefonos, vuelva a intentar");

                telefono1Button.setVisibility(View.GONE);
                telefono1RetryButton.setVisibility(View.VISIBLE);

            }

        }

    }

    /**
     * Lists the account contact phones. params are clienteId followed by the string forms of
     * esLanzarVerificacion and esMcVerificado.
     */
    private class listarTelefonosTask extends AsyncTask<String, Void, Void> {

        private PDAHabilitado<VerificacionContacto> respuestaWs;
        /**
         * Kept as a field because onPostExecute reads it after doInBackground has set it.
         */
        boolean esMcVerificado;

        @Override
        protected void onPreExecute( ) {

            super.onPreExecute( );

            telefonoSpinner.setVisibility(View.GONE);
            telefonoSpinner.setAdapter( null );

            telefonoProgress.setVisibility(View.VISIBLE);

            telefonoRetryButton.setVisibility(View.GONE);

            telefonoButton.setVisibility(View.GONE);

        }

        @Override
        protected Void doInBackground(String... params) {

            try {

                String clienteId = params[0];
                // Boolean.valueOf gives true only for "true", ignoring case. Any other string,
                // including null, gives false.
                boolean esLanzarVerificacion = Boolean.valueOf( params[1] );
                esMcVerificado = Boolean.valueOf( params[2] );

                StringBuilder url = new StringBuilder( "https://ventas.example/ventas" );

                url.append("/verifiacion-contacto/listar");

                JSONObject parametros = new JSONObject();

                parametros.put("clienteId", clienteId);
                parametros.put("clase", "TELEFONO");
                parametros.put("esLanzarVerificacion", esLanzarVerificacion);
                parametros.put("esMcVerificado", esMcVerificado);

                Log.d(TAG, "Conectando con el servidor: " + url.toString());

                String json = WebServices.post(url.toString(), parametros.toString());
                Type type = new TypeToken<PDAHabilitado<VerificacionContacto>>() {
                }.getType();
                respuestaWs = new Gson().fromJson(json, type);

            } catch (Exception e) {

                Log.e(TAG, "Error al obtener la respuesta de listarTelefonosTask", e);

            }

            return null;

        }

        @Override
        protected void onPostExecute( Void result ) {

            super.onPostExecute(result);

            telefonoProgress.setVisibility(View.GONE);

            telefonoButton.setVisibility(View.VISIBLE);

            if ( respuestaWs != null && respuestaWs.getLista() != null && !respuestaWs.getLista().isEmpty() ) {

                VerificacionContacto nuevoCorreo = new VerificacionContacto( );

                CaracteristicaVerificacionContacto caracteristicaVerificacionContacto = new CaracteristicaVerificacionContacto();

                caracteristicaVerificacionContacto.setDdn("Elija un telefono");
                caracteristicaVerificacionContacto.setNumero("");

                nuevoCorreo.setCaracteristicas( caracteristicaVerificacionContacto );

                telefonosList = respuestaWs.getLista();

                telefonosList.add( 0, nuevoCorreo );

                VerificacionAdapter adapter = new VerificacionAdapter(
                        ActivacionHogarFragment.this.getActivity( ),
                        telefonosList,
                        true
                );

                telefonoSpinner.setAdapter( adapter );
                telefonoSpinner.setVisibility(View.VISIBLE);

                // For already verified contacts the action button, shown just above, is hidden
                // again.
                if ( esMcVerificado ) {

                    telefonoButton.setVisibility(View.GONE);

                }

            } else if ( respuestaWs != null && respuestaWs.getTotalDatos() != null
                    && respuestaWs.getTotalDatos().intValue() == 0 ) {

                VerificacionContacto nuevoCorreo = new VerificacionContacto( );

                CaracteristicaVerificacionContacto caracteristicaVerificacionContacto = new CaracteristicaVerificacionContacto();

                caracteristicaVerificacionContacto.setDdn("Listado vacio...");
                caracteristicaVerificacionContacto.setNumero("");

                nuevoCorreo.setCaracteristicas( caracteristicaVerificacionContacto );

                telefonosList = new ArrayList<>( );

                telefonosList.add( 0, nuevoCorreo );

                VerificacionAdapter adapter = new VerificacionAdapter(
                        ActivacionHogarFragment.this.getActivity( ),
                        telefonosList,
                        true
                );

                telefonoSpinner.setAdapter( adapter );
                telefonoSpinner.setVisibility(View.VISIBLE);

                if ( esMcVerificado ) {

                    telefonoButton.setVisibility(View.GONE);

                    // Only when verified contacts were requested does an empty result open a
                    // dialog saying there is no verified contact method.
                    new AlertDialog.Builder( getContext( ) )
                            .setTitle( "Contactos Verificados" )
                            .setMessage( "El usuario no tiene ningun medio de contacto verificado." )
                            .setPositiveButton( "Aceptar", new DialogInterface.OnClickListener( ) {
                                @Override
                                public void onClick( DialogInterface dialog, int which ) {
                                    dialog.dismiss( );
                                }
                            } )
                            .show( );

                }

            }
            else{

                Utils.mostrarToast("Error al obtener la lista de telefonos, vuelva a intentar");

                // Retry is offered only here; the success and empty branches leave it hidden from
                // onPreExecute.
                telefonoButton.setVisibility(View.GONE);
                telefonoRetryButton.setVisibility(View.VISIBLE);

            }

        }

    }

    /**
     * Loads the structure types into the spinner and shows their container on success.
     */
    private class obtenerTipoEstructura extends AsyncTask<String, Void, Void> {
        private RespuestaWs<PDAHabilitado<ResultadoTipoEstructura>> respuestaWs;
        String mensaje;

        @Override
        protected Void doInBackground(String... unused) {

            try {

                String urlServicio = "https://www.operador.example/ventasapp" + "/preactivacion/obtener-estructura";

                StringBuilder url = new StringBuilder(urlServicio);
                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                String response = WebServices.get(url.toString());
                Gson gson = new Gson();
                respuestaWs = gson.fromJson(response, new TypeToken<RespuestaWs<PDAHabilitado<ResultadoTipoEstructura>>>() {
                }.getType());
            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de obtenerTipoEstructura", e);
                mensaje = "Error al obtener la respuesta del Servicio Tipo estructura";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Success requires codigo "0", a non-null object and a non-null list.
            if (respuestaWs != null && respuestaWs.getCodigo() != null && respuestaWs.getObject() != null && respuestaWs.getCodigo().compareTo("0") == 0 && respuestaWs.getObject().getLista() != null) {
                contenedorTipoEstructura.setVisibility(View.VISIBLE);
                ResultadoTipoEstructura primero = new ResultadoTipoEstructura();
                primero.setValorDominio("Tipo Estructura");
                combosListTipoEstructura = respuestaWs.getObject().getLista();
                // Index 0 holds a "Tipo Estructura" prompt entry. It is inserted into the list
                // taken from the response, which shifts every server item up by one.
                combosListTipoEstructura.add(0, primero);
                int indiceVivienda = 0;
                TipoEstructuraAdapter dataAdapter = new TipoEstructuraAdapter(getActivity(), combosListTipoEstructura);
                combosSpinnerTipoEstructura.setAdapter(dataAdapter);
                combosSpinnerTipoEstructura.setVisibility(View.VISIBLE);
                // The last entry whose valorDominio is "VIVIENDA" (any case) is selected. With no
                // match the selection stays on the prompt at index 0.
                for (int i = 0; i < combosListTipoEstructura.size(); i++) {
                    if (combosListTipoEstructura.get(i).getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                        indiceVivienda = i;
                    }
                }
                combosSpinnerTipoEstructura.setSelection(indiceVivienda);
            } else {
                // A non-empty server message takes precedence. mensaje is set only when
                // doInBackground threw.
                if (respuestaWs != null && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty()) {
                    Utils.mostrarToast(respuestaWs.getMensaje());
                } else {
                    Utils.mostrarToast(mensaje);
                }
            }

        }
    }

    // Cargar campos autocompletados
    private class obtenerBarrioTask extends AsyncTask<String, Void, Void> {
        PDAHabilitado<DatosBarrio> respuestaPda = new PDAHabilitado<>();
        boolean mostrarDpto = false;
        boolean error = false;
        @Override
        protected Void doInBackground(String ... parametros) {
            try {

                String codigoBarrio = parametros[0];
                String codigoCiudad = parametros[1];

                String codigoDepartamento = parametros[2];

                // A fourth parameter equal to "S" (any case) also fills the department. The task
                // needs at least four parameters.
                if (parametros[3].equalsIgnoreCase("S")){
                    mostrarDpto = true;
                }else{
                    mostrarDpto = false;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("codigoBarrio", codigoBarrio);
                jsonObject.put("codigoCiudad", codigoCiudad);
                jsonObject.put("codigoDepartamento", codigoDepartamento);

                String urlServicio = "https://www.operador.example/ventasapp" + "/ventas/activacion/obtenerbarrio";

                StringBuilder url = new StringBuilder(urlServicio);
                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                String response = WebServices.post(url.toString(),jsonObject.toString());
                System.out.println("Valor del Json "+response);
                Gson gson = new Gson();
                // A null body and the literal text "null" are both treated as a service error
                // rather than parsed.
                if(response != null && !response.equalsIgnoreCase("null")) {
                    respuestaPda = gson.fromJson(response, new TypeToken<PDAHabilitado<DatosBarrio>>() {
                    }.getType());
                }else{
                    error = true;
                }

            } catch (Exception e) {
                // Only a ConnectException counts as an error. Any other exception leaves
                // respuestaPda as the empty default instance, so the three follow-up tasks below
                // still run.
                if (e instanceof ConnectException){
                    error = true;
                }
                Log.e(TAG, "Error al obtener la respuesta ValidarCiudad", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed only while the fragment still has a context.
            if (progressDialog != null  && getContext() != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if(error) {
                Utils.mostrarToast("Error Servicio");
            }else{
                // Each element overwrites the same fields, so the texts shown come from the last
                // element of the list.
                if (respuestaPda != null && respuestaPda.getLista() != null && respuestaPda.getLista().size() > 0){
                    for (int i = 0; i < respuestaPda.getLista().size(); i++) {
                        if (mostrarDpto) {
                            deptoValue.setText(respuestaPda.getLista().get(i).getDepartamento());
                        }
                        ciudadValue.setText(respuestaPda.getLista().get(i).getCiudad());
                        barrioValue.setText(respuestaPda.getLista().get(i).getDescripcion());

                    }
                }else if(respuestaPda != null && respuestaPda.getStatus() != null && (respuestaPda.getStatus() == 404 || respuestaPda.getStatus() == 500)){
                    Utils.mostrarToast("Error servicio de Barrio");
                }
                // These three run only when the barrio lookup set no error. execute() queues them
                // on AsyncTask's serial executor, so they start one at a time in this order.
                new ActivacionHogarFragment.obtenerRequiereFirma().execute();
                new ActivacionHogarFragment.listarDatosTiposSus().execute();
                new ActivacionHogarFragment.habilitarFecha().execute();
            }
        }
    }

    // Muestra u oculta el nro de ticket según la tecnología de la suscripción
    private class listarDatosTiposSus extends AsyncTask<String, Void, Void> {
        private RespuestaWs<List<ComboFlow>> respuestaWs;

        @Override
        protected Void doInBackground(String... unused) {

            try {
                StringBuilder url = new StringBuilder("https://www.operador.example/ventasapp");
                url.append("/preactivacion/datostiposuscripcion/");
                // The notification number is appended as the last path segment.
                url.append(pu.getNumeroNotificacion());

                JSONObject jsonObject = new JSONObject();
                // usuario is sent as the string form of the IVR activation code.
                jsonObject.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                jsonObject.put("version", pu.getVersionApk());
                jsonObject.put("latitud", pu.getLatitud());
                jsonObject.put("longitud", pu.getLongitud());
                jsonObject.put("especificacionId", tipoSusElegido.getEspecificacionId());

                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                String response = WebServices.post(url.toString(), jsonObject.toString());
                Gson gson = new Gson();
                respuestaWs = gson.fromJson(response, new TypeToken<RespuestaWs<List<ComboFlow>>>() {
                }.getType());
            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de ListarTipoSusTask", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (respuestaWs != null && respuestaWs.getCodigo() != null && respuestaWs.getCodigo().compareTo("0") == 0) {
                for (ComboFlow comboFlow : respuestaWs.getObject()) {
                    if (comboFlow.getNombre().compareToIgnoreCase("TECNOLOGIA") == 0) {
                        // The ticket number is shown only when TECNOLOGIA is WIRXL or FO (any
                        // case). Without a TECNOLOGIA entry, visibility is left as it was.
                        if (!comboFlow.getValor().equalsIgnoreCase("WIRXL") && !comboFlow.getValor().equalsIgnoreCase("FO")) {
                            nroTikcetLabel.setVisibility(View.GONE);
                            nroTicketValue.setVisibility(View.GONE);
                        }else{
                            nroTikcetLabel.setVisibility(View.VISIBLE);
                            nroTicketValue.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                // A non-empty server message is preferred over the fixed retry text.
                Utils.mostrarToast((respuestaWs != null && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty()) ?
                        respuestaWs.getMensaje() : "Error al obtener la lista de tipos de suscripciones, vuelva a intentar");

            }
        }
    }

    /**
     * Asks the server for the bookable date. The date field is locked when the server requires a
     * fixed date.
     */
    private class habilitarFecha extends AsyncTask<String, Void, Void> {
        private RespuestaWs<WfxResponse> respuestaWs;
        String mensaje;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This replaces the shared progressDialog reference. Because the dialog is not
            // cancelable, it stays until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Buscando fechas para reserva...");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... unused) {

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("especificacionId", tipoSusElegido.getEspecificacionId());
                jsonObject.put("suscripcionId", susActivaElegida.getSuscripcionId());
                jsonObject.put("version", pu.getVersionApk());
                jsonObject.put("numeroLineaPda", pu.getNumeroNotificacion());
                // Latitude is taken from the Y field and longitude from the X field.
                jsonObject.put("latitud", coordYValue.getText().toString());
                jsonObject.put("longitud", coordXValue.getText().toString());
                jsonObject.put("comboId", comboIdReserva);
                jsonObject.put("clienteId", clienteId);
                // cambioPlan is "S" for an active subscription and an empty string otherwise.
                if (isSusActiva) {
                    jsonObject.put("cambioPlan", "S");
                } else {
                    jsonObject.put("cambioPlan", "");
                }

                String urlServicio = "https://www.operador.example/ventasapp" + "/preactivacion/habilitar-fecha";
                StringBuilder url = new StringBuilder(urlServicio);
                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                String response = WebServices.post(url.toString(), jsonObject.toString());
                Gson gson = new Gson();
                respuestaWs = gson.fromJson(response, new TypeToken<RespuestaWs<WfxResponse>>() {
                }.getType());
            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de habilitarFecha", e);
                mensaje = "Error al obtener la respuesta del Servicio habilitarFecha ";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed only while the activity reference is set.
            if (progressDialog != null && activity != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (respuestaWs != null && respuestaWs.getCodigo() != null && respuestaWs.getObject() != null && respuestaWs.getCodigo().compareTo("0") == 0) {
                HabilitarFecha habilitarFecha = new HabilitarFecha();
                String fecha = "";
                if(respuestaWs.getObject().getDescripcion() != null) {
                    // The descripcion arrives as escaped JSON text, so every backslash is removed
                    // before parsing. For example {\"a\":1} becomes {"a":1}. Backslashes inside
                    // the values are removed as well.
                    String jsonParcial = respuestaWs.getObject().getDescripcion().replace("\\", "");
                    Gson gson = new Gson();
                    habilitarFecha = gson.fromJson(jsonParcial, new TypeToken<HabilitarFecha>() {
                    }.getType());
                }
                if (habilitarFecha.getBloqueaFechaAgendamiento()) {
                    bloquearFecha = true;
                    fechaReservaValue.setEnabled(false);
                    try {
                        // The start date is read as "yyyy-MM-dd hh:mm:ss" and shown as
                        // "dd-MM-yyyy". If parsing fails, fecha stays "" and the field keeps its
                        // previous text.
                        Date date = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(habilitarFecha.getFechaAgendaInicio());
                        fecha = new SimpleDateFormat("dd-MM-yyyy").format(date);
                        fechaReservaValue.setText(fecha);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // fechaHabilitada keeps the date only when the server blocks date selection.
                    // Otherwise it is reset to "" below.
                    fechaHabilitada = fecha;
                } else {
                    bloquearFecha = false;
                    fechaReservaValue.setEnabled(true);
                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(habilitarFecha.getFechaAgendaInicio());
                        fecha = new SimpleDateFormat("dd-MM-yyyy").format(date);
                        fechaReservaValue.setText(fecha);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fechaHabilitada = "";
                }
            } else {
                // On any failure getFechaActual() is called before a message is considered.
                getFechaActual();
                if (respuestaWs != null && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty()) {
                    // Code "26" with a message is passed over without a toast.
                    if (!"26".equals(respuestaWs.getCodigo())) {
                        Utils.mostrarToast(respuestaWs.getMensaje());
                    }
                } else {
                    Utils.mostrarToast(mensaje);
                }
            }
        }
    }

    /**
     * Asks whether the activation requires a signature and shows or hides that block.
     */
    private class obtenerRequiereFirma extends AsyncTask<String, Void, Void> {
        private RespuestaWs<WfxResponse> respuestaWs;
        String mensaje;

        @Override
        protected Void doInBackground(String... unused) {

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("codigoPda", pu.getCodigoIVRActivacion());
                jsonObject.put("passwordPda", pu.getPassUserBase64());
                jsonObject.put("codigoAgente", agenteValue.getText().toString());
                jsonObject.put("numeroLineaPda", pu.getNumeroNotificacion());
                jsonObject.put("especificacionId", tipoSusElegido.getEspecificacionId());
                jsonObject.put("suscripcionId", susActivaElegida.getSuscripcionId());
                jsonObject.put("version", pu.getVersionApk());
                // Latitude comes from the Y field and longitude from the X field, the same as in
                // habilitarFecha.
                jsonObject.put("latitud", coordYValue.getText().toString());
                jsonObject.put("longitud", coordXValue.getText().toString());
                jsonObject.put("comboId", comboIdReserva);
                jsonObject.put("clienteId",clienteId);
                // cambioPlan is "S" for an active subscription and an empty string otherwise.
                if (isSusActiva){
                    jsonObject.put("cambioPlan","S");
                }else {
                    jsonObject.put("cambioPlan","");
                }

                String urlServicio = "https://www.operador.example/ventasapp" + "/preactivacion/requiere-firma";
                StringBuilder url = new StringBuilder(urlServicio);
                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                String response = WebServices.post(url.toString(), jsonObject.toString());
                Gson gson = new Gson();
                respuestaWs = gson.fromJson(response, new TypeToken<RespuestaWs<WfxResponse>>() {
                }.getType());
            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de requiereFirma", e);
                mensaje = "Error al obtener la respuesta del Servicio requiereFirma";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (respuestaWs != null && respuestaWs.getCodigo() != null && respuestaWs.getObject() != null && respuestaWs.getCodigo().compareTo("0") == 0) {
                // "S" (any case) shows the signature block with the switch unchecked. Any other
                // value hides both the block and the switch.
                if(respuestaWs.getObject().getDescripcion().equalsIgnoreCase("S")){
                    contenedorRequiereFirma.setVisibility(View.VISIBLE);
                    switchRequiereFirma.setVisibility(View.VISIBLE);
                    switchRequiereFirma.setChecked(false);
                }else{
                    contenedorRequiereFirma.setVisibility(View.GONE);
                    switchRequiereFirma.setVisibility(View.GONE);
                }

            } else {

                if (respuestaWs != null && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty()) {
                    // Code "26" with a message shows no toast here either.
                    if (!"26".equals(respuestaWs.getCodigo())) {
                        Utils.mostrarToast(respuestaWs.getMensaje());
                    }
                } else {
                    Utils.mostrarToast(mensaje);
                }
            }
        }
    }

    /**
     * Loads the partidos of a province and keeps the first one's name as departamento.
     */
    private class obtenerPartidoTask extends AsyncTask<String, Void, Void> {

        private RespuestaWs<List<Partidos>> respuestaWs;

        String mensaje;
        @Override
        protected Void doInBackground(String... params) {
            // params[0] is sent as the parent identification of type PROVINCIAS.
            String zip = params[0];
            try {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type","PARTIDOS");
                jsonObject.put("fatherIdentification",zip);
                jsonObject.put("fatherType","PROVINCIAS");

                String urlServicio = "https://www.operador.example/ventasapp" + "/gisgeo/partidos";

                StringBuilder url = new StringBuilder(urlServicio);
                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                String response = WebServices.post(url.toString(),jsonObject.toString());
                Gson gson = new Gson();
                respuestaWs = gson.fromJson(response, new TypeToken<RespuestaWs<List<Partidos>>>() {
                }.getType());
            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de Partidos", e);
                mensaje = "Error al obtener la respuesta del Servicio ";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The keyboard is hidden before any result or message is shown.
            Utils.hideKeyboardFragment(getContext(), getView());
            if (respuestaWs != null && respuestaWs.getCodigo() != null && respuestaWs.getObject() != null && respuestaWs.getCodigo().compareTo("0") == 0) {
                // Only the name of the first partido in the list is kept as departamento.
                if (!respuestaWs.getObject().isEmpty()) {
                    departamento = respuestaWs.getObject().get(0).getName();
                }
            }else {
                if (respuestaWs != null && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty()) {
                    Utils.mostrarToast(respuestaWs.getMensaje());
                }else{
                    Utils.mostrarToast(mensaje);
                }
            }
        }
    }

	/**
	 * Loads the provinces of PARAGUAY. On success it fills the department spinner and reveals the
	 * address inputs.
	 */
	private class obtenerDptoTask extends AsyncTask<String, Void, Void> {
		
		String mensaje;
		
		private RespuestaWs<List<Departaments>> respuestaWs;
		
		@Override protected Void doInBackground(String... params) {
			
			try {
				StringBuilder endpoint;
				
				JSONObject respuesta1 = new JSONObject();
				
				respuesta1.put("type", "PROVINCIAS");
				respuesta1.put("fatherIdentification", "PARAGUAY");
				respuesta1.put("fatherType", "PAISES");
				
				endpoint = new StringBuilder();
				endpoint.append("https://www.ventas.example/ventas").append("/gisgeo/departamentos");
				Log.d(TAG, "Conectando con el servidor: " + endpoint.toString());
				String response = WebServices.post(endpoint.toString(), respuesta1.toString());
				
				respuestaWs = new Gson().fromJson(response, new TypeToken<RespuestaWs<List<Departaments>>>() {
				}.getType());
			} catch (Exception e) {
				Log.e(TAG, "Error al obtener la respuesta de Departamentos", e);
				// This message is set only when the request or parsing throws.
				mensaje = "Error al obtener la respuesta del Servicio ";
			}
			return null;
		}
		
		@Override protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			
			// Null checks run before compareTo so a missing code cannot throw. Only code "0" with
			// a non-null object counts as success.
			if (respuestaWs == null || respuestaWs.getCodigo() == null || respuestaWs.getObject() == null || respuestaWs.getCodigo().compareTo("0") != 0) {
				// A non-empty server message takes precedence over the local one.
				if (respuestaWs != null && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty()) {
					Utils.mostrarToast(respuestaWs.getMensaje());
				} else {
					Utils.mostrarToast(mensaje);
				}
				
			} else {
				
				contenedorDepartments.setVisibility(View.VISIBLE);
				Departaments defaul = new Departaments();
				defaul.setName("Departamento");
				combosListDepartamentos = respuestaWs.getObject();
				// The placeholder goes in at index 0 of the list taken from the response. Spinner
				// position 0 is therefore never a real department, and real entries start at 1.
				combosListDepartamentos.add(0, defaul);
				DepartmensAdapter adapter = new DepartmensAdapter(ActivacionHogarFragment.this.getActivity(), combosListDepartamentos);
				combosSpinnerDepartamentos.setAdapter(adapter);
				combosSpinnerDepartamentos.setVisibility(View.VISIBLE);
				direccionLabel.setVisibility(View.VISIBLE);
				direccionValue.setVisibility(View.VISIBLE);
				btnbuscarcalles.setVisibility(View.VISIBLE);
				
			}
		}
	}

	/**
	 * Resolves the department, district and locality codes for a coordinate pair, then starts the
	 * locality lookup.
	 */
	private class ObtenerCodigoTask extends AsyncTask<String, Void, Void> {
		
		private RespuestaWs<DatosCoordsWs> respuestaWs;
		
		/**
		 * Callers must pass the longitude first and the latitude second.
		 */
		@Override protected Void doInBackground(String... longitud) {
			try {
				String longitud1 = longitud[0];
				String latitud = longitud[1];
	
				JSONObject respuesta1 = new JSONObject();
				respuesta1.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
				respuesta1.put("version", pu.getVersionApk());
				respuesta1.put("latitud", latitud);
				respuesta1.put("longitud", longitud1);
				String url = "https://www.ventas.example/ventas/preactivacion/obtenergeolocalizacion";
				Log.d(TAG, "Conectando con el servidor: " + url);
				String response = WebServices.post(url, respuesta1.toString());
				
				respuestaWs = new Gson().fromJson(response, new TypeToken<RespuestaWs<DatosCoordsWs>>() {
				}.getType());
				
			} catch (Exception e) {
				Log.e(TAG, "Error al obtener la respuesta de ObtenerGeoTask", e);
			}
			return null;
		}
		
		@Override protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (respuestaWs == null || respuestaWs.getCodigo() == null || respuestaWs.getCodigo().compareTo("0") != 0 || respuestaWs.getObject() == null) {
				
				// The tags are cleared on failure so codes from an earlier lookup are not left on
				// the views.
				deptoValue.setTag("");
				ciudadValue.setTag("");
				barrioValue.setTag("");
				
				String mensaje = respuestaWs != null && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty() ? respuestaWs.getMensaje() : "Error al obtener los codigos para la Localizacion, revise las coordenadas y vuelva a intentar";
				Utils.mostrarToast(mensaje);
			} else {
				coordXValue.setError(null);
				coordYValue.setError(null);
				DatosCoordsWs datos = respuestaWs.getObject();
				
				deptoValue.setTag(datos.getCodigo_departamento());
				ciudadValue.setTag(datos.getCodigo_distrito());
				barrioValue.setTag(datos.getCodigo_localidad());
				codDepto=datos.getCodigo_departamento();
				codCiudad=datos.getCodigo_distrito();
				codBarrio=datos.getCodigo_localidad();
				
				// The codes are passed as locality, district, department, then an empty string.
				new obtenerBarrioTask().execute(codBarrio,codCiudad,codDepto,"");
				
			}
			
			// This runs on both branches so the button state follows every lookup result.
			validarActivarButton();
		}
	}

	/**
	 * Requests appointment slots for the selected date. The stored reservation id is reused only
	 * while the last successful request is recent, and the reservation id and its timestamp are
	 * persisted only on success.
	 */
	private class reservaTask extends AsyncTask<String, Void, Void> {
		
		private RespuestaWs<Citas> respuesta;
		
		private Date date = new Date();
		private long millisec = 0;
		
		@Override protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled. It stays up until onPostExecute dismisses it,
			// whatever the outcome.
			progressDialog = new ProgressDialog(activity);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Buscando Horarios...");
			progressDialog.setIndeterminate(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}
		
		@Override protected Void doInBackground(String... params) {
			
			// Params must be, in order: specification id, subscription id, combo id, selected
			// date.
			String especificacionId = params[0];
			String suscripcionId = params[1];
			String comboId = params[2];
			String fechaSeleccionada = params[3];
			
			millisec = date.getTime();
			
			// The timestamp comes from the Date built with the task object, not from when the
			// request starts. If tiempoTrascurrido gives 90 or more (for example 95), reservaId is
			// sent as "" instead of the stored id.
			if (tiempoTrascurrido(millisec, pu.getHorarioPeticion()) >= 90) {
				idReserva = "";
			} else {
				
				idReserva = String.valueOf(pu.getReservaId());
			}
			String fechaComienzo = fechaFormat(fechaSeleccionada, "yyyy-MM-dd");
			
			
			try {
				
				JSONObject respuesta = new JSONObject();
				respuesta.put("fechaComienzo", fechaComienzo);
				respuesta.put("especificacionId", especificacionId);
				respuesta.put("suscripcionId", suscripcionId);
				// cambioPlan is "S" only for an active subscription and "" otherwise, never
				// absent.
				if(isSusActiva){
					respuesta.put("cambioPlan", "S");
				}else {
					respuesta.put("cambioPlan", "");
				}
				respuesta.put("comboId", comboId);
				respuesta.put("telefono", pu.getNumeroNotificacion());
				// coordX holds the longitude and coordY the latitude, matching the geolocation
				// request.
				respuesta.put("longitud", coordXValue.getText().toString());
				respuesta.put("latitud", coordYValue.getText().toString());
				respuesta.put("reservaId", idReserva);
				respuesta.put("bloquearFecha",bloquearFecha);
				respuesta.put("clienteId",clienteId);
				
				StringBuilder endpoint = new StringBuilder();
				endpoint.append("https://www.ventas.example/ventas").append("/gisgeo/obtenercita");
				Log.d(TAG, "Conectando con el servidor: " + endpoint.toString());
				String response = WebServices.post(endpoint.toString(),respuesta.toString());
				
				this.respuesta = new Gson().fromJson(response, new TypeToken<RespuestaWs<Citas>>() {
				}.getType());
				
			} catch (Exception e) {
				Log.e(TAG, "Error al obtener la respuesta GisGeo", e);
			}
			
			return null;
		}
		
		@Override protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			
			// Dismissing is attempted only while the dialog is showing.
			if (progressDialog!=null && activity != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			
			// The slot list is hidden on any failure, so options from an earlier success are not
			// left selectable.
			if (respuesta == null || respuesta.getCodigo() == null || respuesta.getObject() == null || respuesta.getCodigo().compareTo("0") != 0) {
				recyclerFechas.setVisibility(View.GONE);
				if (respuesta != null && respuesta.getMensaje() != null && !respuesta.getMensaje().isEmpty()) {
					Utils.mostrarToast(respuesta.getMensaje());
				} else {
					Utils.mostrarToast("Error al obtener la lista de citas, vuelva a intentar");
				}
				
			} else {
				
				// The timestamp is saved only here, on success, so failed requests never extend
				// the window for reusing the reservation id.
				pu.setHorarioPeticion(millisec);
				reservarFechaButton.setImageResource(R.drawable.ic_action_refresh);
				contenedorFechaReservaList.setBackground(getContext().getResources().getDrawable(R.drawable.image_resource));
				
				// The returned id is stored so the next request inside the window sends it back as
				// reservaId.
				pu.setSetReservaId(String.valueOf(respuesta.getObject().getReservaId()));
				Utils.mostrarToast("Citas Obtenidas correctamente");
				recyclerFechas.setVisibility(View.VISIBLE);
				mFechasAdapter = new FechaListAdapter(respuesta.getObject().getOpcionesCita(), new FechaListAdapter.CitasActions() {
					@Override
					public void reservarFecha(CitasDetalle citasDetalle) {
						
						Utils.mostrarToast(" Cita agendada");
						// This counts how many times a slot has been picked from the list.
						vecesConsultaAgenda = vecesConsultaAgenda + 1;
						opcionIdValue = citasDetalle.getOpcionId();
						 intervaloTiempoValue = citasDetalle.getIntervaloTiempo();
						
						// Picking a slot hides the list and shows the chosen date and time band
						// read-only. The button state is then re-evaluated.
						recyclerFechas.setVisibility(View.GONE);
						contenedorFechaAsignada.setVisibility(View.VISIBLE);
						contenedorFranjaHoraria.setVisibility(View.VISIBLE);
						
						fechaAsignadaLabel.setVisibility(View.VISIBLE);
						fechaAsignadaValue.setVisibility(View.VISIBLE);
						fechaAsignadaValue.setText(citasDetalle.getFechaCitaFormatter());
						fechaAsignadaValue.setEnabled(false);
						
						franjaHorariaLabel.setVisibility(View.VISIBLE);
						franjaHorariaValue.setVisibility(View.VISIBLE);
						franjaHorariaValue.setText(citasDetalle.getDescripcionIntervaloTiempo());
						franjaHorariaValue.setEnabled(false);
						
						validarActivarButton();
					}
					
					@Override
					public void cancelarReserva(CitasDetalle citasDetalle) {
						
						Utils.mostrarToast(" Cita cancelada.");
					}
				});
				
				recyclerFechas.setAdapter(mFechasAdapter);
				
				if (recyclerFechas.getItemDecorationCount() == 0) {
					DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), new LinearLayoutManager(getContext()).getOrientation());
					recyclerFechas.addItemDecoration(dividerItemDecoration);
				}
			}
		}
	}

    /**
     * Looks up streets matching the text in strings[0] within the chosen department;
     * comboElegidoDepartamento must be set before execute. If it is null, the exception is caught
     * here and the generic message is shown.
     */
    private class buscarCallesTask extends AsyncTask<String, Void, Void> {
        private RespuestaWs<List<StreetValuesWs>> respuestaWs;
        String mensaje;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar is only shown when showProgress is set, but both branches of onPostExecute
            // hide it anyway.
            if (showProgress) {
                progressBarCalles.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected Void doInBackground(String... strings) {
            String calle = serializaText(strings[0]);
            try{
                JSONObject jsonCalle = new JSONObject();
                jsonCalle.put("fullText","true");
                jsonCalle.put("country","PARAGUAY");
                jsonCalle.put("fatherType","LOCALIDADES");
                // The department name is sent as both stateOrProvince and city.
                jsonCalle.put("stateOrProvince",comboElegidoDepartamento.getName());
                jsonCalle.put("city",comboElegidoDepartamento.getName());
                jsonCalle.put("name",calle);
                StringBuilder wsUrlBuilder = new StringBuilder("https://ventas.example/pdv"+"/gisgeo/calles");
                Log.d(TAG,"Conectando con el servidor: "+wsUrlBuilder.toString());

                String response = WebServices.post(wsUrlBuilder.toString(),jsonCalle.toString());



                Gson gson = new Gson();
                String respuesta = response;
                Type tipoBusqueda = new TypeToken<RespuestaWs<List<StreetValuesWs>>>() {
                }.getType();
                respuestaWs =gson.fromJson(respuesta, tipoBusqueda);

            } catch (Exception e){
                Log.e(TAG,"Error al obtener la respuesta de Calles",e);
                // Only set on failure. onPostExecute shows it when the response carries no message
                // of its own.
                mensaje = "Error al obtener la respuesta del Servicio ";

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Utils.hideKeyboardFragment(getContext(),getView());
            // Success needs a non-null response, code and object, and a code equal to "0".
            // Anything else goes to the else branch.
            if( respuestaWs!=null
                    && respuestaWs.getCodigo()!=null
                    && respuestaWs.getObject()!=null
                    && respuestaWs.getCodigo().compareTo("0")==0){
                progressBarCalles.setVisibility(View.GONE);
                contenedorCalles.setVisibility(View.VISIBLE);
                // A header row is put at index 0 of the list returned by the service, so the
                // spinner's first entry is "LOCALIDAD / CALLE" and real streets start at index 1.
                StreetValuesWs streetValuesWs = new StreetValuesWs();
                streetValuesWs.setLocality("LOCALIDAD");
                streetValuesWs.setName("CALLE");
                combosListCalles = respuestaWs.getObject();
                combosListCalles.add(0,streetValuesWs);

                StreetsAdapter streetsAdapter = new StreetsAdapter(getActivity(),combosListCalles);
                combosSpinnerCalles.setAdapter(streetsAdapter);
                combosSpinnerCalles.setVisibility(View.VISIBLE);
                buscarCalleAceptado.setVisibility(View.VISIBLE);
                buscarCalleRechazado.setVisibility(View.GONE);

            }else{
                // A failed search clears the coordinates, city and neighbourhood, so values from
                // an earlier address are not kept.
                contenedorCalles.setVisibility(View.GONE);
                numeroCalleButton.setVisibility(View.GONE);
                numeroCalleLabel.setVisibility(View.GONE);
                numeroCalleValue.setVisibility(View.GONE);
                coordXValue.setText("");
                coordYValue.setText("");
                ciudadValue.setText("");
                barrioValue.setText("");
                progressBarCalles.setVisibility(View.GONE);
                buscarCalleRechazado.setVisibility(View.VISIBLE);
                buscarCalleAceptado.setVisibility(View.GONE);
                if (respuestaWs!=null && respuestaWs.getMensaje()!=null && !respuestaWs.getMensaje().isEmpty()){
                    // A server message is shown for every code except "26". If the response has no
                    // message, the local one is shown instead.
                    if( !"26".equals(respuestaWs.getCodigo())){
                        Utils.mostrarToast(respuestaWs.getMensaje());
                    }
                }else{
                    Utils.mostrarToast(mensaje);
                }
            }
        }
    }

    /**
     * Expects at least five arguments: street name at index 0, locality at 1 and street number at
     * 4. Indexes 2 and 3 are not read here.
     */
    private class direccionGeograficaTask extends AsyncTask<String, Void, Void> {
        private RespuestaWs<DireccionGeograficaValueWs> respuesta;
        String numero_calle;



        @Override
        protected void onPreExecute() {


            super.onPreExecute();
            // This dialog goes into the fragment's progressDialog field. ActivarTask keeps its own
            // field of the same name.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Generando Direccion Geografica....");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();


        }


        @Override
        protected Void doInBackground(final String... strings) {
            String direccionCalle = strings[0];
            String localidad = strings[1];
            numero_calle = strings[4];

            try {
                JSONObject jsonDireccion = new JSONObject();
                jsonDireccion.put("fullText", "false");
                jsonDireccion.put("city", comboElegidoDepartamento.getName());
                jsonDireccion.put("country", "PARAGUAY");
                jsonDireccion.put("streetName", direccionCalle);
                jsonDireccion.put("locality", localidad);
                jsonDireccion.put("stateOrProvince", comboElegidoDepartamento.getName());
                jsonDireccion.put("streetNr", numero_calle);
                StringBuilder wsUrlBuilder = new StringBuilder("https://ventas.example/pdv"+"/gisgeo/direcciongeografica");
                Log.d(TAG, "Conectando con el servidor: " + wsUrlBuilder.toString());
                String response = WebServices.post(wsUrlBuilder.toString(), jsonDireccion.toString());


                Gson gson = new Gson();
                String respuesta = response; //respuesta del Servicio
                Type tipoBusqueda = new TypeToken<RespuestaWs<DireccionGeograficaValueWs>>() {
                }.getType();
                this.respuesta = gson.fromJson(respuesta, tipoBusqueda);



            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta GisGeo", e);
            }
            return null;
        }



        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is only dismissed while the activity reference is still set.
            if (progressDialog != null && activity != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            contenedorCalles2.setVisibility(View.GONE);

            // obtenerTipoEstructura starts before callePrincipal, callesTransversales and
            // numeroCasa are filled in below.
            obtenerTipoEstructura task = new obtenerTipoEstructura();
            task.execute();
            limpiarPantallaTipoEstructura();

            // Success also requires a geographic location. With a location but no geometry, the
            // coordinate fields are left empty and disabled.
            if (respuesta != null
                    && respuesta.getCodigo() != null
                    && respuesta.getObject() != null
                    && respuesta.getCodigo().compareTo("0") == 0
                    && respuesta.getObject().getGeographicLocation() != null) {
                if (respuesta.getObject().getGeographicLocation().getGeometry() != null) {
                    // Only the first geometry point is used, and X and Y keep just their first 10
                    // characters, e.g. "-25.2637391" becomes "-25.263739".
                    String valorX = respuesta.getObject().getGeographicLocation().getGeometry().get(0).getX();
                    coordXValue.setText(valorX.substring(0, Math.min(10, valorX.length())));
                    coordXValue.setEnabled(false);
                    String valorY = respuesta.getObject().getGeographicLocation().getGeometry().get(0).getY();
                    coordYValue.setText(valorY.substring(0, Math.min(10, valorY.length())));
                    coordYValue.setEnabled(false);
                } else {
                    Utils.mostrarToast("La direccion Proporcionada no contiene Latitud y Longitud");
                    coordXValue.setText("");
                    coordXValue.setEnabled(false);
                    coordYValue.setText("");
                    coordYValue.setEnabled(false);
                }


                ciudadValue.setText(respuesta.getObject().getLocality());
                ciudadValue.setTag(respuesta.getObject().getLocality());

                // Only zones whose type is "Barrios" (in any case) fill the neighbourhood. If
                // several match, the last one wins. The tag holds the same value as the text.
                if (respuesta.getObject().getZones().size() != 0) {
                    for (int i = 0; i < respuesta.getObject().getZones().size(); ++i) {
                        if (respuesta.getObject().getZones().get(i).getType().compareToIgnoreCase("Barrios") == 0) {
                            barrioValue.setText(respuesta.getObject().getZones().get(i).getValue());
                            barrioValue.setTag(respuesta.getObject().getZones().get(i).getValue());
                        }
                    }
                }
                // esto es para el tipo estructura:
                callePrincipal = respuesta.getObject().getStreetName();
                // The two intersections are joined as "left, right".
                callesTransversales = respuesta.getObject().getBeetweenStreet().getIntersectionLeft() + ", " + respuesta.getObject().getBeetweenStreet().getIntersectionRight();
                numeroCasa = respuesta.getObject().getStreetNr();

                contenedorFechaReserva.setVisibility(View.VISIBLE);
                fechaReservaLabel.setVisibility(View.VISIBLE);
                contenedorNumeroCalle.setVisibility(View.VISIBLE);
                numeroCalleLabel.setVisibility(View.VISIBLE);
                numeroCalleValue.setText(numero_calle);
                numeroCalleValue.setEnabled(false);
                direccionDthValue.requestFocus();
                getFechaActual();
                fechaReservaValue.setError(null);
                reservarFechaButton.setEnabled(true);
                fechaReservaValue.setVisibility(View.VISIBLE);
                reservarFechaButton.setVisibility(View.VISIBLE);

                // nombreCalle takes the street name as the service returns it, not the text the
                // user searched for.
                nombreCalle = respuesta.getObject().getStreetName(); //Esto es para obtener la Calle, la calle es muy importante
                contenedorCalles.setVisibility(View.VISIBLE);
                numeroCalleButton.setVisibility(View.VISIBLE);
                numeroCalleLabel.setVisibility(View.VISIBLE);
                numeroCalleValue.setVisibility(View.VISIBLE);

                // The code lookup gets the coordinate text just set, which is empty when the
                // geometry was missing.
                ObtenerCodigoTask codigoTask  = new ObtenerCodigoTask();
                codigoTask.execute(coordXValue.getText().toString(), coordYValue.getText().toString());



            } else {
                // On failure the typed street number is put back so the user can retry, and the
                // reservation date controls are hidden.
                numeroCalleValue.requestFocus();
                coordYValue.setText("");
                coordXValue.setText("");
                deptoValue.setText("");
                numeroCalleValue.setText(numero_calle);
                ciudadValue.setText("");

                barrioValue.setText("");
                fechaReservaLabel.setVisibility(View.GONE);
                fechaReservaValue.setVisibility(View.GONE);
                reservarFechaButton.setVisibility(View.GONE);


                // A server message only leads to a toast when an object came back without a
                // location. Other server messages show nothing. A missing response or message
                // shows the retry toast.
                if (respuesta != null && respuesta.getMensaje() != null && !respuesta.getMensaje().isEmpty()) {
                    if (respuesta.getObject() != null
                            && respuesta.getObject().getGeographicLocation() == null) {
                        Utils.mostrarToast("No se pudo obtener los datos de la dirección");
                    }
                } else {
                    Utils.mostrarToast("Error al obtener la Direccion Geografica, vuelva a intentar");
                }
            }
        }
    }

    /*
     * Modulo de Activacion Hogar.
     */
    /**
     * Sends the pre-activation request off the main thread and reports the outcome in a dialog.
     */
    private class ActivarTask extends AsyncTask<String, Void, Void> {

        private RespuestaWs respuestaWs;

        private ProgressDialog progressDialog;

        private int nroCalle;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.enviando_solicitud));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {

            // Parameters are positional: the caller must pass all 23 values (indexes 0 to 22) in
            // exactly this order, or the wrong values land under the wrong keys.
            String documento = params[0];

            String fechaNac = params[1];

            // Only the hyphens are stripped, so a formatted date like "1990-05-17" is sent as
            // "19900517".
            String fechaNacimiento = fechaFormatNacimiento(fechaNac).replace("-", "");

            String agente = params[2];

            String codComboPlan = params[3];

            String especificacionId = params[4];

            String suscripcionId = params[5];

            String coordenadaX = params[6];

            String coordenadaY = params[7];

            String departamento = params[8];

            String ciudad = params[9];

            String barrio = params[10];

            String contacto = params[11];

            String nombreContacto1 = params[12];

            String contrato = params[13];

            String correo = params[14];

            String ddn = params[15];

            String numeroContacto = params[16];

            String ddn3 = params[17];

            String numeroContacto3 = params[18];

            String nombreContacto3 = params[19];

            String ddn2 = params[20];

            String numeroContacto2 = params[21];

            String nombreContacto2 = params[22];

            // An empty street-number field is sent as 0. Any other text must parse as an int, and
            // this happens before the try block, so the catch below does not cover it.
            if (numeroCalleValue.getText().toString().isEmpty()) {
                nroCalle = 0;
            } else {
                nroCalle = Integer.parseInt(numeroCalleValue.getText().toString());
            }

            // The appointment date is reformatted to the "yyyy-MM-dd HH:mm:ss" pattern before
            // sending.
            String fecCita = fechaFormat(fechaAsignadaValue.getText().toString(), "yyyy-MM-dd HH:mm:ss");

            try {

                JSONObject postdata = new JSONObject();

                postdata.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));

                postdata.put("version", pu.getVersionApk());

                postdata.put("latitud", pu.getLatitud());

                postdata.put("longitud", pu.getLongitud());

                postdata.put("canal", "APP");

                // Without a structure type, no address, coordinates or street keys are sent at
                // all, and params[6] and params[7] are ignored.
                if (comboElegidoTipoEstructura != null) {
                    postdata
                            .put("tipoEstructura", comboElegidoTipoEstructura.getValorDominio());

                    // For buildings and shopping centres, every address field comes from the
                    // selected building rather than the form or the caller's coordinates. If no
                    // building was picked, none of these keys are sent.
                    if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("EDIFICIO") ||
                            comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("SHOPPING")) {


                        if (comboElegidoEdificioShopping != null) {

                            postdata
                                    .put("edificioId", comboElegidoEdificioShopping.getEdificioId());

                            postdata
                                    .put("zonaOperativa", comboElegidoEdificioShopping.getCodigoZonaOperativa());

                            postdata
                                    .put("coordenadaX", comboElegidoEdificioShopping.getCoordenadaX());

                            postdata
                                    .put("coordenadaY", comboElegidoEdificioShopping.getCoordenadaY());

                            postdata
                                    .put("direccion", comboElegidoEdificioShopping.getDireccion());

                            postdata
                                    .put("numeroCalle", comboElegidoEdificioShopping.getNumeroCalle());

                            postdata
                                    .put("numeroCasa", comboElegidoEdificioShopping.getNumeroCalle());

                            postdata
                                    .put("callePrincipal", comboElegidoEdificioShopping.getCallePrincipal());

                            postdata
                                    .put("callesTransversales", comboElegidoEdificioShopping.getCallesTransversales());

                        }
                    } else {
                        // Any other structure type uses the coordinates passed in by the caller.
                        postdata.put("coordenadaX", coordenadaX);
                        postdata.put("coordenadaY", coordenadaY);

                        // A DTH activation takes the address from its own free-text field instead
                        // of the street names.
                        if (esDth) {
                            postdata
                                    .put("direccion", direccionDthValue.getText().toString());
                        } else {
                            // Builds "principal - transversales". For example "A" and "B" give "A
                            // - B", and two empty fields give " - ".
                            postdata
                                    .put("direccion", callePrincipal + " - " + callesTransversales);
                        }

                        if (esDth) {
                            if (!numeroCasa.isEmpty()) {
                                // In the DTH case numeroCalle comes from numeroCasa and is omitted
                                // when that is empty. Non-digit text throws, the catch below
                                // swallows it, and the user sees the failure dialog.
                                postdata
                                        .put("numeroCalle", Integer.valueOf(numeroCasa));
                            }
                        } else {
                            postdata
                                    .put("numeroCalle", nroCalle);
                        }

                        postdata
                                .put("numeroCasa", numeroCasa);

                        postdata
                                .put("callePrincipal", callePrincipal);

                        postdata
                                .put("callesTransversales", callesTransversales);

                    }
                }

                postdata
                        .put("tipoDocumento", tipoDocValue);

                postdata
                        .put("documento", documento);

                postdata
                        .put("fechaNacimiento", fechaNacimiento);

                postdata
                        .put("agente", agente);

                postdata
                        .put("codComboPlan", codComboPlan);

                postdata
                        .put("especificacionId", especificacionId);

                postdata
                        .put("suscripcionId", suscripcionId);

                postdata
                        .put("departamento", departamento);

                postdata
                        .put("ciudad", ciudad);

                postdata
                        .put("barrio", barrio);

                postdata
                        .put("contrato", contrato);

                postdata
                        .put("correo", correo);

                // The reservation id stored in preferences must be numeric text. Otherwise the
                // exception skips the request and the failure dialog is shown.
                postdata
                        .put("reservaId", Integer.parseInt(pu.getReservaId()));

                postdata
                        .put("opcionId", opcionIdValue);

                postdata
                        .put("fechaCita", fecCita);

                postdata
                        .put("intervaloTiempo", intervaloTiempoValue);

                // The account contact block is built only when the chosen subscription has an
                // empty id. Otherwise none of these contact keys are sent. susActivaElegida must
                // already be set.
                if (susActivaElegida.getSuscripcionId().isEmpty()) {

                    postdata
                            .put("nombreContactoCuenta", nomMedioContactoValue.getText().toString());

                    postdata
                            .put("ddnContactoCuenta", telefonoElegido != null ? telefonoElegido.getCaracteristicas().getDdn() : "");

                    postdata
                            .put("numeroContactoCuenta", telefonoElegido != null ? telefonoElegido.getCaracteristicas().getNumero() : "");

                    postdata
                            .put("codigoPaisCuenta", telefonoElegido != null && telefonoElegido.getCaracteristicas().getCodigoPais() != null ? telefonoElegido.getCaracteristicas().getCodigoPais() : "");

                    postdata
                            .put("codigoAreaCuenta", telefonoElegido != null && telefonoElegido.getCaracteristicas().getCodigoArea() != null ? telefonoElegido.getCaracteristicas().getCodigoArea() : "");

                    postdata
                            .put("tipoMedioContactoCuenta", telefonoElegido != null && telefonoElegido.getTipoMedioContacto() != null ? telefonoElegido.getTipoMedioContacto() : "");

                    postdata
                            .put("medioContactoIdContactoCuenta", telefonoElegido != null && telefonoElegido.getMedioContactoId() != null ? telefonoElegido.getMedioContactoId() : "");

                    postdata
                            .put("claseMedioContactoIdContactoCuenta", telefonoElegido != null && telefonoElegido.getClaseMedioContacto() != null ? telefonoElegido.getClaseMedioContacto() : "");

                    postdata
                            .put("estadoContactoCuenta", telefonoElegido != null && telefonoElegido.getEstado() != null ? telefonoElegido.getEstado() : "");

                    if (correoElegido != null) {

                        postdata
                                .put("correoContactoCuenta", correoElegido != null ? correoElegido.getCaracteristicas().getCorreo() : "");

                        postdata
                                .put("medioContactoCorreoContactoCuenta", correoElegido.getMedioContactoId() != null ? correoElegido.getMedioContactoId() : "");

                        postdata
                                .put("claseMedioContactoIdCorreoContactoCuenta", correoElegido.getClaseMedioContacto() != null ? correoElegido.getClaseMedioContacto() : "");

                        postdata
                                .put("estadoCorreoContactoCuenta", correoElegido.getEstado() != null ? correoElegido.getEstado() : "");
                    } else {

                        postdata
                                .put("correoContactoCuenta", "");

                        postdata
                                .put("medioContactoCorreoContactoCuenta", "");

                        postdata
                                .put("claseMedioContactoIdCorreoContactoCuenta", "");

                        postdata
                                .put("estadoCorreoContactoCuenta", "");

                    }

                    postdata
                            .put("ddn", ddn);

                    postdata
                            .put("numeroContacto", numeroContacto);

                    postdata
                            .put("nombreContacto1", nombreContacto1);

                    postdata
                            .put("tipoMedioContacto1", telefono1Elegido != null && telefono1Elegido.getTipoMedioContacto() != null ? telefono1Elegido.getTipoMedioContacto() : "");

                    postdata
                            .put("codigoPais1", telefono1Elegido != null && telefono1Elegido.getCaracteristicas().getCodigoPais() != null ? telefono1Elegido.getCaracteristicas().getCodigoPais() : "");

                    postdata
                            .put("codigoArea1", telefono1Elegido != null && telefono1Elegido.getCaracteristicas().getCodigoArea() != null ? telefono1Elegido.getCaracteristicas().getCodigoArea() : "");

                    postdata
                            .put("numero1", telefono1Elegido != null && telefono1Elegido.getCaracteristicas().getNumero() != null ? telefono1Elegido.getCaracteristicas().getNumero() : "");

                    postdata
                            .put("medioContactoIdContacto1", telefono1Elegido != null && telefono1Elegido.getMedioContactoId() != null ? telefono1Elegido.getMedioContactoId() : "");

                    postdata
                            .put("claseMedioContactoIdContacto1", telefono1Elegido != null && telefono1Elegido.getClaseMedioContacto() != null ? telefono1Elegido.getClaseMedioContacto() : "");

                    postdata
                            .put("estadoContacto1", telefono1Elegido != null && telefono1Elegido.getEstado() != null ? telefono1Elegido.getEstado() : "");

                    if (telefono2Elegido != null || telefono3Elegido != null) {

                        String contacto2 = null;

                        String contacto3 = null;

                        if (telefono2Elegido != null) {
                            contacto2 = telefono2Elegido.getCaracteristicas().getDdn() +
                                    telefono2Elegido.getCaracteristicas().getNumero();
                        }

                        if (telefono3Elegido != null) {
                            contacto3 = telefono3Elegido.getCaracteristicas().getDdn() +
                                    telefono3Elegido.getCaracteristicas().getNumero();
                        }

                        String nroContactoTodos = "";

                        if (contacto2 != null) {
                            nroContactoTodos = "-" + contacto2;
                        }

                        // El tercer contacto reemplaza al segundo cuando ambos existen
                        if (contacto3 != null) {
                            nroContactoTodos = "-" + contacto3;
                        }

                        // nroContacto joins the chosen account phone, then the second-contact ddn
                        // and number, then at most one extra phone, all separated by "-". For
                        // example, an account phone "0981"+"111222", ddn "0982", numeroContacto
                        // "333444" and a third phone "0983555666" give
                        // "0981111222-0982333444-0983555666". telefonoElegido must be non-null
                        // here: the lines above tolerate null, but this one does not, and the
                        // exception ends up in the catch below, so no request is sent.
                        postdata
                                .put("nroContacto", telefonoElegido.getCaracteristicas().getDdn() +
                                        telefonoElegido.getCaracteristicas().getNumero() +
                                        "-" + ddn + numeroContacto + nroContactoTodos);
                    } else {
                        // Same format without the trailing extra phone, for example
                        // "0981111222-0982333444".
                        postdata
                                .put("nroContacto", telefonoElegido.getCaracteristicas().getDdn() +
                                        telefonoElegido.getCaracteristicas().getNumero() +
                                        "-" + ddn + numeroContacto);
                    }

                    // When a contact is absent, its keys are still sent with empty strings, so the
                    // payload always carries the same set of keys.
                    if (telefono2Elegido != null) {

                        postdata
                                .put("ddn2", ddn2);

                        postdata
                                .put("nombreContacto2", nombreContacto2);

                        postdata
                                .put("numeroContacto2", numeroContacto2);

                        postdata
                                .put("tipoMedioContacto2", telefono2Elegido != null && telefono2Elegido.getTipoMedioContacto() != null ? telefono2Elegido.getTipoMedioContacto() : "");

                        postdata
                                .put("codigoPais2", telefono2Elegido.getCaracteristicas().getCodigoPais() != null ? telefono2Elegido.getCaracteristicas().getCodigoPais() : "");

                        postdata
                                .put("codigoArea2", telefono2Elegido.getCaracteristicas().getCodigoArea() != null ? telefono2Elegido.getCaracteristicas().getCodigoArea() : "");

                        postdata
                                .put("numero2", telefono2Elegido.getCaracteristicas().getNumero() != null ? telefono2Elegido.getCaracteristicas().getNumero() : "");

                        postdata
                                .put("medioContactoIdContacto2", telefono2Elegido.getMedioContactoId() != null ? telefono2Elegido.getMedioContactoId() : "");

                        postdata
                                .put("claseMedioContactoIdContacto2", telefono2Elegido.getClaseMedioContacto() != null ? telefono2Elegido.getClaseMedioContacto() : "");

                        postdata
                                .put("estadoContacto2", telefono2Elegido.getEstado() != null ? telefono2Elegido.getEstado() : "");
                    } else {

                        postdata
                                .put("ddn2", "");

                        postdata
                                .put("nombreContacto2", "");

                        postdata
                                .put("numeroContacto2", "");

                        postdata
                                .put("tipoMedioContacto2", "");

                        postdata
                                .put("codigoPais2", "");

                        postdata
                                .put("codigoArea2", "");

                        postdata
                                .put("numero2", "");

                        postdata
                                .put("medioContactoIdContacto2", "");

                        postdata
                                .put("claseMedioContactoIdContacto2", "");

                        postdata
                                .put("estadoContacto2", "");
                    }

                    if (telefono3Elegido != null) {

                        postdata
                                .put("ddn3", ddn3);

                        postdata
                                .put("nombreContacto3", nombreContacto3);

                        postdata
                                .put("numeroContacto3", numeroContacto3);

                        postdata
                                .put("tipoMedioContacto3", telefono3Elegido != null && telefono3Elegido.getTipoMedioContacto() != null ? telefono3Elegido.getTipoMedioContacto() : "");

                        postdata
                                .put("codigoPais3", telefono3Elegido.getCaracteristicas().getCodigoPais() != null ? telefono3Elegido.getCaracteristicas().getCodigoPais() : "");

                        postdata
                                .put("codigoArea3", telefono3Elegido.getCaracteristicas().getCodigoArea() != null ? telefono3Elegido.getCaracteristicas().getCodigoArea() : "");

                        postdata
                                .put("numero3", telefono3Elegido.getCaracteristicas().getNumero() != null ? telefono3Elegido.getCaracteristicas().getNumero() : "");

                        postdata
                                .put("medioContactoIdContacto3", telefono3Elegido.getMedioContactoId() != null ? telefono3Elegido.getMedioContactoId() : "");

                        postdata
                                .put("claseMedioContactoIdContacto3", telefono3Elegido.getClaseMedioContacto() != null ? telefono3Elegido.getClaseMedioContacto() : "");

                        postdata
                                .put("estadoContacto3", telefono3Elegido.getEstado() != null ? telefono3Elegido.getEstado() : "");
                    } else {

                        postdata
                                .put("ddn3", "");

                        postdata
                                .put("nombreContacto3", "");

                        postdata
                                .put("numeroContacto3", "");

                        postdata
                                .put("tipoMedioContacto3", "");

                        postdata
                                .put("codigoPais3", "");

                        postdata
                                .put("codigoArea3", "");

                        postdata
                                .put("numero3", "");

                        postdata
                                .put("medioContactoIdContacto3", "");

                        postdata
                                .put("claseMedioContactoIdContacto3", "");

                        postdata
                                .put("estadoContacto3", "");
                    }
                }

                // These fields are sent in every case, whatever the structure type or account
                // branch.
                postdata
                        .put("referencias", referenciasValue.getText().toString());

                // The signature switch is sent as "S" when checked and "N" otherwise.
                postdata
                        .put("requiereFirma", switchRequiereFirma.isChecked() ? "S" : "N");

                postdata
                        .put("descripcionIntervaloTiempo", franjaHorariaValue.getText().toString());

                postdata
                        .put("ticketFactibilidad", nroTicketValue.getText().toString());

                postdata
                        .put("legajo", comentarioValue.getText().toString());

                StringBuilder urlBuilder = new StringBuilder();
                // The notification number from preferences is the last path segment of the save
                // endpoint.
                urlBuilder
                        .append("https://www.tienda.example/ventas")
                        .append("/preactivacion/guardar/")
                        .append(pu.getNumeroNotificacion());

                Log.d(TAG, "Conectando con el servidor: " + urlBuilder.toString());

                System.out.println("json que envia " + postdata.toString());

                String jsonResponse = WebServices.post(urlBuilder.toString(), postdata.toString());

                // On any exception in this block, respuestaWs stays null, and onPostExecute treats
                // that as a failed request.
                this.respuestaWs = new Gson().fromJson(jsonResponse, new TypeToken<RespuestaWs>() {
                }.getType());

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta", e);
            }

            // The result travels to onPostExecute through the respuestaWs field, not through the
            // return value.
            return null;
        }


        @Override
        protected void onPostExecute(Void _void) {
            super.onPostExecute(_void);
            // This is the task's own progressDialog field, which hides the fragment field of the
            // same name.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            String mensaje;
            String titulo;
            int respuesta;
            // Only a response code of exactly "0" counts as success. A missing response or any
            // other code is treated as a failure.
            if (respuestaWs != null && respuestaWs.getCodigo() != null && respuestaWs.getCodigo().compareTo("0") == 0) {
                titulo = getString(R.string.solicitud_enviada);
                mensaje = getString(R.string.sms_confirmacion);
                respuesta = 1;
            } else {
                // The server's own message is preferred, and the fixed retry text is used only
                // when no message came back.
                if (respuestaWs != null && respuestaWs.getMensaje() != null) {
                    mensaje = respuestaWs.getMensaje();
                } else {
                    mensaje = "No se pudo enviar la solicitud, por favor vuelva a intentar.";
                }
                titulo = "Solicitud no enviada";
                respuesta = 0;
            }

            // Built on the activity field, which must be set by the time the task finishes.
            final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle(titulo);
            alertDialog.setMessage(mensaje);
            // The dialog can only be closed with its button.
            alertDialog.setCanceledOnTouchOutside(false);
            // Only a successful submission clears the form. After a failure the entered data stays
            // in place so the user can retry.
            if (respuesta != 0) {


                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", (dialog, which) -> {
                    limpiarFormulario(1);
                });
            } else {
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", (dialog, which) -> {
                });
            }
            alertDialog.show();
        }

    }

    // Background tasks that validate the contract and agent, look up geolocation,
    // list contact emails and check the selected combo, and then update the screen
    // with their results.
    /**
     * Lists the client's CORREO contacts and fills one of the two spinners. params[0] is the
     * client id.
     */
    private class ListarEmailTask extends AsyncTask<String, Void, Void> {

        /**
         * Stays null if the request or parsing fails.
         */
        private PDAHabilitado<VerificacionContacto> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // isSusActiva selects which of the two parallel email widget sets, plain or suffixed
            // with 2, this task drives. It is read again in onPostExecute, so changing it while
            // the task runs would split the updates across both sets.
            if (isSusActiva) {
                emailSpinner.setAdapter(null);
                emailProgress.setVisibility(View.VISIBLE);
                emailRetryButton.setVisibility(View.GONE);
                contenedorEmailSpinner.setVisibility(View.GONE);
            } else {
                emailSpinner2.setAdapter(null);
                emailProgress2.setVisibility(View.VISIBLE);
                emailRetryButton2.setVisibility(View.GONE);
                contenedorEmailSpinner2.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String clienteId = params[0];

                final StringBuilder urlBuilder = new StringBuilder("https://api.example/pdv");
                urlBuilder.append("/verifiacion-contacto/listar");

                JSONObject input = new JSONObject();
                input.put("clienteId", clienteId);
                input.put("clase", "CORREO");
                input.put("esLanzarVerificacion", false);
                input.put("esMcVerificado", false);

                Log.d(TAG, "Conectando con el servidor: " + urlBuilder.toString());
                String response = WebServices.post(urlBuilder.toString(), input.toString());

                // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
                // VerificacionContacto elements instead of generic maps.
                Type type = new TypeToken<PDAHabilitado<VerificacionContacto>>(){}.getType();
                Gson gson = new Gson();
                respuestaWs = gson.fromJson(response, type);
            }

            catch (Exception e) {
                // Any failure, including a missing parameter, leaves respuestaWs null, which
                // onPostExecute handles as an error.
                Log.e(TAG, "Error al obtener la respuesta de listarCorreosTask", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (isSusActiva) {
                emailProgress.setVisibility(View.GONE);
            } else {
                emailProgress2.setVisibility(View.GONE);
            }

            if (respuestaWs != null && respuestaWs.getLista() != null && !respuestaWs.getLista().isEmpty()) {
                if (isSusActiva) {
                    VerificacionContacto correo = new VerificacionContacto();
                    CaracteristicaVerificacionContacto tmp = new CaracteristicaVerificacionContacto();
                    tmp.setDdn("Elija un telefono");
                    tmp.setNumero("");
                    tmp.setCorreo("Elija un correo");
                    correo.setCaracteristicas(tmp);
                    emailList = respuestaWs.getLista();
                    // Inserting at index 0 shifts the service's entries to index 1 onward, and the
                    // response list itself is modified. Position 0 is always the prompt row, not a
                    // real address.
                    emailList.add(0, correo);
                    VerificacionAdapter adapter = new VerificacionAdapter(ActivacionHogarFragment.this.getActivity(),
                            emailList, false);
                    emailSpinner.setAdapter(adapter);
                    contenedorEmailSpinner.setVisibility(View.VISIBLE);
                } else {
                    VerificacionContacto correo = new VerificacionContacto();
                    CaracteristicaVerificacionContacto tmp = new CaracteristicaVerificacionContacto();
                    tmp.setDdn("Elija un telefono");
                    tmp.setNumero("");
                    tmp.setCorreo("Elija un correo");
                    correo.setCaracteristicas(tmp);
                    emailList2 = respuestaWs.getLista();
                    emailList2.add(0, correo);
                    VerificacionAdapter adapter = new VerificacionAdapter(ActivacionHogarFragment.this.getActivity(),
                            emailList2, false);
                    emailSpinner2.setAdapter(adapter);
                    contenedorEmailSpinner2.setVisibility(View.VISIBLE);
                }
            } else {
                // Reached when the response, its list, or the list's contents are missing. Only an
                // explicit total of zero counts as an empty result. A missing total or a null
                // response falls through to the error toast and retry button.
                if (respuestaWs != null && respuestaWs.getTotalDatos() != null
                        && respuestaWs.getTotalDatos() == 0) {
                    if (isSusActiva) {
                        VerificacionContacto correo = new VerificacionContacto();
                        CaracteristicaVerificacionContacto tmp = new CaracteristicaVerificacionContacto();
                        tmp.setDdn(" ");
                        tmp.setNumero("");
                        tmp.setCorreo("Listado vacio...");
                        correo.setCaracteristicas(tmp);
                        // A new list is built because the response list may be null here. Its
                        // single row only tells the user there is nothing to choose.
                        emailList = new ArrayList<>();
                        emailList.add(0, correo);
                        VerificacionAdapter adapter = new VerificacionAdapter(ActivacionHogarFragment.this.getActivity(),
                                emailList, false);
                        emailSpinner.setAdapter(adapter);
                        contenedorEmailSpinner.setVisibility(View.VISIBLE);
                    } else {
                        VerificacionContacto correo = new VerificacionContacto();
                        CaracteristicaVerificacionContacto tmp = new CaracteristicaVerificacionContacto();
                        tmp.setDdn(" ");
                        tmp.setNumero("");
                        tmp.setCorreo("Listado vacio...");
                        correo.setCaracteristicas(tmp);
                        emailList2 = new ArrayList<>();
                        emailList2.add(0, correo);
                        VerificacionAdapter adapter = new VerificacionAdapter(ActivacionHogarFragment.this.getActivity(),
                                emailList2, false);
                        emailSpinner2.setAdapter(adapter);
                        contenedorEmailSpinner2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isSusActiva) {
                        Utils.mostrarToast("Error al obtener la lista de correos, vuelva a intentar");
                        emailRetryButton.setVisibility(View.VISIBLE);
                    } else {
                        // Mostrar error
                        Utils.mostrarToast("Error al obtener la lista de correos, vuelva a intentar");
                        emailRetryButton2.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * params[0] is the latitude and params[1] the longitude, both sent as strings.
     */
    private class ObtenerGeoTask extends AsyncTask<String, Void, Void> {

        private RespuestaWs<DatosCoordsWs> respuestaWs;

        @Override
        protected Void doInBackground(String... params) {
            try {
                String latitud = params[0];
                String longitud = params[1];

                final StringBuilder urlBuilder = new StringBuilder("https://api.example/pdv");
                urlBuilder.append("/preactivacion/obtenergeolocalizacion");

                // Datos a enviar en la peticion
                JSONObject input = new JSONObject();
                input.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                input.put("version", pu.getVersionApk());
                input.put("latitud", latitud);
                input.put("longitud", longitud);

                // Print URL
                Log.d(TAG, "Conectando con el servidor: " + urlBuilder.toString());

                String response = WebServices.post(urlBuilder.toString(),
                        input.toString());

                Type type = new TypeToken<RespuestaWs<DatosCoordsWs>>(){}.getType();
                Gson gson = new Gson();

                respuestaWs = gson.fromJson(response, type);
            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de ObtenerGeoTask", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Success requires a code of exactly "0" and a non-null payload. Anything else clears
            // the location texts and tags and hides the DTH address.
            if (respuestaWs != null && respuestaWs.getCodigo() != null
                    && respuestaWs.getCodigo().compareTo("0") == 0 &&
                    respuestaWs.getObject() != null) {
                // Limpiar errores
                coordXValue.setError(null);
                coordYValue.setError(null);

                // Obtener los datos de localizacion devueltos por el servicio
                DatosCoordsWs obj = respuestaWs.getObject();

                deptoValue.setTag(obj.getCodigo_departamento());
                ciudadValue.setTag(obj.getCodigo_distrito());
                barrioValue.setTag(obj.getCodigo_localidad());

                codDepto = obj.getCodigo_departamento();
                codCiudad = obj.getCodigo_distrito();
                codBarrio = obj.getCodigo_localidad();

                // Hacer visible la direccion de DTH
                direccionDthLabel.setVisibility(View.VISIBLE);
                direccionDthValue.setVisibility(View.VISIBLE);

                contenedorFechaReserva.setVisibility(View.VISIBLE);
                fechaReservaLabel.setVisibility(View.VISIBLE);
                fechaReservaValue.setVisibility(View.VISIBLE);
                reservarFechaButton.setVisibility(View.VISIBLE);

                // Obtener el barrio
                obtenerBarrioTask task = new obtenerBarrioTask();
                // Arguments go in barrio, ciudad, depto order, the reverse of the order they were
                // read.
                task.execute(codBarrio, codCiudad, codDepto, "S");


            } else {
                // Limpiar la ubicacion y ocultar la direccion de DTH
                deptoValue.setText("");
                deptoValue.setTag("");
                ciudadValue.setText("");
                ciudadValue.setTag("");
                direccionDthLabel.setVisibility(View.GONE);
                direccionDthValue.setVisibility(View.GONE);

                barrioValue.setText("");
                barrioValue.setTag("");

                // Mostrar error
                Utils.mostrarToast((respuestaWs != null && respuestaWs.getMensaje() != null &&
                        !respuestaWs.getMensaje().isEmpty()) ? respuestaWs.getMensaje() :
                        "Error al obtener la geolocalización, revise las coordenadas y vuelva a intentar");

                if (isSusActiva) {
                    emailRetryButton.setVisibility(View.VISIBLE);
                } else {
                    emailRetryButton2.setVisibility(View.VISIBLE);
                }
            }

            // Activar el boton, si corresponde
            validarActivarButton();
        }

    }

    /**
     * Params are contract, agent and specification id, in that order.
     */
    private class ValidarContratoTask extends AsyncTask<String, Void, Void> {

        private RespuestaWs respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Mientras se valida el contrato se marca como no validado
            setearValidacion("CONTRATO", false, false);
            contratoProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String contrato = params[0];
                String agente = params[1];
                String especificacionId = params[2];

                final StringBuilder urlBuilder = new StringBuilder("https://api.example/pdv");
                urlBuilder.append("/preactivacion/validarcontrato");

                JSONObject input = new JSONObject();
                input.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                input.put("telefono", pu.getNumeroNotificacion());
                input.put("version", pu.getVersionApk());
                input.put("latitud", pu.getLatitud());
                input.put("longitud", pu.getLongitud());
                input.put("agente", agente);
                input.put("contrato", contrato);
                input.put("especificacionId", especificacionId);

                Log.d(TAG, "Conectando con el servidor: " + urlBuilder.toString());
                String response = WebServices.post(urlBuilder.toString(), input.toString());

                // Raw type: only codigo and mensaje are read from this response.
                Type type = new TypeToken<RespuestaWs>(){}.getType();
                Gson gson = new Gson();
                respuestaWs = gson.fromJson(response, type);
            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // INVISIBLE rather than GONE keeps the progress bar's space, so the layout does not
            // shift when it hides.
            contratoProgress.setVisibility(View.INVISIBLE);

            // compareTo("0") == 0 holds only when the code equals "0" exactly.
            if (respuestaWs != null && respuestaWs.getCodigo() != null &&
                    respuestaWs.getCodigo().compareTo("0") == 0) {
                setearValidacion("CONTRATO", true, false);
            } else {
                // The generic failure text is used unless the service sent a message. A non-null
                // empty message still replaces it, unlike the toasts in the other tasks.
                String mensaje = activity.getResources().getString(R.string.dialog_fallo_respuesta);
                setearValidacion("CONTRATO", false, true);

                if (respuestaWs != null && respuestaWs.getMensaje() != null) {
                    mensaje = respuestaWs.getMensaje();
                }

                mostrarMensajeErrorValidacion(contratoRechazado, mensaje);
            }

            // Activar el boton solo si corresponde
            validarActivarButton();
        }

    }

    /**
     * params[0] is the combo id. The result decides whether an email must be chosen.
     */
    private class VerificarComboTask extends AsyncTask<String, Void, Void> {

        private RespuestaWs<Boolean> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Resetear los datos del dialogo para nuevas consultas
            if (isSusActiva) {
                // Clears the previous combo's email state so a failed or negative check leaves no
                // old addresses on screen.
                contenedorEmail.setVisibility(View.GONE);
                emailSpinner.setAdapter(null);
                emailProgress.setVisibility(View.GONE);
                emailRetryButton.setVisibility(View.GONE);
                contenedorEmailSpinner.setVisibility(View.GONE);
            } else {
                contenedorEmail2.setVisibility(View.GONE);
                emailSpinner2.setAdapter(null);
                emailProgress2.setVisibility(View.GONE);
                emailRetryButton2.setVisibility(View.GONE);
                contenedorEmailSpinner2.setVisibility(View.GONE);
            }

            // Reset before the request. It becomes true only on a "0" response whose payload is
            // true, so a failed check leaves email not required.
            emailNecesario = false;
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String comboId = params[0];

                final StringBuilder urlBuilder = new StringBuilder("https://api.example/pdv");
                urlBuilder.append("/preactivacion/verificarcomboflow");
                urlBuilder.append("/");
                // The notification number travels as a URL path segment here rather than as a body
                // field.
                urlBuilder.append(pu.getNumeroNotificacion());

                // Datos a enviar en la peticion
                JSONObject input = new JSONObject();
                input.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                input.put("version", pu.getVersionApk());
                input.put("latitud", pu.getLatitud());
                input.put("longitud", pu.getLongitud());
                input.put("comboId", comboId);

                // Print URL
                Log.d(TAG, "Conectando con el servidor: " + urlBuilder.toString());

                String response = WebServices.post(urlBuilder.toString(),
                        input.toString());

                Type type = new TypeToken<RespuestaWs<Boolean>>(){}.getType();
                Gson gson = new Gson();

                respuestaWs = gson.fromJson(response, type);
            }

            catch (Exception e) {
                Log.e(TAG, "Error al verificar el combo elegido", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Comprobar la respuesta
            if (respuestaWs != null && respuestaWs.getCodigo() != null &&
                    respuestaWs.getCodigo().compareTo("0") == 0) {
                // Para saber si mostrar los campos de correo o no
                emailNecesario = respuestaWs.getObject();

                // Only the container matching isSusActiva is shown and the other is hidden, so at
                // most one email block is visible.
                if (emailNecesario) {
                    if (isSusActiva) {
                        // Mostrar el contenedor de correo correspondiente
                        contenedorEmail.setVisibility(View.VISIBLE);
                        contenedorEmail2.setVisibility(View.GONE);
                    } else {
                        contenedorEmail2.setVisibility(View.VISIBLE);
                        contenedorEmail.setVisibility(View.GONE);
                    }

                    // Listar correos
                    ListarEmailTask task = new ListarEmailTask();
                    // clienteId is read from the field when this line runs, so it must be set
                    // before the combo check completes.
                    task.execute(clienteId);
                } else {
                    contenedorEmail.setVisibility(View.GONE); contenedorEmail2.setVisibility(View.GONE);
                }
            } else {
                // Mostrar el error al usuario
                Utils.mostrarToast(((respuestaWs != null && respuestaWs.getMensaje() != null &&
                        !respuestaWs.getMensaje().isEmpty()) ? respuestaWs.getMensaje() :
                        "Error al verificar el combo elegido, vuelva a intentar"));
            }

            // Activar el boton, si corresponde
            validarActivarButton();
        }

    }

    /**
     * Static nested class, so it holds no reference to the fragment. It builds its own
     * PreferenceUtils and reports only through the handler passed in.
     */
    private static class ValidarAgenteTask extends AsyncTask<String, Void, RespuestaWs> {

        OnCompleteAsyncHandler<RespuestaWs> handler;

        ValidarAgenteTask(OnCompleteAsyncHandler<RespuestaWs> handler) {
            this.handler = handler;
        }

        @Override
        protected RespuestaWs doInBackground(String... params) {
            try {
                String agente = params[0];

                PreferenceUtils pu = new PreferenceUtils();

                JSONObject input = new JSONObject();
                input.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                input.put("version", pu.getVersionApk());
                input.put("latitud", pu.getLatitud());
                input.put("longitud", pu.getLongitud());
                input.put("telefono", pu.getNumeroNotificacion());
                input.put("agente", agente);

                StringBuilder urlBuilder = new StringBuilder("https://api.example/pdv");
                urlBuilder.append("/ventas/activacion/validaragente");

                Log.d(TAG, "Conectando con el servidor: " + urlBuilder.toString());
                String response = WebServices.post(urlBuilder.toString(),
                        input.toString());

                Type type = new TypeToken<RespuestaWs>(){}.getType();
                Gson gson = new Gson();
                return gson.fromJson(response, type);
            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta ValidarAgente", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(RespuestaWs result) {
            super.onPostExecute(result);

            // The handler receives null when the request or parsing throws, so callers must treat
            // null as a failed validation.
            handler.onComplete(result);
        }
    }

    /*
     * Screen that validates a client's document, then loads account types, subscription types, active
     * contracts and combos, each through its own AsyncTask against the ventas service. Every list goes
     * into a spinner with a placeholder at position 0.
     */
    /**
     * Field keys kept as constants. Each value is spelled exactly like its constant name.
     */
    private interface Campos {
        String DIRECCIONDTH = "DIRECCIONDTH";
        String NOMBRECALLE = "NOMBRECALLE";
        String CONTRATO = "CONTRATO";
        String AGENTE = "AGENTE";
        String REFERENCIAS = "REFERENCIAS";
        String NOMCONTACTO1 = "NOMCONTACTO1";
        String NOMCONTACTO2 = "NOMCONTACTO2";
        String NOMCONTACTO3 = "NOMCONTACTO3";
        String NOMCONTACTOMEDIOCONTACTO = "NOMCONTACTOMEDIOCONTACTO";
    }

    /**
     * Expects args[0] as the document number and args[1] as the birth date. On success it locks
     * the inputs and starts loading account types.
     */
    private class ValidarDocumentoTask extends AsyncTask<String, Void, Void> {

        private RespuestaWs<String> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            consultarButton.setVisibility(View.GONE);
            consultarProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... args) {
            String numDocumento = args[0];
            String fechaNac = args[1];

            // Any failure while building, sending or parsing is only logged. respuestaWs then
            // stays null and onPostExecute takes the error branch.
            try {
                JSONObject jsonObject = new JSONObject();

                // String.valueOf makes the code go out as a JSON string whatever type the getter
                // returns.
                jsonObject.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                jsonObject.put("version", pu.getVersionApk());
                jsonObject.put("latitud", pu.getLatitud());
                jsonObject.put("longitud", pu.getLongitud());
                jsonObject.put("documento", numDocumento);
                jsonObject.put("tipoDocumento", tipoDocValue);
                jsonObject.put("fechaNacimiento", fechaNac);

                StringBuilder urlServicio = new StringBuilder();
                urlServicio.append("https://www.ventas.example/ventas");
                urlServicio.append("/preactivacion/validardocumento/");
                // Every endpoint in this fragment ends with the notification number as its last
                // path segment.
                urlServicio.append(pu.getNumeroNotificacion());

                Log.d(TAG, "Conectando con el servidor: " + urlServicio.toString());

                String respuestaJson = WebServices.post(urlServicio.toString(), jsonObject.toString());

                Gson gson = new Gson();
                TypeToken<RespuestaWs<String>> typeToken = new TypeToken<RespuestaWs<String>>() {
                };
                respuestaWs = gson.fromJson(respuestaJson, typeToken.getType());

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de ValidarDocumentoTask", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void respuesta) {
            super.onPostExecute(respuesta);

            consultarProgress.setVisibility(View.GONE);
            consultarButton.setVisibility(View.VISIBLE);

            // Success means codigo is exactly "0". A missing response or a null code counts as
            // failure.
            if (respuestaWs != null && respuestaWs.getCodigo() != null && respuestaWs.getCodigo().compareTo("0") == 0) {

                // Kept for the later active-contracts request.
                clienteId = respuestaWs.getObject();

                // Locking the document, birth date and document type keeps the shown values
                // matching the clienteId just obtained for them.
                contenedorConsultar.setVisibility(View.GONE);
                numDocValue.setEnabled(false);
                diaValue.setEnabled(false);
                mesValue.setEnabled(false);
                anhoValue.setEnabled(false);
                habilitarTipoDoc(false);
                contenedor2TipoCuenta.setVisibility(View.VISIBLE);
                contenedorActivar.setVisibility(View.VISIBLE);
                agenteAceptado.setVisibility(View.GONE);

                // Account types are requested only after validation succeeds, so this call is what
                // moves the flow forward.
                new ListarTipoCuentasTask().execute();

            } else {
                // The inputs are re-enabled so the user can correct them and try again.
                contenedor2TipoCuenta.setVisibility(View.GONE);
                numDocValue.setEnabled(true);
                diaValue.setEnabled(true);
                mesValue.setEnabled(true);
                anhoValue.setEnabled(true);
                habilitarTipoDoc(true);

                // Shown when there is no response or the server message is null or empty.
                String mensajeError = "Verifique los datos introducidos y vuelva a intentar";

                if (respuestaWs != null
                        && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty()) {
                    mensajeError = respuestaWs.getMensaje();
                }

                Utils.mostrarToast(mensajeError);
            }
        }
    }

    private class ListarTipoCuentasTask extends AsyncTask<String, Void, Void> {

        private RespuestaWs<List<TipoWs>> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the adapter and hiding the spinner while loading means an option from an
            // earlier load can't be picked.
            tipoCuentaSpinner.setVisibility(View.GONE);
            tipoCuentaSpinner.setAdapter(null);
            tipoCuentaProgress.setVisibility(View.VISIBLE);
            tipoCuentaRetryButton.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... args) {
            try {

                StringBuilder urlServicio = new StringBuilder();
                urlServicio.append("https://www.ventas.example/ventas");
                urlServicio.append("/preactivacion/obtenertiposcuentas/");
                urlServicio.append(pu.getNumeroNotificacion());

                Log.d(TAG, "Conectando con el servidor: " + urlServicio.toString());

                String respuestaJson = WebServices.get(urlServicio.toString());

                Gson gson = new Gson();
                TypeToken<RespuestaWs<List<TipoWs>>> typeToken = new TypeToken<RespuestaWs<List<TipoWs>>>() {
                };
                respuestaWs = gson.fromJson(respuestaJson, typeToken.getType());

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de ListarTipoCuentasTask", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void respuesta) {
            super.onPostExecute(respuesta);

            tipoCuentaProgress.setVisibility(View.GONE);

            if (respuestaWs != null && respuestaWs.getCodigo() != null && respuestaWs.getCodigo().compareTo("0") == 0) {
                // The placeholder gets an empty especificacionId, so position 0 never carries a
                // real account type id.
                TipoWs elige = new TipoWs();
                elige.setDescripcion("Elija un tipo de cuenta");
                elige.setEspecificacionId("");

                tipoCuentaList = respuestaWs.getObject();
                // Inserts into the list Gson built, which is a mutable ArrayList.
                tipoCuentaList.add(0, elige);

                TipoWsAdapter adapter = new TipoWsAdapter(getActivity(), tipoCuentaList);
                tipoCuentaSpinner.setAdapter(adapter);
                tipoCuentaSpinner.setVisibility(View.VISIBLE);

            } else {
                String mensajeError = "Error al obtener la lista de tipos de cuenta, vuelva a intentar";
                if (respuestaWs != null && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty()) {
                    mensajeError = respuestaWs.getMensaje();
                }
                Utils.mostrarToast(mensajeError);
                // The retry button appears only after a failure. onPreExecute hides it again on
                // the next attempt.
                tipoCuentaRetryButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ListarTipoSusTask extends AsyncTask<String, Void, Void> {

        private RespuestaWs<List<TipoWs>> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tipoSusSpinner.setVisibility(View.GONE);
            tipoSusSpinner.setAdapter(null);
            tipoSusProgress.setVisibility(View.VISIBLE);
            tipoSusRetryButton.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                // params[0] is the especificacionId used to filter subscription types.
                String especificacionId = params[0];

                StringBuilder urlServicio = new StringBuilder();
                urlServicio.append("https://www.ventas.example/ventas");
                urlServicio.append("/preactivacion/tipossuscripciones/");
                urlServicio.append(pu.getNumeroNotificacion());

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                jsonObject.put("version", pu.getVersionApk());
                jsonObject.put("latitud", pu.getLatitud());
                jsonObject.put("longitud", pu.getLongitud());
                jsonObject.put("especificacionId", especificacionId);

                Log.d(TAG, "Conectando con el servidor: " + urlServicio.toString());

                String respuestaJson = WebServices.post(urlServicio.toString(), jsonObject.toString());

                Gson gson = new Gson();
                TypeToken<RespuestaWs<List<TipoWs>>> typeToken = new TypeToken<RespuestaWs<List<TipoWs>>>() {
                };
                respuestaWs = gson.fromJson(respuestaJson, typeToken.getType());

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de ListarTipoSusTask", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void respuesta) {
            super.onPostExecute(respuesta);

            tipoSusProgress.setVisibility(View.GONE);

            if (respuestaWs != null && respuestaWs.getCodigo() != null && respuestaWs.getCodigo().compareTo("0") == 0) {
                // The same placeholder rule applies here: position 0 has an empty
                // especificacionId.
                TipoWs elige = new TipoWs();
                elige.setDescripcion("Elija un tipo de suscripción");
                elige.setEspecificacionId("");

                tipoSusList = respuestaWs.getObject();
                tipoSusList.add(0, elige);

                TipoWsAdapter adapter = new TipoWsAdapter(getActivity(), tipoSusList);
                tipoSusSpinner.setAdapter(adapter);
                tipoSusSpinner.setVisibility(View.VISIBLE);

            } else {
                String mensajeError = "Error al obtener la lista de tipos de suscripciones, vuelva a intentar";
                if (respuestaWs != null && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty()) {
                    mensajeError = respuestaWs.getMensaje();
                }
                Utils.mostrarToast(mensajeError);
                tipoSusRetryButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ListarSusActivasTask extends AsyncTask<String, Void, Void> {

        private RespuestaWs<List<SuscripcionActivaWs>> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            susActivasSpinner.setVisibility(View.GONE);
            susActivasSpinner.setAdapter(null);
            susActivasProgress.setVisibility(View.VISIBLE);
            susActivasRetryButton.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                // params[0] is the especificacionId. The request also sends the clienteId from
                // document validation.
                String especificacionId = params[0];

                StringBuilder urlServicio = new StringBuilder();
                urlServicio.append("https://www.ventas.example/ventas");
                urlServicio.append("/preactivacion/suscripcionesactivas/");
                urlServicio.append(pu.getNumeroNotificacion());

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                jsonObject.put("version", pu.getVersionApk());
                jsonObject.put("latitud", pu.getLatitud());
                jsonObject.put("longitud", pu.getLongitud());
                jsonObject.put("especificacionId", especificacionId);
                jsonObject.put("clienteId", clienteId);

                Log.d(TAG, "Conectando con el servidor: " + urlServicio.toString());

                String respuestaJson = WebServices.post(urlServicio.toString(), jsonObject.toString());

                Gson gson = new Gson();
                TypeToken<RespuestaWs<List<SuscripcionActivaWs>>> typeToken = new TypeToken<RespuestaWs<List<SuscripcionActivaWs>>>() {
                };
                respuestaWs = gson.fromJson(respuestaJson, typeToken.getType());

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de ListarSusActivasTask", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void respuesta) {
            super.onPostExecute(respuesta);

            susActivasProgress.setVisibility(View.GONE);

            if (respuestaWs != null && respuestaWs.getCodigo() != null && respuestaWs.getCodigo().compareTo("0") == 0) {
                SuscripcionActivaWs elige = new SuscripcionActivaWs();

                // A null or empty list still counts as success. A fresh list then holds only the
                // placeholder, labelled "Sin contratos activos".
                if (respuestaWs.getObject() != null && !respuestaWs.getObject().isEmpty()) {
                    // For contracts the placeholder text is stored in contratoId.
                    elige.setContratoId("Elija un contrato");
                    susActivasList = respuestaWs.getObject();
                } else {
                    elige.setContratoId("Sin contratos activos");
                    susActivasList = new ArrayList<>();
                }

                // An empty suscripcionId marks the placeholder entry.
                elige.setSuscripcionId("");

                susActivasList.add(0, elige);

                SuscripcionesAdapter adapter = new SuscripcionesAdapter(getActivity(), susActivasList);
                susActivasSpinner.setAdapter(adapter);
                susActivasSpinner.setVisibility(View.VISIBLE);

            } else {
                String mensajeError = "Error al obtener la lista de contratos activos, vuelva a intentar";
                if (respuestaWs != null && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty()) {
                    mensajeError = respuestaWs.getMensaje();
                }
                Utils.mostrarToast(mensajeError);
                susActivasRetryButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ListarComboTask extends AsyncTask<String, Void, Void> {

        private RespuestaWs<List<NombreValorWs>> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            combosSpinner.setVisibility(View.GONE);
            combosSpinner.setAdapter(null);
            combosProgress.setVisibility(View.VISIBLE);
            combosRetryButton.setVisibility(View.GONE);

            // Only one email container is hidden, chosen by isSusActiva. The other keeps whatever
            // visibility it had.
            if (isSusActiva) {
                contenedorEmail.setVisibility(View.GONE);
            } else {
                contenedorEmail2.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                String especificacionId = params[0];
                // params[1] is the suscripcionId. Both ids are sent as given.
                String suscripcionId = params[1];

                StringBuilder urlServicio = new StringBuilder();
                urlServicio.append("https://www.ventas.example/ventas");
                urlServicio.append("/preactivacion/listacombos/");
                urlServicio.append(pu.getNumeroNotificacion());

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                jsonObject.put("version", pu.getVersionApk());
                jsonObject.put("latitud", pu.getLatitud());
                jsonObject.put("longitud", pu.getLongitud());
                jsonObject.put("especificacionId", especificacionId);
                jsonObject.put("suscripcionId", suscripcionId);

                Log.d(TAG, "Conectando con el servidor: " + urlServicio.toString());

                String respuestaJson = WebServices.post(urlServicio.toString(), jsonObject.toString());

                Gson gson = new Gson();
                TypeToken<RespuestaWs<List<NombreValorWs>>> typeToken = new TypeToken<RespuestaWs<List<NombreValorWs>>>() {
                };
                respuestaWs = gson.fromJson(respuestaJson, typeToken.getType());

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de ListarComboTask", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void respuesta) {
            super.onPostExecute(respuesta);

            combosProgress.setVisibility(View.GONE);

            // Unlike the other lists, a null object counts as failure here, so the insert below
            // never runs on null.
            if (respuestaWs != null && respuestaWs.getCodigo() != null && respuestaWs.getObject() != null &&
                    respuestaWs.getCodigo().compareTo("0") == 0) {

                NombreValorWs elige = new NombreValorWs();
                // Here the label goes in valor and nombre is left empty, the reverse of the TipoWs
                // placeholders.
                elige.setValor("Elija un combo");
                elige.setNombre("");

                combosList = respuestaWs.getObject();
                combosList.add(0, elige);

                CombosAdapter adapter = new CombosAdapter(getActivity(), combosList);
                combosSpinner.setAdapter(adapter);
                combosSpinner.setVisibility(View.VISIBLE);
            } else {
                String mensajeError = "Error al obtener la lista de combos, vuelva a intentar";
                if (respuestaWs != null && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty()) {
                    mensajeError = respuestaWs.getMensaje();
                }
                Utils.mostrarToast(mensajeError);
                combosRetryButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
