package py.com.personal.asteriscopdv.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import py.com.personal.asteriscopdv.adapters.EdificioShoppingAdapter;
import py.com.personal.asteriscopdv.adapters.VerificacionAdapter;
import py.com.personal.asteriscopdv.models.CaracteristicaVerificacionContacto;
import py.com.personal.asteriscopdv.models.ConsultarConfiguracion;
import py.com.personal.asteriscopdv.models.PDAHabilitado;
import py.com.personal.asteriscopdv.models.ResultadoEdificioShooping;
import py.com.personal.asteriscopdv.models.TipoWs;
import py.com.personal.asteriscopdv.models.VerificacionContacto;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

public class ActivacionHogarFragment extends Fragment {

    private String clienteId;

    private static final String TAG = ActivacionHogarFragment.class.getSimpleName( );

    private Spinner combosSpinnerListadoTipoEstructura;
    private AppCompatActivity activity;
    private ProgressDialog progressDialog;
    private LinearLayout contenedorCorreo;
    private LinearLayout contenedorListadoTipoEstructura;
    private TextView edificioShoppingLabel;
    private List<ResultadoEdificioShooping> combosListEdificioShopping;
    private TipoWs tipoSusElegido;
    private ConsultarConfiguracion respuestaWsConfiguracion;
    private LinearLayout contenedorTelefono;
    private List<VerificacionContacto> telefonosList;
    private LinearLayout contenedorTelefono1;
    private Spinner telefonoSpinner;
    private Spinner telefono1Spinner;
    private ProgressBar telefonoProgress;
    private Button telefonoRetryButton;
    private ImageButton telefonoButton;
    private ProgressBar telefono1Progress;
    private Button telefono1RetryButton;
    private ImageButton telefono1Button;
    private TextView nomContactoCuentaLabel;
    private List<VerificacionContacto> telefonos1List;
    private LinearLayout contenedorTelefonoNombre;
    private TextView nomContactoSucripcionLabel;

    /**
     * Loads the contact-verification configuration for the client and, depending on it, starts the
     * phone and email listings. Only the result is kept; the fragment's views are updated in
     * onPostExecute on the UI thread.
     */
    private class consultarConfiguracionTask extends AsyncTask<String, Void, Void> {

        private ConsultarConfiguracion respuestaWs;

        @Override
        protected void onPreExecute( ) {

            super.onPreExecute( );
        }

