/*
 * Shows the user's latest transactions in a sortable, filterable list. onCreate starts
 * UltimasTransaccionesTask, which posts the user's credentials and location to a web service in
 * the background and parses the reply. On the UI thread it fills a new adapter, attaches it to the
 * RecyclerView created in onCreateView, and sorts the visible rows by id. Three header cells share
 * the fields position and ascendente to pick the sort column and direction, and the search view
 * filters the same adapter. Until a non-empty list arrives, adapter stays null, so header clicks
 * and search do nothing.
 */
package py.com.personal.asteriscopdv.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.adapters.UltimaTransaccionRecyclerViewAdapter;
import py.com.personal.asteriscopdv.models.Transaccion;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.models.UsuarioInfo;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaEnvios;
import py.com.personal.asteriscopdv.ws.WebServices;

public class UltimasTransaccionesFragment extends Fragment {
    private static final String TAG = UltimasTransaccionesFragment.class.getSimpleName();

    /**
     * Written by the background task and read in onPostExecute; it stays null when the request or
     * parsing fails, which leads to the "no response" toast.
     */
    private RespuestaEnvios mRespuesta;
    private RecyclerView rvUltimasTransacciones;
    private RelativeLayout relativeLayout;
    /**
     * Starts empty and is replaced by the list from a successful response.
     */
    private ArrayList<Transaccion> transacciones;
    private UltimaTransaccionRecyclerViewAdapter adapter;
    private TextView fechaTV, montoTV, transaccionTV;
    private ImageView fechaIV, montoIV, transaccionIV;

    /**
     * Sort column currently chosen: 1 is transaction id, 2 is date, 3 is amount. The start value 1
     * with ascendente true matches the header drawn in onCreateView and the id sort done after
     * loading.
     */
    private int position = 1;
    /**
     * Direction of the current column. A header click turns the order descending only when that
     * column is already active and ascending; any other click sorts ascending.
     */
    private boolean ascendente = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transacciones = new ArrayList<>();
        // The request is made once per fragment creation, so returning to the fragment does not
        // reload the list.
        UltimasTransaccionesTask consultaTask = new UltimasTransaccionesTask();
        consultaTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, while the transaction request is sent only from onCreate.
        Utils.obtenerUltimaLocalizacion(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.fragment_ultimas_transacciones, container, false);
        setHasOptionsMenu(true);
        rvUltimasTransacciones = (RecyclerView) vista.findViewById(R.id.recyclerView);
        rvUltimasTransacciones.setLayoutManager(new LinearLayoutManager(getActivity()));
        relativeLayout = (RelativeLayout) vista.findViewById(R.id.contenedorProgress);

        FrameLayout idContenedor = (FrameLayout) vista.findViewById(R.id.contenedor_id_transacciones);
        FrameLayout fechaContenedor = (FrameLayout) vista.findViewById(R.id.contenedor_fecha);
        FrameLayout montoContenedor = (FrameLayout) vista.findViewById(R.id.contenedor_monto);
        transaccionTV = (TextView) vista.findViewById(R.id.label_id_transaccion);
        transaccionIV = (ImageView) vista.findViewById(R.id.imagen_id_transaccion);
        fechaTV = (TextView) vista.findViewById(R.id.label_fecha);
        fechaIV = (ImageView) vista.findViewById(R.id.imagen_fecha);
        montoTV = (TextView) vista.findViewById(R.id.label_monto);
        montoIV = (ImageView) vista.findViewById(R.id.imagen_monto);

