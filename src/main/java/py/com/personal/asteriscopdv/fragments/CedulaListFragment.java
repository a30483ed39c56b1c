/*
 * Shows the logged-in user's identity-card records in a list, with search and controls for manual
 * sync. onCreateView creates the DAO, preference helper and receiver that onActivityCreated then
 * needs to build the cursor adapter, so this order must hold. Each onResume reloads the cursor,
 * shows last and next sync times and the last result, and re-registers a broadcast receiver. That
 * receiver calls onResume again when a sync notice arrives. Both the sync button and the refresh
 * menu icon start RecibirDatosService unless it or EnviarDatosService is already running.
 */
package py.com.personal.asteriscopdv.fragments;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.ListFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.activities.CedulaNuevaActivity;
import py.com.personal.asteriscopdv.adapters.CedulaListAdapter;
import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.daos.CedulaDao;
import py.com.personal.asteriscopdv.daos.UsuarioDao;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.services.EnviarDatosService;
import py.com.personal.asteriscopdv.services.RecibirDatosService;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;

public class CedulaListFragment extends ListFragment {

    /**
     * Owns the current cursor; changeCursor calls below close the previous cursor when a new one
     * replaces it.
     */
    private SimpleCursorAdapter mAdapter;
    private CedulaDao cedulaDao;
    private TextView empty_view;
    private TextView fechaUltimaSincronizacion;
    private TextView fechaProximaSincronizacion;
    private TextView resultado;
    private TextView motivo;
    private Button botonSincronizar;
    private ReceiveMessages myReceiver = null;
    /**
     * Keeps register and unregister calls paired across onResume and onPause, so the receiver is
     * never registered twice or unregistered when it is not registered.
     */
    private Boolean myReceiverIsRegistered = false;

    private PreferenceUtils pu;