        @Override
        protected Void doInBackground(String... params) {

            try {

                String clienteId = params[0];

                StringBuilder url = new StringBuilder( "https://ventas.example/ventas" );
                url.append( "/verifiacion-contacto/consultar-configuracion" );

                JSONObject parametros = new JSONObject( );

                parametros.put( "clienteId", clienteId );
                // tipoSusElegido must be set before this task runs; if it is null the exception is
                // caught, respuestaWs stays null and the error toast is shown.
                parametros.put( "especificacionSusId", tipoSusElegido.getEspecificacionId() );
                parametros.put( "codOperacion", "ACTWL" );

                Log.d( TAG, "Conectando con el servidor: " + url.toString( ) );

                String json = WebServices.post( url.toString( ), parametros.toString( ) );
                Type type = new TypeToken<ConsultarConfiguracion>( ) {
                }.getType( );
                respuestaWs = new Gson( ).fromJson( json, type );

            } catch (Exception e) {

                Log.e( TAG, "Error al obtener la respuesta de consultarConfiguracionTask", e );
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute( result );

            // respuestaWs is null both when the request threw and when Gson returned nothing, so
            // either case ends in the retry toast.
            if ( respuestaWs != null ) {

                respuestaWsConfiguracion = respuestaWs;

                contenedorTelefono1.setVisibility(View.VISIBLE);
                nomContactoSucripcionLabel.setVisibility(View.VISIBLE);


                // Both flags must be present, because they are turned into the "true"/"false"
                // strings the listing tasks parse back. If either is null, the account contact and
                // email sections stay hidden and are not requested.
                if ( respuestaWs.getRequiereVerificacion() != null && respuestaWs.getEsMcVerificado() != null ) {

                    contenedorTelefonoNombre.setVisibility(View.VISIBLE);
                    nomContactoCuentaLabel.setVisibility(View.VISIBLE);
                    contenedorTelefono.setVisibility(View.VISIBLE);

                    new listarTelefonosTask( ).execute(
                            ActivacionHogarFragment.this.clienteId,
                            respuestaWs.getRequiereVerificacion().toString(),
                            respuestaWs.getEsMcVerificado().toString( )
                    );

                    contenedorCorreo.setVisibility(View.VISIBLE);

                    // respuestaWsConfiguracion was just assigned from respuestaWs, so this passes
                    // the same two flags as the phone listing above.
                    new listarCorreosTask( ).execute(
                            ActivacionHogarFragment.this.clienteId,
                            respuestaWsConfiguracion.getRequiereVerificacion().toString(),
                            respuestaWsConfiguracion.getEsMcVerificado().toString( )
                    );

                }
                else {
                    contenedorTelefonoNombre.setVisibility(View.GONE);
                    contenedorTelefono.setVisibility(View.GONE);
                    contenedorCorreo.setVisibility(View.GONE);

                    nomContactoCuentaLabel.setVisibility(View.GONE);
                }

                // The subscription phone listings run whatever the flags are, so the subscription
                // section always loads once a configuration arrives.
                new listarTelefonosSuscripcion1Task( ).execute(
                        ActivacionHogarFragment.this.clienteId
                );

                new listarTelefonosSuscripcion2Task( ).execute(
                        ActivacionHogarFragment.this.clienteId
                );

                new listarTelefonosSuscripcion3Task( ).execute(
                        ActivacionHogarFragment.this.clienteId
                );

            }
            else {

                Utils.mostrarToast( "Error al obtener la configuracion, vuelva a intentar" );

            }

        }

    }

    /**
     * Searches building structures by location and name and fills the structure spinner. Arguments
     * in order: barrio, ciudad, departamento, nombreEdificio, tipoEstructura. Fewer than five
     * throws before the try block.
     */
    private class obtenerListadoTipoEstructura extends AsyncTask<String, Void, Void> {

        private RespuestaWs< PDAHabilitado< ResultadoEdificioShooping > > respuestaWs;
        /**
         * Replaced in the catch block, so the toast tells an exception apart from a plain
         * unsuccessful answer.
         */
        String mensaje = "Error al listar estructuras";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(activity);
            // Not cancelable, so the user cannot act on the form until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Buscando estructura...");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(String... strings) {

            String codigoBarrio = strings[0];
            String codigoCiudad = strings[1];
            String codigoDepartamento = strings[2];
            String nombreEdificio = strings[3];
            String tipoEstructura = strings[4];

