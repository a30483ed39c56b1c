/*
 * Shows a searchable list of "sabias que" entries read through a content provider, with a progress
 * bar or an empty-data message when nothing is listed. onCreateView fills the adapter with a first
 * cursor from SabiasQueDao, then a CursorLoader with id 0 replaces it through swapCursor on every
 * load. Search text typed in the action-bar SearchView, a broadcast, or onResume each restart that
 * loader, and onCreateLoader reads inputText to build the filter. The broadcast receiver is
 * registered in onCreateView and unregistered in onDestroy.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import py.com.personal.asteriscopdv.daos.SabiasQueDao;
import py.com.personal.asteriscopdv.daos.UsuarioDao;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.providers.Contract;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;

public class SabiasQueFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener{

    /**
     * Built in onCreateView, so onLoadFinished checks it for null before swapping in a cursor.
     */
    private RecyclerAdapter adapter;
    private SearchView searchView;
    /**
     * inputText is null whenever the search box is empty; usuarioId stays null when no stored user
     * matches the logged-in one.
     */
    private String  inputText, usuarioId;
    private SabiasQueDao dao;
    private PreferenceUtils pu;
    private ProgressBar progressBar;
    private TextView sinDatosView;

    public SabiasQueFragment() {
        // Required empty public constructor
    }

    /**
     * Calling onResume here goes through its restartLoader call, so each broadcast re-runs the
     * query with the current search text.
     */
    private final BroadcastReceiver actualizar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onResume();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        dao = new SabiasQueDao(getActivity().getContentResolver());
        pu = new PreferenceUtils();
        Usuario usuario = pu.getUsuarioLogueado();
        // This local dao shadows the field of the same name; it is used only to look up the local
        // id of the logged-in user.
        UsuarioDao dao = new UsuarioDao(getActivity().getContentResolver());
        if (dao.getByMatch(usuario) != null) {
            usuarioId = dao.getByMatch(usuario).getLocalId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The cursor shown until the loader delivers its first result, queried with no search text
        // and the user id found in onCreate.
        Cursor cursor = dao.getSabiasQue("", usuarioId);
        adapter = new ImagenAdapter(getContext(), cursor, "SABIASQUE");
        // Asignamos el adaptador en el recyclerview
        recyclerView.setAdapter(adapter);

        sinDatosView = view.findViewById(R.id.sin_datos);
        // The shared empty-data string holds the placeholder AAA, swapped here for this list's
        // name.
        sinDatosView.setText(getString(R.string.sin_datos).replace("AAA","sabias que"));
        progressBar = view.findViewById(R.id.cargando_ofertas);

        // Creamos el loader
       getLoaderManager().initLoader(0, null, this);

        // Must be unregistered in onDestroy, which uses the same receiver instance.
        getContext().registerReceiver(actualizar, new IntentFilter("py.personal.com.asteriscopdv.BROADCAST_ACTUALIZAR_SABIASQUE"));

        return view;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        String where = "";
        String[] whereArgs = null;

        // With inputText "agua" both placeholders are bound to "%agua%", matching rows whose
        // keywords or name contain it; with no text, where stays empty and whereArgs null.
        if (!TextUtils.isEmpty(getInputText())) {
            where =  " AND (palabras_claves LIKE ? OR nombre LIKE ? ) ";
            whereArgs = new String[]{"%"+getInputText()+"%","%"+getInputText()+"%"};
        }

        Uri uri = Contract.SabiasQueAMostrar.CONTENT_URI;

        // A null projection and sort order leave both to the provider behind this URI.
        return new CursorLoader(getContext(), uri, null, where,
                whereArgs, null);

    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (adapter != null) {
            adapter.swapCursor(data);
            // An empty list while the getDescargaSabiasQue flag is false shows the progress bar;
            // an empty list with the flag true shows the no-data message; any rows hide both.
            if (pu != null && !pu.getDescargaSabiasQue() && adapter.getItemCount() ==0){
                progressBar.setVisibility(View.VISIBLE);
                sinDatosView.setVisibility(View.GONE);
            }else if (adapter.getItemCount() == 0) {
                progressBar.setVisibility(View.GONE);
                sinDatosView.setVisibility(View.VISIBLE);
            } else{
                progressBar.setVisibility(View.GONE);
                sinDatosView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is about to close.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                MyApplication.getInstance().trackEvent("SabiasQue", "BotonBuscar");
                // Returning true marks the click as handled; the search itself runs through the
                // SearchView listener.
                return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the activity or other fragments before inflating this fragment's
        // menu.
        menu.clear();

        MenuInflater menuInflater = inflater;
        menuInflater.inflate(R.menu.menu_oferta, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) menuItem.getActionView();

        // Without both services the SearchView keeps its defaults and no query callbacks reach
        // this fragment.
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
        // Restarting, rather than reusing, loader 0 forces a new query each time the fragment
        // resumes.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onDestroy() {
        getContext().unregisterReceiver(actualizar);
        super.onDestroy();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text becomes null so onCreateLoader drops the filter and lists every entry.
        inputText = TextUtils.isEmpty(newText) ? null : newText;
        getLoaderManager().restartLoader(0, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        inputText = TextUtils.isEmpty(query) ? null : query;
        getLoaderManager().restartLoader(0, null, this);
        // Hides the keyboard after a submitted search.
        searchView.clearFocus();
        return true;
    }

    public String getInputText(){
        return  inputText;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Passing submit as true routes the empty query through onQueryTextSubmit, which
            // clears inputText and reloads the full list.
            setSearchViewQuery("");
        }
    }

    public void setSearchViewQuery(String query) {
        if (searchView != null) {
            searchView.setQuery(query, true);
        }
    }

}
