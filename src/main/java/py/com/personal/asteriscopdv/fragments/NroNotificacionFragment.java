/*
 * Collects the notification number as the last step of login. The user, key and remember flag
 * arrive as fragment arguments. On Siguiente, a non-empty number disables both buttons, requests
 * the last location and, 500 ms later, stores the values in PreferenceUtils and runs
 * IniciarSesionAsyncTask. A local broadcast for a login error re-enables the buttons. Its receiver
 * is registered in onCreate and unregistered in onDestroy. Atrás clears the stored notification
 * number and goes back.
 */
package py.com.personal.asteriscopdv.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Objects;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.async.IniciarSesionAsyncTask;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;

public class NroNotificacionFragment extends Fragment {


    /**
     * Argument keys the caller must use when building this fragment's Bundle.
     */
    public static final String USUARIO = "Usuario";
    public static final String CLAVE = "Clave";
    public static final String RECORDAR = "Recordar";
    public static final String TAG = NroNotificacionFragment.class.getSimpleName();
    private String usuario;
    private String clave;
    /**
     * Stays null when no arguments were given; iniciarSesion unboxes it, so arguments must be
     * supplied before the user presses Siguiente.
     */
    private Boolean recordar;
    private EditText numNotif;
    private Button siguienteButton;
    private Button atrasButton;

    public NroNotificacionFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // Missing keys fall back to an empty string and false.
            usuario = bundle.getString(USUARIO, "");
            clave = bundle.getString(CLAVE, "");
            recordar = bundle.getBoolean(RECORDAR, false);
        }

        // Listens only on the local broadcast bus; the action string must match whatever the login
        // flow sends on error.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getContext())).registerReceiver(errorLogin, new IntentFilter("py.personal.com.asteriscopdv.BROADCAST_ERROR_LOGIN"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_numero_notificacion, container, false);
        numNotif = rootView.findViewById(R.id.edit_text_nro_notif);
        siguienteButton = rootView.findViewById(R.id.buttonSiguiente);
        atrasButton = rootView.findViewById(R.id.buttonAtras);
        TextView titulo = rootView.findViewById(R.id.txtTitulo);

        FontUtils.setearFuente(getActivity(), numNotif, 0);
        FontUtils.setearFuente(getActivity(), siguienteButton, 1);
        FontUtils.setearFuente(getActivity(), atrasButton, 0);
        FontUtils.setearFuente(getActivity(), titulo, 1);

        siguienteButton.setOnClickListener(view -> {
            // Only an exactly empty field is rejected; whitespace or any other text goes on to
            // login.
            if (numNotif.getText().toString().compareTo("") == 0) {
                numNotif.setError(getString(R.string.debe_ingresar_numero));
            } else {
                // Both buttons stay disabled until the errorLogin broadcast arrives, which blocks
                // repeat submissions while login runs.
                siguienteButton.setEnabled(false);
                atrasButton.setEnabled(false);

                Utils.obtenerUltimaLocalizacion(getActivity());

                Handler delayHandler = new Handler();
                // The Handler is bound to the main looper here, so iniciarSesion runs on the main
                // thread 500 ms after the location request is issued.
                delayHandler.postDelayed(this::iniciarSesion, 500);
            }
        });

        atrasButton.setOnClickListener(v -> {
            if (getActivity() != null) {
                PreferenceUtils preferenceUtils = new PreferenceUtils();
                // Clearing the stored number means a later screen does not reuse the abandoned
                // value.
                preferenceUtils.setNumeroNotificacion("");
                getActivity().onBackPressed();
            }
        });

        numNotif.requestFocus();
        return rootView;
    }

    private void iniciarSesion() {
        IniciarSesionAsyncTask iniciarSesionAsyncTask = new IniciarSesionAsyncTask(getActivity());
        // The task takes only strings, so the flag is passed as "true" or "false".
        String newRecordar = recordar ? "true" : "false";
        PreferenceUtils preferenceUtils = new PreferenceUtils();

        // These values are written to preferences before the task starts, so they persist even if
        // login fails.
        preferenceUtils.setPassUserBase64(clave);
        preferenceUtils.setUsuarioLogin(usuario);
        preferenceUtils.setNumeroNotificacion(numNotif.getText().toString());

        // Argument order: user, key, remember flag, notification number, latitude, longitude.
        iniciarSesionAsyncTask.execute(usuario, clave, newRecordar, numNotif.getText().toString(), preferenceUtils.getLatitud(), preferenceUtils.getLongitud());
    }

    /**
     * Only re-enables the buttons; the error itself is handled wherever the broadcast is sent.
     */
    private final BroadcastReceiver errorLogin = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            siguienteButton.setEnabled(true);
            atrasButton.setEnabled(true);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate, so the receiver does not outlive the fragment.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getContext())).unregisterReceiver(errorLogin);
    }
}
