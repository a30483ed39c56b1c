package py.com.personal.asteriscopdv.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import py.com.personal.asteriscopdv.adapters.TipoEstructuraAdapter;
import py.com.personal.asteriscopdv.models.ComboFlow;
import py.com.personal.asteriscopdv.models.DatosBarrio;
import py.com.personal.asteriscopdv.models.HabilitarFecha;
import py.com.personal.asteriscopdv.models.PDAHabilitado;
import py.com.personal.asteriscopdv.models.Partidos;
import py.com.personal.asteriscopdv.models.ResultadoTipoEstructura;
import py.com.personal.asteriscopdv.models.SuscripcionActivaWs;
import py.com.personal.asteriscopdv.models.TipoWs;
import py.com.personal.asteriscopdv.models.WfxResponse;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

public class ActivacionHogarFragment extends Fragment {

    private static final String TAG = ActivacionHogarFragment.class.getSimpleName();

    private ProgressDialog progressDialog;
    private AppCompatActivity activity;
    private PreferenceUtils pu;

    private LinearLayout contenedorTipoEstructura;
    private LinearLayout contenedorRequiereFirma;
    private TextView barrioValue;
    private TextView ciudadValue;
    private TextView deptoValue;
    private EditText agenteValue;
    private EditText fechaReservaValue;
    private EditText coordXValue;
    private EditText coordYValue;
    private EditText nroTicketValue;
    private TextView nroTikcetLabel;
    private Switch switchRequiereFirma;
    private Spinner combosSpinnerTipoEstructura;

    private SuscripcionActivaWs susActivaElegida;
    private List<ResultadoTipoEstructura> combosListTipoEstructura;
    private TipoWs tipoSusElegido;
    private String departamento;
    private String comboIdReserva;
    private String clienteId;
    private boolean isSusActiva = false;
    private String fechaHabilitada = "";
    private Boolean bloquearFecha = false;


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
                if (respuestaPda.getLista() != null && respuestaPda != null && respuestaPda.getLista().size() > 0){
                    for (int i = 0; i < respuestaPda.getLista().size(); i++) {
                        if (mostrarDpto) {
                            deptoValue.setText(respuestaPda.getLista().get(i).getDepartamento());
                        }
                        ciudadValue.setText(respuestaPda.getLista().get(i).getCiudad());
                        barrioValue.setText(respuestaPda.getLista().get(i).getDescripcion());

                    }
                }else if(respuestaPda.getStatus() != null && (respuestaPda.getStatus() == 404 || respuestaPda.getStatus() == 500)){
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
                    if (respuestaWs.getCodigo().compareTo("26") != 0) {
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
                    switchRequiereFirma.setChecked(false);
                }else{
                    contenedorRequiereFirma.setVisibility(View.GONE);
                    switchRequiereFirma.setVisibility(View.GONE);
                }

            } else {

                if (respuestaWs != null && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty()) {
                    // Code "26" with a message shows no toast here either.
                    if (respuestaWs.getCodigo().compareTo("26") != 0) {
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
                departamento = respuestaWs.getObject().get(0).getName();
            }else {
                if (respuestaWs != null && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty()) {
                    Utils.mostrarToast(respuestaWs.getMensaje());
                }else{
                    Utils.mostrarToast(mensaje);
                }
            }
        }
    }

}
