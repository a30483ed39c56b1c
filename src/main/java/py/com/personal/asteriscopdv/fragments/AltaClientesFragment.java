/*
 * Collects a new customer's name, sex, document, birth date, city, address, contact phone and
 * email, checks each field as it is edited, and posts the form as JSON to a sales web service
 * through AltaTask. Each field's listener records its verdict in one of two places: a pair of
 * accepted/rejected icons, whose visibility setearValidacion writes and verificarValidacion reads
 * back, or boolean flags for the phone fields. Every listener then calls validarConfirmarButton,
 * which enables the confirm button only when every check passes for the contact type chosen in the
 * spinner. The city code is checked remotely by ValidarCiudadTask. When opened with a Cedula
 * argument and the darDeAlta flag, the form is prefilled, and a successful submission marks that
 * Cedula and closes the host activity.
 */
package py.com.personal.asteriscopdv.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.adapters.MedioContactoAdapter;
import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.daos.CedulaDao;
import py.com.personal.asteriscopdv.models.Cedula;
import py.com.personal.asteriscopdv.utils.DateValidator;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.InputFilterMinMax;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

public class AltaClientesFragment extends Fragment {

    private static final String TAG = AltaClientesFragment.class.getSimpleName();
    /**
     * Argument keys read in onCreate: a boolean that switches the fragment into prefilled mode,
     * and a Parcelable Cedula whose data fills the form.
     */
    public final static String DAR_DE_ALTA = "darDeAlta";
    public final static String CEDULA = "cedula";

    /**
     * Reply of the last AltaTask, written in doInBackground and read in onPostExecute; null means
     * building, sending or parsing the request threw.
     */
    private RespuestaWs mRespuesta;

    private AppCompatActivity activity;
    private Cedula cedula;

    private LinearLayout contenedorPadre;

    private RadioGroup radioGroupSexo, radioGroupTipoDoc;
    private EditText edittxtNombres, edittxtApellidos, edittxtNroDocumento;
    private EditText edittxtDiaNac, edittxtMesNac, edittxtAnhoNac;
    private EditText edittxtCodCiudad, edittxtDireccion, edittxtNroContacto;
    private EditText edittxtCorreo;

    private Button bttnConfirmar;
    private ImageView imgDocAceptado, imgDocRechazado;
    private ImageView imgCiudadAceptada, imgCiudadRechazada;
    private ImageView imgDireccionAceptada, imgDireccionRechazada;
    private ImageView imgFechaAceptada, imgFechaRechazada;
    private ImageView imgContactoAceptado, imgContactoRechazado;
    private ImageView imgCorreoAceptada, imgCorreoRechazada;

    private ScrollView scrollView;

    private String sexo;
    private ProgressDialog progressDialog;
    /**
     * Code sent as tipoDocumento: empty until a document-type radio is checked, then "CI" or
     * "DOCEX"; validarConfirmarButton keeps the button disabled while it is empty.
     */
    private String radioValueTipoDoc = "";
    private ProgressBar progressBarFecha, progressCiudad;
    /**
     * Reply of the latest ValidarCiudadTask; it is shared by every task launched, so each one
     * overwrites it.
     */
    private RespuestaWs respuestaAlta ;

    /**
     * True when opened with a Cedula to register. In that case prefill also copies day and month,
     * clearing skips the scroll to the top, and a code "0" reply updates the Cedula and finishes
     * the activity.
     */
    private Boolean darDeAlta = false;

    private Spinner spinerTipoMedioContacto;
    /**
     * Spinner entries in position order: 0 fixed line, 1 foreign, 2 mobile. onItemSelected maps a
     * position back to its label, and limpiarFormulario resets to position 0.
     */
    private List<String> valoresMedioContacto = new ArrayList<>();
    private TextView labelTipoMedioContacto;
    private TextView labelTelefonoContacto;
    private TextView labelCodigoPaisContacto;
    private TextView labelCodigoAreaContacto;
    private TextView labelNumeroContacto;
    /**
     * Label of the chosen contact type; AltaTask strips its spaces to build tipoMedioContacto and
     * to pick which phone fields go into the request.
     */
    private String valorElegidoContacto;

    private LinearLayout linerTelefonoContacto ;
    private EditText ddnContactoValue ;
    private EditText numContactoValue ;


    private EditText codigoPaisValueContacto;
    private EditText codigoAreaValueContacto;
    private EditText numeroValueContacto;

    private ImageView codigoPaisAceptadoContacto;
    private ImageView codigoAreaAceptadoContacto;
    private ImageView numeroAceptadoContacto;

    private ImageView codigoPaisRechazadoContacto;
    private ImageView codigoAreaRechazadoContacto;
    private ImageView numeroRechazadoContacto;

    /**
     * Contact mode flags: both false means fixed line. The three Val flags hold the foreign-phone
     * field checks, the plain validarNro/allow group the fixed-line checks, and the Celu group the
     * mobile checks; validarConfirmarButton only reads the group matching the current mode.
     */
    boolean telefonoExtranjero = false ;
    boolean telefonoCelular = false ;
    boolean codPaisVal = false ;
    boolean codAreaVal = false ;
    boolean nroVal = false ;

    /**
     * validarNro and validarNroCelu record that the ddn passed, and the number watchers require
     * them before accepting a number; the allow flags are the ones that finally enable the button.
     */
    boolean validarNro = false ;
    boolean allowDdn = false ;
    boolean allowNum = false ;

