package py.com.personal.asteriscopdv.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.daos.SolicitudDao;
import py.com.personal.asteriscopdv.models.Solicitud;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.Utils;

public class SolicitudSBActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitud_sb);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        FontUtils.setearFuente(this, Utils.getToolbarTitleView(this, toolbar), 1);
        setTitle("Solicitud");

        String idSolicitud = getIntent().getStringExtra("ID_SOLICITUD");
        Solicitud s = idSolicitud == null ? null
                : (Solicitud) new SolicitudDao(getContentResolver()).getById(idSolicitud);
        if (s == null) {
            return;
        }
        setTitle("Solicitud: " + s.getNumLinea());
        String[][] campos = {
                {"Línea", s.getNumLinea()},
                {"Tipo de documento", s.getTipoDocumento()},
                {"Nro. de documento", s.getNroDocumento()},
                {"Cantidad", s.getCantidad()},
                {"Condición comercial", s.getCondComercial()},
                {"Código de agente", s.getCodAgente()},
                {"Código de operación", s.getCodOperacion()},
                {"Plan llamadas", s.getCodPlanLla()},
                {"Plan SMS", s.getCodPlanSMS()},
                {"Plan datos", s.getCodPlanDat()},
                {"Plan BB", s.getCodPlanBB()},
                {"Equipo", s.getEquipo()},
                {"Comentarios", s.getComentarios()},
                {"Usuario", s.getUsuario()},
                {"Fecha de creación", s.getFechaCreacion()},
                {"Estado solicitud", s.getEstadoSincSolicitud()},
                {"Estado referencias", s.getEstadoSincReferencias()},
                {"Referencias", s.getTotalRef()}
        };
        StringBuilder texto = new StringBuilder();
        for (String[] campo : campos) {
            texto.append(campo[0]).append(": ").append(campo[1] == null ? "" : campo[1]).append('\n');
        }
        TextView txtSolicitud = (TextView) findViewById(R.id.txt_solicitud);
        txtSolicitud.setText(texto);
        FontUtils.setearFuente(this, txtSolicitud, 0);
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