            try {
                JSONObject parametros = new JSONObject();

                StringBuilder url = new StringBuilder( "https://ventas.example/ventas" + "/preactivacion/obtener-edificio/listado" );
                Log.d(TAG, "Conectando con el servidor: " + url.toString());

                // A null name throws here inside the try, which leads to the exception message.
                parametros.put( "nombreEdificio", nombreEdificio.trim() );
                parametros.put( "codigoDepartamento", codigoDepartamento );
                parametros.put( "codigoCiudad", codigoCiudad );
                parametros.put( "codigoBarrio", codigoBarrio );
                parametros.put( "tipoEstructura", tipoEstructura );

                String json = WebServices.post(url.toString(), parametros.toString());
                Type type = new TypeToken<RespuestaWs<PDAHabilitado<ResultadoEdificioShooping>>>(){}.getType();
                respuestaWs = new Gson().fromJson(json, type);

            } catch (Exception e) {

                Log.e(TAG, "Error al obtener la respuesta de obtenerListadoTipoEstructura", e);

                mensaje = "Error al obtener la respuesta del Servicio obtenerListadoTipoEstructura";
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            if (progressDialog != null && activity != null){

                if (progressDialog.isShowing()) {
                    /*
                        Si el progressDialog se inicializo y el isShowing es true entonces
                        realiza el dismiss
                     */
                    progressDialog.dismiss();

                }
            }

            Utils.hideKeyboardFragment(getContext(), getView());

            // Success needs a non-null response, code "0", a non-null object and a non-null list.
            // Any other code falls through to the branches below.
            if (respuestaWs != null && respuestaWs.getCodigo() != null && respuestaWs.getObject() != null
                    && respuestaWs.getCodigo().compareTo("0") == 0 && respuestaWs.getObject().getLista() != null) {
                /*
                    El servicio de listado de estructuras respondio correctamente entonces
                    se procede a llenar el array y actualizar el adapter
                 */

                contenedorListadoTipoEstructura.setVisibility(View.VISIBLE);

                ResultadoEdificioShooping nuevoEdificio = new ResultadoEdificioShooping();
                nuevoEdificio.setNombreEdificio("Seleccione una Estructura");

                combosListEdificioShopping = respuestaWs.getObject().getLista();
                // The placeholder takes position 0, so real structures start at spinner position
                // 1. The added item sits in the deserialized list itself.
                combosListEdificioShopping.add(0, nuevoEdificio);

                EdificioShoppingAdapter adapterEdificioShopping = new EdificioShoppingAdapter(getActivity(), combosListEdificioShopping);
                combosSpinnerListadoTipoEstructura.setAdapter(adapterEdificioShopping);
                combosSpinnerListadoTipoEstructura.setVisibility(View.VISIBLE);
                edificioShoppingLabel.setVisibility(View.VISIBLE);

            } else if (respuestaWs != null && respuestaWs.getObject() != null && respuestaWs.getObject().getLista() == null) {

                Utils.mostrarToast( mensaje );

            } else if (respuestaWs != null && respuestaWs.getObject() != null && respuestaWs.getObject().getLista().isEmpty()) {

                Utils.mostrarToast("No se encontraron coincidencias");

            } else {

                Utils.mostrarToast( mensaje );

            }

        }

    }

    /**
     * Lists the subscription's phone numbers with both verification flags fixed to false. The
     * state changes mirror listarTelefonosTask but use the telefono1 views and list.
     */
    private class listarTelefonosSuscripcion1Task extends AsyncTask<String, Void, Void> {

        private PDAHabilitado<VerificacionContacto> respuestaWs;

        @Override
        protected void onPreExecute( ) {

            super.onPreExecute( );

            // Clearing the adapter and hiding retry puts a repeated run back into a plain loading
            // state.
            telefono1Spinner.setVisibility(View.GONE);
            telefono1Spinner.setAdapter( null );

            telefono1Progress.setVisibility(View.VISIBLE);

            telefono1RetryButton.setVisibility(View.GONE);

            telefono1Button.setVisibility(View.GONE);

        }

        @Override
        protected Void doInBackground( String... params ) {

            try {

                String clienteId = params[0];

                StringBuilder url = new StringBuilder( "https://ventas.example/ventas" );

                url.append("/verifiacion-contacto/listar");

                JSONObject parametros = new JSONObject();

                parametros.put("clienteId", clienteId);
                parametros.put("clase", "TELEFONO");
                parametros.put("esLanzarVerificacion", false);
                parametros.put("esMcVerificado", false);

                Log.d(TAG, "Conectando con el servidor: " + url.toString());

                String json = WebServices.post(url.toString(), parametros.toString());
                Type type = new TypeToken<PDAHabilitado<VerificacionContacto>>() {
                }.getType();
                respuestaWs = new Gson().fromJson(json, type);

            } catch (Exception e) {

                Log.e(TAG, "Error al obtener la respuesta de listarTelefonosTask", e);

            }

            return null;

        }

