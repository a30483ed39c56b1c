/*
 * Runs the screen for selling balance to a phone line, in two steps: verify the line, then confirm
 * and send a sale. Tapping verify starts VerificarLineaTask, which posts the line, app version and
 * coordinates to a profile endpoint and parses the reply with Gson into mRespuesta. Its
 * onPostExecute opens one of three panels (free maxicarga amount, data amounts, or credit type
 * plus amounts) and tags the transfer button with the matching branch. The transfer handler reads
 * that tag, stores the chosen amount in a field and asks for confirmation through showDialogAlert,
 * whose Confirmar starts TransferirTask. That task reads monto3G, montoNoInternet and
 * tipoCargaUnidad in the background, so they must be set before it runs.
 */
package py.com.personal.asteriscopdv.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.models.CreditosValoresFijos;
import py.com.personal.asteriscopdv.models.Perfil;
import py.com.personal.asteriscopdv.models.TipoCredito;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaPerfil;
import py.com.personal.asteriscopdv.ws.VentaSaldo;
import py.com.personal.asteriscopdv.ws.WebServices;

public class VentaSaldoFragment extends Fragment {
    private static final String TAG = VentaSaldoFragment.class.getSimpleName();
    /**
     * Operation keys travel from the transfer handler through showDialogAlert into TransferirTask
     * as strings[0], where they choose the sale unit and amount.
     */
    private static final String OPERACION_3G = "OPERACION_3G";
    private static final String OPERACION_MAXICARGA = "OPERACION_MAXICARGA";
    private static final String OPERACION_NO_INTERNET = "OPERACION_NO_INTERNET";

    private EditText linea;
    private EditText montoMaxicarga;
    private Button verificar;
    private Button botonTransferir;
    private RadioGroup montos;
    private RadioGroup montos2;
    private RadioGroup tipoCarga;
    private RelativeLayout contenedorProgressBar;
    private RelativeLayout contenedorBotones;
    private LinearLayout contenedor2;
    private LinearLayout contenedor3;
    private LinearLayout contenedor4;
    /**
     * Profile reply from the latest verification; set to null at the start of each run and read on
     * the UI thread in onPostExecute.
     */
    private RespuestaPerfil<Perfil> mRespuesta;
    private ProgressDialog progressDialog;
    private PreferenceUtils pu;
    private ScrollView scrollView;
    private LinearLayout contenedorPadre;
    /**
     * Amounts with the displayed formatting passed through Utils.removePuntos; the transfer
     * handler sets them just before confirmation and TransferirTask reads them later on its worker
     * thread.
     */
    private String montoNoInternet;
    private String monto3G;
    /**
     * Written by TransferirTask.doInBackground and read in its onPostExecute; while it is null, no
     * result dialog appears.
     */
    private RespuestaPerfil respuestaVenta;
    /**
     * Unit code for non-internet sales: "GUA", "MIN" or another unit string taken straight from
     * the profile, set by the credit type listener or preset from the GUA row.
     */
    private String tipoCargaUnidad;

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        pu = new PreferenceUtils();
        // Needed so onCreateOptionsMenu is called, where the menu is emptied.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_venta_saldo, container, false);

        TextView labelNroLinea = (TextView) view.findViewById(R.id.txtNroLinea);
        TextView labelMonto1 = (TextView) view.findViewById(R.id.txtElegirMonto1);
        TextView labelTipoCarga = (TextView) view.findViewById(R.id.txtTipoCarga);
        TextView labelMonto2 = (TextView) view.findViewById(R.id.txtElegirMonto2);
        linea = (EditText) view.findViewById(R.id.edit_text_numero_linea);
        botonTransferir = (Button) view.findViewById(R.id.button_no_es_intenet);
        Button botonBorrarCampos = (Button) view.findViewById(R.id.button_borrarcampos);
        montoMaxicarga = (EditText) view.findViewById(R.id.edit_text_monto_maxicarga);
        montos = (RadioGroup) view.findViewById(R.id.radio_group_montos);
        tipoCarga = (RadioGroup) view.findViewById(R.id.radio_group_tipo_carga);
        montos2 = (RadioGroup) view.findViewById(R.id.radio_group_montos2);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        contenedorProgressBar = (RelativeLayout) view.findViewById(R.id.contenedor_progress_bar);
        contenedorPadre = (LinearLayout) view.findViewById(R.id.contenedor_venta_saldo);
        contenedor2 = (LinearLayout) view.findViewById(R.id.contenedor2);
        contenedor3 = (LinearLayout) view.findViewById(R.id.contenedor3);
        contenedor4 = (LinearLayout) view.findViewById(R.id.contenedor4);
        contenedorBotones = (RelativeLayout) view.findViewById(R.id.contenedorBotones);

