/*
 * Runs the login screen. It validates the user and password and stores them in preferences. It
 * then either opens NroNotificacionFragment to collect a notification number, or requests the last
 * location and starts IniciarSesionAsyncTask after a short delay. Results come back through two
 * local broadcasts registered in onCreate: one re-enables the login button after an error, and the
 * other closes the SMS wait dialog and opens MainActivity when the SMS checks pass. When
 * permissions are granted, a remembered user is logged in automatically by simulating the button
 * click in onResume, and first runs clear the offer image folder.
 */
package py.com.personal.asteriscopdv.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.Objects;

import py.com.personal.asteriscopdv.MainActivity;
import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.async.IniciarSesionAsyncTask;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.services.PerfilPrestamoService;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.ImageUtils;
import py.com.personal.asteriscopdv.utils.Permisos;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;

public class LoginFragment extends Fragment {

    private static final String TAG = LoginFragment.class.getSimpleName();
    /**
     * Username as typed; iniciarSesion may strip its leading zero, and the receivers read it
     * later.
     */
    private String usuarioText = "";
    private Button bIngresar;
    private EditText usuario, clave;
    private CheckBox recordar;
    private PreferenceUtils pu;
    /**
     * The dialog blocks touches and cancel, so it closes only when code dismisses it. It is handed
     * to IniciarSesionAsyncTask, and messageReceiver dismisses it when an SMS broadcast arrives.
     */
    private ProgressDialog smsProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pu = new PreferenceUtils();

