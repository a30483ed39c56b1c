/*
 * Runs a two-stage contact-verification screen: a document number and birth date are posted by
 * ValidarDocumentoTask, and a response code of "0" yields clienteId, locks those inputs and starts
 * four listing tasks plus the verified-contacts panel. The phone and email spinners hold a
 * placeholder at index 0, and their selection listeners keep telefonoElegido and correoElegido.
 * verificarButton is enabled only while both are set. Two dialogs append user-typed phones or
 * emails to the same lists. verificarTask posts the chosen pair and, on "OK", limpiarFormulario
 * returns the screen to the first stage.
 */
package py.com.personal.asteriscopdv.fragments;

import android.app.ProgressDialog;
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
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.adapters.MedioContactoAdapter;
import py.com.personal.asteriscopdv.adapters.VerificacionAdapter;
import py.com.personal.asteriscopdv.models.CaracteristicaVerificacionContacto;
import py.com.personal.asteriscopdv.models.PDAHabilitado;
import py.com.personal.asteriscopdv.models.VerificacionContacto;
import py.com.personal.asteriscopdv.models.VerificarContacto;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.InputFilterMinMax;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

/**
 * Screen state lives in fields shared by the view callbacks and the AsyncTask inner classes; the
 * tasks touch views only in onPreExecute and onPostExecute on the main thread, while
 * doInBackground reads its params and pu and fills the task's own response field.
 */
public class VerificacionMedioContactoFragment extends Fragment {

    /**
     * Log tag used by the request and error logs in every task.
     */
    private static final String TAG = VerificacionMedioContactoFragment.class.getSimpleName();

    /**
     * Host activity captured in onCreate; the alert dialogs and the progress dialog are built on
     * it.
     */
    private AppCompatActivity activity;
    /**
     * Source of the user code, app version, location and notification number placed in the
     * requests.
     */
    private PreferenceUtils pu;

    private ScrollView scrollView;

    private TextView        numDocLabel;
    private TextView        fechaLabel;
    private TextView        telefonosLabel;
    private TextView        correosLabel;
    private TextView        contactosVerifLabel;
    private TextView        telefonosVerifLabel;
    private TextView        correosVerifLabel;

    private EditText        numDocValue;
    private EditText        diaValue;
    private EditText        mesValue;
    private EditText        anhoValue;

    private ProgressBar     consultarProgress;
    private ProgressBar     telefonoProgress;
    private ProgressBar     correoProgress;
    private ProgressBar     contactosVerificadosProgress;

    private Button          consultarButton;
    private Button          telefonoRetryButton;
    private Button          correoRetryButton;
    private Button          verificarButton;
    private Button          limpiarButton;
    private ImageButton     emailIButton;
    private ImageButton      telefonoButton;

    private LinearLayout    contenedorTelefono;
    private LinearLayout    contenedorCorreo;
    private LinearLayout    contenedorContactosVerificados;
    private RelativeLayout  contenedorConsultar;
    private RelativeLayout  contenedorVerificar;

    private Spinner         telefonoSpinner;
    private Spinner         correoSpinner;

    /**
     * Set only from a successful document check; the retry buttons and all listing and verify
     * requests depend on it, and limpiarFormulario does not reset it.
     */
    private String          clienteId;
    /**
     * Chosen spinner entries, null while the placeholder at index 0 is selected; verificarButton's
     * click handler dereferences both, relying on validarVerificarButton having disabled the
     * button when either is null.
     */
    private VerificacionContacto telefonoElegido;
    private VerificacionContacto correoElegido;

    /**
     * Lists backing the two spinners; the listing tasks always insert a placeholder at index 0, so
     * real entries start at 1 and the add dialogs append at the end.
     */
    private List<VerificacionContacto> telefonosList;
    private List<VerificacionContacto> correosList;
    /**
     * Verified phones and emails for the read-only panel; each is reset to null when its task
     * starts and set only when the server returns a non-empty list.
     */
    private List<VerificacionContacto> telefonosValidadosList;
    private List<VerificacionContacto> correosValidadosList;
    /**
     * ListViews inside the verified-contacts panel, filled by mostrarContenedorContactosVerif.
     */
    private ListView listCorreos;
    private ListView listContactos;

    /**
     * Flags written by the phone dialog's listeners and read by its Aceptar button: codPaisVal,
     * codAreaVal and nroVal for the three-part foreign form, validarNro, allowDdn and allowNum for
     * the non-celular DDN row, the Celu trio for celular mode, and telefonoExtranjero and
     * telefonoCelular for the mode itself.
     */
    private boolean codPaisVal, codAreaVal, nroVal, validarNro, allowDdn, allowNum, validarNroCelu, allowDdnCelu, allowNumCelu, telefonoExtranjero, telefonoCelular;
    /**
     * Type last picked in the phone dialog's type spinner.
     */
    private String valorElegidoContacto;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast assumes the host is an AppCompatActivity; any other host would throw
        // ClassCastException here.
        this.activity = (AppCompatActivity) this.getActivity();
        this.pu = new PreferenceUtils();

