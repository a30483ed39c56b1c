/*
 * Lets a user enter a phone line, fetch the packs offered for it from a web service, show them
 * grouped in collapsible cards, and buy one after a confirmation dialog. ListarPacksTask fetches
 * and parses the offer list into respuestaPacks, then builds one card per group with a buy button
 * per pack. Each buy button stores its pack code in codPackElegido and calls comprarPack, which
 * finds that pack in the stored response and asks for confirmation. Confirming starts
 * ComprarPackTask, which posts the sale and reports the outcome in a dialog whose single button
 * resets the form through limpiarForm. One showDialogAlert serves both the clear-fields and the
 * purchase confirmations, told apart by its action string.
 */
package py.com.personal.asteriscopdv.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.models.Pack;
import py.com.personal.asteriscopdv.models.PacksMaxicarga;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaPacks;
import py.com.personal.asteriscopdv.ws.WebServices;

/**
 * The fields below are shared between the UI thread and the tasks' doInBackground methods, which
 * reset the response fields and the chosen code before each request.
 */
public class VentaPacksFragment extends Fragment {

    private static final String TAG = VentaPacksFragment.class.getSimpleName();

    private PreferenceUtils pu;
    private EditText linea;
    private Button botonListarPacks;
    private RelativeLayout contenedorProgressBar;
    private RelativeLayout contenedorBotones;
    private LinearLayout contenedorPacks;
    private RelativeLayout noOfertasView;
    private ScrollView scrollView;

    private ProgressDialog progressDialog;
    /**
     * Last parsed offer list; comprarPack searches it by code and the listing's onPostExecute
     * builds the cards from it.
     */
    private RespuestaPacks respuestaPacks;
    /**
     * Parsed sale response, read by ComprarPackTask.onPostExecute to pick the result message.
     */
    private RespuestaPacks respuestaVenta;
    /**
     * Code of the pack whose buy button was tapped last; null after clearing or at the start of a
     * new listing, in which case comprarPack shows nothing.
     */
    private String codPackElegido;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read later by ComprarPackTask for the logged-in user, the app version and the stored
        // coordinates.
        pu = new PreferenceUtils();
        // Paired with menu.clear() in onCreateOptionsMenu, so the options menu shows no items
        // while this fragment is displayed.
        setHasOptionsMenu(true);
        View fragView = inflater.inflate(R.layout.fragment_venta_packs, container, false);

        TextView tituloLinea = fragView.findViewById(R.id.titulo_linea_packs);
        Button button = fragView.findViewById(R.id.button_borrarcampos_packs);

        linea = fragView.findViewById(R.id.edit_linea_packs);
        scrollView = fragView.findViewById(R.id.scrollview_packs);
        contenedorProgressBar = fragView.findViewById(R.id.contenedor_progressbar_packs);
        contenedorPacks = fragView.findViewById(R.id.contenedor_packs);
        contenedorBotones = fragView.findViewById(R.id.contenedor_botones_packs);
        noOfertasView = fragView.findViewById(R.id.no_ofertas_packs);

        // Shown only after a listing fails or finds no offers.
        noOfertasView.setVisibility(View.GONE);
        linea.requestFocus();

        botonListarPacks = fragView.findViewById(R.id.button_listar_packs);
        botonListarPacks.setOnClickListener((v) -> {
            // An empty field stops the request and puts the error on the field; the number is not
            // checked in any other way.
            if (linea.getText() == null || linea.getText().toString().isEmpty()) {
                linea.setError("Debe ingresar un número de línea");
            } else {
                linea.setError(null);

                // Hiding the button and disabling the field keeps a second listing from starting;
                // a failed listing restores both, and after a successful one only limpiarForm
                // does.
                botonListarPacks.setVisibility(View.GONE);
                noOfertasView.setVisibility(View.GONE);
                linea.setEnabled(false);

                // The task's onPostExecute runs later on this same UI thread, so the visibility
                // changes below always happen before the result is shown.
                new ListarPacksTask().execute(linea.getText().toString());

                contenedorPacks.setVisibility(View.GONE);
                contenedorProgressBar.setVisibility(View.VISIBLE);
            }
        });

