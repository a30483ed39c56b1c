/*
 * Lets the user enter a column of phone line and amount pairs, one card per pair, and sends each
 * pair to a remote transfer service. Cards live in arrayViews in screen order, and their
 * VentaMasivaSaldo entries sit in cargasMasivas at the same index. The text and focus listeners
 * that cargarReferencias attaches keep the two lists in step. Focusing the last card's line field
 * appends a new disabled card, and filling both fields of a card enables the next one. The batch
 * button starts one TransferirTask per pending entry, and a card's retry icon resends only that
 * entry; each task writes its outcome back onto its card and sets isCompleted, which changes how
 * later edits and batches behave.
 */
package py.com.personal.asteriscopdv.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.models.VentaMasivaSaldo;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaPerfil;
import py.com.personal.asteriscopdv.ws.WebServices;

public class VentaMasivaMaxiCargaFragment extends Fragment {
    private static final String TAG = "VentaMasMaxiFragment";
    private AppCompatActivity activity;
    private LinearLayout contenedorInclude;

    /**
     * Entries by card index. The stored line is the field's text with a "9" in front, so a field
     * holding 81234567 gives 981234567, the nine digits that TransferirTask accepts.
     */
    private final ArrayList<VentaMasivaSaldo> cargasMasivas = new ArrayList<>();
    /**
     * Card views in the order they were added to contenedorInclude. Each card's tag and its two
     * fields' tags hold its index in this list, which is how the listeners and tasks find the
     * matching entry.
     */
    private final ArrayList<View> arrayViews = new ArrayList<>();

    /**
     * Becomes true once any TransferirTask has finished and stays true. From then on, edits update
     * existing entries in place and the batch button skips entries already marked correct.
     */
    private boolean isCompleted = false;
    /**
     * Cursor into cargasMasivas for the batch button. The button loop and onPostExecute both
     * advance it, and onPostExecute resets it to 0 when it dismisses the progress dialog.
     */
    private Integer index = 0;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = (AppCompatActivity) getActivity();
        // Needed for onCreateOptionsMenu to be called on this fragment, which then empties the
        // menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        //obtener lastLocation
        Utils.obtenerUltimaLocalizacion(getActivity());
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after the superclass call removes the items already added to this menu, so this
        // screen shows no options.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_venta_masiva_maxicarga, container, false);
        contenedorInclude = rootView.findViewById(R.id.contenedorInclude);
        // The first card gets tag 0 and is wired enabled. Every later card is created only by the
        // focus listener in cargarReferencias.
        View card = inflater.inflate(R.layout.item_venta_masiva_maxicarga, contenedorInclude, false);
        card.setTag(0);
        contenedorInclude.addView(card);
        arrayViews.add(card);

