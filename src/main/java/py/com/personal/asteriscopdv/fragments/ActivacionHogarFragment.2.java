package py.com.personal.asteriscopdv.fragments;

import android.view.View;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import py.com.personal.asteriscopdv.R;

/**
 * Fragment holding the view references for the home activation form. Each field is filled by
 * setViewsRefs from the inflated layout. Fields stay null until that method runs, and every layout
 * id it looks up must exist.
 */
public class ActivacionHogarFragment extends Fragment {

// LINEAR_LAYOutS
private LinearLayout contenedor2TipoCuenta;
private LinearLayout contenedor3TipoSus;
private LinearLayout contenedor4SusActivas;
private LinearLayout contenedor5Contrato;
private LinearLayout contenedor6Combos;
private LinearLayout contenedorDirecion;
private LinearLayout contenedorCoords;
private LinearLayout contenedorCalles;
private LinearLayout contenedorCalles2;
/**
 * Declared as RelativeLayout rather than LinearLayout. findViewById is generic, so the declared
 * type must match the element in the layout; a mismatch still compiles but throws
 * ClassCastException when the field is assigned.
 */
private RelativeLayout contenedorContratoValue;
private LinearLayout contenedorDepartments;
private LinearLayout contenedorTipoEstructura;
private LinearLayout contenedorListadoTipoEstructura;
private LinearLayout contenedorListadoEstructura;
/**
 * The reservation, street-number, assigned-date and time-slot containers are RelativeLayouts. Keep
 * these types in step with the layout, as noted for contenedorContratoValue.
 */
private RelativeLayout contenedorFechaReserva;
private RelativeLayout contenedorFechaReservaList;
private RelativeLayout contenedorNumeroCalle;
private RelativeLayout contenedorFechaAsignada;
private RelativeLayout contenedorFranjaHoraria;
private RelativeLayout contenedorEmailSpinner;
private RelativeLayout contenedorEmailSpinner2;
private LinearLayout contenedorEmail;
private LinearLayout contenedorEmail2;
private Button activarButton;
private Spinner combosSpinnerDepartamentos;
private Spinner combosSpinnerListadoTipoEstructura;
private Spinner combosSpinnerTipoEstructura;


// SPINNES
private Spinner combosSpinnerCalles;
/**
 * An EditText, not a Spinner, even though its id is combos_street_values_2. Reading it as a
 * Spinner would fail at the cast.
 */
private EditText callesValues;
private Button btnBuscarEstructura;
private TextView fechaReservaLabel;
private EditText fechaReservaValue;
private TextView fechaAsignadaLabel;
private EditText fechaAsignadaValue;
private TextView franjaHorariaLabel;
private EditText franjaHorariaValue;
private EditText estructuraValue;
private TextView listadoEstructuraLabel;

private ImageView buscarCalleAceptado;
private ImageView buscarCalleRechazado;

/**
 * emailIButtton (three t's) is bound to email_boton_actihogar and emailIButton to
 * email_boton_verificacion. They are two different buttons, so they must not be merged or renamed
 * into each other.
 */
private ImageButton emailIButtton;
// LABELS
private TextView fechaLabel;
private TextView direccionLabel;

private TextView datosInstalacionLabel;
private TextView emailLabel2;

private LinearLayout contenedorTelefono;
private LinearLayout contenedorTelefonoNombre;
private LinearLayout contenedorCorreo;
private Spinner correoSpinner;
private TextView correosLabel;
private ProgressBar correoProgress;
private Button correoRetryButton;
/**
 * Bound to the verification email button, not the activation one held by emailIButtton.
 */
private ImageButton emailIButton;
private LinearLayout contenedorTelefono1;
private LinearLayout contenedorTelefono2;
private LinearLayout contenedorTelefono3;

private ImageView agenteAceptado;
private TextView agenteLabel;
private ProgressBar agenteProgress;
private ImageView agenteRechazado;
private EditText agenteValue;
private EditText anhoValue;
private TextView barrioLabel;
private TextView barrioValue;
private Button btnbuscarcalles;
private TextView ciudadLabel;
private TextView ciudadValue;
private TextView combosCallesLabel;
private TextView combosCallesLabel_2;
private TextView combosLabel;
private ProgressBar combosProgress;
private Button combosRetryButton;
private Spinner combosSpinner;
private TextView comentarioLabel;
private EditText comentarioValue;
private Button consultarButton;
private ProgressBar consultarProgress;
private RelativeLayout contenedorActivar;
private RelativeLayout contenedorConsultar;
private LinearLayout contenedorPadre;
private LinearLayout contenedorRequiereFirma;
private ImageView contratoAceptado;
private ImageButton contratoButton;
private TextView contratoLabel;
private ProgressBar contratoProgress;
private ImageView contratoRechazado;
private EditText contratoValue;
private TextView coordXLabel;
private EditText coordXValue;
private TextView coordYLabel;
private EditText coordYValue;
private TextView departamentoLabel;
private TextView deptoLabel;
private TextView deptoValue;
private EditText diaValue;
private ImageView direccionDthAceptado;
private TextView direccionDthLabel;
private ImageView direccionDthRechazado;
private EditText direccionDthValue;
private EditText direccionValue;
private TextView edificioShoppingLabel;
/**
 * Second activation email button, paired with emailSpinner2, emailProgress2 and emailRetryButton2.
 */
private ImageButton emailIButtton2;
private TextView emailLabel;
private ProgressBar emailProgress;
private ProgressBar emailProgress2;
private Button emailRetryButton;
private Button emailRetryButton2;
private Spinner emailSpinner;
private Spinner emailSpinner2;
private Button limpiarButton;
private ImageButton mapaIButton;
private EditText mesValue;
private ImageView nomContacto1Aceptado;
private TextView nomContacto1Label;
private ImageView nomContacto1Rechazado;
private EditText nomContacto1Value;
private ImageView nomContacto2Aceptado;
private TextView nomContacto2Label;
private ImageView nomContacto2Rechazado;
private EditText nomContacto2Value;
private ImageView nomContacto3Aceptado;
private TextView nomContacto3Label;
private ImageView nomContacto3Rechazado;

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

}
