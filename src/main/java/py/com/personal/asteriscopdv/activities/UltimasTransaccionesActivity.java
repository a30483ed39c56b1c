package py.com.personal.asteriscopdv.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import py.com.personal.asteriscopdv.fragments.UltimasTransaccionesFragment;

public class UltimasTransaccionesActivity extends ContenedorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Últimas transacciones");
    }

    @Override
    protected Fragment crearFragment() {
        return new UltimasTransaccionesFragment();
    }
}