        // Both receivers are registered only when a context exists; onDestroy unregisters them
        // under the same check.
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                    messageReceiver, new IntentFilter("SmsMessage.intent.MAIN")
            );

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                    errorLogin, new IntentFilter("py.personal.com.asteriscopdv.BROADCAST_ERROR_LOGIN")
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        TextView loginAsterisco = (TextView) rootView.findViewById(R.id.login_asterisco);
        TextView versionAPK = (TextView) rootView.findViewById(R.id.versionAPK);
        TextView loginPdv = (TextView) rootView.findViewById(R.id.login_pdv);
        bIngresar = (Button) rootView.findViewById(R.id.login_btn);
        usuario = (EditText) rootView.findViewById(R.id.login_usuario_edit_text);
        clave = (EditText) rootView.findViewById(R.id.login_clave_edit_text);
        recordar = (CheckBox) rootView.findViewById(R.id.login_recordar);
        FontUtils.setearFuente(getActivity(), bIngresar, 0);
        FontUtils.setearFuente(getActivity(), usuario, 0);
        FontUtils.setearFuente(getActivity(), clave, 0);
        FontUtils.setearFuente(getActivity(), versionAPK, 0);
        FontUtils.setearFuente(getActivity(), loginAsterisco, 0);
        FontUtils.setearFuente(getActivity(), loginPdv, 1);

        smsProgressDialog = new ProgressDialog(getActivity());
        smsProgressDialog.setTitle("Tienda Demo");
        smsProgressDialog.setMessage("Esperando SMS");
        smsProgressDialog.setIndeterminate(true);
        smsProgressDialog.setCancelable(false);
        smsProgressDialog.setCanceledOnTouchOutside(false);

        try {
            if (getActivity() != null) {

                final PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(
                        getActivity().getPackageName(), 0);

                versionAPK.setText(pInfo.versionName);

                versionAPK.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String text;
                        // Splitting on the last path segment keeps only the text before it, and
                        // that prefix is shown as the URL next to the version code.
                        String[] parts = "https://www.tienda.example/tiendademo".split(
                                "tiendademo");
                        text = parts[0];

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Tienda Demo");
                        builder.setMessage("Versión : " + pInfo.versionCode + " \nURL : " + text)
                                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });

                        builder.show();
                        // Returning false leaves the long-click unconsumed.
                        return false;
                    }
                });


            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        // A remembered user gets both fields restored from preferences, which lets onResume log in
        // without typing. Otherwise the stored notification number is cleared, so the next
        // eligible login goes through NroNotificacionFragment.
        if (pu.isUsuarioRecordado()) {
            recordar.setChecked(true);
            Usuario u = pu.getUsuarioLogueado();
            usuario.setText(u.getUsuario());
            clave.setText(u.getClave());
        } else {
            pu.setNumeroNotificacion("");
        }
        bIngresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("Registro", "BotonIngresarLoginPrincipal");
                usuarioText = usuario.getText().toString();
                if (usuarioText.isEmpty()) {
                    usuario.setError("Debe ingresar un usuario");
                    usuario.requestFocus();
                } else if (clave.getText().toString().isEmpty()) {
                    clave.setError("Debe ingresar su clave");
                    clave.requestFocus();
                } else {
                    // Disabling the button prevents repeat submissions. Only the errorLogin
                    // broadcast enables it again, and it is not re-enabled when the flow moves to
                    // NroNotificacionFragment.
                    bIngresar.setEnabled(false);
                    pu.setUsuarioLogin(usuarioText);
                    pu.setPassUserBase64(clave.getText().toString());
                    // The notification-number step applies when an SMS was already received or the
                    // user is not a line number. A line user still waiting for the SMS goes
                    // straight to login.
                    if (pu.getSmsRecibido() || !Utils.isLinea(usuarioText)) {
                        if (pu.getNumeroNotificacion().compareTo("") == 0) {
                            Fragment nroNotificacionFragment = new NroNotificacionFragment();
                            Bundle args = new Bundle();
                            args.putString("Usuario", usuarioText);
                            // The typed credentials and the remember flag are passed along so
                            // NroNotificacionFragment can continue the login with them.
                            args.putString("Clave", clave.getText().toString());
                            args.putBoolean("Recordar", recordar.isChecked());
                            nroNotificacionFragment.setArguments(args);
                            Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                                    .beginTransaction()
                                    .addToBackStack(null)
                                    .replace(R.id.frame_container_login, nroNotificacionFragment)
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                    .commit();

                        } else {
                            Utils.obtenerUltimaLocalizacion(getActivity());
                            // iniciarSesion reads latitude and longitude from preferences, so the
                            // 500 ms delay leaves time between the location request and that read.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    iniciarSesion();
                                }
                            }, 500);
                        }

                    } else {
                        Utils.obtenerUltimaLocalizacion(getActivity());
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                iniciarSesion();
                            }
                        }, 500);
                    }
                }
            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Without permissions, neither the automatic login nor the folder cleanup runs;
        // onRequestPermissionsResult repeats both once access is granted.
        if (Permisos.arePermissionsGranted(getActivity())) {
            if (pu.isUsuarioRecordado()) {
                bIngresar.performClick();
            }
            if (pu.getEsPrimeraVez()) {
                borrarCarpeta();
            }
        }

        // Set on every resume, whether or not permissions were granted.
        pu.setIsFromLogin(true);
    }

    private void iniciarSesion() {
        IniciarSesionAsyncTask iniciarSesionAsyncTask = new IniciarSesionAsyncTask(getActivity(), smsProgressDialog);
        String recordarUsuario;
        if (recordar.isChecked()) {
            recordarUsuario = "true";
        } else {
            recordarUsuario = "false";
        }
        String numeroTelefono;

        if (Utils.isLinea(usuarioText)) {
            // Quita el cero inicial de los números de línea
            if (usuarioText.length() > 9 && usuarioText.startsWith("0")) {
                usuarioText = usuarioText.substring(1);
            }
            pu.setEsLinea(true);
        } else {
            pu.setEsLinea(false);
        }
        // Falls back to the raw field text, which still has any leading zero, when no notification
        // number is stored.
        numeroTelefono = pu.getNumeroNotificacion().isEmpty() ? usuario.getText().toString() : pu.getNumeroNotificacion();
        // Arguments in order: user, password, remember flag as "true" or "false", phone number,
        // latitude, longitude.
        iniciarSesionAsyncTask.execute(usuarioText, clave.getText().toString(), recordarUsuario, numeroTelefono, pu.getLatitud(), pu.getLongitud());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, such as from a cancelled request, changes nothing.
        if (grantResults.length == 0) {
            return;
        }

        // Only the first permission's result decides the outcome; a denial closes the activity.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
            if (pu.isUsuarioRecordado()) {
                bIngresar.performClick();
            }
            if (pu.getEsPrimeraVez()) {
                borrarCarpeta();
            }
        } else if (getActivity() != null) {
            getActivity().finish();
        }


    }


    private void iniciarMain() {
        if (getActivity() != null) {
            Activity activity = getActivity();

            if (activity != null) {
                activity.startService(new Intent(activity, PerfilPrestamoService.class));
                Intent intent = new Intent(activity, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP plus finish() removes the login screen from the back
                // stack once MainActivity opens.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }


        }

    }


    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (smsProgressDialog != null) {
                if (smsProgressDialog.isShowing()) {
                    smsProgressDialog.dismiss();
                }
            }

            // The broadcast is acted on only for a line-number user whose SMS has not been
            // recorded yet; every other case just closes the dialog.
            if (usuarioText != null) {
                if (!pu.getSmsRecibido()) {
                    if (Utils.isLinea(usuarioText)) {
                        Bundle bundle = intent.getExtras();
                        // The SMS is recorded as received only for a remembered user. MainActivity
                        // opens for a line user whose PIN is verified, or when the esLinea flag
                        // set in iniciarSesion is false.
                        if (bundle != null && bundle.getBoolean("sms")) {
                            if (pu.isUsuarioRecordado()) {
                                pu.setSmsRecibido(true);
                            }

                            if (pu.esLinea() && pu.getPINVerificado()) {
                                iniciarMain();
                            } else if (!pu.esLinea()) {
                                iniciarMain();
                            }

                        } else {
                            dialogoErrorSMS();
                        }
                    }

                }
            }

        }

    };

    @Override
    public void onDestroy() {
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(errorLogin);
        }
        super.onDestroy();
    }

    private void borrarCarpeta() {
        String path = ImageUtils.getImageOfertaPath();
        File f = new File(path);
        // Only the folder's direct children are deleted. File.delete fails on a subfolder that is
        // not empty, so such a subfolder stays.
        if (f.isDirectory()) {
            if (f.list() != null) {
                String[] children = f.list();
                if (children != null) {
                    for (String child : children) {
                        new File(f, child).delete();
                    }
                }
            }
        }
    }

    private void dialogoErrorSMS() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.dialog_error_SMS))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id0) {
                    }
                });
        builder.create().show();
    }

    private final BroadcastReceiver errorLogin = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Lets the user try again after the login task reports an error.
            bIngresar.setEnabled(true);
        }
    };

}
