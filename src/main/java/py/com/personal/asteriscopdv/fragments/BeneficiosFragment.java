/*
 * Lists benefits in a RecyclerView fed by a cursor from loader 0, filtered by the search box text
 * against the palabras_claves and nombre columns. The loader is restarted on every resume, on
 * every change or submit of the query, and on the refresh broadcast, and each result is swapped
 * into the adapter. onLoadFinished chooses between a progress bar and a no-data text while the
 * list is empty. The broadcast receiver is registered in onCreateView and unregistered in
 * onDestroy.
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
import py.com.personal.asteriscopdv.daos.BeneficioDao;
import py.com.personal.asteriscopdv.daos.UsuarioDao;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.providers.Contract;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;

public class BeneficiosFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {
    private ProgressBar progressBar;
    private TextView sinDatosView;
    private RecyclerAdapter adapter;
    private BeneficioDao dao;
    private SearchView searchView;
    /**
     * Search text, or null when the box is empty; onCreateLoader reads it through getInputText.
     */
    private String inputText;
    /**
     * Local id of the stored user matching the logged-in user, left null when none matches; used
     * only for the first cursor built in onCreateView.
     */
    private String usuarioId;
    private PreferenceUtils pu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        dao = new BeneficioDao(getActivity().getContentResolver());
        pu = new PreferenceUtils();
        Usuario user = pu.getUsuarioLogueado();
        UsuarioDao udao = new UsuarioDao(getActivity().getContentResolver());

        if (udao.getByMatch(user) != null) {
            usuarioId = udao.getByMatch(user).getLocalId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        RecyclerView recycler = view.findViewById(R.id.recycler_view);
        recycler.setLayoutManager(layoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());
        // A first cursor with no text filter lets the list fill before the loader delivers;
        // onLoadFinished later swaps in the loader's cursor.
        Cursor cursor = dao.getBeneficios("", usuarioId);
        adapter = new ImagenAdapter(getContext(), cursor, "BENEFICIOS");
        recycler.setAdapter(adapter);
        sinDatosView = view.findViewById(R.id.sin_datos);
        // The shared no-data string carries the placeholder AAA, which is replaced with the
        // section name.
        sinDatosView.setText(getString(R.string.sin_datos).replace("AAA", "beneficios"));
        progressBar = view.findViewById(R.id.cargando_ofertas);
        // Id 0 is the same id the restartLoader calls use, so each restart replaces this loader
        // instead of adding another.
        getLoaderManager().initLoader(0, null, this);
        // Paired with the unregisterReceiver in onDestroy.
        getContext().registerReceiver(actualizar, new IntentFilter("py.personal.com.asteriscopdv.BROADCAST_ACTUALIZAR_BENEFICIOS"));
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri CONTENT_URI = Contract.BeneficiosAMostrar.CONTENT_URI;
        // With no search text the selection stays empty and the provider receives no filter.
        String selection = "";
        String[] selectionArgs = null;

        if (!TextUtils.isEmpty(getInputText())) {
            // Both placeholders get the same pattern; for example the text plan becomes %plan%,
            // which matches rows whose keywords or name contain plan anywhere.
            selectionArgs = new String[]{"%" + getInputText() + "%", "%" + getInputText() + "%"};
            selection += " AND (palabras_claves LIKE ? OR nombre LIKE ? ) ";
        }
        return new CursorLoader(getContext(), CONTENT_URI, null,
                selection, selectionArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (adapter != null) {
            adapter.swapCursor(data);
            //Mientras está en curso la descarga de los beneficios
            if (pu != null && !pu.getDescargaBeneficios() && adapter.getItemCount() == 0) {
                progressBar.setVisibility(View.VISIBLE);
                sinDatosView.setVisibility(View.GONE);
            } else if (adapter.getItemCount() == 0) {
                progressBar.setVisibility(View.GONE);
                sinDatosView.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                sinDatosView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's hold on the cursor the loader is releasing.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The search item only records an analytics event; returning true marks the click as
        // handled.
        if (id == R.id.action_search) {
            MyApplication.getInstance().trackEvent("Beneficios", "BotonBuscar");
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items that were added by the activity or by other fragments, so
        // only this fragment's menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_oferta, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // searchView stays null until this runs, which is why setSearchViewQuery checks for null.
        searchView = (SearchView) searchItem.getActionView();

        if (searchManager != null && searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setIconifiedByDefault(false);
            searchView.setQueryHint(getResources().getString(R.string.buscar_));
            searchView.setOnQueryTextListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting on each resume refetches the rows, so changes made while the fragment was
        // hidden appear.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onDestroy() {
        getContext().unregisterReceiver(actualizar);
        super.onDestroy();
    }

    /**
     * BroadcastReceiver que refresca la lista cuando se actualizan los beneficios
     */
    private final BroadcastReceiver actualizar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reuses onResume only to restart the loader and refresh the cursor.
            onResume(); // refresh cursor
        }
    };

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text becomes null so onCreateLoader drops the LIKE filter.
        inputText = TextUtils.isEmpty(newText) ? null : newText;
        getLoaderManager().restartLoader(0, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        inputText = TextUtils.isEmpty(query) ? null : query;
        getLoaderManager().restartLoader(0, null, this);
        // After submitting, the search field gives up focus.
        searchView.clearFocus();
        return true;
    }

    private String getInputText() {
        return inputText;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Setting the text to empty reaches onQueryTextChange, which clears inputText and
            // reloads the unfiltered list whenever the page becomes visible.
            setSearchViewQuery("");
        }
    }

    private void setSearchViewQuery(final String search) {
        if (searchView != null) {
            searchView.setQuery(search, true);
        }
    }
}
