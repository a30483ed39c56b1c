/*
 * Shows the data read from a scanned identity document and lets the user rescan or continue to
 * CambioSimFragment. getInstance and getInstanceNew hand out one shared static fragment and store
 * the reader results on it. onCreateView reads the image names, nationality and dates from the
 * arguments, which must be set before the view is created, and then wires the views. Each onResume
 * clears the fields and refills them from the results. The next button packs the values into a
 * Bundle for the following screen.
 */
package py.com.personal.asteriscopdv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralnevio.documentreader.api.results.DocumentReaderResults;

import java.text.ParseException;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.daos.CedulaDao;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.Utils;

public class EscaneoResultadoFragment extends Fragment {
    public LinearLayout ly_user_data, ly_cedula_data_title, ly_resultadoRadioGroup;
    public EditText edtxtNroDoc, edtxtApellidos, edtxtNombres, edtxtFechaNac, edtxtFechaVenc;
    public RadioGroup radioGroupSexo, radioGroupComparacion;
    private Button btn_next, btn_again;

    public FragmentManager fragmentManager;
    private CedulaDao cedulaDao = null;
    public DocumentReaderResults results;
    /**
     * Shared by every call to getInstanceNew, so all callers get the same fragment object and the
     * last results passed in replace any earlier ones.
     */
    public static EscaneoResultadoFragment instance;
    private String nombreImagenGuardadaFrente, nombreImagenGuardadaDorso, nacionalidad, fechaNacimientoDorso, fechaVencimientoDorso, sexo;

    public static EscaneoResultadoFragment getInstance(DocumentReaderResults mResults){
        return getInstanceNew(mResults);
    }

    /**
     * Creates the instance lazily on the first call; every call, including the first, overwrites
     * results.
     */
    public static EscaneoResultadoFragment getInstanceNew(DocumentReaderResults mResults){
        if(null==instance){
            instance = new EscaneoResultadoFragment();
        }
        EscaneoResultadoFragment f = instance;

        f.results = mResults;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_escaneo_resultado, container, false);
        cedulaDao = new CedulaDao(getActivity().getContentResolver());
        // Dereferenced without a null check, so arguments are required. Bundle.getString returns
        // null for missing keys, and setValues treats null or empty dates as blank.
        Bundle bundle = getArguments();
        nombreImagenGuardadaFrente = bundle.getString("keyFrente");
        nombreImagenGuardadaDorso = bundle.getString("keyDorso");
        nacionalidad = bundle.getString("keyNacionalidad");
        fechaNacimientoDorso = bundle.getString("keyFechaNacimiento");
        fechaVencimientoDorso = bundle.getString("keyFechaVencimiento");
        setearReferencias(view);


        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // A ParseException from setValues is only logged, leaving the fields as far as they were
        // filled.
        try {
            displayResults(results);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }



    private void setearReferencias(View view) {
        ly_user_data = (LinearLayout) view.findViewById(R.id.linear_data_user);
        ly_cedula_data_title = (LinearLayout) view.findViewById(R.id.linear_title_datoscedula);
        edtxtNroDoc = (EditText) view.findViewById(R.id.txtNroDoc);
        edtxtNombres = (EditText) view.findViewById(R.id.txtNombres);
        edtxtApellidos = (EditText) view.findViewById(R.id.txtApellidos);
        edtxtFechaNac = (EditText) view.findViewById(R.id.txtFechaNac);
        edtxtFechaVenc = (EditText) view.findViewById(R.id.txtFechaVenc);
        radioGroupSexo = (RadioGroup) view.findViewById(R.id.radiogroup_sexo);

        btn_next = (Button) view.findViewById(R.id.btn_next);
        btn_again = (Button) view.findViewById(R.id.btn_again);

        // Replaces this screen with a new scan screen. commitAllowingStateLoss lets the
        // transaction run even after the activity state has been saved.
        btn_again.setOnClickListener((v) -> {
            EscaneoFragment fragment = new EscaneoFragment();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()                 // Start the Fragment Transaction
                    .replace(R.id.frame_container, fragment)
                    .commitAllowingStateLoss();
        });

        // The document number is read again from the results rather than from edtxtNroDoc, while
        // names and dates come from the edit texts, so user edits to those are kept. sexo is the
        // code chosen in setValues, or null if none was recognised.
        btn_next.setOnClickListener((v) -> {
            Bundle extras = new Bundle();
            extras.putString("keyCedulaNumero", results != null ? results.getTextFieldValueByType(2) : null);
            extras.putString("keyCedulaFrente", nombreImagenGuardadaFrente);
            extras.putString("keyCedulaDorso", nombreImagenGuardadaDorso);
            extras.putString("keyCedulaNombre", edtxtNombres.getText().toString());
            extras.putString("keyCedulaApellido", edtxtApellidos.getText().toString());
            extras.putString("keyCedulaSexo", sexo);
            extras.putString("keyCedulaNacimiento", edtxtFechaNac.getText().toString());
            extras.putString("keyCedulaExpiracion", edtxtFechaVenc.getText().toString());
            extras.putString("keyCedulaNacionalidad", nacionalidad);

            Fragment fragment = CambioSimFragment.getInstanceNew(results);
            fragment.setArguments(extras);
            // Without results the click does nothing; the Bundle and fragment built above are
            // discarded.
            if (getActivity() != null && null != results) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()                 // Start the Fragment Transaction
                        .replace(R.id.frame_container, fragment)
                        .commitAllowingStateLoss();
            }
        });

