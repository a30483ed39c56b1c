package py.com.personal.asteriscopdv.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.daos.ReferenciaDao;
import py.com.personal.asteriscopdv.daos.SolicitudDao;
import py.com.personal.asteriscopdv.daos.SolicitudReferenciaDao;
import py.com.personal.asteriscopdv.daos.UsuarioDao;
import py.com.personal.asteriscopdv.models.Referencia;
import py.com.personal.asteriscopdv.models.Solicitud;
import py.com.personal.asteriscopdv.models.SolicitudReferencia;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.providers.Contract;
import py.com.personal.asteriscopdv.services.EnviarDatosService;
import py.com.personal.asteriscopdv.utils.DateUtils;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;

/** Form of a request (SOLICITUD) and its references: a new one without ID_SOLICITUD, else shows that one. */
public class SolicitudSBActivity extends AppCompatActivity {

    private static final String[][] CAMPOS = {{"nro_linea", "Línea"}, {"tipo_documento", "Tipo de documento"},
            {"nro_documento", "Nro. de documento"}, {"cod_agente", "Código de agente"}, {"cod_operacion", "Código de operación"},
            {"cantidad", "Cantidad"}, {"cond_comercial", "Condición comercial"}, {"cod_plan_lla", "Plan llamadas"},
            {"cod_plan_sms", "Plan SMS"}, {"cod_plan_dat", "Plan datos"}, {"cod_plan_bb", "Plan BB"},
            {"equipo", "Equipo"}, {"comentarios", "Comentarios"}};
    private static final int[] BOTONES_REF = {R.id.bttnRefPersonal, R.id.bttnRefComercial, R.id.bttnRefLaboral};
    private static final int[] TITULOS_REF = {R.string.ref_personal, R.string.ref_comercial, R.string.ref_laboral};

    private final List<EditText> campos = new ArrayList<>();
    private final String[] referencias = {"", "", ""};
    private String idSolicitud;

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
        setTitle("Nueva solicitud");

        LinearLayout contenedor = findViewById(R.id.contenedor_solicitud);
        for (String[] campo : CAMPOS) {
            EditText editText = new EditText(this);
            editText.setHint(campo[1]);
            contenedor.addView(editText);
            campos.add(editText);
        }

        idSolicitud = getIntent().getStringExtra("ID_SOLICITUD");
        Solicitud s = idSolicitud == null ? null : (Solicitud) new SolicitudDao(getContentResolver()).getById(idSolicitud);
        if (s != null) {
            setTitle("Solicitud: " + s.getNumLinea());
            ContentValues valores = s.getContentValues();
            for (int i = 0; i < CAMPOS.length; i++) {
                campos.get(i).setText(valores.getAsString(CAMPOS[i][0]));
                campos.get(i).setEnabled(false);
            }
            findViewById(R.id.bttnGuardarSolicitud).setVisibility(View.GONE);
        }
        SolicitudReferenciaDao solicitudReferenciaDao = new SolicitudReferenciaDao(getContentResolver());
        for (int i = 0; i < BOTONES_REF.length; i++) {
            final int tipo = i;
            if (s != null) {
                referencias[i] = solicitudReferenciaDao.getReferenciaId(idSolicitud, String.valueOf(i + 1));
            }
            mostrarReferencia(i);
            findViewById(BOTONES_REF[i]).setOnClickListener(v -> abrirReferencia(tipo));
        }
        findViewById(R.id.bttnGuardarSolicitud).setOnClickListener(v -> guardar());
    }

    private Referencia referencia(int tipo) {
        return referencias[tipo].isEmpty() ? null : (Referencia) new ReferenciaDao(getContentResolver()).getById(referencias[tipo]);
    }

    private void mostrarReferencia(int tipo) {
        Referencia r = referencia(tipo);
        Button boton = findViewById(BOTONES_REF[tipo]);
        boton.setText(getString(TITULOS_REF[tipo]) + (r == null ? "" : ": " + r.getNombre()));
        boton.setEnabled(idSolicitud == null || r != null);
    }

    private void abrirReferencia(int tipo) {
        Intent intent = new Intent(this, ReferenciaActivity.class);
        intent.putExtra(ReferenciaActivity.TIPO_REF, String.valueOf(tipo + 1));
        intent.putExtra(ReferenciaActivity.NOMBRE_REF, campos.get(0).getText().toString());
        Referencia r = referencia(tipo);
        if (r != null) {
            intent.putExtra(ReferenciaActivity.REF_OBJECT_DETALLE, r);
            intent.putExtra(ReferenciaActivity.ES_EDITABLE, idSolicitud == null);
        }
        startActivityForResult(intent, tipo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && requestCode < BOTONES_REF.length) {
            referencias[requestCode] = data.getStringExtra("ID_LOCAL_REF_GUARDADA");
            mostrarReferencia(requestCode);
        }
    }

    private void guardar() {
        ContentValues valores = new ContentValues();
        for (int i = 0; i < CAMPOS.length; i++) {
            valores.put(CAMPOS[i][0], campos.get(i).getText().toString().trim());
        }
        PreferenceUtils pu = new PreferenceUtils();
        Usuario usuario = new UsuarioDao(getContentResolver()).getByMatch(pu.getUsuarioLogueado());
        int totalRef = 0;
        for (String referencia : referencias) {
            if (!referencia.isEmpty()) totalRef++;
        }
        valores.put("usuario_id", usuario.getLocalId());
        valores.put("usuario", pu.getUsuarioLogueado().getUsuario());
        valores.put("latitud", pu.getLatitud());
        valores.put("longitud", pu.getLongitud());
        valores.put("fecha_creacion_solicitud", DateUtils.fechaCompletaATexto(new Date()));
        valores.put("estado_sinc_solicitud", "PE");
        valores.put("total_ref", String.valueOf(totalRef));
        valores.put("total_ref_pendientes", String.valueOf(totalRef));
        valores.put("total_ref_correctas", "0");
        String id = Contract.Solicitudes.getSolicitudId(getContentResolver().insert(Contract.Solicitudes.CONTENT_URI, valores));

        SolicitudReferenciaDao solicitudReferenciaDao = new SolicitudReferenciaDao(getContentResolver());
        for (int i = 0; i < referencias.length; i++) {
            if (referencias[i].isEmpty()) continue;
            SolicitudReferencia solicitudReferencia = new SolicitudReferencia();
            solicitudReferencia.setSolicitud(id);
            solicitudReferencia.setReferencia(referencias[i]);
            solicitudReferencia.setTipoYNumReferencia(String.valueOf(i + 1));
            solicitudReferenciaDao.insert(solicitudReferencia);
        }
        startService(new Intent(getApplicationContext(), EnviarDatosService.class));
        Utils.mostrarToast("Solicitud guardada");
        finish();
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
