package py.com.personal.asteriscopdv.fragments;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.adapters.VerificacionAdapter;
import py.com.personal.asteriscopdv.handlers.OnCompleteAsyncHandler;
import py.com.personal.asteriscopdv.models.CaracteristicaVerificacionContacto;
import py.com.personal.asteriscopdv.models.DatosCoordsWs;
import py.com.personal.asteriscopdv.models.PDAHabilitado;
import py.com.personal.asteriscopdv.models.VerificacionContacto;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

// Background tasks that validate the contract and agent, look up geolocation,
// list contact emails and check the selected combo, and then update the screen
// with their results.
public class ActivacionHogarFragment extends Fragment {
    private static final String TAG = ActivacionHogarFragment.class.getSimpleName();

    private AppCompatActivity activity;
    private PreferenceUtils pu;

    // Flags
    private boolean isSusActiva = false;
    /**
     * Set by VerificarComboTask. It stays false until a successful check reports that an email is
     * required.
     */
    private boolean emailNecesario;

    private LinearLayout contenedorEmail;
    private LinearLayout contenedorEmail2;
    private ProgressBar emailProgress;
    private ProgressBar emailProgress2;
    private Spinner emailSpinner;
    private Spinner emailSpinner2;
    private RelativeLayout contenedorEmailSpinner;
    private RelativeLayout contenedorEmailSpinner2;
    private Button emailRetryButton;
    private Button emailRetryButton2;
    /**
     * Element 0 is always a row added on the client, either the prompt or the empty-list notice,
     * never a service entry.
     */
    private List<VerificacionContacto> emailList;
    private List<VerificacionContacto> emailList2;

    private ProgressBar contratoProgress;
    private ImageView contratoRechazado;

    private EditText coordXValue;
    private EditText coordYValue;
    private TextView deptoValue;
    private TextView ciudadValue;
    private TextView barrioValue;

    private TextView direccionDthLabel;
    private EditText direccionDthValue;

    private TextView fechaReservaLabel;
    private EditText fechaReservaValue;
    private ImageButton reservarFechaButton;

    private String clienteId;
    private String codDepto;
    private String codCiudad;
    private String codBarrio;

    /**
     * Lists the client's CORREO contacts and fills one of the two spinners. params[0] is the
     * client id.
     */
    private class ListarEmailTask extends AsyncTask<String, Void, Void> {

        /**
         * Stays null if the request or parsing fails.
         */
        private PDAHabilitado<VerificacionContacto> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // isSusActiva selects which of the two parallel email widget sets, plain or suffixed
            // with 2, this task drives. It is read again in onPostExecute, so changing it while
            // the task runs would split the updates across both sets.
            if (isSusActiva) {
                emailSpinner.setAdapter(null);
                emailProgress.setVisibility(View.VISIBLE);
                emailRetryButton.setVisibility(View.GONE);
                contenedorEmailSpinner.setVisibility(View.GONE);
            } else {
                emailSpinner2.setAdapter(null);
                emailProgress2.setVisibility(View.VISIBLE);
                emailRetryButton2.setVisibility(View.GONE);
                contenedorEmailSpinner2.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String clienteId = params[0];

                final StringBuilder urlBuilder = new StringBuilder("https://api.example/pdv");
                urlBuilder.append("/verifiacion-contacto/listar");

                JSONObject input = new JSONObject();
                input.put("clienteId", clienteId);
                input.put("clase", "CORREO");
                input.put("esLanzarVerificacion", false);
                input.put("esMcVerificado", false);

                Log.d(TAG, "Conectando con el servidor: " + urlBuilder.toString());
                String response = WebServices.post(urlBuilder.toString(), input.toString());

                // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
                // VerificacionContacto elements instead of generic maps.
                Type type = new TypeToken<PDAHabilitado<VerificacionContacto>>(){}.getType();
                Gson gson = new Gson();
                respuestaWs = gson.fromJson(response, type);
            }

