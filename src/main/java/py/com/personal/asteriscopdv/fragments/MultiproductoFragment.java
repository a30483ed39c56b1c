/*
 * Runs a sales form in which a remote service checks a document number and birth date, a product
 * option is picked from a menu the service returns, a subscription may be looked up by line or
 * contract number, a contact phone is entered in one of three formats, and the whole request is
 * posted. Each request runs in an inner AsyncTask: doInBackground builds the JSON and calls
 * WebServices, and onPostExecute writes the result back into the fragment's fields and views. The
 * listeners and tasks share a set of flags, ids and accepted-icon visibilities, and after each
 * change most of them call validarButtonEnviarSolicitud, the one place that enables or disables
 * the send button. The TIPO argument must be read before onResume starts obtenerMenuTask, because
 * it picks which of three menu lists fills the product spinner. limpiarPantalla resets the form
 * when the user confirms the clear dialog, after an answered submission, and when the fragment
 * stops being visible.
 */
package py.com.personal.asteriscopdv.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.adapters.MedioContactoAdapter;
import py.com.personal.asteriscopdv.adapters.ProductosAdapter;
import py.com.personal.asteriscopdv.adapters.SuscricpionesNroContratoAdapter;
import py.com.personal.asteriscopdv.adapters.SuscricpionesNroLineaAdapter;
import py.com.personal.asteriscopdv.models.Opciones;
import py.com.personal.asteriscopdv.models.OpcionesAltaMigra;
import py.com.personal.asteriscopdv.models.OpcionesMenu;
import py.com.personal.asteriscopdv.models.PDAHabilitado;
import py.com.personal.asteriscopdv.models.ResponseSolicitudCreditoExpress;
import py.com.personal.asteriscopdv.models.SuscripcionesNroContratoMultiproducto;
import py.com.personal.asteriscopdv.models.SuscripcionesNroLineaMultiproducto;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.InputFilterMinMax;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

public class MultiproductoFragment extends Fragment {

    /**
     * Argument key. obtenerMenuTask compares its value, ignoring case, with "A", "M" and "P" to
     * pick which menu list fills the product spinner.
     */
    public static final String TIPO = "TIPO";
    private static final String TAG = MultiproductoFragment.class.getSimpleName();
    private RelativeLayout contenedorActivar;
    private RelativeLayout contenedorConsultar;
    private RelativeLayout contenedorConsultarSuscripcion;
    private LinearLayout contenedorProducto;
    private LinearLayout contenedorNumeroLinea;
    private LinearLayout contenedorTipoConsulta;
    private LinearLayout contenedorSuscripcionId;
    private LinearLayout contenedorContrato;
    private TextView tipoDocLabel;
    private TextView numeroDocLabel;
    private TextView fechaNacimientoLabel;
    private TextView numeroContratoLabel;
    private TextView numeroLineaLabel;
    private TextView tipoConsultaLabel;
    private TextView tipoProductoLabel;
    private Spinner tipoProductoSpinner;
    private TextView tipoSuscripcionLabel;
    private Spinner tipoSucripcionSpinner;
    private TextView labelTelefonoContacto;
    private LinearLayout linerTelefonoContacto;
    private TextView labelCodigoPaisContacto;
    private TextView labelCodigoAreaContacto;
    private TextView labelNumeroContacto;
    private Button enviarSolicitudButton;
    private Button consultarButton;
    private Button consultarSuscripcionButton;
    private Button limpiarButton;
    private RadioGroup tipoDocRadioGroup;
    private RadioGroup tipoConsultaRadioGroup;
    private RadioButton radioButtonNumeroLineaButton;
    private EditText numDocValue;
    private EditText diaValue;
    private EditText mesValue;
    private EditText anhoValue;
    private EditText contratoValue;
    private EditText numeroLineaValue;
    private EditText ddnContactoValue;
    private EditText codigoPaisValueContacto;
    private EditText codigoAreaValueContacto;
    private EditText numeroValueContacto;
    private EditText numContactoValue;
    private ImageView contratoAceptado;
    private ImageView contratoRechazado;
    private ImageView numeroLineaAceptado;
    private ImageView numeroLineaRechazado;
    private ImageView numeroDocumentoAceptado;
    private ImageView numeroDocumentoRechazado;
    private ImageView fechaNacimientoAceptado;
    private ImageView fechaNacimientoRechazado;
    private ImageView codigoPaisAceptadoContacto;
    private ImageView codigoAreaAceptadoContacto;
    private ImageView numeroAceptadoContacto;
    private ImageView codigoPaisRechazadoContacto;
    private ImageView codigoAreaRechazadoContacto;
    private ImageView numeroRechazadoContacto;
    private Spinner spinerTipoMedioContacto;
    private TextView labelTipoMedioContacto;
    private ProgressBar consultarProgress;
    /**
     * Document type code sent to both services. The radio listener maps the label "Documento
     * Extranjero" to "DOCEX" and every other label, known or not, to "CI", which is also the
     * starting value.
     */
    private String tipoDocValue = "CI";
    /**
     * Label text of the checked lookup radio. mostrarInput treats "Contrato" in any case as
     * contract lookup and anything else as line lookup.
     */
    private String tipoConsultaValue = "Número de Línea";
    /**
     * Copied from the TIPO argument in onActivityCreated and empty until then. obtenerMenuTask
     * reads it only when its answer arrives.
     */
    private String tipoCambio = "";
    private PreferenceUtils pu = new PreferenceUtils();
    /**
     * True for lookup by line number and false for lookup by contract. It picks which cached list
     * the subscription spinner indexes, which lookup task verificarTipoSuscripcion starts and
     * which rule set validarButtonEnviarSolicitud applies. mostrarInput and both lookup tasks set
     * it.
     */
    private boolean isNumeroLinea = true;
    /**
     * Copied from the selected product option. While it is true, the send button also needs a
     * chosen subscription.
     */
    private boolean requiereSuscripcion = false;
    /**
     * Set only by the answer of ValidarDocumentoTask. limpiarPantalla leaves it as it is, but it
     * hides both accepted icons, and that alone keeps the send button off until a new check
     * succeeds.
     */
    private boolean documentoValido = false;
    /**
     * Option id of the selected product, or null while the placeholder at position 0 is selected.
     * A null value keeps the send button disabled.
     */
    private Integer opcionId;
    /**
     * Id of the chosen subscription, or null. Each edit to the line or contract field and each
     * selection of the spinner placeholder resets it to null, so a subscription never outlives the
     * number it was looked up for.
     */
    private Integer suscripcionId;
    /**
     * Menu list for the current TIPO with a "Productos" placeholder inserted at index 0, so a
     * spinner position is also the list index.
     */
    private List<OpcionesAltaMigra> opcionesMenu;
    /**
     * Labels of the contact spinner in display order. Position 0 is the fixed-line mode that
     * limpiarPantalla returns to.
     */
    private List<String> valoresMedioContacto = new ArrayList<>();
    /**
     * Holds the modal dialog that solicitarCreditoExpressTask opens and closes.
     */
    private ProgressDialog progressDialog;
    /**
     * Line lookup result with a placeholder of id 0 at index 0, so its indices match the
     * subscription spinner's positions.
     */
    private List<SuscripcionesNroLineaMultiproducto> suscripcionesNumeroLinea;
    /**
     * Contract lookup result, built the same way as the line list with a placeholder of id 0 at
     * index 0.
     */
    private List<SuscripcionesNroContratoMultiproducto> suscripcionesNumeroContrato;
    /**
     * Label of the selected contact type, null until the spinner reports its first selection.
     * solicitarCreditoExpressTask strips its spaces to pick the contact fields and the
     * tipoMedioContacto value.
     */
    private String valorElegidoContacto;
    /**
     * Contact-phone state. telefonoExtranjero and telefonoCelular pick the mode, and both false
     * means fixed line. codPaisVal, codAreaVal and nroVal hold the checks of the foreign fields.
     * validarNro and allowDdn mark an accepted fixed-line DDN and allowNum the number, and the
     * trio ending in Celu does the same for mobile. The number checks read validarNro or
     * validarNroCelu, so a number is accepted only after its DDN.
     */
    boolean telefonoExtranjero = false, telefonoCelular = false, codPaisVal=false, codAreaVal=false, nroVal=false, validarNro = false, allowDdn = false, allowNum=false, validarNroCelu = false, allowDdnCelu = false, allowNumCelu=false;


