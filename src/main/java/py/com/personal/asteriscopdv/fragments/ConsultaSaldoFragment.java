/*
 * Fetches the user's balance and shows it in one screen. onCreateView inflates the layout and
 * keeps the value and label TextViews, and onActivityCreated then starts ConsultaSaldoTask, so the
 * views already exist when the task touches them. The task calls ConsultaSaldo.consultaSaldo() off
 * the main thread and keeps the result in respConsultaSaldo, which onPostExecute reads on the main
 * thread. onPostExecute fills the balance fields from the "MCA" bag and the loan fields from the
 * "Prestame" part, or shows an error toast.
 */
package py.com.personal.asteriscopdv.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.models.Bolsa;
import py.com.personal.asteriscopdv.models.ResultadoMaxiCarga;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.ConsultaSaldo;

public class ConsultaSaldoFragment extends Fragment {

    private static final String TAG = ConsultaSaldoFragment.class.getSimpleName();
    /**
     * Value fields kept so onPostExecute can set their text; the loan value views are not fields
     * and are looked up again through getView().
     */
    private TextView txtSaldoDispValor, txtSaldoVigenciaValor, txtSaldoVencimientoValor;
    /**
     * Loan labels; they become INVISIBLE when the response has no loan data, which keeps their
     * layout space.
     */
    private TextView txtPrestPendiente, txtPrestFecha, txtPrestTitulo;
    /**
     * contenedorPadre holds the content and is shown only on success; contenedorProgressBar is the
     * loading box.
     */
    private RelativeLayout contenedorPadre, contenedorProgressBar;


    /**
     * Written by doInBackground and read by onPostExecute; it is null when the call throws before
     * any result is stored.
     */
    private ResultadoMaxiCarga respConsultaSaldo;

