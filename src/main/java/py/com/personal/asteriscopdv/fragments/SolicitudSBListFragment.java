/*
 * Shows the logged-in user's requests, narrowed to one state passed under ESTADO_SOLICITUD
 * ("TODAS", "PENDIENTES", "EN_PROCESO" or "FINALIZADAS"). onActivityCreated finds the user's local
 * id and builds a cursor adapter. The adapter's first cursor and its search queries are both
 * chosen by that state. onResume swaps in a fresh cursor and shows or hides the empty view. A
 * broadcast receiver, registered only between onResume and onPause, calls onResume again when a
 * sync broadcast arrives so the list reloads. The menu offers a search box that drives the adapter
 * filter, a refresh button that starts the receive service when neither sync service runs, and a
 * button that opens the new-request screen.
 */
package py.com.personal.asteriscopdv.fragments;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.ListFragment;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.activities.SolicitudSBActivity;
import py.com.personal.asteriscopdv.adapters.SolicitudSBListAdapter;
import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.daos.SolicitudDao;
import py.com.personal.asteriscopdv.daos.UsuarioDao;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.services.EnviarDatosService;
import py.com.personal.asteriscopdv.services.RecibirDatosService;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;

public class SolicitudSBListFragment extends ListFragment {

    private SolicitudDao solicitudDao = null;

    /**
     * Argument key whose value must be one of the four state strings; any other value loads no
     * cursor and makes the filter return null.
     */
    public static final String ESTADO_SOLICITUD = "ESTADO_SOLICITUD";

    /**
     * Tracks registration so the receiver is never registered twice, and is only unregistered
     * while registered, since unregistering an unregistered receiver throws
     * IllegalArgumentException.
     */
    private Boolean myReceiverIsRegistered = false;
    private Receiver myReceiver = null;

    /**
     * Replaced in onActivityCreated; it must not end up null there, because a switch on a null
     * String throws NullPointerException.
     */
    private String estadoSolicitud = "";
    /**
     * Stays null when the logged-in user has no matching row, and is then passed as null to every
     * query.
     */
    private String usuarioId;

    private TextView empty_view;