        @Override
        protected void onPostExecute( Void result ) {

            super.onPostExecute(result);

            telefono1Progress.setVisibility(View.GONE);

            // The action button is shown on every outcome, including the error path.
            telefono1Button.setVisibility(View.VISIBLE);

            if ( respuestaWs != null && respuestaWs.getLista() != null && !respuestaWs.getLista().isEmpty() ) {

                VerificacionContacto nuevoCorreo = new VerificacionContacto( );

                CaracteristicaVerificacionContacto caracteristicaVerificacionContacto = new CaracteristicaVerificacionContacto();

                caracteristicaVerificacionContacto.setDdn("Elija un telefono");
                caracteristicaVerificacionContacto.setNumero("");

                nuevoCorreo.setCaracteristicas( caracteristicaVerificacionContacto );

                telefonos1List = respuestaWs.getLista();

                // Position 0 becomes the "Elija un telefono" prompt, with an empty number. Real
                // numbers start at 1.
                telefonos1List.add( 0, nuevoCorreo );

                VerificacionAdapter adapter = new VerificacionAdapter(
                        ActivacionHogarFragment.this.getActivity( ),
                        telefonos1List,
                        true
                );

                telefono1Spinner.setAdapter( adapter );
                telefono1Spinner.setVisibility(View.VISIBLE);
            }
            else if ( respuestaWs != null && respuestaWs.getLista() != null && respuestaWs.getLista().isEmpty( ) ) {

                VerificacionContacto nuevoCorreo = new VerificacionContacto( );

                CaracteristicaVerificacionContacto caracteristicaVerificacionContacto = new CaracteristicaVerificacionContacto();

                caracteristicaVerificacionContacto.setDdn("Listado vacio...");
                caracteristicaVerificacionContacto.setNumero("");

                nuevoCorreo.setCaracteristicas( caracteristicaVerificacionContacto );

                // A fresh list holding only the "Listado vacio..." row, so the spinner still shows
                // one entry.
                telefonos1List = new ArrayList<>( );

                telefonos1List.add( 0, nuevoCorreo );

                VerificacionAdapter adapter = new VerificacionAdapter(
                        ActivacionHogarFragment.this.getActivity( ),
                        telefonos1List,
                        true
                );

                telefono1Spinner.setAdapter( adapter );
                telefono1Spinner.setVisibility(View.VISIBLE);
            }
            else{

                Utils.mostrarToast("Error al obtener la lista de telefonos, vuelva a intentar");

                telefono1RetryButton.setVisibility(View.VISIBLE);

            }

        }

    }

    /**
     * Lists the account contact phones. params are clienteId followed by the string forms of
     * esLanzarVerificacion and esMcVerificado.
     */
    private class listarTelefonosTask extends AsyncTask<String, Void, Void> {

        private PDAHabilitado<VerificacionContacto> respuestaWs;
        /**
         * Kept as a field because onPostExecute reads it after doInBackground has set it.
         */
        boolean esMcVerificado;

        @Override
        protected void onPreExecute( ) {

            super.onPreExecute( );

            telefonoSpinner.setVisibility(View.GONE);
            telefonoSpinner.setAdapter( null );

            telefonoProgress.setVisibility(View.VISIBLE);

            telefonoRetryButton.setVisibility(View.GONE);

            telefonoButton.setVisibility(View.GONE);

        }

