package py.com.personal.asteriscopdv.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.fragments.FormularioBilleteraFragment;
import py.com.personal.asteriscopdv.fragments.GirosServicioBilleteraFragment;
import py.com.personal.asteriscopdv.fragments.RetirosServicioBilleteraFragment;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.Utils;

public class FormularioServicioBilleteraActivity extends AppCompatActivity {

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
        setTitle(getIntent().getStringExtra("titulo"));

        if (savedInstanceState == null) {
            String servicio = String.valueOf(getIntent().getStringExtra("servicio")).toUpperCase();
            Fragment fragment;
            if (servicio.contains("GIRO")) {
                fragment = new GirosServicioBilleteraFragment();
            } else if (servicio.contains("RETIRO")) {
                fragment = new RetirosServicioBilleteraFragment();
            } else {
                fragment = new FormularioBilleteraFragment();
            }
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
