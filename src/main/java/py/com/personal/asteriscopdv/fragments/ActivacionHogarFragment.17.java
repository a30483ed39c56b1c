package py.com.personal.asteriscopdv.fragments;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import py.com.personal.asteriscopdv.adapters.CombosAdapter;
import py.com.personal.asteriscopdv.adapters.SuscripcionesAdapter;
import py.com.personal.asteriscopdv.adapters.TipoWsAdapter;
import py.com.personal.asteriscopdv.models.NombreValorWs;
import py.com.personal.asteriscopdv.models.SuscripcionActivaWs;
import py.com.personal.asteriscopdv.models.TipoWs;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

/**
 * Screen that validates a client's document, then loads account types, subscription types, active
 * contracts and combos, each through its own AsyncTask against the ventas service. Every list goes
 * into a spinner with a placeholder at position 0.
 */
public class ActivacionHogarFragment extends Fragment {

    private static final String TAG = ActivacionHogarFragment.class.getSimpleName();

    /**
     * Field keys kept as constants. Each value is spelled exactly like its constant name.
     */
    private interface Campos {
        String DIRECCIONDTH = "DIRECCIONDTH";
        String NOMBRECALLE = "NOMBRECALLE";
        String CONTRATO = "CONTRATO";
        String AGENTE = "AGENTE";
        String REFERENCIAS = "REFERENCIAS";
        String NOMCONTACTO1 = "NOMCONTACTO1";
        String NOMCONTACTO2 = "NOMCONTACTO2";
        String NOMCONTACTO3 = "NOMCONTACTO3";
        String NOMCONTACTOMEDIOCONTACTO = "NOMCONTACTOMEDIOCONTACTO";
    }

    private PreferenceUtils pu;
    /**
     * Sent as tipoDocumento by ValidarDocumentoTask. It starts as "CI".
     */
    private String tipoDocValue = "CI";
    /**
     * Decides which email container ListarComboTask hides before it loads.
     */
    private boolean isSusActiva = false;
    /**
     * Set only by a successful ValidarDocumentoTask. ListarSusActivasTask sends it as clienteId,
     * so it is still null if that task runs before validation succeeds.
     */
    private String clienteId;
    private List<NombreValorWs> combosList;
    private List<SuscripcionActivaWs> susActivasList;
    private List<TipoWs> tipoCuentaList;
    private List<TipoWs> tipoSusList;

    private RelativeLayout contenedorConsultar;
    private RelativeLayout contenedorActivar;
    private LinearLayout contenedor2TipoCuenta;

    private EditText numDocValue;

    private EditText diaValue;
    private EditText mesValue;
    private EditText anhoValue;

    private Button consultarButton;
    private ProgressBar consultarProgress;

    private Spinner combosSpinner;
    private Button combosRetryButton;
    private ProgressBar combosProgress;

    private Spinner susActivasSpinner;
    private Button susActivasRetryButton;
    private ProgressBar susActivasProgress;

    private Spinner tipoCuentaSpinner;
    private Button tipoCuentaRetryButton;
    private ProgressBar tipoCuentaProgress;

    private Spinner tipoSusSpinner;
    private Button tipoSusRetryButton;
    private ProgressBar tipoSusProgress;

    private ImageView agenteAceptado;
    private LinearLayout contenedorEmail;
    private LinearLayout contenedorEmail2;

    /**
     * Expects args[0] as the document number and args[1] as the birth date. On success it locks
     * the inputs and starts loading account types.
     */
    private class ValidarDocumentoTask extends AsyncTask<String, Void, Void> {