        FontUtils.setearFuente(getActivity(), btn_next, 1);
        FontUtils.setearFuente(getActivity(), btn_again, 1);
    }

    /**
     * Resetting sexo keeps a previous scan's code from being sent when the new result has no
     * recognised value.
     */
    public void clearResults() {
        edtxtNroDoc.setText("");
        edtxtFechaNac.setText("");
        edtxtFechaVenc.setText("");
        edtxtNombres.setText("");
        edtxtApellidos.setText("");
        radioGroupSexo.clearCheck();
        sexo = null;


    }

    /**
     * Clearing first means a field missing from the new results shows blank instead of the old
     * value.
     */
    private void displayResults(DocumentReaderResults results) throws ParseException {
        clearResults();
        if (results != null) {
                setValues(results);
        }

    }

    public void setValues(DocumentReaderResults results) throws ParseException {
        String mNombres = results.getTextFieldValueByType(9);
        String mApellidos = results.getTextFieldValueByType(8);
        String mNroDcument = results.getTextFieldValueByType(2);
        String mSexo = results.getTextFieldValueByType(12);

        // Only all-digit values are shown. For example, "1234567" is displayed, while "1.234.567"
        // or an empty value leaves the field blank.
        if((mNroDcument != null) && !mNroDcument.isEmpty() && mNroDcument.matches("[0-9]+")) {
            edtxtNroDoc.setText(mNroDcument);
        }else{
            edtxtNroDoc.setText("");
        }

        if(mNombres != null){
            edtxtNombres.setText(mNombres);
        }else{
            edtxtNombres.setText("");
        }

        if(mApellidos != null){
            edtxtApellidos.setText(mApellidos);
        }else{
            edtxtApellidos.setText("");
        }

        // If mSexo is null the group stays cleared by clearResults. matches needs the whole string
        // to equal the word, so "Masculino" gives radio_m and "M", while "MASCULINO" clears the
        // group and leaves sexo null.
        if(mSexo != null){

            if(!mSexo.isEmpty() && mSexo.matches("Masculino")){
                radioGroupSexo.check(R.id.radio_m);
                sexo = "M";
            }else if(!mSexo.isEmpty() && mSexo.matches("Femenino")){
                radioGroupSexo.check(R.id.radio_f);
                sexo = "F";
            }else{
                radioGroupSexo.clearCheck();
            }
        }


        // Both dates come from the arguments, not from the reader results.
        if((fechaNacimientoDorso != null) && !fechaNacimientoDorso.isEmpty()){
            edtxtFechaNac.setText(fechaNacimientoDorso);
        }else{
            edtxtFechaNac.setText("");
        }


        if((fechaVencimientoDorso != null) && !fechaVencimientoDorso.isEmpty()){
            edtxtFechaVenc.setText(fechaVencimientoDorso);
        }else{
            edtxtFechaVenc.setText("");
        }


        // When the expiry date is judged past, the user is warned and the next button is disabled,
        // so only a rescan is possible.
        if (Utils.esFechaVencida(fechaVencimientoDorso, false)){
            Utils.mostrarToast("El documento se encuentra Vencido");
            btn_next.setEnabled(false);
        }

    }



    /**
     * Clearing the inflated menu leaves this screen with no options items.
     */
    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

}