        // Initial header look: the active column is coloured with the accent and shows a 30x30
        // arrow, and the other columns are black with a 50x40 two-way icon. Each listener below
        // redraws all three headers in this style.
        transaccionTV.setTextColor(getActivity().getResources().getColor(R.color.accent));
        transaccionIV.setImageResource(R.drawable.ic_up);
        // Layout params are set in pixels and need requestLayout afterwards to take effect.
        transaccionIV.getLayoutParams().height = 30;
        transaccionIV.getLayoutParams().width = 30;
        transaccionIV.requestLayout();
        fechaTV.setTextColor(getActivity().getResources().getColor(R.color.black));
        fechaIV.setImageResource(R.drawable.ic_up_down);
        fechaIV.getLayoutParams().height = 50;
        fechaIV.getLayoutParams().width = 40;
        fechaIV.requestLayout();
        montoTV.setTextColor(getActivity().getResources().getColor(R.color.black));
        montoIV.setImageResource(R.drawable.ic_up_down);
        montoIV.getLayoutParams().height = 50;
        montoIV.getLayoutParams().width = 40;
        montoIV.requestLayout();

        idContenedor.setOnClickListener((v) -> {
            // No list to sort until the transactions have been loaded
            if (adapter == null) {
                return;
            }
            transaccionTV.setTextColor(getActivity().getResources().getColor(R.color.accent));
            // Toggle example: on first load, position is 1 and ascending, so clicking id gives a
            // descending order. A second click gives ascending again. Clicking id while date is
            // active always starts ascending.
            if (position == 1 && ascendente) {
                transaccionIV.setImageResource(R.drawable.ic_down);
                ascendente = false;
                ordenarDESCPorId();
                // The sort works in place on the adapter's visible list, so the RecyclerView must
                // be told to redraw.
                adapter.notifyDataSetChanged();
            } else {
                transaccionIV.setImageResource(R.drawable.ic_up);
                ascendente = true;
                ordenarPorId();
                adapter.notifyDataSetChanged();
            }
            transaccionIV.getLayoutParams().height = 30;
            transaccionIV.getLayoutParams().width = 30;
            transaccionIV.requestLayout();
            fechaTV.setTextColor(getActivity().getResources().getColor(R.color.black));
            fechaIV.setImageResource(R.drawable.ic_up_down);
            fechaIV.getLayoutParams().height = 50;
            fechaIV.getLayoutParams().width = 40;
            fechaIV.requestLayout();
            montoTV.setTextColor(getActivity().getResources().getColor(R.color.black));
            montoIV.setImageResource(R.drawable.ic_up_down);
            montoIV.getLayoutParams().height = 50;
            montoIV.getLayoutParams().width = 40;
            montoIV.requestLayout();
            // Set last, so the test above compares against the column that was active before this
            // click.
            position = 1;
        });
        fechaContenedor.setOnClickListener((v -> {
            if (adapter == null) {
                return;
            }
            transaccionTV.setTextColor(getActivity().getResources().getColor(R.color.black));
            transaccionIV.setImageResource(R.drawable.ic_up_down);
            transaccionIV.getLayoutParams().height = 50;
            transaccionIV.getLayoutParams().width = 40;
            transaccionIV.requestLayout();
            fechaTV.setTextColor(getActivity().getResources().getColor(R.color.accent));
            // Same toggle as the id column, keyed on position 2.
            if (position == 2 && ascendente) {
                fechaIV.setImageResource(R.drawable.ic_down);
                ascendente = false;
                ordenarDESCPorFecha();
                adapter.notifyDataSetChanged();
            } else {
                fechaIV.setImageResource(R.drawable.ic_up);
                ascendente = true;
                ordenarPorFecha();
                adapter.notifyDataSetChanged();
            }
            fechaIV.getLayoutParams().height = 30;
            fechaIV.getLayoutParams().width = 30;
            fechaIV.requestLayout();
            montoTV.setTextColor(getActivity().getResources().getColor(R.color.black));
            montoIV.setImageResource(R.drawable.ic_up_down);
            montoIV.getLayoutParams().height = 50;
            montoIV.getLayoutParams().width = 40;
            montoIV.requestLayout();
            // Marks date as the active column for the next click.
            position = 2;
        }));
        montoContenedor.setOnClickListener((v) -> {
            if (adapter == null) {
                return;
            }
            transaccionTV.setTextColor(getActivity().getResources().getColor(R.color.black));
            transaccionIV.setImageResource(R.drawable.ic_up_down);
            transaccionIV.getLayoutParams().height = 50;
            transaccionIV.getLayoutParams().width = 40;
            transaccionIV.requestLayout();
            fechaTV.setTextColor(getActivity().getResources().getColor(R.color.black));
            fechaIV.setImageResource(R.drawable.ic_up_down);
            fechaIV.getLayoutParams().height = 50;
            fechaIV.getLayoutParams().width = 40;
            fechaIV.requestLayout();
            montoTV.setTextColor(getActivity().getResources().getColor(R.color.accent));
            // Same toggle as the other columns, keyed on position 3, after both other headers are
            // reset.
            if (position == 3 && ascendente) {
                montoIV.setImageResource(R.drawable.ic_down);
                ascendente = false;
                ordenarDESCPorMonto();
                adapter.notifyDataSetChanged();
            } else {
                montoIV.setImageResource(R.drawable.ic_up);
                ascendente = true;
                ordenarPorMonto();
                adapter.notifyDataSetChanged();
            }
            montoIV.getLayoutParams().height = 30;
            montoIV.getLayoutParams().width = 30;
            montoIV.requestLayout();
            // Marks amount as the active column for the next click.
            position = 3;
        });