        // SETEO FUENTES REGULAR
        FontUtils.setearFuente(getActivity(), tituloLinea, 0);
        FontUtils.setearFuente(getActivity(), button, 0);
        FontUtils.setearFuente(getActivity(), botonListarPacks, 0);
        FontUtils.setearFuente(getActivity(), linea, 0);

        button.setOnClickListener((v) -> {
            // The "borrado" action makes the dialog's SI button call limpiarForm instead of
            // starting a purchase.
            showDialogAlert(getString(R.string.confirmacion_borrar_campos), getString(R.string.borrar_campos), false, "borrado");
        });

        return fragView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // INICIALIZAR ÚLTIMA LOCALIZACIÓN CONOCIDA
        Utils.obtenerUltimaLocalizacion(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        menu.clear();
    }

    private void comprarPack() {
        MyApplication.getInstance().trackEvent("Maxicarga","BotonCompraDePacks");

        if (codPackElegido != null) {
            Pack pack = null;

            // Scans every group and every pack without stopping early, so if two packs share a
            // code the last one found is used; with no match no dialog appears.
            for (PacksMaxicarga pm : respuestaPacks.getItems())
                for (Pack p : pm.getPacks())
                    if (p.getCodigo().compareTo(codPackElegido) == 0)
                        pack = p;

            if (pack != null) {
                String monto = Utils.formatStringAsCurrency(pack.getMonto());

                // The message joins the description, " x Gs. ", the formatted amount, " por ", the
                // duration from formatearDuracion and the target line, for example "<desc> x Gs.
                // <monto> por 7 Días a la línea <line>".
                StringBuilder sb = new StringBuilder();
                sb.append(pack.getDescripcion());
                sb.append(" x ");
                sb.append("Gs. ");
                sb.append(monto);
                sb.append(" por ");
                sb.append(formatearDuracion(pack.getDuracion(), pack.getDuracionUnidad()) + " a la línea " + linea.getText().toString());

                String mensaje = sb.toString();

                // Any action other than "borrado" makes SI start ComprarPackTask.
                showDialogAlert(
                        getString(R.string.confirmar_venta_packs),
                        mensaje,
                        false,
                        "comprar"
                );
            }
        }
    }

    /**
     * Returns the screen to its initial state; removing the cards matters because the listing adds
     * cards without clearing the container, and a new listing can only start after this reset or
     * after a failed listing.
     */
    private void limpiarForm() {
        linea.getText().clear();
        linea.setEnabled(true);
        botonListarPacks.setVisibility(View.VISIBLE);
        contenedorBotones.setVisibility(View.GONE);
        contenedorPacks.setVisibility(View.GONE);
        contenedorPacks.removeAllViews();
        codPackElegido = null;

        scrollView.smoothScrollTo(0, scrollView.getTop());
        noOfertasView.setVisibility(View.GONE);
    }