        // The line field asks for focus last and so keeps it.
        montoMaxicarga.requestFocus();
        linea.requestFocus();

        verificar = (Button) view.findViewById(R.id.button_verificar_linea);
        verificar.setOnClickListener(view1 -> {
            // compareTo("") != 0 means the line text is not empty; an empty field only shows an
            // error and sends nothing.
            if (linea != null && linea.getText() != null && linea.getText().toString().compareTo("") != 0) {

                linea.setError(null);
                // Clears the data amounts and maxicarga entry from an earlier verification, and
                // locks the line field so the number cannot change while the request runs; it is
                // unlocked on failure or by limpiarForm.
                montos.removeAllViews();
                montoMaxicarga.setText("");
                verificar.setVisibility(View.GONE);
                linea.setEnabled(false);

                new VerificarLineaTask().execute(linea.getText().toString());
                // Hiding the panels after execute is still in time: onPostExecute runs on the UI
                // thread too, so it cannot start before this click handler returns.
                contenedor2.setVisibility(View.GONE);
                contenedor3.setVisibility(View.GONE);
                contenedor4.setVisibility(View.GONE);
                contenedorProgressBar.setVisibility(View.VISIBLE);

            } else {
                linea.setError("Debe Ingresar un número de línea");
            }
        });

        FontUtils.setearFuente(getActivity(), botonTransferir, 1);
        FontUtils.setearFuente(getActivity(), botonBorrarCampos, 0);
        FontUtils.setearFuente(getActivity(), verificar, 0);
        FontUtils.setearFuente(getActivity(), linea, 0);
        FontUtils.setearFuente(getActivity(), labelMonto1, 0);
        FontUtils.setearFuente(getActivity(), labelTipoCarga, 0);
        FontUtils.setearFuente(getActivity(), labelMonto2, 0);
        FontUtils.setearFuente(getActivity(), montoMaxicarga, 0);
        FontUtils.setearFuente(getActivity(), labelNroLinea, 0);

        // The "borrado" operation makes Confirmar reset the form instead of selling.
        botonBorrarCampos.setOnClickListener(v ->
                showDialogAlert(getString(R.string.confirmacion_borrar_campos), getString(R.string.borrar_campos), false, "borrado"));

