package py.com.personal.asteriscopdv.fragments;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.models.NombreValorWs;
import py.com.personal.asteriscopdv.models.SuscripcionActivaWs;
import py.com.personal.asteriscopdv.models.TipoWs;
import py.com.personal.asteriscopdv.models.VerificacionContacto;
import py.com.personal.asteriscopdv.utils.Utils;

/**
 * Form for a home activation. Each check shows its result only through a pair of accepted and
 * rejected icons, and the preview dialog is the step that sends the request through ActivarTask.
 */
public class ActivacionHogarFragment extends Fragment{

    /**
     * Each check has one rejected and one accepted icon. The visibility of this pair is the only
     * record of the check's result, and verificarValidacion reads it back.
     */
    private ImageView agenteRechazado,agenteAceptado,
            nomContacto1Rechazado,nomContacto1Aceptado,
            nomContacto2Rechazado,nomContacto2Aceptado,
            nomContacto3Rechazado,nomContacto3Aceptado,
            nomMedioContactoRechazado,nomMedioContactoAceptado,
            referenciasRechazado,referenciasAceptado,
            contratoRechazado,contratoAceptado,
            direccionDthRechazado,direccionDthAceptado,
            buscarCalleRechazado,buscarCalleAceptado;
    private AppCompatActivity activity;
    private TextView deptoValue,ciudadValue,barrioValue;
    private EditText diaValue, mesValue, anhoValue,
    numDocValue,contratoValue,
    nomContacto1Value,
    nomMedioContactoValue,
    nomContacto2Value,
    nomContacto3Value,
    direccionDthValue,
    coordXValue,coordYValue, // olt latitud - longitud
    direccionValue,agenteValue;
    private RadioGroup tipoDocRadioGroup;
    private RelativeLayout contenedorFechaReserva;
    private ProgressBar  agenteProgress;
    private TextView fechaReservaLabel;
    /**
     * Shown as the document type in the preview; it starts as "CI".
     */
    private String tipoDocValue = "CI";
    private boolean isSusActiva = false;

    private NombreValorWs comboElegido;
    private VerificacionContacto emailElegido,emailElegido2,telefonoElegido,
            telefono1Elegido,telefono2Elegido,telefono3Elegido;
    private TipoWs tipoSusElegido;
    private SuscripcionActivaWs susActivaElegida;
    private String codDepto,codCiudad,codBarrio,departamento;
    private boolean showProgress = false,  emailNecesario;
    /**
     * Filled in only by mostrarDialogoPreview when an email is needed, and sent as the email
     * argument of ActivarTask. When no email is needed it keeps whatever it held before.
     */
    private String correoSuscripcion = "";
    // Datos olt
    private double latitud = 0.00,longitud = 0.00;

    /**
     * Street number ranges shown in the house number dialog; a range is printed only when both of
     * its ends are greater than zero.
     */
    private int es1=0, es2=0,os1=0,os2=0,dp1=0,dp2=0;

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
            if(telefonoElegido.getTipoMedioContacto()!=null && telefonoElegido.getTipoMedioContacto().equalsIgnoreCase("TELEFONOEXTRANJERO"))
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
}
