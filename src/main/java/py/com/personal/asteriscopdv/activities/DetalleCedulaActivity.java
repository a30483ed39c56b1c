/*
 * Shows one stored identity-card record read-only. onCreate reads an id from the launching
 * intent's extras, loads the matching Cedula through CedulaDao, copies each non-empty text value
 * into its input, marks the sex radio button and locks both options, then hands the front and back
 * image names to setImage. setImage loads each picture from the folder given by ImageUtils and
 * shows either the picture or a placeholder with a not-found notice. It draws on the image and
 * notice views that onCreate keeps in fields, so it must run only after those lookups. Fonts are
 * applied to labels and inputs whether or not a record was found, and the toolbar's up arrow
 * closes the screen.
 */
package py.com.personal.asteriscopdv.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.daos.CedulaDao;
import py.com.personal.asteriscopdv.models.Cedula;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.ImageUtils;
import py.com.personal.asteriscopdv.utils.Utils;

public class DetalleCedulaActivity extends AppCompatActivity {


    private static final String TAG = DetalleCedulaActivity.class.getSimpleName();
    /**
     * Extras key under which the caller passes the record id; onCreate reads it with getString, so
     * the id must be put into the extras as a String.
     */
    public static final String CEDULA_ID = "101";

    /**
     * These views are kept as fields because setImage reaches them after onCreate has looked them
     * up.
     */
    private ImageView imagen;
    private ImageView imagenDorso;
    private TextView txtFrenteNoEncontrado;
    private TextView txtDorsoNoEncontrado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FontUtils.setearFuente(this, Utils.getToolbarTitleView(this, toolbar), 1);
        setTitle("Cédula");

        CedulaDao cedulaDao = new CedulaDao(getContentResolver());

        Bundle bundle = getIntent().getExtras();

        imagen = (ImageView) findViewById(R.id.imagen_cedula);
        imagenDorso = (ImageView) findViewById(R.id.imagen_cedula_dorso);
        txtFrenteNoEncontrado = (TextView) findViewById(R.id.txt_frente_no_encontrado);
        txtDorsoNoEncontrado = (TextView) findViewById(R.id.txt_dorso_no_encontrado);

        EditText txtNroDoc = (EditText) findViewById(R.id.txtNroDoc);
        EditText txtFechaNac = (EditText) findViewById(R.id.txtFechaNac);
        RadioGroup radioGroupSexo = (RadioGroup) findViewById(R.id.radiogroup_sexo);
        EditText txtFechaExp = (EditText) findViewById(R.id.txtFechaExp);
        EditText txtNacionalidad = (EditText) findViewById(R.id.txtNacionalidad);
        EditText txtNombres = (EditText) findViewById(R.id.txtNombres);
        EditText txtApellidos = (EditText) findViewById(R.id.txtApellidos);

        TextView labelFrente = (TextView) findViewById(R.id.labelFrente);
        TextView labelDorso = (TextView) findViewById(R.id.labelDorso);
        TextView labelDatosCedula = (TextView) findViewById(R.id.labelDatosCedula);
        TextView labelNroDoc = (TextView) findViewById(R.id.labelNroDoc);
        TextView labelFechaNac = (TextView) findViewById(R.id.labelFechaNac);
        TextView labelSexo = (TextView) findViewById(R.id.labelSexo);
        TextView labelFechaExp = (TextView) findViewById(R.id.labelFechaExp);
        TextView labelNacionalidad = (TextView) findViewById(R.id.labelNacionalidad);
        TextView labelNombre = (TextView) findViewById(R.id.labelNombre);
        TextView labelApellido = (TextView) findViewById(R.id.labelApellido);

