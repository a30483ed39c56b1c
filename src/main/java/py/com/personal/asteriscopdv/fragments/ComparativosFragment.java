/*
 * Lists comparison items for the logged-in user in a RecyclerView, filtered by a search box and
 * reloaded through a CursorLoader. onCreate finds the user id; onCreateView builds an
 * ImagenAdapter over an unfiltered DAO cursor, starts loader 0 and registers an update receiver.
 * Each loader result replaces that cursor. Search text changes, onResume and the update broadcast
 * all restart the same loader, which reads inputText when it builds its query. A progress bar or a
 * no-data text is shown when the result is empty.
 */
package py.com.personal.asteriscopdv.fragments;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.adapters.ImagenAdapter;
import py.com.personal.asteriscopdv.adapters.RecyclerAdapter;
import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.daos.ComparativoDao;
import py.com.personal.asteriscopdv.daos.UsuarioDao;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.providers.Contract;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;

public class ComparativosFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    private RecyclerAdapter adapter;
    private SearchView searchView;
    private ComparativoDao dao;
    private TextView sinDatosView;
    private ProgressBar progressBar;

    /**
     * Null when the search box is empty; onCreateLoader reads it to decide whether to filter.
     */
    private String inputText;
    private PreferenceUtils pu;

    /**
     * Left null when the logged-in user has no local match; it is used only for the first cursor
     * in onCreateView.
     */
    private String usuarioId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        dao = new ComparativoDao(getActivity().getContentResolver());

        pu = new PreferenceUtils();
        Usuario usuarioLogueado = pu.getUsuarioLogueado();
        UsuarioDao usuarioDao = new UsuarioDao(getActivity().getContentResolver());
        // Si existe el usuario Logueado
        if(usuarioDao.getByMatch(usuarioLogueado) != null){
            usuarioId = usuarioDao.getByMatch(usuarioLogueado).getLocalId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        Cursor cursor = dao.getComparativos("",usuarioId);
        // The type string is the same for every item shown by this fragment.
        adapter = new ImagenAdapter(getContext(), cursor, "COMPARATIVO"); //Con esto indicamos el tipo es el mismo para todos
        recyclerView.setAdapter(adapter);

        sinDatosView = (TextView) v.findViewById(R.id.sin_datos);
        sinDatosView.setText(getString(R.string.sin_datos).replace("AAA", "comparativos"));
        progressBar = (ProgressBar) v.findViewById(R.id.cargando_ofertas);

        // Loader id 0 is the only loader here. All later reloads restart this id so results keep
        // going through onLoadFinished.
        getLoaderManager().initLoader(0, null, this);

        // Registered in onCreateView but unregistered in onDestroy, so the receiver stays active
        // while the view is gone.
        getContext().registerReceiver(actualizar, new IntentFilter("py.personal.com.asteriscopdv.BROADCAST_ACTUALIZAR_COMPARATIVOS"));

        return v;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // With no search text the selection is empty and args null. With "plan" the clause gets
        // {"%plan%","%plan%"}, matching either palabras_claves or nombre.
        String selection = "";
        String[] args = null ;
        String input = getInputText();
        if (!TextUtils.isEmpty(input)) {
            selection = " AND (palabras_claves LIKE ? OR nombre LIKE ? ) ";
            args = new String[] {"%" + getInputText() + "%", "%" + getInputText() + "%"};
        }

        Uri uri = Contract.ComparativosAMostrar.CONTENT_URI;
        String sortOrder = null;
        CursorLoader cursorLoader = new CursorLoader(getContext(),
                uri, null, selection, args, sortOrder);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (adapter != null) {
            adapter.swapCursor(data);
            // chequear si hay datos sino notificar que no hay datos que mostrar
            if(pu != null && !pu.getDescargaComparativos() && adapter.getItemCount() == 0){
                progressBar.setVisibility(View.VISIBLE);
                sinDatosView.setVisibility(View.GONE);
            }else if(adapter.getItemCount() == 0){
                progressBar.setVisibility(View.GONE);
                sinDatosView.setVisibility(View.VISIBLE);
            }else{
                progressBar.setVisibility(View.GONE);
                sinDatosView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the loader's cursor before the loader releases it.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            MyApplication.getInstance().trackEvent("Comparativos","BotonBuscar");
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_oferta, menu);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        if(null!= searchManager && null != searchView) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setIconifiedByDefault(false);
            searchView.setQueryHint(getResources().getString(R.string.buscar_));
            searchView.setOnQueryTextListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume and on every update broadcast, so the list reflects the latest data
        // and current search text.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onDestroy() {
        getContext().unregisterReceiver(actualizar);
        super.onDestroy();
    }

    private final BroadcastReceiver actualizar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onResume();
        }
    };

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text becomes null, so clearing the box removes the filter on the next load.
        inputText = TextUtils.isEmpty(newText) ? null : newText;
        getLoaderManager().restartLoader(0, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        inputText = TextUtils.isEmpty(query) ? null : query;
        getLoaderManager().restartLoader(0, null, this);
        // Clearing focus after submit hides the keyboard while keeping the query text.
        searchView.clearFocus();
        return true;
    }

    private String getInputText() {
        return inputText;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible the query is reset to "" and submitted, which
        // clears inputText and reloads the unfiltered list.
        if (isVisibleToUser) {
            setSearchViewQuery("");
        }
    }

    private void setSearchViewQuery(String query) {
        // The search view exists only after the options menu is created; before that the reset is
        // skipped.
        if (null != searchView) {
            searchView.setQuery(query, true);
        }
    }
}
