package py.com.personal.asteriscopdv.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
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
import java.util.List;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.adapters.StreetsAdapter;
import py.com.personal.asteriscopdv.models.Departaments;
import py.com.personal.asteriscopdv.models.DireccionGeograficaValueWs;
import py.com.personal.asteriscopdv.models.StreetValuesWs;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

public  class ActivacionHogarFragment extends Fragment {
    private static final String TAG = ActivacionHogarFragment.class.getSimpleName();
    private AppCompatActivity activity;
    private String nombreCalle;
    private List<StreetValuesWs> combosListCalles;
    private ProgressDialog progressDialog;

    private Spinner combosSpinnerCalles;

    private ImageView buscarCalleAceptado;
    private Departaments comboElegidoDepartamento = null;
    private ImageView buscarCalleRechazado;

    private ProgressBar progressBarCalles;

    private ImageButton reservarFechaButton;

    private TextView ciudadValue;
    private TextView deptoValue;

    private TextView barrioValue;

    private EditText coordXValue;

    private EditText coordYValue;

    private TextView fechaReservaLabel;

    private EditText fechaReservaValue;




    private ImageButton numeroCalleButton;
    private TextView numeroCalleLabel;
    private EditText numeroCalleValue;


    private LinearLayout contenedorCalles;
    private LinearLayout contenedorCalles2;
    private RelativeLayout contenedorFechaReserva, contenedorNumeroCalle;
    private EditText direccionDthValue;


    private boolean showProgress = false;
    //Esto es para el tipo de estructura:
    private String callePrincipal = "", callesTransversales = "", numeroCasa = "";








