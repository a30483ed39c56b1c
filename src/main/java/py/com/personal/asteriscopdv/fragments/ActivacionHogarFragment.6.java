package py.com.personal.asteriscopdv.fragments;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.zxing.integration.android.IntentIntegrator;
import java.util.List;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.activities.CustomScannerActivity;
import py.com.personal.asteriscopdv.activities.MapaActivity;
import py.com.personal.asteriscopdv.models.CaracteristicaVerificacionContacto;
import py.com.personal.asteriscopdv.models.NombreValorWs;
import py.com.personal.asteriscopdv.models.ResultadoEdificioShooping;
import py.com.personal.asteriscopdv.models.ResultadoTipoEstructura;
import py.com.personal.asteriscopdv.models.VerificacionContacto;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;

/**
 * Form fragment that holds coordinate entry, contract scanning, extra email dialogs and a full
 * reset of its fields and visibility state.
 */
public class ActivacionHogarFragment extends Fragment {


    private PreferenceUtils pu;
    private List<VerificacionContacto> emailList;
    private List<VerificacionContacto> correosList;
    private VerificacionContacto emailElegido;
    private List<VerificacionContacto> emailList2;
    private Spinner emailSpinner2;

    private Switch show_contacto_opcionales;

    private NombreValorWs comboElegido;

    private ResultadoTipoEstructura comboElegidoTipoEstructura = null;
    private ResultadoEdificioShooping comboElegidoEdificioShopping = null;

    private Spinner emailSpinner;
    private int vecesConsultaAgenda = 0;

    private TextView comentarioLabel;

    private EditText comentarioValue;

    private TextView nroTikcetLabel;

    private EditText nroTicketValue;
    private String nombreCalle;
    private ImageView buscarCalleAceptado;
    private ImageView buscarCalleRechazado;
    private LinearLayout contenedorCalles;
    private RelativeLayout contenedorNumeroCalle;
    private ImageView direccionDthRechazado;

    private AppCompatActivity activity;

    private ImageButton reservarFechaButton;
    private TextView fechaReservaLabel;

    private TextView fechaAsignadaLabel;
    private EditText fechaAsignadaValue;

    private RecyclerView recyclerFechas;
    private TextView franjaHorariaLabel;

    private EditText franjaHorariaValue;

    private RelativeLayout contenedorFechaAsignada;
    private RelativeLayout contenedorFranjaHoraria;

    private ImageView direccionDthAceptado;
    private EditText direccionDthValue;
    private TextView direccionDthLabel;
    private LinearLayout contenedorEmail2;
    private LinearLayout contenedorRequiereFirma;
    private TextView datosInstalacionLabel;

    private EditText coordXValue;
    private EditText coordYValue;

    private TextView deptoValue;
    private TextView ciudadValue;
    private TextView barrioValue;
    private TextView numeroCalleLabel;
    private double latitud;
    private double longitud;
    private EditText numeroCalleValue;

    private EditText estructuraValue;
    private TextView listadoEstructuraLabel;

    private Spinner combosSpinnerListadoTipoEstructura;
    private EditText direccionValue;

    private RelativeLayout contenedorContratoValue;
    private LinearLayout contenedor5Contrato;
    private LinearLayout contenedor6Combos;
    private LinearLayout contenedorEmail;
    private EditText fechaReservaValue;

    private EditText referenciasValue;
    private EditText nomMedioContactoValue;
    private EditText contratoValue;
    private EditText nomContacto1Value;
    private EditText nomContacto2Value;
    private EditText nomContacto3Value;
    private LinearLayout contenedorCalles2;

    private Button btnBuscarEstructura;

    private TextView edificioShoppingLabel;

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
        } else if (coordX.length() < 10 && Utils.isDouble(coordX)) {
            coordXValue.setError("El n\u00famero ingresado no es v\u00e1lido");
        } else if (coordY.length() < 10 && Utils.isDouble(coordY)) {
            coordYValue.setError("El n\u00famero ingresado no es v\u00e1lido");
        } else {
            // The X field is used as latitude and the Y field as longitude. The map request later
            // sends them as the same pair.
            latitud = Double.parseDouble(coordX);
            longitud = Double.parseDouble(coordY);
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

            // Request code 124 must match the one the result handler checks to read the chosen
            // location back.
            startActivityForResult(intent, 124);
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
                    emailSpinner.setSelection(correosList.size()-1);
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

}
