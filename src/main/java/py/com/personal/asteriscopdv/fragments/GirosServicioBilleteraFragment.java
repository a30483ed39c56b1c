/*
 * Builds a wallet transfer form from parameters that the server returns, checks the origin and
 * destination lines, and then passes the filled parameters to a confirmation fragment. onCreate
 * starts ObtenerFormularioTask. That task posts the user's credentials and the intent's service
 * extras, then stores the parsed RespuestaEnvios in mRespuesta. Its onPostExecute adds a label and
 * an EditText for each parameter, keeping known IDs in fields, and hides the cédula and amount
 * inputs. The Verificar button runs VerificarLineaTask, whose result code decides which inputs
 * appear and which get errors. Solicitar copies the field text into the matching parameters of
 * mRespuesta and opens ConfirmServBilleFragment with that same object.
 */
package py.com.personal.asteriscopdv.fragments;

import android.app.Activity;
import android.content.Intent;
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
 * Form fields exist only after the parameter request succeeds, so every listener that reads them
 * relies on ObtenerFormularioTask having already built them.
 */
public class GirosServicioBilleteraFragment extends Fragment {
    private static final String TAG = GirosServicioBilleteraFragment.class.getSimpleName();
    private View view;
    private ScrollView scrollView;
    private LinearLayout contenedorFormulario, contenedorBotonFormulario;
    private RelativeLayout contenedorProgressBar;
    /**
     * Written by ObtenerFormularioTask in the background, read by its onPostExecute and by the
     * Solicitar listener, which fills in its values and passes this same instance on.
     */
    private RespuestaEnvios mRespuesta;
    /**
     * Parsed replies from the origin and destination line checks; VerificarLineaTask sets both to
     * null at the start of each run, so values from an earlier check are not reused.
     */
    private RespuestaWs mRespuestaRecibe, mRespuestaEnvia;
    private PreferenceUtils pu;
    /**
     * Each is assigned only when the server returns a parameter with the matching ID ("88", "80",
     * "84", "110" or "81"); for any ID not returned, the field stays null.
     */
    private EditText origenNumeroEView, destinoNumeroEView, montoEView;
    private EditText origenCedulaEView, destinoCedulaEView;
    private TextView origenCedulaTView, destinoCedulaTView, montoTView;
    private Button verificarBtn, solicitarBtn;
    /**
     * Only ever set to true, by a successful VerificarLineaTask; they make the Solicitar listener
     * require the matching cédula field.
     */
    private Boolean pedirCedulaEnvia = false, pedirCedulaRecibe = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before the view exists, and its onPostExecute adds views to
        // containers assigned in onCreateView, so this assumes the view is created before the
        // response arrives.
        new ObtenerFormularioTask().execute();
        // This instance is used by VerificarLineaTask; ObtenerFormularioTask creates its own.
        pu = new PreferenceUtils();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar title comes from the "servicio" extra: with no intent the title is
        // "Formulario", and if the intent lacks the extra the title is left unchanged.
        Intent intent = getActivity().getIntent();
        String servicio;
        if (intent != null) {
            servicio = intent.getStringExtra("servicio");
        } else {
            servicio = "Formulario";
        }

