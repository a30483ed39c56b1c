/*
 * Builds a form for a financial service from parameters sent by the server and hands the completed
 * response to ConfirmServBilleFragment. onCreate starts ObtenerFormularioTask, which posts the
 * user's credentials, location and the activity's intent extras and parses the reply into
 * mRespuesta. onPostExecute adds a label and a text field for each parameter whose completoPor is
 * "1". It jumps straight to confirmation when there are no parameters, and finishes the activity
 * on any error. The submit button writes the field texts back into those same parameters by
 * position. So myArray and mRespuesta must stay in step.
 */
package py.com.personal.asteriscopdv.fragments;

import android.content.Context;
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
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.models.ParametroFinanciero;
import py.com.personal.asteriscopdv.models.UsuarioInfo;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaEnvios;
import py.com.personal.asteriscopdv.ws.WebServices;

public class FormularioBilleteraFragment extends Fragment {

    private View view;
    private static final String TAG = FormularioBilleteraFragment.class.getSimpleName();
    private LinearLayout contenedorFormulario, contenedorBotonFormulario;
    private RelativeLayout contenedorProgressBar;
    /**
     * Written on the background thread and read on the main thread in onPostExecute and the submit
     * listener.
     */
    private RespuestaEnvios mRespuesta;
    private ScrollView scrollView;
    private Button solicitarBtn;
    /**
     * Holds the text fields in the same order as the parameters with completoPor "1"; that
     * position is the only link between a field and its parameter.
     */
    private final List<EditText> myArray = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The task starts before onCreateView. It relies on the containers and button being bound
        // by the time onPostExecute runs.
        new ObtenerFormularioTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        String nombreServicio = "Formulario";
        Intent intent = getActivity().getIntent();
        // With an intent present, the "Formulario" default is replaced even by a missing extra.
        // nombreServicio then becomes null and the title is left unchanged.
        if (intent != null) {
            nombreServicio = intent.getStringExtra("servicio");
        }
        if (nombreServicio != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(nombreServicio);
        }
        Utils.obtenerUltimaLocalizacion(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The view is built once and kept, so returning from the back stack reuses the same tree.
        // The added fields keep their text, and the listener is attached only once.
        if (view == null) {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_formulario_servicio_billetera, container, false);

            contenedorFormulario = (LinearLayout) view.findViewById(R.id.contenedor_formulario);
            contenedorBotonFormulario = (LinearLayout) view.findViewById(R.id.contenedor_boton_solicitar);
            contenedorProgressBar = (RelativeLayout) view.findViewById(R.id.contenedor_progress_formulario);
            scrollView = (ScrollView) view.findViewById(R.id.scrollView);
            solicitarBtn = (Button) view.findViewById(R.id.boton_solicitar);

            setHasOptionsMenu(true);

            solicitarBtn.setOnClickListener(view -> {

                boolean esValido = true;
                // Any empty field fails validation; with no fields at all the form counts as
                // valid.
                for (EditText myEdit : myArray) {
                    if (myEdit.getText() == null || myEdit.getText().toString().compareTo("") == 0) {
                        esValido = false;
                    }
                }
                if (esValido) {
                    MyApplication.getInstance().trackEvent("Billetera", "BotonSolicitarFormularioServicio");
                    int contador = 0;
                    // contador advances only on parameters with completoPor "1". For example, with
                    // parameters A(1), B(0), C(1), A gets field 0, B keeps its server value, and C
                    // gets field 1. The break stops indexing past the end of myArray.
                    for (ParametroFinanciero parametro : mRespuesta.getParametros()) {
                        if (contador >= myArray.size()) {
                            break;
                        }
                        if (parametro.getCompletoPor().compareTo("1") == 0) {
                            parametro.setValor(myArray.get(contador).getText().toString());
                            contador++;
                        }
                    }
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(solicitarBtn.getWindowToken(), 0);
                    }
                    Fragment myFragment = new ConfirmServBilleFragment();
                    Bundle bundleConfirmFragment = new Bundle();
                    bundleConfirmFragment.putParcelable("respuesta", mRespuesta);
                    myFragment.setArguments(bundleConfirmFragment);
                    // Added to the back stack so Back returns to the filled form.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .addToBackStack(null)
                            .replace(R.id.frame_container, myFragment)
                            .commit();
                } else {
                    Utils.mostrarToast("Debe completar todos los campos");
                }
            });
        }
        return view;
    }



    ///////////////
    //  TAREAS   //
    ///////////////

    public class ObtenerFormularioTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Reset first so that any failure below leaves null and onPostExecute reports no
            // response.
            mRespuesta = null;
            PreferenceUtils myPrefere = new PreferenceUtils();
            UsuarioInfo usuarioInfo = myPrefere.getUsarioInfo();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("usuario", usuarioInfo.getNumero_linea());
                // The stored clave is decoded with Utils.DecodificarAES256 and the result is
                // Base64-encoded for the "pin" field.
                jsonObject.put("pin", Base64.encodeToString(Utils.DecodificarAES256(myPrefere.getUsuarioLogueado().getClave()), Base64.DEFAULT));
                jsonObject.put("telefono", myPrefere.getNumeroNotificacion());
                jsonObject.put("version", myPrefere.getVersionApk());
                jsonObject.put("latitud", myPrefere.getLatitud());
                jsonObject.put("longitud", myPrefere.getLongitud());
                Intent intent = getActivity().getIntent();
                jsonObject.put("nombreServicio", intent.getStringExtra("servicio"));
                jsonObject.put("idServicio", intent.getStringExtra("idServicio"));
                jsonObject.put("facturador", intent.getStringExtra("facturador"));

                StringBuilder url = new StringBuilder();
                url.append("https://www.empresa.example")
                        .append("/appventas")
                        .append("/ventas/serviciofinanciero/parametros");
                Log.d(TAG, "Conectando con el servidor: " + url.toString());

                // Any exception from building the JSON, the post or parsing is caught below and
                // logged, leaving mRespuesta null.
                String respuestaJson =
                        WebServices.post(url.toString(), jsonObject.toString());

                Gson gson = new Gson();
                // The TypeToken of a plain class yields the same Type as RespuestaEnvios.class.
                Type collectionType = new TypeToken<RespuestaEnvios>() {
                }.getType();

                mRespuesta = gson.fromJson(respuestaJson, collectionType);
            } catch (Exception e) {
                Log.e(TAG, "error al obtener la respuesta", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The fragment is no longer attached, so nothing on screen is touched.
            if (getActivity() == null) {
                return;
            }

            if (mRespuesta != null) {
                // A code of "0" means success; any other or missing code falls to the error
                // branch.
                if (mRespuesta.getCodigo() != null && mRespuesta.getCodigo().compareTo("0") == 0) {

                    if (mRespuesta.getParametros().size() > 0) {

                        for (ParametroFinanciero parametro : mRespuesta.getParametros()) {

                            if (parametro.getCompletoPor().compareTo("1") == 0) {

                                LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Margins are in pixels: 8 below each label, and 16 below each
                                // text field.
                                param1.setMargins(0, 0, 0, 8);

                                TextView nuevoTextView = new TextView(getActivity());
                                nuevoTextView.setText(parametro.getEtiqueta());
                                nuevoTextView.setLayoutParams(param1);
                                nuevoTextView.setTextColor(getActivity().getResources().getColor(R.color.accent));
                                nuevoTextView.setTextSize(18);
                                contenedorFormulario.addView(nuevoTextView);

                                // config dynamic EditText params
                                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                param2.setMargins(0, 0, 0, 16);

                                EditText myNewEditText = new EditText(getActivity());

                                myNewEditText.setLayoutParams(param2);
                                myNewEditText.setSingleLine(true);
                                contenedorFormulario.addView(myNewEditText);
                                // Appended in the same order the parameters are iterated, which
                                // keeps the positional pairing used by the submit button.
                                myArray.add(myNewEditText);
                            }
                        }
                    } else {
                        // With no parameters there is nothing to fill, so the confirmation screen
                        // replaces this one. This happens without the back stack, so Back does not
                        // return to an empty form.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(solicitarBtn.getWindowToken(), 0);
                        }
                        Fragment myFragment = new ConfirmServBilleFragment();
                        Bundle bundleConfirmFragment = new Bundle();
                        bundleConfirmFragment.putParcelable("respuesta", mRespuesta);
                        myFragment.setArguments(bundleConfirmFragment);
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.frame_container, myFragment)
                                .commit();
                    }
                } else {
                    // A non-empty server message is shown, otherwise a generic one; either way the
                    // activity is closed.
                    if (mRespuesta.getMensaje() != null && mRespuesta.getMensaje().compareTo("") != 0) {
                        Utils.mostrarToast(mRespuesta.getMensaje());
                        getActivity().finish();
                    } else {
                        Utils.mostrarToast("Error al realizar la consulta");
                        getActivity().finish();
                    }
                }
            } else {
                Utils.mostrarToast("No se obtuvo respuesta del servicio");
                getActivity().finish();
            }
            // Runs after every outcome, revealing the form and button in place of the progress
            // indicator.
            contenedorProgressBar.setVisibility(View.GONE);
            contenedorBotonFormulario.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }
}