        return vista;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_ultimas_transacciones, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Without a search manager or action view, the menu still shows, but no filtering is
        // wired.
        if (searchManager != null && searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

            // Keeps the search field expanded instead of showing only an icon.
            searchView.setIconifiedByDefault(false);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String s) {
                    if (adapter != null) {
                        adapter.setFilter(s);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {
                    if (adapter != null) {
                        adapter.setFilter(s);
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes the search item so the action view handles it, instead of passing the click on
        // to the default handling.
        if (item.getItemId() == R.id.action_search) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each sort helper sorts adapter.getVisibles() in place, so they must only be called once
     * adapter is set. Callers are responsible for notifying the adapter.
     */
    private void ordenarPorId() {
        Collections.sort(adapter.getVisibles(), new IdTransaccionComparable());
    }

    private void ordenarPorFecha() {
        Collections.sort(adapter.getVisibles(), new FechaComparable());
    }

    private void ordenarPorMonto() {
        Collections.sort(adapter.getVisibles(), new MontoComparable());
    }

    private void ordenarDESCPorId() {
        Collections.sort(adapter.getVisibles(), new IdTransaccionDESCComparable());
    }

    private void ordenarDESCPorFecha() {
        Collections.sort(adapter.getVisibles(), new FechaDESCComparable());
    }

    private void ordenarDESCPorMonto() {
        Collections.sort(adapter.getVisibles(), new MontoDESCComparable());
    }


    /**
     * Each comparator only delegates to a comparison method on Transaccion. The descending
     * variants call their own Transaccion methods rather than reversing the ascending ones.
     */
    public class IdTransaccionComparable implements Comparator<Transaccion> {
        @Override
        public int compare(Transaccion c1, Transaccion c2) {
            return c1.compararIdTransaccion(c2);
        }
    }

    public class FechaComparable implements Comparator<Transaccion> {
        @Override
        public int compare(Transaccion c1, Transaccion c2) {
            return c1.compararFecha(c2);
        }
    }

    public class MontoComparable implements Comparator<Transaccion> {
        @Override
        public int compare(Transaccion c1, Transaccion c2) {
            return c1.compararMonto(c2);
        }
    }

    public class IdTransaccionDESCComparable implements Comparator<Transaccion> {
        @Override
        public int compare(Transaccion c1, Transaccion c2) {
            return c1.compararDESCIdTransaccion(c2);
        }
    }

    public class FechaDESCComparable implements Comparator<Transaccion> {
        @Override
        public int compare(Transaccion c1, Transaccion c2) {
            return c1.compararDESCFecha(c2);
        }
    }

    public class MontoDESCComparable implements Comparator<Transaccion> {
        @Override
        public int compare(Transaccion c1, Transaccion c2) {
            return c1.compararDESCMonto(c2);
        }
    }

    /**
     * Fetches the latest transactions off the UI thread and then updates the list, the toasts and
     * the progress overlay on the UI thread.
     */
    public class UltimasTransaccionesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Reset first, so any failure below leaves null rather than a stale earlier reply.
            mRespuesta = null;
            PreferenceUtils preferenceUtils = new PreferenceUtils();
            // If either preference object is null, the calls below throw inside the try. The error
            // is logged and the user sees the no-response toast.
            UsuarioInfo usuarioInfo = preferenceUtils.getUsarioInfo();
            Usuario usuario = preferenceUtils.getUsuarioLogueado();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("usuario", usuarioInfo.getNumero_linea());
                // The stored key is passed through Utils.DecodificarAES256, and the resulting
                // bytes are Base64-encoded to fit in the JSON string.
                jsonObject.put("pin", Base64.encodeToString(Utils.DecodificarAES256(usuario.getClave()), Base64.DEFAULT));
                jsonObject.put("telefono", preferenceUtils.getNumeroNotificacion());
                jsonObject.put("version", preferenceUtils.getVersionApk());
                // Location is read from preferences, as it was last stored, when the request is
                // built.
                jsonObject.put("latitud", preferenceUtils.getLatitud());
                jsonObject.put("longitud", preferenceUtils.getLongitud());
                StringBuilder url = new StringBuilder("https://servidor.example/ventasapp"
                        + "/ventas/serviciofinanciero/ultimastransacciones");
                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                //Execute the request
                String respuesta = WebServices.post(url.toString(), jsonObject.toString());
                Gson gson = new Gson();
                Type responseType = new TypeToken<RespuestaEnvios>() {
                }.getType();
                // A body that Gson parses to null also leaves mRespuesta null.
                mRespuesta = gson.fromJson(respuesta, responseType);
            } catch (Exception e) {
                Log.e(TAG, "error al obtener la respuesta", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // A reply without a code is treated like no reply at all.
            if (mRespuesta != null && mRespuesta.getCodigo() != null) {
                // Code "0" means success. With success but no account data or an empty list,
                // nothing is shown and adapter stays null.
                if (mRespuesta.getCodigo().compareTo("0") == 0) {
                    if (mRespuesta.getMiCuenta() != null) {
                        if (mRespuesta.getMiCuenta().getTransacciones() != null && mRespuesta.getMiCuenta().getTransacciones().size() > 0) {
                            transacciones = (ArrayList<Transaccion>) mRespuesta.getMiCuenta().getTransacciones();
                            // The adapter starts with an empty list and receives each transaction
                            // through addItem.
                            adapter = new UltimaTransaccionRecyclerViewAdapter(getActivity(), new ArrayList<>());
                            for (Transaccion transaccion : transacciones) {
                                adapter.addItem(transaccion);
                            }
                            // Needs the RecyclerView assigned in onCreateView.
                            rvUltimasTransacciones.setAdapter(adapter);
                            // Applies the default id ascending order that the header shows on
                            // creation.
                            ordenarPorId();
                        }
                    }
                } else if (mRespuesta.getMensaje() != null && mRespuesta.getMensaje().compareTo("") != 0) {
                    Utils.mostrarToast(mRespuesta.getMensaje());
                } else {
                    Utils.mostrarToast("Error al realizar la consulta");
                }
            } else {
                Utils.mostrarToast("No se obtuvo respuesta del servicio");
            }
            // Reached on every path, so the progress overlay is hidden after success, an empty
            // list, an error code or no reply.
            relativeLayout.setVisibility(View.GONE);
        }
    }
}
