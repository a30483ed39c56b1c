package py.com.personal.asteriscopdv.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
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
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import py.com.personal.asteriscopdv.models.Departaments;
import py.com.personal.asteriscopdv.models.NombreValorWs;
import py.com.personal.asteriscopdv.models.ResultadoEdificioShooping;
import py.com.personal.asteriscopdv.models.ResultadoTipoEstructura;
import py.com.personal.asteriscopdv.models.StreetValuesWs;
import py.com.personal.asteriscopdv.models.SuscripcionActivaWs;
import py.com.personal.asteriscopdv.models.VerificacionContacto;
import py.com.personal.asteriscopdv.utils.InputFilterMinMax;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;

public class ActivacionHogarFragment extends Fragment {

    private Button activarButton;
    private EditText agenteValue;
    private EditText anhoValue;
    private TextView barrioLabel;
    private TextView barrioValue;
    private Button btnBuscarEstructura;
    private Button btnbuscarcalles;
    private ImageView buscarCalleAceptado;
    private ImageView buscarCalleRechazado;
    private Calendar calendar;
    private EditText callesValues;
    private TextView ciudadLabel;
    private TextView ciudadValue;
    private String clienteId;
    private String codBarrio;
    private String codCiudad;
    private String codDepto;
    private NombreValorWs comboElegido;
    private StreetValuesWs comboElegidoCallles;
    private String comboIdReserva;
    private TextView combosCallesLabel;
    private List<NombreValorWs> combosList;
    private List<StreetValuesWs> combosListCalles;
    private List<Departaments> combosListDepartamentos;
    private List<ResultadoEdificioShooping> combosListEdificioShopping;
    private List<ResultadoTipoEstructura> combosListTipoEstructura;
    private Button combosRetryButton;
    private Spinner combosSpinner;
    private Spinner combosSpinnerCalles;
    private Spinner combosSpinnerDepartamentos;
    private Spinner combosSpinnerListadoTipoEstructura;
    private Spinner combosSpinnerTipoEstructura;
    private TextView comentarioLabel;
    private EditText comentarioValue;
    private Button consultarButton;
    private LinearLayout contenedor3TipoSus;
    private LinearLayout contenedor4SusActivas;
    private LinearLayout contenedor5Contrato;
    private LinearLayout contenedor6Combos;
    private LinearLayout contenedorCalles;
    private LinearLayout contenedorCalles2;
    private LinearLayout contenedorCoords;
    private LinearLayout contenedorDepartments;
    private LinearLayout contenedorEmail;
    private LinearLayout contenedorEmail2;
    private RelativeLayout contenedorFechaReserva;
    private RelativeLayout contenedorFechaReservaList;
    private LinearLayout contenedorListadoEstructura;
    private LinearLayout contenedorListadoTipoEstructura;
    private RelativeLayout contenedorNumeroCalle;
    private LinearLayout contenedorPadre;
    private LinearLayout contenedorRequiereFirma;
    private LinearLayout contenedorTelefono1;
    private LinearLayout contenedorTelefono2;
    private LinearLayout contenedorTelefono3;
    private LinearLayout contenedorTipoEstructura;
    private ImageButton contratoButton;
    private ImageView contratoRechazado;
    private EditText contratoValue;
    private TextView coordXLabel;
    private EditText coordXValue;
    private TextView coordYLabel;
    private EditText coordYValue;
    private VerificacionContacto correoElegido;
    private Button correoRetryButton;
    private Spinner correoSpinner;
    private List<VerificacionContacto> correosList;
    private TextView datosInstalacionLabel;
    private TextView deptoLabel;
    private TextView deptoValue;
    private EditText diaValue;
    private ImageView direccionDthAceptado;
    private TextView direccionDthLabel;
    private ImageView direccionDthRechazado;
    private EditText direccionDthValue;
    private TextView direccionLabel;
    private EditText direccionValue;
    private DatePickerDialog dpd;
    private TextView edificioShoppingLabel;
    private VerificacionContacto emailElegido;
    private VerificacionContacto emailElegido2;
    private ImageButton emailIButton;
    private ImageButton emailIButtton;
    private ImageButton emailIButtton2;
    private List<VerificacionContacto> emailList;
    private List<VerificacionContacto> emailList2;
    private Button emailRetryButton;
    private Button emailRetryButton2;
    private Spinner emailSpinner;
    private Spinner emailSpinner2;
    private EditText estructuraValue;
    private EditText fechaAsignadaValue;
    private TextView fechaReservaLabel;
    private EditText fechaReservaValue;
    private double latitud;
    private Button limpiarButton;
    private TextView listadoEstructuraLabel;
    private double longitud;
    private ImageButton mapaIButton;
    private EditText mesValue;
    private TextView nomContacto1Label;
    private EditText nomContacto1Value;
    private ImageView nomContacto2Aceptado;
    private TextView nomContacto2Label;
    private ImageView nomContacto2Rechazado;
    private EditText nomContacto2Value;
    private ImageView nomContacto3Aceptado;
    private TextView nomContacto3Label;
    private ImageView nomContacto3Rechazado;
    private EditText nomContacto3Value;
    private TextView nomContactoCuentaLabel;
    private TextView nomContactoOpcionalLabel;
    private TextView nomContactoSucripcionLabel;
    private EditText nomMedioContactoValue;
    private EditText nroTicketValue;
    private TextView nroTikcetLabel;
    private EditText numDocValue;
    private ImageButton numeroCalleButton;
    private TextView numeroCalleLabel;
    private EditText numeroCalleValue;
    private int positionNumeroCalle;
    private ProgressBar progressBarCalles;
    private PreferenceUtils pu;
    private TextView referenciasLabel;
    private EditText referenciasValue;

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
                new ListarEmailTask().execute();
            }
        });

        emailRetryButton2.setOnClickListener( (View v) -> {
            if ( clienteId != null ) {
                new ListarEmailTask().execute();
            }
        });

        combosSpinnerDepartamentos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if ( position > 0 ) {
                    positionNumeroCalle = position;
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

}
