/*
 * Builds the PIN-change screen and starts the PIN change once both PIN fields are filled and
 * match. The user, key and remember values arrive as fragment arguments in onCreate and are stored
 * in fields. onCreateView then sets fonts, appends the user's enabled roles to the info text and
 * wires the two buttons. The confirm button checks the fields in order and, on success, hands the
 * stored values, the new PIN and the saved latitude and longitude to CambiarPINAsyncTask. onResume
 * calls Utils.obtenerUltimaLocalizacion each time the screen returns.
 */
package py.com.personal.asteriscopdv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.async.CambiarPINAsyncTask;
import py.com.personal.asteriscopdv.models.UsuarioInfo;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;

public class CambioPinFragment extends Fragment {
    public final static String USUARIO = "Usuario";
    public final static String CLAVE = "Clave";
    public final static String RECORDAR = "Recordar";
    private String usuario;
    private String clave;
    private String recordar;
    private EditText pin;
    private EditText confirmarPin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Without arguments all three fields stay null, and those nulls reach the task on confirm;
        // with arguments, missing keys fall back to "" or "false".
        if(args != null){
            usuario = args.getString(USUARIO, "");
            clave = args.getString(CLAVE, "");
            recordar = args.getString(RECORDAR, "false");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        Utils.obtenerUltimaLocalizacion(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_cambiopin, container, false);
        TextView cambioPin = (TextView) rootView.findViewById(R.id.txtCambioPin);
        pin = (EditText) rootView.findViewById(R.id.edit_text_nuevopin);
        confirmarPin = (EditText) rootView.findViewById(R.id.edit_text_confirmarpin);
        Button botonConfirma = (Button) rootView.findViewById(R.id.buttonConfirmarPin);
        Button botonAtras = (Button) rootView.findViewById(R.id.buttonAtras);

        FontUtils.setearFuente(getActivity(), cambioPin, 1);
        FontUtils.setearFuente(getActivity(), pin, 0);
        FontUtils.setearFuente(getActivity(), confirmarPin, 0);
        FontUtils.setearFuente(getActivity(), botonAtras, 0);
        FontUtils.setearFuente(getActivity(), botonConfirma, 1);

        final PreferenceUtils pu = new PreferenceUtils();
        UsuarioInfo usarioInfo = pu.getUsarioInfo();
        // Starts empty so the checks below can tell whether a role was already added and choose a
        // separator.
        String adicionalTexto = "";

        // Adicionar al Texto Segun los roles que tenga
        if( (usarioInfo.getMaxicarga() != null) && (usarioInfo.getMaxicarga().compareTo("S") == 0)){
            adicionalTexto += " " + getActivity().getApplicationContext().getResources().getText(R.string.maxicarga);
        }
        if( (usarioInfo.getEnviospersonal() != null) && (usarioInfo.getEnviospersonal().compareTo("S") == 0)){
            if(adicionalTexto.compareTo("") == 0){
                adicionalTexto += " " + getActivity().getApplicationContext().getResources().getText(R.string.envios);
            }else{
                adicionalTexto += ", " + getActivity().getApplicationContext().getResources().getText(R.string.envios);
            }
        }
        // With maxicarga and activador both "S" the text becomes " <maxicarga> y Activaciones ";
        // with only envios it is " <envios>".
        if( (usarioInfo.getActivador() != null) && (usarioInfo.getActivador().compareTo("S") == 0)){
            if(adicionalTexto.compareTo("") == 0){
                adicionalTexto += " Activaciones";
            }else{
                adicionalTexto += " y Activaciones ";
            }
        }

        // The info text already ends with a space and adicionalTexto starts with one, so two
        // spaces separate them when a role is present.
        cambioPin.setText(getActivity().getApplicationContext().getResources().getText(R.string.info_pin) + " " + adicionalTexto);
        // Boton Confirmar
        botonConfirma.setOnClickListener(v -> {
            MyApplication.getInstance().trackEvent("Registro","BotonConfirmarUnificarPIN");
            // The checks run in order (PIN empty, confirmation empty, mismatch) and only the first
            // failure is shown. A value made only of spaces counts as filled.
            if(pin.getText().toString().compareTo("") != 0){
                if(confirmarPin.getText().toString().compareTo("") != 0){
                    if(pin.getText().toString().compareTo(confirmarPin.getText().toString()) == 0){
                        // The task gets seven string arguments in this order: user, key, remember
                        // flag, new PIN, the literal "true", latitude, longitude.
                        new CambiarPINAsyncTask((AppCompatActivity) getActivity()).execute(usuario, clave, recordar, pin.getText().toString(), "true",
                                pu.getLatitud(), pu.getLongitud());
                    } else {
                        confirmarPin.requestFocus();
                        confirmarPin.setError("PIN no concuerda");
                    }
                } else {
                    confirmarPin.requestFocus();
                    confirmarPin.setError("Debe confirmar su PIN");
                }
            } else {
                pin.requestFocus();
                pin.setError(getActivity().getApplicationContext().getResources().getText(R.string.mensaje_pin_no_vacio));
            }
        });
        // Boton Atras
        botonAtras.setOnClickListener(v -> getActivity().onBackPressed());

        return rootView;
    }
}
