/*
 * Shows a searchable list of offers in a RecyclerView fed by a CursorLoader over
 * Contract.OfertasAMostrar.CONTENT_URI. The ImagenAdapter starts with a cursor from OfertaDao for
 * the logged-in user's local id, and onLoadFinished later swaps in the loader's cursor. Search
 * text is stored in inputText, and each change restarts loader 0, whose onCreateLoader turns the
 * text into a LIKE filter. onLoadFinished then chooses between a progress bar, a no-data message
 * and the list. A broadcast receiver registered in onCreateView and unregistered in onDestroy
 * reruns the query whenever the refresh broadcast arrives.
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
import py.com.personal.asteriscopdv.daos.OfertaDao;
import py.com.personal.asteriscopdv.daos.UsuarioDao;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.providers.Contract;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;

public class OfertaFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    private RecyclerAdapter adapter;
    private SearchView searchView;
    /**
     * Current search text, or null when the box is empty; onCreateLoader reads it through
     * getInputText and applies no filter for null.
     */
    private String inputText;
    private OfertaDao dao;
    private PreferenceUtils pu;
    private TextView sinDatosView;
    private ProgressBar progressBar;
    /**
     * Set in onCreate only when UsuarioDao finds a match for the logged-in user; otherwise it
     * stays null and is passed to getOfertasAmostrar as null.
     */
    private String usuarioId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        dao=new OfertaDao(getActivity().getContentResolver());
        pu = new PreferenceUtils();
        Usuario usuario = pu.getUsuarioLogueado();
        UsuarioDao usuarioDao = new UsuarioDao(getActivity().getContentResolver());
        // getByMatch runs twice, once for the null test and again to read the id.
        if(usuarioDao.getByMatch(usuario)!=null){
            usuarioId = usuarioDao.getByMatch(usuario).getLocalId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());

//        Recycler View.
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // This first cursor uses an empty filter and shows data before the loader finishes;
        // onLoadFinished replaces it through swapCursor.
        this.adapter=new ImagenAdapter(getContext(), dao.getOfertasAmostrar("",usuarioId),"OFERTA");
        recyclerView.setAdapter(adapter);


        sinDatosView = (TextView) view.findViewById(R.id.sin_datos);
        // The shared sin_datos text carries an AAA placeholder that is filled with the kind of
        // item that is missing.
        sinDatosView.setText(getString(R.string.sin_datos).replace("AAA", "ofertas"));
        progressBar = (ProgressBar) view.findViewById(R.id.cargando_ofertas);
        // Every restart in this class uses the same id 0, so restartLoader replaces this loader
        // instead of adding a second one.
        getLoaderManager().initLoader(0, null, this);
        // The receiver stays registered until onDestroy, so refresh broadcasts are handled even
        // while the fragment is not resumed.
        getContext().registerReceiver(actualizar, new IntentFilter("py.personal.com.asteriscopdv.BROADCAST_ACTUALIZAR_OFERTAS"));

        return view;
	}


    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        String inputText=getInputText();
        Uri uri = Contract.OfertasAMostrar.CONTENT_URI ;
        // With no search text, selection stays empty and selectionArgs stays null, so the query is
        // unfiltered.
        String selection="";
        String[] selectionArgs=null;

        //Realizar Filtro.
        if (!TextUtils.isEmpty(inputText)) {
            // Both placeholders get the same pattern, so typing agua matches any row whose
            // palabras_claves or nombre contains agua anywhere.
            selectionArgs=new String[]{"%"+inputText+"%","%"+inputText+"%"};
            selection+= " AND (palabras_claves LIKE ? OR nombre LIKE ? ) ";
        }

        return new CursorLoader(getContext(),uri,null,selection,selectionArgs,null);

    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if(adapter!=null){
            adapter.swapCursor(cursor);
            // Empty results mean two things: before getDescargaOfertas turns true, the download is
            // still pending and the spinner shows; after it, the no-data text shows. Any rows hide
            // both.
            if( pu!=null && pu.getDescargaOfertas() == false && adapter.getItemCount()==0 ){
                progressBar.setVisibility(View.VISIBLE);
                sinDatosView.setVisibility(View.GONE);
            }else if( adapter.getItemCount()==0  ){
                progressBar.setVisibility(View.GONE);
                sinDatosView.setVisibility(View.VISIBLE);
            }else{
                progressBar.setVisibility(View.GONE);
                sinDatosView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's reference to the cursor the loader is about to release.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        // The item only records an analytics event; typing is handled by the SearchView listener
        // set in onCreateOptionsMenu.
        if (id == R.id.action_search) {
            MyApplication.getInstance().trackEvent("Oferta", "BotonBuscar");
            return true;
        }
        return false;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only menu_oferta's items, not items added earlier by the host or
        // other fragments.
        menu.clear();
        inflater.inflate(R.menu.menu_oferta, menu);

//		Instancio objeto de tipo SearchManager
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

//		Obtengo el item de busqueda del menu
        MenuItem menuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) menuItem.getActionView();

//		Si searchManager no es nulo, con searchView seteo atributos
        if (searchManager != null) {
            if (searchView != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                // Keeps the search box expanded rather than collapsed to an icon.
                searchView.setIconifiedByDefault(false);
                searchView.setQueryHint(getResources().getString(R.string.buscar_));
                searchView.setOnQueryTextListener(this);
            }
        }

    }

    @Override
    public void onResume(){
        super.onResume();
        // Each return to the fragment re-queries with the current inputText; the refresh receiver
        // reuses this path.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onDestroy() {
        getContext().unregisterReceiver(actualizar);
        super.onDestroy();
    }

    private final BroadcastReceiver actualizar = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calls onResume to reach its loader restart, so a refresh keeps the active search
            // filter.
            OfertaFragment.this.onResume();
        }
    };

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text is stored as null, so clearing the box removes the filter on the restart that
        // follows.
        inputText=TextUtils.isEmpty(newText) ? null : newText;
        getLoaderManager().restartLoader(0, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        inputText=TextUtils.isEmpty(query) ? null : query;
        getLoaderManager().restartLoader(0, null, this);
        // Drops focus from the search box once the query has been submitted.
        searchView.clearFocus();
        return true;
    }

    public String getInputText(){
        return inputText;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Setting the text to empty fires onQueryTextChange, which clears inputText and
            // reloads the full list whenever the fragment becomes visible.
            setSearchViewQuery("");
        }
    }

    public void setSearchViewQuery(String query){
        // searchView is null until onCreateOptionsMenu runs, so a visibility change before that
        // point does nothing.
        if(searchView!=null){
            searchView.setQuery(query, true);
        }
    }


}
