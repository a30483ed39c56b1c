package py.com.personal.asteriscopdv.fragments;

import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.adapters.VerificacionAdapter;
import py.com.personal.asteriscopdv.models.CaracteristicaVerificacionContacto;
import py.com.personal.asteriscopdv.models.ConsultarConfiguracion;
import py.com.personal.asteriscopdv.models.PDAHabilitado;
import py.com.personal.asteriscopdv.models.VerificacionContacto;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.WebServices;

/**
 * Loads a client's phone and email contacts into spinners. Each list starts with a placeholder
 * entry at position 0, so real contacts begin at position 1.
 */
public class ActivacionHogarFragment extends Fragment {

    private static final String TAG = ActivacionHogarFragment.class.getSimpleName();

    private AppCompatActivity activity;
    private ConsultarConfiguracion respuestaWsConfiguracion;

    private Spinner telefono1Spinner;
    private Spinner telefono2Spinner;
    private Spinner telefono3Spinner;
    private Spinner emailSpinner2;
    private Spinner correoSpinner;
    private ProgressBar telefono2Progress;
    private ProgressBar telefono3Progress;
    private ProgressBar correoProgress;
    private ImageButton telefono2Button;
    private ImageButton telefono3Button;
    private ImageButton emailIButton;
    private Button telefono2RetryButton;
    private Button telefono3RetryButton;
    private Button correoRetryButton;

    private List<VerificacionContacto> telefonos1List;
    private List<VerificacionContacto> telefonos2List;
    private List<VerificacionContacto> telefonos3List;
    private List<VerificacionContacto> correosList;
    private List<VerificacionContacto> emailList2;

    private VerificacionContacto telefonoElegido;
    private VerificacionContacto correoElegido;
    private boolean emailNecesario;
    private boolean isSusActiva = false;

