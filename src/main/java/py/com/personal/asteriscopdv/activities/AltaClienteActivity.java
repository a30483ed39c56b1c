package py.com.personal.asteriscopdv.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.fragments.AltaClientesFragment;

public class AltaClienteActivity extends ContenedorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.titulo_alta_clientes);
    }

    @Override
    protected Fragment crearFragment() {
        Bundle args = new Bundle();
        args.putBoolean(AltaClientesFragment.DAR_DE_ALTA, true);
        args.putParcelable(AltaClientesFragment.CEDULA, getIntent().getParcelableExtra(AltaClientesFragment.CEDULA));
        AltaClientesFragment fragment = new AltaClientesFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
