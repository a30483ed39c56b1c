package py.com.personal.asteriscopdv.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.fragments.AltaClientesFragment;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.Utils;

public class AltaClienteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contenedor);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        FontUtils.setearFuente(this, Utils.getToolbarTitleView(this, toolbar), 1);
        setTitle(R.string.titulo_alta_clientes);

        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putBoolean(AltaClientesFragment.DAR_DE_ALTA, true);
            args.putParcelable(AltaClientesFragment.CEDULA, getIntent().getParcelableExtra(AltaClientesFragment.CEDULA));
            AltaClientesFragment fragment = new AltaClientesFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
