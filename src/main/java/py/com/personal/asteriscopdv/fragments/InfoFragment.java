/*
 * Shows a searchable list of info entries for the logged-in user and keeps it current. onCreate
 * resolves the user's local id. onCreateView fills the RecyclerView from an initial DAO cursor and
 * then starts loader 0. That loader queries Contract.InfosAMostrar, filtered by the current search
 * text, and onLoadFinished swaps the result into the adapter and chooses between the progress bar,
 * the empty-state text and the list. Typing, submitting, resuming and the update broadcast all
 * restart the same loader 0, so inputText is the one piece of state that every reload reads.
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
import py.com.personal.asteriscopdv.daos.InfoDao;
import py.com.personal.asteriscopdv.daos.UsuarioDao;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.providers.Contract;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;

public class InfoFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {


    private RecyclerAdapter adapter;
    private InfoDao dao;
    private SearchView searchView;
    /**
     * Search text for the loader; null or empty means no filter.
     */
    private String inputText;
    /**
     * Stays null when the logged-in user has no matching local record.
     */
    private String usuarioId;
    private TextView sinDatosView;
    private PreferenceUtils pu;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        dao = new InfoDao(getActivity().getContentResolver());
        pu = new PreferenceUtils();
        Usuario usuarioLogueado = pu.getUsuarioLogueado();
        UsuarioDao usuDao = new UsuarioDao(getActivity().getContentResolver());
        // If no user matches, usuarioId stays null and the DAO queries are run with a null id.
        if (usuDao.getByMatch(usuarioLogueado) != null) {
            usuarioId = usuDao.getByMatch(usuarioLogueado).getLocalId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Initial unfiltered cursor, so the adapter has rows before the loader delivers its first
        // result.
        Cursor c = dao.getInfos("", usuarioId);

        adapter = new ImagenAdapter(getContext(), c, "INFO");
        recyclerView.setAdapter(adapter);
        sinDatosView = (TextView) view.findViewById(R.id.sin_datos);
        // Fills the shared empty-state string's AAA placeholder with the name of this list.
        sinDatosView.setText(getString(R.string.sin_datos).replace("AAA", "informaciones"));
        progressBar = (ProgressBar) view.findViewById(R.id.cargando_ofertas);
        getLoaderManager().initLoader(0, null, this);
        // The receiver is registered here but unregistered in onDestroy.
        getContext().registerReceiver(actualizar, new IntentFilter("py.personal.com.asteriscopdv.BROADCAST_ACTUALIZAR_INFO"));

        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri = Contract.InfosAMostrar.CONTENT_URI;
        String[] projection = null;
        String filtro = "";

        String selectionArgs[] = null;

        // With search text "pre", both placeholders become "%pre%", so a row matches when either
        // palabras_claves or nombre contains the text. An empty or null text leaves both the
        // selection and its arguments out.
        if (!TextUtils.isEmpty(getInputText())) {
            selectionArgs = new String[]{"%" + getInputText() + "%", "%" + getInputText() + "%"};
            filtro = " AND (" +
                    "palabras_claves" + " LIKE ? OR " +
                    "nombre" + " LIKE ? " +
                    ") ";

        }

        return new CursorLoader(getContext(),
                baseUri,
                projection,
                filtro,
                selectionArgs,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        if (adapter != null) {
            adapter.swapCursor(c);
            // Empty result while the info download flag is false shows the spinner instead of the
            // empty message. Once the flag is true, an empty result shows the message instead.
            if (pu != null && !pu.getDescargaInfo() && adapter.getItemCount() == 0) {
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
        adapter.swapCursor(null);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search item only logs an analytics event and consumes the click; the SearchView
        // itself handles the query. Any other item returns false so the activity can handle it.
        if (id == R.id.action_search) {
            MyApplication.getInstance().trackEvent("Infos", "BotonBuscar");
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items already added by the activity or by other fragments before inflating this
        // fragment's search menu.
        menu.clear();
        inflater.inflate(R.menu.menu_oferta, menu);

        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchViewItem.getActionView();

        if (searchManager != null && searchView != null) {
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setIconifiedByDefault(false);
            searchView.setQueryHint(getResources().getString(R.string.buscar_));
            searchView.setOnQueryTextListener(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads with whatever inputText holds now, so returning to the screen picks up data
        // changes.
        getLoaderManager().restartLoader(0, null, this);
    }

    private final BroadcastReceiver actualizar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reuses onResume's loader restart to refresh the list when the update broadcast
            // arrives.
            onResume();
        }
    };

    @Override
    public void onDestroy() {
        getContext().unregisterReceiver(actualizar);
        super.onDestroy();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Storing null for empty text makes onCreateLoader skip the LIKE filter.
        inputText = TextUtils.isEmpty(newText) ? null : newText;
        getLoaderManager().restartLoader(0, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        inputText = TextUtils.isEmpty(query) ? null : query;
        getLoaderManager().restartLoader(0, null, this);
        // Clearing focus after a submit leaves the query text in place but takes the cursor out of
        // the search field.
        searchView.clearFocus();
        return true;
    }

    public String getInputText() {
        return inputText;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Clears the search box each time the fragment becomes visible, so a filter typed earlier
        // does not stay applied; the listener then resets inputText and reloads.
        if (isVisibleToUser) {
            setSearchViewQuery("");
        }
    }

    public void setSearchViewQuery(String query) {
        if (searchView != null) {
            searchView.setQuery(query, true);
        }
    }

}