        botonTransferir = (Button) view.findViewById(R.id.button_no_es_intenet);
        // The tag set in VerificarLineaTask.onPostExecute picks which panel's input is read; with
        // the empty tag no branch matches, so a tap only records the tracking event.
        botonTransferir.setOnClickListener((v) -> {
            MyApplication.getInstance().trackEvent("Maxicarga", "BotonTransferirVentaDeSaldo");
            if (v.getTag().toString().compareTo("maxi") == 0) {
                // The typed maxicarga amount is not stored here; showDialogAlert reads
                // montoMaxicarga again when Confirmar is pressed.
                if (montoMaxicarga != null && montoMaxicarga.getText() != null && montoMaxicarga.getText().toString().compareTo("") != 0) {
                    showDialogAlert(getString(R.string.confirmar_venta), getString(R.string.monto_venta) + " " + montoMaxicarga.getText().toString() + " " + getString(R.string.linea_venta) + " " + linea.getText().toString(), false, OPERACION_MAXICARGA);
                } else {
                    montoMaxicarga.requestFocus();
                    montoMaxicarga.setError("Debe Ingresar un monto");
                }
            } else if (v.getTag().toString().compareTo("esinternet") == 0) {
                // With nothing checked, getCheckedRadioButtonId returns -1, findViewById gives
                // null, and the tap returns without a dialog.
                int chequeado = montos.getCheckedRadioButtonId();
                RadioButton rb = montos.findViewById(chequeado);
                if (rb == null) {
                    return;
                }
                // The confirmation message shows the formatted label, while the stored value is
                // the text after Utils.removePuntos.
                monto3G = Utils.removePuntos(rb.getText().toString());
                showDialogAlert(getString(R.string.confirmar_venta), getString(R.string.monto_venta) + " " + rb.getText() + " " + getString(R.string.linea_venta) + " " + linea.getText().toString(), false, OPERACION_3G);
            } else if (v.getTag().toString().compareTo("noesinternet") == 0) {
                int chequeado = montos2.getCheckedRadioButtonId();
                RadioButton rb = montos2.findViewById(chequeado);
                if (rb == null) {
                    return;
                }
                montoNoInternet = Utils.removePuntos(rb.getText().toString());
                showDialogAlert(getString(R.string.confirmar_venta), getString(R.string.monto_venta) + " " + rb.getText() + " " + getString(R.string.linea_venta) + " " + linea.getText().toString(), false, OPERACION_NO_INTERNET);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.obtenerUltimaLocalizacion(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every menu item, so this screen shows none.
        menu.clear();
    }

    /**
     * Returns to the first step: line editable, verify visible, panels and buttons hidden. The
     * amount groups and maxicarga text are not cleared here; the next verify tap and onPostExecute
     * rebuild them.
     */
    private void limpiarForm() {
        linea.setText("");
        linea.setEnabled(true);
        verificar.setVisibility(View.VISIBLE);
        contenedorBotones.setVisibility(View.GONE);
        contenedor2.setVisibility(View.GONE);
        contenedor3.setVisibility(View.GONE);
        contenedor4.setVisibility(View.GONE);
        scrollView.smoothScrollTo(0, scrollView.getTop());
    }

    /**
     * With soloAceptar true, which every result dialog uses, one Aceptar button dismisses and
     * calls limpiarForm. With false there are Confirmar and Cancelar, and operacion is "borrado"
     * or an OPERACION_* key; touching outside does not dismiss.
     */
    private void showDialogAlert(String titulo, String mensaje, Boolean soloAceptar, String operacion) {

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(titulo);
        alertDialog.setMessage(mensaje);
        alertDialog.setCanceledOnTouchOutside(false);

        if (soloAceptar) {
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar",
                    (dialog, which) -> {
                        dialog.dismiss();
                        limpiarForm();
                    });
        } else {
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirmar",
                    (dialog, which) -> {
                        if (operacion.compareTo("borrado") == 0) {
                            limpiarForm();
                        } else {
                            // The maxicarga text is always passed as the third argument, but
                            // TransferirTask only uses it for OPERACION_MAXICARGA.
                            new TransferirTask().execute(operacion, linea.getText().toString(), montoMaxicarga.getText().toString());
                        }
                        dialog.dismiss();
                    });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar",
                    (dialog, which) -> dialog.dismiss());
        }
        alertDialog.show();
    }

    /**
     * Sends one sale: doInBackground calls VentaSaldo.ventaSaldo, and onPostExecute turns
     * respuestaVenta into a result dialog.
     */
    private class TransferirTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {

