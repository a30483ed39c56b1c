/*
 * Builds a form for a financial wallet service from server data, checks a typed number with a
 * second server call, and hands the filled parameters to ConfirmServBilleFragment. When created,
 * the fragment starts ObtenerFormularioTask, which posts user and service data and receives a
 * RespuestaEnvios. Its result callback adds inputs for parameters 89, 90 and 91 to the container
 * views that onCreateView assigned. VerificarLineaTask runs from the verify button, and its "true"
 * or "false" reply decides whether the 91 input appears next to the 90 input. The submit button
 * copies the typed text into mRespuesta's parameters and opens the confirmation fragment, so the
 * tasks and listeners share mRespuesta, pedirPIN and the view fields.
 */
package py.com.personal.asteriscopdv.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.models.ParametroFinanciero;
import py.com.personal.asteriscopdv.models.UsuarioInfo;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaEnvios;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

/**
 * Holds both the views built at run time and the server replies, so the async tasks and click
 * listeners talk to each other only through these instance fields.
 */
public class RetirosServicioBilleteraFragment extends Fragment {

    private static final String TAG = RetirosServicioBilleteraFragment.class.getSimpleName();
    /**
     * Kept across onCreateView calls so the inputs that ObtenerFormularioTask added, and any text
     * typed into them, stay when the fragment is shown again.
     */
    private View view;
    private PreferenceUtils pu;
    private RelativeLayout contenedorProgressBar;
    private LinearLayout contenedorBotonFormulario;
    private LinearLayout contenedorFormulario;
    private EditText destinoNumeroEView;
    private EditText montoEView;
    private EditText pinEView;
    private TextView pinTView;
    private TextView montoTView;
    private Button verificarBtn;
    private Button solicitarBtn;