        // With no extras, or when no record matches, every field stays as the layout defines it
        // and the title remains the plain one set above.
        if (bundle != null) {
            Cedula p = (Cedula) cedulaDao.getById(bundle.getString(CEDULA_ID));

            if (p != null) {
                // The title shows the document number passed through Utils.formatStringAsCurrency,
                // while the number field below gets the raw string.
                setTitle("Cédula: " + Utils.formatStringAsCurrency(p.getCedula()));

                // Each field is filled only when its view exists and the record holds a non-empty
                // value, so an empty value leaves the layout's text in place.
                if (txtNombres != null && p.getNombres() != null && !TextUtils.isEmpty(p.getNombres())) {
                    txtNombres.setText(p.getNombres());
                }
                if (txtApellidos != null && p.getApellidos() != null && !TextUtils.isEmpty(p.getApellidos())) {
                    txtApellidos.setText(p.getApellidos());
                }
                if (txtNroDoc != null && p.getCedula() != null && !TextUtils.isEmpty(p.getCedula())) {
                    txtNroDoc.setText(p.getCedula());
                }
                if (txtNacionalidad != null && p.getNacionalidad() != null && !TextUtils.isEmpty(p.getNacionalidad())) {
                    txtNacionalidad.setText(p.getNacionalidad());
                }

                //radiogroup
                if (radioGroupSexo != null) {
                    if (p.getSexo() != null && !TextUtils.isEmpty(p.getSexo())){
                        // Only the exact string "M" picks radio_m; any other non-empty value, such
                        // as "m", checks radio_f, and a null or empty sex leaves neither checked.
                        if (p.getSexo().compareTo("M") == 0) {
                            radioGroupSexo.check(R.id.radio_m);

                        } else {
                            radioGroupSexo.check(R.id.radio_f);
                        }
                    }
                    // The first two children are disabled so the choice is shown but cannot be
                    // changed; this runs even when no sex was set.
                    radioGroupSexo.getChildAt(0).setEnabled(false);
                    radioGroupSexo.getChildAt(1).setEnabled(false);
                }

                if (txtFechaExp != null && p.getFechaExpiracion() != null && !TextUtils.isEmpty(p.getFechaExpiracion())) {
                    txtFechaExp.setText(p.getFechaExpiracion());
                }
                if (txtFechaNac != null && p.getFechaNacimiento() != null && !TextUtils.isEmpty(p.getFechaNacimiento())) {
                    txtFechaNac.setText(p.getFechaNacimiento());
                }

                // Runs after the image views were found; a null or empty name leaves that side's
                // view as the layout drew it.
                setImage(p.getNombreFrente(), p.getNombreDorso());
            }
        }

        // Labels and inputs get style code 0 and the toolbar title got 1; these calls sit outside
        // the record check so an empty screen looks the same.
        FontUtils.setearFuente(this, labelFrente, 0);
        FontUtils.setearFuente(this, labelDorso, 0);
        FontUtils.setearFuente(this, labelDatosCedula, 0);
        FontUtils.setearFuente(this, labelNroDoc, 0);
        FontUtils.setearFuente(this, labelFechaNac, 0);
        FontUtils.setearFuente(this, labelSexo, 0);
        FontUtils.setearFuente(this, labelFechaExp, 0);
        FontUtils.setearFuente(this, labelNacionalidad, 0);
        FontUtils.setearFuente(this, labelNombre, 0);
        FontUtils.setearFuente(this, labelApellido, 0);

        FontUtils.setearFuente(this, txtNroDoc, 0);
        FontUtils.setearFuente(this, txtFechaNac, 0);
        FontUtils.setearFuente(this, txtNacionalidad, 0);
        FontUtils.setearFuente(this, txtFechaExp, 0);
        FontUtils.setearFuente(this, txtNombres, 0);
        FontUtils.setearFuente(this, txtApellidos, 0);
    }

    /**
     * Front and back follow the same steps independently, so a failure on the front does not stop
     * the back from loading.
     */
    private void setImage(String nombreFrente, String nombreDorso) {

        if (nombreFrente != null && !nombreFrente.isEmpty()) {
            // The file path joins the image folder and the stored name, e.g. a name frente.jpg
            // gives the folder, File.separator, then frente.jpg.
            String path = ImageUtils.getImageCedulaPath() + File.separator + nombreFrente;
            File imgFile = new File(path);

            try {
                Bitmap bitmap = ImageUtils.decodeFile(imgFile);
                // When decodeFile yields no bitmap the not-found drawable and notice appear; a
                // successful decode hides the notice instead.
                if (bitmap == null) {
                    this.imagen.setImageResource(R.drawable.ic_no_encontrado);
                    txtFrenteNoEncontrado.setVisibility(View.VISIBLE);
                } else {
                    this.imagen.setImageBitmap(bitmap);
                    txtFrenteNoEncontrado.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // An exception is only logged, leaving this side's image and notice as the layout
                // set them.
                Utils.imprimirError(TAG, e);
            }
        }

        if (nombreDorso != null && !nombreDorso.isEmpty()) {
            String path = ImageUtils.getImageCedulaPath() + File.separator + nombreDorso;
            File imgFile = new File(path);

            try {
                Bitmap bitmap = ImageUtils.decodeFile(imgFile);
                if (bitmap == null) {
                    this.imagenDorso.setImageResource(R.drawable.ic_no_encontrado);
                    txtDorsoNoEncontrado.setVisibility(View.VISIBLE);
                } else {
                    this.imagenDorso.setImageBitmap(bitmap);
                    txtDorsoNoEncontrado.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Utils.imprimirError(TAG, e);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow simply finishes this screen and returns to whichever activity opened it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
