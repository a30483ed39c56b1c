/*
 * Fetches financial service categories from a web service and lets the user browse them as a list.
 * BuscarServicioPorCategoria posts the user's data on a background thread, stores the parsed reply
 * in mRespuesta, then shows the sub-services of the first returned entry. A tap, detected by
 * RecyclerTouchListener, either opens FormularioServicioBilleteraActivity for an entry of type "S"
 * or replaces the list with that entry's own sub-list, swapping in a new adapter each time.
 * listaActual always holds the list the adapter shows, so tap positions index into it.
 */
package py.com.personal.asteriscopdv.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;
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
import py.com.personal.asteriscopdv.activities.FormularioServicioBilleteraActivity;
import py.com.personal.asteriscopdv.adapters.BilleteraServicioAdapter;
import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.models.Servicio;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaEnvios;
import py.com.personal.asteriscopdv.ws.WebServices;

public class ServicioPorCategoriaFragment extends Fragment {

    private static final String TAG = "ServicioFragment";
    private RecyclerView recyclerView;
    private BilleteraServicioAdapter mAdapter;
    /**
     * Written in doInBackground and read in onPostExecute; it stays null when the request or
     * parsing fails.
     */
    private RespuestaEnvios mRespuesta;
    private RelativeLayout contenedorProgressBar;
    /**
     * Must be reassigned together with mAdapter, because onClick looks up the tapped item by
     * position in this list.
     */
    private List<Servicio> listaActual = new ArrayList<>();
    private PreferenceUtils pu;
    private boolean doubleBackToExitPressedOnce = false;


    public ServicioPorCategoriaFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, independent of the one request started in onCreateView.
        Utils.obtenerUltimaLocalizacion(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_billetera_lista_servicios, container, false);
        pu = new PreferenceUtils();
        setHasOptionsMenu(true);

        recyclerView = view.findViewById(R.id.recycler_view_lista_servicios);
        contenedorProgressBar = view.findViewById(R.id.contenedor_progress_lista_servicios);

        // An empty adapter keeps the list valid until the background request completes.
        mAdapter = new BilleteraServicioAdapter(new ArrayList<>());

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity().getApplicationContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                MyApplication.getInstance().trackEvent("Billetera", "BotonElegirServicio");
                Servicio s = listaActual.get(position);

                // Type "S" marks a leaf that opens the payment form; any other type is treated as
                // a category and opened in place, with its name set as the action-bar title.
                if (s.getTipo().compareTo("S") == 0){
                    Intent intent = new Intent(getActivity(), FormularioServicioBilleteraActivity.class);
                    intent.putExtra("titulo", s.getServicio().getServicio());
                    intent.putExtra("servicio", s.getServicio().getServicio());
                    intent.putExtra("idServicio", s.getServicio().getIdServicio());
                    intent.putExtra("facturador", s.getServicio().getFacturador());
                    getActivity().startActivity(intent);
                }else{
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(s.getServicio().getServicio());
                    listaActual = s.getServiciosXCategoria();
                    // A fresh adapter is set rather than updating the old one, so listaActual and
                    // the adapter stay the same list.
                    mAdapter = new BilleteraServicioAdapter(listaActual);
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        BuscarServicioPorCategoria buscarServicio = new BuscarServicioPorCategoria();
        // Started once per view creation; the list stays empty with the progress container shown
        // until onPostExecute runs.
        buscarServicio.execute();

        return view;
    }

