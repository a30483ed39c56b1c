package py.com.personal.asteriscopdv.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.models.ResultadoEdificioShooping;
import py.com.personal.asteriscopdv.models.ResultadoTipoEstructura;
import py.com.personal.asteriscopdv.models.SuscripcionActivaWs;
import py.com.personal.asteriscopdv.models.VerificacionContacto;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

/**
 * Modulo de Activacion Hogar.
 */


public class ActivacionHogarFragment extends Fragment {

    private static final String TAG = ActivacionHogarFragment.class.getSimpleName();

    private AppCompatActivity activity;

    private ProgressDialog progressDialog;

    private PreferenceUtils pu;

    private SuscripcionActivaWs susActivaElegida;

    private int opcionIdValue;

    private String intervaloTiempoValue;

    private Switch switchRequiereFirma;

    /**
     * Document type defaults to "CI" and is always sent as tipoDocumento.
     */
    private String tipoDocValue = "CI";

    /**
     * Stays null until the user picks a structure type, and while null no address data is sent.
     */
    private ResultadoTipoEstructura comboElegidoTipoEstructura = null;

    private ResultadoEdificioShooping comboElegidoEdificioShopping = null;

    /**
     * Chooses between the DTH address field and the street names as the address source.
     */
    private boolean esDth = false;

    /**
     * Each selected phone may be null. Null ones are sent as empty strings, except in nroContacto.
     */
    private VerificacionContacto telefono1Elegido;

    private VerificacionContacto telefono2Elegido;

    private VerificacionContacto telefono3Elegido;

    private VerificacionContacto telefonoElegido;

    private VerificacionContacto correoElegido;

    /**
     * These start empty rather than null, so string concatenation and the isEmpty checks never see
     * null.
     */
    private String callePrincipal = "";

    private String callesTransversales = "";

    private String numeroCasa = "";

    private EditText numeroCalleValue;

    private EditText direccionDthValue;

    private EditText nomMedioContactoValue;

    private EditText referenciasValue;

    private EditText fechaAsignadaValue;

    private EditText franjaHorariaValue;

    private EditText nroTicketValue;

    private EditText comentarioValue;

    /**
     * Sends the pre-activation request off the main thread and reports the outcome in a dialog.
     */
    private class ActivarTask extends AsyncTask<String, Void, Void> {

        private RespuestaWs respuestaWs;

        private ProgressDialog progressDialog;

        private int nroCalle;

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

}