    boolean validarNroCelu = false ;
    boolean allowDdnCelu = false ;
    boolean allowNumCelu = false ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an AppCompatActivity or this cast throws ClassCastException; the
        // reference is later used to build every dialog.
        activity = (AppCompatActivity) getActivity();
        // Needed so onCreateOptionsMenu is called, where the menu is emptied.
        setHasOptionsMenu(true);
        // Obtener el bundle que contiene los datos de la nueva activity
        Bundle bundle = getArguments();
        // Arguments are read here, before onCreateView, because setearReferencias prefills the
        // form from cedula and branches on darDeAlta.
        if (bundle != null) {
            darDeAlta = bundle.getBoolean(DAR_DE_ALTA, false);
            cedula = bundle.getParcelable(CEDULA);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.obtenerUltimaLocalizacion(getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView() is null before onCreateView and after the view is destroyed, and
        // limpiarFormulario touches the views, so it only runs while they exist. A fragment
        // leaving the screen therefore wipes any half-filled form.
        if (!isVisibleToUser && getView() != null) { // Si se va transicion hacia otro fragment
            limpiarFormulario();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_alta_personas, container, false);
        // Inflate the layout for this fragment
        setearReferencias(view);
        // Order matters: setearReferencias assigns every view field the next two calls use. It
        // also prefills text before setearListeners attaches the watchers, so the prefilled values
        // do not trigger them.
        setearTipografiaYLabels(view);
        setearListeners();

        edittxtNombres.requestFocus();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // menu.clear() removes every item, so no host menu entries show alongside this form.
        menu.clear();
    }

    /**
     * Looks up every view into fields. When a Cedula with a non-empty number was passed, it then
     * prefills names, document, sex and birth date. Finally it wires the explanation toasts and
     * dialogs on the rejected icons.
     */
    private void setearReferencias(View view) {
        scrollView = view.findViewById(R.id.alta_scroll);
        contenedorPadre = view.findViewById(R.id.alta_contenedor);
        edittxtNombres = (EditText) view.findViewById(R.id.alta_nombres);
        edittxtApellidos = (EditText) view.findViewById(R.id.alta_apellidos);

        radioGroupSexo = view.findViewById(R.id.alta_radiogroup_sexo);
        radioGroupTipoDoc = view.findViewById(R.id.alta_radiogroup_tipodoc);

        imgDocAceptado = view.findViewById(R.id.alta_aceptado_doc);
        imgDocRechazado = view.findViewById(R.id.alta_rechazado_doc);
        edittxtNroDocumento = (EditText) view.findViewById(R.id.alta_documento);

        imgFechaAceptada = view.findViewById(R.id.alta_aceptado_fecha);
        imgFechaRechazada = view.findViewById(R.id.alta_rechazado_fecha);
        progressBarFecha = view.findViewById(R.id.alta_progress_fecha);
        edittxtDiaNac = (EditText) view.findViewById(R.id.alta_dia);
        edittxtCorreo = (EditText) view.findViewById(R.id.alta_correo);
        edittxtMesNac = (EditText) view.findViewById(R.id.alta_mes);
        edittxtAnhoNac = (EditText) view.findViewById(R.id.alta_anho);

        imgCiudadAceptada = view.findViewById(R.id.alta_aceptado_ciudad);
        imgCiudadRechazada = view.findViewById(R.id.alta_rechazado_ciudad);
        progressCiudad = view.findViewById(R.id.alta_progress_ciudad);
        edittxtCodCiudad = (EditText) view.findViewById(R.id.alta_ciudad);

        imgDireccionAceptada = view.findViewById(R.id.alta_aceptado_direccion);
        imgDireccionRechazada = view.findViewById(R.id.alta_rechazado_direccion);
        edittxtDireccion = (EditText) view.findViewById(R.id.alta_direccion);

        imgContactoAceptado = view.findViewById(R.id.alta_aceptado_contacto);
        imgContactoRechazado = view.findViewById(R.id.alta_rechazado_contacto);
        edittxtNroContacto = (EditText) view.findViewById(R.id.alta_contacto);

        imgCorreoAceptada = view.findViewById(R.id.alta_aceptado_correo);
        imgCorreoRechazada = view.findViewById(R.id.alta_rechazado_correo);

        bttnConfirmar = (Button) view.findViewById(R.id.alta_confirmar);

        // REFERENCIAS TIPO DE MEDIO DE CONTACTO
        labelTipoMedioContacto = view.findViewById(R.id.label_spinner_tipo_medio_contacto);
        spinerTipoMedioContacto =  view.findViewById(R.id.spinner_tipo_medio_contacto);
        labelTelefonoContacto = view.findViewById(R.id.numcontacto_label_verificacion);

        linerTelefonoContacto = view.findViewById(R.id.linear_contacto1) ;

        labelCodigoPaisContacto = view.findViewById(R.id.cod_pais_contacto_label_verificacion);
        labelCodigoAreaContacto = view.findViewById(R.id.cod_area_contacto_label_verificacion);
        labelNumeroContacto = view.findViewById(R.id.numero_contacto_label_verificacion);

        codigoPaisValueContacto =  view.findViewById(R.id.cod_pais_contacto_verificacion);
        codigoAreaValueContacto =  view.findViewById(R.id.cod_area_contacto_verificacion);
        numeroValueContacto =  view.findViewById(R.id.numero_contacto_verificacion);

        codigoPaisAceptadoContacto =  view.findViewById(R.id.cod_pais_contacto_aceptado_verificacion);
        codigoAreaAceptadoContacto =  view.findViewById(R.id.cod_area_contacto_aceptado_verificacion);
        numeroAceptadoContacto =  view.findViewById(R.id.numero_contacto_aceptado_verificacion);

        codigoPaisRechazadoContacto =  view.findViewById(R.id.cod_pais_contacto_rechazado_verificacion);
        codigoAreaRechazadoContacto =  view.findViewById(R.id.cod_area_contacto_rechazado_verificacion);
        numeroRechazadoContacto =  view.findViewById(R.id.numero_contacto_rechazado_verificacion);


        ddnContactoValue = view.findViewById(R.id.ddncontacto_verificacion);
        numContactoValue = view.findViewById(R.id.numcontacto_verificacion);


        // compareTo("") != 0 means the number is non-empty; the whole prefill is skipped for a
        // missing or blank cedula.
        if (cedula != null && cedula.getCedula() != null && cedula.getCedula().compareTo("") != 0) {
            edittxtNombres.setText(cedula.getNombres());
            edittxtApellidos.setText(cedula.getApellidos());

            // Only an all-digit number is copied; it is then shown as accepted and locked against
            // editing. Anything else, for example "1234A", leaves the field empty for the user to
            // fill.
            if (cedula.getCedula().matches("[0-9]+")) {
                edittxtNroDocumento.setText(cedula.getCedula());
                imgDocAceptado.setVisibility(View.VISIBLE);
                edittxtNroDocumento.setEnabled(false);
            }

            // Any value other than "M" checks the female button; a null value leaves both
            // unchecked.
            if (cedula.getSexo() != null) {
                if (cedula.getSexo().compareTo("M") == 0)
                    radioGroupSexo.check(R.id.alta_masculino);
                else
                    radioGroupSexo.check(R.id.alta_femenino);
            }

            // sexo is taken from the checked button's visible text, the same way the sex listener
            // does, because that listener is not attached yet. With nothing checked the id is -1,
            // findViewById returns null and sexo stays unset.
            RadioButton rb = radioGroupSexo.findViewById(radioGroupSexo.getCheckedRadioButtonId());
            if (rb != null && !TextUtils.isEmpty(rb.getText())) {
                sexo = rb.getText().toString();
            }

            if (cedula.getFechaNacimiento() != null && !TextUtils.isEmpty(cedula.getFechaNacimiento())) {
                // Expects day/month/year separated by "/". Example with darDeAlta and
                // "05/03/1990": parts[0] "05" starts with 0 so the day becomes "5", the month
                // likewise becomes "3", and the year is "1990". Without darDeAlta only the year is
                // filled.
                String[] parts = cedula.getFechaNacimiento().split("/");
                if (parts.length > 0) {
                    if (darDeAlta) {
                        // substring(1, 2) keeps just the second character, dropping the leading
                        // zero of a two-digit value.
                        if (parts[0].startsWith("0"))
                            edittxtDiaNac.setText(parts[0].substring(1, 2));
                        else
                            edittxtDiaNac.setText(parts[0]);
                        if (parts[1].startsWith("0")) {
                            edittxtMesNac.setText(parts[1].substring(1, 2));
                        } else
                            edittxtMesNac.setText(parts[1]);
                    }
                    edittxtAnhoNac.setText(parts[2]);
                    // Runs the date check at once so the icons reflect the prefilled values. This
                    // also reaches validarConfirmarButton, which is why bttnConfirmar must already
                    // be looked up above.
                    validarFecha();
                }
            }
        }

        // A tap shows a short toast; a long press opens a dialog with the same text.
        if (imgFechaRechazada != null) {
            imgFechaRechazada.setOnClickListener(v -> Utils.mostrarToast(getResources().getString(R.string.dialog_fecha_no_valida)));
            imgFechaRechazada.setOnLongClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(getResources().getString(R.string.dialog_fecha_no_valida))
                        .setTitle(R.string.dialog_title_descripcion_validacion);
                builder.setNeutralButton(R.string.aceptar, (dialog, id) -> dialog.dismiss());
                // Create the AlertDialog object and show it
                AlertDialog dialog = builder.create();
                dialog.show();
                // Returning false leaves the long press unconsumed, so the tap's toast can follow
                // once the finger lifts.
                return false;
            });
        }
        // The same tap and long-press pair for the document icon, with a fixed text about an
        // invalid document.
        if (imgDocRechazado != null) {
            imgDocRechazado.setOnClickListener(v -> Utils.mostrarToast("El documento introducido no es válido, favor verificar."));
            imgDocRechazado.setOnLongClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("El documento introducido no es válido, favor verificar.")
                        .setTitle(R.string.dialog_title_descripcion_validacion);
                builder.setNeutralButton(R.string.aceptar, (dialog, id) -> dialog.dismiss());
                // Create the AlertDialog object and show it
                AlertDialog dialog = builder.create();
                dialog.show();
                return false;
            });
        }
        // The same pair for the contact icon, with a fixed text about an invalid number.
        if (imgContactoRechazado != null) {
            imgContactoRechazado.setOnClickListener(v -> Utils.mostrarToast("El número introducido no es válido, favor verificar."));
            imgContactoRechazado.setOnLongClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("El número introducido no es válido, favor verificar.")
                        .setTitle(R.string.dialog_title_descripcion_validacion);
                builder.setNeutralButton(R.string.aceptar, (dialog, id) -> dialog.dismiss());
                // Create the AlertDialog object and show it
                AlertDialog dialog = builder.create();
                dialog.show();
                return false;
            });
        }
        if (imgDireccionRechazada != null) {
            imgDireccionRechazada.setOnClickListener(v -> Utils.mostrarToast("El campo está vacío."));
            imgDireccionRechazada.setOnLongClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("El campo está vacío.")
                        .setTitle(R.string.dialog_title_descripcion_validacion);
                builder.setNeutralButton(R.string.aceptar, (dialog, id) -> dialog.dismiss());
                // Create the AlertDialog object and show it
                AlertDialog dialog = builder.create();
                dialog.show();
                return false;
            });
        }
    }

    /**
     * Applies FontUtils styles: index 1 to the confirm button only, and index 0 to titles, edit
     * fields and contact labels. It must run after setearReferencias, since it reads the button,
     * edit fields and labels from fields.
     */
    private void setearTipografiaYLabels(View view) {
        TextView tituloNombres = view.findViewById(R.id.alta_titulo_nombres);
        TextView tituloApellidos = view.findViewById(R.id.alta_titulo_apellidos);
        TextView tituloSexo = view.findViewById(R.id.alta_titulo_sexo);
        TextView tituloDoc = view.findViewById(R.id.alta_titulo_doc);
        TextView tituloTipoDoc = view.findViewById(R.id.alta_titulo_tipodoc);
        TextView tituloFechaNac = view.findViewById(R.id.alta_titulo_fechanac);
        TextView tituloCiudad = view.findViewById(R.id.alta_titulo_ciudad);
        TextView tituloDireccion = view.findViewById(R.id.alta_titulo_direccion);
        TextView tituloCorreo = view.findViewById(R.id.alta_titulo_correo);

        FontUtils.setearFuente(activity, bttnConfirmar, 1);
        FontUtils.setearFuente(activity, tituloNombres, 0);
        FontUtils.setearFuente(activity, tituloApellidos, 0);

        FontUtils.setearFuente(activity, tituloSexo, 0);
        FontUtils.setearFuente(activity, tituloTipoDoc, 0);
        FontUtils.setearFuente(activity, tituloDoc, 0);
        FontUtils.setearFuente(activity, tituloFechaNac, 0);
        FontUtils.setearFuente(activity, tituloCiudad, 0);
        FontUtils.setearFuente(activity, tituloDireccion, 0);

        FontUtils.setearFuente(activity, edittxtNombres, 0);
        FontUtils.setearFuente(activity, edittxtApellidos, 0);
        FontUtils.setearFuente(activity, edittxtNroDocumento, 0);
        FontUtils.setearFuente(activity, edittxtDiaNac, 0);
        FontUtils.setearFuente(activity, edittxtMesNac, 0);
        FontUtils.setearFuente(activity, edittxtAnhoNac, 0);
        FontUtils.setearFuente(activity, edittxtCodCiudad, 0);
        FontUtils.setearFuente(activity, edittxtDireccion, 0);
        FontUtils.setearFuente(activity, edittxtNroContacto, 0);
        FontUtils.setearFuente(activity, edittxtCorreo, 0);

        FontUtils.setearFuente(getActivity(), labelTelefonoContacto, 0);
        FontUtils.setearFuente(getActivity(), labelTipoMedioContacto, 0);
        FontUtils.setearFuente(getActivity(), labelCodigoPaisContacto, 0);
        FontUtils.setearFuente(getActivity(), labelCodigoAreaContacto, 0);
        FontUtils.setearFuente(getActivity(), labelNumeroContacto, 0);
        FontUtils.setearFuente(getActivity(), tituloCorreo, 0);


    }

    /**
     * Fills the contact spinner and attaches every watcher, focus listener and click handler. Each
     * one updates a field's icon or flag and then has validarConfirmarButton recompute the button.
     */
    private void setearListeners() {

        valoresMedioContacto.add("TELEFONO FIJO");
        valoresMedioContacto.add("TELEFONO EXTRANJERO");
        valoresMedioContacto.add("TELEFONO CELULAR");

        MedioContactoAdapter customAdapter = new MedioContactoAdapter(getActivity(), valoresMedioContacto);
        spinerTipoMedioContacto.setAdapter(customAdapter);

        spinerTipoMedioContacto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                // The position indexes valoresMedioContacto directly, so the list order and the
                // adapter order must stay the same.
                valorElegidoContacto = valoresMedioContacto.get(itemPosition);

                // Fixed and mobile both use the ddn and number pair and hide the three foreign
                // fields; they differ only in telefonoCelular.
                if (valorElegidoContacto.equalsIgnoreCase("TELEFONO FIJO")) {
                    labelTelefonoContacto.setVisibility(View.VISIBLE);
                    linerTelefonoContacto.setVisibility(View.VISIBLE);

                    labelCodigoPaisContacto.setVisibility(View.GONE);
                    labelCodigoAreaContacto.setVisibility(View.GONE);
                    labelNumeroContacto.setVisibility(View.GONE);
                    codigoPaisValueContacto.setVisibility(View.GONE);
                    codigoAreaValueContacto.setVisibility(View.GONE);
                    numeroValueContacto.setVisibility(View.GONE);
                    codigoPaisAceptadoContacto.setVisibility(View.GONE);
                    codigoAreaAceptadoContacto.setVisibility(View.GONE);
                    numeroAceptadoContacto.setVisibility(View.GONE);
                    codigoPaisRechazadoContacto.setVisibility(View.GONE);
                    codigoAreaRechazadoContacto.setVisibility(View.GONE);
                    numeroRechazadoContacto.setVisibility(View.GONE);

                    // Clearing fires the field's TextWatcher, which may set an error for the empty
                    // value under the previous mode. The setError(null) right after removes that
                    // error, and the flag resets below override whatever the watcher stored.
                    ddnContactoValue.getText().clear();
                    ddnContactoValue.setError(null);
                    numContactoValue.getText().clear();
                    numContactoValue.setError(null);

                    codigoPaisValueContacto.setError(null);
                    codigoPaisValueContacto.getText().clear();
                    codigoAreaValueContacto.setError(null);
                    codigoAreaValueContacto.getText().clear();
                    numeroValueContacto.setError(null);
                    numeroValueContacto.getText().clear();

                    // Resets every ddn and number flag so the new mode starts unvalidated, and the
                    // button stays off until the pair is entered again.
                    telefonoExtranjero = false ;
                    telefonoCelular = false ;
                    validarNro = false ;
                    allowDdn = false ;
                    allowNum = false ;

                    validarNroCelu = false ;
                    allowDdnCelu = false ;
                    allowNumCelu = false ;

                } else if (valorElegidoContacto.equalsIgnoreCase("TELEFONO CELULAR")) {
                    labelTelefonoContacto.setVisibility(View.VISIBLE);
                    linerTelefonoContacto.setVisibility(View.VISIBLE);

                    labelCodigoPaisContacto.setVisibility(View.GONE);
                    labelCodigoAreaContacto.setVisibility(View.GONE);
                    labelNumeroContacto.setVisibility(View.GONE);
                    codigoPaisValueContacto.setVisibility(View.GONE);
                    codigoAreaValueContacto.setVisibility(View.GONE);
                    numeroValueContacto.setVisibility(View.GONE);
                    codigoPaisAceptadoContacto.setVisibility(View.GONE);
                    codigoAreaAceptadoContacto.setVisibility(View.GONE);
                    numeroAceptadoContacto.setVisibility(View.GONE);
                    codigoPaisRechazadoContacto.setVisibility(View.GONE);
                    codigoAreaRechazadoContacto.setVisibility(View.GONE);
                    numeroRechazadoContacto.setVisibility(View.GONE);

                    ddnContactoValue.getText().clear();
                    ddnContactoValue.setError(null);
                    numContactoValue.getText().clear();
                    numContactoValue.setError(null);

                    codigoPaisValueContacto.setError(null);
                    codigoPaisValueContacto.getText().clear();
                    codigoAreaValueContacto.setError(null);
                    codigoAreaValueContacto.getText().clear();
                    numeroValueContacto.setError(null);
                    numeroValueContacto.getText().clear();

                    telefonoExtranjero = false ;
                    // Mobile mode: from now on the ddn and number watchers apply the mobile rules
                    // and set the Celu flags.
                    telefonoCelular = true ;
                    validarNro = false ;
                    allowDdn = false ;
                    allowNum = false ;

                    validarNroCelu = false ;
                    allowDdnCelu = false ;
                    allowNumCelu = false ;


                } else {
                    // Foreign phone mode swaps the ddn/number row for the country code, area code
                    // and number fields. Their Val flags are not reset here; clearing non-empty
                    // text runs their watchers, which mark empty input as invalid.
                    labelTelefonoContacto.setVisibility(View.GONE);
                    linerTelefonoContacto.setVisibility(View.GONE);

                    labelCodigoPaisContacto.setVisibility(View.VISIBLE);
                    labelCodigoAreaContacto.setVisibility(View.VISIBLE);
                    labelNumeroContacto.setVisibility(View.VISIBLE);
                    codigoPaisValueContacto.setVisibility(View.VISIBLE);
                    codigoPaisValueContacto.setError(null);
                    codigoAreaValueContacto.setVisibility(View.VISIBLE);
                    codigoAreaValueContacto.setError(null);
                    numeroValueContacto.setVisibility(View.VISIBLE);
                    numeroValueContacto.setError(null);

                    codigoPaisValueContacto.getText().clear();
                    codigoAreaValueContacto.getText().clear();
                    numeroValueContacto.getText().clear();

                    // The fixed and mobile flags are left as they were; validarConfirmarButton
                    // ignores them while telefonoExtranjero is true.
                    telefonoExtranjero = true ;
                    telefonoCelular = false ;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        /**
         * CAMPO CODIGO PAIS
         */

        codigoPaisValueContacto.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A leading "0" wipes the whole entry, so a code like "0595" cannot be typed. The
                // clear re-enters this watcher with empty text, which marks the field incorrect.
                // Otherwise the value must match isValidCodiPais: "595" passes and "5951" fails.
                String codigoPaisVal = codigoPaisValueContacto.getText().toString();
                if (!codigoPaisVal.isEmpty()) {
                    if (codigoPaisVal.substring(0, 1).equalsIgnoreCase("0")) {
                        codigoPaisValueContacto.getText().clear();
                        Utils.mostrarToast("No se puede ingresar el valor 0");
                    } else {
                        if (!isValidCodiPais(codigoPaisVal)) {
                            codigoPaisValueContacto.setError("Codigo País incorrecto");
                            codPaisVal = false ;
                        } else{
                            codigoPaisValueContacto.setError(null);
                            codPaisVal = true ;
                        }
                    }
                } else {
                    codigoPaisValueContacto.setError("Codigo País incorrecto");
                    codPaisVal = false ;
                }

                validarConfirmarButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Repeats the check on focus loss, without the leading-zero case because the watcher
        // already prevents it. Unlike the other focus listeners, this one recomputes the button on
        // focus gain as well as loss.
        codigoPaisValueContacto.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {
                String codigoPaisVal = codigoPaisValueContacto.getText().toString();
                if (!codigoPaisVal.isEmpty()) {

                    if (!isValidCodiPais(codigoPaisVal)) {
                        codigoPaisValueContacto.setError("Codigo País incorrecto");
                        codPaisVal = false ;
                    } else{
                        codigoPaisValueContacto.setError(null);
                        codPaisVal = true ;
                    }

                } else {
                    codigoPaisValueContacto.setError("Codigo País incorrecto");
                    codPaisVal = false ;
                }
            }

            validarConfirmarButton();
        });

        /**
         * CAMPO CODIGO AREA
         */
        codigoAreaValueContacto.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rules as the country code but through isValidCodiArea, which allows one to
                // four digits. For example "21" passes, and "02" is cleared as soon as its "0" is
                // typed.
                String codigoAreaVal = codigoAreaValueContacto.getText().toString();

                if (!codigoAreaVal.isEmpty()) {
                    if (codigoAreaVal.substring(0, 1).equalsIgnoreCase("0")) {
                        codigoAreaValueContacto.getText().clear();
                        Utils.mostrarToast("No se puede ingresar el valor 0");
                    } else {
                        if (!isValidCodiArea(codigoAreaVal)) {
                            codigoAreaValueContacto.setError("Codigo Area incorrecto");
                            codAreaVal = false ;
                        } else{
                            codigoAreaValueContacto.setError(null);
                            codAreaVal = true ;
                        }
                    }
                } else {
                    codigoAreaValueContacto.setError("Codigo Area incorrecto");
                    codAreaVal = false ;
                }

                validarConfirmarButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });

        // Re-checks the area code on focus loss; the button is recomputed only when focus leaves.
        codigoAreaValueContacto.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {
                String codigoAreaVal = codigoAreaValueContacto.getText().toString();

                if (!codigoAreaVal.isEmpty()) {

                    if (!isValidCodiArea(codigoAreaVal)) {
                        codigoAreaValueContacto.setError("Codigo Area incorrecto");
                        codAreaVal = false ;
                    } else{
                        codigoAreaValueContacto.setError(null);
                        codAreaVal = true ;
                    }
                } else {
                    codigoAreaValueContacto.setError("Codigo Area incorrecto");
                    codAreaVal = false ;
                }

                validarConfirmarButton();
            }
        });

        /**
         * CAMPO DE NUMERO
         */
        numeroValueContacto.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence src, int start, int before, int count) {

                // There is no leading-zero clearing here, because isValidNum itself rejects a
                // first "0". For example "981123" (6 digits) passes, and "98112" fails with the
                // minimum-length error.
                String numeroVal = numeroValueContacto.getText().toString();

                if (!numeroVal.isEmpty()) {
                    if (!isValidNum(numeroVal)) {
                        numeroValueContacto.setError("Longitud minima debe ser de 6 digitos");
                        nroVal = false ;
                    } else{
                        numeroValueContacto.setError(null);
                        nroVal = true ;
                    }

                } else {
                    numeroValueContacto.setError("Longitud minima debe ser de 6 digitos");
                    nroVal = false ;
                }

                validarConfirmarButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });

        numeroValueContacto.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {
                String numeroVal = numeroValueContacto.getText().toString();

                if (!numeroVal.isEmpty()) {

                    if (!isValidNum(numeroVal)) {
                        numeroValueContacto.setError("Longitud minima debe ser de 6 digitos");
                        nroVal = false ;
                    } else{
                        numeroValueContacto.setError(null);
                        nroVal = true ;
                    }

                } else {
                    numeroValueContacto.setError("Longitud minima debe ser de 6 digitos");
                    nroVal = false ;
                }

                validarConfirmarButton();
            }
        });

        ddnContactoValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence src, int start, int before, int count) {
                // The ddn rule depends on the mode. Fixed: a value of 9, then 6 to 9, then 1 to 9,
                // such as "981", is rejected, and anything else such as "21" is accepted. Mobile:
                // only that pattern is accepted, so "981" passes and "21" fails. matches() needs
                // the whole text to fit, so "9811" does not count as the pattern.
                String ddnVal = ddnContactoValue.getText().toString();

                if (!ddnVal.isEmpty()) {
                    // A first "0" clears the field and returns early. The clear itself re-enters
                    // this watcher with empty text, which resets the current mode's flags and
                    // recomputes the button.
                    if (ddnVal.substring(0, 1).equalsIgnoreCase("0")) {
                        ddnContactoValue.getText().clear();
                        Utils.mostrarToast("No se puede ingresar el valor 0");
                        return;
                    }

                    if (!telefonoCelular) {
                        if (ddnVal.matches("^(9)([6-9]{1})([1-9]{1})")) {
                            ddnContactoValue.setError("Debe Ingresar un valor de ddn valido");
                            validarNro = false;
                            allowDdn = false;
                        } else {
                            allowDdn = true;
                            validarNro = true ;
                        }
                    } else {
                        if (!ddnVal.matches("^(9)([6-9]{1})([1-9]{1})") && telefonoCelular) {
                            ddnContactoValue.setError("Debe Ingresar un valor de ddn valido");
                            validarNroCelu = false;
                            allowDdnCelu = false;

                        } else if(telefonoCelular) {
                            allowDdnCelu = true;
                            validarNroCelu = true ;
                        }else
                        {
                            allowDdn = true;
                            validarNro = true ;
                        }
                    }

                } else {
                    // For an empty ddn only the current mode's flags are cleared; the spinner
                    // handler resets the other mode's flags when the mode changes.
                    ddnContactoValue.setError("Debe Ingresar un valor de ddn");


                   if(telefonoCelular)
                   {
                       allowDdnCelu = false;
                       validarNroCelu = false;
                   }else {
                       allowDdn = false;
                       validarNro = false ;
                   }
                }

                validarConfirmarButton();


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Focus loss repeats the watcher's checks without the leading-zero step, so a ddn is
        // judged again under the current mode when the user leaves the field.
        ddnContactoValue.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {

                String ddnVal = ddnContactoValue.getText().toString();

                if (!ddnVal.isEmpty()) {

                    if (!telefonoCelular) {
                        if (ddnVal.matches("^(9)([6-9]{1})([1-9]{1})")) {
                            ddnContactoValue.setError("Debe Ingresar un valor de ddn valido");
                            validarNro = false;
                            allowDdn = false;
                        } else {
                            allowDdn = true;
                            validarNro = true ;
                        }
                    } else {
                        if (!ddnVal.matches("^(9)([6-9]{1})([1-9]{1})") && telefonoCelular) {
                            ddnContactoValue.setError("Debe Ingresar un valor de ddn valido");
                            validarNroCelu = false;
                            allowDdnCelu = false;

                        } else if(telefonoCelular) {
                            allowDdnCelu = true;
                            validarNroCelu = true ;
                        }else
                        {
                            allowDdn = true;
                            validarNro = true ;
                        }
                    }

                } else {
                    ddnContactoValue.setError("Debe Ingresar un valor de ddn");


                    if(telefonoCelular)
                    {
                        allowDdnCelu = false;
                        validarNroCelu = false;
                    }else {
                        allowDdn = false;
                        validarNro = false ;
                    }
                }

                validarConfirmarButton();
            }
        });


        numContactoValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence src, int start, int before, int count) {
                // A number is only accepted after its ddn. Fixed mode needs validarNro and at
                // least 5 characters; mobile needs validarNroCelu and exactly 6. Example: fixed
                // ddn "21" with "12345" sets allowNum; mobile ddn "981" with "12345" is refused
                // and "123456" accepted. The number is judged only on its own edits or focus loss,
                // so a number typed before the ddn stays refused until one of those happens.
                String contactoVal = numContactoValue.getText().toString();

                if (!contactoVal.isEmpty()) {

                    if (!telefonoCelular) {
                        if (!validarNro || contactoVal.length() < 5) {
                            numContactoValue.setError("Debe Ingresar un número valido");
                            allowNum = false;
                        } else {
                            numContactoValue.setError(null);
                            allowNum = true;
                        }
                    } else {
                        if (!validarNroCelu || contactoVal.length() != 6 ) {
                            numContactoValue.setError("Debe Ingresar un número valido");
                            if(telefonoCelular)
                                allowNumCelu = false;
                            else
                                allowNum = false;
                        } else {
                            numContactoValue.setError(null);
                            allowNumCelu = true;
                        }
                    }

                }else {
                    numContactoValue.setError("Debe Ingresar un número valido");
                    if(telefonoCelular)
                        allowNumCelu = false;
                    else
                        allowNum = false;
                }

                validarConfirmarButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        numContactoValue.setOnFocusChangeListener((v, hasFocus) -> {

            // The text is read on every focus change, but the checks only run when focus leaves.
            String contactoVal = numContactoValue.getText().toString();

            if (!hasFocus) {

                if(!telefonoCelular)
                {if (!validarNro || contactoVal.length() < 5) {
                    numContactoValue.setError("Debe Ingresar un número valido");
                    allowNum = false;
                } else {
                    numContactoValue.setError(null);
                    allowNum = true;
                }}else
                {
                    if (!validarNroCelu || contactoVal.length() != 6 ) {
                        numContactoValue.setError("Debe Ingresar un número valido");
                        if(telefonoCelular)
                            allowNumCelu = false;
                        else
                            allowNum = false;
                    } else {
                        numContactoValue.setError(null);
                        allowNumCelu = true;
                    }
                }

                validarConfirmarButton();
            }
        });




        // Only the date is checked again here. The other fields are not re-checked; the button
        // being enabled stands for them.
        bttnConfirmar.setOnClickListener(v -> {
            MyApplication.getInstance().trackEvent("AltaClientes", "BotonConfirmarAltaDePersonas");
            if (validarFecha()) {
                String diaS, mesS;
                int dia = Integer.parseInt(edittxtDiaNac.getText().toString());
                int mes = Integer.parseInt(edittxtMesNac.getText().toString());
                // Day and month are zero-padded to two digits: "5" becomes "05", while "05" and
                // "12" are kept. The year is sent as typed, giving for example "05/03/1990".
                if (dia < 10) {
                    if (edittxtDiaNac.getText().toString().startsWith("0")) {
                        diaS = edittxtDiaNac.getText().toString();
                    } else {
                        diaS = "0" + edittxtDiaNac.getText().toString();
                    }

                } else {
                    diaS = edittxtDiaNac.getText().toString();
                }
                if (mes < 10) {
                    if (edittxtMesNac.getText().toString().startsWith("0")) {
                        mesS = edittxtMesNac.getText().toString();
                    } else {
                        mesS = "0" + edittxtMesNac.getText().toString();
                    }

                } else {
                    mesS = edittxtMesNac.getText().toString();
                }
                // The argument order is fixed, because AltaTask.doInBackground reads these ten
                // strings by index 0 to 9. sexo is the checked radio button's text.
                new AltaTask().execute(edittxtNombres.getText().toString(),
                        edittxtApellidos.getText().toString(),
                        sexo,
                        edittxtNroDocumento.getText().toString(),
                        diaS + "/" +
                                mesS + "/" +
                                edittxtAnhoNac.getText().toString(),
                        edittxtCodCiudad.getText().toString(),
                        edittxtDireccion.getText().toString(),
                        ddnContactoValue.getText().toString(),
                        numContactoValue.getText().toString(),
                        edittxtCorreo.getText().toString());

            } else {
                Utils.mostrarToast("El campo de fecha de nacimiento es obligatorio");

            }
        });

        // region Cambios de estado de los campos
        edittxtNombres.setOnFocusChangeListener((v, hasFocus) -> {

            // Names and surnames have no icons; validarConfirmarButton only requires them to be
            // non-empty, so leaving either field is enough to re-evaluate the button.
            if (!hasFocus) {
                validarConfirmarButton();
            }
        });

        edittxtApellidos.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {
                validarConfirmarButton();
            }
        });

        // ACA SE LLAMA EL VALIDADOR DE DOCUMENTO ---------------->
        edittxtNroDocumento.setOnFocusChangeListener((v, hasFocus) -> {

            // Empty input hides both icons, digits only shows the accepted icon, and anything else
            // shows the rejected one. verificarValidacion counts only the accepted state as valid.
            if (!hasFocus) {
                String documento = edittxtNroDocumento.getText().toString();
                if (documento.isEmpty()) {
                    setearValidacion(Campos.DOCUMENTO, false, false);
                } else {
                    if (documento.matches("[0-9]+")) {
                            setearValidacion(Campos.DOCUMENTO, true, false);
                    } else
                        setearValidacion(Campos.DOCUMENTO, false, true);
                }
                validarConfirmarButton();
            }
        });

        // region Valida los radioButton para el sexo -----------------------------------------
        radioGroupSexo.setOnCheckedChangeListener((group, checkedId) -> {

            // Clearing focus from the container makes the focused text field lose focus, so its
            // focus-loss validation runs before the button is recomputed.
            contenedorPadre.clearFocus();
            RadioButton rb = radioGroupSexo.findViewById(checkedId);
            if (null != rb) {
                sexo = rb.getText().toString();
                validarConfirmarButton();
            }
        });
        // endregion Valida los radioButton para el sexo

        edittxtCodCiudad.setOnFocusChangeListener((v, hasFocus) -> {

            // Leaving the city field starts a remote check with the current code, even when it is
            // empty.
            if (!hasFocus) {
                new ValidarCiudadTask().execute(edittxtCodCiudad.getText().toString());
            }
        });

        edittxtCodCiudad.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke with a non-empty code starts another ValidarCiudadTask.
                // AsyncTask.execute runs them one after another on a single background thread, so
                // results arrive in launch order. Clearing the field only hides the icons, without
                // a server call.
                if (!edittxtCodCiudad.getText().toString().isEmpty()) {
                    new ValidarCiudadTask().execute(edittxtCodCiudad.getText().toString());
                } else
                    setearValidacion(Campos.CIUDAD, false, false);

            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });



        // Each date field gets a range filter from InputFilterMinMax plus a length cap: 2
        // characters for day and month, 4 for the year.
        edittxtDiaNac.setFilters(new InputFilter[]{
                new InputFilterMinMax("1", "31"), new InputFilter.LengthFilter(2)});

        edittxtMesNac.setFilters(new InputFilter[]{
                new InputFilterMinMax("1", "12"), new InputFilter.LengthFilter(2)});

        // The year's upper bound is the current year, read once when the listeners are attached.
        edittxtAnhoNac.setFilters(new InputFilter[]{
                new InputFilterMinMax("1", String.valueOf(Calendar.getInstance().get(Calendar.YEAR))), new InputFilter.LengthFilter(4)});

        edittxtDiaNac.addTextChangedListener(new TextWatcher() {


            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                String valor = edittxtDiaNac.getText().toString();
                if (!valor.equals("")) {
                    int dia = Integer.parseInt(valor);
                    // Moves on once no second digit could still make a valid day. A day starting
                    // with 4 to 9 is complete, while "1", "2" or "3" wait for a second digit (for
                    // example "31"). A two-digit day such as "12" also jumps, since 12 >= 4.
                    if (dia >= 4) {
                        edittxtMesNac.requestFocus();
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        edittxtMesNac.addTextChangedListener(new TextWatcher() {


            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                String valor = edittxtMesNac.getText().toString();
                if (!valor.equals("")) {
                    int mes = Integer.parseInt(valor);
                    // Same idea for months: "2" to "9" cannot take a second digit and stay at or
                    // below 12, so focus moves to the year; "1" waits for a possible "0" to "2".
                    if (mes >= 2) {
                        edittxtAnhoNac.requestFocus();
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        edittxtAnhoNac.addTextChangedListener(new TextWatcher() {


            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                String valor = edittxtAnhoNac.getText().toString();
                if (!valor.equals("")) {

                    // Four digits complete the year and focus moves to the city. The year's focus
                    // loss then runs validarFecha through its focus listener.
                    if (valor.length() >= 4) {
                        edittxtCodCiudad.requestFocus();
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Each date part re-validates the whole date when it loses focus, so the icon updates
        // after any part is edited.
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


        edittxtDireccion.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {

                // The address only has to be non-empty. An empty value hides both icons, which
                // verificarValidacion reads as invalid.
                if (edittxtDireccion.getText().toString().isEmpty()) {
                    setearValidacion(Campos.DIRECCION, false, false);

                } else {
                    setearValidacion(Campos.DIRECCION, true, false);
                }

                validarConfirmarButton();
            }
        });

        edittxtDireccion.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher applies the same rule on every edit, so the button reacts without
                // the user leaving the field.
                if (edittxtDireccion.getText().toString().isEmpty()) {
                    setearValidacion(Campos.DIRECCION, false, false);
                } else {
                    setearValidacion(Campos.DIRECCION, true, false);
                }

                validarConfirmarButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // endregion Cambios de estado de los campos.

//    | ------------------------------------------------ TIPO DE DOCUMENTO ----------------------------------------|

        // region Radio Button BOX DE ELEGIR TIPO DE DOCUMENTO -----------------------------------

        radioGroupTipoDoc.setOnCheckedChangeListener((group, checkedId) -> {

            contenedorPadre.clearFocus();
            View radioButton = group.findViewById(checkedId);
            // The visible label is mapped to the code sent to the server; any label other than the
            // two known ones falls back to "CI".
            radioValueTipoDoc = ((RadioButton) radioButton).getText().toString();
            switch (radioValueTipoDoc) {
                case "Documento Extranjero":
                    radioValueTipoDoc = "DOCEX";
                    break;
                case "Cédula de Identidad":
                    radioValueTipoDoc = "CI";
                    break;
                default:
                    radioValueTipoDoc = "CI";
            }
            validarConfirmarButton();
            Utils.hideKeyboardFragment(getContext(), getView());
        });
        // endregion Radio Button BOX DE ELEGIR TIPO DE DOCUMENTO

        edittxtCorreo.setOnFocusChangeListener((v, hasFocus) -> {
            // The email is optional and never affects validarConfirmarButton; an empty value hides
            // both icons. An invalid value sets the field error and hides the accepted icon.
            if (!hasFocus) {
                String correo = edittxtCorreo.getText().toString();
                if (!correo.isEmpty()) {
                    if (Utils.isValidEmail(correo)) {
                        imgCorreoAceptada.setVisibility(View.VISIBLE);
                        imgCorreoRechazada.setVisibility(View.GONE);
                        edittxtCorreo.setError(null);
                    } else {
                        edittxtCorreo.setError("El correo ingresado no es válido");
                        imgCorreoAceptada.setVisibility(View.GONE);
                    }
                } else {
                    imgCorreoAceptada.setVisibility(View.GONE);
                    imgCorreoRechazada.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Returns true only when all three parts are present and DateValidator accepts
     * "day/month/year" as typed, for example "5/3/1990"; padding happens later in the confirm
     * handler. Both icons are hidden first so an earlier accepted state does not survive an edit,
     * and the button is recomputed on every path.
     */
    private boolean validarFecha() {

        setearValidacion(Campos.FECHA, false, false);

        if (edittxtDiaNac.getText() != null && !edittxtDiaNac.getText().toString().isEmpty()
                && edittxtMesNac.getText() != null && !edittxtMesNac.getText().toString().isEmpty()
                && edittxtAnhoNac.getText() != null && !edittxtAnhoNac.getText().toString().isEmpty()) {

            progressBarFecha.setVisibility(View.VISIBLE);
            String fechaNac = edittxtDiaNac.getText().toString() + "/"
                    + edittxtMesNac.getText().toString() + "/"
                    + edittxtAnhoNac.getText().toString();

            DateValidator validator = new DateValidator();
            if (validator.validate(fechaNac)) {
                progressBarFecha.setVisibility(View.GONE);
                setearValidacion(Campos.FECHA, true, false);
                validarConfirmarButton();

                return true;
            } else {
                progressBarFecha.setVisibility(View.GONE);
                setearValidacion(Campos.FECHA, false, true);
            }
        }

        // Reached when a part is missing or the validator rejected the date.
        validarConfirmarButton();

        return false;
    }


    /**
     * Enables the button only if document, date, address and city show their accepted icon, names,
     * surnames and sexo are non-empty, and a document type is chosen. The phone part then decides
     * by mode: foreign needs codPaisVal, codAreaVal and nroVal; mobile needs allowDdnCelu and
     * allowNumCelu; fixed needs allowDdn and allowNum. Example: a fixed-line form with ddn "21",
     * number "12345" and everything else accepted enables it.
     */
    private void validarConfirmarButton() {

        if (verificarValidacion(Campos.DOCUMENTO)
                && verificarValidacion(Campos.FECHA)
                && verificarValidacion(Campos.DIRECCION)
                && verificarValidacion(Campos.CIUDAD) &&
                edittxtNombres.getText() != null && !edittxtNombres.getText().toString().isEmpty()
                && edittxtApellidos.getText() != null && !edittxtApellidos.getText().toString().isEmpty()
                && sexo != null && !sexo.isEmpty()
                && radioValueTipoDoc != null && !radioValueTipoDoc.isEmpty() )
        {

            if(telefonoExtranjero) {
                if (codPaisVal && codAreaVal && nroVal) {
                    bttnConfirmar.setEnabled(true);
                } else {
                    bttnConfirmar.setEnabled(false);
                }
            }else
            {
                if(telefonoCelular)
                {
                    if(allowDdnCelu && allowNumCelu)
                    {
                        bttnConfirmar.setEnabled(true);
                    }else
                    {
                        bttnConfirmar.setEnabled(false);
                    }
                }else {
                    if (allowDdn && allowNum) {
                        bttnConfirmar.setEnabled(true);
                    } else {
                        bttnConfirmar.setEnabled(false);
                    }
                }
            }

        } else {
            bttnConfirmar.setEnabled(false);
        }



    }

    /**
     * Shows the server reply and waits for Aceptar, since taps outside do not close the dialog.
     * Only codigo "0" clears the form; with darDeAlta the passed Cedula is then marked "PA", saved
     * through CedulaDao and the activity finishes. Any other code, including "", just closes the
     * dialog.
     */
    private void showDialogAlert(String title, String message, final String codigo) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar",
                (dialog, which) -> {
                    if (codigo.compareTo("0") == 0) {
                        limpiarFormulario();
                        if (darDeAlta) {
                            CedulaDao cedulaDao = new CedulaDao(getActivity().getContentResolver());
                            cedula.setEstadoSincronizacion("PA");
                            cedulaDao.update(cedula);
                            getActivity().finish();
                        }
                    }
                    dialog.dismiss();
                });

        alertDialog.show();
    }

    /**
     * Resets every field, error and icon and sets the spinner back to position 0 (fixed line).
     * Clearing the text also fires the attached watchers, so the city and address watchers hide
     * their icons along the way.
     */
    private void limpiarFormulario() {
        edittxtNombres.getText().clear();
        edittxtApellidos.getText().clear();
        edittxtNroDocumento.getText().clear();
        setearValidacion(Campos.DOCUMENTO, false, false);
        edittxtCodCiudad.getText().clear();
        setearValidacion(Campos.CIUDAD, false, false);
        edittxtDireccion.getText().clear();
        setearValidacion(Campos.DIRECCION, false, false);

        edittxtNroContacto.getText().clear();
        setearValidacion(Campos.CONTACTO, false, false);
        edittxtDiaNac.getText().clear();
        edittxtMesNac.getText().clear();
        edittxtAnhoNac.getText().clear();
        setearValidacion(Campos.FECHA, false, false);

        sexo = "";
        radioGroupSexo.clearCheck();

        bttnConfirmar.setEnabled(false);
        if (!darDeAlta)
            scrollView.smoothScrollTo(0, scrollView.getTop());

        edittxtCorreo.getText().clear();
        edittxtCorreo.setError(null);

        spinerTipoMedioContacto.setSelection(0);

        ddnContactoValue.getText().clear();
        ddnContactoValue.setError(null);

        numContactoValue.getText().clear();
        numContactoValue.setError(null);

        codigoPaisValueContacto.setError(null);
        codigoPaisValueContacto.getText().clear();
        codigoAreaValueContacto.setError(null);
        codigoAreaValueContacto.getText().clear();
        numeroValueContacto.setError(null);
        numeroValueContacto.getText().clear();


    }

    /**
     * Setear la validacion
     **/
    private void setearValidacion(String tipo, boolean verificado, boolean rechazado) {
        // Icons are hidden with INVISIBLE, not GONE, so they keep their space, and
        // verificarValidacion expects exactly INVISIBLE on the rejected icon. Passing false, false
        // clears a field's state; true, false marks it accepted; false, true marks it rejected.
        int visibilityVerificado = verificado ? View.VISIBLE : View.INVISIBLE;
        int visibilityRechazado = rechazado ? View.VISIBLE : View.INVISIBLE;

        switch (tipo) {
            case Campos.DOCUMENTO:
                imgDocAceptado.setVisibility(visibilityVerificado);
                imgDocRechazado.setVisibility(visibilityRechazado);
                break;
            case Campos.FECHA:
                imgFechaAceptada.setVisibility(visibilityVerificado);
                imgFechaRechazada.setVisibility(visibilityRechazado);
                break;
            case Campos.CIUDAD:
                imgCiudadAceptada.setVisibility(visibilityVerificado);
                imgCiudadRechazada.setVisibility(visibilityRechazado);
                break;
            case Campos.DIRECCION:
                imgDireccionAceptada.setVisibility(visibilityVerificado);
                imgDireccionRechazada.setVisibility(visibilityRechazado);
                break;
        }
    }

    /**
     * Validity lives in icon visibility rather than in a flag. A field counts as valid only when
     * its accepted icon is VISIBLE and its rejected icon is exactly INVISIBLE; for example,
     * accepted VISIBLE with rejected GONE gives false. Any other tipo returns false.
     */
    private boolean verificarValidacion(String tipo) {
        boolean esValido = false;
        switch (tipo) {
            case Campos.DOCUMENTO:
                esValido = imgDocAceptado.getVisibility() == View.VISIBLE
                        && imgDocRechazado.getVisibility() == View.INVISIBLE;
                break;
            case Campos.FECHA:
                esValido = imgFechaAceptada.getVisibility() == View.VISIBLE
                        && imgFechaRechazada.getVisibility() == View.INVISIBLE;
                break;
            case Campos.CIUDAD:
                esValido = imgCiudadAceptada.getVisibility() == View.VISIBLE
                        && imgCiudadRechazada.getVisibility() == View.INVISIBLE;
                break;
            case Campos.DIRECCION:
                esValido = imgDireccionAceptada.getVisibility() == View.VISIBLE
                        && imgDireccionRechazada.getVisibility() == View.INVISIBLE;
                break;
        }
        return esValido;
    }

    /**
     * Replaces the rejected icon's tap and long-press handlers so they show the server's message,
     * or a generic failure text when there was no reply. The message is captured at call time, and
     * a later rejection installs new handlers.
     */
    private void mostrarMensajeErrorValidacion(ImageView imgError, RespuestaWs respuesta) {
        String mensaje;
        if (respuesta != null) {
            mensaje = respuesta.getMensaje();
        } else {
            mensaje = activity.getResources().getString(R.string.dialog_fallo_respuesta);
        }
        imgError.setOnClickListener(v -> Utils.mostrarToast(mensaje));
        imgError.setOnLongClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(mensaje)
                    .setTitle(R.string.dialog_title_descripcion_validacion);
            builder.setNeutralButton(R.string.aceptar, (dialog, id) -> dialog.dismiss());
            // Create the AlertDialog object and show it
            AlertDialog dialog = builder.create();
            dialog.show();
            return false;
        });

    }

    /**
     * Clase hija de AsyncTask, dar de alta al cliente
     **/
    private class AltaTask extends AsyncTask<String, Void, Void> {

        /**
         * Read for the identification fields of the request: user code, notification number, app
         * version and coordinates.
         */
        final PreferenceUtils pu = new PreferenceUtils();
        boolean correoValido ;

        /**
         * Shows a non-cancelable spinner dialog, which the user cannot dismiss, until
         * onPostExecute closes it.
         */
        @Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(activity);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.enviando_solicitud_de) + " Alta de Cliente");
			progressDialog.setIndeterminate(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			// The indexes match the execute call in the confirm handler.
			String nombres = params[0];
			String apellidos = params[1];
			String sexo = params[2];
			String documento = params[3];
			String fechanaci = params[4];
			String codciudad = params[5];
			String direccion = params[6];
			String ddn = params[7];
			String contacto = params[8];
			String correo = params[9];


			try {
				final JSONObject jsonParam = new JSONObject();
				jsonParam.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
				jsonParam.put("telefono", pu.getNumeroNotificacion());

				jsonParam.put("nombres", nombres);
				jsonParam.put("apellidos", apellidos);
				jsonParam.put("sexo", sexo);
				jsonParam.put("tipoDocumento", radioValueTipoDoc);
				jsonParam.put("documento", documento);
				jsonParam.put("fechanaci", fechanaci);
				jsonParam.put("codciudad", codciudad);
				jsonParam.put("direccion", direccion);
				// Spaces are removed, so "TELEFONO EXTRANJERO" becomes "TELEFONOEXTRANJERO".
				// Foreign mode sends codigoPais, codigoArea and nrocontacto read straight from
				// those fields; fixed and mobile send ddn and nrocontacto from the params. Either
				// way tipoMedioContacto gets the label without spaces.
				String valorElegidoContactoJSON = valorElegidoContacto.replace(" ", "");

                    if(valorElegidoContactoJSON.equalsIgnoreCase("TELEFONOEXTRANJERO")) {
                        jsonParam.put("codigoPais", codigoPaisValueContacto.getText().toString());
                        jsonParam.put("codigoArea", codigoAreaValueContacto.getText().toString());
                        jsonParam.put("nrocontacto", numeroValueContacto.getText().toString());
                        jsonParam.put("tipoMedioContacto", valorElegidoContactoJSON);
                    }else if(valorElegidoContactoJSON.equalsIgnoreCase("TELEFONOFIJO") || valorElegidoContactoJSON.equalsIgnoreCase("TELEFONOCELULAR"))
                    {
                        jsonParam.put("ddn", ddn);
                        jsonParam.put("nrocontacto", contacto);
                        jsonParam.put("tipoMedioContacto", valorElegidoContactoJSON);

                    }

				jsonParam.put("email", correo);
                jsonParam.put("version", pu.getVersionApk());
				jsonParam.put("latitud", pu.getLatitud());
				jsonParam.put("longitud", pu.getLongitud());

				StringBuilder url = new StringBuilder("https://ventas.example/pdv" + "/ventas/altacliente/procesarAlta");
				Log.d(TAG, "Conectando con el servidor: " + url.toString());
				// The string returned by WebServices.post is mapped by Gson into RespuestaWs. Any
				// exception while building, sending or parsing leaves mRespuesta null, which
				// onPostExecute reports as an error.
				String resultado = WebServices.post(url.toString(), jsonParam.toString());
				Gson gson = new Gson();
				Type type = new TypeToken<RespuestaWs>() {
				}.getType();
				mRespuesta = gson.fromJson(resultado, type);

			} catch (Exception e) {
				mRespuesta = null;
				Log.e(TAG, "Error al obtener la respuesta ProcesarAlta", e);
			}

			return null;
		}

        @Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// The progress dialog is only dismissed while an activity reference is held and it is
			// still showing.
			if (progressDialog != null && activity != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			// A reply with a non-empty codigo is shown as sent, with its message or an empty one.
			// A missing codigo or no reply shows the error text with codigo "", so Aceptar only
			// closes the dialog.
			if (mRespuesta != null) {
				if (mRespuesta.getCodigo() != null && mRespuesta.getCodigo().compareTo("") != 0) {
					if (mRespuesta.getMensaje() != null && mRespuesta.getMensaje().compareTo("") != 0) {
						showDialogAlert(getString(R.string.solicitud_enviada), mRespuesta.getMensaje(), mRespuesta.getCodigo());
					} else {
						showDialogAlert(getString(R.string.solicitud_enviada), "", mRespuesta.getCodigo());
					}
				} else {
					showDialogAlert(getString(R.string.error_al_enviar_solicitud), getString(R.string.no_se_obtuvo_respuesta_solicitud), "");
				}
			} else {
				showDialogAlert(getString(R.string.error_al_enviar_solicitud), getString(R.string.no_se_obtuvo_respuesta_solicitud), "");
			}
		}
	}

    /**
     * One to three digits with a non-zero first digit: "595" and "1" pass; "0595" and "5950" fail.
     */
    private boolean isValidCodiPais(String codigoPais) {
        String regex = "^[1-9][0-9]{0,2}$$";
        return Pattern.compile(regex).matcher(codigoPais).matches();
    }

    /**
     * One to four digits with a non-zero first digit: "21" and "1234" pass; "12345" fails.
     */
    private boolean isValidCodiArea(String codigoArea) {
        String regex = "^[1-9][0-9]{0,3}$";
        return Pattern.compile(regex).matcher(codigoArea).matches();
    }

    private boolean isValidNum(String num) {
        // Six to eight digits with a non-zero first digit: "981123" passes, "98112" is too short,
        // and "012345" starts with 0.
        String regex = "^[1-9][0-9]{5,7}$";
        return Pattern.compile(regex).matcher(num).matches();
    }


    /**
     * Clase hija de  AsyncTask, para validar la ciudad ingresada.
     **/
    private class ValidarCiudadTask extends AsyncTask<String, Void, Void> {
        final PreferenceUtils pu = new PreferenceUtils();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides both city icons and shows the progress bar, so the city counts as invalid
            // until this task finishes.
            setearValidacion(Campos.CIUDAD, false, false);
            progressCiudad.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {

            String codciudad = params[0];

            try {
                final JSONObject jsonParam = new JSONObject();
                // The request carries the same identification fields as AltaTask, plus only the
                // city code.
                jsonParam.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                jsonParam.put("telefono", pu.getNumeroNotificacion());
                jsonParam.put("codciudad", codciudad);
                jsonParam.put("version", pu.getVersionApk());
                jsonParam.put("latitud", pu.getLatitud());
                jsonParam.put("longitud", pu.getLongitud());

                StringBuilder url = new StringBuilder("https://ventas.example/pdv" + "/ventas/altacliente/validarciudad");
                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                String resultado = WebServices.post(url.toString(), jsonParam.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaWs>() {
                }.getType();
                respuestaAlta = gson.fromJson(resultado, type);

            } catch (Exception e) {
                respuestaAlta = null;
                Log.e(TAG, "Error al obtener la respuesta ValidarCiudad", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressCiudad.setVisibility(View.INVISIBLE);
            // A city is accepted when codigo is "0", or when a codigo comes with a message
            // containing "exitosamente". Otherwise, and also when there is no reply or no codigo,
            // it is rejected, and the rejected icon is set to explain why.
            if (respuestaAlta != null && respuestaAlta.getCodigo() != null) {

                if (respuestaAlta.getCodigo() != null
                        && (respuestaAlta.getCodigo().compareTo("0") == 0
                        || (respuestaAlta.getMensaje() != null
                        && respuestaAlta.getMensaje().contains("exitosamente")))) {

                    setearValidacion(Campos.CIUDAD, true, false);
                } else {

                    setearValidacion(Campos.CIUDAD, false, true);

                    mostrarMensajeErrorValidacion(imgCiudadRechazada, respuestaAlta);
                }
            } else {
                setearValidacion(Campos.CIUDAD, false, true);
                mostrarMensajeErrorValidacion(imgCiudadRechazada, respuestaAlta);
            }
            // Recomputes the button because the city result can arrive after the user has finished
            // the other fields.
            validarConfirmarButton();
        }
    }

    /**
     * Campos a validar
     **/
    private interface Campos {
        /**
         * Keys that setearValidacion and verificarValidacion use to pick an icon pair. Those
         * switches handle DOCUMENTO, FECHA, CIUDAD and DIRECCION, and CONTACTO matches no case
         * there.
         */
        String DOCUMENTO = "DOCUMENTO";
        String CONTACTO = "CONTACTO";
        String FECHA = "FECHA";
        String DIRECCION = "DIRECCION";
        String CIUDAD = "CIUDAD";
    }
}