            String operacion = strings[0];
            String linea = strings[1];
            String montoMaxi = strings[2];
            // Maxicarga sells unit "SALDO" with the typed amount, 3G sells "DAT" with monto3G, and
            // no-internet sells tipoCargaUnidad with montoNoInternet. An unknown key leaves
            // respuestaVenta as it was.
            if (operacion.compareTo(OPERACION_MAXICARGA) == 0) {
                respuestaVenta = VentaSaldo.ventaSaldo(linea, "SALDO", montoMaxi);
            } else if (operacion.compareTo(OPERACION_3G) == 0) {
                respuestaVenta = VentaSaldo.ventaSaldo(linea, "DAT", monto3G);
            } else if (operacion.compareTo(OPERACION_NO_INTERNET) == 0) {
                respuestaVenta = VentaSaldo.ventaSaldo(linea, tipoCargaUnidad, montoNoInternet);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            // A non-cancelable spinner keeps the user from starting a second sale until
            // onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Procesando venta");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // When respuestaVenta is null only the spinner closes, no dialog appears and the form
            // keeps its state.
            if (respuestaVenta != null) {
                // Code "0" means success: the server message is shown when it has text, otherwise
                // the generic success string. Any other code shows the message prefixed with
                // "Error: ", or the generic error string if the message is empty.
                if (respuestaVenta.getCodigo() != null && respuestaVenta.getCodigo().equals("0")) {
                    if (respuestaVenta.getMensaje() == null || respuestaVenta.getMensaje().compareTo("") == 0) {
                        showDialogAlert(getString(R.string.resultado_operacion), getString(R.string.operacion_exitosa), true, "");
                    } else {
                        showDialogAlert(getString(R.string.resultado_operacion), respuestaVenta.getMensaje(), true, "");
                    }
                } else if (respuestaVenta.getMensaje() != null && !respuestaVenta.getMensaje().equals("")) {
                    showDialogAlert(getString(R.string.resultado_operacion), "Error: " + respuestaVenta.getMensaje(), true, "");
                } else {
                    showDialogAlert(getString(R.string.resultado_operacion), getString(R.string.operacion_error), true, "");
                }
            }
        }
    }

    /**
     * Returns 0 on a parsed reply with code "0", -2 on any other code, and -1 when there is no
     * reply or an exception is thrown.
     */
    private class VerificarLineaTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {

            String url;
            String linea = params[0];
            // Cleared first so a failed request never leaves the previous line's profile for
            // onPostExecute to read.
            mRespuesta = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("usuario", linea);
                jsonObject.put("version", pu.getVersionApk());
                jsonObject.put("latitud", pu.getLatitud());
                jsonObject.put("longitud", pu.getLongitud());
                url = "https://www.pdv.example/ventasapp" + "/ventas/maxicarga/perfil";

                // The builder only ever holds the URL.
                StringBuilder sb = new StringBuilder();
                sb.append(url);
                Log.d(TAG, "Conectando con el servidor: " + sb.toString());