    /**
     * Stays "" when the logged-in user has no local match, and that value is still used for the
     * cursor and filter queries.
     */
    private String usuarioId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_list_cedula, container, false);
        cedulaDao = new CedulaDao(getActivity().getContentResolver());

        TextView mainTexto = (TextView) rootView.findViewById(R.id.main_texto);
        empty_view = (TextView) rootView.findViewById(R.id.empty_view_solicitud);

        fechaUltimaSincronizacion = (TextView) rootView.findViewById(R.id.fecha_ultima_sincronizacion);
        fechaProximaSincronizacion = (TextView) rootView.findViewById(R.id.fecha_proxima_sincronizacion);
        resultado = (TextView) rootView.findViewById(R.id.valor_resultado);
        motivo = (TextView) rootView.findViewById(R.id.valor_motivo);
        botonSincronizar = (Button) rootView.findViewById(R.id.boton_sincronizar);

        // Receiver que refresca la vista al recibir el aviso de sincronizacion
        myReceiver =  new ReceiveMessages();
        pu = new PreferenceUtils();

        FontUtils.setearFuente(getActivity(), mainTexto, 1);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Creando el adaptador
        initializeAdapter();
        setListAdapter(mAdapter);
        getListView().setTextFilterEnabled(true);
    }

    /**
     * Picks the local id of the logged-in user, then builds the adapter over that user's records.
     * Search filtering is set to query records with the same id.
     */
    private void initializeAdapter() {
        Usuario usuarioLogueado = pu.getUsuarioLogueado();
        UsuarioDao usuarioDao = new UsuarioDao(getActivity().getContentResolver());
        // Si existe el usuario Logueado
        if(usuarioDao.getByMatch(usuarioLogueado) != null){
            usuarioId = usuarioDao.getByMatch(usuarioLogueado).getLocalId();
        }

        Cursor cedulas = cedulaDao.getCedulas(usuarioId);
        // fields to bind to
        String[] fields = new String[] { "cedula", "fecha_creacion", "nombre_frente", "nombre_dorso",
                "estado_sincronizacion", "estado_imagen", "fecha_sincronizacion", "usuario_mobile", "nombres",
                "apellidos", "fecha_nac", "fecha_exp", "sexo", "nacionalidad", "keyParam"};

        // Seven view ids follow. By position they pair with the first seven column names: cedula,
        // fecha_creacion, nombre_frente, nombre_dorso, estado_sincronizacion, estado_imagen,
        // fecha_sincronizacion.
        int[] to = new int[] { R.id.item_nro_ss, R.id.item_fecha, R.id.item_nombre_frente,
                R.id.item_nombre_dorso, R.id.item_sincronizacion, R.id.item_estado, R.id.item_fecha_sincronizacion};

        mAdapter = new CedulaListAdapter(this, R.layout.item_cedula, cedulas, fields, to, 0);

        // Each search text from the SearchView runs this query on a worker thread, and the cursor
        // it returns replaces the adapter's cursor.
        mAdapter.setFilterQueryProvider(constraint -> cedulaDao.getImagenesForCedula(constraint.toString(), usuarioId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume is also called directly by ReceiveMessages while the fragment is resumed; the
        // flag skips a second registration then.
        if (!myReceiverIsRegistered) {
            getActivity().registerReceiver(myReceiver, new IntentFilter("py.personal.com.asteriscopdv.SINCRONIZACION"));
            myReceiverIsRegistered = true;
        }

        // Cargar cedulas de nuevo
        if(mAdapter != null){
            mAdapter.changeCursor(cedulaDao.getCedulas(usuarioId));
            mAdapter.notifyDataSetChanged();
            if(mAdapter.isEmpty()){
                empty_view.setVisibility(View.VISIBLE);
            }else{
                empty_view.setVisibility(View.GONE);
            }
        }

        // Setear las fechas segun la preferencia
        String fechaUltimaVez = pu.getFechaUltimaSincronizacion();
        fechaUltimaSincronizacion.setText(fechaUltimaVez);
        // The last-sync text must use this exact pattern; otherwise parsing fails and the
        // next-sync field is left as it was.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        // Si la fecha ultima vez es vacio, sumar 5 minutos a la fecha actual y setear como proxima fecha
        if(fechaUltimaVez.compareTo("") != 0){
            try {
                Date date1 = simpleDateFormat.parse(fechaUltimaVez);
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(date1.getTime()+ (5*60*1000));
                String fechaProximaVez = simpleDateFormat.format(c.getTime());
                fechaProximaSincronizacion.setText(fechaProximaVez);
            }  catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis()+ (5*60*1000));
            String fechaProximaVez = simpleDateFormat.format(c.getTime());
            fechaProximaSincronizacion.setText(fechaProximaVez);
        }
        // Seteando Resultado
        resultado.setText(pu.getResultadoSincronizacion());
        // Only the text "Fallida", in any case, turns the result red; every other value, including
        // empty, is shown in green.
        if(resultado.getText().toString().compareToIgnoreCase("Fallida") == 0){
            resultado.setTextColor(Color.RED);
        }else{
            resultado.setTextColor(getResources().getColor(R.color.green));
        }
        // Seteando El motivo
        motivo.setText(pu.getMotivoSincronizacion());
        // The listener is set again on every resume, and each time it replaces the previous one.
        botonSincronizar.setOnClickListener(view -> {
            MyApplication.getInstance().trackEvent("Cedula", "BotonSincronizarCedulas");
            // Starting is refused while either the download or the upload service runs. The result
            // is shown as "En Proceso" until the next refresh puts back the saved result.
            if(RecibirDatosService.isServiceRunning() || EnviarDatosService.isServiceRunning()){
                Utils.mostrarToast("El servicio ya se encuentra activo");
            }else{
                // INICIANDO EL SERVICIO DE DESCARGA
                Intent downloadIntent = new Intent(getActivity(), RecibirDatosService.class);
                getActivity().startService(downloadIntent);

                resultado.setTextColor(getResources().getColor(R.color.green));
                resultado.setText("En Proceso");
                Utils.mostrarToast("Iniciando Sincronización");
            }
        });
    }

    @Override
    public void onPause () {
        super.onPause();
        if (myReceiverIsRegistered) {
            getActivity().unregisterReceiver(myReceiver);
            myReceiverIsRegistered = false;
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the cursor here closes the last one the adapter holds once the view goes away.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_cedula_list, menu);
        // Assumes the second item in menu_cedula_list has an ImageView as its action view; the
        // cast fails otherwise.
        ImageView option2= (ImageView) menu.getItem(1).getActionView();
        option2.setImageResource(R.drawable.ic_action_refresh);
        option2.setClickable(true);
        // Seteando evento onClick
        option2.setOnClickListener(v -> {
            MyApplication.getInstance().trackEvent("Cedula", "BotonSincronizarCedulas");
            if(RecibirDatosService.isServiceRunning() || EnviarDatosService.isServiceRunning()){
                Utils.mostrarToast("El servicio ya se encuentra activo");
            }else{
                // INICIANDO EL SERVICIO DE DESCARGA
                Intent downloadIntent = new Intent(getActivity(), RecibirDatosService.class);
                getActivity().startService(downloadIntent);

                resultado.setTextColor(getResources().getColor(R.color.green));
                resultado.setText("En Proceso");
                Utils.mostrarToast("Iniciando Sincronización");
            }
        });

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search_cedula).getActionView();
        if(null!=searchManager && null != searchView) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setIconifiedByDefault(false);
            // Submitting and typing both filter the list, so results follow each keystroke.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    mAdapter.getFilter().filter(query);
                    return true;
                }
                @Override
                public boolean onQueryTextChange(String query) {
                    mAdapter.getFilter().filter(query);
                    return true;
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search_cedula) {
            MyApplication.getInstance().trackEvent("Cedula","BotonBuscarCedula");
            return true;
        } else if (id == R.id.action_new_cedula) {
            MyApplication.getInstance().trackEvent("Cedula", "BotonAgregarCedula");
            Intent i = new Intent(getActivity(), CedulaNuevaActivity.class);
            startActivity(i);
            return true;
        }
        return false;
    }

    /**
     * A non-static inner class, so it can reach this fragment; it exists only while registered
     * between onResume and onPause.
     */
    public class ReceiveMessages extends BroadcastReceiver {
        public ReceiveMessages() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Refrescar la vista
            CedulaListFragment.this.onResume();
        }
    }
}