            catch (Exception e) {
                // Any failure, including a missing parameter, leaves respuestaWs null, which
                // onPostExecute handles as an error.
                Log.e(TAG, "Error al obtener la respuesta de listarCorreosTask", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (isSusActiva) {
                emailProgress.setVisibility(View.GONE);
            } else {
                emailProgress2.setVisibility(View.GONE);
            }

            if (respuestaWs != null && respuestaWs.getLista() != null && !respuestaWs.getLista().isEmpty()) {
                if (isSusActiva) {
                    VerificacionContacto correo = new VerificacionContacto();
                    CaracteristicaVerificacionContacto tmp = new CaracteristicaVerificacionContacto();
                    tmp.setDdn("Elija un telefono");
                    tmp.setNumero("");
                    tmp.setCorreo("Elija un correo");
                    correo.setCaracteristicas(tmp);
                    emailList = respuestaWs.getLista();
                    // Inserting at index 0 shifts the service's entries to index 1 onward, and the
                    // response list itself is modified. Position 0 is always the prompt row, not a
                    // real address.
                    emailList.add(0, correo);
                    VerificacionAdapter adapter = new VerificacionAdapter(ActivacionHogarFragment.this.getActivity(),
                            emailList, false);
                    emailSpinner.setAdapter(adapter);
                    contenedorEmailSpinner.setVisibility(View.VISIBLE);
                } else {
                    VerificacionContacto correo = new VerificacionContacto();
                    CaracteristicaVerificacionContacto tmp = new CaracteristicaVerificacionContacto();
                    tmp.setDdn("Elija un telefono");
                    tmp.setNumero("");
                    tmp.setCorreo("Elija un correo");
                    correo.setCaracteristicas(tmp);
                    emailList2 = respuestaWs.getLista();
                    emailList2.add(0, correo);
                    VerificacionAdapter adapter = new VerificacionAdapter(ActivacionHogarFragment.this.getActivity(),
                            emailList2, false);
                    emailSpinner2.setAdapter(adapter);
                    contenedorEmailSpinner2.setVisibility(View.VISIBLE);
                }
            } else {
                // Reached when the response, its list, or the list's contents are missing. Only an
                // explicit total of zero counts as an empty result. A missing total or a null
                // response falls through to the error toast and retry button.
                if (respuestaWs != null && respuestaWs.getTotalDatos() != null
                        && respuestaWs.getTotalDatos() == 0) {
                    if (isSusActiva) {
                        VerificacionContacto correo = new VerificacionContacto();
                        CaracteristicaVerificacionContacto tmp = new CaracteristicaVerificacionContacto();
                        tmp.setDdn(" ");
                        tmp.setNumero("");
                        tmp.setCorreo("Listado vacio...");
                        correo.setCaracteristicas(tmp);
                        // A new list is built because the response list may be null here. Its
                        // single row only tells the user there is nothing to choose.
                        emailList = new ArrayList<>();
                        emailList.add(0, correo);
                        VerificacionAdapter adapter = new VerificacionAdapter(ActivacionHogarFragment.this.getActivity(),
                                emailList, false);
                        emailSpinner.setAdapter(adapter);
                        contenedorEmailSpinner.setVisibility(View.VISIBLE);
                    } else {
                        VerificacionContacto correo = new VerificacionContacto();
                        CaracteristicaVerificacionContacto tmp = new CaracteristicaVerificacionContacto();
                        tmp.setDdn(" ");
                        tmp.setNumero("");
                        tmp.setCorreo("Listado vacio...");
                        correo.setCaracteristicas(tmp);
                        emailList2 = new ArrayList<>();
                        emailList2.add(0, correo);
                        VerificacionAdapter adapter = new VerificacionAdapter(ActivacionHogarFragment.this.getActivity(),
                                emailList2, false);
                        emailSpinner2.setAdapter(adapter);
                        contenedorEmailSpinner2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isSusActiva) {
                        Utils.mostrarToast("Error al obtener la lista de correos, vuelva a intentar");
                        emailRetryButton.setVisibility(View.VISIBLE);
                    } else {
                        // Mostrar error
                        Utils.mostrarToast("Error al obtener la lista de correos, vuelva a intentar");
                        emailRetryButton2.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * params[0] is the latitude and params[1] the longitude, both sent as strings.
     */
    private class ObtenerGeoTask extends AsyncTask<String, Void, Void> {

        private RespuestaWs<DatosCoordsWs> respuestaWs;

        @Override
        protected Void doInBackground(String... params) {
            try {
                String latitud = params[0];
                String longitud = params[1];

                final StringBuilder urlBuilder = new StringBuilder("https://api.example/pdv");
                urlBuilder.append("/preactivacion/obtenergeolocalizacion");

                // Datos a enviar en la peticion
                JSONObject input = new JSONObject();
                input.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                input.put("version", pu.getVersionApk());
                input.put("latitud", latitud);
                input.put("longitud", longitud);

                // Print URL
                Log.d(TAG, "Conectando con el servidor: " + urlBuilder.toString());

                String response = WebServices.post(urlBuilder.toString(),
                        input.toString());

                Type type = new TypeToken<RespuestaWs<DatosCoordsWs>>(){}.getType();
                Gson gson = new Gson();

                respuestaWs = gson.fromJson(response, type);
            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de ObtenerGeoTask", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Success requires a code of exactly "0" and a non-null payload. Anything else clears
            // the location texts and tags and hides the DTH address.
            if (respuestaWs != null && respuestaWs.getCodigo() != null
                    && respuestaWs.getCodigo().compareTo("0") == 0 &&
                    respuestaWs.getObject() != null) {
                // Limpiar errores
                coordXValue.setError(null);
                coordYValue.setError(null);

                // Obtener los datos de localizacion devueltos por el servicio
                DatosCoordsWs obj = respuestaWs.getObject();

                deptoValue.setTag(obj.getCodigo_departamento());
                ciudadValue.setTag(obj.getCodigo_distrito());
                barrioValue.setTag(obj.getCodigo_localidad());

                codDepto = obj.getCodigo_departamento();
                codCiudad = obj.getCodigo_distrito();
                codBarrio = obj.getCodigo_localidad();

                // Hacer visible la direccion de DTH
                direccionDthLabel.setVisibility(View.VISIBLE);
                direccionDthValue.setVisibility(View.VISIBLE);

                fechaReservaLabel.setVisibility(View.VISIBLE);
                fechaReservaValue.setVisibility(View.VISIBLE);
                reservarFechaButton.setVisibility(View.VISIBLE);

                // Obtener el barrio
                obtenerBarrioTask task = new obtenerBarrioTask();
                // Arguments go in barrio, ciudad, depto order, the reverse of the order they were
                // read.
                task.execute(codBarrio, codCiudad, codDepto, "S");


            } else {
                // Limpiar la ubicacion y ocultar la direccion de DTH
                deptoValue.setText("");
                deptoValue.setTag("");
                ciudadValue.setText("");
                ciudadValue.setTag("");
                direccionDthLabel.setVisibility(View.GONE);
                direccionDthValue.setVisibility(View.GONE);

                barrioValue.setText("");
                barrioValue.setTag("");

                // Mostrar error
                Utils.mostrarToast((respuestaWs != null && respuestaWs.getMensaje() != null &&
                        !respuestaWs.getMensaje().isEmpty()) ? respuestaWs.getMensaje() :
                        "Error al obtener la geolocalización, revise las coordenadas y vuelva a intentar");

                if (isSusActiva) {
                    emailRetryButton.setVisibility(View.VISIBLE);
                } else {
                    emailRetryButton2.setVisibility(View.VISIBLE);
                }
            }

            // Activar el boton, si corresponde
            validarActivarButton();
        }

    }

    /**
     * Params are contract, agent and specification id, in that order.
     */
    private class ValidarContratoTask extends AsyncTask<String, Void, Void> {

        private RespuestaWs respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Mientras se valida el contrato se marca como no validado
            setearValidacion("CONTRATO", false, false);
            contratoProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String contrato = params[0];
                String agente = params[1];
                String especificacionId = params[2];

                final StringBuilder urlBuilder = new StringBuilder("https://api.example/pdv");
                urlBuilder.append("/preactivacion/validarcontrato");

                JSONObject input = new JSONObject();
                input.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                input.put("telefono", pu.getNumeroNotificacion());
                input.put("version", pu.getVersionApk());
                input.put("latitud", pu.getLatitud());
                input.put("longitud", pu.getLongitud());
                input.put("agente", agente);
                input.put("contrato", contrato);
                input.put("especificacionId", especificacionId);

                Log.d(TAG, "Conectando con el servidor: " + urlBuilder.toString());
                String response = WebServices.post(urlBuilder.toString(), input.toString());

                // Raw type: only codigo and mensaje are read from this response.
                Type type = new TypeToken<RespuestaWs>(){}.getType();
                Gson gson = new Gson();
                respuestaWs = gson.fromJson(response, type);
            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // INVISIBLE rather than GONE keeps the progress bar's space, so the layout does not
            // shift when it hides.
            contratoProgress.setVisibility(View.INVISIBLE);

            // compareTo("0") == 0 holds only when the code equals "0" exactly.
            if (respuestaWs != null && respuestaWs.getCodigo() != null &&
                    respuestaWs.getCodigo().compareTo("0") == 0) {
                setearValidacion("CONTRATO", true, false);
            } else {
                // The generic failure text is used unless the service sent a message. A non-null
                // empty message still replaces it, unlike the toasts in the other tasks.
                String mensaje = activity.getResources().getString(R.string.dialog_fallo_respuesta);
                setearValidacion("CONTRATO", false, true);

                if (respuestaWs != null && respuestaWs.getMensaje() != null) {
                    mensaje = respuestaWs.getMensaje();
                }

                mostrarMensajeErrorValidacion(contratoRechazado, mensaje);
            }

            // Activar el boton solo si corresponde
            validarActivarButton();
        }

    }

    /**
     * params[0] is the combo id. The result decides whether an email must be chosen.
     */
    private class VerificarComboTask extends AsyncTask<String, Void, Void> {

        private RespuestaWs<Boolean> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Resetear los datos del dialogo para nuevas consultas
            if (isSusActiva) {
                // Clears the previous combo's email state so a failed or negative check leaves no
                // old addresses on screen.
                contenedorEmail.setVisibility(View.GONE);
                emailSpinner.setAdapter(null);
                emailProgress.setVisibility(View.GONE);
                emailRetryButton.setVisibility(View.GONE);
                contenedorEmailSpinner.setVisibility(View.GONE);
            } else {
                contenedorEmail2.setVisibility(View.GONE);
                emailSpinner2.setAdapter(null);
                emailProgress2.setVisibility(View.GONE);
                emailRetryButton2.setVisibility(View.GONE);
                contenedorEmailSpinner2.setVisibility(View.GONE);
            }

            // Reset before the request. It becomes true only on a "0" response whose payload is
            // true, so a failed check leaves email not required.
            emailNecesario = false;
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String comboId = params[0];

                final StringBuilder urlBuilder = new StringBuilder("https://api.example/pdv");
                urlBuilder.append("/preactivacion/verificarcomboflow");
                urlBuilder.append("/");
                // The notification number travels as a URL path segment here rather than as a body
                // field.
                urlBuilder.append(pu.getNumeroNotificacion());

                // Datos a enviar en la peticion
                JSONObject input = new JSONObject();
                input.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                input.put("version", pu.getVersionApk());
                input.put("latitud", pu.getLatitud());
                input.put("longitud", pu.getLongitud());
                input.put("comboId", comboId);

                // Print URL
                Log.d(TAG, "Conectando con el servidor: " + urlBuilder.toString());

                String response = WebServices.post(urlBuilder.toString(),
                        input.toString());

                Type type = new TypeToken<RespuestaWs<Boolean>>(){}.getType();
                Gson gson = new Gson();

                respuestaWs = gson.fromJson(response, type);
            }

            catch (Exception e) {
                Log.e(TAG, "Error al verificar el combo elegido", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Comprobar la respuesta
            if (respuestaWs != null && respuestaWs.getCodigo() != null &&
                    respuestaWs.getCodigo().compareTo("0") == 0) {
                // Para saber si mostrar los campos de correo o no
                emailNecesario = respuestaWs.getObject();

                // Only the container matching isSusActiva is shown and the other is hidden, so at
                // most one email block is visible.
                if (emailNecesario) {
                    if (isSusActiva) {
                        // Mostrar el contenedor de correo correspondiente
                        contenedorEmail.setVisibility(View.VISIBLE);
                        contenedorEmail2.setVisibility(View.GONE);
                    } else {
                        contenedorEmail2.setVisibility(View.VISIBLE);
                        contenedorEmail.setVisibility(View.GONE);
                    }

                    // Listar correos
                    ListarEmailTask task = new ListarEmailTask();
                    // clienteId is read from the field when this line runs, so it must be set
                    // before the combo check completes.
                    task.execute(clienteId);
                } else {
                    contenedorEmail.setVisibility(View.GONE); contenedorEmail2.setVisibility(View.GONE);
                }
            } else {
                // Mostrar el error al usuario
                Utils.mostrarToast(((respuestaWs != null && respuestaWs.getMensaje() != null &&
                        !respuestaWs.getMensaje().isEmpty()) ? respuestaWs.getMensaje() :
                        "Error al verificar el combo elegido, vuelva a intentar"));
            }

            // Activar el boton, si corresponde
            validarActivarButton();
        }

    }

    /**
     * Static nested class, so it holds no reference to the fragment. It builds its own
     * PreferenceUtils and reports only through the handler passed in.
     */
    private static class ValidarAgenteTask extends AsyncTask<String, Void, RespuestaWs> {

        OnCompleteAsyncHandler<RespuestaWs> handler;

        ValidarAgenteTask(OnCompleteAsyncHandler<RespuestaWs> handler) {
            this.handler = handler;
        }

        @Override
        protected RespuestaWs doInBackground(String... params) {
            try {
                String agente = params[0];

                PreferenceUtils pu = new PreferenceUtils();

                JSONObject input = new JSONObject();
                input.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                input.put("version", pu.getVersionApk());
                input.put("latitud", pu.getLatitud());
                input.put("longitud", pu.getLongitud());
                input.put("telefono", pu.getNumeroNotificacion());
                input.put("agente", agente);

                StringBuilder urlBuilder = new StringBuilder("https://api.example/pdv");
                urlBuilder.append("/ventas/activacion/validaragente");

                Log.d(TAG, "Conectando con el servidor: " + urlBuilder.toString());
                String response = WebServices.post(urlBuilder.toString(),
                        input.toString());

                Type type = new TypeToken<RespuestaWs>(){}.getType();
                Gson gson = new Gson();
                return gson.fromJson(response, type);
            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta ValidarAgente", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(RespuestaWs result) {
            super.onPostExecute(result);

            // The handler receives null when the request or parsing throws, so callers must treat
            // null as a failed validation.
            handler.onComplete(result);
        }
    }

}
