/*
 * Collects a list of phone lines, each with a top-up amount, on stacked cards, and sends one
 * transfer request per entry. onCreateView places the first card, and cargarReferencias wires
 * every card. Focusing the last card appends a new disabled one, while typing or picking an amount
 * writes a VentaMasivaSaldo into cargasMasivas at the card's position and enables the next card.
 * The transfer button queues one TransferirTask per pending entry, and the retry icon queues one
 * for its own card. Each task posts its entry in the background and then marks its card as
 * succeeded or failed. The listeners and tasks share cargasMasivas, arrayViews, isCompleted and
 * index, and an entry's index in cargasMasivas is the tag of the card it came from.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.adapters.VentaMasivaSaldoAdapter;
import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.models.VentaMasivaSaldo;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaPerfil;
import py.com.personal.asteriscopdv.ws.WebServices;

public class VentaMasivaSaldoFragment extends Fragment {

    private static final String TAG = "VentaMasSaldoFragment";
    /**
     * Entries to send, indexed by the tag of the card they were entered on; filled by the text and
     * radio listeners and read by TransferirTask.
     */
    private final ArrayList<VentaMasivaSaldo> cargasMasivas = new ArrayList<>();
    /**
     * Inflated cards in display order; a card's tag equals its index here, and the last one is the
     * disabled placeholder appended on focus.
     */
    private final ArrayList<View> arrayViews = new ArrayList<>();
    private AppCompatActivity activity;
    private VentaMasivaSaldoAdapter adapter;
    private LinearLayout contenedorInclude;

    /**
     * Stays false until the first TransferirTask finishes. Afterwards, edits update existing
     * entries in place and the batch loop skips entries already marked correct.
     */
    private boolean isCompleted = false;
    /**
     * Cursor of the batch loop in the transfer button; onPostExecute also increments it and resets
     * it to 0 once its progress dialog is dismissed.
     */
    private Integer index = 0;

    public VentaMasivaSaldoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (AppCompatActivity) getActivity();
        // Needed for onCreateOptionsMenu to be called, where the menu is cleared while this screen
        // shows.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.obtenerUltimaLocalizacion(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_venta_masiva_saldo, container, false);

        contenedorInclude = rootView.findViewById(R.id.contenedorInclude);
        // The first card is inflated here with tag 0 and index 0 in arrayViews; later cards are
        // appended by the focus listener in cargarReferencias.
        final View view = inflater.inflate(R.layout.item_venta_masiva_saldo, contenedorInclude, false);
        view.setTag(0);
        contenedorInclude.addView(view);
        arrayViews.add(view);

        cargarReferencias(true, 0);

        return rootView;
    }


    /**
     * Binds listeners and state to the card at position in arrayViews, and is called again for a
     * card when it becomes active. itemActive true enables the line field and amount buttons;
     * false greys the card and shows its transfer buttons, so the trailing placeholder card
     * carries them. Example: with cards 0 and 1, picking an amount on card 0 stores entry 0 and
     * calls this with (true, 1), enabling card 1 and hiding card 0's buttons.
     */
    private void cargarReferencias(Boolean itemActive, int position) {

        View ultimoView = arrayViews.get(position);

        final EditText edtNumeroCelular = ultimoView.findViewById(R.id.edit_linea);
        final RadioGroup radioGroup = ultimoView.findViewById(R.id.radioGroup);
        final ImageButton imgBttnRetry = ultimoView.findViewById(R.id.imageRetry);
        final HorizontalScrollView horizontalScrollView = ultimoView.findViewById(R.id.horizontalScrollView);
        final LinearLayout contenedorViewsLineas = ultimoView.findViewById(R.id.contenedorViewsCardView);
        final LinearLayout linearContenedorBotonTransferir = ultimoView.findViewById(R.id.contenedorBotonesMasivo);
        final TextView txtView = ultimoView.findViewById(R.id.txt_linea_label);
        final Button bttnTransferir = ultimoView.findViewById(R.id.bttnTransferir);

        if (edtNumeroCelular.getText().toString().isEmpty()) {
            edtNumeroCelular.append("7");
        }
        // The tags carry the card position into the listeners, which read it back with
        // Integer.parseInt.
        edtNumeroCelular.setTag(position);
        radioGroup.setTag(position);

        edtNumeroCelular.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Only focusing the last card grows the list: a new card tagged position + 1 is
                // appended disabled, and this card's buttons are hidden so the transfer button
                // moves to the new last card.
                if (arrayViews.size() - 1 == Integer.parseInt(v.getTag().toString())) {
                    final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if (inflater != null) {
                        View viewOne = inflater.inflate(R.layout.item_venta_masiva_saldo, contenedorInclude, false);

                        viewOne.setTag(Integer.parseInt(v.getTag().toString()) + 1);
                        contenedorInclude.addView(viewOne);
                        linearContenedorBotonTransferir.setVisibility(View.GONE);
                        arrayViews.add(viewOne);
                        cargarReferencias(false, (Integer.parseInt(v.getTag().toString())) + 1);

                    }
                }

            } else {

                // On focus loss after a transfer has run, the entry for this card is refreshed
                // from the field, except for the last entry in the list.
                if (cargasMasivas.size() >= 1) {
                    if (isCompleted) {

                        if (Integer.parseInt(edtNumeroCelular.getTag().toString()) < cargasMasivas.size() - 1) {

                            cargasMasivas.get(Integer.parseInt(edtNumeroCelular.getTag().toString())).setLinea("9" + edtNumeroCelular.getText().toString());
                        }
                    }
                }

            }
        });

        edtNumeroCelular.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // After the first transfer, typing updates the line of an existing entry. This
                // only happens while there is exactly one card more than entries, that is, while
                // every card except the trailing placeholder has an entry.
                int currentPosition = Integer.parseInt(edtNumeroCelular.getTag().toString());
                if (cargasMasivas.size() >= 1) {
                    if (isCompleted) {
                        if ((arrayViews.size() - 1) == cargasMasivas.size()) {

                            if (currentPosition <= cargasMasivas.size() - 1) {
                                cargasMasivas.get(Integer.parseInt(edtNumeroCelular.getTag().toString())).setLinea("9" + s.toString());
                            }
                        }
                    }
                }

                // With an amount already chosen, the entry is rebuilt from the field text and the
                // checked button's label. On the card just before the placeholder (position
                // arrayViews.size() - 2), any entry at that index is removed and a fresh one
                // inserted, so the list grows by one when the card had no entry yet. The set below
                // then rewrites the same slot and enables the next card.
                if (radioGroup.getCheckedRadioButtonId() != -1) {

                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    // find the radiobutton by returned id
                    RadioButton radioButton = radioGroup.findViewById(selectedId);
                    int id = radioGroup.indexOfChild(radioButton);
                    RadioButton btn = (RadioButton) radioGroup.getChildAt(id);
                    String monto = (String) btn.getText();

                    if (currentPosition == (arrayViews.size() - 2)) {

                        if ((cargasMasivas.size() - 1) >= currentPosition) {
                            cargasMasivas.remove(currentPosition);
                        }
                        cargasMasivas.add(currentPosition, new VentaMasivaSaldo("9" + edtNumeroCelular.getText().toString(), monto, false));
                    }

                    if (cargasMasivas.size() >= 1) {
                        if (currentPosition <= cargasMasivas.size()) {
                            if (cargasMasivas.get(currentPosition) != null) {
                                cargasMasivas.set(currentPosition, new VentaMasivaSaldo("9" + edtNumeroCelular.getText().toString(), monto, false));
                                cargarReferencias(true, position + 1);
                            }
                        }
                    }
                }
            }
        });

        // One-element array so the lambda below can assign the chosen amount.
        final String[] txtBtn = {""};

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            //verifica que la línea no esté vacía.
            if (!edtNumeroCelular.getText().toString().isEmpty()) {
                int currentPositionBtn = Integer.parseInt(group.getTag().toString());
                // Maps the checked button to its amount string resource; an unrecognised id leaves
                // an empty amount.
                switch (checkedId) {
                    case R.id.radio2mil:
                        txtBtn[0] = getResources().getString(R.string._2000);
                        break;
                    case R.id.radio5mil:
                        txtBtn[0] = getResources().getString(R.string._5000);
                        break;
                    case R.id.radio10mil:
                        txtBtn[0] = getResources().getString(R.string._10000);
                        break;
                    case R.id.radio15mil:
                        txtBtn[0] = getResources().getString(R.string._15000);
                        break;
                    case R.id.radio20mil:
                        txtBtn[0] = getResources().getString(R.string._20000);
                        break;
                    case R.id.radio50mil:
                        txtBtn[0] = getResources().getString(R.string._50000);
                        break;
                    case R.id.radio100mil:
                        txtBtn[0] = getResources().getString(R.string._100000);
                        break;
                    default:
                        txtBtn[0] = "";
                        break;
                }

                // Same insert-then-set sequence as in afterTextChanged, so choosing an amount on
                // the card before the placeholder adds its entry and enables the next card.
                if (currentPositionBtn == (arrayViews.size() - 2)) {
                    if ((cargasMasivas.size() - 1) >= currentPositionBtn) {
                        cargasMasivas.remove(currentPositionBtn);
                    }
                    cargasMasivas.add(Integer.parseInt(group.getTag().toString()), new VentaMasivaSaldo("9" + edtNumeroCelular.getText().toString(), txtBtn[0], false));
                }

                if (cargasMasivas.size() >= 1) {
                    if (currentPositionBtn <= cargasMasivas.size() - 1) {
                        if (cargasMasivas.get(currentPositionBtn) != null) {
                            cargasMasivas.set(currentPositionBtn, new VentaMasivaSaldo("9" + edtNumeroCelular.getText().toString(), txtBtn[0], false));
                            cargarReferencias(true, position + 1);
                        }
                    }
                }
            }
        });

        // Retry resends only this card's entry; the second parameter 0 marks it as a single
        // request rather than part of a batch.
        imgBttnRetry.setOnClickListener(v -> new TransferirTask().execute(Integer.parseInt(radioGroup.getTag().toString()), 0));

        bttnTransferir.setOnClickListener(v -> {
            MyApplication.getInstance().trackEvent("Maxicarga", "BotonTransferirVentaMasivaDeSaldo");
            if (cargasMasivas.size() >= 1) {
                // Runs on the main thread and queues one task per pending entry, starting at
                // index. After the first completed task, entries already marked correct are
                // skipped, so pressing again resends only the failed ones. No onPostExecute can
                // run while this loop executes, so the loop ends with index equal to the list
                // size.
                while (index <= cargasMasivas.size() - 1) {
                    if (isCompleted) {
                        if (cargasMasivas.get(index).getCorrecto()) {
                            index++;
                            continue;
                        }
                    }

                    TransferirTask transferir = new TransferirTask();
                    transferir.execute(index, 1);
                    index++;
                }

            } else {
                Utils.mostrarToast("No tiene ventas pendientes a realizar");
            }
        });

        // Active cards get the accent label and enabled inputs. When the active card is the last
        // one, the previous card's buttons are hidden so only one card shows them.
        if (itemActive) {
            txtView.setTextColor(getActivity().getResources().getColor(R.color.accent));
            edtNumeroCelular.setEnabled(true);
            contenedorViewsLineas.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                ((RadioButton) radioGroup.getChildAt(i)).setEnabled(true);
            }
            if (position == arrayViews.size() - 1 && position != 0) {
                LinearLayout contenedorBotones = arrayViews.get(position - 1).findViewById(R.id.contenedorBotonesMasivo);
                contenedorBotones.setVisibility(View.GONE);
            }
        } else {
            txtView.setTextColor(getActivity().getResources().getColor(R.color.gray));
            contenedorViewsLineas.setBackgroundColor(getActivity().getResources().getColor(R.color.card_disabled));
            edtNumeroCelular.setEnabled(false);
            linearContenedorBotonTransferir.setVisibility(View.VISIBLE);

            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                ((RadioButton) radioGroup.getChildAt(i)).setEnabled(false);
            }
        }
    }

    /**
     * Sends the entry whose index is params[0] and updates the card at the same index with the
     * result. params[1] is 1 for the batch button and 0 for retry.
     */
    private class TransferirTask extends AsyncTask<Integer, Void, Integer> {

        private ProgressDialog pd;
        private RespuestaPerfil respuestaVenta;
        private VentaMasivaSaldo ventaMasivaSaldo;
        View tarjetaView;
        Integer position = 0;
        Integer isBatch = 0;

        /**
         * Returns -2 for a line that fails the format check and -1 when the request failed or the
         * response could not be parsed into a RespuestaPerfil. Every other path returns 0,
         * including a nonzero server code, so onPostExecute decides the outcome from
         * respuestaVenta, not from this value.
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            position = params[0];
            isBatch = params[1];
            // The entry and its card are read by the same index, relying on cargasMasivas and
            // arrayViews sharing card positions.
            ventaMasivaSaldo = cargasMasivas.get(params[0]);
            tarjetaView = arrayViews.get(params[0]);
            PreferenceUtils pref = new PreferenceUtils();


            try {
                //Validar linea celular Destino
                if (ventaMasivaSaldo.getLinea().length() != 9 || !ventaMasivaSaldo.getLinea().matches("[0-9]+")) {
                    respuestaVenta = null;
                    return -2;
                }

                StringBuilder url = new StringBuilder("https://pdv.example/ventas/maxicarga/transferenciaMasiva");
                Log.i(TAG, "Solicitando " + url);
                JSONObject jsonObject = new JSONObject();
                String lineaSin0 = Utils.obtenerLineaSin0(ventaMasivaSaldo.getLinea());
                jsonObject.put("usuario", pref.getUsarioInfo().getNumero_linea());
                // The logged-in user's stored clave is run through Utils.DecodificarAES256 and
                // sent Base64-encoded as the pin.
                jsonObject.put("pin", Base64.encodeToString(Utils.DecodificarAES256(pref.getUsuarioLogueado().getClave()), Base64.DEFAULT));
                jsonObject.put("monto", ventaMasivaSaldo.getMonto());
                jsonObject.put("tipoSaldo", "GUA");
                jsonObject.put("lineaDestino", lineaSin0);
                jsonObject.put("version", pref.getVersionApk());
                jsonObject.put("latitud", pref.getLatitud());
                jsonObject.put("longitud", pref.getLongitud());
                Log.i(TAG, "Iniciando peticion " + url);

                String respuestaRequest = WebServices.post(url.toString(), jsonObject.toString());

                Gson gson = new Gson();
                // A null parse result, or any exception from building the body, the request or the
                // parse, gives -1.
                respuestaVenta = gson.fromJson(respuestaRequest, RespuestaPerfil.class);

                if (respuestaVenta == null) {
                    Log.e(TAG, "Error: No se pudo establecer conexión con el servidor para la venta de saldo");
                    return -1;
                }

                // A nonzero code is only logged here, and onPostExecute shows it as a failure. A
                // response without a code makes this equals call throw, so the task returns -1
                // while respuestaVenta stays set.
                if (!respuestaVenta.getCodigo().equals("0")) {
                    Log.e(TAG, "Error: " + respuestaVenta.getMensaje());
                }


            } catch (Exception e) {
                Log.e(TAG, "error al obtener resultado VentaSaldo" + e.getMessage());
                return -1;
            }

            return 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if ((position == 0 && isBatch == 0) || isBatch == 1) {
                // The dialog is indeterminate and cannot be cancelled by the user.
                pd = ProgressDialog.show(getActivity(), "", "Procesando Ventas...", true, false);
            }
        }

        @Override
        protected void onPostExecute(Integer codigo) {
            super.onPostExecute(codigo);

            // Marks that a transfer has finished. This switches the listeners to editing existing
            // entries and lets the batch loop skip correct ones.
            isCompleted = true;

            index++;
            // The dialog is dismissed and index reset to 0 when this was the last entry or its
            // dialog is still showing. This runs before the detach check below, so it also happens
            // when the fragment has left its activity.
            if (pd != null && (position == cargasMasivas.size() - 1 || pd.isShowing())) {
                pd.dismiss();
                index = 0;
            }

            // Without an activity the resources used below are unavailable, so the card is left as
            // it was.
            if (getActivity() == null) return;

            ImageView imageViewEstado = tarjetaView.findViewById(R.id.imageEstado);
            ImageView imageRetry = tarjetaView.findViewById(R.id.imageRetry);
            ImageView flechaIzq = tarjetaView.findViewById(R.id.flechaIzq);
            ImageView flechaDer = tarjetaView.findViewById(R.id.flechaDer);
            EditText edtNumeroCelular = tarjetaView.findViewById(R.id.edit_linea);
            LinearLayout contenedorMensaje = tarjetaView.findViewById(R.id.contenedorMensaje);
            TextView mensajeRespuesta = tarjetaView.findViewById(R.id.txt_mensaje);
            TextView txtLabelEdt = tarjetaView.findViewById(R.id.txt_linea_label);
            HorizontalScrollView horizontalScrollView = tarjetaView.findViewById(R.id.horizontalScrollView);
            RadioGroup radioGroup = tarjetaView.findViewById(R.id.radioGroup);

            contenedorMensaje.setVisibility(View.VISIBLE);
            imageViewEstado.setVisibility(View.VISIBLE);

            if (respuestaVenta != null) {
                ventaMasivaSaldo.setCodRespuesta(respuestaVenta.getCodigo());
                // A response with a null code, which made doInBackground return -1 after parsing,
                // falls through to the error branch here.
                if (respuestaVenta.getCodigo() != null && respuestaVenta.getCodigo().equals("0")) {
                    mensajeRespuesta.setTextColor(getActivity().getResources().getColor(R.color.green));
                    flechaIzq.setVisibility(View.INVISIBLE);
                    flechaDer.setVisibility(View.INVISIBLE);
                    imageViewEstado.setImageResource(R.drawable.ic_check);
                    imageRetry.setVisibility(View.INVISIBLE);
                    txtLabelEdt.setTextColor(getActivity().getResources().getColor(R.color.gray));
                    // Marking the entry correct is what lets the batch loop skip it on the next
                    // press. The card's inputs are locked so a successful sale can't be edited
                    // afterwards.
                    ventaMasivaSaldo.setCorrecto(true);
                    for (int i = 0; i < radioGroup.getChildCount(); i++) {
                        ((RadioButton) radioGroup.getChildAt(i)).setEnabled(false);
                    }
                    edtNumeroCelular.setEnabled(false);

                    if (respuestaVenta.getMensaje() == null || respuestaVenta.getMensaje().compareTo("") == 0) {
                        mensajeRespuesta.setText("Operación Exitosa");
                    } else {
                        mensajeRespuesta.setText(respuestaVenta.getMensaje());
                    }
                } else {
                    mensajeRespuesta.setTextColor(getActivity().getResources().getColor(R.color.red));
                    imageViewEstado.setImageResource(R.drawable.ic_error);
                    imageRetry.setVisibility(View.VISIBLE);
                    // A rejected entry is marked not correct and the retry icon is shown, so it
                    // can be resent alone or with the next batch.
                    ventaMasivaSaldo.setCorrecto(false);
                    if (respuestaVenta.getMensaje() == null || respuestaVenta.getMensaje().equals("")) {
                        mensajeRespuesta.setText("Error en la operación");
                    } else {
                        mensajeRespuesta.setText(respuestaVenta.getMensaje());
                    }
                }
            } else {
                mensajeRespuesta.setTextColor(getActivity().getResources().getColor(R.color.red));
                imageViewEstado.setImageResource(R.drawable.ic_error);
                imageRetry.setVisibility(View.VISIBLE);
                // Without a parsed response, -2 means the line failed the 9-digit check and -1
                // means the request or parse failed; the entry's correcto flag keeps its previous
                // value.
                if (codigo == -2) {
                    mensajeRespuesta.setText("Número de línea no válido.");
                } else if (codigo == -1){
                    mensajeRespuesta.setText("No se obtuvo respuesta");
                }

            }
        }
    }
}
