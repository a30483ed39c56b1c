/*
 * Lets the user attach a reference of type "1", "2" or "3" (personal, commercial or work, going by
 * the titles set) to a record. The reference is picked from a list downloaded from the server and
 * then stored locally with ReferenciaDao, and its local id and name go back to the caller.
 * onCreate reads the intent extras to decide the type and whether an existing reference is shown
 * read-only or editable, then usually starts DescargarReferenciasTask, whose onPostExecute wires
 * up the autocomplete field. The chosen reference lives in referenciaSeleccionada, set by dropdown
 * clicks and by the validator, while the stored image name lives in nombreImagenGuardada, set by
 * camera or gallery results and kept across rotation. Saving runs verificarCampos first and only
 * then guardarReferencia, which inserts or updates and finishes with RESULT_OK.
 */
package py.com.personal.asteriscopdv.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.daos.ReferenciaDao;
import py.com.personal.asteriscopdv.daos.UsuarioDao;
import py.com.personal.asteriscopdv.models.Referencia;
import py.com.personal.asteriscopdv.providers.Contract;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.ImageUtils;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.WebServices;

/**
 * Presenta dos opciones: agregar una referencia nueva o seleccionar
 * una entre las existentes
 *
 */

public class ReferenciaActivity extends AppCompatActivity {

    /**
     * Filled on the background thread by DescargarReferenciasTask and read on the UI thread by the
     * adapter and validator; null until the download ends, and replaced by an empty list if the
     * download failed.
     */
    private List<Referencia> referencias;
    private EditText edttxtNombre;
    private EditText edttxtTelefono;
    private ImageButton imgImagen;

    private AlertDialog imagenDialog;
    private AutoCompleteTextView referenciasAutocompleteView;
    private ArrayAdapter<Referencia> referenciaAdapter;
    /**
     * Set by a dropdown click or by a case-insensitive name match in the validator, and reset to
     * null when validation finds no match; the save path reads it to choose the server code.
     */
    private Referencia referenciaSeleccionada;
    private ReferenciaDao referenciaDao;
    private static final String TAG = "ReferenciaActivity";
    /**
     * Bundle keys that carry both image names across a configuration change such as a screen
     * rotation.
     */
    private static final String KEY_IMAGEN = "KEY_IMAGEN";
    private static final String KEY_IMAGEN_GUARDADA = "KEY_IMAGEN_GUARDADA";

    //datos para el intent
    public static final String TIPO_REF = "TIPO_REF";
    /**
     * Extras the caller sends: the title suffix, the type code, an existing Referencia to show,
     * and whether that existing one may be edited (ES_EDITABLE only matters when
     * REF_OBJECT_DETALLE is present).
     */
    public static final String NOMBRE_REF = "NOMBRE_REF";
    public static final String REF_OBJECT_DETALLE = "REF_OBJECT_DETALLE";
    public static final String ES_EDITABLE = "ES_EDITABLE";