    /**
     * Looks up streets matching the text in strings[0] within the chosen department;
     * comboElegidoDepartamento must be set before execute. If it is null, the exception is caught
     * here and the generic message is shown.
     */
    private class buscarCallesTask extends AsyncTask<String, Void, Void> {
        private RespuestaWs<List<StreetValuesWs>> respuestaWs;
        String mensaje;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar is only shown when showProgress is set, but both branches of onPostExecute
            // hide it anyway.
            if (showProgress) {
                progressBarCalles.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected Void doInBackground(String... strings) {
            String calle = serializaText(strings[0]);
            try{
                JSONObject jsonCalle = new JSONObject();
                jsonCalle.put("fullText","true");
                jsonCalle.put("country","PARAGUAY");
                jsonCalle.put("fatherType","LOCALIDADES");
                // The department name is sent as both stateOrProvince and city.
                jsonCalle.put("stateOrProvince",comboElegidoDepartamento.getName());
                jsonCalle.put("city",comboElegidoDepartamento.getName());
                jsonCalle.put("name",calle);
                StringBuilder wsUrlBuilder = new StringBuilder("https://ventas.example/pdv"+"/gisgeo/calles");
                Log.d(TAG,"Conectando con el servidor: "+wsUrlBuilder.toString());

                String response = WebServices.post(wsUrlBuilder.toString(),jsonCalle.toString());



                Gson gson = new Gson();
                String respuesta = response;
                Type tipoBusqueda = new TypeToken<RespuestaWs<List<StreetValuesWs>>>() {
                }.getType();
                respuestaWs =gson.fromJson(respuesta, tipoBusqueda);

            } catch (Exception e){
                Log.e(TAG,"Error al obtener la respuesta de Calles",e);
                // Only set on failure. onPostExecute shows it when the response carries no message
                // of its own.
                mensaje = "Error al obtener la respuesta del Servicio ";

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Utils.hideKeyboardFragment(getContext(),getView());
            // Success needs a non-null response, code and object, and a code equal to "0".
            // Anything else goes to the else branch.
            if( respuestaWs!=null
                    && respuestaWs.getCodigo()!=null
                    && respuestaWs.getObject()!=null
                    && respuestaWs.getCodigo().compareTo("0")==0){
                progressBarCalles.setVisibility(View.GONE);
                contenedorCalles.setVisibility(View.VISIBLE);
                // A header row is put at index 0 of the list returned by the service, so the
                // spinner's first entry is "LOCALIDAD / CALLE" and real streets start at index 1.
                StreetValuesWs streetValuesWs = new StreetValuesWs();
                streetValuesWs.setLocality("LOCALIDAD");
                streetValuesWs.setName("CALLE");
                combosListCalles = respuestaWs.getObject();
                combosListCalles.add(0,streetValuesWs);

                StreetsAdapter streetsAdapter = new StreetsAdapter(getActivity(),combosListCalles);
                combosSpinnerCalles.setAdapter(streetsAdapter);
                combosSpinnerCalles.setVisibility(View.VISIBLE);
                buscarCalleAceptado.setVisibility(View.VISIBLE);
                buscarCalleRechazado.setVisibility(View.GONE);

            }else{
                // A failed search clears the coordinates, city and neighbourhood, so values from
                // an earlier address are not kept.
                contenedorCalles.setVisibility(View.GONE);
                numeroCalleButton.setVisibility(View.GONE);
                numeroCalleLabel.setVisibility(View.GONE);
                numeroCalleValue.setVisibility(View.GONE);
                coordXValue.setText("");
                coordYValue.setText("");
                ciudadValue.setText("");
                barrioValue.setText("");
                progressBarCalles.setVisibility(View.GONE);
                buscarCalleRechazado.setVisibility(View.VISIBLE);
                buscarCalleAceptado.setVisibility(View.GONE);
                if (respuestaWs!=null && respuestaWs.getMensaje()!=null && !respuestaWs.getMensaje().isEmpty()){
                    // A server message is shown for every code except "26". If the response has no
                    // message, the local one is shown instead.
                    if( respuestaWs.getCodigo().compareTo("26")!=0){
                        Utils.mostrarToast(respuestaWs.getMensaje());
                    }
                }else{
                    Utils.mostrarToast(mensaje);
                }
            }
        }
    }



    /**
     * Expects at least five arguments: street name at index 0, locality at 1 and street number at
     * 4. Indexes 2 and 3 are not read here.
     */
    private class direccionGeograficaTask extends AsyncTask<String, Void, Void> {
        private RespuestaWs<DireccionGeograficaValueWs> respuesta;
        String numero_calle;



        @Override
        protected void onPreExecute() {


            super.onPreExecute();
            // This dialog goes into the fragment's progressDialog field. ActivarTask keeps its own
            // field of the same name.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Generando Direccion Geografica....");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();


        }


        @Override
        protected Void doInBackground(final String... strings) {
            String direccionCalle = strings[0];
            String localidad = strings[1];
            numero_calle = strings[4];

            try {
                JSONObject jsonDireccion = new JSONObject();
                jsonDireccion.put("fullText", "false");
                jsonDireccion.put("city", comboElegidoDepartamento.getName());
                jsonDireccion.put("country", "PARAGUAY");
                jsonDireccion.put("streetName", direccionCalle);
                jsonDireccion.put("locality", localidad);
                jsonDireccion.put("stateOrProvince", comboElegidoDepartamento.getName());
                jsonDireccion.put("streetNr", numero_calle);
                StringBuilder wsUrlBuilder = new StringBuilder("https://ventas.example/pdv"+"/gisgeo/direcciongeografica");
                Log.d(TAG, "Conectando con el servidor: " + wsUrlBuilder.toString());
                String response = WebServices.post(wsUrlBuilder.toString(), jsonDireccion.toString());


                Gson gson = new Gson();
                String respuesta = response; //respuesta del Servicio
                Type tipoBusqueda = new TypeToken<RespuestaWs<DireccionGeograficaValueWs>>() {
                }.getType();
                this.respuesta = gson.fromJson(respuesta, tipoBusqueda);



            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta GisGeo", e);
            }
            return null;
        }



        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is only dismissed while the activity reference is still set.
            if (progressDialog != null && activity != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            contenedorCalles2.setVisibility(View.GONE);

            // obtenerTipoEstructura starts before callePrincipal, callesTransversales and
            // numeroCasa are filled in below.
            obtenerTipoEstructura task = new obtenerTipoEstructura();
            task.execute();
            limpiarPantallaTipoEstructura();

            // Success also requires a geographic location. With a location but no geometry, the
            // coordinate fields are left empty and disabled.
            if (respuesta != null
                    && respuesta.getCodigo() != null
                    && respuesta.getObject() != null
                    && respuesta.getCodigo().compareTo("0") == 0
                    && respuesta.getObject().getGeographicLocation() != null) {
                if (respuesta.getObject().getGeographicLocation().getGeometry() != null) {
                    // Only the first geometry point is used, and X and Y keep just their first 10
                    // characters, e.g. "-25.2637391" becomes "-25.263739".
                    coordXValue.setText(respuesta.getObject().getGeographicLocation().getGeometry().get(0).getX().substring(0, 10));
                    coordXValue.setEnabled(false);
                    coordYValue.setText(respuesta.getObject().getGeographicLocation().getGeometry().get(0).getY().substring(0, 10));
                    coordYValue.setEnabled(false);
                } else {
                    Utils.mostrarToast("La direccion Proporcionada no contiene Latitud y Longitud");
                    coordXValue.setText("");
                    coordXValue.setEnabled(false);
                    coordYValue.setText("");
                    coordYValue.setEnabled(false);
                }


                ciudadValue.setText(respuesta.getObject().getLocality());
                ciudadValue.setTag(respuesta.getObject().getLocality());

                // Only zones whose type is "Barrios" (in any case) fill the neighbourhood. If
                // several match, the last one wins. The tag holds the same value as the text.
                if (respuesta.getObject().getZones().size() != 0) {
                    for (int i = 0; i < respuesta.getObject().getZones().size(); ++i) {
                        if (respuesta.getObject().getZones().get(i).getType().compareToIgnoreCase("Barrios") == 0) {
                            barrioValue.setText(respuesta.getObject().getZones().get(i).getValue());
                            barrioValue.setTag(respuesta.getObject().getZones().get(i).getValue());
                        }
                    }
                }
                // esto es para el tipo estructura:
                callePrincipal = respuesta.getObject().getStreetName();
                // The two intersections are joined as "left, right".
                callesTransversales = respuesta.getObject().getBeetweenStreet().getIntersectionLeft() + ", " + respuesta.getObject().getBeetweenStreet().getIntersectionRight();
                numeroCasa = respuesta.getObject().getStreetNr();

                contenedorFechaReserva.setVisibility(View.VISIBLE);
                fechaReservaLabel.setVisibility(View.VISIBLE);
                contenedorNumeroCalle.setVisibility(View.VISIBLE);
                numeroCalleLabel.setVisibility(View.VISIBLE);
                numeroCalleValue.setText(numero_calle);
                numeroCalleValue.setEnabled(false);
                direccionDthValue.requestFocus();
                getFechaActual();
                fechaReservaValue.setError(null);
                reservarFechaButton.setEnabled(true);
                fechaReservaValue.setVisibility(View.VISIBLE);
                reservarFechaButton.setVisibility(View.VISIBLE);

                // nombreCalle takes the street name as the service returns it, not the text the
                // user searched for.
                nombreCalle = respuesta.getObject().getStreetName(); //Esto es para obtener la Calle, la calle es muy importante
                contenedorCalles.setVisibility(View.VISIBLE);
                numeroCalleButton.setVisibility(View.VISIBLE);
                numeroCalleLabel.setVisibility(View.VISIBLE);
                numeroCalleValue.setVisibility(View.VISIBLE);

                // The code lookup gets the coordinate text just set, which is empty when the
                // geometry was missing.
                ObtenerCodigoTask codigoTask  = new ObtenerCodigoTask();
                codigoTask.execute(coordXValue.getText().toString(), coordYValue.getText().toString());



            } else {
                // On failure the typed street number is put back so the user can retry, and the
                // reservation date controls are hidden.
                numeroCalleValue.requestFocus();
                coordYValue.setText("");
                coordXValue.setText("");
                deptoValue.setText("");
                numeroCalleValue.setText(numero_calle);
                ciudadValue.setText("");

                barrioValue.setText("");
                fechaReservaLabel.setVisibility(View.GONE);
                fechaReservaValue.setVisibility(View.GONE);
                reservarFechaButton.setVisibility(View.GONE);


                // A server message only leads to a toast when an object came back without a
                // location. Other server messages show nothing. A missing response or message
                // shows the retry toast.
                if (respuesta != null && respuesta.getMensaje() != null && !respuesta.getMensaje().isEmpty()) {
                    if (respuesta.getObject() != null
                            && respuesta.getObject().getGeographicLocation() == null) {
                        Utils.mostrarToast("No se pudo obtener los datos de la dirección");
                    }
                } else {
                    Utils.mostrarToast("Error al obtener la Direccion Geografica, vuelva a intentar");
                }
            }
        }
    }
    private class ActivarTask extends AsyncTask<String, Void, Void> {
        private RespuestaWs respuestaWs;
        private ProgressDialog progressDialog;
        private int nroCalle;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.enviando_solicitud));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }


    }


}
