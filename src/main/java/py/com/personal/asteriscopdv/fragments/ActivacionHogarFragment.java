package py.com.personal.asteriscopdv.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import java.util.Calendar;
import java.util.List;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.adapters.FechaListAdapter;
import py.com.personal.asteriscopdv.models.ConsultarConfiguracion;
import py.com.personal.asteriscopdv.models.Departaments;
import py.com.personal.asteriscopdv.models.NombreValorWs;
import py.com.personal.asteriscopdv.models.ResultadoEdificioShooping;
import py.com.personal.asteriscopdv.models.ResultadoTipoEstructura;
import py.com.personal.asteriscopdv.models.StreetValuesWs;
import py.com.personal.asteriscopdv.models.SuscripcionActivaWs;
import py.com.personal.asteriscopdv.models.TipoWs;
import py.com.personal.asteriscopdv.models.VerificacionContacto;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;

/**
 * Home activation form screen, inflated from fragment_activacion_hogar. It keeps its view
 * references, the lists loaded into its spinners, and the current selections as instance fields.
 */
public class ActivacionHogarFragment extends Fragment {

    /**
     * getSimpleName keeps the log tag matching the class name if the class is renamed.
     */
    private static final String TAG = ActivacionHogarFragment.class.getSimpleName();
    private static final int MAPA_CODIGO = 124;
    private int dp1, dp2;
    private int es1, es2, os1, os2;

    private Calendar calendar;
    private String clienteId;
    private boolean telefonoExtranjero, nroVal, codPaisVal, codAreaVal;
    private boolean telefonoCelular;
    private boolean emailNecesario;
    private boolean allowDdn, allowDdnCelu, allowNum, allowNumCelu, validarNro, validarNroCelu;

    private PreferenceUtils pu;

    /**
     * Document type used until another is selected.
     */
    private String tipoDocValue = "CI";

    private ProgressDialog progressDialog;

    private ScrollView scrollView;

    private AppCompatActivity activity;

    private TextView nomContactoCuentaLabel, nomContactoSucripcionLabel;
    private Switch show_contacto_opcionales;
    private Switch switchRequiereFirma;

    private TextView edificioShoppingLabel, listadoEstructuraLabel, tipoEstructuraLabel;
    private LinearLayout contenedorTipoEstructura, contenedorListadoTipoEstructura, contenedorCoords;

    private TextView nomContactoOpcionalLabel;

    private TextView deptoLabel, ciudadLabel, barrioLabel;
    private TextView numeroCalleLabel, combosCallesLabel, combosCallesLabel_2, coordXLabel, coordYLabel, departamentoLabel;
    private EditText callesValues, numeroCalleValue, numDocValue, mesValue, diaValue, anhoValue, estructuraValue, coordXValue, coordYValue;
    private TextView deptoValue, ciudadValue, barrioValue;
    private ProgressBar progressBarCalles, progressBarDepartamentos;
    /**
     * A null here means no department or structure type has been chosen yet.
     */
    private Departaments comboElegidoDepartamento = null;
    private ResultadoTipoEstructura comboElegidoTipoEstructura = null;

    private TextView direccionLabel, referenciasLabel;
    private EditText direccionValue, referenciasValue;
    private ImageView direccionDthAceptado, direccionDthRechazado, referenciasAceptado, referenciasRechazado;

    private LinearLayout contenedorDirecion, contenedorCalles, contenedorCalles2;
    private ImageButton mapaIButton, numeroCalleButton;

    private LinearLayout contenedorTelefono, contenedorTelefono1, contenedorTelefono2, contenedorTelefono3, contenedorCorreo,
            contenedorEmail, contenedorEmail2, contenedorListadoEstructura, contenedorRequiereFirma,
            contenedorPadre, contenedor2TipoCuenta, contenedor3TipoSus, contenedor4SusActivas,
            contenedor5Contrato, contenedor6Combos, contenedorDepartments,
            contenedorTelefonoNombre;

    private RelativeLayout contenedorContratoValue,
            contenedorActivar, contenedorEmailSpinner, contenedorEmailSpinner2,
            contenedorConsultar, contenedorFechaReserva,
            contenedorFechaReservaList, contenedorFechaAsignada, contenedorFranjaHoraria, contenedorNumeroCalle;

    private ImageView contratoAceptado, contratoRechazado;
    private ImageView agenteAceptado, agenteRechazado;
    private ImageView buscarCalleAceptado, buscarCalleRechazado;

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

    private Button consultarButton, activarButton, limpiarButton, btnBuscarEstructura, btnbuscarcalles;
    private Button tipoCuentaRetryButton, tipoSusRetryButton, susActivasRetryButton, combosRetryButton, correoRetryButton,
            emailRetryButton, emailRetryButton2, telefonoRetryButton, telefono1RetryButton, telefono2RetryButton, telefono3RetryButton;

    private Spinner tipoCuentaSpinner, tipoSusSpinner, susActivasSpinner, combosSpinner, combosSpinnerCalles,
            combosSpinnerDepartamentos, combosSpinnerListadoTipoEstructura, combosSpinnerTipoEstructura,
            correoSpinner, emailSpinner, emailSpinner2, telefonoSpinner, telefono1Spinner, telefono2Spinner, telefono3Spinner;

    private ImageButton contratoButton, reservarFechaButton;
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
    private List<VerificacionContacto> correosList, emailList, emailList2, telefonosList, telefonos1List, telefonos2List, telefonos3List;

    private VerificacionContacto telefonoElegido, telefono1Elegido, telefono2Elegido, telefono3Elegido, correoElegido, emailElegido, emailElegido2;
    /**
     * A null here means no building or shopping entry has been chosen yet.
     */
    private ResultadoEdificioShooping comboElegidoEdificioShopping = null;

    private String codBarrio, codCiudad, codDepto, departamento, nombreCalle;
    private String comboIdReserva, idReserva, intervaloTiempoValue, valorElegidoContacto;
    /**
     * Both coordinates default to 0.0, so an unset position cannot be told apart from a real 0.0,
     * 0.0 by value alone.
     */
    private double latitud, longitud;
    private int opcionIdValue, positionNumeroCalle;
    /**
     * Counter that starts at zero for each new fragment instance.
     */
    private int vecesConsultaAgenda = 0;
    private boolean esDth = false;
    private boolean isSusActiva = false;
    private boolean showProgress = false;
    /**
     * These strings start empty rather than null, so they can be read, concatenated or compared
     * before any value is assigned.
     */
    private String callePrincipal = "";
    private String callesTransversales = "";
    private String numeroCasa = "";
    private boolean showContactosOpcionales = false;
    private String fechaHabilitada = "";
    /**
     * These are boxed Booleans. If either is ever assigned null, using it in a condition unboxes
     * it and throws NullPointerException, which a primitive boolean cannot do.
     */
    private Boolean bloquearFecha = false;
    private Boolean limpiarCoordenas = true;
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
}