    private void mostrarDialogoEmailContactoCuenta() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_email, null);
        final EditText emailDialog = view.findViewById(R.id.email_value_dialog);
        builder.setView(view);
        // These no-op listeners are still needed. Without them the dialog creates no positive or
        // negative button, and getButton below would return null. The real handling is attached
        // once the dialog is shown.
        builder.setPositiveButton("Aceptar", (dialog, id) -> {

        });
        builder.setNegativeButton("Cancelar", (dialog, id) -> {
        });
        final AlertDialog dialog = builder.create();
        // The buttons are overridden so the dialog stays open while the input is invalid
        dialog.setOnShowListener(dialogInterface -> {
            // Buttons only exist after show(), which is why they are looked up inside the show
            // listener and not right after create().
            Button aceptarButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button cancelarButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            aceptarButton.setOnClickListener(view1 -> {
                String numero = emailDialog.getText().toString();
                if (numero.isEmpty()) {
                    emailDialog.setError("Ingrese un correo");
                } else if (!Utils.isValidEmail(numero)) {
                    emailDialog.setError("El correo ingresado no es válido");
                } else {
                    VerificacionContacto nuevoTelefono = new VerificacionContacto();
                    nuevoTelefono.setClaseMedioContacto("CORREO");
                    CaracteristicaVerificacionContacto caracteristica = new CaracteristicaVerificacionContacto();
                    caracteristica.setCorreo(numero);
                    nuevoTelefono.setCaracteristicas(caracteristica);
                    // Appends to the same list instance the email spinner was built from in
                    // listarCorreosTask, so correosList must already be loaded. The new entry has
                    // no medioContactoId, only its class and address. It becomes the last position
                    // and is selected.
                    correosList.add(nuevoTelefono);
                    correoSpinner.setSelection(correosList.size() - 1);
                    dialog.dismiss();
                }
            });
            cancelarButton.setOnClickListener(view12 -> {
                dialog.dismiss();
            });
        });
        dialog.show();
    }

    /**
     * Returns false while the configuration has not arrived. When verification is required, a
     * phone must be chosen; otherwise any state passes, even with nothing chosen.
     */
    private boolean verificarTelefono() {
        boolean isOk = false;
        if (respuestaWsConfiguracion != null) {
            if (respuestaWsConfiguracion.getRequiereVerificacion()) {
                if (telefonoElegido != null) {
                    isOk = true;
                }
            } else {
                isOk = true;
            }
        }
        return isOk;
    }

    /**
     * Same rule as verificarTelefono, applied to the chosen email.
     */
    private boolean verificarMail() {
        boolean isOk = false;
        if (respuestaWsConfiguracion != null) {
            if (respuestaWsConfiguracion.getRequiereVerificacion()) {
                if (correoElegido != null) {
                    isOk = true;
                }
            } else {
                isOk = true;
            }
        }
        return isOk;
    }

    // Selects the given phone in the first spinner, adding it to the list when it is not there yet
    private void setearContactoSuscripcion(VerificacionContacto nuevoTelefono) {
        // pos counts every entry, including the placeholder at index 0 and entries without an id.
        // That keeps it equal to the spinner position passed to setSelection.
        int pos = 0;
        boolean esta = false;
        // With an id, a phone is only ever selected, never added. If no entry carries the same id,
        // the current selection is left untouched.
        if (nuevoTelefono.getMedioContactoId() != null) {
            for (VerificacionContacto telefono : telefonos1List) {
                if (telefono.getMedioContactoId() != null) {
                    if (telefono.getMedioContactoId().equals(nuevoTelefono.getMedioContactoId())) {
                        esta = true;
                        break;
                    }
                }
                pos++;
            }
            if (esta) {
                telefono1Spinner.setSelection(pos);
            }
        } else {
            // Without an id, a phone matches only when both ddn and numero are equal.
            for (VerificacionContacto telefono : telefonos1List) {
                if (telefono.getCaracteristicas().getDdn().equals(nuevoTelefono.getCaracteristicas().getDdn())
                        && telefono.getCaracteristicas().getNumero().equals(nuevoTelefono.getCaracteristicas().getNumero())) {
                    esta = true;
                    break;
                }
                pos++;
            }
            if (esta) {
                telefono1Spinner.setSelection(pos);
            } else {
                // The copy takes only type, class, state, country code, area code, ddn and number.
                // It has no medioContactoId, so a later call with the same phone falls back to ddn
                // and numero matching.
                VerificacionContacto nuevoTelefonolocal = new VerificacionContacto();
                nuevoTelefonolocal.setTipoMedioContacto(nuevoTelefono.getTipoMedioContacto());
                nuevoTelefonolocal.setClaseMedioContacto(nuevoTelefono.getClaseMedioContacto());
                nuevoTelefonolocal.setEstado(nuevoTelefono.getEstado());
                CaracteristicaVerificacionContacto caracteristica = new CaracteristicaVerificacionContacto();
                caracteristica.setCodigoPais(nuevoTelefono.getCaracteristicas().getCodigoPais());
                caracteristica.setCodigoArea(nuevoTelefono.getCaracteristicas().getCodigoArea());
                caracteristica.setDdn(nuevoTelefono.getCaracteristicas().getDdn());
                caracteristica.setNumero(nuevoTelefono.getCaracteristicas().getNumero());
                nuevoTelefonolocal.setCaracteristicas(caracteristica);
                telefonos1List.add(nuevoTelefonolocal);
                telefono1Spinner.setSelection(telefonos1List.size() - 1);
            }
        }
    }

    // Selects the given email in the second email spinner, adding it to the list when it is not there yet
    private void setearCorreo(VerificacionContacto nuevoCorreo) {
        // Does nothing when no email is required or when isSusActiva is set, so the email choice
        // cannot be changed in either case.
        if (!emailNecesario || isSusActiva) {
            return;
        }
        int pos = 0;
        boolean esta = false;
        if (nuevoCorreo.getMedioContactoId() != null) {
            for (VerificacionContacto correo : correosList) {
                if (correo.getMedioContactoId() != null) {
                    if (correo.getMedioContactoId().equals(nuevoCorreo.getMedioContactoId())) {
                        esta = true;
                        break;
                    }
                }
                pos++;
            }
            if (esta) {
                emailSpinner2.setSelection(pos);
            }
        } else {
            // Entries with a null address are skipped but still counted, so pos stays aligned with
            // the spinner position.
            for (VerificacionContacto correo : emailList2) {
                if (correo.getCaracteristicas().getCorreo() != null
                        && correo.getCaracteristicas().getCorreo().equals(nuevoCorreo.getCaracteristicas().getCorreo())) {
                    esta = true;
                    break;
                }
                pos++;
            }
            if (esta) {
                emailSpinner2.setSelection(pos);
            } else {
                // Only type, class, state and address are copied; the copy gets no
                // medioContactoId.
                VerificacionContacto nuevoCorreolocal = new VerificacionContacto();
                nuevoCorreolocal.setTipoMedioContacto(nuevoCorreo.getTipoMedioContacto());
                nuevoCorreolocal.setClaseMedioContacto(nuevoCorreo.getClaseMedioContacto());
                nuevoCorreolocal.setEstado(nuevoCorreo.getEstado());
                CaracteristicaVerificacionContacto caracteristica = new CaracteristicaVerificacionContacto();
                caracteristica.setCorreo(nuevoCorreo.getCaracteristicas().getCorreo());
                nuevoCorreolocal.setCaracteristicas(caracteristica);
                emailList2.add(nuevoCorreolocal);
                emailSpinner2.setSelection(emailList2.size() - 1);
            }
        }
    }

    public double tiempoTrascurrido(long tiempoInicial, long tiempoFinal){
        return (tiempoInicial - tiempoFinal) / (double) 1000;
    }

    /**
     * An AsyncTask instance can run only once, so each load or retry needs a new task. The client
     * id goes in params[0].
     */
    private class listarTelefonosSuscripcion2Task extends AsyncTask<String, Void, Void> {
        private PDAHabilitado<VerificacionContacto> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the spinner and drops its adapter while loading, so entries from a previous
            // client or run are not shown or picked in the meantime.
            telefono2Spinner.setVisibility(View.GONE);
            telefono2Spinner.setAdapter(null);
            telefono2Progress.setVisibility(View.VISIBLE);
            telefono2RetryButton.setVisibility(View.GONE);
            telefono2Button.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Any failure, including network, JSON or parsing errors, is only logged and leaves
            // respuestaWs null. onPostExecute then takes the error branch.
            try {
                String clienteId = strings[0];

                StringBuilder urlLink = new StringBuilder("https://ventas.example/app");
                urlLink.append("/verifiacion-contacto/listar");
                JSONObject json = new JSONObject();
                json.put("clienteId", clienteId);
                // Phones are always listed with both flags false; only the email task takes them
                // from its arguments.
                json.put("clase", "TELEFONO");
                json.put("esLanzarVerificacion", false);
                json.put("esMcVerificado", false);
                Log.d(TAG, "Conectando con el servidor: " + urlLink.toString());
                String response = WebServices.post(urlLink.toString(), json
                        .toString());
                Gson gson = new Gson();
                respuestaWs = gson.fromJson(response, new TypeToken<PDAHabilitado<VerificacionContacto>>() {
                }.getType());
            } catch (Exception ex) {
                Log.e(TAG, "Error al obtener la respuesta de listarTelefonosTask", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            telefono2Progress.setVisibility(View.GONE);
            telefono2Button.setVisibility(View.VISIBLE);

            // There are three outcomes. A non-empty list gets the placeholder in front, an empty
            // list gets only a placeholder, and a missing response or list shows a toast and the
            // retry button.
            if (this.respuestaWs != null && this.respuestaWs.getLista() != null && !this.respuestaWs.getLista().isEmpty()) {
                VerificacionContacto emptyOption = new VerificacionContacto();
                CaracteristicaVerificacionContacto caracteristica1 = new CaracteristicaVerificacionContacto();
                caracteristica1.setDdn("Elija un telefono");
                caracteristica1.setNumero("");
                emptyOption.setCaracteristicas(caracteristica1);

                // The placeholder is inserted into the list returned by the response itself. This
                // relies on Gson building a mutable list.
                telefonos2List = this.respuestaWs.getLista();
                telefonos2List.add(0, emptyOption);
                VerificacionAdapter adapter = new VerificacionAdapter(getActivity(), telefonos2List, true);
                telefono2Spinner.setAdapter(adapter);
                telefono2Spinner.setVisibility(View.VISIBLE);
            } else {
                if (this.respuestaWs != null && this.respuestaWs.getLista() != null && this.respuestaWs.getLista().isEmpty()) {
                    VerificacionContacto emptyOption = new VerificacionContacto();
                    CaracteristicaVerificacionContacto caracteristica1 = new CaracteristicaVerificacionContacto();
                    caracteristica1.setDdn("Listado vacio...");
                    caracteristica1.setNumero("");
                    emptyOption.setCaracteristicas(caracteristica1);

                    // The empty case shows a one-entry spinner instead of the retry button,
                    // because an empty list is a valid answer rather than an error.
                    telefonos2List = new ArrayList<>();
                    telefonos2List.add(0, emptyOption);
                    VerificacionAdapter adapter = new VerificacionAdapter(getActivity(), telefonos2List, true);
                    telefono2Spinner.setAdapter(adapter);
                    telefono2Spinner.setVisibility(View.VISIBLE);
                } else {
                    Utils.mostrarToast("Error al obtener la lista de telefonos, vuelva a intentar");
                    telefono2RetryButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Same flow as listarTelefonosSuscripcion2Task, but it fills the third phone spinner and its
     * own list.
     */
    private class listarTelefonosSuscripcion3Task extends AsyncTask<String, Void, Void> {
        private PDAHabilitado<VerificacionContacto> respuestaWs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            telefono3Spinner.setVisibility(View.GONE);
            telefono3Spinner.setAdapter(null);
            telefono3Progress.setVisibility(View.VISIBLE);
            telefono3RetryButton.setVisibility(View.GONE);
            telefono3Button.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                String clienteId = strings[0];

                StringBuilder urlLink = new StringBuilder("https://ventas.example/app");
                urlLink.append("/verifiacion-contacto/listar");
                JSONObject json = new JSONObject();
                json.put("clienteId", clienteId);
                json.put("clase", "TELEFONO");
                json.put("esLanzarVerificacion", false);
                json.put("esMcVerificado", false);
                Log.d(TAG, "Conectando con el servidor: " + urlLink.toString());
                String response = WebServices.post(urlLink.toString(), json
                        .toString());
                Gson gson = new Gson();
                respuestaWs = gson.fromJson(response, new TypeToken<PDAHabilitado<VerificacionContacto>>() {
                }.getType());
            } catch (Exception ex) {
                Log.e(TAG, "Error al obtener la respuesta de listarTelefonosTask", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            telefono3Progress.setVisibility(View.GONE);
            telefono3Button.setVisibility(View.VISIBLE);

            if (this.respuestaWs != null && this.respuestaWs.getLista() != null && !this.respuestaWs.getLista().isEmpty()) {
                VerificacionContacto emptyOption = new VerificacionContacto();
                CaracteristicaVerificacionContacto caracteristica1 = new CaracteristicaVerificacionContacto();
                caracteristica1.setDdn("Elija un telefono");
                caracteristica1.setNumero("");
                emptyOption.setCaracteristicas(caracteristica1);

                telefonos3List = this.respuestaWs.getLista();
                telefonos3List.add(0, emptyOption);
                VerificacionAdapter adapter = new VerificacionAdapter(getActivity(), telefonos3List, true);
                telefono3Spinner.setAdapter(adapter);
                telefono3Spinner.setVisibility(View.VISIBLE);
            } else {
                if (this.respuestaWs != null && this.respuestaWs.getLista() != null && this.respuestaWs.getLista().isEmpty()) {
                    VerificacionContacto emptyOption = new VerificacionContacto();
                    CaracteristicaVerificacionContacto caracteristica1 = new CaracteristicaVerificacionContacto();
                    caracteristica1.setDdn("Listado vacio...");
                    caracteristica1.setNumero("");
                    emptyOption.setCaracteristicas(caracteristica1);

                    telefonos3List = new ArrayList<>();
                    telefonos3List.add(0, emptyOption);
                    VerificacionAdapter adapter = new VerificacionAdapter(getActivity(), telefonos3List, true);
                    telefono3Spinner.setAdapter(adapter);
                    telefono3Spinner.setVisibility(View.VISIBLE);
                } else {
                    Utils.mostrarToast("Error al obtener la lista de telefonos, vuelva a intentar");
                    telefono3RetryButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Takes three params: client id, then esLanzarVerificacion and esMcVerificado as strings.
     * Boolean.valueOf gives true only for "true" in any case, and false for anything else or null.
     * If fewer than three params are passed, the exception is caught and the error branch runs.
     */
    private class listarCorreosTask extends AsyncTask<String, Void, Void> {
        private PDAHabilitado<VerificacionContacto> respuestaWs;
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes the write visible
         * on the main thread.
         */
        boolean esMcVerificado;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            correoSpinner.setVisibility(View.GONE);
            correoSpinner.setAdapter(null);
            correoProgress.setVisibility(View.VISIBLE);
            correoRetryButton.setVisibility(View.GONE);
            emailIButton.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                String clienteId = strings[0];
                boolean esLanzarVerificacion = Boolean.valueOf(strings[1]);
                esMcVerificado = Boolean.valueOf(strings[2]);

                StringBuilder urlLink = new StringBuilder("https://ventas.example/app");
                urlLink.append("/verifiacion-contacto/listar");
                JSONObject json = new JSONObject();
                json.put("clienteId", clienteId);
                json.put("clase", "CORREO");
                json.put("esLanzarVerificacion", esLanzarVerificacion);
                json.put("esMcVerificado", esMcVerificado);
                Log.d(TAG, "Conectando con el servidor: " + urlLink.toString());
                String response = WebServices.post(urlLink.toString(), json
                        .toString());
                Gson gson = new Gson();
                respuestaWs = gson.fromJson(response, new TypeToken<PDAHabilitado<VerificacionContacto>>() {
                }.getType());
            } catch (Exception ex) {
                Log.e(TAG, "Error al obtener la respuesta de listarCorreosTask", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            correoProgress.setVisibility(View.GONE);
            // The add-email button is shown first and hidden again below when the contact is
            // already verified. On the error path it stays visible.
            emailIButton.setVisibility(View.VISIBLE);

            if (this.respuestaWs != null && this.respuestaWs.getLista() != null && !this.respuestaWs.getLista().isEmpty()) {
                VerificacionContacto emptyOption = new VerificacionContacto();
                CaracteristicaVerificacionContacto caracteristica1 = new CaracteristicaVerificacionContacto();
                caracteristica1.setDdn("Elija un telefono");
                caracteristica1.setNumero("");
                // The email placeholder also sets ddn and numero, so both phone and email fields
                // hold a value.
                caracteristica1.setCorreo("Elija un correo");
                emptyOption.setCaracteristicas(caracteristica1);

                correosList = this.respuestaWs.getLista();
                correosList.add(0, emptyOption);
                VerificacionAdapter adapter = new VerificacionAdapter(getActivity(), correosList, false);
                correoSpinner.setAdapter(adapter);
                correoSpinner.setVisibility(View.VISIBLE);
                if(esMcVerificado) {
                    emailIButton.setVisibility(View.GONE);
                }
            } else {
                // Emptiness here is judged by totalDatos, not by the list. A response with a null
                // list and totalDatos of 0 shows the empty placeholder. A non-zero totalDatos with
                // an empty list goes to the error branch.
                if (this.respuestaWs != null && this.respuestaWs.getTotalDatos() == 0) {
                    VerificacionContacto emptyOption = new VerificacionContacto();
                    CaracteristicaVerificacionContacto caracteristica1 = new CaracteristicaVerificacionContacto();
                    caracteristica1.setDdn(" ");
                    caracteristica1.setNumero("");
                    caracteristica1.setCorreo("Listado vacio...");
                    emptyOption.setCaracteristicas(caracteristica1);

                    correosList = new ArrayList<>();
                    correosList.add(0, emptyOption);
                    VerificacionAdapter adapter = new VerificacionAdapter(getActivity(), correosList, false);
                    correoSpinner.setAdapter(adapter);
                    correoSpinner.setVisibility(View.VISIBLE);
                    if(esMcVerificado) {
                        emailIButton.setVisibility(View.GONE);
                    }
                } else {
                    Utils.mostrarToast("Error al obtener la lista de correos, vuelva a intentar");
                    correoRetryButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