        @Override
        protected Void doInBackground(String... params) {

            try {

                String clienteId = params[0];
                // Boolean.valueOf gives true only for "true", ignoring case. Any other string,
                // including null, gives false.
                boolean esLanzarVerificacion = Boolean.valueOf( params[1] );
                esMcVerificado = Boolean.valueOf( params[2] );

                StringBuilder url = new StringBuilder( "https://ventas.example/ventas" );

                url.append("/verifiacion-contacto/listar");

                JSONObject parametros = new JSONObject();

                parametros.put("clienteId", clienteId);
                parametros.put("clase", "TELEFONO");
                parametros.put("esLanzarVerificacion", esLanzarVerificacion);
                parametros.put("esMcVerificado", esMcVerificado);

                Log.d(TAG, "Conectando con el servidor: " + url.toString());

                String json = WebServices.post(url.toString(), parametros.toString());
                Type type = new TypeToken<PDAHabilitado<VerificacionContacto>>() {
                }.getType();
                respuestaWs = new Gson().fromJson(json, type);

            } catch (Exception e) {

                Log.e(TAG, "Error al obtener la respuesta de listarTelefonosTask", e);

            }

            return null;

        }

        @Override
        protected void onPostExecute( Void result ) {

            super.onPostExecute(result);

            telefonoProgress.setVisibility(View.GONE);

            telefonoButton.setVisibility(View.VISIBLE);

            if ( respuestaWs != null && respuestaWs.getLista() != null && !respuestaWs.getLista().isEmpty() ) {

                VerificacionContacto nuevoCorreo = new VerificacionContacto( );

                CaracteristicaVerificacionContacto caracteristicaVerificacionContacto = new CaracteristicaVerificacionContacto();

                caracteristicaVerificacionContacto.setDdn("Elija un telefono");
                caracteristicaVerificacionContacto.setNumero("");

                nuevoCorreo.setCaracteristicas( caracteristicaVerificacionContacto );

                telefonosList = respuestaWs.getLista();

                telefonosList.add( 0, nuevoCorreo );

                VerificacionAdapter adapter = new VerificacionAdapter(
                        ActivacionHogarFragment.this.getActivity( ),
                        telefonosList,
                        true
                );

                telefonoSpinner.setAdapter( adapter );
                telefonoSpinner.setVisibility(View.VISIBLE);

                // For already verified contacts the action button, shown just above, is hidden
                // again.
                if ( esMcVerificado ) {

                    telefonoButton.setVisibility(View.GONE);

                }

            } else if ( respuestaWs != null && respuestaWs.getTotalDatos() != null
                    && respuestaWs.getTotalDatos().intValue() == 0 ) {

                VerificacionContacto nuevoCorreo = new VerificacionContacto( );

                CaracteristicaVerificacionContacto caracteristicaVerificacionContacto = new CaracteristicaVerificacionContacto();

                caracteristicaVerificacionContacto.setDdn("Listado vacio...");
                caracteristicaVerificacionContacto.setNumero("");

                nuevoCorreo.setCaracteristicas( caracteristicaVerificacionContacto );

                telefonosList = new ArrayList<>( );

                telefonosList.add( 0, nuevoCorreo );

                VerificacionAdapter adapter = new VerificacionAdapter(
                        ActivacionHogarFragment.this.getActivity( ),
                        telefonosList,
                        true
                );

                telefonoSpinner.setAdapter( adapter );
                telefonoSpinner.setVisibility(View.VISIBLE);

                if ( esMcVerificado ) {

                    telefonoButton.setVisibility(View.GONE);

                    // Only when verified contacts were requested does an empty result open a
                    // dialog saying there is no verified contact method.
                    new AlertDialog.Builder( getContext( ) )
                            .setTitle( "Contactos Verificados" )
                            .setMessage( "El usuario no tiene ningun medio de contacto verificado." )
                            .setPositiveButton( "Aceptar", new DialogInterface.OnClickListener( ) {
                                @Override
                                public void onClick( DialogInterface dialog, int which ) {
                                    dialog.dismiss( );
                                }
                            } )
                            .show( );

                }

            }
            else{

                Utils.mostrarToast("Error al obtener la lista de telefonos, vuelva a intentar");

                // Retry is offered only here; the success and empty branches leave it hidden from
                // onPreExecute.
                telefonoRetryButton.setVisibility(View.VISIBLE);

            }

        }

    }

}