    private ScrollView scrollView;
    /**
     * Reply of the parameters call. Its parameter list drives which inputs are built, and the same
     * object gets the typed values and is passed as the "respuesta" parcelable.
     */
    private RespuestaEnvios mRespuesta;
    /**
     * Written on the background thread by VerificarLineaTask and read in its onPostExecute.
     */
    private RespuestaWs respuestaWs;
    /**
     * Becomes true only when verification answers "true". The submit listener then also requires
     * the 91 input to be non-empty.
     */
    private Boolean pedirPIN = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The task is started before pu is assigned. ObtenerFormularioTask builds its own local
        // PreferenceUtils, so it does not depend on that field, while VerificarLineaTask does use
        // the field.
        new ObtenerFormularioTask().execute();
        pu = new PreferenceUtils();
    }

    public void onResume() {
        super.onResume();
        // Falls back to "Formulario" only when there is no intent. If the intent lacks the
        // "servicio" extra, getStringExtra returns null and the title is left unchanged.
        String servicio = "Formulario";
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            servicio = intent.getStringExtra("servicio");
        }
        if (servicio != null) {
            AppCompatActivity contexto = (AppCompatActivity) getActivity();
            contexto.getSupportActionBar().setTitle(servicio);
        }
        Utils.obtenerUltimaLocalizacion(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates and looks up views only on the first call. Later calls return the cached view
        // instead of a fresh layout.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_formulario_servicio_billetera, container, false);
            contenedorFormulario = view.findViewById(R.id.contenedor_formulario);
            contenedorBotonFormulario = view.findViewById(R.id.contenedor_boton_solicitar);
            contenedorProgressBar = view.findViewById(R.id.contenedor_progress_formulario);
            scrollView = view.findViewById(R.id.scrollView);
            solicitarBtn = view.findViewById(R.id.boton_solicitar);
            FontUtils.setearFuente(getActivity(), solicitarBtn, Typeface.BOLD);
            this.setHasOptionsMenu(true);
            // Checks run in order: the 89 input, then the 91 input only when pedirPIN is set, then
            // the 90 input. The first empty one gets an error and nothing is submitted. These
            // inputs exist only if the server sent those parameter ids.
            solicitarBtn.setOnClickListener(view -> {
                String destino = destinoNumeroEView.getText().toString();
                // Compares against the empty string only, so input made of spaces counts as
                // filled.
                if (destino.compareTo("") == 0) {
                    destinoNumeroEView.setError("Debe completar este campo");
                } else {
                    if (pedirPIN) {
                        String pin = pinEView.getText().toString();
                        if (pin.compareTo("") == 0) {
                            pinEView.setError("Debe completar este campo");
                            return;
                        }
                    }
                    String monto = montoEView.getText().toString();
                    if (monto.compareTo("") == 0) {
                        montoEView.setError("Debe completar este campo");
                    } else {
                        // Only parameters with getCompletoPor "1" receive a typed value; the
                        // others keep what the server sent. completoPorValor is declared inside
                        // the loop, so such a parameter with an id other than 89, 90 or 91 gets "".
                        for(ParametroFinanciero parametro : mRespuesta.getParametros()) {
                            String completoPorValor = "";
                            if(parametro.getCompletoPor().compareTo("1") == 0) {
                                switch (parametro.getIdParametro()) {
                                    case "89":
                                        completoPorValor = destinoNumeroEView.getText().toString();
                                        break;
                                    case "90":
                                        completoPorValor = montoEView.getText().toString();
                                        break;
                                    case "91":
                                        completoPorValor = pinEView.getText().toString();
                                        break;
                                    default:
                                        break;
                                }
                                parametro.setValor(completoPorValor);
                            }
                        }
                        // Hides the keyboard before leaving, since the next fragment replaces this
                        // one in the same container.
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(solicitarBtn.getWindowToken(), 0);
                        }
                        //executar siguiente vista.
                        ConfirmServBilleFragment confirmServ = new ConfirmServBilleFragment();
                        Bundle bundle = new Bundle();
                        // Hands over the whole mutated reply, so the next fragment sees the values
                        // written in the loop above.
                        bundle.putParcelable("respuesta", mRespuesta);
                        confirmServ.setArguments(bundle);
                        // Added to the back stack so back navigation returns to this form. The
                        // no-parameters path below commits without the back stack.
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .addToBackStack(null)
                                .replace(R.id.frame_container, confirmServ)
                                .commit();
                    }
                }
            });
        }
        return view;
    }

    /**
     * Takes the number to check as strings[0]. It returns 0 when a reply was parsed, and -1 when
     * the call threw or parsing gave null.
     */
    private class VerificarLineaTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... strings) {
            String lineaCliente = strings[0];
            // Cleared first so a reply from an earlier check is never read after a failure.
            respuestaWs = null;
            try{
                JSONObject body = new JSONObject();
                body.put("lineaVerificar", lineaCliente);
                // Sent as a String here, while ObtenerFormularioTask puts the raw getNumero_linea
                // value.
                body.put("usuario", String.valueOf(pu.getUsarioInfo().getNumero_linea()));
                // The stored clave goes through Utils.DecodificarAES256, and the resulting bytes
                // are Base64-encoded with Base64.DEFAULT, which wraps lines and ends the text with
                // a newline.
                body.put("pin", Base64.encodeToString(Utils.DecodificarAES256(pu.getUsuarioLogueado().getClave()), Base64.DEFAULT));
                body.put("version", pu.getVersionApk());

                StringBuilder url = new StringBuilder("https://www.pdv-movil.example/pdvventas" + "/ventas/serviciofinanciero/pedirpin");
                Log.d(TAG, "Conectando con el servidor: " + url.toString());

                String respuesta_Json = WebServices.post(url.toString(), body.toString());
                //Convertir string Json a objeto
                Gson gson = new Gson();
                Type typeRespuestaWs = new TypeToken<RespuestaWs>() { }.getType();
                respuestaWs = gson.fromJson(respuesta_Json, typeRespuestaWs);

                // Gson returns null for a null or empty body, and that case is reported as -1 like
                // an exception.
                if (respuestaWs == null)
                    return -1;
            }catch(Exception e) {
                Log.e(TAG, "error al obtener la respuesta", e);
                return -1;
            }
            return 0;
        }

        /**
         * A result of 0 guarantees respuestaWs is non-null. The reply is compared
         * case-insensitively, so "TRUE" also asks for the 91 input. Any other text, a null mensaje
         * or -1 undoes what the verify click did, so the user can edit the number and retry.
         */
        protected void onPostExecute(Integer result) {
            contenedorProgressBar.setVisibility(View.GONE);
            if (result == 0 && respuestaWs.getMensaje() != null) {
                if (respuestaWs.getMensaje().compareToIgnoreCase("false") == 0) {
                    //no se pide PIN
                    montoTView.setVisibility(View.VISIBLE);
                    montoEView.setVisibility(View.VISIBLE);
                } else if (respuestaWs.getMensaje().compareToIgnoreCase("true") == 0) {
                    //pedir PIN
                    pedirPIN = true;
                    pinTView.setVisibility(View.VISIBLE);
                    pinEView.setVisibility(View.VISIBLE);
                    //mostrar monto
                    montoTView.setVisibility(View.VISIBLE);
                    montoEView.setVisibility(View.VISIBLE);
                } else {
                    // Re-enables the input and shows the button that the verify click had disabled
                    // and hidden.
                    destinoNumeroEView.setEnabled(true);
                    verificarBtn.setVisibility(View.VISIBLE);
                    destinoNumeroEView.setError("Error al verificar la línea");
                }
            } else {
                destinoNumeroEView.setEnabled(true);
                verificarBtn.setVisibility(View.VISIBLE);
                destinoNumeroEView.setError("Error al verificar la línea");
            }
            contenedorProgressBar.setVisibility(View.GONE);
        }
    }

    //TAREA ASINCRONICA PARA OBTENER PARAMETROS FINANCIEROS DESDE EL SERVIDOR
    public class ObtenerFormularioTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            mRespuesta = null;
            // A local instance that shadows the field.
            PreferenceUtils pu = new PreferenceUtils();
            UsuarioInfo uinfo = pu.getUsarioInfo();

            try {
                JSONObject body = new JSONObject();
                body.put("usuario", uinfo.getNumero_linea());
                body.put("pin", Base64.encodeToString(Utils.DecodificarAES256(pu.getUsuarioLogueado().getClave()), Base64.DEFAULT));
                body.put("telefono", pu.getNumeroNotificacion());
                body.put("version", pu.getVersionApk());
                body.put("latitud", pu.getLatitud());
                body.put("longitud", pu.getLongitud());

                // Reads the hosting activity's intent on the background thread. Its "servicio",
                // "idServicio" and "facturador" extras are forwarded as-is.
                Intent mainIntent = getActivity().getIntent();
                //Enviando datos del servicio
                body.put("nombreServicio", mainIntent.getStringExtra("servicio"));
                body.put("idServicio", mainIntent.getStringExtra("idServicio"));
                body.put("facturador", mainIntent.getStringExtra("facturador"));

                StringBuilder url = new StringBuilder("https://www.pdv-movil.example/pdvventas" + "/ventas/serviciofinanciero/parametros");
                Log.d(TAG, "Conectando con el servidor: " + url.toString());

                String respuesta_Json = WebServices.post(url.toString(), body.toString());
                //Convertir string Json a objeto
                Gson gson = new Gson();
                Type typeRespuestaEnvios = new TypeToken<RespuestaEnvios>() { }.getType();
                mRespuesta = gson.fromJson(respuesta_Json, typeRespuestaEnvios);
            } catch (Exception e) {
                Log.e(TAG, "error al obtener la respuesta", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Handles three cases. A null reply, a detached fragment or a missing codigo shows "no
            // response" and finishes the activity. A codigo of "0" builds the form or skips it.
            // Any other codigo shows the server's mensaje if non-empty, or a generic text, and
            // finishes.
            if (mRespuesta != null && getActivity() != null && mRespuesta.getCodigo() != null) {
                if (mRespuesta.getCodigo().compareTo("0") == 0) {
                    //Cargar formulario
                    if (mRespuesta.getParametros().size() > 0) {
                        // A label and an input are created for every parameter, but only ids 89,
                        // 90 and 91 are added to the container. Others are dropped and keep their
                        // server value unless completoPor is "1".
                        for (final ParametroFinanciero parametro : mRespuesta.getParametros()) {
                            LinearLayout.LayoutParams parametrosEtiquetaLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            parametrosEtiquetaLL.setMargins(0, 0, 0, 8);
                            TextView etiquetaParam = new TextView(getActivity());
                            etiquetaParam.setText(parametro.getEtiqueta());
                            etiquetaParam.setLayoutParams(parametrosEtiquetaLL);
                            etiquetaParam.setTextColor(getActivity().getResources().getColor(R.color.accent));
                            etiquetaParam.setTextSize(18);
                            LinearLayout.LayoutParams parametrosValorLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            parametrosValorLL.setMargins(0, 0, 0, 16);
                            EditText valorParam = new EditText(getActivity());
                            valorParam.setLayoutParams(parametrosValorLL);
                            valorParam.setSingleLine(true);

                            // Case 89 is shown at once with its own verify button. Cases 90 and 91
                            // are added as GONE and appear only after verification.
                            switch (parametro.getIdParametro()) {
                                case "89":
                                    destinoNumeroEView = valorParam;
                                    contenedorFormulario.addView(etiquetaParam);
                                    contenedorFormulario.addView(destinoNumeroEView);
                                    FontUtils.setearFuente(getActivity(), etiquetaParam, Typeface.NORMAL);
                                    FontUtils.setearFuente(getActivity(), destinoNumeroEView, Typeface.NORMAL);
                                    //Mostrar botón verificar.
                                    verificarBtn = new Button(getActivity());
                                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    buttonParams.setMargins(0,8,0,16);
                                    verificarBtn.setLayoutParams(buttonParams);
                                    verificarBtn.setText("Verificar");
                                    verificarBtn.setPadding(10,10,10,10);
                                    verificarBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                                    verificarBtn.setOnClickListener(view -> {
                                        // On a non-empty number, the click locks the input, hides
                                        // the button, shows the progress view and starts the
                                        // check. This is the state VerificarLineaTask restores on
                                        // failure.
                                        if (destinoNumeroEView.getText() != null && destinoNumeroEView.getText().toString().compareTo("") != 0) {
                                            destinoNumeroEView.setEnabled(false);
                                            verificarBtn.setVisibility(View.GONE);
                                            VerificarLineaTask verificarLinea = new VerificarLineaTask();
                                            contenedorProgressBar.setVisibility(View.VISIBLE);
                                            verificarLinea.execute(destinoNumeroEView.getText().toString());
                                        } else {
                                            destinoNumeroEView.setError("Debe Ingresar un número de línea");
                                        }
                                    });
                                    contenedorFormulario.addView(verificarBtn);
                                    break;
                                case "90":
                                    montoTView = etiquetaParam;
                                    montoEView = valorParam;
                                    montoTView.setVisibility(View.GONE);
                                    montoEView.setVisibility(View.GONE);
                                    FontUtils.setearFuente(getActivity(), montoTView, Typeface.NORMAL);
                                    FontUtils.setearFuente(getActivity(), montoEView, Typeface.NORMAL);
                                    contenedorFormulario.addView(montoTView);
                                    contenedorFormulario.addView(montoEView);
                                    break;
                                case "91":
                                    pinTView = etiquetaParam;
                                    pinEView = valorParam;
                                    pinTView.setVisibility(View.GONE);
                                    pinEView.setVisibility(View.GONE);
                                    FontUtils.setearFuente(getActivity(), pinTView, Typeface.NORMAL);
                                    FontUtils.setearFuente(getActivity(), pinEView, Typeface.NORMAL);
                                    contenedorFormulario.addView(pinTView);
                                    contenedorFormulario.addView(pinEView);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // Uses solicitarBtn's window token, which is available only once
                        // onCreateView has assigned the button.
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(solicitarBtn.getWindowToken(), 0);
                        }
                        //executar siguiente vista.
                        ConfirmServBilleFragment confirmServ = new ConfirmServBilleFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("respuesta", mRespuesta);
                        confirmServ.setArguments(bundle);
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.frame_container, confirmServ)
                                .commit();
                    }
                } else if(mRespuesta.getMensaje() != null && mRespuesta.getMensaje().compareTo("") != 0) {
                    Utils.mostrarToast(mRespuesta.getMensaje());
                    getActivity().finish();
                } else {
                    Utils.mostrarToast("Error al realizar la consulta");
                    getActivity().finish();
                }
            } else {
                Utils.mostrarToast("No se obtuvo respuesta del servicio");
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
            // Runs after every branch, including those that finish the activity. It hides the
            // progress view and shows the submit container and the scroll view.
            contenedorProgressBar.setVisibility(View.GONE);
            contenedorBotonFormulario.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the verification part of the form. It clears the 91 text, unlocks the 89 input,
     * brings back the verify button, and hides the 90 and 91 inputs. The 89 and 90 text and
     * pedirPIN are left as they are.
     */
    private void limpiarForm() {
        pinEView.setText("");
        destinoNumeroEView.setEnabled(true);
        verificarBtn.setVisibility(View.VISIBLE);
        //POR DEFECTO: NO SE PIDE PIN
        pinTView.setVisibility(View.GONE);
        pinEView.setVisibility(View.GONE);
        //OCULTAR MONTO
        montoTView.setVisibility(View.GONE);
        montoEView.setVisibility(View.GONE);
    }
}