        private RespuestaWs<String> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            consultarButton.setVisibility(View.GONE);
            consultarProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... args) {
            String numDocumento = args[0];
            String fechaNac = args[1];

            // Any failure while building, sending or parsing is only logged. respuestaWs then
            // stays null and onPostExecute takes the error branch.
            try {
                JSONObject jsonObject = new JSONObject();

                // String.valueOf makes the code go out as a JSON string whatever type the getter
                // returns.
                jsonObject.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                jsonObject.put("version", pu.getVersionApk());
                jsonObject.put("latitud", pu.getLatitud());
                jsonObject.put("longitud", pu.getLongitud());
                jsonObject.put("documento", numDocumento);
                jsonObject.put("tipoDocumento", tipoDocValue);
                jsonObject.put("fechaNacimiento", fechaNac);

                StringBuilder urlServicio = new StringBuilder();
                urlServicio.append("https://www.ventas.example/ventas");
                urlServicio.append("/preactivacion/validardocumento/");
                // Every endpoint in this fragment ends with the notification number as its last
                // path segment.
                urlServicio.append(pu.getNumeroNotificacion());

                Log.d(TAG, "Conectando con el servidor: " + urlServicio.toString());

                String respuestaJson = WebServices.post(urlServicio.toString(), jsonObject.toString());

                Gson gson = new Gson();
                TypeToken<RespuestaWs<String>> typeToken = new TypeToken<RespuestaWs<String>>() {
                };
                respuestaWs = gson.fromJson(respuestaJson, typeToken.getType());

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de ValidarDocumentoTask", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void respuesta) {
            super.onPostExecute(respuesta);

            consultarProgress.setVisibility(View.GONE);
            consultarButton.setVisibility(View.VISIBLE);

            // Success means codigo is exactly "0". A missing response or a null code counts as
            // failure.
            if (respuestaWs != null && respuestaWs.getCodigo() != null && respuestaWs.getCodigo().compareTo("0") == 0) {

                // Kept for the later active-contracts request.
                clienteId = respuestaWs.getObject();

                // Locking the document, birth date and document type keeps the shown values
                // matching the clienteId just obtained for them.
                contenedorConsultar.setVisibility(View.GONE);
                numDocValue.setEnabled(false);
                diaValue.setEnabled(false);
                mesValue.setEnabled(false);
                anhoValue.setEnabled(false);
                habilitarTipoDoc(false);
                contenedor2TipoCuenta.setVisibility(View.VISIBLE);
                contenedorActivar.setVisibility(View.VISIBLE);
                agenteAceptado.setVisibility(View.GONE);

                // Account types are requested only after validation succeeds, so this call is what
                // moves the flow forward.
                new ListarTipoCuentasTask().execute();

            } else {
                // The inputs are re-enabled so the user can correct them and try again.
                contenedor2TipoCuenta.setVisibility(View.GONE);
                numDocValue.setEnabled(true);
                diaValue.setEnabled(true);
                mesValue.setEnabled(true);
                anhoValue.setEnabled(true);
                habilitarTipoDoc(true);

                // Shown when there is no response or the server message is null or empty.
                String mensajeError = "Verifique los datos introducidos y vuelva a intentar";

                if (respuestaWs != null
                        && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty()) {
                    mensajeError = respuestaWs.getMensaje();
                }

                Utils.mostrarToast(mensajeError);
            }
        }
    }

    private class ListarTipoCuentasTask extends AsyncTask<String, Void, Void> {