        cargarReferencias(true, 0);
        return rootView;
    }

    /**
     * Wires the card at position in arrayViews: prefills its line field, attaches the listeners
     * that keep cargasMasivas in step with its fields, hooks its retry and batch buttons, and
     * styles it enabled or disabled. The caller must add the card to arrayViews first, because it
     * is fetched by index. The listeners call it again for position + 1 once a card's data is
     * stored, which is how a disabled card becomes enabled.
     */
    private void cargarReferencias(Boolean enable, int position) {

        final View vistaView = arrayViews.get(position);

        final EditText edttxt_linea = vistaView.findViewById(R.id.edit_linea);
        final EditText edttxt_monto = vistaView.findViewById(R.id.edit_monto);
        final ImageButton imageRetry = vistaView.findViewById(R.id.imageRetry);
        final LinearLayout contenedorViewsCardView = vistaView.findViewById(R.id.contenedorViewsCardView);
        final LinearLayout contenedorBotonesMasivo = vistaView.findViewById(R.id.contenedorBotonesMasivo);

        final TextView txt_linea_label = vistaView.findViewById(R.id.txt_linea_label);
        final TextView txt_monto_label = vistaView.findViewById(R.id.txt_monto_label);

        final Button bttnTransferir = vistaView.findViewById(R.id.bttnTransferir);

        // Only an empty field gets the prefix, so running this again on the same card does not add
        // a second 7.
        if (edttxt_linea.getText().toString().isEmpty()) {
            edttxt_linea.append("7");
        }

        // The tags carry the card index into the listeners, which read it back with
        // Integer.parseInt.
        edttxt_linea.setTag(position);
        edttxt_monto.setTag(position);
        // Focusing the last card's line field appends a new, disabled card
        edttxt_linea.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                // Only the last card grows the list. With cards 0 and 1, focusing card 1 adds card
                // 2 tagged 2, while focusing card 0 adds nothing.
                if (arrayViews.size() - 1 == Integer.parseInt(view.getTag().toString())) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if (inflater != null) {
                        View card = inflater.inflate(R.layout.item_venta_masiva_maxicarga, contenedorInclude, false);
                        card.setTag(Integer.parseInt(view.getTag().toString()) + 1);
                        contenedorInclude.addView(card);

                        // The card that spawned the new one hides its batch buttons, and the new
                        // disabled card shows its own instead.
                        contenedorBotonesMasivo.setVisibility(View.GONE);
                        arrayViews.add(card);

                        cargarReferencias(false, Integer.parseInt(view.getTag().toString()) + 1);
                    }
                }
            }
        });

        edttxt_linea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // First case: once a task has run and every card except the trailing one has an
                // entry, the edited line is written straight into the existing entry at this
                // index.
                Integer posicion = Integer.parseInt(edttxt_linea.getTag().toString());
                if (cargasMasivas.size() >= 1) {
                    if (isCompleted && (arrayViews.size() - 1 == cargasMasivas.size())) {
                        if (posicion <= cargasMasivas.size() - 1) {
                            cargasMasivas.get(Integer.parseInt(edttxt_linea.getTag().toString())).setLinea("9" + editable.toString());
                        }
                    }
                }

                // Second case: with an amount present, the card just before the trailing one gets
                // a fresh entry at its index, and any old entry there is removed first so the list
                // holds one entry per card. With cards 0, 1 and 2 and an edit on card 1, entry 1
                // is dropped if present and a new one is inserted at 1.
                if (!edttxt_monto.getText().toString().isEmpty()) {
                    if (posicion == arrayViews.size() - 2) {
                        if (cargasMasivas.size() - 1 >= posicion) {
                            cargasMasivas.remove(posicion.intValue());
                        }
                        cargasMasivas.add(posicion, new VentaMasivaSaldo("9" + edttxt_linea.getText().toString(),
                                edttxt_monto.getText().toString(), false));
                    }

                    // If an entry exists at this index, it is rebuilt from both fields and the
                    // next card is enabled by calling cargarReferencias for position + 1.
                    if (cargasMasivas.size() >= 1) {
                        if (posicion <= cargasMasivas.size() - 1 && cargasMasivas.get(posicion) != null) {
                            cargasMasivas.set(posicion, new VentaMasivaSaldo("9" + edttxt_linea.getText().toString(),
                                    edttxt_monto.getText().toString(), false));
                            cargarReferencias(true, position + 1);
                        }
                    }
                }
            }
        });

        // Same steps as the line watcher with the roles swapped. It needs the line field to be
        // non-empty, and after a task has run it stores the raw amount with no prefix.
        edttxt_monto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Integer posicion = Integer.parseInt(edttxt_linea.getTag().toString());

                if (cargasMasivas.size() >= 1) {
                    if (isCompleted && (arrayViews.size() - 1 == cargasMasivas.size())) {
                        if (posicion <= cargasMasivas.size() - 1) {
                            cargasMasivas.get(Integer.parseInt(edttxt_monto.getTag().toString())).setMonto(editable.toString());
                        }
                    }
                }

                if (!edttxt_linea.getText().toString().isEmpty()) {
                    if (posicion == arrayViews.size() - 2) {
                        if (cargasMasivas.size() - 1 >= posicion) {
                            cargasMasivas.remove(posicion.intValue());
                        }
                        cargasMasivas.add(posicion, new VentaMasivaSaldo("9" + edttxt_linea.getText().toString(),
                                edttxt_monto.getText().toString(), false));
                    }

                    if (cargasMasivas.size() >= 1) {
                        if (posicion <= cargasMasivas.size() - 1 && cargasMasivas.get(posicion) != null) {
                            cargasMasivas.set(posicion, new VentaMasivaSaldo("9" + edttxt_linea.getText().toString(),
                                    edttxt_monto.getText().toString(), false));
                            cargarReferencias(true, position + 1);
                        }
                    }
                }
            }
        });

        // Runs both when the field gains focus and when it loses focus, since the focus flag is
        // not checked. It repeats the store-and-enable steps, so moving out of the amount field
        // commits the card even without a text change.
        edttxt_monto.setOnFocusChangeListener((view, b) -> {
            Integer posicion = Integer.parseInt(edttxt_linea.getTag().toString());
            if (!edttxt_linea.getText().toString().isEmpty()) {
                if (posicion == arrayViews.size() - 2) {
                    if (cargasMasivas.size() - 1 >= posicion) {
                        cargasMasivas.remove(posicion.intValue());
                    }
                    cargasMasivas.add(posicion, new VentaMasivaSaldo("9" + edttxt_linea.getText().toString(),
                            edttxt_monto.getText().toString(), false));
                }

                if (cargasMasivas.size() >= 1) {
                    if (posicion <= cargasMasivas.size() - 1 && cargasMasivas.get(posicion) != null) {
                        cargasMasivas.set(posicion, new VentaMasivaSaldo("9" + edttxt_linea.getText().toString(),
                                edttxt_monto.getText().toString(), false));
                        cargarReferencias(true, position + 1);
                    }
                }
            }
        });

        // Resends only this card's entry, with 0 in the second parameter to mark a retry. The
        // entry must already exist at this index, because the task reads it with get.
        imageRetry.setOnClickListener(view -> new TransferirTask().execute(Integer.parseInt(edttxt_linea.getTag().toString()),0));

        bttnTransferir.setOnClickListener(view -> {
            MyApplication.getInstance()
                    .trackEvent("Maxicarga", "BotonTransferirVentaMasivaMaxicarga");
            if (cargasMasivas.size() >= 1) {
                // Starts one task per entry from index to the end of the list. After isCompleted
                // is true, entries marked correct are skipped, so a second press resends only the
                // others. AsyncTask.execute queues these tasks, so they run one after another in
                // the background.
                while (index <= cargasMasivas.size() - 1) {
                    if (isCompleted && cargasMasivas.get(index).getCorrecto()) {
                        index++;
                    } else {
                        new TransferirTask().execute(index, 1);
                        index++;
                    }
                }
            } else Utils.mostrarToast("No tiene ventas pendientes a realizar");
        });


        // An enabled card gets accent labels, a clear background and editable fields. A disabled
        // card is grayed, locked and shows its batch buttons.
        if (enable) {
            txt_linea_label.setTextColor(getActivity().getResources().getColor(R.color.accent));
            txt_monto_label.setTextColor(getActivity().getResources().getColor(R.color.accent));
            edttxt_linea.setEnabled(true);
            edttxt_monto.setEnabled(true);
            contenedorViewsCardView.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));

            // Enabling the newest card hides the buttons of the card before it, so only one card
            // shows them.
            if (position == arrayViews.size() - 1 && position != 0) {
                final View vistaViewPasada = arrayViews.get(position - 1);
                LinearLayout contenedorBotonesVistaPasada = vistaViewPasada.findViewById(R.id.contenedorBotonesMasivo);
                contenedorBotonesVistaPasada.setVisibility(View.GONE);
            }

        } else {
            txt_linea_label.setTextColor(getActivity().getResources().getColor(R.color.gray));
            txt_monto_label.setTextColor(getActivity().getResources().getColor(R.color.gray));
            contenedorViewsCardView.setBackgroundColor(getActivity().getResources().getColor(R.color.card_disabled));
            edttxt_linea.setEnabled(false);
            edttxt_monto.setEnabled(false);
            contenedorBotonesMasivo.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sends one entry. params[0] is its index, and params[1] is 1 for the batch button or 0 for
     * retry. The response comes back through the task's own field respuestaVenta.
     */
    private class TransferirTask extends AsyncTask<Integer, Void, Integer> {
        /**
         * Both stay 0 until doInBackground copies them from params.
         */
        Integer position = 0, isBatch = 0;
        /**
         * Null when validation fails before the request or when no reply could be parsed.
         * onPostExecute picks its message from this field together with the result code.
         */
        private RespuestaPerfil respuestaVenta;
        private ProgressDialog progressDialog;
        /**
         * The same object held in cargasMasivas, so the code and correct flag set in onPostExecute
         * are seen by later edits and batch runs.
         */
        private VentaMasivaSaldo ventaMasivaSaldo;
        View tarjetaView;

        @Override
        protected Integer doInBackground(Integer... params) {
            position = params[0];
            isBatch = params[1];

            // The entry and the card are fetched by the same index, which relies on cargasMasivas
            // and arrayViews staying aligned.
            ventaMasivaSaldo = cargasMasivas.get(params[0]);
            tarjetaView = arrayViews.get(params[0]);

            PreferenceUtils preferenceUtils = new PreferenceUtils();

            try {

                // Results: -2 means the line is not exactly nine digits, -3 means the amount is
                // invalid and -1 means no parsable response or an exception. Everything else
                // returns 0, including a server error code. onPostExecute tells these cases apart
                // through respuestaVenta.
                if (ventaMasivaSaldo.getLinea().length() != 9 ||
                        !ventaMasivaSaldo.getLinea().matches("[0-9]+")) {
                    respuestaVenta = null;
                    return -2;
                }

                // The amount must be one or more digits and nothing else, so an empty amount, a
                // decimal point or a sign all return -3.
                if (!ventaMasivaSaldo.getMonto().matches("[0-9]+")) {
                    respuestaVenta = null;
                    return -3;
                }

                StringBuilder url = new StringBuilder();
                url.append("https://www.operadora.example/ventaspdv/ventas/maxicarga/transferenciaMasiva");

                Log.i(TAG, "Solicitando " + url);

                JSONObject dato = new JSONObject();
                // The destination goes through Utils.obtenerLineaSin0 before it is sent, while the
                // nine-digit check above ran on the stored form.
                String linea = Utils.obtenerLineaSin0(ventaMasivaSaldo.getLinea());

                dato.put("usuario", preferenceUtils.getUsarioInfo().getNumero_linea());
                // The stored password is decoded with Utils.DecodificarAES256 and sent Base64
                // encoded as the pin field.
                dato.put("pin", Base64.encodeToString(Utils.DecodificarAES256(preferenceUtils.getUsuarioLogueado().getClave()), Base64.DEFAULT));
                dato.put("monto", ventaMasivaSaldo.getMonto());
                dato.put("tipoSaldo", "SALDO");
                dato.put("lineaDestino", linea);
                dato.put("version", preferenceUtils.getVersionApk());
                dato.put("latitud", preferenceUtils.getLatitud());
                dato.put("longitud", preferenceUtils.getLongitud());

                Log.i(TAG, "Iniciando peticion " + url);

                // Blocking POST of the JSON body, which is why the request runs in doInBackground
                // and not on the UI thread.
                String respuesta = WebServices.post(url.toString(), dato.toString());

                Gson gson = new Gson();
                // Gson returns null for a null or empty body, and the next check turns that into
                // -1.
                respuestaVenta = gson.fromJson(respuesta, RespuestaPerfil.class);

                if (respuestaVenta == null) {
                    Log.e(TAG, "Error: No se pudo establecer conexión con el servidor para la venta de saldo");
                    return -1;
                } else if (!respuestaVenta.getCodigo().equals("0")) {
                    Log.e(TAG, "Error: " + respuestaVenta.getMensaje());
                }

            } catch (Exception e) {
                // An exception is reported as no response, so onPostExecute shows the -1 message.
                Log.e(TAG, "Error en la venta de saldo", e);
                return -1;
            }

            return 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread inside execute(), before doInBackground starts.
            if ((position == 0 && isBatch == 0))
                progressDialog = ProgressDialog.show(getActivity(), "", "Procesando Ventas...", true, false);
            else {
                if (isBatch == 1)
                    progressDialog = ProgressDialog.show(getActivity(), "", "Procesando Ventas...", true, false);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Marks that at least one sale has finished, which switches the watchers to in-place
            // updates and lets the batch button skip correct entries.
            isCompleted = true;

            index++;

            // The dialog is closed when the last entry's task finishes or while it is still
            // showing, and index returns to 0 so the next batch press starts from the first entry.
            if ((progressDialog != null &&
                    position == cargasMasivas.size() - 1) || progressDialog.isShowing()) {
                progressDialog.dismiss();
                index = 0;
            }

            // Stops before touching any views if the fragment is no longer attached. The shared
            // state above has already been updated by this point.
            if (getActivity() == null) return;

            final ImageView imagenEstado = tarjetaView.findViewById(R.id.imageEstado);
            final ImageView imageRetry = tarjetaView.findViewById(R.id.imageRetry);
            final EditText edttxt_linea = tarjetaView.findViewById(R.id.edit_linea);
            final EditText edttxt_monto = tarjetaView.findViewById(R.id.edit_monto);
            final LinearLayout contenedorMensaje = tarjetaView.findViewById(R.id.contenedorMensaje);
            final TextView txt_mensaje = tarjetaView.findViewById(R.id.txt_mensaje);

            final TextView txt_linea_label = tarjetaView.findViewById(R.id.txt_linea_label);
            final TextView txt_monto_label = tarjetaView.findViewById(R.id.txt_monto_label);

            contenedorMensaje.setVisibility(View.VISIBLE);
            imagenEstado.setVisibility(View.VISIBLE);

            // A parsed reply sets the card's look from its code. "0" marks the entry correct and
            // locks the card; any other code marks it incorrect and shows the retry icon.
            if (respuestaVenta != null) {
                ventaMasivaSaldo.setCodRespuesta(respuestaVenta.getCodigo());
                if (respuestaVenta.getCodigo() != null &&
                        respuestaVenta.getCodigo().equals("0")) {
                    txt_mensaje.setTextColor(getActivity().getResources().getColor(R.color.green));
                    imagenEstado.setImageResource(R.drawable.ic_check);
                    imageRetry.setVisibility(View.INVISIBLE);
                    txt_linea_label.setTextColor(getActivity().getResources().getColor(R.color.gray));
                    txt_monto_label.setTextColor(getActivity().getResources().getColor(R.color.gray));
                    ventaMasivaSaldo.setCorrecto(true);

                    edttxt_linea.setEnabled(false);
                    edttxt_monto.setEnabled(false);

                    //Venta exitosa en el ws
                    if (respuestaVenta.getMensaje() == null || respuestaVenta.getMensaje().compareTo("") == 0) {
                        txt_mensaje.setText("Operación Exitosa");
                    } else {
                        txt_mensaje.setText(respuestaVenta.getMensaje());
                    }
                } else {
                    txt_mensaje.setTextColor(getActivity().getResources().getColor(R.color.red));
                    imagenEstado.setImageResource(R.drawable.ic_error);
                    imageRetry.setVisibility(View.VISIBLE);
                    ventaMasivaSaldo.setCorrecto(false);

                    //Error en venta reportado por el ws
                    if (respuestaVenta.getMensaje() != null && !respuestaVenta.getMensaje().equals("")) {
                        txt_mensaje.setText(respuestaVenta.getMensaje());
                    } else {
                        txt_mensaje.setText("Error en la operación");
                    }
                }
            } else {
                // With no reply, the result code picks the text: -1 for no response, -2 for a bad
                // line and -3 for a bad amount. Any other code leaves the message text unchanged.
                txt_mensaje.setTextColor(getActivity().getResources().getColor(R.color.red));
                imagenEstado.setImageResource(R.drawable.ic_error);
                imageRetry.setVisibility(View.VISIBLE);
                switch (result) {
                    case -1:
                        txt_mensaje.setText("No se obtuvo respuesta");
                        break;
                    case -2:
                        txt_mensaje.setText("Número de línea no válido.");
                        break;
                    case -3:
                        txt_mensaje.setText("Monto ingresado no válido");
                        break;

                }
            }
        }
    }

}