        if (servicio != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(servicio);
        }
        // The location is refreshed on every resume; ObtenerFormularioTask sends latitude and
        // longitude read through PreferenceUtils.
        Utils.obtenerUltimaLocalizacion(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached so that returning from the back stack keeps the fields added
        // at runtime. ObtenerFormularioTask runs only once, in onCreate, so inflating again would
        // leave the form empty.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_formulario_servicio_billetera, container, false);
            contenedorFormulario = (LinearLayout) view.findViewById(R.id.contenedor_formulario);
            contenedorBotonFormulario = (LinearLayout) view.findViewById(R.id.contenedor_boton_solicitar);
            contenedorProgressBar = (RelativeLayout) view.findViewById(R.id.contenedor_progress_formulario);

            scrollView = (ScrollView) view.findViewById(R.id.scrollView);

            solicitarBtn = (Button) view.findViewById(R.id.boton_solicitar);
            FontUtils.setearFuente(getActivity(), solicitarBtn, 1);
            // The button gets its font here; the rest of the form is added later by
            // ObtenerFormularioTask.
            setHasOptionsMenu(true);

            // Checks run in a fixed order and only the first empty field gets an error. For
            // example, with the origin filled and the destination empty, only the destination is
            // flagged. The cédula fields are required only when verification set their flags, and
            // the amount is checked last.
            solicitarBtn.setOnClickListener(v -> {
                String origenLinea = origenNumeroEView.getText().toString();
                if (origenLinea.compareTo("") == 0) {
                    origenNumeroEView.setError("Debe completar este campo");
                } else if (destinoNumeroEView.getText().toString().compareTo("") == 0) {
                    destinoNumeroEView.setError("Debe completar este campo");
                } else if (pedirCedulaEnvia && origenCedulaEView.getText().toString().compareTo("") == 0) {
                    origenCedulaEView.setError("Debe completar este campo");
                }else if (pedirCedulaRecibe && destinoCedulaEView.getText().toString().compareTo("") == 0) {
                    destinoCedulaEView.setError("Debe completar este campo");
                } else {
                    String montoStr = montoEView.getText().toString();
                    if (montoStr.compareTo("") == 0) {
                        montoEView.setError("Debe completar este campo");
                    } else {
                        // Un parámetro con id desconocido conserva su propio valor
                        String etiqueta = "";
                        // Each known parameter ID takes the text of its field. For example, a
                        // parameter with ID "81" takes the amount text, and "80" takes the
                        // destination number.
                        for (ParametroFinanciero parametro : mRespuesta.getParametros()) {
                            switch (parametro.getIdParametro()) {
                                case "88":
                                    etiqueta = origenNumeroEView.getText().toString();
                                    break;
                                case "80":
                                    etiqueta = destinoNumeroEView.getText().toString();
                                    break;
                                case "84":
                                    etiqueta = origenCedulaEView.getText().toString();
                                    break;
                                case "110":
                                    etiqueta = destinoCedulaEView.getText().toString();
                                    break;
                                case "81":
                                    etiqueta = montoEView.getText().toString();
                                    break;
                                // continue skips setValor below, which is how unknown IDs keep
                                // their server value.
                                default:
                                    continue;
                            }
                            parametro.setValor(etiqueta);
                        }

                        // The keyboard is hidden before the fragment swap so it does not stay over
                        // the confirmation screen.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(solicitarBtn.getWindowToken(), 0);
                        }
                        Fragment fragment = new ConfirmServBilleFragment();
                        Bundle args = new Bundle();
                        // The same mutated mRespuesta is handed over, so the confirmation screen
                        // sees the values just copied in.
                        args.putParcelable("respuesta", mRespuesta);
                        fragment.setArguments(args);
                        // addToBackStack lets the back button return to this cached form, with its
                        // values and verification state intact.
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .addToBackStack(null)
                                .replace(R.id.frame_container, fragment)
                                .commit();
                    }
                }
            });
        }
        return view;
    }

    /**
     * It posts the request in the background and rebuilds the form on the main thread. A null
     * mRespuesta or a missing code closes the activity.
     */
    public class ObtenerFormularioTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // The reset makes any failure below, whether an exception or an unparseable reply,
            // show up as null in onPostExecute.
            mRespuesta = null;
            PreferenceUtils pu = new PreferenceUtils();
            UsuarioInfo usuario = pu.getUsarioInfo();

            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("usuario", usuario.getNumero_linea());
                // The PIN is the result of Utils.DecodificarAES256 on the stored password,
                // Base64-encoded for the JSON body.
                jsonObj.put("pin", Base64.encodeToString(Utils.DecodificarAES256(pu.getUsuarioLogueado().getClave()), Base64.DEFAULT));
                jsonObj.put("telefono", pu.getNumeroNotificacion());
                jsonObj.put("version", pu.getVersionApk());

                jsonObj.put("latitud", pu.getLatitud());
                jsonObj.put("longitud", pu.getLongitud());

                // Missing extras return null. With org.json, putting a null value removes the key,
                // so that field is simply not sent.
                Intent intent = getActivity().getIntent();
                jsonObj.put("nombreServicio", intent.getStringExtra("servicio"));
                jsonObj.put("idServicio", intent.getStringExtra("idServicio"));
                jsonObj.put("facturador", intent.getStringExtra("facturador"));

                StringBuilder url = new StringBuilder("https://www.operadora.example/ventasapp" + "/ventas/serviciofinanciero/parametros");
                Log.d(TAG, "Conectando con el servidor: " + url.toString());

                String respuesta = WebServices.post(url.toString(), jsonObj.toString());
                Gson gson = new Gson();
                Type collectionType = new TypeToken<RespuestaEnvios>() {
                }.getType();
                // Gson returns null for an empty reply, which onPostExecute treats as "no
                // response".
                mRespuesta = gson.fromJson(respuesta, collectionType);

            } catch (Exception e) {
                Log.e(TAG, "error al obtener la respuesta", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The form is built only when there is a reply, the fragment is still attached and a
            // code is present. A code of "0" is success, and any other code shows the server
            // message and closes the activity.
            if (mRespuesta != null && getActivity() != null && mRespuesta.getCodigo() != null) {
                if (mRespuesta.getCodigo().compareTo("0") == 0) {

                    // If the server sends no parameters, there is nothing to fill in. The code
                    // goes straight to confirmation without adding to the back stack, so back
                    // leaves this screen.
                    if (mRespuesta.getParametros().size() > 0) {
                        for (ParametroFinanciero parametro : mRespuesta.getParametros()) {

                            // The label gets an 8 px bottom margin and the input a 16 px one, each
                            // with its own LayoutParams object.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, 0, 0, 8);

                            TextView etiquetaField = new TextView(getActivity());
                            etiquetaField.setText(parametro.getEtiqueta());
                            etiquetaField.setLayoutParams(layoutParams);

                            etiquetaField.setTextColor(getActivity().getResources().getColor(R.color.accent));
                            etiquetaField.setTextSize(18);

                            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams2.setMargins(0, 0, 0, 16);

                            EditText valorField = new EditText(getActivity());
                            valorField.setLayoutParams(layoutParams2);
                            valorField.setSingleLine(true);

                            // The order in which the server lists parameters sets the on-screen
                            // order. A parameter whose ID is not handled here gets views that are
                            // created but never added.
                            switch (parametro.getIdParametro()) {

                                case "88":
                                    origenNumeroEView = valorField;
                                    contenedorFormulario.addView(etiquetaField);
                                    contenedorFormulario.addView(origenNumeroEView);
                                    FontUtils.setearFuente(getActivity(), etiquetaField, 0);
                                    FontUtils.setearFuente(getActivity(), origenNumeroEView, 0);
                                    break;
                                case "80":
                                    destinoNumeroEView = valorField;
                                    FontUtils.setearFuente(getActivity(), etiquetaField, 0);
                                    FontUtils.setearFuente(getActivity(), destinoNumeroEView, 0);

                                    contenedorFormulario.addView(etiquetaField);
                                    contenedorFormulario.addView(destinoNumeroEView);

                                    // The Verificar button is placed right after the destination
                                    // field, so it appears only when an "80" parameter is present.
                                    verificarBtn = new Button(getActivity());
                                    LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    btnLayoutParams.setMargins(0, 8, 0, 16);
                                    verificarBtn.setLayoutParams(btnLayoutParams);
                                    verificarBtn.setText("Verificar");
                                    verificarBtn.setPadding(10, 10, 10, 10);
                                    verificarBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                                    verificarBtn.setOnClickListener(v -> {
                                        // Both line numbers must be filled before checking. Empty
                                        // origin is reported first, as in the Solicitar listener.
                                        if (origenNumeroEView.getText() == null || origenNumeroEView.getText().toString().compareTo("") == 0) {
                                            origenNumeroEView.setError("Debe Ingresar un número de línea");
                                        } else if (destinoNumeroEView.getText() == null || destinoNumeroEView.getText().toString().compareTo("") == 0) {
                                            destinoNumeroEView.setError("Debe Ingresar un número de línea");
                                        } else {
                                            // The line inputs are locked and the button hidden
                                            // while the check runs; VerificarLineaTask's
                                            // onPostExecute restores them depending on the result.
                                            origenNumeroEView.setEnabled(false);
                                            destinoNumeroEView.setEnabled(false);
                                            verificarBtn.setVisibility(View.GONE);
                                            VerificarLineaTask lineaTask = new VerificarLineaTask();
                                            contenedorProgressBar.setVisibility(View.VISIBLE);
                                            lineaTask.execute(origenNumeroEView.getText().toString(), destinoNumeroEView.getText().toString());
                                        }
                                    });
                                    FontUtils.setearFuente(getActivity(), verificarBtn, 0);
                                    contenedorFormulario.addView(verificarBtn);
                                    break;
                                case "84":
                                    origenCedulaTView = etiquetaField;
                                    origenCedulaEView = valorField;
                                    // The origin cédula input stays hidden until verification
                                    // reports that the origin line needs it.
                                    origenCedulaTView.setVisibility(View.GONE);
                                    origenCedulaEView.setVisibility(View.GONE);
                                    FontUtils.setearFuente(getActivity(), origenCedulaTView, 0);
                                    FontUtils.setearFuente(getActivity(), origenCedulaEView, 0);
                                    contenedorFormulario.addView(origenCedulaTView);
                                    contenedorFormulario.addView(origenCedulaEView);
                                    break;
                                case "110":
                                    destinoCedulaTView = etiquetaField;
                                    destinoCedulaEView = valorField;
                                    // The destination cédula input also stays hidden until
                                    // verification says it is needed.
                                    destinoCedulaTView.setVisibility(View.GONE);
                                    destinoCedulaEView.setVisibility(View.GONE);
                                    FontUtils.setearFuente(getActivity(), destinoCedulaTView, 0);
                                    FontUtils.setearFuente(getActivity(), destinoCedulaEView, 0);
                                    contenedorFormulario.addView(destinoCedulaTView);
                                    contenedorFormulario.addView(destinoCedulaEView);
                                    break;
                                case "81":
                                    montoTView = etiquetaField;
                                    montoEView = valorField;
                                    FontUtils.setearFuente(getActivity(), montoTView, 0);
                                    FontUtils.setearFuente(getActivity(), montoEView, 0);
                                    // The amount input is hidden until both lines pass
                                    // verification.
                                    montoTView.setVisibility(View.GONE);
                                    montoEView.setVisibility(View.GONE);
                                    contenedorFormulario.addView(montoTView);
                                    contenedorFormulario.addView(montoEView);
                                    break;
                            }
                        }
                    } else {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(solicitarBtn.getWindowToken(), 0);
                        }
                        // Same handover as the Solicitar button, but without a back stack entry.
                        Fragment fragment = new ConfirmServBilleFragment();
                        Bundle args = new Bundle();
                        args.putParcelable("respuesta", mRespuesta);
                        fragment.setArguments(args);
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.frame_container, fragment)
                                .commit();

                    }
                    
                
                } else {

                    // A missing or empty message falls back to the generic text.
                    if (mRespuesta.getMensaje() != null && mRespuesta.getMensaje().compareTo("") != 0) {
                        Utils.mostrarToast(mRespuesta.getMensaje());
                        // The activity is closed after any error code, so the user cannot stay on
                        // a form that failed to load.
                        getActivity().finish();
                    } else {
                        Utils.mostrarToast("Error al realizar la consulta");
                        getActivity().finish();
                    }
                    }

            } else {
                //aqui si no se obtuvo nada de respuesta
                Utils.mostrarToast("No se obtuvo respuesta del servicio");
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
            // These run on every path, including those that just called finish.
            contenedorProgressBar.setVisibility(View.GONE);
            contenedorBotonFormulario.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the origin line and then, only if it passes, the destination line, with the same
     * request. The return code tells onPostExecute which step failed: 0 means both passed, -1 or
     * -10 point to the origin, -2 or -20 to the destination, and -3 to an exception.
     */
    private class VerificarLineaTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... strings) {
            String numeroOrigen = strings[0];
            String numeroDestino = strings[1];
            mRespuestaEnvia = null;
            mRespuestaRecibe = null;

            try {
                JSONObject jsonObj = new JSONObject();

                jsonObj.put("lineaVerificar", numeroOrigen);
                // This uses the pu field created in onCreate, not a new PreferenceUtils.
                jsonObj.put("usuario", String.valueOf(pu.getUsarioInfo().getNumero_linea()));
                jsonObj.put("pin", Base64.encodeToString(Utils.DecodificarAES256(pu.getUsuarioLogueado().getClave()), Base64.DEFAULT));
                jsonObj.put("version", pu.getVersionApk());
                StringBuilder url = new StringBuilder("https://www.operadora.example/ventasapp" + "/ventas/serviciofinanciero/pedircedula");
                Log.d(TAG, "Conectando con el servidor: " + url.toString());

                String jsonResponse = WebServices.post(url.toString(), jsonObj.toString());

                Gson gson = new Gson();
                Type collectionType = new TypeToken<RespuestaWs>() {
                }.getType();
                mRespuestaEnvia = gson.fromJson(jsonResponse, collectionType);
                if (mRespuestaEnvia != null) {
                    // A code other than "0" stops here, before the destination is ever queried.
                    if (mRespuestaEnvia.getCodigo().compareTo("0") == 0) {

                        JSONObject jsonObjRecibe = new JSONObject();

                        jsonObjRecibe.put("lineaVerificar", numeroDestino);
                        jsonObjRecibe.put("usuario", String.valueOf(pu.getUsarioInfo().getNumero_linea()));
                        jsonObjRecibe.put("pin", Base64.encodeToString(Utils.DecodificarAES256(pu.getUsuarioLogueado().getClave()), Base64.DEFAULT));
                        jsonObjRecibe.put("version", pu.getVersionApk());
                        StringBuilder urlRecibe = new StringBuilder("https://www.operadora.example/ventasapp" + "/ventas/serviciofinanciero/pedircedula");
                        Log.d(TAG, "Conectando con el servidor: " + urlRecibe.toString());

                        String jsonResponseRecibe = WebServices.post(urlRecibe.toString(), jsonObjRecibe.toString());

                        Gson gsonRecibe = new Gson();
                        Type collectionTypeRecibe = new TypeToken<RespuestaWs>() {
                        }.getType();
                        // For example, if the origin returns code "0" and the destination returns
                        // code "5", the task returns -20 and the destination field gets the error.
                        mRespuestaRecibe = gsonRecibe.fromJson(jsonResponseRecibe, collectionTypeRecibe);
                        if (mRespuestaRecibe != null) {
                            if (mRespuestaRecibe.getCodigo().compareTo("0") == 0) {
                                return 0;
                            } else {
                                return -20;
                            }
                        } else {
                            return -2;
                        }
                    } else {
                        return -10;
                    }
                } else {
                    return -1;
                }
            } catch (Exception e) {
                Log.e(TAG, "error al obtener la respuesta", e);
                return -3;
            }
        }

        @Override
        protected void onPostExecute(Integer respuesta) {
            // The progress bar is hidden whatever the result.
            contenedorProgressBar.setVisibility(View.GONE);
            // Only on success do the amount field and any required cédula fields appear; the line
            // inputs stay locked.
            if (respuesta == 0) {
                // A message equal to "true" in any case means a cédula is required for
                // that line.
                if (mRespuestaEnvia.getMensaje() != null && mRespuestaEnvia.getMensaje().compareToIgnoreCase("true") == 0) {
                    pedirCedulaEnvia = true;
                    origenCedulaTView.setVisibility(View.VISIBLE);
                    origenCedulaEView.setVisibility(View.VISIBLE);
                }
                // Same rule as above for the destination line, which sets the destination cédula
                // flag.
                if (mRespuestaRecibe.getMensaje() != null && mRespuestaRecibe.getMensaje().compareToIgnoreCase("true") == 0) {
                    pedirCedulaRecibe = true;
                    destinoCedulaTView.setVisibility(View.VISIBLE);
                    destinoCedulaEView.setVisibility(View.VISIBLE);
                }
                montoTView.setVisibility(View.VISIBLE);
                montoEView.setVisibility(View.VISIBLE);
            }
            // -1 (no origin reply) re-enables only the origin input and the Verificar button.
            if (respuesta == -1) {
                origenNumeroEView.setEnabled(true);
                verificarBtn.setVisibility(View.VISIBLE);
            }
            // -2 (no destination reply) re-enables only the destination input and the Verificar
            // button.
            if (respuesta == -2) {

                destinoNumeroEView.setEnabled(true);
                verificarBtn.setVisibility(View.VISIBLE);

            }
            // -3 (exception) shows the button again but leaves both line inputs disabled.
            if (respuesta == -3) {
                verificarBtn.setVisibility(View.VISIBLE);
                Utils.mostrarToast("Error al obtener respuesta");

            }

            // -10 marks the origin as invalid, unlocks both inputs and moves focus there.
            if (respuesta == -10) {
                verificarBtn.setVisibility(View.VISIBLE);
                origenNumeroEView.setError("Línea inválida");
                destinoNumeroEView.setEnabled(true);
                origenNumeroEView.setEnabled(true);
                origenNumeroEView.requestFocus();           }
            // -20 marks the destination as invalid, unlocks both inputs and moves focus there.
            if (respuesta == -20) {

                verificarBtn.setVisibility(View.VISIBLE);
                destinoNumeroEView.setError("Línea inválida");
                origenNumeroEView.setEnabled(true);
                destinoNumeroEView.setEnabled(true);
                destinoNumeroEView.requestFocus();

            }
        }
    }

    /**
     * Returns the form to its state before verification: it clears both cédula inputs, unlocks the
     * line inputs, shows Verificar again and hides the cédula and amount views. It expects every
     * one of these fields to have been built, and it does not touch the pedirCedula flags.
     */
    private void limpiarForm() {

        origenCedulaEView.setText("");
        destinoCedulaEView.setText("");
        origenNumeroEView.setEnabled(true);
        destinoNumeroEView.setEnabled(true);
        verificarBtn.setVisibility(View.VISIBLE);
        origenCedulaTView.setVisibility(View.GONE);
        origenCedulaEView.setVisibility(View.GONE);
        destinoCedulaTView.setVisibility(View.GONE);
        destinoCedulaEView.setVisibility(View.GONE);
        montoTView.setVisibility(View.GONE);
        montoEView.setVisibility(View.GONE);
    }
}
