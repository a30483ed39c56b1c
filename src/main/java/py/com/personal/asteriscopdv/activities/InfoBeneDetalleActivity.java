package py.com.personal.asteriscopdv.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import py.com.personal.asteriscopdv.fragments.InfoBeneDetalleFragment;

public class InfoBeneDetalleActivity extends ContenedorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("NOMBRE"));
    }

    @Override
    protected Fragment crearFragment() {
        return new InfoBeneDetalleFragment();
    }
}