    private PreferenceUtils pu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) this.getActivity();
        // One DAO per fragment, reused by every cursor load and every filter query.
        this.solicitudDao = new SolicitudDao(activity.getContentResolver());
        pu = new PreferenceUtils();
        // A single instance, so the object unregistered in onPause is the same one registered in
        // onResume.
        this.myReceiver = new Receiver();
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (myReceiverIsRegistered) {
            getActivity().unregisterReceiver(myReceiver);
            myReceiverIsRegistered = false;
        }
    }

    @Override
    public void onDestroy() {
        // Passing null to changeCursor closes the cursor the adapter currently holds.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_solicitud, container, false);

        TextView titulo = (TextView) view.findViewById(R.id.main_texto);
        empty_view = (TextView) view.findViewById(R.id.empty_view_solicitud);
        FontUtils.setearFuente(getActivity(), titulo, 1);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires an arguments bundle; without one getArguments() returns null and this line
        // throws.
        estadoSolicitud = getArguments().getString(ESTADO_SOLICITUD);
        Usuario usuario = pu.getUsuarioLogueado();
        UsuarioDao usuarioDao = new UsuarioDao(getActivity().getContentResolver());
        // The match is looked up twice; the id comes from the second lookup.
        if ((usuarioDao.getByMatch(usuario) != null))
            usuarioId = usuarioDao.getByMatch(usuario).getLocalId();
        // The adapter must be built before setListAdapter, or the list would get a null adapter.
        initializeAdapter();
        setListAdapter(mAdapter);
        getListView().setTextFilterEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items already in the menu, so only this fragment's items remain.
        menu.clear();
        inflater.inflate(R.menu.menu_solicitud_list, menu);

        // Relies on the menu resource order: the item at index 1 must carry an ImageView action
        // view, or the cast or the following calls fail.
        ImageView renovarListado = (ImageView) menu.getItem(1).getActionView();
        renovarListado.setImageResource(R.drawable.ic_action_refresh);
        renovarListado.setClickable(true);
        renovarListado.setOnClickListener(view -> {
            MyApplication.getInstance().trackEvent("Solicitud_SB", "BotonSincronizarCedulas");
            // Starts a receive only when neither the receive nor the send service is running, so
            // the two syncs never overlap from this button.
            if (!RecibirDatosService.isServiceRunning() && !EnviarDatosService.isServiceRunning()) {
                Intent intent = new Intent(getActivity(), RecibirDatosService.class);
                getActivity().startService(intent);
                Utils.mostrarToast("Iniciando Sincronización");
            } else {
                Utils.mostrarToast("El servicio ya se encuentra activo");
            }
        });

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search_solicitud).getActionView();

        if (searchManager == null || searchView == null) return;
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Runs the FilterQueryProvider set in initializeAdapter and swaps in the cursor it
                // returns. Each keystroke issues a new query.
                mAdapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                mAdapter.getFilter().filter(query);
                return true;
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search_solicitud) {
            MyApplication.getInstance().trackEvent("Solicitud_SB", "BotonBuscarSSB");
            return true;
        }
        if (id == R.id.action_new_solicitud) {
            MyApplication.getInstance().trackEvent("Solicitud_SB", "BotonNuevaSolicitud");
            Class<?> intentClass = SolicitudSBActivity.class;

            Intent i = new Intent(getActivity(), intentClass);
            startActivity(i);
            return true;
        }
        // Returning false leaves unhandled items to other handlers, such as the host activity.
        return false;
    }

    /**
     * Uses the same state-to-query mapping as initializeAdapter; changeCursor closes the previous
     * cursor. With an unknown state the cursor is kept, but the empty view is still updated.
     */
    private void refreshAdapter() {
        if (mAdapter != null) {
            switch (estadoSolicitud) {
                case "TODAS":
                    mAdapter.changeCursor(solicitudDao.getAllSolicitudesPorUsuario(usuarioId));
                    break;
                case "PENDIENTES":
                    mAdapter.changeCursor(solicitudDao.getSolicitudesPendientesPorUsuario(usuarioId));
                    break;
                case "EN_PROCESO":
                    mAdapter.changeCursor(solicitudDao.getSolicitudesEnProcesoPorUsuario(usuarioId));
                    break;
                case "FINALIZADAS":
                    mAdapter.changeCursor(solicitudDao.getSolicitudesFinalizadasPorUsuario(usuarioId));
                    break;
            }
            mAdapter.notifyDataSetChanged();
            // The empty view follows the cursor count: for example, zero rows for "PENDIENTES"
            // shows it, and one or more rows hides it.
            if (mAdapter.isEmpty()) {
                empty_view.setVisibility(View.VISIBLE);
            } else {
                empty_view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!myReceiverIsRegistered) {
            // The receiver only hears broadcasts with exactly this action string.
            getActivity().registerReceiver(myReceiver, new IntentFilter("py.personal.com.asteriscopdv.SINCRONIZACION"));
            myReceiverIsRegistered = true;
        }

        // Reloads on every resume, so rows added in the new-request screen appear on return.
        this.refreshAdapter();
    }

    private SimpleCursorAdapter mAdapter;

    private void initializeAdapter() {
        Cursor cursor = null;
        switch (estadoSolicitud) {
            case "TODAS":
                cursor = solicitudDao.getAllSolicitudesPorUsuario(usuarioId);
                break;
            case "PENDIENTES":
                cursor = solicitudDao.getSolicitudesPendientesPorUsuario(usuarioId);
                break;
            case "EN_PROCESO":
                cursor = solicitudDao.getSolicitudesEnProcesoPorUsuario(usuarioId);
                break;
            case "FINALIZADAS":
                cursor = solicitudDao.getSolicitudesFinalizadasPorUsuario(usuarioId);
                break;
        }

        // from and to pair by position: "nro_documento" goes to txtDocValue, and
        // "estado_sinc_solicitud" goes to imgSincSolicitud, and so on down both arrays.
        String[] from = {"nro_documento", "fecha_creacion_solicitud", "estado_sinc_solicitud",
                "estado_sinc_referencias", "fecha_sinc"};
        int[] to = {R.id.txtDocValue, R.id.txtGuardadaValue, R.id.imgSincSolicitud, R.id.imgSincReferencia, R.id.txtSincValue};

        // Flags 0 means the adapter does not register a content observer, so new data appears only
        // through refreshAdapter or filtering.
        mAdapter = new SolicitudSBListAdapter(this,
                R.layout.fragment_list_solicitud,
                cursor,
                from,
                to,
                0);
        // The constraint is the search text, for example "123" in "TODAS" becomes
        // getAllSSBFiltradas("123", usuarioId). The query is picked by the current estadoSolicitud
        // each time the filter runs.
        mAdapter.setFilterQueryProvider(constraint -> {
            switch (estadoSolicitud) {
                case "TODAS":
                    return solicitudDao.getAllSSBFiltradas(constraint.toString(), usuarioId);
                case "PENDIENTES":
                    return solicitudDao.getSSBPendientesFiltradas(constraint.toString(), usuarioId);
                case "EN_PROCESO":
                    return solicitudDao.getSSBEnProcesoFiltradas(constraint.toString(), usuarioId);
                case "FINALIZADAS":
                    return solicitudDao.getSSBFiltradas(constraint.toString(), usuarioId);
            }
            // A state outside the four cases yields null, which leaves the adapter with no cursor.
            return null;
        });
    }

    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("SolicitudSBListFragment", "onReceive()");
            // The receiver is already registered at this point, so onResume skips registration and
            // only reruns super.onResume and refreshAdapter.
            SolicitudSBListFragment.this.onResume();
        }
    }
}
