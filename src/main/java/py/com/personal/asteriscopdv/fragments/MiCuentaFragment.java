/*
 * Shows the account screen: balance, current and previous send commissions, and bill commissions.
 * onCreate starts ConsultarMiCuenta, which builds a JSON body from stored preferences (line, PIN,
 * notification number, app version, coordinates) and posts it on a background thread. The parsed
 * reply is kept in mRespuesta. onPostExecute then fills the text views that onCreateView bound, so
 * the view must exist by the time the request returns. Amount strings go through splitAndFormat;
 * point and count strings are shown as received; any missing group or field becomes "N/A".
 */
package py.com.personal.asteriscopdv.fragments;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.activities.UltimasTransaccionesActivity;
import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.models.UsuarioInfo;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaEnvios;
import py.com.personal.asteriscopdv.ws.WebServices;

public class MiCuentaFragment extends Fragment {

    private static final String TAG = MiCuentaFragment.class.getSimpleName();

    /**
     * Value views bound in onCreateView and written only by ConsultarMiCuenta.onPostExecute; the
     * *Anterior views mirror the current-period ones for getComisionEnviosAnteriores.
     */
    private TextView mSaldo;
    private TextView mEnvioTotal;
    private TextView mEnvioPunto;
    private TextView mEnvioRetiro;
    private TextView mEnvioEnvio;
    private TextView mEnvioTotalAnterior;
    private TextView mEnvioPuntoAnterior;
    private TextView mEnvioRetiroAnterior;
    private TextView mEnvioEnvioAnterior;
    private TextView mFacturaTotal;
    private TextView mFacturaPunto;
    private TextView mFacturaCantidad;
    /**
     * Written on the background thread in doInBackground and read on the main thread in
     * onPostExecute; null means the request failed or nothing was parsed.
     */
    private RespuestaEnvios mRespuesta;

    private ProgressBar contenedorProgressBar;
    private LinearLayout contenedorMiCuenta;