    // Activity request codes
    private final int REQUEST_CODE_IMAGEN = 20;
    /**
     * Distinguishes the camera result from the gallery result in onActivityResult.
     */
    private final int REQUEST_CODE_IMAGEN_GALERIA = 21;
    /**
     * File name chosen for the camera output before the camera is launched, so onActivityResult
     * can find the photo again.
     */
    private String nombreImagen;
    /**
     * Name of the image that is actually stored with the reference; set only after a camera photo
     * decodes or a gallery copy is made.
     */
    private String nombreImagenGuardada;
    // file url to store image/video
    private Uri fileUri;
    private String tipoRef = "";
    private boolean isEditable = false;
    /**
     * Non-null means an existing reference is being shown rather than a new one being created.
     */
    private Referencia referenciaDetalle;
    private PreferenceUtils pu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_referencia);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTituloToolbar = Utils.getToolbarTitleView(this, toolbar);

        pu = new PreferenceUtils();

        //referencias persoanles
        LinearLayout contenedorNomTel = findViewById(R.id.contenedorNomTel);
        LinearLayout contenedorImagen = findViewById(R.id.contenedorImagen);
        LinearLayout contenedorGuardar = findViewById(R.id.contenedorGuardar);
        TextView txtReferencia = findViewById(R.id.txtReferencia);
        TextView txtNombre = findViewById(R.id.txtNombre);
        TextView txtTelefono = findViewById(R.id.txtTelefono);
        TextView txtImagen = findViewById(R.id.txtImagen);

        Button bttnGuardar = findViewById(R.id.bttnGuardar);

        imgImagen = findViewById(R.id.imgImagen);
        edttxtNombre = findViewById(R.id.edtxtNombre);
        edttxtTelefono = findViewById(R.id.edtxtTelefono);
        referenciasAutocompleteView = findViewById(R.id.autocompleteRef);

        referenciaDao = new ReferenciaDao(this.getContentResolver());

        FontUtils.setearFuente(this, tvTituloToolbar, 1);
        FontUtils.setearFuente(this, txtReferencia, 0);
        FontUtils.setearFuente(this, txtImagen, 0);
        FontUtils.setearFuente(this, txtNombre, 0);
        FontUtils.setearFuente(this, txtTelefono, 0);
        FontUtils.setearFuente(this, edttxtNombre, 0);
        FontUtils.setearFuente(this, edttxtTelefono, 0);
        FontUtils.setearFuente(this, referenciasAutocompleteView, 0);

        int opcionRef = 0;
        String tituloReferencia = "";

        // Without extras tipoRef stays "", so opcionRef stays 0, no title is set and the layout
        // keeps its default containers.
        if (getIntent().getExtras() != null) {
            tituloReferencia = getIntent().getExtras().getString(NOMBRE_REF, "");
            tipoRef = getIntent().getExtras().getString(TIPO_REF, "");
            isEditable = getIntent().getExtras().getBoolean(ES_EDITABLE);
            referenciaDetalle = getIntent().getParcelableExtra(REF_OBJECT_DETALLE);
        }
        // Any type string other than "1", "2" or "3" falls through and leaves opcionRef at 0.
        switch (tipoRef) {
            case "1":
                opcionRef = 1;
                break;
            case "2":
                opcionRef = 2;
                break;
            case "3":
                opcionRef = 3;
                break;
        }

        switch (opcionRef) {
            case 0:
                break;
            case 1:
                setTitle(getResources().getString(R.string.ref_personal) + " - " + tituloReferencia);
                // Only personal references use name and phone instead of a photo; types 2 and 3
                // keep the layout's default visibility.
                if (contenedorImagen != null && contenedorNomTel != null) {
                    contenedorImagen.setVisibility(View.GONE);
                    contenedorNomTel.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                setTitle(getResources().getString(R.string.ref_comercial) + " - " + tituloReferencia);
                break;
            case 3:
                setTitle(getResources().getString(R.string.ref_laboral) + " - " + tituloReferencia);
                break;
        }


        // Must run before the image button's listener can be clicked, since that listener shows
        // imagenDialog.
        initDialogs();

        //para mantener la foto cuando rotan la pantalla
        if (savedInstanceState != null) {
            nombreImagen = savedInstanceState.getString(KEY_IMAGEN, "");
            nombreImagenGuardada = savedInstanceState.getString(KEY_IMAGEN_GUARDADA);
        }

        bttnGuardar.setOnClickListener(view -> {
            if (verificarCampos()) {
                guardarReferencia(isEditable);
            }
        });
        imgImagen.setOnClickListener(v -> imagenDialog.show());

        if (referenciaDetalle != null) {

            // An editable existing reference still needs the list so another reference can be
            // chosen; a read-only one skips the download, so no adapter or validator is ever
            // installed.
            if (isEditable) {
                new DescargarReferenciasTask().execute(tipoRef);
            }

            if (tipoRef.compareTo("1") == 0) {
                edttxtNombre.setText(referenciaDetalle.getNombreReferenciado());
                edttxtTelefono.setText(referenciaDetalle.getTelefono());
            } else {
                // Non-personal references show their stored photo; personal ones fill the name and
                // phone fields instead.
                setImage(referenciaDetalle.getNombreImagen());
            }

            referenciasAutocompleteView.setText(referenciaDetalle.getNombre());
            // Seeding the saved image name lets an edit that takes no new photo keep the old
            // image. After a rotation the restored name is kept.
            if (savedInstanceState == null) {
                nombreImagenGuardada = referenciaDetalle.getNombreImagen();
            }

            // Read-only mode disables every input and hides the save container, so
            // guardarReferencia cannot be reached.
            if (!isEditable) {
                referenciasAutocompleteView.setEnabled(false);
                imgImagen.setEnabled(false);
                edttxtNombre.setEnabled(false);
                edttxtTelefono.setEnabled(false);

                if (contenedorGuardar != null)
                    contenedorGuardar.setVisibility(View.GONE);
            }

        } else {
            // A new reference always needs the server list to choose from.
            new DescargarReferenciasTask().execute(tipoRef);
        }
        // Runs after the detail image was loaded, so after a rotation the restored image (possibly
        // a newly taken photo) replaces the stored one.
        if (savedInstanceState != null) {
            setImage(nombreImagenGuardada);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // nombreImagen must survive because the activity can be recreated while the camera is
        // open, and the result handler needs the name to locate the photo.
        outState.putString(KEY_IMAGEN, nombreImagen);
        outState.putString(KEY_IMAGEN_GUARDADA, nombreImagenGuardada);
    }


    private void initDialogs() {

        //dialogo seleccionar imagen de la galeria o tomar foto
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        // Item 0 of R.array.imagen_items launches the camera and item 1 launches the gallery, so
        // the array order must match these cases.
        adb.setTitle(R.string.imagen_dialogo_referencia).setItems(R.array.imagen_items, (dialog, which) -> {
            switch (which) {
                case 0:
                    //tomar foto
                    File file = ImageUtils.getNewOutputMediaFileReferencia();
                    if (file != null) {
                        // The authority string must match the FileProvider declared for the app,
                        // otherwise getUriForFile throws.
                        fileUri = FileProvider.getUriForFile(getApplicationContext(), "py.com.personal.asteriscopdv", file);
                        nombreImagen = fileUri.getLastPathSegment();
                        //seteamos el intent de la camara
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Gives the camera app read access to the content URI it is asked to write
                        // the photo to.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        startActivityForResult(intent, REQUEST_CODE_IMAGEN);
                    }
                    break;
                case 1:
                    Intent intentGalery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intentGalery, REQUEST_CODE_IMAGEN_GALERIA);
                    break;
                default:
                    break;
            }
        });
        imagenDialog = adb.create();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays empty when the result is cancelled or no image is produced, which skips the
        // gallery refresh at the end.
        String archivo = "";
        //si es la actividad de tomar foto
        if (REQUEST_CODE_IMAGEN == requestCode && Activity.RESULT_OK == resultCode) {
            if (nombreImagen != null && !nombreImagen.isEmpty()) {
                //escalar imagen
                ImageUtils.escalarImagen(nombreImagen, 640, false);
                String rutaImageIdentificador = ImageUtils.getImageReferenciaPath() + File.separator + nombreImagen;
                archivo = rutaImageIdentificador;
                File imgIdentificador = new File(rutaImageIdentificador);

                if (imgIdentificador.exists()) {

                    // nombreImagenGuardada changes only when the photo decodes; on failure the
                    // placeholder is shown and the previous saved image name is kept.
                    if (ImageUtils.decodeFile(imgIdentificador) != null) {
                        nombreImagenGuardada = nombreImagen;
                        imgImagen.setImageBitmap(ImageUtils.decodeFile(imgIdentificador));
                    } else {
                        imgImagen.setImageResource(R.drawable.camera_formulario);
                    }
                }
            }

        } else if (REQUEST_CODE_IMAGEN_GALERIA == requestCode && Activity.RESULT_OK == resultCode) {
            Uri photoUri = data.getData();
            if (photoUri != null) {
                //crear bitmap
                String rutaImagenGuardada = ImageUtils.getRealPathFromURI(this, photoUri);
                // The picked gallery image is saved by ImageUtils as a new file and its returned
                // path is used from here on.
                String rutaImageIdentificador = ImageUtils.guardarImagenGaleria(rutaImagenGuardada, 640, false);
                archivo = rutaImageIdentificador;
                File imgFile = new File(rutaImageIdentificador);
                String[] array = rutaImageIdentificador.split("/");
                //obtener nombre de imagen
                nombreImagenGuardada = array[array.length - 1];
                //crear bitmap
                if (imgFile.exists()) {
                    imgImagen.setImageBitmap(ImageUtils.decodeFile(imgFile));
                }
            }
        }

        if (!archivo.isEmpty()) {
            //invoking service to scan file
            ImageUtils.refreshGallery(getApplicationContext(), archivo);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow finishes without calling setResult, so the caller receives RESULT_CANCELED.
        if (id == android.R.id.home) {
            //pop activity from back stack
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asynctask para realizar el web service de las Referencias
     */
    private class DescargarReferenciasTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            String response = "";
            // The single argument is the reference type code sent as codTipoRef.
            String codTipoRef = params[0];
            try {
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
                jsonRequest.put("version", pu.getVersionApk());
                jsonRequest.put("codTipoRef", codTipoRef);

                StringBuilder urlRest = new StringBuilder("https://ventas.example/app"
                        + "/ventas/activacion/listarreferencias");
                Log.d(TAG, "Conectando con el servidor: " + urlRest.toString());
                response = WebServices.post(urlRest.toString(), jsonRequest.toString());
                Gson gson = new Gson();
                JSONObject jsonObject;
                jsonObject = new JSONObject(response);
                Type founderSetType = new TypeToken<ArrayList<Referencia>>() {
                }.getType();
                // The list is parsed from the "info" field of the response; any network or JSON
                // error is only logged and leaves referencias unchanged, null on a first run.
                referencias = gson.fromJson(jsonObject.getString("info"), founderSetType);
            } catch (Exception e) {
                Log.e(TAG, "Error al obtener la respuesta DescargarReferencias", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Always runs on the UI thread, even after a failed download, so the field is wired
            // with whatever list is available.
            cargarAutoCompleteReferencias();
        }
    }

    private void cargarAutoCompleteReferencias() {
        // An empty list keeps the adapter and the validator loop from working on null.
        if (referencias == null) {
            referencias = new ArrayList<>();
        }
        referenciaAdapter = new ArrayAdapter<>(this, R.layout.autocomplete_layout, referencias);
        referenciasAutocompleteView.setAdapter(referenciaAdapter);

        referenciasAutocompleteView.setOnItemClickListener((parent, arg1, pos, id) -> {
            referenciaSeleccionada = (Referencia) parent.getItemAtPosition(pos);
            Utils.hideKeyboard(ReferenciaActivity.this);
            // Rewrites the field text with the chosen name without reopening the dropdown.
            setReferenciasView();
        });

        referenciasAutocompleteView.setValidator(new AutoCompleteTextView.Validator() {

            @Override
            public CharSequence fixText(CharSequence invalidText) {
                // Returning null makes performValidation replace unmatched text with null, which
                // clears the field.
                return null;
            }

            @Override
            public boolean isValid(CharSequence text) {
                //recorremos todos los elemntos
                for (Referencia referencia : referencias) {
                    if (referencia.getNombre().equalsIgnoreCase(text.toString())) {
                        referenciaSeleccionada = referencia;
                        return true;
                    }
                }
                referenciaSeleccionada = null;
                return false;
            }

        });

        referenciasAutocompleteView.setOnFocusChangeListener((v, hasFocus) -> {
            // Validation runs when the field loses focus, which is when typed text is matched to a
            // reference or cleared.
            if (v.getId() == R.id.autocompleteRef && !hasFocus) {
                ((AutoCompleteTextView) v).performValidation();
            }
        });

        if (referenciasAutocompleteView != null) {
            // Clicking the field opens the full dropdown without typing.
            referenciasAutocompleteView.setOnClickListener(view -> referenciasAutocompleteView.showDropDown());
        }
    }

    //verifica los campos cargados correctamente
    private boolean verificarCampos() {
        // Passes only with non-empty text plus either a selection or an existing reference;
        // personal references also need both name and phone.
        boolean isOk = false;

        //verificar la referencia seleccionada
        if (!TextUtils.isEmpty(referenciasAutocompleteView.getText().toString())
                && (referenciaSeleccionada != null || referenciaDetalle != null)) {
            //verificar el nombre y el telefono ingresado
            if (tipoRef.compareTo("1") == 0) {
                if (!TextUtils.isEmpty(edttxtNombre.getText().toString())
                        && !TextUtils.isEmpty(edttxtTelefono.getText().toString())) {
                    isOk = true;
                } else {
                    isOk = false;
                    Utils.mostrarToast("Los campos Nombre y Teléfono son obligatorios");
                }
            } else {
                isOk = true;
            }
        } else {
            Utils.mostrarToast("Debe seleccionar una referencia");
            isOk = false;
        }
        return isOk;
    }

    private void setReferenciasView() {
        if (referenciaSeleccionada != null) {
            // Removing the adapter while setting the text keeps the text change from running the
            // filter and popping the dropdown open again.
            referenciasAutocompleteView.setAdapter(null);
            referenciasAutocompleteView.setText(referenciaSeleccionada.getNombre());
            referenciasAutocompleteView.setAdapter(referenciaAdapter);
        }
    }

    private void guardarReferencia(boolean isEditable) {

        Intent data = new Intent();

        // A new reference is stored only when a downloaded reference with a code was chosen;
        // otherwise nothing happens and the screen stays open with no message.
        if (referenciaDetalle == null) {
            if (referenciaSeleccionada != null && referenciaSeleccionada.getCodigo() != null) {
                Referencia referenciaResult = new Referencia();
                data.putExtra("ID_LOCAL_REF_GUARDADA",
                        Contract.Referencias.getReferenciaId(referenciaDao.insert(setearCamposReferencia(referenciaResult))));
                data.putExtra("NOMBRE_REF_GUARDADA", referenciaResult.getNombre());

                Utils.mostrarToast("Se agregó nueva Referencia");
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        } else if (isEditable) {

            // Editing updates the passed-in referenciaDetalle in place and returns its existing
            // local id.
            referenciaDao.update(setearCamposReferencia(referenciaDetalle));

            data.putExtra("ID_LOCAL_REF_GUARDADA", referenciaDetalle.getLocalId());
            data.putExtra("NOMBRE_REF_GUARDADA", referenciaDetalle.getNombre());

            Utils.mostrarToast("Se actualizó la Referencia");
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }


    private Referencia setearCamposReferencia(Referencia referencia) {


        UsuarioDao usuarioDao = new UsuarioDao(getContentResolver());
        // Links the reference to the local id of the logged-in user as found by UsuarioDao.
        String usuarioId = usuarioDao.getByMatch(pu.getUsuarioLogueado()).getLocalId();

        referencia.setNombre(referenciasAutocompleteView.getText().toString());
        // Each saved or updated reference gets the sync state "PE" again.
        referencia.setEstadoSincRef("PE");
        referencia.setUsuarioId(usuarioId);
        referencia.setCodTipoRef(tipoRef);

        // Name and phone are written only for personal references; other types keep whatever those
        // fields already held.
        if (tipoRef.compareTo("1") == 0) {
            referencia.setTelefono(edttxtTelefono.getText().toString());
            referencia.setNombreReferenciado(edttxtNombre.getText().toString());
        }

        //si selecciono un elemento de la lista o la referencia anterior tienen un codigo
        if ((referenciaSeleccionada != null && referenciaSeleccionada.getCodigo() != null)) {
            referencia.setCodigo(referenciaSeleccionada.getCodigo());
        } else {
            referencia.setCodigo(referenciaDetalle.getCodigo());
        }

        // May be null for a new reference when no photo was taken or chosen.
        referencia.setNombreImagen(nombreImagenGuardada);

        return referencia;
    }


    private void setImage(String nombre) {

        // A null or empty name leaves the button showing its current image.
        if (nombre != null && !nombre.isEmpty()) {
            String imagePath = ImageUtils.getImageReferenciaPath() + File.separator + nombre;
            File imgFile = new File(imagePath);

            try {
                Bitmap bitmap = ImageUtils.decodeFile(imgFile);
                // A missing or undecodable file shows the not-found icon instead.
                if (bitmap == null) {
                    imgImagen.setImageResource(R.drawable.ic_no_encontrado);
                } else {
                    imgImagen.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