                String respuesta = WebServices.post(sb.toString(), jsonObject.toString());
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type RespuestaPerfil<Perfil>,
                // so Gson builds Perfil objects instead of plain maps.
                Type type = new TypeToken<RespuestaPerfil<Perfil>>() {
                }.getType();
                mRespuesta = gson.fromJson(respuesta, type);
                if (mRespuesta == null) {
                    return -1;
                } else if (mRespuesta.getCodigo().compareTo("0") != 0) {
                    return -2;
                }
            } catch (Exception e) {
                Log.e(TAG, "error al obtener la respuesta", e);
                return -1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {

            // Checks run in a fixed order: maxicarga first, then EsInternet "S", then "N". If none
            // matches, only the buttons container appears and the transfer tag stays empty.
            if (integer == 0 && mRespuesta.getPerfil() != null) {
                // Reset first so a tag from an earlier verification cannot pick a branch for this
                // line.
                botonTransferir.setTag("");
                // A maxicarga profile takes this branch even when the line also has EsInternet
                // set.
                if (mRespuesta.getPerfil() != null && mRespuesta.getPerfil().getInfoMaxicarga() != null && mRespuesta.getPerfil().getInfoMaxicarga().getEsMaxicarga().compareTo("S") == 0) {
                    contenedor2.setVisibility(View.VISIBLE);
                    botonTransferir.setTag("maxi");
                } else if (mRespuesta.getPerfil().getInfoLinea() != null && mRespuesta.getPerfil().getInfoLinea().getEsInternet().compareTo("S") == 0) {
                    contenedor3.setVisibility(View.VISIBLE);
                    botonTransferir.setTag("esinternet");
                    // i marks the first amount added, which is checked so a default is chosen; for
                    // DAT values ["5000","10000"] two buttons appear and the 5000 one is checked.
                    // montos was emptied when verify was tapped.
                    int i = 0;
                    for (TipoCredito t : mRespuesta.getPerfil().getInfoRecargas().getCreditosValoresFijos().getTipoCredito()) {
                        if (t.getUnidad().compareTo("DAT") == 0) {
                            for (String s : t.getValores().getItem()) {
                                RadioButton rb = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.radio_button_montos, null);
                                rb.setText(Utils.formatStringAsCurrency(s));
                                montos.addView(rb);
                                if (i == 0) {
                                    montos.check(rb.getId());
                                    i = 1;
                                }
                            }
                        }
                    }
                } else if (mRespuesta.getPerfil().getInfoLinea() != null && mRespuesta.getPerfil().getInfoLinea().getEsInternet().compareTo("N") == 0) {
                    contenedor4.setVisibility(View.VISIBLE);
                    // Clears the types, amounts and unit left from an earlier verification of a
                    // non-internet line.
                    tipoCarga.removeAllViews();
                    montos2.removeAllViews();
                    tipoCargaUnidad = null;
                    botonTransferir.setTag("noesinternet");
                    final CreditosValoresFijos c = mRespuesta.getPerfil().getInfoRecargas().getCreditosValoresFijos();
                    // Registered before the buttons are added, so tipoCarga.check on the GUA row
                    // below fires it and fills montos2 at once.
                    tipoCarga.setOnCheckedChangeListener((group, checkedId) -> {
                        contenedorPadre.clearFocus();
                        montos2.removeAllViews();
                        // Maps the shown label back to a unit code: "GUARANIES" becomes "GUA",
                        // "MINUTOS" becomes "MIN", and any other label is already the raw unit.
                        String seleccionado = ((RadioButton) group.findViewById(checkedId)).getText().toString();
                        if (seleccionado.compareTo("GUARANIES") == 0) {
                            seleccionado = "GUA";
                        }
                        if (seleccionado.compareTo("MINUTOS") == 0) {
                            seleccionado = "MIN";
                        }
                        tipoCargaUnidad = seleccionado;
                        for (TipoCredito t : c.getTipoCredito()) {
                            if (t.getUnidad().compareTo(seleccionado) == 0) {
                                // The first amount of the matching unit is checked, giving the
                                // sale a default amount.
                                int i = 0;
                                for (String s : t.getValores().getItem()) {
                                    RadioButton rb = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.radio_button_montos, null);
                                    rb.setText(Utils.formatStringAsCurrency(s));
                                    montos2.addView(rb);
                                    if (i == 0) {
                                        montos2.check(rb.getId());
                                        i = 1;
                                    }
                                }
                            }
                        }
                    });
                    for (TipoCredito t : c.getTipoCredito()) {
                        // DAT rows are skipped, since data amounts belong to the internet panel.
                        if (t.getUnidad().compareTo("DAT") != 0) {
                            // j flags the GUA row so it is checked only after addView, once the
                            // button is in the group.
                            int j = 0;
                            RadioButton rb = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.radio_button, null);
                            if (t.getUnidad().compareTo("GUA") == 0) {
                                // tipoCargaUnidad is preset from the GUA row, the one pre-checked, so
                                // a sale has a unit before the user touches the group. With MIN
                                // alone, no type is checked and montos2 stays empty until the user
                                // picks one.
                                tipoCargaUnidad = t.getUnidad();
                                rb.setText("GUARANIES");
                                j = 1;
                            } else if (t.getUnidad().compareTo("MIN") == 0) {
                                rb.setText("MINUTOS");
                            } else {
                                rb.setText(t.getUnidad());
                            }
                            tipoCarga.addView(rb);
                            if (j != 0) {
                                tipoCarga.check(rb.getId());
                            }
                        }
                    }
                }
                contenedorBotones.setVisibility(View.VISIBLE);
            } else {
                // A failed request or a reply without a profile unlocks the line and shows verify
                // again so the user can retry; the panels stay hidden from the click handler.
                linea.setEnabled(true);
                verificar.setVisibility(View.VISIBLE);
                linea.setError("Error al verificar la línea");
            }
            // The spinner is hidden on both success and failure.
            contenedorProgressBar.setVisibility(View.GONE);
        }
    }

}
