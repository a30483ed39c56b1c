/*
 * Lets the user pick a loan amount from radio buttons built from the logged-in user's profile,
 * confirm it, and send the request in the background. The checked button's text and state are kept
 * in radioValue and isRadioChecked. The Prestar button reads them to choose between a confirmation
 * dialog and a toast. Confirming in showDialogAlert starts a PrestamoTask, which calls
 * PrestamoSaldo.prestamoSaldo off the main thread and stores the reply in respPrestame. Back on
 * the main thread, it shows a result dialog chosen from the reply's code and message.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.PrestamoSaldo;
import py.com.personal.asteriscopdv.ws.RespuestaPerfil;

public class PrestamoSaldoFragment extends Fragment {

    /**
     * Text of the checked button, which is the amount as formatted by
     * Utils.formatStringAsCurrency; PrestamoTask converts it back before sending.
     */
    private String radioValue;
    /**
     * Stays false when the profile offers no amounts, so Prestar then only shows a toast.
     */
    private Boolean isRadioChecked = false;

    // Etiqueta para el logging
    private final static String TAG = PrestamoSaldoFragment.class.getSimpleName();

    // Variables globales en esta Clase
    private ProgressDialog progressDialog;
    /**
     * Written in doInBackground and read in onPostExecute; onPreExecute resets it to null so an
     * earlier reply is never shown for a failed call.
     */
    private RespuestaPerfil respPrestame;
    private RelativeLayout contenedorPadre;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View vistaRaiz = inflater.inflate(R.layout.fragment_prestamo_saldo, container, false);

        final Button prestar = vistaRaiz.findViewById(R.id.buttonPrestar);
        final RadioGroup radioGroup;
        radioGroup =  vistaRaiz.findViewById(R.id.radioGroup);
        TextView elegir =  vistaRaiz.findViewById(R.id.txtElegirMonto);
        contenedorPadre = vistaRaiz.findViewById(R.id.contenedor_prestamo_saldo);

        //Seteo las fuentes
        FontUtils.setearFuente(getActivity(), prestar, 1);
        FontUtils.setearFuente(getActivity(), elegir, 0);

        PreferenceUtils preferenceUtils = new PreferenceUtils();
        // i only goes from 0 to 1, so the first amount alone is checked by default; for amounts
        // 5000 and 10000, the 5000 button starts checked and radioValue holds its formatted text.
        int i = 0;
        // Buttons are added only when the profile, its maxicarga info and its prestame entry all
        // exist; otherwise the group stays empty.
        if(preferenceUtils.getUsarioPerfil() != null
                && preferenceUtils.getUsarioPerfil().getInfoMaxicarga() != null
                && preferenceUtils.getUsarioPerfil().getInfoMaxicarga().getPrestame() != null){
            for (String monto : preferenceUtils.getUsarioPerfil().getInfoMaxicarga().getPrestame().getValores().getItem()) {
                final RadioButton radioButton1 = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.radio_button_montos, null);
                radioButton1.setText(Utils.formatStringAsCurrency(monto));
                radioGroup.addView(radioButton1);
                if(i== 0){
                    radioGroup.check(radioButton1.getId());
                    // The change listener is attached further down, so checking here does not
                    // reach it and the fields are filled by hand.
                    isRadioChecked = radioButton1.isChecked();
                    radioValue = radioButton1.getText().toString();
                    i++;
                }
            }
        }

        prestar.setOnClickListener(v -> {
            MyApplication.getInstance().trackEvent("Maxicarga", "BotonPrestarSaldoMaxicarga");
            if(isRadioChecked){
                // Passing false gives the dialog Confirmar and Cancelar buttons; only Confirmar
                // starts the request.
                showDialogAlert(getString(R.string.confirmar_prestamo), getString(R.string.monto_a_prestar) + radioValue, false);
            }else{
                Utils.mostrarToast(getString( R.string.mensaje_marque_opcion));
            }


        });

        // Keeps radioValue and isRadioChecked in step with whichever button the user checks.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            contenedorPadre.clearFocus();
            View rb = radioGroup.findViewById(checkedId);
            isRadioChecked = ((RadioButton) rb).isChecked();
            radioValue = ((RadioButton) rb).getText().toString();
        });

        return vistaRaiz;
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.obtenerUltimaLocalizacion(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu leaves this screen without options items from the host.
        menu.clear();
    }

    /**
     * AsyncTask para solicitar el prestamo de saldo
     */
    class PrestamoTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... v) {

            try {
                // radioValue holds display text, so it goes through Utils.removePuntos before
                // being sent as the amount.
                String valor = Utils.removePuntos(radioValue);
                respPrestame = PrestamoSaldo.prestamoSaldo(valor);
            } catch (Exception e) {
                Log.e(TAG, "Error en TransferenciaSaldo");
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            respPrestame = null;
            progressDialog = new ProgressDialog(PrestamoSaldoFragment.this.getActivity());
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Obteniendo Datos");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // Code "0" means success. Otherwise a non-empty mensaje such as X is shown as "Error:
            // X". A null reply, a null code with an empty message, or a thrown exception shows
            // operacion_error.
            if (respPrestame!=null && respPrestame.getCodigo()!=null && respPrestame.getCodigo().equals("0")) {

                showDialogAlert(getString(R.string.resultado_operacion),
                        getString(R.string.operacion_exitosa),
                        true);
            } else if (respPrestame != null && respPrestame.getMensaje() != null
                    && !respPrestame.getMensaje().equals("")) {
                showDialogAlert(getString(R.string.resultado_operacion),
                        "Error: " + respPrestame.getMensaje(),
                        true);
            } else {

                showDialogAlert(getString(R.string.resultado_operacion),
                        getString(R.string.operacion_error),
                        true);
            }
        }
    }

    /**
     * Alerta para confirmar
     * @param titulo
     * @param mensaje
     */
    private void showDialogAlert(String titulo, String mensaje, final Boolean aceptarSolamente) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(titulo);
        alertDialog.setMessage(mensaje);
        alertDialog.setCanceledOnTouchOutside(false);
        // true gives the single Aceptar button used for results; false gives the Confirmar and
        // Cancelar pair used before a request.
        if(aceptarSolamente){
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar",
                    (dialog, which) -> dialog.dismiss());
        }else{
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirmar", (dialog, which) -> {
                dialog.dismiss();
                // A new task is built on each confirmation because an AsyncTask instance can be
                // executed only once.
                new PrestamoTask().execute();
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> dialog.dismiss());
        }
        alertDialog.show();
    }
}