    /* obtiene la lista de servicios por categoria */
    public class BuscarServicioPorCategoria extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... strings) {
            try {
                // Every field comes from stored preferences, so the request reflects the last
                // saved location and device data.
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("usuario", pu.getUsarioInfo().getNumero_linea());
                // The stored PIN is decrypted with Utils.DecodificarAES256 and then Base64-encoded
                // before it is sent.
                postDataParams.put("pin", Base64.encodeToString(Utils.DecodificarAES256(pu.getPinIVRActivacion()), Base64.DEFAULT));
                postDataParams.put("telefono", String.valueOf(pu.getNumeroNotificacion()));
                postDataParams.put("version", pu.getVersionApk());
                postDataParams.put("latitud", pu.getLatitud());
                postDataParams.put("longitud", pu.getLongitud());

                StringBuilder url = new StringBuilder("https://pdv.example/app");
                url.append("/ventas/serviciofinanciero/servicios");

                Log.d(TAG, "Conectando con el servidor: " + url.toString());
                // The base address plus the services path form the endpoint; the JSON body is sent
                // as a string.
                String jsonResponse = WebServices.post(url.toString(), postDataParams.toString());
                //Parseo la respuesta json y la guardo en mRespuesta

                Gson gson = new Gson();
                Type foundListType = new TypeToken<RespuestaEnvios>() {
                }.getType();
                // The TypeToken maps the whole reply onto RespuestaEnvios; a malformed reply
                // throws and is caught below.
                mRespuesta = gson.fromJson(jsonResponse, foundListType);


            } catch (Exception e) {
                // Any failure in building, sending or parsing ends up here, leaving mRespuesta
                // unchanged.
                Log.e(TAG, "Error al obtener la respuesta ListarPlanes", e);
            }

            // The result is unused; onPostExecute decides what to show from mRespuesta alone.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The progress container is hidden in every outcome, including errors, before the list
            // or a toast is shown.
            contenedorProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (mRespuesta != null){
                List<Servicio> listaServicios =  mRespuesta.getServicios();
                if (listaServicios != null && listaServicios.size() > 0){
                    // Only the first returned service is used; its sub-services form the top level
                    // of the list.
                    List<Servicio> listaServiciosXCategoria = listaServicios.get(0).getServiciosXCategoria();
                    listaActual = listaServicios.get(0).getServiciosXCategoria();
                    mAdapter = new BilleteraServicioAdapter(listaServiciosXCategoria);
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }else{
                    // Shown when the reply has no services, so the list stays empty.
                    Utils.mostrarToast("Sin lista de servicios");
                }
            }else{
                Utils.mostrarToast("No se obtuvo respuesta del servicio");
            }
        }
    }

    public interface ClickListener {
        void onClick(View view, int position);
        void onLongClick(View view, int position);
    }

    /**
     * Turns raw touches on a RecyclerView into click and long-press callbacks for the child under
     * the finger.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetectorCompat gestureDetector;
        private ServicioPorCategoriaFragment.ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ServicioPorCategoriaFragment.ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes onTouchEvent report the lift of a single tap, which
                    // triggers onClick below.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses are reported with the child under the touch point; the
                    // fragment's handler does nothing with them.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector sees every event, but only a completed single tap over a child fires
            // onClick.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never intercepts, so the RecyclerView still scrolls and flings
            // normally.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu leaves this screen with no action-bar items.
        menu.clear();
    }

    /**
     * With cerrarSesion true, Aceptar forgets the stored user and then finishes the activity; with
     * false it only finishes the activity.
     */
    private void cerrarSesionSalirDialog(boolean cerrarSesion) {
        //cerrar sesion
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        if (cerrarSesion) {
            dialog.setTitle(getString(R.string.nav_cerrarsesion));
            dialog.setMessage(getResources().getString(R.string.dialog_cerrarsesion));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", (dialog1, which) -> {
                dialog1.dismiss();
                //aca borramos el usuario y cerramos la actividad
                pu.olvidarUsuario();
                getActivity().finish();
            });
        } else {//salir
            dialog.setTitle("Salir");
            dialog.setMessage(getResources().getString(R.string.dialog_salir));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", (dialog1, which) -> {
                dialog1.dismiss();
                getActivity().finish();
            });
        }
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar", (dialog12, which) -> dialog12.dismiss());
        // Touches outside the dialog do not dismiss it, so the user must choose a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