        // Required for onCreateOptionsMenu below to be called at all.
        this.setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setViewFonts and setViewActions use the fields setViewsRefs fills, so this order must be
        // kept.
        View rootView = inflater.inflate(R.layout.fragment_verificacion_medio_contacto, container, false);
        setViewsRefs(rootView);
        setViewFonts();
        setViewActions();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Fragment menu callbacks run after the activity has filled the menu, so clearing here
        // leaves no options while this screen is shown.
        menu.clear();
    }

    private void setViewsRefs(View rootView){

        this.scrollView             = (ScrollView)      rootView.findViewById(R.id.scrollView_verificacion);

        this.numDocLabel            = (TextView)        rootView.findViewById(R.id.numdoc_label_verificacion);
        this.fechaLabel             = (TextView)        rootView.findViewById(R.id.fecha_label_verificacion);
        this.telefonosLabel         = (TextView)        rootView.findViewById(R.id.telefono_label_verificacion);
        this.correosLabel           = (TextView)        rootView.findViewById(R.id.correo_label_verificacion);
        this.contactosVerifLabel    = (TextView)        rootView.findViewById(R.id.label_contactos_verificados);
        this.correosVerifLabel      = (TextView)        rootView.findViewById(R.id.label_correos_verificados);
        this.telefonosVerifLabel    = (TextView)        rootView.findViewById(R.id.label_telefonos_verificados);

        this.numDocValue            = (EditText)        rootView.findViewById(R.id.numdoc_verificacion);
        // Focus starts on the document field so typing begins there.
        this.numDocValue.requestFocus();
        this.diaValue               = (EditText)        rootView.findViewById(R.id.dia_verificacion);
        this.mesValue               = (EditText)        rootView.findViewById(R.id.mes_verificacion);
        this.anhoValue              = (EditText)        rootView.findViewById(R.id.anho_verificacion);

        this.consultarProgress      = (ProgressBar)     rootView.findViewById(R.id.consultar_progress_verificacion);
        this.telefonoProgress       = (ProgressBar)     rootView.findViewById(R.id.telefono_progress_verificacion);
        this.correoProgress         = (ProgressBar)     rootView.findViewById(R.id.correo_progress_verificacion);
        this.contactosVerificadosProgress = (ProgressBar)     rootView.findViewById(R.id.consultar_contactos_verificados);

        this.consultarButton        = (Button)          rootView.findViewById(R.id.consultar_boton_verificacion);
        this.telefonoRetryButton    = (Button)          rootView.findViewById(R.id.telefono_reintentar_verificacion);
        this.correoRetryButton      = (Button)          rootView.findViewById(R.id.correo_reintentar_verificacion);
        this.verificarButton        = (Button)          rootView.findViewById(R.id.verificar_boton_verificacion);
        this.limpiarButton          = (Button) rootView.findViewById(R.id.limpiar_boton_verificacion);
        this.emailIButton           = (ImageButton)     rootView.findViewById(R.id.email_boton_verificacion);
        this.telefonoButton         = (ImageButton)     rootView.findViewById(R.id.telefono_boton_verificacion);

        this.contenedorTelefono     = (LinearLayout)    rootView.findViewById(R.id.contenedor_telefono_verificacion);
        this.contenedorCorreo       = (LinearLayout)    rootView.findViewById(R.id.contenedor_correo_verificacion);
        this.contenedorContactosVerificados       = (LinearLayout)    rootView.findViewById(R.id.contenedor_contactos_verificados);
        this.contenedorConsultar    = (RelativeLayout)  rootView.findViewById(R.id.contenedor_consultar_verificacion);
        this.contenedorVerificar    = (RelativeLayout)  rootView.findViewById(R.id.contenedor_verificar_verifiacion);

        this.telefonoSpinner        = (Spinner)         rootView.findViewById(R.id.telefono_verificacion);
        this.correoSpinner          = (Spinner)         rootView.findViewById(R.id.correo_verificacion);

        this.listContactos          = rootView.findViewById(R.id.list_contactos);
        this.listCorreos            = rootView.findViewById(R.id.list_correos);
    }

    private void setViewFonts(){
        // Labels and inputs get style code 0, the consult and phone-retry buttons code 1.
        FontUtils.setearFuente(this.activity, this.numDocLabel, 0);
        FontUtils.setearFuente(this.activity, this.fechaLabel, 0);
        FontUtils.setearFuente(this.activity, this.telefonosLabel, 0);
        FontUtils.setearFuente(this.activity, this.correosLabel, 0);
        FontUtils.setearFuente(this.activity, this.contactosVerifLabel, 0);
        FontUtils.setearFuente(this.activity, this.telefonosVerifLabel, 0);
        FontUtils.setearFuente(this.activity, this.correosVerifLabel, 0);

        FontUtils.setearFuente(this.activity, this.numDocValue, 0);
        FontUtils.setearFuente(this.activity, this.diaValue, 0);
        FontUtils.setearFuente(this.activity, this.mesValue, 0);
        FontUtils.setearFuente(this.activity, this.anhoValue, 0);

        FontUtils.setearFuente(this.activity, this.consultarButton, 1);
        FontUtils.setearFuente(this.activity, this.telefonoRetryButton, 1);
    }

    private void setViewActions() {

        // The document field has no text watcher, so leaving it is what re-checks whether consult
        // can be enabled.
        numDocValue.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                validarConsultarButton();
            }
        });
        // Each date field combines InputFilterMinMax bounds with a length cap: two characters for
        // day and month, four for the year.
        diaValue.setFilters(new InputFilter[] { new InputFilterMinMax("1", "31"), new InputFilter.LengthFilter(2) });
        mesValue.setFilters(new InputFilter[] { new InputFilterMinMax("1", "12"), new InputFilter.LengthFilter(2) });
        Calendar calendar = Calendar.getInstance();
        // The year's upper bound is read from the device calendar once, when the view is created,
        // and is not refreshed while the fragment lives.
        anhoValue.setFilters(new InputFilter[] { new InputFilterMinMax("1", String.valueOf(calendar.get(Calendar.YEAR))), new InputFilter.LengthFilter(4) });

        diaValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String dia = diaValue.getText().toString();
                // Jumps to the month once two digits are typed and their value is at least 2; for
                // example "15" moves focus, while "01" parses to 1 and stays.
                if (!dia.equals("") && dia.length() >= 2 &&  Integer.parseInt(dia) >= 2 ) {
                    mesValue.requestFocus();
                }

                // Runs on every edit so the consult button tracks the fields as they change.
                validarConsultarButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }

        });

        mesValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mes = mesValue.getText().toString();
                // Unlike the day, a single digit can move focus: "1" stays because it may become
                // 10 to 12, while "3" or "12" jump to the year.
                if (!mes.equals("") && mes.length() <= 2 && Integer.parseInt(mes) >= 2 ) {
                    anhoValue.requestFocus();
                }

                validarConsultarButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }

        });

        anhoValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { validarConsultarButton(); }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }

        });


        // Shared by the three date fields; losing focus repeats the consult check.
        View.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> {
            if (!hasFocus) {
                validarConsultarButton();
            }
        };

        diaValue.setOnFocusChangeListener(onFocusChangeListener);
        mesValue.setOnFocusChangeListener(onFocusChangeListener);
        anhoValue.setOnFocusChangeListener(onFocusChangeListener);

        // Done on the year key submits through the consult button; any editor action then drops
        // focus and hides the keyboard, and returning false leaves the event unconsumed.
        anhoValue.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                consultarButton.performClick();
            }
            v.clearFocus();
            Utils.hideKeyboardFragment(getContext(), getView());

            return false;
        });

        consultarButton.setOnClickListener(v -> {
            // Passing false selects the dd/mm/aaaa form, for example day 5, month 3, year 1990
            // gives "05/03/1990"; an empty result means a part is missing or the year has fewer
            // than four characters.
            String fechaNacimiento = verificarFecha(false);

            // Both checks are needed because the button can be enabled with all fields non-empty
            // while the year is still too short to build a date.
            if (!numDocValue.getText().toString().isEmpty() && !fechaNacimiento.isEmpty()) {
                new ValidarDocumentoTask().execute(numDocValue.getText().toString(), fechaNacimiento);
            } else {
                mostrarDialogoError();
            }
        });

        telefonoRetryButton.setOnClickListener(v -> {
            // Retrying needs clienteId from a successful document check; before that, the click
            // does nothing.
            if (clienteId != null) {new listarTelefonosTask().execute(clienteId);}
        });

        correoRetryButton.setOnClickListener(v -> {
            if (clienteId != null) {new listarCorreosTask().execute(clienteId);}
        });

        telefonoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 0 is the placeholder, so only positions above it map to a real phone at
                // the same index of telefonosList.
                if (position > 0) {
                    telefonoElegido = telefonosList.get(position);
                } else {
                    telefonoElegido = null;
                }
                // Re-evaluated on every selection change, including the programmatic ones made by
                // the add-phone dialog.
                validarVerificarButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // N/A
            }
        });

        correoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same placeholder rule as the phone spinner, against correosList.
                if (position > 0) {
                    correoElegido = correosList.get(position);
                } else {
                    correoElegido = null;
                }
                validarVerificarButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // N/A
            }
        });

        limpiarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostrarDialogoLimpiar();
            }
        });

        emailIButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostrarDialogoEmail();
            }
        });

        telefonoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostrarDialogoTelefono();
            }
        });

        verificarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone is sent as DDN and number joined without a separator, so "981" and
                // "123456" become "981123456"; the email is sent as stored in the chosen entry.
                new verificarTask().execute(clienteId, telefonoElegido.getCaracteristicas().getDdn()+telefonoElegido.getCaracteristicas().getNumero(), correoElegido.getCaracteristicas().getCorreo());
            }
        });
    }

    /**
     * Only checks that all four inputs have text; whether they form a usable date is decided by
     * verificarFecha when consult is pressed.
     */
    private void validarConsultarButton() {
        if (!numDocValue.getText().toString().isEmpty() &&
            !diaValue.getText().toString().isEmpty() &&
            !mesValue.getText().toString().isEmpty() &&
            !anhoValue.getText().toString().isEmpty()) {

            consultarButton.setEnabled(true); // Habilitar el botón si todos los campos tienen valores
        } else {
            consultarButton.setEnabled(false); // Deshabilitar el botón si al menos un campo está vacío
        }
    }

    /**
     * Zero-pads day and month below 10 and returns an empty string unless day and month are
     * non-empty and the year has at least four characters; isSlash true gives aaaa-mm-dd, false
     * gives dd/mm/aaaa, so 7, 11, 1985 yields "1985-11-07" or "07/11/1985".
     */
    private String verificarFecha(boolean isSlash) {

        String anhoValueStr = anhoValue.getText().toString();
        String mesValueStr = mesValue.getText().toString();
        String diaValueStr = diaValue.getText().toString();

        String fechaNacimiento = "";

        if (!anhoValueStr.isEmpty() && anhoValueStr.length() >= 4  && !mesValueStr.isEmpty() && !diaValueStr.isEmpty()) {

            // Parsed only to decide whether a leading zero is added.
            int FVD = Integer.parseInt(diaValue.getText().toString());
            int FVM = Integer.parseInt(mesValue.getText().toString());

            String dia = FVD < 10 ? "0" + diaValue.getText().toString() : diaValue.getText().toString();
            String mes = FVM < 10 ? "0" + mesValue.getText().toString() : mesValue.getText().toString();

            if (isSlash) {
                // Formato aaaa-mm-dd
                fechaNacimiento = anhoValueStr + "-" + mes + "-" + dia;
            } else {
                // Formato dd/mm/aaaa
                fechaNacimiento = dia + "/" + mes + "/" + anhoValueStr;
            }
        }
        return fechaNacimiento;
    }

    /**
     * Shown when consult is pressed without a document or without a date that verificarFecha can
     * build.
     */
    private void mostrarDialogoError(){
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setMessage("Por favor verifique los datos ingresados");
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", (dialog, which) -> {
            dialog.dismiss();
        });

        alertDialog.show();
    }
    /**
     * Keeps the verify button in step with the two spinner selections.
     */
    private void validarVerificarButton() {
        if (telefonoElegido != null && correoElegido != null) {
            verificarButton.setEnabled(true); // Habilitar el botón Verificar
        } else {
            verificarButton.setEnabled(false); // Deshabilitar si ambos no tienen 1 seleccion
        }
    }

    /**
     * Returns the screen to the consult stage by hiding the contact sections and re-enabling and
     * emptying the inputs; clienteId, the lists and the chosen contacts keep their values.
     */
    private void limpiarFormulario() {
        contenedorConsultar.setVisibility(View.VISIBLE);
        contenedorTelefono.setVisibility(View.GONE);
        contenedorCorreo.setVisibility(View.GONE);
        contenedorVerificar.setVisibility(View.GONE);
        contenedorContactosVerificados.setVisibility(View.GONE);

        // Habilita y limpia todos los campos
        numDocValue.setEnabled(true);
        // Emptied before the date fields, so the date watchers fired by the clears below already
        // see an empty document and leave consult disabled.
        numDocValue.getText().clear();
        numDocValue.requestFocus();
        diaValue.setEnabled(true);
        diaValue.getText().clear();
        mesValue.setEnabled(true);
        mesValue.getText().clear();
        anhoValue.setEnabled(true);
        anhoValue.getText().clear();
    }
    /**
     * Collects an email in a dialog and, when it passes the checks, appends it to correosList and
     * selects it.
     */
    private void mostrarDialogoEmail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_email, null);

        final EditText emailValue = dialogView.findViewById(R.id.email_value_dialog);

        builder.setView(dialogView);
        // These no-op listeners only make the buttons exist; their real handlers are set once the
        // dialog is shown, so a rejected entry can keep the dialog open instead of closing it.
        builder.setPositiveButton("Aceptar", (dialog, which) -> {
        });
        builder.setNegativeButton("Cancelar", (dialog, which) -> {
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialog -> {
            Button btnAceptar = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button btnCancelar = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            btnAceptar.setOnClickListener(view -> {
                String emailWritten = emailValue.getText().toString();
                // Empty input and a format rejected by Utils.isValidEmail get different field
                // errors, and both keep the dialog open.
                if(emailWritten.isEmpty()){
                    emailValue.setError("Ingrese un correo");
                }else if(!Utils.isValidEmail(emailWritten)){
                    emailValue.setError("El correo ingresado no es válido");
                }else{
                    // CREAR UN GRUPO VERIF CON CORREO Y AGREGAR AL LIST Y SPINNER
                    VerificacionContacto verificacionContacto = new VerificacionContacto();
                    CaracteristicaVerificacionContacto caracteristica = new CaracteristicaVerificacionContacto();
                    caracteristica.setCorreo(emailWritten);

                    verificacionContacto.setCaracteristicas(caracteristica);
                    // The entry carries only a correo in its characteristics; selecting the new
                    // last index lets the selection listener pick it up as correoElegido.
                    correosList.add(verificacionContacto);
                    correoSpinner.setSelection(correosList.size() - 1);

                    alertDialog.dismiss();
                }
            });
            btnCancelar.setOnClickListener(view -> {
                alertDialog.dismiss();
            });
        });
        alertDialog.show();
    }

    /**
     * Phone validation is split among text watchers and focus listeners that write the shared flag
     * fields, and Aceptar reads only those flags, not the text, to decide whether to append the
     * number.
     */
    private void mostrarDialogoTelefono() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_number, null);

        Spinner spi = dialogView.findViewById(R.id.spinner_tipo_medio_contacto);

        List<String> tipoMedioContactoList = new ArrayList<>();

        // The type spinner is built with this one entry, so its initial selection puts the dialog
        // in celular mode.
        tipoMedioContactoList.add("TELEFONO CELULAR");
        MedioContactoAdapter medioContactoAdapter = new MedioContactoAdapter(getActivity(), tipoMedioContactoList);
        spi.setAdapter(medioContactoAdapter);

        TextView telefonoLabel = dialogView.findViewById(R.id.numcontacto_label_verificacion);
        LinearLayout telefonoValue = dialogView.findViewById(R.id.linear_contacto1);
        TextView codigoPaisLabel = dialogView.findViewById(R.id.cod_pais_contacto_label_verificacion);
        TextView codigoAreaLabel = dialogView.findViewById(R.id.cod_area_contacto_label_verificacion);
        TextView numeroLabel= dialogView.findViewById(R.id.numero_contacto_label_verificacion);
        EditText codigoPaisValue = dialogView.findViewById(R.id.cod_pais_contacto_verificacion);
        EditText codigoAreaValue = dialogView.findViewById(R.id.cod_area_contacto_verificacion);
        EditText numeroValue = dialogView.findViewById(R.id.numero_contacto_verificacion);
        ImageView aceptadoCodPais= dialogView.findViewById(R.id.cod_pais_contacto_aceptado_verificacion);
        ImageView aceptadoCodArea= dialogView.findViewById(R.id.cod_area_contacto_aceptado_verificacion);
        ImageView aceptadoNumero= dialogView.findViewById(R.id.numero_contacto_aceptado_verificacion);
        ImageView rechazadoCodPais= dialogView.findViewById(R.id.cod_pais_contacto_rechazado_verificacion);
        ImageView rechazadoCodArea= dialogView.findViewById(R.id.cod_area_contacto_rechazado_verificacion);
        ImageView rechazadoNumero= dialogView.findViewById(R.id.numero_contacto_rechazado_verificacion);


        EditText ddnValue = dialogView.findViewById(R.id.ddncontacto_verificacion);
        EditText numValue = dialogView.findViewById(R.id.numcontacto_verificacion);

        // The mode and validation flags are fields that outlive any previous dialog, so they are
        // reset here to stop an earlier result from passing Aceptar.
        telefonoExtranjero = false;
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



        spi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports its initial selection through this listener, which is
                // what sets the mode flags before any typing.
                valorElegidoContacto = tipoMedioContactoList.get(position);

                // Landline and celular modes both use the DDN-plus-number row and clear it, so
                // switching type forces the number to be typed and validated again; the last
                // branch shows the three-part foreign row instead.
                if (valorElegidoContacto.equalsIgnoreCase("TELEFONO FIJO")) {
                    //Seleccion telefono fijo
                    telefonoLabel.setVisibility(View.VISIBLE);
                    telefonoValue.setVisibility(View.VISIBLE);
                    codigoPaisLabel.setVisibility(View.GONE);
                    codigoAreaLabel.setVisibility(View.GONE);
                    numeroLabel.setVisibility(View.GONE);
                    codigoPaisValue.setVisibility(View.GONE);
                    codigoAreaValue.setVisibility(View.GONE);
                    numeroValue.setVisibility(View.GONE);
                    aceptadoCodPais.setVisibility(View.GONE);
                    aceptadoCodArea.setVisibility(View.GONE);
                    aceptadoNumero.setVisibility(View.GONE);
                    rechazadoCodPais.setVisibility(View.GONE);
                    rechazadoCodArea.setVisibility(View.GONE);
                    rechazadoNumero.setVisibility(View.GONE);
                    ddnValue.getText().clear();
                    numValue.getText().clear();

                    telefonoExtranjero = false;
                    telefonoCelular = false;
                } else if(valorElegidoContacto.equalsIgnoreCase("TELEFONO CELULAR")){
                    //Seleccion celular
                    telefonoLabel.setVisibility(View.VISIBLE);
                    telefonoValue.setVisibility(View.VISIBLE);
                    codigoPaisLabel.setVisibility(View.GONE);
                    codigoAreaLabel.setVisibility(View.GONE);
                    numeroLabel.setVisibility(View.GONE);
                    codigoPaisValue.setVisibility(View.GONE);
                    codigoAreaValue.setVisibility(View.GONE);
                    numeroValue.setVisibility(View.GONE);
                    aceptadoCodPais.setVisibility(View.GONE);
                    aceptadoCodArea.setVisibility(View.GONE);
                    aceptadoNumero.setVisibility(View.GONE);
                    rechazadoCodPais.setVisibility(View.GONE);
                    rechazadoCodArea.setVisibility(View.GONE);
                    rechazadoNumero.setVisibility(View.GONE);
                    ddnValue.getText().clear();
                    numValue.getText().clear();

                    telefonoCelular = true;
                    telefonoExtranjero = false;
                }else{
                    //Seleccion extranjero
                    telefonoLabel.setVisibility(View.GONE);
                    telefonoValue.setVisibility(View.GONE);
                    codigoPaisLabel.setVisibility(View.VISIBLE);
                    codigoAreaLabel.setVisibility(View.VISIBLE);
                    numeroLabel.setVisibility(View.VISIBLE);
                    codigoPaisValue.setVisibility(View.VISIBLE);
                    codigoAreaValue.setVisibility(View.VISIBLE);
                    numeroValue.setVisibility(View.VISIBLE);

                    // Foreign mode leaves the DDN row's flags untouched; in this mode Aceptar
                    // checks only codPaisVal, codAreaVal and nroVal.
                    telefonoExtranjero = true;
                    telefonoCelular = false;
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // N/A
            }
        });

        codigoPaisValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String valueCodigoPaisContacto = codigoPaisValue.getText().toString();
                // A leading 0 clears the field with a message; otherwise the code must be one to
                // three digits starting with 1 to 9, so "595" passes and "5951" fails.
                if (!valueCodigoPaisContacto.isEmpty()){
                //Validar que el primer digito no sea 0
                    String verCompletionZero = valueCodigoPaisContacto.substring(0,1);

                    if (verCompletionZero.equalsIgnoreCase("0")){
                        codigoPaisValue.getText().clear();
                        Utils.mostrarToast("No se puede ingresar el valor 0");
                    }else {
                        boolean isValidCodPaisContacto = isValidCodiPais(valueCodigoPaisContacto);
                        if (!isValidCodPaisContacto){
                            codigoPaisValue.setError("Codigo País incorrecto");
                            codPaisVal = false;
                        }else{
                            codigoPaisValue.setError(null);
                            codPaisVal = true;
                        }
                    }
                }else{
                    codigoPaisValue.setError("Codigo País incorrecto");
                    codPaisVal = false;
                }

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        // Repeats the check on focus loss so a field left empty after being focused also shows its
        // error.
        codigoPaisValue.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                String valueCodigoPaisContacto = codigoPaisValue.getText().toString();
                if (!valueCodigoPaisContacto.isEmpty()){ // Validar si está vacío
                    boolean isValidCodPaisContacto = isValidCodiPais(valueCodigoPaisContacto);
                    if (!isValidCodPaisContacto){
                        codigoPaisValue.setError("Codigo País incorrecto");
                        codPaisVal = false;
                    }else{
                        codigoPaisValue.setError(null);
                        codPaisVal = true;
                    }
                }else{
                    codigoPaisValue.setError("Codigo País incorrecto");
                    codPaisVal = false;
                }
            }
        });


        codigoAreaValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String valueCodigoAreaContacto = codigoAreaValue.getText().toString();
                // Same scheme as the country code but up to four digits, so "21" and "1234" pass
                // and "12345" fails.
                if (!valueCodigoAreaContacto.isEmpty()){
                    //Validar que el primer digito no sea 0
                    String verCompletionZero = valueCodigoAreaContacto.substring(0,1);

                    if (verCompletionZero.equalsIgnoreCase("0")){
                        codigoAreaValue.getText().clear();
                        Utils.mostrarToast("No se puede ingresar el valor 0");
                    }else {
                        boolean isValidCodAreaContacto = isValidCodiArea(valueCodigoAreaContacto);
                        if (!isValidCodAreaContacto){
                            codigoAreaValue.setError("Codigo Area incorrecto");
                            codAreaVal = false;
                        }else{
                            codigoAreaValue.setError(null);
                            codAreaVal = true;
                        }
                    }
                }else{
                    codigoAreaValue.setError("Codigo Area incorrecto");
                    codAreaVal = false;
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codigoAreaValue.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                String valueCodigoAreaContacto = codigoAreaValue.getText().toString();
                if (!valueCodigoAreaContacto.isEmpty()){// Validar si está vacío
                    boolean isValidCodAreaContacto = isValidCodiArea(valueCodigoAreaContacto);
                    if (!isValidCodAreaContacto){
                        codigoAreaValue.setError("Codigo Area incorrecto");
                        codAreaVal = false;
                    }else{
                        codigoAreaValue.setError(null);
                        codAreaVal = true;
                    }
                }else {
                    codigoAreaValue.setError("Codigo Area incorrecto");
                    codAreaVal = false;
                }
            }
        });

        numeroValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String valueNumeroContacto = numeroValue.getText().toString();
                // Foreign numbers must be six to eight digits starting with 1 to 9, so "123456"
                // passes while "12345" and "012345" fail.
                if (!valueNumeroContacto.isEmpty()){
                    boolean isValidNumeroContacto = isValidNum(valueNumeroContacto);
                    if (!isValidNumeroContacto){
                        numeroValue.setError("Longitud minima debe ser de 6 digitos");
                        nroVal = false;
                    }else{
                        numeroValue.setError(null);
                        nroVal = true;
                    }

                }else {
                    numeroValue.setError("Longitud minima debe ser de 6 digitos");
                    nroVal = false;
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        numeroValue.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                String valueNumeroContacto = numeroValue.getText().toString();
                if (!valueNumeroContacto.isEmpty()){ // Validar si está vacío
                    boolean isValidNumeroContacto = isValidNum(valueNumeroContacto);
                    if (!isValidNumeroContacto){
                        numeroValue.setError("Longitud minima debe ser de 6 digitos");
                        nroVal = false;
                    }else{
                        numeroValue.setError(null);
                        nroVal = true;
                    }
                } else{
                    numeroValue.setError("Longitud minima debe ser de 6 digitos");
                    nroVal = false;
                }
            }
        });



        ddnValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ddn = ddnValue.getText().toString();
                if (!ddn.isEmpty()){

                    // Clearing re-fires this watcher with empty text, which marks the DDN missing;
                    // the checks below still run on the old text starting with 0 and reject it, so
                    // the flags end false either way.
                    if (ddn.substring(0,1).equalsIgnoreCase("0")){
                        ddnValue.getText().clear();
                        Utils.mostrarToast("No se puede ingresar el valor 0");
                    }
                    // Non-celular DDNs are two to four digits starting with 1 to 9, such as "21";
                    // celular DDNs are exactly three digits, a 9, then 6 to 9, then 1 to 9, so
                    // "981" passes and "951" fails. Each mode sets only its own pair of flags.
                    if(!ddn.matches("^([1-9]{1})\\d{1,3}$") && !telefonoCelular) {
                        ddnValue.setError("Debe Ingresar un valor de ddn valido");
                        validarNro = false;
                        allowDdn = false;
                    }else if(!ddn.matches("^(9)([6-9]{1})([1-9]{1})") && telefonoCelular) {
                        ddnValue.setError("Debe Ingresar un valor de ddn valido");
                        validarNroCelu = false;
                        allowDdnCelu = false;
                    }else {
                        if (telefonoCelular){
                            //la ddn es valida celular
                            allowDdnCelu = true;
                            validarNroCelu = true;
                        }else{
                            allowDdn = true;
                            validarNro = true;
                        }
                    }

                }
                else{
                    ddnValue.setError("Debe Ingresar un valor de ddn");
                    if (telefonoCelular){
                        allowDdnCelu = false;
                        validarNroCelu = false;
                    }else{
                        allowDdn = false;
                        validarNro = false;
                    }

                }
            }



            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same decision as the watcher, made when focus leaves, without the leading-zero clearing.
        ddnValue.setOnFocusChangeListener((view ,  hasFocus) -> {
            if (!hasFocus) {
                String ddn = ddnValue.getText().toString();
                if (!ddn.isEmpty()) {
                    if (!ddn.matches("^([1-9]{1})\\d{1,3}$") && !telefonoCelular) {
                        ddnValue.setError("Debe Ingresar un valor de ddn valido");
                        validarNro = false;
                        allowDdn = false;
                    }else if(!ddn.matches("^(9)([6-9]{1})([1-9]{1})") && telefonoCelular) {
                        ddnValue.setError("Debe Ingresar un valor de ddn valido");
                        validarNroCelu = false;
                        allowDdnCelu = false;
                    }else {
                        if (telefonoCelular){
                            //la ddn es valida celular
                            allowDdnCelu = true;
                            validarNroCelu = true;
                        }else{
                            allowDdn = true;
                            validarNro = true;
                        }
                    }
                }else{
                    ddnValue.setError("Debe Ingresar un valor de ddn");
                    if (telefonoCelular){
                        allowDdnCelu = false;
                        validarNroCelu = false;
                    }else{
                        allowDdn = false;
                        validarNro = false;
                    }

                }
            }
        });

        numValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String num = numValue.getText().toString();

                if (!num.isEmpty()){
                    String ddn1 = ddnValue.getText().toString();
                    String num2 = numValue.getText().toString();
                    // The number's rule depends on the DDN typed at this moment; editing the DDN
                    // later does not re-run this check, so the number keeps its earlier result
                    // until it is edited again or loses focus.
                    boolean esDDncelular = ddn1.matches("^(9)([6-9]{1})([1-9]{1})");
                    if (!telefonoCelular){
                        // Non-celular mode accepts at least five digits after a DDN that is not
                        // celular-shaped and exactly six after one that is; "21" with "12345"
                        // passes, "981" with "12345" fails.
                        if (validarNro && num2.length() >= 5 && !esDDncelular) {
                            numValue.setError(null);
                            allowNum = true;
                        } else if (validarNro && numValue.getText().toString().length() == 6 && esDDncelular) {
                            // Longitud adecuada, procede con el procesamiento
                            numValue.setError(null);
                            allowNum = true;
                        } else {
                            // Manejo de error si no cumple con los criterios
                            numValue.setError("Debe Ingresar un número valido");
                            allowNum = false;
                        }
                    }else{
                        // Celular mode needs a valid celular DDN and exactly six digits, for
                        // example "981" with "123456".
                        if (validarNroCelu && numValue.getText().toString().length() == 6 && esDDncelular && telefonoCelular) {
                            // Longitud adecuada, procede con el procesamiento
                            numValue.setError(null);
                            allowNumCelu = true;
                        } else {
                            // Manejo de error si no cumple con los criterios
                            numValue.setError("Debe Ingresar un número valido");
                            if (telefonoCelular){
                                allowNumCelu = false;
                            }else{
                                allowNum = false;
                            }
                        }
                    }

                }else{
                    numValue.setError("Debe Ingresar un número valido");
                    if (telefonoCelular){
                        allowNumCelu = false;
                    }else{
                        allowNum = false;
                    }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same decision on focus loss; unlike the watcher it also runs on empty text, where the
        // length tests fail and the number is marked invalid.
        numValue.setOnFocusChangeListener((view ,  hasFocus) -> {
            if (!hasFocus) {
                String num = numValue.getText().toString();

                String ddn = ddnValue.getText().toString();
                boolean esDDncelular = ddn.matches("^(9)([6-9]{1})([1-9]{1})");
                if (!telefonoCelular){
                    if (validarNro && num.length() >= 5 && !esDDncelular) {
                        numValue.setError(null);
                        allowNum = true;
                    } else if (validarNro && numValue.getText().toString().length() == 6 && esDDncelular) {
                        // Longitud adecuada, procede con el procesamiento
                        numValue.setError(null);
                        allowNum = true;
                    } else {
                        // Manejo de error si no cumple con los criterios
                        numValue.setError("Debe Ingresar un número valido");
                        allowNum = false;
                    }
                }else{
                    if (validarNroCelu && numValue.getText().toString().length() == 6 && esDDncelular && telefonoCelular) {
                        // Longitud adecuada, procede con el procesamiento
                        numValue.setError(null);
                        allowNumCelu = true;
                    } else {
                        // Manejo de error si no cumple con los criterios
                        numValue.setError("Debe Ingresar un número valido");
                        if (telefonoCelular){
                            allowNumCelu = false;
                        }else{
                            allowNum = false;
                        }
                    }
                }
            }
        });

        builder.setView(dialogView);
        // As in the email dialog, these listeners only create the buttons; Aceptar's real handler
        // is set after showing so a failed check keeps the dialog open.
        builder.setPositiveButton("Aceptar", (dialog, which) -> {
        });
        builder.setNegativeButton("Cancelar", (dialog, which) -> {
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialog -> {
            Button btnAceptar = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button btnCancelar = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            btnAceptar.setOnClickListener(view -> {
                // The mode decides which flags must all be true; if any is false, a message asks
                // the user to check the number and the dialog stays open.
                if (telefonoExtranjero){

                    if (codPaisVal && codAreaVal && nroVal) {

                        VerificacionContacto verificacionContacto = new VerificacionContacto();
                        CaracteristicaVerificacionContacto caracteristica = new CaracteristicaVerificacionContacto();
                        // Foreign numbers store country and area codes joined as the DDN, so "1"
                        // and "212" give "1212", and verify later sends that DDN followed by the
                        // number.
                        String ddn = codigoPaisValue.getText().toString() + codigoAreaValue.getText().toString();
                        caracteristica.setDdn(ddn);
                        caracteristica.setNumero(numeroValue.getText().toString());

                        verificacionContacto.setCaracteristicas(caracteristica);
                        // Appended and selected like the email dialog, so the selection listener
                        // can set telefonoElegido.
                        telefonosList.add(verificacionContacto);
                        telefonoSpinner.setSelection(telefonosList.size() - 1);

                        alertDialog.dismiss();
                    }else {
                        Utils.mostrarToast("Favor Verificar nuevamente el nro ingresado");
                    }

                }else if(telefonoCelular){
                    if (allowDdnCelu && allowNumCelu) {

                        VerificacionContacto verificacionContacto = new VerificacionContacto();
                        CaracteristicaVerificacionContacto caracteristica = new CaracteristicaVerificacionContacto();
                        caracteristica.setDdn(ddnValue.getText().toString());
                        caracteristica.setNumero(numValue.getText().toString());

                        verificacionContacto.setCaracteristicas(caracteristica);
                        telefonosList.add(verificacionContacto);
                        // Same append-and-select step as the foreign branch, with the DDN row's
                        // text stored unchanged.
                        telefonoSpinner.setSelection(telefonosList.size() - 1);

                        alertDialog.dismiss();
                    }else {
                        Utils.mostrarToast("Favor Verificar nuevamente el nro ingresado");
                    }

                }else{
                    if (allowDdn && allowNum) {

                        VerificacionContacto verificacionContacto = new VerificacionContacto();
                        CaracteristicaVerificacionContacto caracteristica = new CaracteristicaVerificacionContacto();
                        caracteristica.setDdn(ddnValue.getText().toString());
                        caracteristica.setNumero(numValue.getText().toString());

                        verificacionContacto.setCaracteristicas(caracteristica);
                        telefonosList.add(verificacionContacto);
                        telefonoSpinner.setSelection(telefonosList.size() - 1);

                        alertDialog.dismiss();
                    }else {
                        Utils.mostrarToast("Favor Verificar nuevamente el nro ingresado");
                    }

                }

            });
            btnCancelar.setOnClickListener(view -> {
                alertDialog.dismiss();
            });
        });
        alertDialog.show();
    }

    /**
     * Only the Limpiar button calls limpiarFormulario; "No" just closes, and touches outside do
     * not dismiss the dialog.
     */
    private void mostrarDialogoLimpiar() {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle("Limpiar Formulario");
        alertDialog.setMessage("¿Desea limpiar los datos del formulario?");
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Limpiar", (dialog, which) -> {
            limpiarFormulario();
            dialog.dismiss(); });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", (dialog, which) -> { dialog.dismiss(); });
        alertDialog.show();
    }

    /**
     * Accepts country codes of one to three digits whose first digit is 1 to 9.
     */
    private boolean isValidCodiPais(String txtCodigPais) {
        Pattern patronCodigoPais = Pattern.compile("^[1-9][0-9]{0,2}$$");
        Matcher  matcherCodigoPais = patronCodigoPais.matcher(txtCodigPais);

        if (matcherCodigoPais.matches()){
            return true;
        }
        return false;
    }
    /**
     * Accepts area codes of one to four digits whose first digit is 1 to 9.
     */
    private boolean isValidCodiArea(String txtCodigArea) {
        Pattern patronCodigoArea = Pattern.compile("^[1-9][0-9]{0,3}$");
        Matcher  matcherCodigoArea = patronCodigoArea.matcher(txtCodigArea);

        if (matcherCodigoArea.matches()){
            return true;
        }
        return false;
    }

    /**
     * Accepts numbers of six to eight digits whose first digit is 1 to 9.
     */
    private boolean isValidNum(String txtCodigNum) {
        Pattern patronNumero = Pattern.compile("^[1-9][0-9]{5,7}$");
        Matcher matcherNumero = patronNumero.matcher(txtCodigNum);

        if (matcherNumero.matches()){
            return true;
        }
        return false;
    }

    /**
     * Shows the verified phones and emails once the tasks started before it have finished, as it
     * is queued behind them on AsyncTask's serial executor. The panel appears only if both lists
     * are non-null and non-empty at that moment; otherwise only the spinner is hidden and the
     * panel stays closed.
     */
    private void mostrarContenedorContactosVerif(){
        // Shown now and hidden in onPostExecute, once the queued task below completes.
        contactosVerificadosProgress.setVisibility(View.VISIBLE);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Views are left alone if the fragment has lost its activity by the time the task
                // completes.
                if (getActivity() == null) return;
                contactosVerificadosProgress.setVisibility(View.GONE);

                // Both lists are required; if either listing task got an empty list or failed, its
                // field is null and the panel stays hidden.
                if (!(correosValidadosList == null || correosValidadosList.isEmpty()) && !(telefonosValidadosList == null || telefonosValidadosList.isEmpty()) ) {


                    contenedorContactosVerificados.setVisibility(View.VISIBLE);

                    List<String> telefonos = new ArrayList<>();
                    List<String> correos = new ArrayList<>();

                    for (VerificacionContacto item : telefonosValidadosList){
                        // Phones are displayed as DDN and number concatenated, so "981" and
                        // "123456" show as "981123456".
                        String ddn = item.getCaracteristicas().getDdn() + item.getCaracteristicas().getNumero();
                        telefonos.add(ddn);
                    }

                    for (VerificacionContacto item : correosValidadosList){
                        correos.add(item.getCaracteristicas().getCorreo());
                    }

                    ArrayAdapter<String> adapterTel = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, telefonos);
                    listContactos.setAdapter(adapterTel);

                    ArrayAdapter<String> adapterCor = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, correos);
                    listCorreos.setAdapter(adapterCor);

                }
            }
        }.execute();
    }

    /**
     * Checks the document and birth date with the server and, on success, moves the screen to the
     * contact stage.
     */
    private class ValidarDocumentoTask extends AsyncTask<String, Void, Void> {

        private RespuestaWs<String> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The consult button is hidden while the request runs, so a second consult cannot be
            // started meanwhile.
            consultarButton.setVisibility(View.GONE);
            consultarProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {

            String numeroDoc = params[0];
            String fechaNac = params[1];

            try {

                JSONObject jsonObject = new JSONObject();
                // The body carries the user code, app version and location from pu, the fixed
                // document type CI and the date in dd/mm/aaaa form.
                jsonObject.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                jsonObject.put("version", pu.getVersionApk());
                jsonObject.put("latitud", pu.getLatitud());
                jsonObject.put("longitud", (pu.getLongitud()));
                jsonObject.put("documento", numeroDoc);
                jsonObject.put("tipoDocumento", "CI");
                jsonObject.put("fechaNacimiento", fechaNac);

                // The notification number from pu is appended as the last path segment.
                StringBuilder urlsb = new StringBuilder("https://ventas.example/pdv");
                urlsb.append("/preactivacion/validardocumento/");
                urlsb.append(pu.getNumeroNotificacion());

                String url = urlsb.toString();

                Log.d(TAG, "Conectando con el servidor: " + url);

                String strRespuesta = WebServices.post(url, jsonObject.toString());

                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaWs<String>>(){}.getType();
                // Any exception thrown in this block is only logged and leaves respuestaWs null,
                // which onPostExecute treats as a failure.
                respuestaWs = gson.fromJson(strRespuesta, type);

            } catch (Exception e) { Log.e(TAG, "Error al obtener la respuesta de ValidarDocumentoTask", e); }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            consultarProgress.setVisibility(View.GONE);
            consultarButton.setVisibility(View.VISIBLE);

            // Success is a code equal to "0"; the response object is then the client id used by
            // every later request.
            if ( respuestaWs != null && respuestaWs.getCodigo() != null && respuestaWs.getCodigo().compareTo("0") == 0 )
            {
                clienteId = respuestaWs.getObject();
                contenedorConsultar.setVisibility(View.GONE);
                contenedorTelefono.setVisibility(View.VISIBLE);
                contenedorCorreo.setVisibility(View.VISIBLE);
                contenedorVerificar.setVisibility(View.VISIBLE);

                // The inputs are locked so clienteId stays tied to the document that produced it;
                // limpiarFormulario unlocks them.
                numDocValue.setEnabled(false); // Deshabilitar campos
                diaValue.setEnabled(false);
                mesValue.setEnabled(false);
                anhoValue.setEnabled(false);

                // Spinner lists and verified lists are requested with the same clienteId; each
                // spinner shows its own progress until its task finishes.
                new listarTelefonosTask().execute(clienteId);
                new listarCorreosTask().execute(clienteId);
                new listarTelefonosValidosTask().execute(clienteId);
                new listarCorreosValidadosTask().execute(clienteId);

                // Queued after the tasks above, so it reads the verified lists once they are filled in.
                mostrarContenedorContactosVerif();

                } else {
                    // On failure the inputs stay editable so the user can correct them and consult
                    // again.
                    numDocValue.setEnabled(true); // Habilitar en caso de error
                    diaValue.setEnabled(true);
                    mesValue.setEnabled(true);
                    anhoValue.setEnabled(true);
                // Uses the server's message when it is non-empty and a generic one otherwise,
                // including when no response was parsed.
                String mensaje = (respuestaWs != null && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty()) ? respuestaWs.getMensaje() : "Verifique los datos introducidos y vuelva a intentar";
                Utils.mostrarToast(mensaje);
            }

        }
    }

    /**
     * Loads the client's phones that can be chosen for verification (esMcVerificado false) into
     * telefonoSpinner, or offers a retry on failure.
     */
    private class listarTelefonosTask extends AsyncTask<String, Void, Void> {
        private PDAHabilitado<VerificacionContacto> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The old adapter is dropped and the add-phone button hidden while the list is being
            // replaced, so the dialog cannot append to a list about to be swapped.
            telefonoSpinner.setVisibility(View.GONE);
            telefonoSpinner.setAdapter(null);
            telefonoProgress.setVisibility(View.VISIBLE);
            telefonoRetryButton.setVisibility(View.GONE);
            telefonoButton.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {

                String clienteId = params[0];
                StringBuilder urlsb = new StringBuilder("https://ventas.example/pdv");
                urlsb.append("/verifiacion-contacto/listar");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("clienteId", clienteId);
                jsonObject.put("clase", "TELEFONO");
                jsonObject.put("esLanzarVerificacion", true);
                jsonObject.put("esMcVerificado", false);

                Log.d(TAG, "Conectando con el servidor: " + urlsb.toString());

                String strRespuesta = WebServices.post(urlsb.toString(), jsonObject.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<PDAHabilitado<VerificacionContacto>>(){}.getType();
                respuestaWs = gson.fromJson(strRespuesta, type);

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de listarTelefonosTask", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Nothing is touched once the fragment has lost its activity.
            if (getActivity() == null) return;
            telefonoProgress.setVisibility(View.GONE);
            // The add button is shown here and hidden again only in the error branch, so it is
            // visible only when a phone list exists.
            telefonoButton.setVisibility(View.VISIBLE);

            // Three outcomes: a non-empty list gets a placeholder at index 0; an explicit total of
            // 0 gives a list holding only a placeholder; anything else, including a failed
            // request, shows the retry button instead of the spinner.
            if (respuestaWs != null && respuestaWs.getLista() != null && !(respuestaWs.getLista().isEmpty()) ) {
                VerificacionContacto vacio = new VerificacionContacto();
                CaracteristicaVerificacionContacto caracteristica = new CaracteristicaVerificacionContacto();
                caracteristica.setDdn("Elija un telefono");
                caracteristica.setNumero("");
                vacio.setCaracteristicas(caracteristica);

                // The server's list object itself becomes telefonosList, so inserting the
                // placeholder shifts every real phone up by one index.
                telefonosList = respuestaWs.getLista();
                telefonosList.add(0, vacio);

                VerificacionAdapter adapter = new VerificacionAdapter(getActivity(), telefonosList, true);
                telefonoSpinner.setAdapter(adapter);
                telefonoSpinner.setVisibility(View.VISIBLE);

            } else if( respuestaWs != null && respuestaWs.getTotalDatos() != null && respuestaWs.getTotalDatos() == 0 ){
                VerificacionContacto vacio = new VerificacionContacto();
                CaracteristicaVerificacionContacto caracteristica = new CaracteristicaVerificacionContacto();
                caracteristica.setDdn("Listado vacio...");
                caracteristica.setNumero("");
                vacio.setCaracteristicas(caracteristica);

                // With only the placeholder present, nothing is selectable until the add dialog
                // appends a phone.
                telefonosList = new ArrayList<VerificacionContacto>();
                telefonosList.add(0, vacio);

                VerificacionAdapter adapter = new VerificacionAdapter(getActivity(), telefonosList, true);
                telefonoSpinner.setAdapter(adapter);
                telefonoSpinner.setVisibility(View.VISIBLE);

            } else {
                // telefonosList keeps whatever it held before, since only the two branches above
                // replace it.
                Utils.mostrarToast("Error al obtener la lista de telefonos, vuelva a intentar");
                telefonoButton.setVisibility(View.GONE);
                telefonoRetryButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the client's emails that can be chosen for verification into correoSpinner, mirroring
     * listarTelefonosTask's three outcomes and button handling.
     */
    private class listarCorreosTask extends AsyncTask<String, Void, Void> {
        private PDAHabilitado<VerificacionContacto> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            correoSpinner.setVisibility(View.GONE);
            correoSpinner.setAdapter(null);
            correoProgress.setVisibility(View.VISIBLE);
            correoRetryButton.setVisibility(View.GONE);
            // The add-email button stays hidden until a list exists, for the same reason as the
            // phone task.
            emailIButton.setVisibility(View.GONE);

        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String clienteId = params[0];
                StringBuilder urlsb = new StringBuilder("https://ventas.example/pdv");
                urlsb.append("/verifiacion-contacto/listar");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("clienteId", clienteId);
                jsonObject.put("clase", "CORREO");
                jsonObject.put("esLanzarVerificacion", true);
                jsonObject.put("esMcVerificado", false);

                Log.d(TAG, "Conectando con el servidor: " + urlsb.toString());

                String strRespuesta = WebServices.post(urlsb.toString(), jsonObject.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<PDAHabilitado<VerificacionContacto>>(){}.getType();
                respuestaWs = gson.fromJson(strRespuesta, type);
            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de listarCorreosTask", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (getActivity() == null) return;
            correoProgress.setVisibility(View.GONE);
            emailIButton.setVisibility(View.VISIBLE);

            if (respuestaWs != null && respuestaWs.getLista() != null && !(respuestaWs.getLista().isEmpty()) ) {

                VerificacionContacto vacio = new VerificacionContacto();
                CaracteristicaVerificacionContacto caracteristica = new CaracteristicaVerificacionContacto();
                // The placeholder also carries DDN text, while its correo text is what the email
                // entry holds.
                caracteristica.setDdn("Elija un telefono");
                caracteristica.setNumero("");
                caracteristica.setCorreo("Elija un correo");
                vacio.setCaracteristicas(caracteristica);

                correosList = respuestaWs.getLista();
                correosList.add(0, vacio);

                VerificacionAdapter adapter = new VerificacionAdapter(getActivity(), correosList, false);
                correoSpinner.setAdapter(adapter);
                correoSpinner.setVisibility(View.VISIBLE);

            } else if( respuestaWs != null && respuestaWs.getTotalDatos() != null && respuestaWs.getTotalDatos() == 0 ){
                VerificacionContacto vacio = new VerificacionContacto();
                CaracteristicaVerificacionContacto caracteristica = new CaracteristicaVerificacionContacto();
                caracteristica.setDdn(" ");
                caracteristica.setNumero("");
                // An explicit total of 0 yields a list with only this placeholder, so an email
                // must be added through the dialog before verify can be enabled.
                caracteristica.setCorreo("Listado vacio...");
                vacio.setCaracteristicas(caracteristica);

                correosList = new ArrayList<VerificacionContacto>();
                correosList.add(0, vacio);

                VerificacionAdapter adapter = new VerificacionAdapter(getActivity(), correosList, false);
                correoSpinner.setAdapter(adapter);
                correoSpinner.setVisibility(View.VISIBLE);

            } else {
                Utils.mostrarToast("Error al obtener la lista de correos, vuelva a intentar");
                emailIButton.setVisibility(View.GONE);
                correoRetryButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts the chosen client, phone and email and reports the outcome in a dialog.
     */
    private class verificarTask extends AsyncTask<String, Void, Void> {

        private VerificarContacto respuestaWs;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(activity);
            // The progress dialog cannot be cancelled, so the screen waits for the response.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.enviando_solicitud));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {

            String clienteId = params[0];
            String telefono = params[1];
            String correo = params[2];

            try {
                JSONObject jsonObject = new JSONObject();
                // The body combines the three params with app version and location from pu and the
                // fixed channel APP.
                jsonObject.put("clienteId", clienteId);
                jsonObject.put("correo", correo);
                jsonObject.put("telefono", telefono);
                jsonObject.put("version", pu.getVersionApk());
                jsonObject.put("latitud", pu.getLatitud());
                jsonObject.put("longitud", (pu.getLongitud()));
                jsonObject.put("canal", "APP");

                StringBuilder urlsb = new StringBuilder("https://ventas.example/pdv");
                urlsb.append("/verifiacion-contacto/verificar");

                String url = urlsb.toString();

                Log.d(TAG, "Conectando con el servidor: " + url);
                System.out.println("json que envia "+jsonObject.toString());
                String strRespuesta = WebServices.post(url, jsonObject.toString());

                Gson gson = new Gson();
                Type type = new TypeToken<VerificarContacto>() {
                }.getType();
                respuestaWs = gson.fromJson(strRespuesta, type);

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Closed before the activity check so the progress dialog goes away even when the rest
            // is skipped.
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (getActivity() == null) return;

            String titulo = "Solicitud no enviada";
            String mensaje = "No se pudo enviar la solicitud, por favor vuelva a intentar.";
            boolean continuar = false;

            // Success is estado "OK" and uses the server's message; on failure the server message
            // replaces the default only when present.
            if (respuestaWs != null && respuestaWs.getEstado() != null && respuestaWs.getEstado().compareTo("OK") == 0) {
                continuar = true;
                mensaje = respuestaWs.getMensaje();
                titulo = getString(R.string.solicitud_enviada);
            } else {
                if (respuestaWs != null && respuestaWs.getMensaje() != null) mensaje = respuestaWs.getMensaje();
            }

            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle(titulo);
            alertDialog.setMessage(mensaje);
            alertDialog.setCanceledOnTouchOutside(false);

            final boolean finalContinuar = continuar;

            // Only a successful verification clears the form when Aceptar is pressed; on failure
            // every input and selection stays as it was so the user can retry.
            if (finalContinuar) {
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", (dialog, which) -> {
                   limpiarFormulario();
                });
            } else {
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", (dialog, which) -> {});
            }
            alertDialog.show();
        }
    }

    /**
     * Stores the verified emails only when the list is non-empty. The field is cleared first, so
     * an empty list or a failure just shows a toast and leaves it null. mostrarContenedorContactosVerif
     * reads this field later.
     */
    private class listarCorreosValidadosTask extends AsyncTask<String, Void, Void> {
        private PDAHabilitado<VerificacionContacto> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            correosValidadosList = null;
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String clienteId = params[0];
                StringBuilder urlsb = new StringBuilder("https://ventas.example/pdv");
                urlsb.append("/verifiacion-contacto/listar");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("clienteId", clienteId);
                jsonObject.put("clase", "CORREO");
                jsonObject.put("esLanzarVerificacion", true);
                // esMcVerificado true, asking for already verified contacts, is the only
                // difference from listarCorreosTask's request.
                jsonObject.put("esMcVerificado", true);

                Log.d(TAG, "Conectando con el servidor: " + urlsb.toString());

                String strRespuesta = WebServices.post(urlsb.toString(), jsonObject.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<PDAHabilitado<VerificacionContacto>>(){}.getType();
                respuestaWs = gson.fromJson(strRespuesta, type);
            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de listarCorreosTask", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            // No placeholder is added, since this list is only read by
            // mostrarContenedorContactosVerif for display.
            if (respuestaWs != null && respuestaWs.getLista() != null && !(respuestaWs.getLista().isEmpty()) ) {
                correosValidadosList = respuestaWs.getLista();


            } else if( respuestaWs != null && respuestaWs.getLista() != null && respuestaWs.getLista().isEmpty() ){
                Utils.mostrarToast("El cliente no tiene correos verificados...");
            } else {
                Utils.mostrarToast("Error al obtener la lista de correos, vuelva a intentar");
            }
        }
    }

    /**
     * Mirrors listarCorreosValidadosTask for phones: telefonosValidadosList is cleared on start
     * and set only to a non-empty server list, while an empty list or a failure only shows a
     * message.
     */
    private class listarTelefonosValidosTask extends AsyncTask<String, Void, Void> {
        private PDAHabilitado<VerificacionContacto> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            telefonosValidadosList = null;
        }

        @Override
        protected Void doInBackground(String... params) {
            try {

                String clienteId = params[0];
                StringBuilder urlsb = new StringBuilder("https://ventas.example/pdv");
                urlsb.append("/verifiacion-contacto/listar");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("clienteId", clienteId);
                jsonObject.put("clase", "TELEFONO");
                jsonObject.put("esLanzarVerificacion", true);
                // esMcVerificado true is the only difference from listarTelefonosTask's request.
                jsonObject.put("esMcVerificado", true);

                Log.d(TAG, "Conectando con el servidor: " + urlsb.toString());

                String strRespuesta = WebServices.post(urlsb.toString(), jsonObject.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<PDAHabilitado<VerificacionContacto>>(){}.getType();
                respuestaWs = gson.fromJson(strRespuesta, type);

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de listarTelefonosTask", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A null response, as after a failed request, falls through to the error message; in
            // both non-success branches the field stays null, which keeps the verified panel
            // hidden.
            if (respuestaWs != null && respuestaWs.getLista() != null && !(respuestaWs.getLista().isEmpty()) ) {

                telefonosValidadosList = respuestaWs.getLista();


            } else if( respuestaWs != null && respuestaWs.getLista() != null && respuestaWs.getLista().isEmpty() ){
                Utils.mostrarToast("El cliente no tiene contactos verificados...");
            } else {
                Utils.mostrarToast("Error al obtener la lista de contactos, vuelva a intentar");
            }
        }
    }
}