        private RespuestaWs<List<TipoWs>> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the adapter and hiding the spinner while loading means an option from an
            // earlier load can't be picked.
            tipoCuentaSpinner.setVisibility(View.GONE);
            tipoCuentaSpinner.setAdapter(null);
            tipoCuentaProgress.setVisibility(View.VISIBLE);
            tipoCuentaRetryButton.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... args) {
            try {

                StringBuilder urlServicio = new StringBuilder();
                urlServicio.append("https://www.ventas.example/ventas");
                urlServicio.append("/preactivacion/obtenertiposcuentas/");
                urlServicio.append(pu.getNumeroNotificacion());

                Log.d(TAG, "Conectando con el servidor: " + urlServicio.toString());

                String respuestaJson = WebServices.get(urlServicio.toString());

                Gson gson = new Gson();
                TypeToken<RespuestaWs<List<TipoWs>>> typeToken = new TypeToken<RespuestaWs<List<TipoWs>>>() {
                };
                respuestaWs = gson.fromJson(respuestaJson, typeToken.getType());

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de ListarTipoCuentasTask", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void respuesta) {
            super.onPostExecute(respuesta);

            tipoCuentaProgress.setVisibility(View.GONE);

            if (respuestaWs != null && respuestaWs.getCodigo() != null && respuestaWs.getCodigo().compareTo("0") == 0) {
                // The placeholder gets an empty especificacionId, so position 0 never carries a
                // real account type id.
                TipoWs elige = new TipoWs();
                elige.setDescripcion("Elija un tipo de cuenta");
                elige.setEspecificacionId("");

                tipoCuentaList = respuestaWs.getObject();
                // Inserts into the list Gson built, which is a mutable ArrayList.
                tipoCuentaList.add(0, elige);

                TipoWsAdapter adapter = new TipoWsAdapter(getActivity(), tipoCuentaList);
                tipoCuentaSpinner.setAdapter(adapter);
                tipoCuentaSpinner.setVisibility(View.VISIBLE);

            } else {
                String mensajeError = "Error al obtener la lista de tipos de cuenta, vuelva a intentar";
                if (respuestaWs != null && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty()) {
                    mensajeError = respuestaWs.getMensaje();
                }
                Utils.mostrarToast(mensajeError);
                // The retry button appears only after a failure. onPreExecute hides it again on
                // the next attempt.
                tipoCuentaRetryButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ListarTipoSusTask extends AsyncTask<String, Void, Void> {

        private RespuestaWs<List<TipoWs>> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tipoSusSpinner.setVisibility(View.GONE);
            tipoSusSpinner.setAdapter(null);
            tipoSusProgress.setVisibility(View.VISIBLE);
            tipoSusRetryButton.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                // params[0] is the especificacionId used to filter subscription types.
                String especificacionId = params[0];

                StringBuilder urlServicio = new StringBuilder();
                urlServicio.append("https://www.ventas.example/ventas");
                urlServicio.append("/preactivacion/tipossuscripciones/");
                urlServicio.append(pu.getNumeroNotificacion());

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                jsonObject.put("version", pu.getVersionApk());
                jsonObject.put("latitud", pu.getLatitud());
                jsonObject.put("longitud", pu.getLongitud());
                jsonObject.put("especificacionId", especificacionId);

                Log.d(TAG, "Conectando con el servidor: " + urlServicio.toString());

                String respuestaJson = WebServices.post(urlServicio.toString(), jsonObject.toString());

                Gson gson = new Gson();
                TypeToken<RespuestaWs<List<TipoWs>>> typeToken = new TypeToken<RespuestaWs<List<TipoWs>>>() {
                };
                respuestaWs = gson.fromJson(respuestaJson, typeToken.getType());

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de ListarTipoSusTask", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void respuesta) {
            super.onPostExecute(respuesta);

            tipoSusProgress.setVisibility(View.GONE);

            if (respuestaWs != null && respuestaWs.getCodigo() != null && respuestaWs.getCodigo().compareTo("0") == 0) {
                // The same placeholder rule applies here: position 0 has an empty
                // especificacionId.
                TipoWs elige = new TipoWs();
                elige.setDescripcion("Elija un tipo de suscripción");
                elige.setEspecificacionId("");

                tipoSusList = respuestaWs.getObject();
                tipoSusList.add(0, elige);

                TipoWsAdapter adapter = new TipoWsAdapter(getActivity(), tipoSusList);
                tipoSusSpinner.setAdapter(adapter);
                tipoSusSpinner.setVisibility(View.VISIBLE);

            } else {
                String mensajeError = "Error al obtener la lista de tipos de suscripciones, vuelva a intentar";
                if (respuestaWs != null && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty()) {
                    mensajeError = respuestaWs.getMensaje();
                }
                Utils.mostrarToast(mensajeError);
                tipoSusRetryButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ListarSusActivasTask extends AsyncTask<String, Void, Void> {

        private RespuestaWs<List<SuscripcionActivaWs>> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            susActivasSpinner.setVisibility(View.GONE);
            susActivasSpinner.setAdapter(null);
            susActivasProgress.setVisibility(View.VISIBLE);
            susActivasRetryButton.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                // params[0] is the especificacionId. The request also sends the clienteId from
                // document validation.
                String especificacionId = params[0];

                StringBuilder urlServicio = new StringBuilder();
                urlServicio.append("https://www.ventas.example/ventas");
                urlServicio.append("/preactivacion/suscripcionesactivas/");
                urlServicio.append(pu.getNumeroNotificacion());

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                jsonObject.put("version", pu.getVersionApk());
                jsonObject.put("latitud", pu.getLatitud());
                jsonObject.put("longitud", pu.getLongitud());
                jsonObject.put("especificacionId", especificacionId);
                jsonObject.put("clienteId", clienteId);

                Log.d(TAG, "Conectando con el servidor: " + urlServicio.toString());

                String respuestaJson = WebServices.post(urlServicio.toString(), jsonObject.toString());

                Gson gson = new Gson();
                TypeToken<RespuestaWs<List<SuscripcionActivaWs>>> typeToken = new TypeToken<RespuestaWs<List<SuscripcionActivaWs>>>() {
                };
                respuestaWs = gson.fromJson(respuestaJson, typeToken.getType());

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de ListarSusActivasTask", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void respuesta) {
            super.onPostExecute(respuesta);

            susActivasProgress.setVisibility(View.GONE);

            if (respuestaWs != null && respuestaWs.getCodigo() != null && respuestaWs.getCodigo().compareTo("0") == 0) {
                SuscripcionActivaWs elige = new SuscripcionActivaWs();

                // A null or empty list still counts as success. A fresh list then holds only the
                // placeholder, labelled "Sin contratos activos".
                if (respuestaWs.getObject() != null && !respuestaWs.getObject().isEmpty()) {
                    // For contracts the placeholder text is stored in contratoId.
                    elige.setContratoId("Elija un contrato");
                    susActivasList = respuestaWs.getObject();
                } else {
                    elige.setContratoId("Sin contratos activos");
                    susActivasList = new ArrayList<>();
                }

                // An empty suscripcionId marks the placeholder entry.
                elige.setSuscripcionId("");

                susActivasList.add(0, elige);

                SuscripcionesAdapter adapter = new SuscripcionesAdapter(getActivity(), susActivasList);
                susActivasSpinner.setAdapter(adapter);
                susActivasSpinner.setVisibility(View.VISIBLE);

            } else {
                String mensajeError = "Error al obtener la lista de contratos activos, vuelva a intentar";
                if (respuestaWs != null && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty()) {
                    mensajeError = respuestaWs.getMensaje();
                }
                Utils.mostrarToast(mensajeError);
                susActivasRetryButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ListarComboTask extends AsyncTask<String, Void, Void> {

        private RespuestaWs<List<NombreValorWs>> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            combosSpinner.setVisibility(View.GONE);
            combosSpinner.setAdapter(null);
            combosProgress.setVisibility(View.VISIBLE);
            combosRetryButton.setVisibility(View.GONE);

            // Only one email container is hidden, chosen by isSusActiva. The other keeps whatever
            // visibility it had.
            if (isSusActiva) {
                contenedorEmail.setVisibility(View.GONE);
            } else {
                contenedorEmail2.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                String especificacionId = params[0];
                // params[1] is the suscripcionId. Both ids are sent as given.
                String suscripcionId = params[1];

                StringBuilder urlServicio = new StringBuilder();
                urlServicio.append("https://www.ventas.example/ventas");
                urlServicio.append("/preactivacion/listacombos/");
                urlServicio.append(pu.getNumeroNotificacion());

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                jsonObject.put("version", pu.getVersionApk());
                jsonObject.put("latitud", pu.getLatitud());
                jsonObject.put("longitud", pu.getLongitud());
                jsonObject.put("especificacionId", especificacionId);
                jsonObject.put("suscripcionId", suscripcionId);

                Log.d(TAG, "Conectando con el servidor: " + urlServicio.toString());

                String respuestaJson = WebServices.post(urlServicio.toString(), jsonObject.toString());

                Gson gson = new Gson();
                TypeToken<RespuestaWs<List<NombreValorWs>>> typeToken = new TypeToken<RespuestaWs<List<NombreValorWs>>>() {
                };
                respuestaWs = gson.fromJson(respuestaJson, typeToken.getType());

            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta de ListarComboTask", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void respuesta) {
            super.onPostExecute(respuesta);

            combosProgress.setVisibility(View.GONE);

            // Unlike the other lists, a null object counts as failure here, so the insert below
            // never runs on null.
            if (respuestaWs != null && respuestaWs.getCodigo() != null && respuestaWs.getObject() != null &&
                    respuestaWs.getCodigo().compareTo("0") == 0) {

                NombreValorWs elige = new NombreValorWs();
                // Here the label goes in valor and nombre is left empty, the reverse of the TipoWs
                // placeholders.
                elige.setValor("Elija un combo");
                elige.setNombre("");

                combosList = respuestaWs.getObject();
                combosList.add(0, elige);

                CombosAdapter adapter = new CombosAdapter(getActivity(), combosList);
                combosSpinner.setAdapter(adapter);
                combosSpinner.setVisibility(View.VISIBLE);
            } else {
                String mensajeError = "Error al obtener la lista de combos, vuelva a intentar";
                if (respuestaWs != null && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty()) {
                    mensajeError = respuestaWs.getMensaje();
                }
                Utils.mostrarToast(mensajeError);
                combosRetryButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
