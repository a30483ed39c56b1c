package py.com.personal.asteriscopdv.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import py.com.personal.asteriscopdv.fragments.FormularioBilleteraFragment;
import py.com.personal.asteriscopdv.fragments.GirosServicioBilleteraFragment;
import py.com.personal.asteriscopdv.fragments.RetirosServicioBilleteraFragment;

public class FormularioServicioBilleteraActivity extends ContenedorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("titulo"));
    }

    /** The transfer or withdrawal form for those services (by name), the generic form for the others. */
    @Override
    protected Fragment crearFragment() {
        String servicio = String.valueOf(getIntent().getStringExtra("servicio")).toUpperCase();
        if (servicio.contains("GIRO")) {
            return new GirosServicioBilleteraFragment();
        } else if (servicio.contains("RETIRO")) {
            return new RetirosServicioBilleteraFragment();
        }
        return new FormularioBilleteraFragment();
    }
}
