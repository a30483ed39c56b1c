package py.com.personal.asteriscopdv.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.adapters.BilleteraConfirmarAdapter;
import py.com.personal.asteriscopdv.models.Factura;
import py.com.personal.asteriscopdv.models.ParametroFinanciero;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.models.UsuarioInfo;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaEnvios;
import py.com.personal.asteriscopdv.ws.WebServices;

/**
 * ConfirmServBilleFragment.java
 * <P/>
 * Fragment que permite ver la confirmacion del servicio
 * que llega por parametro en el intent
 *
 */
public class ConfirmServBilleFragment extends Fragment {

    /**
     * Log tag shared by the request task of this fragment.
     */
    private static final String TAG = ConfirmServBilleFragment.class.getSimpleName();

    private RecyclerView recyclerView;//El container de la vista con detalles
    private BilleteraConfirmarAdapter mAdapter;
    private RelativeLayout contenedorProgressBar;//Cuadro de ProgressDialog

    private RespuestaEnvios facturacion;
    private RespuestaEnvios mRespuesta;
    public static final String RESPUESTA="respuesta";

    /**
     * Constructor por defecto
     */
    public ConfirmServBilleFragment() {
    }//ConfirmServBilleFragment

    /**
     * onCreate inicializa la variable con la clase de respuesta
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments=getArguments();
        if(arguments!=null)
        {
            // Stays null when the fragment has no arguments. SolicitarTask then fails on
            // getParametros(), so no response is parsed and the host activity is closed.
            mRespuesta= (RespuestaEnvios) arguments.get(RESPUESTA);
        }
    }//onCreate

    /**
     * onResume se refresca el actionBar con el titulo
     */
    @Override
    public void onResume() {
        super.onResume();

        if(getActivity()!=null) {
            if (getActivity().getActionBar() != null)
                getActivity().getActionBar().setTitle("Confirmar Servicio");
        }

        //Se actualiza la Latitud y Longitud cada vez que se despliega un Fragment
        Utils.obtenerUltimaLocalizacion(getActivity());

    }//onResume

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_confirmacion_servicio_billetera, container, false);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view_confirmacion_billetera);
        contenedorProgressBar= (RelativeLayout)rootView.findViewById(R.id.contenedor_progress_confirmacion_billetera);

        // Init ActionBar
        setHasOptionsMenu(true);

        // Starts with no data so the list has an adapter before the response arrives.
        // onPostExecute replaces it once there is something to show.
        mAdapter = new BilleteraConfirmarAdapter(getActivity(),null);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // A new summary request is sent every time the view is created.
        new SolicitarTask().execute();

        return rootView;
    }//onCreateView

    /**
     * Enviar solicitud para obtener el resumen del servicio.
     */
    public class SolicitarTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            //Obtengo mis valores del usuario
            PreferenceUtils pu= new PreferenceUtils();
            UsuarioInfo usarioInfo=pu.getUsarioInfo();
            Usuario usuarioLogueado= pu.getUsuarioLogueado();
            try {
                Gson gson = new Gson();
                JSONObject objectParam = new JSONObject();
                objectParam.put("usuario",usarioInfo.getNumero_linea());
                objectParam.put("pin", Base64.encodeToString(Utils.DecodificarAES256(usuarioLogueado.getClave()),Base64.DEFAULT));
                objectParam.put("telefono",pu.getNumeroNotificacion());
                objectParam.put("version",pu.getVersionApk());
                // Service name, id and biller come from the host activity's intent extras, not
                // from this fragment's arguments.
                Intent i=getActivity().getIntent();
                objectParam.put("nombreServicio",i.getStringExtra("servicio"));
                objectParam.put("idServicio",i.getStringExtra("idServicio"));
                objectParam.put("facturador",i.getStringExtra("facturador"));
                objectParam.put("latitud",pu.getLatitud());
                objectParam.put("longitud",pu.getLongitud());
                Type listParametros = new TypeToken<List<ParametroFinanciero>>(){}.getType();
                // The list is stored as a JSON string, so objectParam quotes and escapes it. The
                // replace below turns it back into a real array.
                String parametrosJson=gson.toJson(mRespuesta.getParametros(),listParametros);
                objectParam.put("parametros",parametrosJson);

                StringBuilder ruta = new StringBuilder();
                ruta.append("https://api.servicios.example/portal");
                ruta.append("/ventas/serviciofinanciero/resumen");
                // Only the quoted list is replaced by its raw JSON; other values keep their escapes.
                // Example: "parametros":"[{\"a\":1}]" becomes "parametros":[{"a":1}]. An empty list
                // ("[]") has no "[{", so it is sent as a string.
                Log.d(TAG, "Conectando con el servidor: " + ruta.toString());
                // Se quitan las comillas que rodean la lista de parametros serializada
                String cuerpo=objectParam.toString();
                if(parametrosJson.startsWith("[{")) cuerpo=cuerpo.replace(JSONObject.quote(parametrosJson),parametrosJson);
                String respuesta=WebServices.post(ruta.toString(), cuerpo);

                Type listType = new TypeToken<RespuestaEnvios>() {}.getType();
                // Any exception in this block leaves facturacion null, which onPostExecute treats
                // as "no response".
                facturacion = gson.fromJson(respuesta, listType);

            } catch (Exception e) {
                Log.e(TAG, "error al obtener la respuesta", e);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The progress box is hidden and the list shown whatever the outcome.
            contenedorProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if(facturacion != null) {
               // Code "0" means success. Only a non-empty facturas list replaces the adapter; an
               // empty one keeps the empty adapter.
               if (facturacion.getCodigo() != null && facturacion.getCodigo().compareTo("0") == 0) {
                    //Si la respuesta tiene codigo igual a 0 , la consulta de facturas se pudo realizar
                    if (facturacion.getFacturas() != null && facturacion.getFacturas().size()>0) {
                        mAdapter = new BilleteraConfirmarAdapter(getActivity(), facturacion);
                        recyclerView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }
                } else if(facturacion.getCodigo() != null && facturacion.getCodigo().compareTo("0") != 0) {
                    // For a non-zero code, the server message is wrapped as the detail of a single
                    // Factura so the same adapter can show it with the code.
                    RespuestaEnvios info = new RespuestaEnvios();
                    List<Factura> factura= new ArrayList<Factura>();
                    Factura temp = new Factura();
                    temp.setDetalle(facturacion.getMensaje());
                    factura.add(temp);

                    info.setCodigo(facturacion.getCodigo());
                    info.setFacturas(factura);

                    mAdapter = new BilleteraConfirmarAdapter(getActivity(), info);
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                } else if(facturacion.getMensaje() != null && facturacion.getMensaje().compareTo("") != 0) {
                    Utils.mostrarToast(facturacion.getMensaje());
                } else {
                    Utils.mostrarToast("Error al realizar la consulta");
                }
            } else {
                Utils.mostrarToast("No se obtuvo respuesta del servicio");
                // Without a parsed response the screen cannot continue, so the host activity is
                // closed.
                if (getActivity() != null) getActivity().finish();
            }
        }
    }

}//ConfirmServBilleFragment