    /**
     * Asking for an options menu makes the host call onCreateOptionsMenu, which empties the menu
     * while this fragment is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires arguments that hold TIPO, since a null getArguments() throws here. onResume
        // runs later in the lifecycle, so the menu task it starts sees this value.
        tipoCambio = getArguments().getString(TIPO);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the product menu on every resume. The answer installs a new adapter on the
        // product spinner, which puts the spinner back on the placeholder.
        generarOpcionesProducto();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before onCreateView, while the widgets limpiarPantalla touches are
        // still null, so clearing happens only once a view exists.
        if (getView() != null) {
            if (!isVisibleToUser) {
                limpiarPantalla();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setViewsRefs must run first, because setViewFonts and setViewActions dereference the
        // fields it fills.
        View view = inflater.inflate(R.layout.fragment_multiproducto, container, false);
        setViewsRefs(view);
        setViewFonts();
        setViewActions();

        return view;
    }

    ;


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item the host added, so this fragment shows no options menu.
        menu.clear();

    }

    private void setViewsRefs(View view) {
        //contenedores parent
        contenedorActivar = (RelativeLayout) view.findViewById(R.id.contenedor_activar_multiproducto);
        contenedorConsultar = (RelativeLayout) view.findViewById(R.id.contenedor_consultar_multiproducto);

        contenedorConsultarSuscripcion = (RelativeLayout) view.findViewById(R.id.contenedor_consultarsuscripcion_multiproducto);
        // The optional sections start hidden. The product spinner's listener shows the lookup
        // parts, and a successful line or contract lookup shows the subscription spinner.
        contenedorConsultarSuscripcion.setVisibility(View.GONE);

        //contenedores inputs
        contenedorProducto = (LinearLayout) view.findViewById(R.id.contenedor_producto);
        contenedorTipoConsulta = (LinearLayout) view.findViewById(R.id.contenedorTipoConsulta);
        contenedorTipoConsulta.setVisibility(View.GONE);

        contenedorContrato = (LinearLayout) view.findViewById(R.id.contenedor_contrato_multiproducto);
        contenedorContrato.setVisibility(View.GONE);

        contenedorNumeroLinea = (LinearLayout) view.findViewById(R.id.contenedorNumeroLinea);
        contenedorNumeroLinea.setVisibility(View.GONE);

        contenedorSuscripcionId = (LinearLayout) view.findViewById(R.id.contenedor_suscrpcionId);
        contenedorSuscripcionId.setVisibility(View.GONE);


        tipoDocLabel = (TextView) view.findViewById(R.id.tipodoc_label_multiproducto);
        tipoProductoLabel = (TextView) view.findViewById(R.id.tipoproducto_label_multiproducto);
        tipoProductoSpinner = (Spinner) view.findViewById(R.id.tipoproducto_multiproducto);
        tipoSucripcionSpinner = (Spinner) view.findViewById(R.id.tiposuscripcion_multiproducto);

        numeroDocLabel = (TextView) view.findViewById(R.id.numdoc_label_multiproducto);
        fechaNacimientoLabel = (TextView) view.findViewById(R.id.fecha_label_multiproducto);
        tipoConsultaLabel = (TextView) view.findViewById(R.id.tipoconsulta_label_multiproducto);
        numeroLineaLabel = (TextView) view.findViewById(R.id.numlinea_label_multiproducto);
        tipoSuscripcionLabel = (TextView) view.findViewById(R.id.tiposuscripcion_label_multiproducto);
        numeroContratoLabel = (TextView) view.findViewById(R.id.contrato_label_multiproducto);
        consultarProgress = (ProgressBar) view.findViewById(R.id.consultar_progress_multiproducto);
        consultarButton = (Button) view.findViewById(R.id.consultar_boton_multiproducto);
        consultarSuscripcionButton = (Button) view.findViewById(R.id.consultarsuscripcion_boton_multiproducto);
        enviarSolicitudButton = (Button) view.findViewById(R.id.enviar_solicitud_boton_multiproducto);
        limpiarButton = (Button) view.findViewById(R.id.limpiar_boton_multiproducto);
        tipoDocRadioGroup = (RadioGroup) view.findViewById(R.id.tipodoc_radiogroup_multiproducto);
        tipoConsultaRadioGroup = (RadioGroup) view.findViewById(R.id.tipoconsulta_radiogroup_multiproducto);
        radioButtonNumeroLineaButton = (RadioButton) view.findViewById(R.id.numlinea_radiogroup_multiproducto);
        // Checked before setViewActions adds the group's listener, so mostrarInput is not called
        // here. The checked state matches the defaults of tipoConsultaValue and isNumeroLinea.
        radioButtonNumeroLineaButton.setChecked(true);

        numDocValue = (EditText) view.findViewById(R.id.numdoc_multiproducto);
        diaValue = (EditText) view.findViewById(R.id.dia_multiproducto);
        mesValue = (EditText) view.findViewById(R.id.mes_multiproducto);
        anhoValue = (EditText) view.findViewById(R.id.anho_multiproducto);
        contratoValue = (EditText) view.findViewById(R.id.contrato_multiproducto);
        numeroLineaValue = (EditText) view.findViewById(R.id.numerolinea_multiproducto);

        numeroLineaAceptado = (ImageView) view.findViewById(R.id.numerolinea_aceptado_multiproducto);
        numeroLineaRechazado = (ImageView) view.findViewById(R.id.numerolinea_rechazado_multiproducto);
        contratoAceptado = (ImageView) view.findViewById(R.id.contrato_aceptado_multiproducto);
        contratoRechazado = (ImageView) view.findViewById(R.id.contrato_rechazado_multiproducto);
        numeroDocumentoAceptado = (ImageView) view.findViewById(R.id.nro_documento_aceptado_multiproducto);
        fechaNacimientoAceptado = (ImageView) view.findViewById(R.id.fecha_nacimiento_aceptado_multiproducto);
        numeroDocumentoRechazado = (ImageView) view.findViewById(R.id.nro_documento_rechazado_multiproducto);
        // Only the rejected icons of document and date are hidden here. The accepted icons keep
        // whatever visibility the layout gives them until validarConsultarButton or
        // ValidarDocumentoTask changes it.
        numeroDocumentoRechazado.setVisibility(View.GONE);
        fechaNacimientoRechazado = (ImageView) view.findViewById(R.id.fecha_nacimiento_rechazado_multiproducto);
        fechaNacimientoRechazado.setVisibility(View.GONE);

        labelTipoMedioContacto = (TextView) view.findViewById(R.id.label_spinner_tipo_medio_contacto);
        spinerTipoMedioContacto = (Spinner) view.findViewById(R.id.spinner_tipo_medio_contacto);
        labelTelefonoContacto = (TextView) view.findViewById(R.id.numcontacto_label_verificacion);
        linerTelefonoContacto = (LinearLayout) view.findViewById(R.id.linear_contacto1);

        labelCodigoPaisContacto = (TextView) view.findViewById(R.id.cod_pais_contacto_label_verificacion);
        labelCodigoAreaContacto = (TextView) view.findViewById(R.id.cod_area_contacto_label_verificacion);
        labelNumeroContacto = (TextView) view.findViewById(R.id.numero_contacto_label_verificacion);

        codigoPaisValueContacto = (EditText) view.findViewById(R.id.cod_pais_contacto_verificacion);
        codigoAreaValueContacto = (EditText) view.findViewById(R.id.cod_area_contacto_verificacion);
        numeroValueContacto = (EditText) view.findViewById(R.id.numero_contacto_verificacion);

        codigoPaisAceptadoContacto = (ImageView) view.findViewById(R.id.cod_pais_contacto_aceptado_verificacion);
        codigoAreaAceptadoContacto = (ImageView) view.findViewById(R.id.cod_area_contacto_aceptado_verificacion);
        numeroAceptadoContacto = (ImageView) view.findViewById(R.id.numero_contacto_aceptado_verificacion);

        codigoPaisRechazadoContacto = (ImageView) view.findViewById(R.id.cod_pais_contacto_rechazado_verificacion);
        codigoAreaRechazadoContacto = (ImageView) view.findViewById(R.id.cod_area_contacto_rechazado_verificacion);
        numeroRechazadoContacto = (ImageView) view.findViewById(R.id.numero_contacto_rechazado_verificacion);

        ddnContactoValue = (EditText) view.findViewById(R.id.ddncontacto_verificacion);
        numContactoValue = (EditText) view.findViewById(R.id.numcontacto_verificacion);

    }

    private void setViewFonts() {

        // Labels and inputs pass style 0 to FontUtils.setearFuente and the buttons pass style 1.
        FontUtils.setearFuente(getActivity(), tipoProductoLabel, 0);
        FontUtils.setearFuente(getActivity(), numeroDocLabel, 0);
        FontUtils.setearFuente(getActivity(), fechaNacimientoLabel, 0);
        FontUtils.setearFuente(getActivity(), tipoConsultaLabel, 0);
        FontUtils.setearFuente(getActivity(), numeroLineaLabel, 0);
        FontUtils.setearFuente(getActivity(), numeroContratoLabel, 0);
        FontUtils.setearFuente(getActivity(), tipoDocLabel, 0);
        FontUtils.setearFuente(getActivity(), tipoSuscripcionLabel, 0);
        FontUtils.setearFuente(getActivity(), labelTelefonoContacto, 0);
        FontUtils.setearFuente(getActivity(), labelTipoMedioContacto, 0);
        FontUtils.setearFuente(getActivity(), labelCodigoPaisContacto, 0);
        FontUtils.setearFuente(getActivity(), labelCodigoAreaContacto, 0);
        FontUtils.setearFuente(getActivity(), labelNumeroContacto, 0);

        FontUtils.setearFuente(getActivity(), numDocValue, 0);
        FontUtils.setearFuente(getActivity(), diaValue, 0);
        FontUtils.setearFuente(getActivity(), mesValue, 0);
        FontUtils.setearFuente(getActivity(), anhoValue, 0);
        FontUtils.setearFuente(getActivity(), contratoValue, 0);
        FontUtils.setearFuente(getActivity(), numeroLineaValue, 0);

        FontUtils.setearFuente(getActivity(), enviarSolicitudButton, 1);
        FontUtils.setearFuente(getActivity(), consultarButton, 1);
        FontUtils.setearFuente(getActivity(), limpiarButton, 1);
        FontUtils.setearFuente(getActivity(), consultarSuscripcionButton, 1);
    }

    private void limpiarPantalla() {

        // Puts the form back in its first state: inputs cleared and enabled, lookup sections and
        // icons hidden, errors removed. Clearing a non-empty field fires its text watcher, so the
        // watchers run their own resets and send-button checks while this method runs.
        habilitarTipoDoc(true);
        numDocValue.getText().clear();
        numDocValue.setEnabled(true);
        diaValue.setEnabled(true);
        mesValue.setEnabled(true);
        anhoValue.setEnabled(true);
        diaValue.getText().clear();
        mesValue.getText().clear();
        anhoValue.getText().clear();
        consultarButton.setEnabled(false);
        contenedorTipoConsulta.setVisibility(View.GONE);
        contenedorContrato.setVisibility(View.GONE);
        contenedorNumeroLinea.setVisibility(View.GONE);
        numeroLineaValue.getText().clear();
        contratoValue.getText().clear();
        numeroLineaAceptado.setVisibility(View.GONE);
        numeroLineaRechazado.setVisibility(View.GONE);
        contratoAceptado.setVisibility(View.GONE);
        contratoRechazado.setVisibility(View.GONE);
        contenedorTipoConsulta.setVisibility(View.GONE);

        contenedorSuscripcionId.setVisibility(View.GONE);
        contenedorConsultarSuscripcion.setVisibility(View.GONE);

        numeroDocumentoAceptado.setVisibility(View.GONE);
        fechaNacimientoAceptado.setVisibility(View.GONE);
        numeroDocumentoRechazado.setVisibility(View.GONE);
        fechaNacimientoRechazado.setVisibility(View.GONE);

        // A spinner reports a selection only when the position changes. The contact spinner going
        // back to fixed line then resets the phone flags, and the product spinner going back to
        // the placeholder sets opcionId to null.
        spinerTipoMedioContacto.setSelection(0);
        tipoProductoSpinner.setSelection(0);
        // Cleared directly. The subscription spinner's adapter is left as it is and its section is
        // hidden.
        suscripcionId = null;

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
    };

    /**
     * Wires every listener. Each one records its field's state in the shared flags and then calls
     * validarButtonEnviarSolicitud or validarConsultarButton, so the buttons follow the latest
     * input.
     */
    private void setViewActions() {

                // The order matters: position 0 is fixed line, the mode limpiarPantalla selects
                // with setSelection(0).
                valoresMedioContacto.add("TELEFONO FIJO");
                valoresMedioContacto.add("TELEFONO EXTRANJERO");
                valoresMedioContacto.add("TELEFONO CELULAR");
                MedioContactoAdapter suscricpionesMedioContactoAdapter = new MedioContactoAdapter(getActivity(), valoresMedioContacto);
                spinerTipoMedioContacto.setAdapter(suscricpionesMedioContactoAdapter);
                spinerTipoMedioContacto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                        // Fixed and mobile use the same DDN-plus-number row and differ only in
                        // telefonoCelular. Choosing either one clears every contact field and
                        // resets every fixed and mobile flag, so earlier entries must be validated
                        // again under the new rules.
                        valorElegidoContacto = valoresMedioContacto.get(position);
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
                            telefonoExtranjero = false;
                            telefonoCelular = false;
                            validarNro = false;
                            allowDdn = false;
                            allowNum = false;
                            validarNroCelu = false;
                            allowDdnCelu = false;
                            allowNumCelu=false;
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
                            telefonoExtranjero = false;
                            telefonoCelular = true;
                            validarNro = false;
                            allowDdn = false;
                            allowNum = false;
                            validarNroCelu = false;
                            allowDdnCelu = false;
                            allowNumCelu=false;
                        } else {
                            labelTelefonoContacto.setVisibility(View.GONE);
                            linerTelefonoContacto.setVisibility(View.GONE);
                            labelCodigoPaisContacto.setVisibility(View.VISIBLE);
                            labelCodigoAreaContacto.setVisibility(View.VISIBLE);
                            labelNumeroContacto.setVisibility(View.VISIBLE);
                            codigoPaisValueContacto.setVisibility(View.VISIBLE);
                            codigoPaisValueContacto.setError(null);
                            codigoPaisValueContacto.getText().clear();
                            codigoAreaValueContacto.setVisibility(View.VISIBLE);
                            codigoAreaValueContacto.setError(null);
                            codigoAreaValueContacto.getText().clear();
                            numeroValueContacto.setVisibility(View.VISIBLE);
                            numeroValueContacto.setError(null);
                            numeroValueContacto.getText().clear();
                            telefonoExtranjero = true;
                            telefonoCelular = false;
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapter) {
                    }
                });


        codigoPaisValueContacto.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A leading 0 is removed by clearing the whole field. Clearing re-enters this
                // watcher with empty text, which marks the code invalid and calls
                // validarButtonEnviarSolicitud.
                String texto = codigoPaisValueContacto.getText().toString();
                if (!texto.isEmpty()) {
                    if (texto.substring(0, 1).equalsIgnoreCase("0")) {
                        codigoPaisValueContacto.getText().clear();
                        Utils.mostrarToast("No se puede ingresar el valor 0");
                    } else{
                        // A valid code has one to three digits and no leading zero: "595" passes
                        // and "5951" fails.
                        if (!isValidCodiPais(texto)) {
                            codigoPaisValueContacto.setError("Codigo País incorrecto");
                            codPaisVal = false;
                        } else {
                            codigoPaisValueContacto.setError(null);
                            codPaisVal =true;
                        }
                    }
                } else {
                    codigoPaisValueContacto.setError("Codigo País incorrecto");
                    codPaisVal = false;
                }
                validarButtonEnviarSolicitud();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Losing focus runs the check again, so an empty field the user never typed in also shows
        // the error and clears codPaisVal.
        codigoPaisValueContacto.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String s = codigoPaisValueContacto.getText().toString();
                if (!s.isEmpty() && isValidCodiPais(s)) {
                    codigoPaisValueContacto.setError(null);
                    codPaisVal = true;
                } else {
                    codigoPaisValueContacto.setError("Codigo País incorrecto");
                    codPaisVal = false;
                }
                validarButtonEnviarSolicitud();
            }
        });

        codigoAreaValueContacto.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Works like the country code but allows up to four digits: "21" and "1234" pass,
                // "12345" fails.
                String texto = codigoAreaValueContacto.getText().toString();
                if (!texto.isEmpty()) {
                    if (texto.substring(0, 1).equalsIgnoreCase("0")) {
                        codigoAreaValueContacto.getText().clear();
                        Utils.mostrarToast("No se puede ingresar el valor 0");
                    } else {
                        if (!isValidCodiArea(texto)) {
                            codigoAreaValueContacto.setError("Codigo Area incorrecto");
                            codAreaVal = false;
                        } else {
                            codigoAreaValueContacto.setError(null);
                            codAreaVal = true;
                        }
                    }
                } else {
                    codigoAreaValueContacto.setError("Codigo Area incorrecto");
                    codAreaVal=false;
                }
                validarButtonEnviarSolicitud();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Losing focus runs the check again, so an area code left empty is flagged and codAreaVal
        // is cleared.
        codigoAreaValueContacto.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String s = codigoAreaValueContacto.getText().toString();
                if (!s.isEmpty() && isValidCodiArea(s)) {
                    codigoAreaValueContacto.setError(null);
                    codAreaVal = true;
                } else {
                    codigoAreaValueContacto.setError("Codigo Area incorrecto");
                    codAreaVal = false;
                }
                validarButtonEnviarSolicitud();
            }
        });

        numeroValueContacto.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unlike the code fields, a leading 0 is not cleared here, and isValidNum rejects
                // it. Six to eight digits pass: "981234" and "12345678" pass, while "12345",
                // "123456789" and "012345" fail, though the message names only the minimum.
                String texto = numeroValueContacto.getText().toString();
                if (!texto.isEmpty()) {
                    if (!isValidNum(texto)) {
                        numeroValueContacto.setError("Longitud minima debe ser de 6 digitos");
                        nroVal = false;
                    } else {
                        numeroValueContacto.setError(null);
                        nroVal=true;
                    }
                } else {
                    numeroValueContacto.setError("Longitud minima debe ser de 6 digitos");
                    nroVal = false;
                }
                validarButtonEnviarSolicitud();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        numeroValueContacto.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String s = numeroValueContacto.getText().toString();
                if (!s.isEmpty() && isValidNum(s)) {
                    numeroValueContacto.setError(null);
                    nroVal = true;
                } else {
                    numeroValueContacto.setError("Longitud minima debe ser de 6 digitos");
                    nroVal = false;
                }
                validarButtonEnviarSolicitud();
            }
        });

        ddnContactoValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The DDN rule depends on the mode. The pattern must match the whole text, so it
                // fits exactly three digits: 9, then one of 6 to 9, then one of 1 to 9.
                String texto = ddnContactoValue.getText().toString();
                if (!texto.isEmpty() ) {
                    // Clearing a leading 0 re-enters this watcher with empty text. That pass
                    // resets the current mode's flags and calls validarButtonEnviarSolicitud, and
                    // the return ends this pass early.
                    if (texto.substring(0, 1).equalsIgnoreCase("0")) {
                        ddnContactoValue.getText().clear();
                        Utils.mostrarToast("No se puede ingresar el valor 0");
                        return;
                    }

                    // Fixed line rejects a DDN that fits the mobile pattern: "981" is rejected and
                    // "21" is accepted. Mobile accepts only a match: "981" passes, "21" and "9812"
                    // fail.
                    if (!telefonoCelular){
                        if(texto.matches("^(9)([6-9]{1})([1-9]{1})")){
                            ddnContactoValue.setError("Debe Ingresar un valor de ddn valido");
                            validarNro = false;
                            allowDdn = false;
                        }else {
                            allowDdn = true;
                            validarNro = true;
                        }
                    }else if(!texto.matches("^(9)([6-9]{1})([1-9]{1})") && telefonoCelular){
                        ddnContactoValue.setError("Debe Ingresar un valor de ddn valido");
                        validarNroCelu = false;
                        allowDdnCelu = false;
                    }else if (telefonoCelular){
                        allowDdnCelu = true;
                        validarNroCelu = true;
                    }else {
                        allowDdn = true;
                        validarNro = true;
                    }
                } else {
                    // Empty text clears only the flags of the current mode and leaves the other
                    // mode's flags as they were.
                    ddnContactoValue.setError("Debe Ingresar un valor de ddn");
                    if (telefonoCelular) {
                        allowDdnCelu = false;
                        validarNroCelu = false;
                    }else{
                        allowDdn = false;
                        validarNro = false;
                    }
                }
                validarButtonEnviarSolicitud();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Applies the watcher's rules again when the field loses focus, so a DDN left empty shows
        // its error and its mode's flags are cleared.
        ddnContactoValue.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String s = ddnContactoValue.getText().toString();
                if (s.isEmpty()){
                    ddnContactoValue.setError("Debe Ingresar un valor de ddn");
                    if (telefonoCelular) {
                        allowDdnCelu = false;
                        validarNroCelu = false;
                    } else {
                        allowDdn = false;
                        validarNro = false;
                    }
                }else {
                   if (!telefonoCelular){
                        if(s.matches("^(9)([6-9]{1})([1-9]{1})")){
                            ddnContactoValue.setError("Debe Ingresar un valor de ddn valido");
                            validarNro = false;
                            allowDdn = false;
                        }else {
                            allowDdn = true;
                            validarNro = true;
                        }
                    }else if(!s.matches("^(9)([6-9]{1})([1-9]{1})") && telefonoCelular){
                        ddnContactoValue.setError("Debe Ingresar un valor de ddn valido");
                        validarNroCelu = false;
                        allowDdnCelu = false;
                    }else if (telefonoCelular){
                        allowDdnCelu = true;
                        validarNroCelu = true;
                    }else {
                        allowDdn = true;
                        validarNro = true;
                    }
                }
                validarButtonEnviarSolicitud();
            }
        });

        // A number is judged against its DDN's state at the time it is typed. Changing the DDN
        // later does not re-run this check, so the number keeps its last result until it is edited
        // again or loses focus.
        numContactoValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fixed line needs validarNro and at least 5 characters, and mobile needs
                // validarNroCelu and exactly 6; length is the only content check. In mobile mode
                // with DDN "981", "123456" passes and "12345" fails. In fixed mode with DDN "21",
                // "12345" passes.
                String texto = numContactoValue.getText().toString();
                if (!texto.isEmpty() ) {
                    if (!telefonoCelular){
                        if(validarNro && texto.length() >= 5  ){
                            numContactoValue.setError(null);
                            allowNum= true;
                        } else{
                            numContactoValue.setError("Debe Ingresar un número valido");
                            allowNum = false;
                        }
                    }else if(validarNroCelu && texto.length() == 6){
                        numContactoValue.setError(null);
                        allowNumCelu= true;
                    } else{
                        numContactoValue.setError("Debe Ingresar un número valido");
                        if (telefonoCelular){
                            allowNumCelu = false;
                        }else {
                            allowNum = false;
                        }
                    }
                } else {
                    numContactoValue.setError("Debe Ingresar un número valido");
                    if (telefonoCelular){
                        allowNumCelu = false;
                    }else {
                        allowNum = false;
                    }
                }
                validarButtonEnviarSolicitud();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Applies the same rules on focus loss. Empty text goes through the length tests here and
        // is rejected in both modes.
        numContactoValue.setOnFocusChangeListener((v, hasFocus) -> {
            String texto = numContactoValue.getText().toString();
            if (!hasFocus) {
                if (!telefonoCelular){
                    if(validarNro && texto.length() >= 5  ){
                        numContactoValue.setError(null);
                        allowNum= true;
                    } else{
                        numContactoValue.setError("Debe Ingresar un número valido");
                        allowNum = false;
                    }
                }else if(validarNroCelu && texto.length() == 6){
                    numContactoValue.setError(null);
                    allowNumCelu= true;
                } else{
                    numContactoValue.setError("Debe Ingresar un número valido");
                    if (telefonoCelular){
                        allowNumCelu = false;
                    }else {
                        allowNum = false;
                    }
                }
                validarButtonEnviarSolicitud();
            }
        });

        // Maps the radio label to the code the services expect. It then re-checks the document,
        // which may start a validation request.
        tipoDocRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton seleccionado = (RadioButton) group.findViewById(checkedId);
            tipoDocValue = seleccionado.getText().toString();
            switch (tipoDocValue){
                case "Cédula de Identidad":
                    tipoDocValue = "CI";
                    break;
                case "Documento Extranjero":
                    tipoDocValue = "DOCEX";
                    break;
                default:
                    tipoDocValue = "CI";
            }
            validarConsultarButton();
            Utils.hideKeyboardFragment(getContext(), getView());
        });

        tipoConsultaRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton seleccionado = (RadioButton) group.findViewById(checkedId);
            // The raw label goes to mostrarInput, which clears both lookup inputs and switches the
            // lookup mode.
            tipoConsultaValue = seleccionado.getText().toString();

            mostrarInput(tipoConsultaValue);

            Utils.hideKeyboardFragment(getContext(), getView());
        });

        // Leaving the document field re-checks it, and the request starts only when every part of
        // the date is filled.
        numDocValue.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus){
                validarConsultarButton();
            }
        });
        // InputFilterMinMax takes its bounds as strings. The length filters cap typing at two, two
        // and four characters.
        diaValue.setFilters(new InputFilter[]{new InputFilterMinMax("1", "31"), new InputFilter.LengthFilter(2)});
        mesValue.setFilters(new InputFilter[]{new InputFilterMinMax("1", "12"), new InputFilter.LengthFilter(2)});
        Calendar c = Calendar.getInstance();
        // The year limit is the current year at the moment the view is built.
        int year = c.get(Calendar.YEAR);
        anhoValue.setFilters(new InputFilter[]{new InputFilterMinMax("1", String.valueOf(year)), new InputFilter.LengthFilter(4)});

        diaValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Moves on to the month once two characters are typed and their value is at least
                // 2: "07" and "15" move on, "01" stays. Leaving the day field runs its focus
                // listener, which calls validarConsultarButton.
                String texto = diaValue.getText().toString();
                if (!texto.equals("")) {
                    if (texto.length() >= 2 && Integer.parseInt(texto) >= 2)
                        mesValue.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mesValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Moves to the year as soon as the value is at least 2, so "3" moves at once. "1"
                // waits, because 10 to 12 are still possible, and "0" also waits.
                String texto = mesValue.getText().toString();
                if (!texto.equals("")) {
                    if (texto.length() <= 2 && Integer.parseInt(texto) >= 2)
                        anhoValue.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        anhoValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        View.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> {
            if (!hasFocus)
            {
                validarConsultarButton();
            }
        };

        // Each date part re-checks the document when it loses focus, including when the
        // auto-advance above moves focus away.
        diaValue.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus)
            {
                validarConsultarButton();
            }
        });

        mesValue.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus)
            {
                validarConsultarButton();
            }
        });

        anhoValue.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus)
            {
                validarConsultarButton();
            }
        });

        // Done starts the check. The clearFocus that follows also fires the year's focus listener,
        // so one press can run validarConsultarButton twice and send two validation requests.
        anhoValue.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE){
                validarConsultarButton();
            }
            v.clearFocus();
            Utils.hideKeyboardFragment(getContext(), getView());
            return false;
        });

        tipoProductoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> view, View v, int position, long id) {
                // Position 0 is the placeholder. For a real option the position is also the list
                // index, because opcionesMenu holds the placeholder at index 0.
                if (position > 0){
                    OpcionesAltaMigra valorPosition = new OpcionesAltaMigra();
                    valorPosition = opcionesMenu.get(position);
                    if (valorPosition.isRequiereSuscripcion()){
                        // The section is shown only when it is hidden, so switching between two
                        // options that both need a subscription keeps the lookup already entered.
                        if (contenedorTipoConsulta.getVisibility() != View.VISIBLE){
                            contenedorTipoConsulta.setVisibility(View.VISIBLE);
                            radioButtonNumeroLineaButton.setChecked(true);
                            contenedorNumeroLinea.setVisibility(View.VISIBLE);
                            contenedorConsultarSuscripcion.setVisibility(View.VISIBLE);
                        }
                       requiereSuscripcion = true;
                    }else{
                        requiereSuscripcion = false;
                        contenedorTipoConsulta.setVisibility(View.GONE);
                        // Checking the line radio fires the lookup listener only when it was not
                        // already checked. mostrarInput then clears both lookup inputs.
                        radioButtonNumeroLineaButton.setChecked(true);
                        contenedorNumeroLinea.setVisibility(View.GONE);
                        contenedorConsultarSuscripcion.setVisibility(View.GONE);
                        contenedorSuscripcionId.setVisibility(View.GONE);
                    }
                    opcionId = valorPosition.getOpcion().getOpcionId();
                }else {
                    // The placeholder leaves no product chosen, which disables the send button
                    // below.
                    opcionId = null;
                }

               validarButtonEnviarSolicitud();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        tipoSucripcionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> view, View v, int position, long id) {
                // Position 0 is the placeholder of id 0 and resets suscripcionId. Later positions
                // index the cached list that matches isNumeroLinea at the moment of selection.
                if (position > 0){

                    if(isNumeroLinea){
                        SuscripcionesNroLineaMultiproducto valor = new SuscripcionesNroLineaMultiproducto();
                        valor = suscripcionesNumeroLinea.get(position);
                        suscripcionId = valor.getSuscripcion_id();
                    }else {
                        SuscripcionesNroContratoMultiproducto valor = new SuscripcionesNroContratoMultiproducto();
                        valor = suscripcionesNumeroContrato.get(position);
                        suscripcionId = valor.getSuscripcionId();
                    }
                    validarButtonEnviarSolicitud();
                }else {

                    suscripcionId = null;
                    validarButtonEnviarSolicitud();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        consultarButton.setOnClickListener(v -> {
            // verificarFecha returns "" when a date part is missing or the year has fewer than
            // four digits. That shows the error dialog instead of starting a request.
            String fechaNacimiento = verificarFecha(false);

            if (!numDocValue.getText().toString().isEmpty()
                    && !fechaNacimiento.isEmpty()){

                ValidarDocumentoTask validarDocumentoTask = new ValidarDocumentoTask();
                validarDocumentoTask.execute(numDocValue.getText().toString(), fechaNacimiento);

            }else {

                mostrarDialogoError();
            }
        });

        //Aplicar evento de control sobre el campo ´Número de línea´


        numeroLineaValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit drops a subscription picked for the previous number and hides the
                // spinner until the next lookup.
                contenedorSuscripcionId.setVisibility(View.GONE);
                suscripcionId = null;
                validarButtonEnviarSolicitud();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        numeroLineaValue.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus){
                // Accepts 10 or more characters on focus loss: "0981123456" passes and "098112345"
                // is rejected.
                String linea = numeroLineaValue.getText().toString();
                if (linea.isEmpty()){
                    numeroLineaRechazado.setVisibility(View.VISIBLE);
                }else{
                    if (linea.length()<10){
                        numeroLineaRechazado.setVisibility(View.VISIBLE);
                        numeroLineaAceptado.setVisibility(View.GONE);
                    }else{
                        numeroLineaAceptado.setVisibility(View.VISIBLE);
                        numeroLineaRechazado.setVisibility(View.GONE);
                    }
                }
                validarButtonEnviarSolicitud();
            }

        });
        // Done runs validarNumeroLinea, which requires exactly 10 characters. The clearFocus that
        // follows also runs the focus listener above, so its icon result is applied last.
        numeroLineaValue.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Llamada a validarNumeroLinea cuando se presiona "Done"
                validarNumeroLinea();
            }
            v.clearFocus();
            Utils.hideKeyboardFragment(getContext(), getView());
            return false;
        });

        contratoValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Control de evento para escribir un correcto número de contrato

                String contrato = contratoValue.getText().toString();
                // Any non-empty contract text shows the accepted icon while typing, and the
                // stricter length rule applies only on focus loss. Both branches drop a chosen
                // subscription.
                if (!contrato.isEmpty()){
                    contratoAceptado.setVisibility(View.VISIBLE);
                    contratoRechazado.setVisibility(View.GONE);
                    contenedorSuscripcionId.setVisibility(View.GONE);
                    suscripcionId = null;
                }else{
                    contratoAceptado.setVisibility(View.GONE);
                    contratoRechazado.setVisibility(View.VISIBLE);
                    contenedorSuscripcionId.setVisibility(View.GONE);
                    suscripcionId = null;
                }
                validarButtonEnviarSolicitud();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        contratoValue.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus){
                String contrato = contratoValue.getText().toString();
                if (contrato.isEmpty()){
                    contratoRechazado.setVisibility(View.VISIBLE);
                }else{
                    // Requires at least 9 characters: "123456789" passes and "12345678" is
                    // rejected.
                    if (contrato.length()<9){
                        contratoRechazado.setVisibility(View.VISIBLE);
                        contratoAceptado.setVisibility(View.GONE);
                    }else{
                        contratoAceptado.setVisibility(View.VISIBLE);
                        contratoRechazado.setVisibility(View.GONE);
                    }
                }
                validarButtonEnviarSolicitud();
            }
        });

        consultarSuscripcionButton.setOnClickListener(v -> consultarSuscripcion());

        limpiarButton.setOnClickListener(v -> mostrarDialogoLimpiar());

        // The send button has no checks of its own. It can be pressed only while
        // validarButtonEnviarSolicitud keeps it enabled.
        enviarSolicitudButton.setOnClickListener(v -> enviarSolicitud());
    }

    private void enviarSolicitud() {
        // Each press builds a new task, because an AsyncTask instance can run only once.
        solicitarCreditoExpressTask solicitudCreditoTask = new solicitarCreditoExpressTask();
        solicitudCreditoTask.execute();
    }

    private void consultarSuscripcion() {

        verificarTipoSuscripcion();
    }

    private void validarNumeroLinea() {

        // Requires exactly 10 characters, which is stricter than the focus rule. Both branches
        // drop the chosen subscription and hide its spinner, because it belonged to the previous
        // number.
        String linea = numeroLineaValue.getText().toString();
        if (!linea.isEmpty()){
            if (linea.length()==10){
                numeroLineaAceptado.setVisibility(View.VISIBLE);
                numeroLineaRechazado.setVisibility(View.GONE);
            } else {
                numeroLineaRechazado.setVisibility(View.VISIBLE);
                numeroLineaAceptado.setVisibility(View.GONE);
            }
            validarButtonEnviarSolicitud();
            contenedorSuscripcionId.setVisibility(View.GONE);
            suscripcionId = null;
        }else{
            validarButtonEnviarSolicitud();
            contenedorSuscripcionId.setVisibility(View.GONE);
            suscripcionId = null;
        }

    }

    private void verificarTipoSuscripcion(){

        // The accepted icon also serves as the validity flag for the lookup inputs, so a lookup
        // starts only after a focus loss or Done has shown the icon.
        if (isNumeroLinea){
            if (!numeroLineaValue.getText().toString().isEmpty() && numeroLineaAceptado.getVisibility() == View.VISIBLE){
                // The task sets isNumeroLinea to match the list it installs when results arrive.
                consultaNroLineaTask consultaSuscripcion = new consultaNroLineaTask();
                consultaSuscripcion.execute();
            }else{
                Utils.mostrarToast("Favor ingrese un número de línea válido");
            }
        }else{
            if (!contratoValue.getText().toString().isEmpty() && contratoAceptado.getVisibility() == View.VISIBLE){
                consultaNroContratoTask consultaSuscripcion = new consultaNroContratoTask();
                consultaSuscripcion.execute();
            }else{
                Utils.mostrarToast("Favor ingrese un número de contrato válido");
            }
        }
    }

    //Metodo para la muestreo de los mensajes de error
    private void mostrarDialogoError() {
        // Shown when the consult button is pressed with an empty document or an incomplete date.
        // The only button just closes it.
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setMessage( "Por favor verifique los datos ingresados");
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", (dialog, which) -> {
            dialog.dismiss();
        });
        alertDialog.show();
    }

    //Metodo de verificacion del Fecha de nacimiento
    private String verificarFecha(boolean formatoEspecial) {


        // Returns "" unless the year has four characters and day and month are present.
        // Single-digit parts get a leading 0: day "7", month "3" and year "1990" give
        // "07/03/1990", or "1990/03/07" when formatoEspecial is true, the form used in the
        // submission.
        String anho = anhoValue.getText().toString();
        String mes = mesValue.getText().toString();
        String dia = diaValue.getText().toString();

        if (anho.isEmpty() || anho.length() < 4 || mes.isEmpty() || dia.isEmpty())
            return "";
        // The parsed values are used only to decide whether to pad with a 0.
        int day = Integer.parseInt(diaValue.getText().toString());
        int month = Integer.parseInt(mesValue.getText().toString());

        String diaFinal = day < 10 ? "0" + diaValue.getText().toString() : diaValue.getText().toString();
        String mesFinal = month < 10 ? "0" + mesValue.getText().toString() : mesValue.getText().toString();
        return formatoEspecial
                ? anho + "/" + mesFinal + "/" + diaFinal
                : diaFinal + "/" + mesFinal + "/" + anho;
    }
    //Metodo encargado de mostrar el dialog de limpiar formulario
    private void mostrarDialogoLimpiar() {
        // Asks before clearing, and only the "Limpiar" button resets the form.
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setTitle( "Limpiar Formulario");
        alertDialog.setMessage( "¿Desea limpiar los datos del formulario?");
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Limpiar", (dialog, which) -> {
            limpiarPantalla();
            dialog.dismiss();
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", (dialog, which) -> {
            dialog.dismiss();
        });
        alertDialog.show();
    }

    //Metodo de control de validacion de boton consultar
    private void validarConsultarButton(){
        // The date can still be "" here when the year is shorter than four digits, for example
        // "199", and it is then sent as is.
        String fechaNacimiento = verificarFecha(false);

        if (tipoDocValue.isEmpty()
                || numDocValue.getText().toString().isEmpty()
                || diaValue.getText().toString().isEmpty()
                || mesValue.getText().toString().isEmpty()
                || anhoValue.getText().toString().isEmpty()
                ){
            // An empty field turns the accepted icons into rejected ones, but only when both were
            // shown, so the state left by an earlier failed check stays as it is.
            if (numeroDocumentoAceptado.getVisibility() == View.VISIBLE
                    && fechaNacimientoAceptado.getVisibility() == View.VISIBLE){
                numeroDocumentoAceptado.setVisibility(View.GONE);
                fechaNacimientoAceptado.setVisibility(View.GONE);
                numeroDocumentoRechazado.setVisibility(View.VISIBLE);
                fechaNacimientoRechazado.setVisibility(View.VISIBLE);
            }
        }else {
            // A new request starts each time all fields are filled and a focus change or radio
            // change calls this method.
            ValidarDocumentoTask validarDocumentoTask = new ValidarDocumentoTask();
            validarDocumentoTask.execute(numDocValue.getText().toString(), fechaNacimiento);

        }
        // Runs at once with the old document state. ValidarDocumentoTask calls it again when its
        // answer arrives.
        validarButtonEnviarSolicitud();
    }


    private void mostrarInput(String tipoConsulta) {
        // Switching mode clears both inputs, and their watchers then drop the chosen subscription.
        // Both modes enable the lookup button.
        if (tipoConsulta.equalsIgnoreCase("Contrato")){
            contenedorNumeroLinea.setVisibility(View.GONE);
            contratoValue.getText().clear();
            numeroLineaValue.getText().clear();
            contenedorContrato.setVisibility(View.VISIBLE);
            consultarSuscripcionButton.setEnabled(true);
            contenedorSuscripcionId.setVisibility(View.GONE);
            contratoAceptado.setVisibility(View.GONE);
            contratoRechazado.setVisibility(View.GONE);
            isNumeroLinea = false;
        }else {
            contenedorNumeroLinea.setVisibility(View.VISIBLE);
            contenedorContrato.setVisibility(View.GONE);
            contratoValue.getText().clear();
            numeroLineaValue.getText().clear();
            consultarSuscripcionButton.setEnabled(true);
            contenedorSuscripcionId.setVisibility(View.GONE);
            numeroLineaAceptado.setVisibility(View.GONE);
            numeroLineaRechazado.setVisibility(View.GONE);
            isNumeroLinea = true;
        }
    }

    private void generarOpcionesProducto() {
        // Each resume starts a new task, because an AsyncTask instance runs only once.
        obtenerMenuTask tareaMenu = new obtenerMenuTask();
        tareaMenu.execute();
    }

    /**
     * Combines every gate for the send button: a product, a validated document (documentoValido
     * plus both accepted icons), a subscription when requiereSuscripcion is set, the contract's
     * accepted icon in contract mode, and a valid contact in the current mode. For example, a
     * product without subscription, a validated document and mobile mode with DDN "981" and number
     * "123456" enable it, and any missing piece disables it.
     */
    private void validarButtonEnviarSolicitud() {
        // Validacion para enviar solicitud con o sin consulta de suscripciones.
        if (requiereSuscripcion) {
            // Line mode does not test the line's accepted icon. A subscription can only have been
            // chosen after a lookup, and verificarTipoSuscripcion starts one only when that icon
            // is shown.
            if (isNumeroLinea) {
                // Si requiere suscripcion y consultó por número de línea.
                if (opcionId == null ||
                        !documentoValido ||
                        numeroDocumentoAceptado.getVisibility() != View.VISIBLE ||
                        fechaNacimientoAceptado.getVisibility() != View.VISIBLE ||
                        suscripcionId == null) {
                    // Tipo de producto no seleccionado o Doc. y Fecha de Nac. no validados o suscripcion no seleccionada
                    enviarSolicitudButton.setEnabled(false);
                }else{
                    // Contact modes are checked in the same order in all three branches: foreign
                    // first, then mobile, then fixed as the fallback, each reading only its own
                    // flags.
                    if (telefonoExtranjero){ // TELEFONO EXTRANJERO.
                        if (codPaisVal && codAreaVal && nroVal){

                            enviarSolicitudButton.setEnabled(true);
                        }else
                            enviarSolicitudButton.setEnabled(false);
                    }else if (telefonoCelular){ // TELEFONO CELULAR
                            if (allowDdnCelu && allowNumCelu){
                            enviarSolicitudButton.setEnabled(true);
                            }else
                            enviarSolicitudButton.setEnabled(false);
                        }else { // TELEFONO FIJO
                        if (allowDdn && allowNum){
                            enviarSolicitudButton.setEnabled(true);
                        } else
                            enviarSolicitudButton.setEnabled(false);
                    }
                }
            } else {
                // Si requiere suscripcion y consultó por número de contrato.
                if (opcionId == null ||
                        !documentoValido ||
                        contratoAceptado.getVisibility() != View.VISIBLE ||
                        numeroDocumentoAceptado.getVisibility() != View.VISIBLE ||
                        fechaNacimientoAceptado.getVisibility() != View.VISIBLE ||
                        suscripcionId == null) {
                    // Tipo de producto no seleccionado o Contrato no validado o Documento y Fecha de Nac. no validados
                    enviarSolicitudButton.setEnabled(false);
                }else{
                    // The contract branch tests the same contact flags as the line branch. It
                    // differs only in also requiring the contract's accepted icon above.
                    if (telefonoExtranjero){ // TELEFONO EXTRANJERO
                        if (codPaisVal && codAreaVal && nroVal){
                            enviarSolicitudButton.setEnabled(true);
                        }else
                            enviarSolicitudButton.setEnabled(false);
                    }else if (telefonoCelular){ // TELEFONO CELULAR
                        if (allowDdnCelu && allowNumCelu){
                            enviarSolicitudButton.setEnabled(true);
                        }else{
                            enviarSolicitudButton.setEnabled(false);
                        }
                        }else { // TELEFONO FIJO
                        if (allowDdn && allowNum){
                            enviarSolicitudButton.setEnabled(true);
                        } else
                            enviarSolicitudButton.setEnabled(false);
                    }
                }
            }
        } else {
            // No requiere suscripcion.
            if (opcionId == null ||
                    !documentoValido ||
                    numeroDocumentoAceptado.getVisibility() != View.VISIBLE ||
                    fechaNacimientoAceptado.getVisibility() != View.VISIBLE) {
                // Tipo de prodcuto no seleccionado o Documento y Fecha Nac. no validados
                enviarSolicitudButton.setEnabled(false);
            }else{
                // Without a subscription, only the product, the document check and the contact
                // decide the button's state.
                if (telefonoExtranjero){ // TELEFONO EXTRANJERO
                    if (codPaisVal && codAreaVal && nroVal){
                        enviarSolicitudButton.setEnabled(true);
                    }else
                        enviarSolicitudButton.setEnabled(false);
                }else if (telefonoCelular){ // TELEFONO CELULAR
                    if (allowDdnCelu && allowNumCelu){
                        enviarSolicitudButton.setEnabled(true);
                    }else{
                        enviarSolicitudButton.setEnabled(false);}
                }else{ // TELEFONO FIJO
                    if (allowDdn && allowNum){
                        enviarSolicitudButton.setEnabled(true);
                    }else{
                        enviarSolicitudButton.setEnabled(false);
                    }
                }
            }
        }
    }

    private void habilitarTipoDoc(boolean b) {
        // Sets the enabled state of every child of the document-type group. Every call in this
        // class passes true.
        for (int i = 0; i < tipoDocRadioGroup.getChildCount(); i++) {
            View view = tipoDocRadioGroup.getChildAt(i);
            view.setEnabled(b);
        }
    }

    private boolean isValidCodiPais(String num) {

        // Patterns are compiled on each call, and matches() requires the whole string to fit: one
        // to three digits with a non-zero first digit.
        String regex = "^[1-9][0-9]{0,2}$$";
        Pattern p=Pattern.compile(regex);
        Matcher m=p.matcher(num);
        return m.matches();
    }

    private boolean isValidCodiArea(String num) {

        // One to four digits with a non-zero first digit: "21" passes, "021" and "12345" fail.
        String regex = "^[1-9][0-9]{0,3}$";
        Pattern p=Pattern.compile(regex);
        Matcher m=p.matcher(num);
        return m.matches();
    }

    private boolean isValidNum(String num) {

        // Six to eight digits with a non-zero first digit, so at most eight characters in total.
        String regex = "^[1-9][0-9]{5,7}$";
        Pattern p=Pattern.compile(regex);
        Matcher m=p.matcher(num);
        return m.matches();
    }

    /**
     * Posts the final request. The progress dialog cannot be cancelled, so the form cannot be used
     * until onPostExecute closes it.
     */
    private class solicitarCreditoExpressTask extends AsyncTask<String, Void, Void> {
        private ResponseSolicitudCreditoExpress respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the shared field so that onPostExecute can close it.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.enviando_solicitud));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {

                //Información a ser enviada
                JSONObject jsonObjectRequestInfo = new JSONObject();
                // Widget text is read on the background thread, so the values sent are those
                // present when the task runs.
                jsonObjectRequestInfo.put("identificacion", numDocValue.getText().toString());
                jsonObjectRequestInfo.put("tipoIdentificacion", tipoDocValue);
                jsonObjectRequestInfo.put("opcionId", opcionId);
                jsonObjectRequestInfo.put("codigoActivador", pu.getCodigoIVRActivacion());
                jsonObjectRequestInfo.put("fechaNacimiento", verificarFecha(true));
                // org.json's put removes the key when the value is null, so suscripcionId is left
                // out of the request when none was chosen.
                jsonObjectRequestInfo.put("suscripcionId", suscripcionId);
                // Spaces are removed before comparing and sending: "TELEFONO CELULAR" becomes
                // "TELEFONOCELULAR". Foreign mode sends country code, area code and number, while
                // fixed and mobile send DDN and number. A null valorElegidoContacto throws here,
                // and the catch leaves respuestaWs null.
                if(valorElegidoContacto.replace(" ", "").equalsIgnoreCase("TELEFONOEXTRANJERO") ) {

                    jsonObjectRequestInfo.put("codigoPais", codigoPaisValueContacto.getText().toString());
                    jsonObjectRequestInfo.put("codigoArea", codigoAreaValueContacto.getText().toString());
                    jsonObjectRequestInfo.put("numero", numeroValueContacto.getText().toString());
                    jsonObjectRequestInfo.put("tipoMedioContacto", valorElegidoContacto.replace(" ", ""));
                }else if (valorElegidoContacto.replace(" ", "").equalsIgnoreCase("TELEFONOFIJO") ||
                        valorElegidoContacto.replace(" ", "").equalsIgnoreCase("TELEFONOCELULAR")){

                    jsonObjectRequestInfo.put("ddn", ddnContactoValue.getText().toString());
                    jsonObjectRequestInfo.put("numero", numContactoValue.getText().toString());
                    jsonObjectRequestInfo.put("tipoMedioContacto", valorElegidoContacto.replace(" ", ""));
                }
                //Creación de la URL para consultar al WS
                StringBuilder ws = new StringBuilder();
                ws.append("https://www.ventas.example/ventas");
                ws.append("/multiproducto/enviarsolicitudmultiproducto");
                Log.d(TAG, "Conectando con el servidor: " + ws.toString());

                //Llamada al Servicio
                String json = WebServices.post(ws.toString(), jsonObjectRequestInfo.toString());

                // The anonymous TypeToken subclass keeps the generic type so that Gson can build
                // the response object.
                Type responseType = new TypeToken<ResponseSolicitudCreditoExpress>() {
                }.getType();
                // If the call or the parsing throws, respuestaWs stays null. The dialog then
                // reports that the request was not sent and keeps the form.
                respuestaWs = new Gson().fromJson(json, responseType);
            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de ValidarDocumentoTask", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Closes the progress dialog before any result dialog opens.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // The document text is parsed as an integer only for display. With comma grouping,
            // 1234567 is formatted as "1,234,567" and the commas become dots, giving "1.234.567".
            Integer documento = Integer.parseInt(numDocValue.getText().toString());
            // Crear un objeto DecimalFormat
            DecimalFormat formatter = new DecimalFormat("###,###.##");
            // Formatear el número usando el DecimalFormat
            String documentoFormateado = formatter.format(documento).replace(",", ".");

            String mensaje = "C.I Nro. " + documentoFormateado + "\n";
            String titulo = "";

            boolean limpiar = false;
            // Status OK and status ERROR both count as an answered request. Only the title
            // differs, and Aceptar clears the form. Any other status, or no response, shows
            // "Solicitud no enviada" and keeps the entered data for another try.
            if (respuestaWs != null && respuestaWs.getStatus().equalsIgnoreCase("OK")) {
                titulo = getString(R.string.solicitud_enviada);
                mensaje += respuestaWs.getMensaje();
                limpiar = true;
            } else if (respuestaWs != null && respuestaWs.getStatus().equalsIgnoreCase("ERROR")) {
                // The mensaje field takes precedence; otherwise the first entry of messages is
                // appended.
                if(respuestaWs != null && respuestaWs.getMensaje()!= null){
                    mensaje += respuestaWs.getMensaje();
                }else if (respuestaWs.getMessages() != null) {
                    mensaje += respuestaWs.getMessages()[0];
                }
                titulo = "Solicitud enviada";
                limpiar = true;
            } else {
                titulo = "Solicitud no enviada";
                // A response with an unexpected status still shows its own message when it has
                // one, and the generic retry text otherwise.
                if (respuestaWs != null) {
                    if(respuestaWs != null && respuestaWs.getMensaje()!= null){
                        mensaje += respuestaWs.getMensaje();
                    }else{
                        if(respuestaWs.getMessages() != null){
                            mensaje += respuestaWs.getMessages()[0];
                        }else{
                            mensaje += "No se pudo enviar la solicitud, por favor vuelva a intentar.";
                        }
                    }
                } else {
                    mensaje += "No se pudo enviar la solicitud, por favor vuelva a intentar.";
                }
            }

            // The dialog cannot be dismissed by touching outside, so the user must press Aceptar,
            // which decides whether the form is cleared.
            AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
            alertDialog.setTitle(titulo);
            alertDialog.setMessage(mensaje);
            alertDialog.setCanceledOnTouchOutside(false);
            if (limpiar) {
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", (dialog, which) -> {
                    limpiarPantalla();
                });
            } else {
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", (dialog, which) -> {

                });
            }
            alertDialog.show();
        }
    }

    /**
     * Looks up the subscriptions of a line number and fills the subscription spinner.
     * verificarTipoSuscripcion starts it only for a non-empty, accepted line, which keeps the
     * substring below from failing on empty text.
     */
    private class consultaNroLineaTask extends AsyncTask<String, Void, Void> {

        PDAHabilitado<SuscripcionesNroLineaMultiproducto> respuestaPda = new PDAHabilitado<>();
        boolean error = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // The field is read again on the background thread, so an edit made after pressing the
            // button is what gets sent.
            String nroLinea = numeroLineaValue.getText().toString();

            // One leading 0 is dropped: "0981123456" is sent as 981123456.
            if (nroLinea.substring(0, 1).equalsIgnoreCase("0")){
                nroLinea  = nroLinea.substring(1,nroLinea.length());
            }

            try {

                //Información a ser enviada
                JSONObject jsonObjectRequestInfo = new JSONObject();
                // parseInt limits the line number to the int range, up to 2147483647. A larger or
                // non-numeric value throws here. The exception is caught below and, like any
                // other failure, sets error.
                jsonObjectRequestInfo.put("nroLinea", Integer.parseInt(nroLinea));

                //Creación de la URL para consultar al WS
                StringBuilder ws = new StringBuilder();
                ws.append("https://www.ventas.example/ventas");
                ws.append("/multiproducto/obtenersusnrolinea");
                Log.d(TAG, "Conectando con el servidor: " + ws.toString());

                //Llamada al Servicio
                String json = WebServices.post(ws.toString(), jsonObjectRequestInfo.toString());
                System.out.println("Valor del Json "+json);
                // A null body, the literal text "null" or invalid JSON counts as a service error
                // without parsing.
                if (json != null && !json.equalsIgnoreCase("null") && Utils.isJSONValid(json)) {
                    Type responseType = new TypeToken<PDAHabilitado<SuscripcionesNroLineaMultiproducto>>() {
                    }.getType();
                    respuestaPda = new Gson().fromJson(json, responseType);
                } else
                    error = true;
            } catch (Exception e) {
                // Any failure, such as bad JSON or a timeout, counts as a service error.
                error = true;
                Log.e(TAG, "Error al obtener la respuesta ValidarCiudad", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (!error) {

                // A null result shows no message. A missing or empty list shows the "no
                // subscriptions" toast and hides the spinner.
                if (respuestaPda != null) {
                    if (respuestaPda.getLista() != null && respuestaPda.getLista().size() > 0) {
                        suscripcionesNumeroLinea = respuestaPda.getLista();

                        // A placeholder with id 0 goes to index 0 of the returned list, so spinner
                        // positions equal list indices. Installing the new adapter selects the
                        // placeholder, and the spinner listener then resets suscripcionId.
                        SuscripcionesNroLineaMultiproducto suscripcionSelect = new SuscripcionesNroLineaMultiproducto();
                        suscripcionSelect.setSuscripcion_id(0);
                        suscripcionesNumeroLinea.add(0,suscripcionSelect);

                        SuscricpionesNroLineaAdapter suscricpionesNroLineaAdapter = new SuscricpionesNroLineaAdapter(getContext(), suscripcionesNumeroLinea);
                        tipoSucripcionSpinner.setAdapter(suscricpionesNroLineaAdapter);
                        contenedorSuscripcionId.setVisibility(View.VISIBLE);
                        // Sets the mode to match the list just installed, so the spinner listener
                        // indexes the right list.
                        isNumeroLinea = true;
                    } else {
                        contenedorSuscripcionId.setVisibility(View.GONE);
                        Utils.mostrarToast("No se encontraron Suscripciones");
                    }
                }

            } else {
                Utils.mostrarToast("Error en el Servicio");
            }
        }
    }

    /**
     * Contract version of consultaNroLineaTask, with the same response checks and placeholder
     * handling. The contract text is parsed as it is, with no leading-zero step.
     */
    private class consultaNroContratoTask extends AsyncTask<String, Void, Void> {

        PDAHabilitado<SuscripcionesNroContratoMultiproducto> respuestaPda = new PDAHabilitado<>();
        boolean error = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {

                //Información a ser enviada
                JSONObject jsonObjectRequestInfo = new JSONObject();
                // A contract outside the int range or containing non-digits throws, and the catch
                // turns it into the service-error toast.
                jsonObjectRequestInfo.put("nroContrato", Integer.parseInt(contratoValue.getText().toString()));

                //Creación de la URL para consultar al WS
                StringBuilder ws = new StringBuilder();
                ws.append("https://www.ventas.example/ventas");
                ws.append("/multiproducto/obtenersusnrocontrato");
                Log.d(TAG, "Conectando con el servidor: " + ws.toString());

                //Llamada al Servicio
                String json = WebServices.post(ws.toString(), jsonObjectRequestInfo.toString());
                System.out.println("Valor del Json "+json);
                if (json != null && !json.equalsIgnoreCase("null") && Utils.isJSONValid(json)) {
                    Type responseType = new TypeToken<PDAHabilitado<SuscripcionesNroContratoMultiproducto>>() {
                    }.getType();
                    respuestaPda = new Gson().fromJson(json, responseType);
                } else
                    error = true;
            } catch (Exception e) {
                error = true;
                Log.e(TAG, "Error al obtener la respuesta ValidarCiudad", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (!error) {

                if (respuestaPda != null) {
                    if (respuestaPda.getLista() != null && respuestaPda.getLista().size() > 0) {
                        suscripcionesNumeroContrato = respuestaPda.getLista();
                        SuscripcionesNroContratoMultiproducto suscripcionSeletc = new SuscripcionesNroContratoMultiproducto();
                        suscripcionSeletc.setSuscripcionId(0);
                        suscripcionesNumeroContrato.add(0, suscripcionSeletc);
                        SuscricpionesNroContratoAdapter suscricpionesSpinerAdapter = new SuscricpionesNroContratoAdapter(getContext(), suscripcionesNumeroContrato);
                        tipoSucripcionSpinner.setAdapter(suscricpionesSpinerAdapter);
                        contenedorSuscripcionId.setVisibility(View.VISIBLE);
                        // Sets the mode to match the contract list just installed.
                        isNumeroLinea = false;
                    } else {
                        contenedorSuscripcionId.setVisibility(View.GONE);
                        Utils.mostrarToast("No se encontraron Suscripciones");
                    }
                }

            } else {
                Utils.mostrarToast("Error en el Servicio");
            }
        }
    }

    /**
     * Validates document type, number and birth date. Several can run at once, because each focus
     * change may start one, and the one that finishes last sets the icons and documentoValido.
     */
    private class ValidarDocumentoTask extends AsyncTask<String, Void, Void> {
        private RespuestaWs<String> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The consult button is replaced by the progress bar while the request runs, and
            // onPostExecute swaps them back.
            consultarButton.setVisibility(View.GONE);
            consultarProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            // Parameters come in the order document, then date, as passed by the consult button
            // and validarConsultarButton.
            String valorDocumento = params[0];
            String valorFecha = params[1];

            try {
                //Información a ser enviada
                JSONObject jsonObjectRequestInfo = new JSONObject();
                // Besides the form data, the request carries the activator code, app version and
                // stored location from PreferenceUtils. The path ends with the stored notification
                // number.
                jsonObjectRequestInfo.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                jsonObjectRequestInfo.put("version", pu.getVersionApk());
                jsonObjectRequestInfo.put("latitud", pu.getLatitud());
                jsonObjectRequestInfo.put("longitud", pu.getLongitud());
                jsonObjectRequestInfo.put("documento", valorDocumento);
                jsonObjectRequestInfo.put("tipoDocumento", tipoDocValue);
                jsonObjectRequestInfo.put("fechaNacimiento", valorFecha);
                //Creación de la URL para consultar al WS
                StringBuilder ws = new StringBuilder();
                ws.append("https://www.ventas.example/ventas");
                ws.append("/preactivacion/validardocumento/");
                ws.append(pu.getNumeroNotificacion());
                Log.d(TAG, "Conectando con el servidor: " + ws.toString());

                //Llamada al Servicio
                String json = WebServices.post(ws.toString(), jsonObjectRequestInfo.toString());

                Type responseType = new TypeToken<RespuestaWs<String>>() {
                }.getType();
                respuestaWs = new Gson().fromJson(json, responseType);
            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de ValidarDocumentoTask", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            consultarProgress.setVisibility(View.GONE);
            consultarButton.setVisibility(View.VISIBLE);

            // Only codigo "0" counts as valid. Both outcomes enable the document inputs and type
            // radios again and re-run validarButtonEnviarSolicitud.
            if (respuestaWs != null && respuestaWs.getCodigo() != null && respuestaWs.getCodigo().compareTo("0") == 0) {
                numDocValue.setEnabled(true );
                diaValue.setEnabled(true );
                mesValue.setEnabled(true );
                anhoValue.setEnabled(true );
                habilitarTipoDoc(true);
                documentoValido = true;
                // On success the section for the rest of the request is shown and the accepted
                // icons replace the rejected ones.
                contenedorActivar.setVisibility(View.VISIBLE);
                numeroDocumentoAceptado.setVisibility(View.VISIBLE);
                fechaNacimientoAceptado.setVisibility(View.VISIBLE);
                numeroDocumentoRechazado.setVisibility(View.GONE);
                fechaNacimientoRechazado.setVisibility(View.GONE);

                validarButtonEnviarSolicitud();
            } else {
                numDocValue.setEnabled(true );
                diaValue.setEnabled(true );
                mesValue.setEnabled(true );
                anhoValue.setEnabled(true );
                habilitarTipoDoc(true);
                documentoValido = false;
                numeroDocumentoAceptado.setVisibility(View.GONE);
                fechaNacimientoAceptado.setVisibility(View.GONE);
                numeroDocumentoRechazado.setVisibility(View.VISIBLE);
                fechaNacimientoRechazado.setVisibility(View.VISIBLE);
                validarButtonEnviarSolicitud();
                // Shows the server's message when it is non-empty, and a generic retry text
                // otherwise, including when there was no response at all.
                Utils.mostrarToast(respuestaWs != null && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty() ? respuestaWs.getMensaje() : "Verifique los datos introducidos y vuelva a intentar");
            }
        }
    }

    /**
     * Loads the product menu with a GET. The response must contain all three lists; tipoCambio
     * picks one of them, and a "Productos" placeholder is put in front.
     */
    private class obtenerMenuTask extends AsyncTask<String, Void, Void> {

        OpcionesMenu respuestaPdv = new OpcionesMenu();
        boolean error = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {

            try {

                StringBuilder ws = new StringBuilder();
                ws.append("https://www.ventas.example/ventas");
                ws.append("/multiproducto/obtenermenu");
                Log.d(TAG, "Conectando con el servidor: " + ws.toString());

                String json = WebServices.get(ws.toString());
                System.out.println("Valor del Json "+json);
                // The same checks as in the lookup tasks: a null body, the literal "null" or
                // invalid JSON sets error.
                if (json != null && !json.equalsIgnoreCase("null") && Utils.isJSONValid(json)) {
                    Type responseType = new TypeToken<OpcionesMenu>() {
                    }.getType();
                    respuestaPdv = new Gson().fromJson(json, responseType);
                } else
                    error = true;

            } catch (Exception e) {

                // Only a ConnectException sets error here. After other exceptions, onPostExecute
                // still reads respuestaPdv, which is then the instance created with the task.
                if (e instanceof ConnectException)
                    error = true;

                Log.e(TAG, "Error al obtener la respuesta ValidarCiudad", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // This task opens no dialog of its own, so it closes none: the shared progressDialog
            // belongs to solicitarCreditoExpressTask, which may still be running.

            if (!error) {

                // All three lists must be present, even though only the one matching tipoCambio is
                // used.
                if (respuestaPdv.getAlta() != null && respuestaPdv.getMigra() != null && respuestaPdv.getPorta()!= null) {
                    OpcionesAltaMigra ingreseProductoSpiner = new OpcionesAltaMigra();
                    Opciones descripcion = new Opciones();
                    descripcion.setDescripcion("Productos");
                    ingreseProductoSpiner.setOpcion(descripcion);
                    // The comparison ignores case, so "a" also selects the alta list.
                    if (tipoCambio.equalsIgnoreCase("A")){
                        opcionesMenu = respuestaPdv.getAlta();
                    }else if(tipoCambio.equalsIgnoreCase("M")){
                        opcionesMenu  = respuestaPdv.getMigra();
                    }else if(tipoCambio.equalsIgnoreCase("P")){
                        opcionesMenu  = respuestaPdv.getPorta();
                    }
                    // The placeholder is inserted into the list from this response, so repeated
                    // resumes do not stack placeholders.
                    opcionesMenu.add(0,ingreseProductoSpiner);
                    // The fragment can be detached by the time the answer arrives. The adapter
                    // needs a context, so the spinner is then left as it is.
                    if (getContext() != null) {

                        ProductosAdapter tipoProductoAdapter = new ProductosAdapter(getContext(), opcionesMenu);
                        tipoProductoSpinner.setAdapter(tipoProductoAdapter);

                    }
                } else {
                    Utils.mostrarToast("Error en el Servicio");
                }
            } else {
                Utils.mostrarToast("Error en el Servicio");
            }
        }
    }
}