    /**
     * Set in onCreate, which runs before onCreateView, so the font calls and the button listener
     * below see a non-null activity.
     */
    private AppCompatActivity activity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mi_cuenta, container, false);

        // The button and these label views stay local: they only get a font here, while the value
        // views below are kept as fields for onPostExecute.
        Button btnUltimasTrx = (Button) view.findViewById(R.id.button_ultimas_transacciones);

        TextView txtSaldoActual = (TextView) view.findViewById(R.id.txtSaldoActual);
        TextView txtComisionesEnvio = (TextView) view.findViewById(R.id.txtComisionesEnvio);
        TextView txtPuntoEnvio = (TextView) view.findViewById(R.id.txtPuntoEnvio);
        TextView txtRetiroEnvio = (TextView) view.findViewById(R.id.txtRetiroEnvio);
        TextView txtEnvioEnvio = (TextView) view.findViewById(R.id.txtEnvioEnvio);

        TextView txtComisionesEnvioAnterior = (TextView) view.findViewById(R.id.txtComisionesEnvioAnterior);
        TextView txtPuntoEnvioAnterior = (TextView) view.findViewById(R.id.txtPuntoEnvioAnterior);
        TextView txtRetiroEnvioAnterior = (TextView) view.findViewById(R.id.txtRetiroEnvioAnterior);
        TextView txtEnvioEnvioAnterior = (TextView) view.findViewById(R.id.txtEnvioEnvioAnterior);

        TextView txtComisionesFactura = (TextView) view.findViewById(R.id.txtComisionesFactura);
        TextView txtFacturaPunto = (TextView) view.findViewById(R.id.txtFacturaPunto);
        TextView txtFacturaPago = (TextView) view.findViewById(R.id.txtFacturaPago);



        // Logs an analytics event first, then opens UltimasTransaccionesActivity from the host
        // activity.
        btnUltimasTrx.setOnClickListener(v -> {
            MyApplication.getInstance().trackEvent("Billetera", "BotonUltimasTransacBilletera");
            Intent intent = new Intent(activity, UltimasTransaccionesActivity.class);
            activity.startActivity(intent);
        });

        contenedorProgressBar = view.findViewById(R.id.progress_bar);
        contenedorMiCuenta = view.findViewById(R.id.contenedor_mi_cueta);
        // The content stays hidden until onPostExecute makes it visible, whether or not the
        // request succeeded.
        contenedorMiCuenta.setVisibility(View.GONE);

        mSaldo = view.findViewById(R.id.saldo);

        mEnvioTotal = view.findViewById(R.id.total_envio);
        mEnvioPunto = view.findViewById(R.id.punto_envio);
        mEnvioRetiro = view.findViewById(R.id.por_retiro_envio);
        mEnvioEnvio = view.findViewById(R.id.por_envio_envio);

        mEnvioTotalAnterior = view.findViewById(R.id.total_envioAnterior);
        mEnvioPuntoAnterior = view.findViewById(R.id.punto_envioAnterior);
        mEnvioRetiroAnterior = view.findViewById(R.id.por_retiro_envioAnterior);
        mEnvioEnvioAnterior = view.findViewById(R.id.por_envio_envioAnterior);

        mFacturaTotal = view.findViewById(R.id.total_factura);
        mFacturaPunto = view.findViewById(R.id.punto_factura);
        mFacturaCantidad = view.findViewById(R.id.cantidad_factura);

        // The value views and the button get setearFuente mode 1, except the point and breakdown
        // values, which get 0 like the labels.
        FontUtils.setearFuente(activity, mSaldo, 1);
        FontUtils.setearFuente(activity, mEnvioTotal, 1);
        FontUtils.setearFuente(activity, mEnvioPunto, 0);
        FontUtils.setearFuente(activity, mEnvioRetiro, 0);
        FontUtils.setearFuente(activity, mEnvioEnvio, 0);
        FontUtils.setearFuente(activity, mEnvioTotalAnterior, 1);
        FontUtils.setearFuente(activity, mEnvioPuntoAnterior, 0);
        FontUtils.setearFuente(activity, mEnvioRetiroAnterior, 0);
        FontUtils.setearFuente(activity, mEnvioEnvioAnterior, 0);
        FontUtils.setearFuente(activity, mFacturaTotal, 1);
        FontUtils.setearFuente(activity, mFacturaPunto, 0);
        FontUtils.setearFuente(activity, mFacturaCantidad, 0);
        FontUtils.setearFuente(activity, txtSaldoActual, 0);
        FontUtils.setearFuente(activity, txtComisionesEnvio, 0);
        FontUtils.setearFuente(activity, txtPuntoEnvio, 0);
        FontUtils.setearFuente(activity, txtRetiroEnvio, 0);
        FontUtils.setearFuente(activity, txtEnvioEnvio, 0);
        FontUtils.setearFuente(activity, txtComisionesEnvioAnterior, 0);
        FontUtils.setearFuente(activity, txtPuntoEnvioAnterior, 0);
        FontUtils.setearFuente(activity, txtRetiroEnvioAnterior, 0);
        FontUtils.setearFuente(activity, txtEnvioEnvioAnterior, 0);
        FontUtils.setearFuente(activity, txtComisionesFactura, 0);
        FontUtils.setearFuente(activity, txtFacturaPunto, 0);
        FontUtils.setearFuente(activity, txtFacturaPago, 0);
        FontUtils.setearFuente(activity, btnUltimasTrx, 1);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (AppCompatActivity) getActivity();
        setHasOptionsMenu(true);

        // Runs once each time the fragment is created, not on resume, so returning to the screen
        // does not refresh the figures.
        new ConsultarMiCuenta().execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks Utils for the last known location on every resume. The task reads latitude and
        // longitude from PreferenceUtils, not from this call.
        Utils.obtenerUltimaLocalizacion(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already in the menu, so this screen shows an empty options menu.
        menu.clear();
    }

    /**
     * Takes no parameters and returns nothing; the result travels through the outer field
     * mRespuesta.
     */
    private class ConsultarMiCuenta extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            // Cleared first, so any failure below leaves null and onPostExecute stops after
            // showing the container.
            mRespuesta = null;
            PreferenceUtils preferenceUtils = new PreferenceUtils();
            // If either stored user object is null, the getters below throw inside the try, and
            // the error is only logged.
            UsuarioInfo usuario = preferenceUtils.getUsarioInfo();
            Usuario usuarioLogeado = preferenceUtils.getUsuarioLogueado();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("usuario", usuario.getNumero_linea());
                // The byte result of Utils.DecodificarAES256 on the stored key is sent
                // Base64-encoded with flags 0 (Base64.DEFAULT).
                byte[] AdES256 = Utils.DecodificarAES256(usuarioLogeado.getClave());
                jsonObject.put("pin", Base64.encodeToString(AdES256, 0));
                jsonObject.put("telefono", preferenceUtils.getNumeroNotificacion());
                jsonObject.put("version", preferenceUtils.getVersionApk());
                // Coordinates are whatever was last saved in preferences, possibly before the
                // onResume location request completes.
                jsonObject.put("latitud", preferenceUtils.getLatitud());
                jsonObject.put("longitud", preferenceUtils.getLongitud());

                StringBuilder utl = new StringBuilder()
                        .append("https://www.operadora.example/portalventas")
                        .append("/ventas/serviciofinanciero/micuenta");
                String url = utl.toString();
                Log.d(TAG, "Conectando con el servidor: " + url);

                // Blocking call, allowed here because doInBackground runs off the main thread; its
                // reply string is handed straight to Gson.
                String respuesta = WebServices.post(url, jsonObject.toString());

                Gson gson = new Gson();
                Type type = new TypeToken<RespuestaEnvios>() {
                }.getType();
                // Gson maps the JSON reply onto RespuestaEnvios. A malformed body throws into the
                // catch below and leaves mRespuesta null.
                mRespuesta = gson.fromJson(respuesta, type);


            } catch (Exception e) {
                // Every failure ends here: network, JSON building, parsing, or a null user object.
                // None is reported to the user beyond the empty screen.
                Log.e(TAG, "error al obtener la respuesta", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The spinner is removed and the container shown before the result is checked, so a
            // failed request leaves the layout's default texts visible.
            contenedorProgressBar.setVisibility(View.GONE);
            contenedorMiCuenta.setVisibility(View.VISIBLE);

            if (mRespuesta != null && mRespuesta.getMiCuenta() != null) {
                // The balance only gets the "Gs. " prefix; unlike the commission totals, it is not
                // split at a comma or currency-formatted.
                mSaldo.setText("Gs. " + mRespuesta.getMiCuenta().getSaldo());
            } else {
                return;
            }



            // Each commission group follows one rule: a null group puts "N/A" in all of its
            // fields; otherwise amounts use splitAndFormat, which itself turns null into "N/A".
            if (mRespuesta.getMiCuenta().getComisionEnvios() != null) {
                mEnvioTotal.setText(splitAndFormat(mRespuesta.getMiCuenta().getComisionEnvios().getTotal()));

                if (mRespuesta.getMiCuenta().getComisionEnvios().getPunto() != null) {
                    // The point value is shown as received, without currency formatting.
                    mEnvioPunto.setText(mRespuesta.getMiCuenta().getComisionEnvios().getPunto());
                } else {
                    mEnvioPunto.setText("N/A");
                }

                mEnvioEnvio.setText(splitAndFormat(mRespuesta.getMiCuenta().getComisionEnvios().getEnvios()));
                mEnvioRetiro.setText(splitAndFormat(mRespuesta.getMiCuenta().getComisionEnvios().getRetiros()));

            } else {
                mEnvioTotal.setText("N/A");
                mEnvioPunto.setText("N/A");
                mEnvioEnvio.setText("N/A");
                mEnvioRetiro.setText("N/A");
            }

            // Same handling as the current-period block, applied to the previous-period views.
            if (mRespuesta.getMiCuenta().getComisionEnviosAnteriores() != null) {
                mEnvioTotalAnterior.setText(splitAndFormat(mRespuesta.getMiCuenta().getComisionEnviosAnteriores().getTotal()));

                if (mRespuesta.getMiCuenta().getComisionEnviosAnteriores().getPunto() != null) {
                    mEnvioPuntoAnterior.setText(mRespuesta.getMiCuenta().getComisionEnviosAnteriores().getPunto());
                } else {
                    mEnvioPuntoAnterior.setText("N/A");
                }

                mEnvioEnvioAnterior.setText(splitAndFormat(mRespuesta.getMiCuenta().getComisionEnviosAnteriores().getEnvios()));
                mEnvioRetiroAnterior.setText(splitAndFormat(mRespuesta.getMiCuenta().getComisionEnviosAnteriores().getRetiros()));

            } else {
                mEnvioTotalAnterior.setText("N/A");
                mEnvioPuntoAnterior.setText("N/A");
                mEnvioEnvioAnterior.setText("N/A");
                mEnvioRetiroAnterior.setText("N/A");
            }


            // Unlike the send groups, every bill field is null-checked here, and only the bills
            // amount is currency-formatted.
            if (mRespuesta.getMiCuenta().getComisionFactura() != null) {

                if (mRespuesta.getMiCuenta().getComisionFactura().getFacturas() == null) {
                    mFacturaTotal.setText("N/A");
                } else {
                    mFacturaTotal.setText(splitAndFormat(mRespuesta.getMiCuenta().getComisionFactura().getFacturas()));
                }

                if (mRespuesta.getMiCuenta().getComisionFactura().getPunto() == null) {
                    mFacturaPunto.setText("N/A");
                } else {
                    mFacturaPunto.setText(mRespuesta.getMiCuenta().getComisionFactura().getPunto());
                }

                if (mRespuesta.getMiCuenta().getComisionFactura().getCantidad() == null) {
                    mFacturaCantidad.setText("N/A");
                } else {
                    mFacturaCantidad.setText(mRespuesta.getMiCuenta().getComisionFactura().getCantidad());
                }

            } else {
                mFacturaTotal.setText("N/A");
                mFacturaPunto.setText("N/A");
                mFacturaCantidad.setText("N/A");
            }

        }
    }


    /**
     * Keeps the part before the first comma and formats it as currency with a "Gs. " prefix; null
     * gives "N/A". Example: "15000,50" passes "15000" to Utils.formatStringAsCurrency. A string
     * without a comma is passed whole.
     */
    private String splitAndFormat(String sFormat) {
        if (sFormat != null) {
            return "Gs. " + Utils.formatStringAsCurrency(sFormat.split(",")[0]);
        }
        return "N/A";
    }

}