    /**
     * With soloAceptar a single ACEPTAR button closes the dialog and resets the form; otherwise SI
     * runs the action named by accion and NO only closes.
     */
    private void showDialogAlert(String titulo, String mensaje, boolean soloAceptar, String accion) {
        AlertDialog dialog = new AlertDialog.Builder(Objects.requireNonNull(getActivity())).create();

        dialog.setTitle(titulo);
        dialog.setMessage(mensaje);
        // Touching outside the dialog does not close it, so the user has to choose a button.
        dialog.setCanceledOnTouchOutside(false);

        if (soloAceptar)
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "ACEPTAR",
                    (d, which) -> {
                        d.dismiss();
                        limpiarForm();
                    });
        else {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "SI",
                    (d, which) -> {
                        if (accion.compareTo("borrado") == 0)
                            limpiarForm();
                        else
                            new ComprarPackTask().execute(linea.getText().toString(), codPackElegido);

                        d.dismiss();
                    });

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO",
                    (d, which) -> d.dismiss());
        }
        dialog.show();
    }

    /**
     * Returns -1 when there is no response or any exception occurs, -2 when the service code is
     * not "0" or the item list is null or empty, and 0 when there are offers to show.
     */
    private class ListarPacksTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... strings) {
            String numeroLinea = strings[0];
            // Clearing both fields first means a failed request cannot leave the previous line's
            // offers or pack choice behind.
            respuestaPacks = null;
            codPackElegido = null;

            try {
                StringBuilder sb = new StringBuilder();
                sb.append("https://www.operadora.example/pdvventas");
                sb.append("/ventas/maxicarga/packs");
                sb.append('/');
                // The line number is appended as the last path segment exactly as typed.
                sb.append(numeroLinea);

                // LLAMADA AL WS
                Log.d(TAG,"Conectando con el servidor: " + sb.toString());
                String respuestaJSON = WebServices.get(sb.toString());

                // TRANSFORMAR EL JSON RECIBIDO EN UN OBJETO RespuestaPacks
                Gson gson = new Gson();
                Type resp = new TypeToken<RespuestaPacks>(){}.getType();
                respuestaPacks = gson.fromJson(respuestaJSON, resp);

                // SI LA RESPUESTA FUE NULA O NO SE ENCONTRARON OFERTAS PARA DICHO NÚMERO
                if (respuestaPacks == null) {
                    return -1;
                } else if (respuestaPacks.getCodigo().compareTo("0") != 0
                        || respuestaPacks.getItems() == null || respuestaPacks.getItems().isEmpty()) {
                    return -2;
                } else {
                    return 0;
                }
            } catch (Exception e) {
                // ERROR AL OBTENER RESPUESTA
                Log.e(TAG,"Error al obtener la respuesta", e);
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The spinner is hidden for every outcome before the result is shown.
            contenedorProgressBar.setVisibility(View.GONE);

            switch (result) {
                case -1:
                    contenedorPacks.setVisibility(View.GONE);

                    noOfertasView.setVisibility(View.VISIBLE);
                    linea.setEnabled(true);
                    botonListarPacks.setVisibility(View.VISIBLE);
                    linea.setError("Error al listar los planes para esta línea");

                    break;
                case -2:
                    contenedorPacks.setVisibility(View.GONE);

                    noOfertasView.setVisibility(View.VISIBLE);
                    linea.setEnabled(true);
                    botonListarPacks.setVisibility(View.VISIBLE);

                    // respuestaPacks is never null here, because a null response returns -1
                    // instead of -2.
                    String mensaje = respuestaPacks.getMensaje();

                    // The service's own message is preferred; the generic text is used only when
                    // it is null or empty.
                    if (mensaje != null && !mensaje.isEmpty())
                        linea.setError(mensaje);
                    else
                        linea.setError("Error al listar los planes para esta línea");

                    break;
                default:
                    contenedorPacks.setVisibility(View.VISIBLE);

                    // Groups are numbered from 1, giving titles such as "1. <desc>" and "2.
                    // <desc>".
                    int cont = 1;
                    List<PacksMaxicarga> listaPacksMaxicarga = respuestaPacks.getItems();
                    LayoutInflater inflater = Objects.requireNonNull(getActivity()).getLayoutInflater();

                    for (PacksMaxicarga pm : listaPacksMaxicarga) {
                        String titulo = cont++ + ". " + pm.getDescripcion();
                        List<Pack> listaPacks = pm.getPacks();

                        // CREACIÓN DE LA VISTA
                        CardView cardView = (CardView) inflater.inflate(R.layout.item_contenedor_packs, null);
                        TextView tituloPacks = cardView.findViewById(R.id.titulo_elegir_pack);
                        tituloPacks.setText(titulo);
                        FontUtils.setearFuente(getActivity(), tituloPacks, 0);
                        // ExpandCollapse
                        ImageButton expandCollapseButton = cardView.findViewById(R.id.mostrar_packs);
                        LinearLayout linearLayoutContenedor = cardView.findViewById(R.id.lista_packs);
                        // Each listener captures its own card's list and arrow button, so a tap
                        // toggles only that card.
                        expandCollapseButton.setOnClickListener(v -> crossfade(linearLayoutContenedor, expandCollapseButton));

                        // Despite its name the flag is false until the first pack is placed; with
                        // three packs the dividers come out invisible, visible, visible, so only
                        // rows after the first get a separator while the first keeps the same
                        // spacing.
                        boolean firstRow = false;
                        for (Pack p : listaPacks) {
                            LinearLayout linearLayoutPack = (LinearLayout) inflater.inflate(R.layout.item_pack, null);

                            View divider = linearLayoutPack.findViewById(R.id.divider_pack);
                            TextView descripcionPack = linearLayoutPack.findViewById(R.id.descripcion_pack);
                            Button comprarPackBoton = linearLayoutPack.findViewById(R.id.button_comprar_pack);

                            // Row text is the description, " por Gs. " and the formatted amount.
                            StringBuilder sb = new StringBuilder(p.getDescripcion());
                            String monto = Utils.formatStringAsCurrency(p.getMonto());
                            sb.append(" por ");
                            sb.append("Gs. ");
                            sb.append(monto);

                            descripcionPack.setText(sb.toString());
                            // The code is kept on the button and read back from the clicked view,
                            // so the shared listener code knows which pack was chosen.
                            comprarPackBoton.setTag(p.getCodigo());
                            comprarPackBoton.setOnClickListener(v -> {
                                String codigo = (String) v.getTag();
                                codPackElegido = codigo;
                                comprarPack();
                            });

                            if (firstRow)
                                divider.setVisibility(View.VISIBLE);
                            else {
                                divider.setVisibility(View.INVISIBLE);
                                firstRow = true;
                            }

                            linearLayoutContenedor.addView(linearLayoutPack);
                        }

                        contenedorPacks.addView(cardView);
                    }

                    // The buttons container is made visible only after a listing with offers.
                    contenedorBotones.setVisibility(View.VISIBLE);

                    break;
            }
        }
    }

    /**
     * Builds "<count> <unit>" from the raw duration and unit: ".0" is stripped, so "1.0" with
     * "MES" gives "1 Mes" and "3" with "DIA" gives "3 Días", and any other unit becomes "Día"
     * whatever the count.
     */
    private String formatearDuracion(String duracion, String defaultdup) {
        try {
            // replace removes every ".0" in the string, not just a trailing one.
            duracion = duracion.replace(".0", "");

            // A null unit or null duration throws inside the try, as does a duration that is not
            // an integer after stripping.
            switch(defaultdup) {
                case "DIA":
                    if (Integer.valueOf(duracion) > 1)
                        defaultdup = "Días";
                    else
                        defaultdup = "Día";

                    break;
                case "MES":
                    if (Integer.valueOf(duracion) > 1)
                        defaultdup = "Meses";
                    else
                        defaultdup = "Mes";

                    break;
                default:
                    defaultdup = "Día";

                    break;
            }
        } catch (Exception e) {
            Utils.imprimirError(TAG, e);
            // On failure the values are returned as they stand at that point, so "1.5" with "DIA"
            // comes back as "1.5 DIA".
            return duracion + " " + defaultdup;
        }

        return duracion + " " + defaultdup;
    }

    /**
     * Toggles a card's pack list with a fade of the system short animation length and swaps the
     * arrow icon to match.
     */
    private void crossfade(View view, ImageButton imageButton) {
        int shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Choosing by current visibility means a tap during a fade-out, while the view is still
        // VISIBLE, starts another fade-out.
        if (view.getVisibility() == View.VISIBLE) {
            // FADE OUT THE PACKS LIST
            imageButton.setImageDrawable(getResources().getDrawable((R.drawable.ic_keyboard_arrow_down)));
            view.animate()
                    .alpha(0f)
                    .setDuration(shortAnimationDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The view is set to GONE only when the fade ends, so it stays visible
                            // and fades out first.
                            view.setVisibility(View.GONE);
                        }
                    });
        } else {
            // FADE IN THE PACKS LIST
            imageButton.setImageDrawable(getResources().getDrawable((R.drawable.ic_keyboard_arrow_up)));
            // Starting from alpha 0 before making the view visible avoids a flash at full opacity.
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            // Clearing the listener matters because the animator keeps the fade-out listener,
            // which would otherwise set the view to GONE again when the fade-in ends.
            view.animate()
                    .alpha(1f)
                    .setDuration(shortAnimationDuration)
                    .setListener(null);
        }

    }

    /**
     * Uses the same result codes as the listing: -1 for no response or an exception, -2 for a
     * service code other than "0", 0 for success.
     */
    private class ComprarPackTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... strings) {
            String numeroLinea = strings[0];
            String codigo = strings[1];
            // Cleared first so onPostExecute never reads an earlier sale's response.
            respuestaVenta = null;

            try {

                StringBuilder sb = new StringBuilder();
                sb.append("https://www.operadora.example/pdvventas");
                sb.append("/ventas/maxicarga/comprarpacks");

                // ARMADO DEL JSON
                JSONObject json = new JSONObject();
                json.put("lineaDestino", numeroLinea);
                json.put("codigo", codigo);
                json.put("usuario", String.valueOf(pu.getUsuarioLogueado().getUsuario()));
                // The stored clave is passed through Utils.DecodificarAES256 and the resulting
                // bytes are sent Base64 encoded.
                json.put("pin", Base64.encodeToString(Utils.DecodificarAES256(pu.getUsuarioLogueado().getClave()), Base64.DEFAULT));
                json.put("version", pu.getVersionApk());
                json.put("latitud", pu.getLatitud());
                json.put("longitud", pu.getLongitud());

                // LLAMADA AL WS
                Log.d(TAG,"Conectando con el servidor: " + sb.toString());
                String respuestaJSON = WebServices.post(sb.toString(), json.toString());

                // TRANSFORMAR EL JSON RECIBIDO EN UN OBJETO RespuestaPacks
                Gson gson = new Gson();
                Type resp = new TypeToken<RespuestaPacks>(){}.getType();
                respuestaVenta = gson.fromJson(respuestaJSON, resp);

                // SI LA RESPUESTA FUE NULA O LA VENTA NO FUE EXITOSA
                if (respuestaVenta == null)
                    return -1;
                else if (respuestaVenta.getCodigo().compareTo("0") != 0)
                    return -2;
                else
                    return 0;

            } catch (Exception e) {
                // ERROR AL OBTENER RESPUESTA
                Log.e(TAG,"Error al obtener la respuesta", e);
                return -1;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A non-cancelable spinner keeps the user from acting while the sale runs;
            // onPostExecute always dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Procesando venta...");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            // Every outcome uses soloAceptar, so accepting the result dialog clears the form
            // whether the sale succeeded or failed.
            if (result == 0 && respuestaVenta != null) {
                // On success the service message is shown if present, otherwise the generic
                // success text.
                String mensaje = respuestaVenta.getMensaje();
                if (mensaje != null && !mensaje.isEmpty()) {
                    showDialogAlert(
                            getString(R.string.resultado_operacion),
                            mensaje,
                            true,
                            ""
                    );
                } else {
                    showDialogAlert(
                            getString(R.string.resultado_operacion),
                            getString(R.string.operacion_exitosa),
                            true,
                            ""
                    );
                }

            } else if (respuestaVenta != null && respuestaVenta.getMensaje() != null && !respuestaVenta.getMensaje().isEmpty()) {
                showDialogAlert(
                        getString(R.string.resultado_operacion),
                        "Error: " + respuestaVenta.getMensaje(),
                        true,
                        ""
                );
            } else {
                showDialogAlert(
                        getString(R.string.resultado_operacion),
                        getString(R.string.operacion_error),
                        true,
                        ""
                );
            }
        }
    }


}