    @Override
    public void onResume() {
        super.onResume();
        //Se actualiza la Latitud y Longitud cada vez que se despliega un Fragment
        Utils.obtenerUltimaLocalizacion(getActivity());
    }//onResume

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_consulta_saldo, container, false);

        TextView txtSaldo = (TextView) rootView.findViewById(R.id.txtSaldo);
        txtSaldoDispValor = (TextView) rootView.findViewById(R.id.txtSaldoValor);
        TextView txtVigencia = (TextView) rootView.findViewById(R.id.txtVigencia);
        txtSaldoVigenciaValor = (TextView) rootView.findViewById(R.id.txtVigenciaValor);
        TextView txtVencimiento = (TextView) rootView.findViewById(R.id.txtVencimiento);
        txtSaldoVencimientoValor = (TextView) rootView.findViewById(R.id.txtVencimientoValor);
        TextView txtPendienteValor = (TextView) rootView.findViewById(R.id.txtPendienteValor);
        TextView txtPrestFechaValor = (TextView) rootView.findViewById(R.id.txtPrestFechaValor);

        txtPrestTitulo = (TextView) rootView.findViewById(R.id.txtPrestamo);
        txtPrestPendiente = (TextView) rootView.findViewById(R.id.txtPendiente);
        txtPrestFecha = (TextView) rootView.findViewById(R.id.txtPrestFecha);

        contenedorPadre = (RelativeLayout) rootView.findViewById(R.id.contenedor_consulta);
        contenedorProgressBar = (RelativeLayout) rootView.findViewById(R.id.contenedor_progress_bar);

        FontUtils.setearFuente(getActivity(),txtSaldo,1);
        FontUtils.setearFuente(getActivity(),txtSaldoDispValor,0);
        FontUtils.setearFuente(getActivity(),txtVigencia,1);
        FontUtils.setearFuente(getActivity(),txtSaldoVigenciaValor,0);
        FontUtils.setearFuente(getActivity(),txtVencimiento,1);
        FontUtils.setearFuente(getActivity(),txtSaldoVencimientoValor,0);
        FontUtils.setearFuente(getActivity(),txtPrestTitulo,1);
        FontUtils.setearFuente(getActivity(),txtPrestPendiente,1);
        FontUtils.setearFuente(getActivity(),txtPendienteValor,0);
        FontUtils.setearFuente(getActivity(),txtPrestFecha,1);
        FontUtils.setearFuente(getActivity(),txtPrestFechaValor,0);


        return rootView;
    }//onCreateView

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called, where the menu is cleared.
        setHasOptionsMenu(true);
    }//onCreate

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // clear all menu items first
        menu.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Run here rather than in onCreate because onPreExecute uses contenedorProgressBar, which
        // is set in onCreateView.
        new ConsultaSaldoTask().execute();
    }

    public class ConsultaSaldoTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            contenedorProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                respConsultaSaldo = ConsultaSaldo.consultaSaldo();
            } catch (Exception e) {
                // The exception is only logged; respConsultaSaldo keeps its earlier value, so
                // onPostExecute shows the error toast.
                Log.e(TAG, "Error en ConsultaSaldoTask + " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // If the fragment is no longer attached, nothing is updated, because getString and
            // getView need it.
            if (isAdded()) {
                if (respConsultaSaldo != null && respConsultaSaldo.getSaldo() != null) {
                    Bolsa auxBolsa = null;
                    // The loop does not stop at the first match, so if several bags have code
                    // "MCA" (any case) the last one is used.
                    for (int x = 0; x < respConsultaSaldo.getSaldo().getSaldos().getBolsas().size(); x++) {
                        if (((Bolsa) respConsultaSaldo.getSaldo().getSaldos().getBolsas().get(x)).getCodigo_Bolsa().compareToIgnoreCase("MCA") == 0) {
                            auxBolsa = (Bolsa) respConsultaSaldo.getSaldo().getSaldos().getBolsas().get(x);
                        }
                    }

                    // Without an "MCA" bag, the progress box is hidden, the content stays
                    // hidden, and an error message is shown.
                    if (auxBolsa != null) {
                        // Only the part before the first comma is formatted. For example, a
                        // quantity of "15000,00" gives "15000", which is formatted and shown after
                        // "Gs. ".
                        String[] auxSaldo = auxBolsa.getCantidad().split(",");
                        if (auxSaldo != null) {
                            String moneyString = Utils.formatStringAsCurrency(auxSaldo[0]);
                            txtSaldoDispValor.setText("Gs. " + moneyString);
                        } else {
                            txtSaldoDispValor.setText("Gs. " + auxBolsa.getCantidad());
                        }
                        txtSaldoVencimientoValor.setText(auxBolsa.getFecha_Vence());
                        // Shows the validity days followed by the localized word for days.
                        txtSaldoVigenciaValor.setText(auxBolsa.getDias_Vigencia() + " " + getString(R.string.dias));

                        // The loan views are found by id here because onCreateView keeps them only
                        // as local variables.
                        if (respConsultaSaldo.getSaldo().getPrestame() != null) {
                            ((TextView) getView().findViewById(R.id.txtPendienteValor)).setText("Gs. " + Utils.formatStringAsCurrency(respConsultaSaldo.getSaldo().getPrestame().getDeuda_Prestame()));
                            ((TextView) getView().findViewById(R.id.txtPrestFechaValor)).setText(respConsultaSaldo.getSaldo().getPrestame().getFecha_Prestame());
                        } else {
                            // Only the three label views are hidden; the loan value views keep
                            // whatever text they already had.
                            txtPrestTitulo.setVisibility(View.INVISIBLE);
                            txtPrestFecha.setVisibility(View.INVISIBLE);
                            txtPrestPendiente.setVisibility(View.INVISIBLE);
                        }
                        // The progress box is hidden and the content is shown only on this success
                        // path.
                        contenedorProgressBar.setVisibility(View.GONE);
                        contenedorPadre.setVisibility(View.VISIBLE);
                    } else {
                        contenedorProgressBar.setVisibility(View.GONE);
                        Utils.mostrarToast("Error al realizar la consulta de Saldo");
                    }
                } else {
                    contenedorProgressBar.setVisibility(View.GONE);
                    Utils.mostrarToast("Error al realizar la consulta de Saldo");
                }
            }
        }
    }
}//ConsultaSaldoFragment
