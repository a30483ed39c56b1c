/*
 * Registers an identity card: the user captures or picks images of its front and back, data is
 * read from them with two document-reader APIs, the user reviews the filled form, and the result
 * is stored locally. The front goes through DocumentReader.showScanner or recognizeImage into
 * completionDoc and matchFace, which keep the front number and show the face image. The back goes
 * through CaptureActivity or a gallery pick into the com.ralnevio.sdk reader; parseoDatos and
 * setCamposCedula then fill the form and keep the back number and the dates. Both readers are
 * initialized from the same raw license resource, checked by verificarLicencia on a worker thread
 * and by onResume through prepareDatabase and init. Saving runs verificarCampos and then guardar,
 * which inserts a Cedula and starts EnviarDatosService.
 */
package py.com.personal.asteriscopdv.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.completions.IDocumentReaderInitCompletion;
import com.ralnevio.documentreader.api.completions.IDocumentReaderPrepareCompletion;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.documentreader.api.results.DocumentReaderScenario;
import com.ralnevio.sdk.CaptureActivity;
import com.ralnevio.sdk.results.TextField;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.daos.CedulaDao;
import py.com.personal.asteriscopdv.daos.UsuarioDao;
import py.com.personal.asteriscopdv.dialogs.DatePickerDialog;
import py.com.personal.asteriscopdv.models.Cedula;
import py.com.personal.asteriscopdv.services.EnviarDatosService;
import py.com.personal.asteriscopdv.utils.DateUtils;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.ImageUtils;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;

/**
 * Implements DatePickerDialog.OnCompleteListener so the date picker fragment can hand the chosen
 * date text back through onComplete, which writes it into whichever date field esNacimiento points
 * at.
 */
public class CedulaNuevaActivity extends AppCompatActivity implements DatePickerDialog.OnCompleteListener
{
    private static final String TAG = CedulaNuevaActivity.class.getSimpleName();

    /**
     * Bundle keys used by onSaveInstanceState and onCreate to keep the four image file names when
     * the activity is recreated.
     */
    private final String KEY_FRENTE_GUARDADO = "frente_guardado";
    private final String KEY_DORSO_GUARDADO = "dorso_guardado";
    private final String KEY_FRENTE = "frente";
    private final String KEY_DORSO = "dorso";

    private ImageView imagenFrente;
    private ImageView imagenDorso;
    private EditText edtxtNroDoc;
    private EditText edtxtFechaNac;
    private RadioGroup radioGroupSexo;
    private EditText edtxtFechaExp;
    private EditText edtxtNacionalidad;
    private EditText edtxtNombres;
    private EditText edtxtApellidos;

    private AlertDialog imagenDialog;
    private AlertDialog alertAdvertenciaDialog;

    private LinearLayout contenedorPadre;

    /**
     * Names reserved for a capture in progress; they are copied into the nombreImagenGuardada
     * fields only once an image for that side is accepted.
     */
    private String nombreImagenFrente;
    private String nombreImagenDorso;

    /**
     * Set by the date fields' listeners before the picker opens, so onComplete knows whether the
     * result belongs to the birth date or to the expiry date.
     */
    private boolean esNacimiento;

    /**
     * Holds the FileProvider URI of the most recently created picture file. Both nombreFoto and
     * the image dialog overwrite it, so its last path segment always refers to the latest file
     * made.
     */
    private Uri fileUri;
    private CedulaDao cedulaDao = null;

    private String sexo;
    /**
     * Records which image view opened the image dialog: true for the front, false for the back.
     * The dialog's handler branches on it to choose the scanner or the request code.
     */
    private Boolean botonFrente = false;
    /**
     * Filled by setCamposCedula from text field type 26 of the com.ralnevio.sdk reader, and stored
     * with the Cedula in guardar. It is null when that field is missing.
     */
    public String codigoNacionalidad;

    /**
     * Names of the accepted front and back images. verificarCampos requires both to be non-empty;
     * they are reset to null whenever a scan of that side fails.
     */
    private String nombreImagenGuardadaFrente;
    private String nombreImagenGuardadaDorso;

    private PreferenceUtils pu = new PreferenceUtils();
    private ScrollView sv;

    /**
     * Static, so a successful license check lasts across instances of this activity within the
     * process, and onCreate skips verificarLicencia once it is true.
     */
    private static boolean isLicenseOk = false;

    /**
     * Progress dialog shown while verificarLicencia runs; the receiver only takes the license
     * result while this dialog is still showing.
     */
    private ProgressDialog progressLicencia;

    private static final int REQUEST_CODE_FRENTE = 20;
    private static final int REQUEST_CODE_DORSO = 21;
    private static final int REQUEST_CODE_GALERIA_FRENTE = 22;
    private static final int REQUEST_CODE_GALERIA_DORSO = 23;
    public Dialog loadingDialog;

    /**
     * Document numbers read from the front (matchFace) and from the back (setCamposCedula).
     * compareCedulaValue needs both to be present before the card can be saved.
     */
    private String numeroCedulaFrente;
    private String numeroCedulaDorso;

    /**
     * Birth and expiry dates in dd/MM/yyyy, set only from the back scan in setCamposCedula.
     * Picking a date by hand changes the text fields but not these, and verificarCampos checks
     * these values.
     */
    public String fechaNacimiento;
    public String fechaVencimiento;

    public ListView scenarioLv;
    /**
     * Index of the highlighted scenario. It is shared with ScenarioAdapter.getView, which paints
     * that row gray.
     */
    public int selectedPosition;

    /**
     * Receives the local broadcast sent by verificarLicencia. If the license dialog is still up,
     * it closes the dialog and stores the LICENCIA extra (false when absent) in isLicenseOk. The
     * receiver is registered in onStart and unregistered in onStop.
     */
    private final BroadcastReceiver estadoLicencia = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null && intent.getExtras() != null)
            {
                if (progressLicencia != null && progressLicencia.isShowing())
                {
                    progressLicencia.dismiss();
                    isLicenseOk = intent.getBooleanExtra("LICENCIA", false);
                }
            }
        }
    };

    /**
     * Callback for the front scan, whether started by showScanner or by recognizeImage. Following
     * the action codes listed below, only a completed scan with results leads on to matchFace;
     * cancel and error just show a toast.
     */
    private IDocumentReaderCompletion completionDoc = new IDocumentReaderCompletion()
    {
        @Override
        public void onCompleted(int action, DocumentReaderResults documentReaderResults, Throwable error)
        {
            // 1: escaneo completado, 2: cancelado, 3: error
            if (action == 1)
            {

                //Hide dialog
                if (loadingDialog != null)
                    if (loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                    }

                if (documentReaderResults != null)
                {
                    // When the results carry a graphic field of type 201, the results go on to
                    // matchFace; otherwise the front image is reset to the camera placeholder and
                    // the saved front name is cleared, so verificarCampos will reject saving.
                    Bitmap frente = documentReaderResults.getGraphicFieldImageByType(201);
                    if (frente != null)
                    {
                        try
                        {
                            matchFace(documentReaderResults, frente);
                        } catch (ParseException e)
                        {
                            e.printStackTrace();
                        }
                    } else
                    {
                        Utils.mostrarToast("No se pudo realizar el scaneo de la Imagen");
                        imagenFrente.setImageResource(R.drawable.camera_formulario);
                        nombreImagenGuardadaFrente = null;
                    }
                }


            } else if (action == 2)
            {
                Utils.mostrarToast("Escaneo cancelado");
            } else if (action == 3)
            {
                Utils.mostrarToast("Error:" + error);
            }
        }
    };


    /**
     * Sets up the toolbar, starts the license check only when no earlier check succeeded, builds
     * the image choice dialog, binds views and fonts, and then restores the image names from a
     * saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nueva_cedula);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        FontUtils.setearFuente(CedulaNuevaActivity.this, Utils.getToolbarTitleView(this, toolbar), 1);
        setTitle(getResources().getString(R.string.imagen_dialogo));
        if (!isLicenseOk)
        {
            verificarLicencia();
        }
        initDialogs();
        setViews();
        setFonts();
        if (savedInstanceState != null)
        {
            nombreImagenGuardadaFrente = savedInstanceState.getString(KEY_FRENTE_GUARDADO, "");
            nombreImagenGuardadaDorso = savedInstanceState.getString(KEY_DORSO_GUARDADO, "");
            nombreImagenFrente = savedInstanceState.getString(KEY_FRENTE, "");
            nombreImagenDorso = savedInstanceState.getString(KEY_DORSO, "");
            // Redraws both thumbnails from the saved file names. An empty name leaves that image
            // view untouched.
            setImage(savedInstanceState.getString(KEY_FRENTE_GUARDADO, ""), savedInstanceState.getString(KEY_DORSO_GUARDADO, ""));
        }
    }

    /**
     * Runs on every resume. If the DocumentReader is already ready, only the scenario list is
     * rebuilt. Otherwise a blocking dialog shows the database download progress, and init runs
     * after preparation finishes, which calls successfulInit on success.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        Utils.hideKeyboard(this);
        if (DocumentReader.Instance().getDocumentReaderIsReady())
        {
            successfulInit();
        } else
        {
            Dialog initDialog = showDialog("Verificando Licencia...");

            prepareDatabase(this, new IDocumentReaderPrepareCompletion()
            {
                @Override
                public void onPrepareProgressChanged(int progress)
                {
                    initDialog.setTitle("Descargando Base de Datos: " + progress + "%");
                }

                @Override
                public void onPrepareCompleted(boolean status, Throwable error)
                {
                    // init is called whether or not preparation succeeded. The status of
                    // preparation is not checked here, so a failure surfaces only through init's
                    // own result.
                    init(CedulaNuevaActivity.this, (successful, error1) ->
                    {
                        if (initDialog.isShowing())
                            initDialog.dismiss();
                        if (!successful)
                            Utils.mostrarToast("Inicializacion fallida:" + error1);
                    });
                }
            });
        }
    }

    /**
     * Builds and shows a non-cancelable dialog with the given title and a simple layout. The
     * caller must dismiss the returned dialog itself.
     */
    private AlertDialog showDialog(String mensaje)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.simple_dialog, null);
        builder.setTitle(mensaje);
        builder.setView(view);
        builder.setCancelable(false);

        return builder.show();

    }

    /**
     * Asks DocumentReader to prepare the "Full" database and passes progress and completion
     * straight through to the given callback.
     */
    public void prepareDatabase(Context context, IDocumentReaderPrepareCompletion completion)
    {
        DocumentReader.Instance().prepareDatabase(context, "Full",
                 new IDocumentReaderPrepareCompletion()
                 {
                     @Override
                     public void onPrepareProgressChanged(int progress)
                     {
                         completion.onPrepareProgressChanged(progress);
                     }

                     @Override
                     public void onPrepareCompleted(boolean status, Throwable error)
                     {
                         completion.onPrepareCompleted(status, error);
                     }
                 }
        );
    }

    /**
     * Reads the license bytes from the raw resource and initializes the DocumentReader
     * asynchronously. It also initializes the com.ralnevio.sdk reader synchronously with the same
     * bytes. Any exception is only printed, so the completion callback may then never be invoked.
     */
    public void init(Context context, IDocumentReaderInitCompletion completion)
    {
        try
        {
            InputStream licInput = getResources().openRawResource(R.raw.regula);
            byte[] licence = null;
            licence = new byte[licInput.available()];
            licInput.read(licence);

            // The same license bytes initialize both readers: the newer API here for the front
            // scan and com.ralnevio.sdk below for the back capture and MRZ processing.
            DocumentReader.Instance().initializeReader(context, licence, (success, error) ->
            {
                DocumentReader.Instance().customization().edit()
                        .setShowResultStatusMessages(true)
                        .setShowStatusMessages(true);

                // Turns on motion control for video capture; apply() commits this editor's
                // changes.
                DocumentReader.Instance().functionality().edit()
                        .setVideoCaptureMotionControl(true)
                        .apply();
                // On success the scenario list is filled before the caller's completion runs, so
                // the caller's dialog is dismissed after the list is ready.
                if (success)
                {
                    successfulInit();
                }
                completion.onInitCompleted(success, error);
            });

            com.ralnevio.sdk.DocumentReader.Instance().Init(this, licence);//Inicializo SDK Regula

            licInput.close();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Registers the license receiver before the worker thread in verificarLicencia can send its
     * broadcast; onStop removes it.
     */
    @Override
    protected void onStart()
    {
        LocalBroadcastManager.getInstance(this).registerReceiver(estadoLicencia,
                new IntentFilter("py.personal.com.asteriscopdv.BROADCAST_LICENCIA"));
        super.onStart();
    }

    /**
     * Binds views, creates the CedulaDao and attaches every input listener. The image dialog must
     * already exist because the front image's click shows it.
     */
    private void setViews()
    {
        cedulaDao = new CedulaDao(getContentResolver());
        sv = (ScrollView) findViewById(R.id.sv);
        scenarioLv = findViewById(R.id.scenariosList);
        imagenFrente = (ImageView) findViewById(R.id.frente_imagen);
        imagenDorso = (ImageView) findViewById(R.id.dorso_imagen);
        edtxtNroDoc = (EditText) findViewById(R.id.txtNroDoc);
        edtxtFechaNac = (EditText) findViewById(R.id.txtFechaNac);
        radioGroupSexo = (RadioGroup) findViewById(R.id.radiogroup_sexo);
        edtxtFechaExp = (EditText) findViewById(R.id.txtFechaExp);
        edtxtNacionalidad = (EditText) findViewById(R.id.txtNacionalidad);
        edtxtNombres = (EditText) findViewById(R.id.txtNombres);
        edtxtApellidos = (EditText) findViewById(R.id.txtApellidos);

        contenedorPadre = findViewById(R.id.contenedor_nueva_cedula);

        // The date fields take no typed input (TYPE_NULL). The focus listener covers the tap that
        // first gives the field focus, and the click listener covers later taps while it already
        // has focus; both open the picker for their own field.
        edtxtFechaNac.setOnFocusChangeListener((view, b) ->
        {
            if (b)
            {
                esNacimiento = true;
                showDatePicker(edtxtFechaNac);
            }
        });

        edtxtFechaNac.setInputType(InputType.TYPE_NULL);
        edtxtFechaNac.setOnClickListener(view ->
        {
            esNacimiento = true;
            showDatePicker(edtxtFechaNac);
        });

        edtxtFechaExp.setOnFocusChangeListener((view, b) ->
        {
            if (b)
            {
                esNacimiento = false;
                showDatePicker(edtxtFechaExp);
            }
        });

        edtxtFechaExp.setInputType(InputType.TYPE_NULL);
        edtxtFechaExp.setOnClickListener(view ->
        {
            esNacimiento = false;
            showDatePicker(edtxtFechaExp);
        });

        // The chosen sex is the radio button's visible text. Clearing the container's focus stops
        // a date field from keeping focus and reopening its picker.
        radioGroupSexo.setOnCheckedChangeListener((radioGroup, i) ->
        {

            contenedorPadre.clearFocus();
            RadioButton radioButton = (RadioButton) radioGroupSexo.findViewById(i);
            if (radioButton != null)
            {
                sexo = radioButton.getText().toString();
            }
        });

        // The front goes straight to the image choices. The back first shows a warning dialog,
        // whose Aceptar button opens the same choices; the isShowing check avoids stacking
        // warnings on repeated taps.
        imagenFrente.setOnClickListener(view ->
        {
            botonFrente = true;
            imagenDialog.show();
        });

        imagenDorso.setOnClickListener(view ->
        {
            botonFrente = false;
            if (alertAdvertenciaDialog == null || !alertAdvertenciaDialog.isShowing())
            {
                mostrarAdvertenciaEscaneo();
            }
        });

        // Reformats the document number on every edit: dots are removed, commas become dots, and
        // the text is run through Utils.formatStringAsCurrency. If any step throws, the field is
        // emptied and a toast explains that the number could not be read.
        edtxtNroDoc.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable editable)
            {
                boolean resultado = true;
                try
                {
                    if (!editable.toString().isEmpty())
                    {
                        String formateado = editable.toString();
                        formateado = formateado.replaceAll("\\.", "");
                        formateado = formateado.replace(",", ".");
                        formateado = formateado.toString();
                        formateado = Utils.formatStringAsCurrency(formateado);
                        // setText would call afterTextChanged again and loop, so the watcher
                        // detaches itself while writing the formatted text. It then moves the
                        // cursor to the end and reattaches.
                        edtxtNroDoc.removeTextChangedListener(this);
                        edtxtNroDoc.setText(formateado);
                        edtxtNroDoc.setSelection(formateado.length());
                        edtxtNroDoc.addTextChangedListener(this);
                    }
                } catch (Exception ex)
                {
                    resultado = false;
                    Utils.imprimirError(TAG, ex);
                }
                if (!resultado)
                {
                    edtxtNroDoc.setText("");
                    Utils.mostrarToast("No se pudo leer correctamente el número de cédula");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }
        });

        // The Save button and the toolbar save action run the same sequence. A ParseException from
        // the date checks is only printed, so nothing is saved in that case.
        findViewById(R.id.boton_guardar).setOnClickListener(view ->
        {
            MyApplication.getInstance().trackEvent("Cedula", "BotonGuardarCedula");
            try
            {
                if (verificarCampos())
                {
                    guardar();
                }
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns true only when both numbers are non-empty and equal ignoring case. When either is
     * null or empty it returns false silently; a toast appears only when both exist and differ,
     * e.g. "1234567" versus "1234568".
     */
    public boolean compareCedulaValue(String numberFrente, String numberDorso)
    {
        boolean result = false;
        if (numberFrente != null && numberDorso != null)
        {
            if (!numberFrente.isEmpty() && !numberDorso.isEmpty())
            {
                if (numberFrente.equalsIgnoreCase(numberDorso))
                {
                    result = true;
                } else
                {

                    Utils.mostrarToast("Cedúla no Coincide");
                    result = false;
                }

            }
        }
        return result;
    }

    /**
     * Lists the available scenarios whose whole name matches the regex "Ocr" (String.matches needs
     * the full name to match). If no scenario is saved, the first listed one becomes the current
     * scenario. The list then shows it highlighted, and tapping a row changes
     * processParams().scenario.
     */
    public void successfulInit()
    {
        String savedScenario = DocumentReader.Instance().processParams().scenario;
        List<String> scenarioNames = new ArrayList<>();
        for (DocumentReaderScenario scenario : DocumentReader.Instance().availableScenarios)
            if (scenario.name.matches("Ocr"))
                scenarioNames.add(scenario.name);

        if (savedScenario == null || savedScenario.isEmpty()){
            savedScenario = scenarioNames.get(0);
            DocumentReader.Instance().processParams().scenario = savedScenario;
        }

            final ScenarioAdapter adapter = new ScenarioAdapter(this, android.R.layout.simple_list_item_1, scenarioNames);
            selectedPosition = 0;
            try{
                // ArrayAdapter.getPosition returns -1 when the saved scenario is not in the
                // filtered list, and in that case no row is highlighted.
                selectedPosition = adapter.getPosition(savedScenario);
            }catch (Exception e){
                e.printStackTrace();
            }

            scenarioLv.setAdapter(adapter);
            scenarioLv.setSelection(selectedPosition);

            // notifyDataSetChanged makes the adapter redraw, so the gray highlight moves to the
            // newly selected row.
            scenarioLv.setOnItemClickListener((parent, view, position, id) ->
            {
                DocumentReader.Instance().processParams().scenario = adapter.getItem(position);
                selectedPosition = position;
                adapter.notifyDataSetChanged();
            });


    }

    /**
     * Creates a new picture file, points fileUri at it and records its last path segment as the
     * front or back name; any side other than "frente" is treated as the back. Returns "" and
     * changes nothing when no file could be created.
     */
    private String nombreFoto(String lado)
    {
        String fileName = "";
        File pictureFile = null;
        pictureFile = ImageUtils.getNewOutputMediaFileCedula();
        if (pictureFile != null)
        {
            fileUri = FileProvider.getUriForFile(this,
                    "py.com.personal.asteriscopdv", pictureFile);

            if (lado.equalsIgnoreCase("frente"))
            {
                nombreImagenFrente = fileUri.getLastPathSegment();
                fileName = nombreImagenFrente;
            } else
            {
                nombreImagenDorso = fileUri.getLastPathSegment();
                fileName = nombreImagenDorso;
            }
        }

        return fileName;
    }

    /**
     * Handles a completed front scan. Text field type 2 becomes numeroCedulaFrente and is compared
     * with the back number; graphic field type 207 is shown as the front thumbnail. A missing text
     * field or a missing image clears the saved front name, which blocks saving until the front is
     * scanned again.
     */
    private void matchFace(DocumentReaderResults results, Bitmap one)  throws ParseException{
        loadingDialog = Utils.crearDialogoProgress(this, "Procesando datos...");
        loadingDialog.show();
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();

        if (results != null)
        {
            //Parsear el nro de cedula desde el scaneo del frente
            if(results.getTextFieldValueByType(2) == null){
                Utils.mostrarToast("No se pudo escanear cédula, vuelva a intentar");
                imagenFrente.setImageResource(R.drawable.camera_formulario);
                nombreImagenGuardadaFrente = null;
            }else{
                numeroCedulaFrente = results.getTextFieldValueByType(2);
                Bitmap faceId = results.getGraphicFieldImageByType(207);

                //Compara el nro de cedula en el frente y dorso de la cedula
                compareCedulaValue(numeroCedulaFrente, numeroCedulaDorso);


                if (faceId != null)
                {
                    // Scales the image to a height of 480 while keeping its aspect ratio. For
                    // example, a 300x400 image has a ratio of 0.75 and becomes 360x480;
                    // ImageUtils.escalarImagen then receives it with 640 and the saved front name.
                    int height = 480;
                    double razon = faceId.getWidth() / (double) faceId.getHeight();
                    double x = razon * height;
                    Bitmap imagen = Bitmap.createScaledBitmap(faceId, (int) x, height, false);
                    imagenFrente.setImageBitmap(ImageUtils.escalarImagen(imagen, 640, nombreImagenGuardadaFrente, 0));
                } else
                {
                    Utils.mostrarToast("No se pudo escanear cédula, vuelva a intentar");
                    imagenFrente.setImageResource(R.drawable.camera_formulario);
                    nombreImagenGuardadaFrente = null;
                }
            }

        } else
        {
            Utils.mostrarToast("Ocurrió un error al obtener los datos de la cédula");
            nombreImagenGuardadaFrente = null;
        }
    }

    /**
     * Applies font style 0 to every label and input field of the form.
     */
    private void setFonts()
    {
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

        FontUtils.setearFuente(this, edtxtNroDoc, 0);
        FontUtils.setearFuente(this, edtxtFechaNac, 0);
        FontUtils.setearFuente(this, edtxtNacionalidad, 0);
        FontUtils.setearFuente(this, edtxtFechaExp, 0);
        FontUtils.setearFuente(this, edtxtNombres, 0);
        FontUtils.setearFuente(this, edtxtApellidos, 0);
    }

    /**
     * Builds the dialog that offers taking a photo (item 0) or choosing from the gallery (item 1).
     * botonFrente, set by whichever image was tapped, decides the side.
     */
    private void initDialogs()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(CedulaNuevaActivity.this);
        builder.setTitle(R.string.imagen_dialogo)
                .setItems(R.array.imagen_items, (dialog, which) ->
                {
                    File pictureFile = null;
                    switch (which)
                    {
                        case 0: //Tomar Foto
                            pictureFile = ImageUtils.getNewOutputMediaFileCedula();
                            if (pictureFile != null)
                            {
                                fileUri = FileProvider.getUriForFile(getApplicationContext(),
                                        "py.com.personal.asteriscopdv", pictureFile);

                                // The front opens the DocumentReader scanner, whose result arrives
                                // in completionDoc. The back needs isLicenseOk and starts
                                // CaptureActivity, whose result comes back through
                                // onActivityResult with REQUEST_CODE_DORSO.
                                if (botonFrente)
                                {
                                    // nombreFoto creates a second file, so fileUri and the saved
                                    // front name both refer to that newer file rather than the one
                                    // created just above.
                                    nombreImagenGuardadaFrente = nombreFoto("frente");
                                    DocumentReader.Instance().showScanner(CedulaNuevaActivity.this, completionDoc);
                                } else
                                {
                                    if(isLicenseOk) {
                                        Intent intent = new Intent(CedulaNuevaActivity.this, CaptureActivity.class);
                                        nombreImagenDorso = fileUri.getLastPathSegment();
                                        startActivityForResult(intent, REQUEST_CODE_DORSO);
                                    }
                                    else {
                                        Utils.mostrarToast("No se pudo verificar la licencia para escaneo de cédulas");
                                    }
                                }
                            }
                            break;
                        // The gallery pick uses a separate request code per side. Only the back
                        // request restricts the type to images.
                        case 1: //Elegir desde galeria
                            Intent takePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            if (botonFrente){
                                startActivityForResult(takePictureIntent, REQUEST_CODE_GALERIA_FRENTE);
                            } else{
                                takePictureIntent.setType("image/*");
                                startActivityForResult(takePictureIntent, REQUEST_CODE_GALERIA_DORSO);
                            }
                            break;
                        default:
                            break;
                    }
                });
        imagenDialog = builder.create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cedula, menu);
        return true;
    }

    /**
     * Recreates the warning dialog on every call. Touching outside does not close it, and its
     * single button leads to the image choices.
     */
    private void mostrarAdvertenciaEscaneo()
    {
        alertAdvertenciaDialog = new AlertDialog.Builder(this).create();
        alertAdvertenciaDialog.setTitle(R.string.dialog_advertencia_title);
        alertAdvertenciaDialog.setIcon(R.drawable.ic_atencion);
        alertAdvertenciaDialog.setMessage(getResources().getString(R.string.dialog_advertencia_content));
        alertAdvertenciaDialog.setCanceledOnTouchOutside(false);
        alertAdvertenciaDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", (dialogInterface, i) ->
        {
            dialogInterface.dismiss();
            imagenDialog.show();
        });
        alertAdvertenciaDialog.show();
    }

    /**
     * Hides the keyboard and opens the date picker fragment, passing the field's current text as
     * "dateAsText".
     */
    private void showDatePicker(EditText editText)
    {
        Utils.hideKeyboard(CedulaNuevaActivity.this);
        DialogFragment newFragment = new DatePickerDialog();
        Bundle args = new Bundle();
        args.putString("dateAsText", editText.getText().toString());
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(), "DatePicker");
    }

    /**
     * Writes the picked date into the birth field when esNacimiento is set, and clears the flag
     * afterwards; otherwise the date goes to the expiry field.
     */
    @Override
    public void onComplete(String valor)
    {
        if (esNacimiento)
        {
            edtxtFechaNac.setText(valor);
            esNacimiento = false;
        } else
        {
            edtxtFechaExp.setText(valor);
        }
    }

    /**
     * Converts a yyMMdd value to dd/MM/yyyy. It returns "" and shows a toast naming the kind of
     * date when parsing fails, and callers store that "" as well.
     */
    private String parseoFecha(String dato, String tipo)
    {
        String finalDate = "";
        SimpleDateFormat spf = new SimpleDateFormat("yyMMdd");
        Date newDate;

        boolean resultado = true;
        try
        {
            newDate = spf.parse(dato);
            // A birth date cannot lie in the future, so such a two-digit year is a century earlier.
            if ("nacimiento".equals(tipo) && newDate != null && newDate.after(new Date())) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(newDate);
                cal.add(Calendar.YEAR, -100);
                newDate = cal.getTime();
            }
            // SimpleDateFormat places a two-digit year within 80 years before and 20 after now. A
            // birth year that lands up to 20 years ahead therefore parses into the future and is
            // moved back 100 years, becoming 80 to 100 years ago.
            spf = new SimpleDateFormat("dd/MM/yyyy");
            finalDate = spf.format(newDate);
        } catch (ParseException e)
        {
            resultado = false;
            Utils.imprimirError(TAG, e);
        }
        if (!resultado)
        {
            Utils.mostrarToast("No se pudo obtener fecha de " + tipo);
        }
        return finalDate;
    }

    /**
     * Saves only the four image names; the form fields rely on the platform's own view state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_FRENTE_GUARDADO, nombreImagenGuardadaFrente);
        outState.putString(KEY_DORSO_GUARDADO, nombreImagenGuardadaDorso);
        outState.putString(KEY_FRENTE, nombreImagenFrente);
        outState.putString(KEY_DORSO, nombreImagenDorso);
    }

    /**
     * The home button closes the activity. The save action validates and saves the same way as the
     * form button, and then falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            finish();
            return true;
        } else if (id == R.id.action_guardar)
        {
            MyApplication.getInstance().trackEvent("Cedula", "BotonGuardarCedula");
            try
            {
                if (verificarCampos())
                {
                    guardar();
                }
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the rules in a fixed order and stops at the first failure with its own toast: both
     * images present, front and back numbers equal, expiry not past per Utils.esFechaVencida, age
     * of at least 18, and a non-empty document number. A ParseException from esMayordeEdad, e.g.
     * when fechaNacimiento is "", reaches the caller.
     */
    private boolean verificarCampos() throws ParseException {

        if(nombreImagenGuardadaFrente == null || nombreImagenGuardadaFrente.isEmpty()) {
            Utils.mostrarToast("La imagen del frente es requerida");
            return false;
        }
        if(nombreImagenGuardadaDorso == null || nombreImagenGuardadaDorso.isEmpty()) {
            Utils.mostrarToast("La imagen del dorso es requerida");
            return false;
        }

        if (!compareCedulaValue(numeroCedulaFrente, numeroCedulaDorso)){
            Utils.mostrarToast("Verificar dorso y frente de la Cédula");
            return false;
        }

        if(Utils.esFechaVencida(fechaVencimiento, true)){
            Utils.mostrarToast("Se han superado los "+pu.getDiasPostVencimiento()+" días de vencimiento de la cédula");
            return false;
        }

        if(!esMayordeEdad(fechaNacimiento)){
            Utils.mostrarToast("No cumple con los requisitos de edad mínima");
            return false;
        }

        if(edtxtNroDoc.getText().toString().length() == 0) {
            Utils.mostrarToast("El número de cédula es requerido");
            // Scrolls the form to the bottom and focuses the number field so the user sees which
            // field is missing.
            sv.scrollTo(0, sv.getBottom());
            edtxtNroDoc.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Builds a Cedula from the form and the image names and links it to the local id of the
     * logged-in user. It marks the record as not sent, with image state "P" and sync state "PE",
     * inserts it, starts EnviarDatosService and closes the activity.
     */
    private void guardar()
    {
        Cedula cedula = new Cedula();
        PreferenceUtils preferenceUtils = new PreferenceUtils();
        UsuarioDao udao = new UsuarioDao(getContentResolver());
        String usuarioMobile = udao.getByMatch(preferenceUtils.getUsuarioLogueado()).getLocalId();

        // Removes the dots added by the number watcher so the stored number has digits only, e.g.
        // "1.234.567" becomes "1234567".
        cedula.setCedula(edtxtNroDoc.getText().toString().replaceAll("\\.", ""));
        cedula.setNombreFrente(nombreImagenGuardadaFrente);
        cedula.setNombreDorso(nombreImagenGuardadaDorso);
        cedula.setFechaCreacion(DateUtils.fechaCompletaATexto(new Date()));
        cedula.setEnviado("false");
        cedula.setEstadoImagen("P");
        cedula.setEstadoSincronizacion("PE");
        cedula.setUsuarioMobile(usuarioMobile);
        cedula.setNombres(edtxtNombres.getText().toString());
        cedula.setApellidos(edtxtApellidos.getText().toString());
        cedula.setSexo(sexo);
        cedula.setNacionalidad(edtxtNacionalidad.getText().toString());
        cedula.setFechaNacimiento(edtxtFechaNac.getText().toString());
        cedula.setFechaExpiracion(edtxtFechaExp.getText().toString());
        cedula.setCodigoNacionalidad(codigoNacionalidad);


        cedulaDao.insert(cedula);
        Intent intent = new Intent(getApplicationContext(), EnviarDatosService.class);
        startService(intent);
        finish();
    }

    /**
     * Sends each returned picture to the right side and reader. When ruta ends up non-empty, only
     * in the front branches, the gallery is refreshed with that path at the end. Any other request
     * code, and any cancelled or data-less result, shows a retry toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        String ruta = "";
        if (REQUEST_CODE_FRENTE == requestCode && resultCode == Activity.RESULT_OK)
        {
            // Scales the file named by nombreImagenFrente and accepts it as the saved front only
            // when the scaled file decodes to a bitmap.
            if (nombreImagenFrente != null && !nombreImagenFrente.isEmpty())
            {
                ImageUtils.escalarImagen(nombreImagenFrente, 640, true);
                ruta = ImageUtils.getImageCedulaPath() + File.separator + nombreImagenFrente;
                File imgFile = new File(ruta);
                if (imgFile.exists())
                {
                    if (ImageUtils.decodeFile(imgFile) != null)
                    {
                        nombreImagenGuardadaFrente = nombreImagenFrente;
                        imagenFrente.setImageBitmap(ImageUtils.decodeFile(imgFile));
                    } else
                        imagenFrente.setImageResource(R.drawable.camera_formulario);
                }
            }
        } else if (REQUEST_CODE_DORSO == requestCode && resultCode == Activity.RESULT_OK)
        {
            // The back capture result is not taken from the Intent; parseoDatos reads the source
            // image and fields that CaptureActivity left in the com.ralnevio.sdk reader.
            if (nombreImagenDorso != null && !nombreImagenDorso.isEmpty())
            {
                parseoDatos(false, null);
            }
        } else if (REQUEST_CODE_GALERIA_FRENTE == requestCode && resultCode == Activity.RESULT_OK && data != null)
        {
            Uri selectedImageUri = data.getData();
            if (selectedImageUri != null)
            {
                ruta = ImageUtils.getRealPathFromURI(this, selectedImageUri);
                if (ruta != null && !ruta.isEmpty())
                {
                    // recognizeImage reports through completionDoc, so matchFace may run later.
                    // Meanwhile a 640-scaled copy is saved, and its name becomes the saved front
                    // image.
                    Bitmap myBitmap = getBitmap(selectedImageUri);
                    DocumentReader.Instance().recognizeImage(myBitmap, completionDoc);
                    ruta = ImageUtils.guardarImagenGaleria(ruta, 640, true);
                    File imgFile = new File(ruta);
                    // The saved name is the last segment of the stored path, e.g.
                    // "dir/cedula/img1.jpg" gives "img1.jpg".
                    String[] nombre = ruta.split("/");
                    nombreImagenGuardadaFrente = nombre[nombre.length - 1];
                } else
                {
                    Utils.mostrarToast("No se pudo obtener la imagen, vuelva a intentar");
                }
            }
        } else if (REQUEST_CODE_GALERIA_DORSO == requestCode && resultCode == Activity.RESULT_OK && data != null)
        {
            Uri selectedImageUri = data.getData();
            if (selectedImageUri != null)
            {
                Bitmap myBitmap = null;
                try {
                    myBitmap = getBitmap(selectedImageUri);
                    if(myBitmap != null) {
                        // Only a processBitmap result of 8 leads on to parsing. Any other result,
                        // a null bitmap or an OutOfMemoryError shows a toast, resets the back
                        // image and clears the form fields.
                        int result = com.ralnevio.sdk.DocumentReader.Instance().processBitmap(myBitmap);

                        if(result == 8) {
                            parseoDatos(true, selectedImageUri);
                        }
                        else {
                            Utils.mostrarToast(getString(R.string.mrz_no_encontrado));
                            nombreImagenGuardadaDorso = null;
                            imagenDorso.setImageResource(R.drawable.camera_formulario);
                            limpiarDatos();
                        }
                    }
                    else {
                        Utils.mostrarToast("No se pudo procesar la imagen, vuelva a intentar");
                        nombreImagenGuardadaDorso = null;
                        imagenDorso.setImageResource(R.drawable.camera_formulario);
                        limpiarDatos();
                    }
                } catch (OutOfMemoryError e) {
                    Utils.mostrarToast(getString(R.string.oome_mrz));
                    Log.e(TAG, "Out of Memory Error @onActivityResult: "+ e.getMessage());
                    nombreImagenGuardadaDorso = null;
                    limpiarDatos();
                    imagenDorso.setImageResource(R.drawable.camera_formulario);
                }
            }

        } else
        {
            Utils.mostrarToast("No se pudo obtener la imagen, por favor vuelva a intentar");
        }
        if (ruta != null && !ruta.isEmpty())
        {
            ImageUtils.refreshGallery(getApplicationContext(), ruta);
        }

    }

    /**
     * Decodes an image URI in two passes: first only the bounds, to pick a sample size, then the
     * pixels. The stream is reopened because the first decode consumes it.
     */
    private Bitmap getBitmap(Uri filePath){
        ContentResolver cr = getContentResolver();
        InputStream fileInputStream = null;
        Bitmap bitmap = null;

        try {
            fileInputStream = cr.openInputStream(filePath);
        } catch (FileNotFoundException e) {
            Utils.imprimirError(TAG, e);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(fileInputStream, null, options);

        try {
            fileInputStream = cr.openInputStream(filePath);
        } catch (FileNotFoundException e) {
            Utils.imprimirError(TAG, e);
        }

        options.inSampleSize = calculateInSampleSize(options); // Reducimos la imagen para ahorrar memoria

        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;

        bitmap = BitmapFactory.decodeStream(fileInputStream, null, options);

        return bitmap;
    }

    /**
     * Picks a power-of-two sample size from the bounds read in the first pass. For a 4000x3000
     * image, the halves are 2000 and 1500; the size doubles to 2 and then 4, and stops when
     * 1500/4=375 is no longer above 480. The image then decodes at about 1000x750. Images no
     * larger than 640x480 keep size 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > 480 || width > 640)
        {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > 480 && (halfWidth / inSampleSize) > 640)
            {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Fills the back image and the form after a successful read. The camera branch shows the
     * reader's source image, saved under nombreImagenDorso. The gallery branch stores a 640-scaled
     * copy of the picked file and fills the form only when that copy exists. An OutOfMemoryError
     * is caught here and only resets the image.
     */
    private void parseoDatos(boolean esGaleria, Uri path) throws OutOfMemoryError
    {
        Bitmap myBitmap = null;

        try {
            if (!esGaleria) {
                // A null source image leaves nombreImagenGuardadaDorso unchanged, so an earlier
                // accepted back image still counts for verificarCampos.
                myBitmap = com.ralnevio.sdk.DocumentReader.Instance().getSourceImage();
                if (myBitmap != null) {
                    nombreImagenGuardadaDorso = nombreImagenDorso;
                    imagenDorso.setImageBitmap(ImageUtils.escalarImagen(myBitmap, 640, nombreImagenGuardadaDorso, 0));
                    setCamposCedula();
                } else {
                    Utils.mostrarToast("No se pudo escanear cédula, vuelva a intentar");
                    imagenDorso.setImageResource(R.drawable.camera_formulario);
                }
            } else {
                if (path != null)
                {
                    String ruta = ImageUtils.guardarImagenGaleria(ImageUtils.getRealPathFromURI(this, path), 640, true);
                    File imgFile = new File(ruta);
                    String[] nombre = ruta.split("/");
                    nombreImagenGuardadaDorso = nombre[nombre.length - 1];
                    if (imgFile.exists())
                    {
                        setCamposCedula();
                        imagenDorso.setImageBitmap(ImageUtils.decodeFile(imgFile));
                        ImageUtils.refreshGallery(getApplicationContext(), ruta);
                    }
                }
                else
                {
                    Utils.mostrarToast("No se pudo obtener datos de cédula, vuelva a intentar");
                    imagenDorso.setImageResource(R.drawable.camera_formulario);
                }
            }
        }
        catch (OutOfMemoryError e)
        {
            if(imagenDorso != null) {
                Utils.mostrarToast("Memoria insuficiente para captura de cédula, vuelva a intentar");
                imagenDorso.setImageResource(R.drawable.camera_formulario);
            }
            Log.e(TAG, "Out of Memory Error @parseoDatos: " + e.getMessage());
        }
    }

    /**
     * Reads the fields from the com.ralnevio.sdk reader's last processed image, keeps the back
     * number for comparison, and writes each field into the form. Every missing or invalid field
     * is cleared and named in one toast.
     */
    private void setCamposCedula()
    {
        new PreferenceUtils();

        TextField nombres = com.ralnevio.sdk.DocumentReader.Instance().getTextFieldByType(9);
        TextField apellidos = com.ralnevio.sdk.DocumentReader.Instance().getTextFieldByType(8);
        TextField sexo = com.ralnevio.sdk.DocumentReader.Instance().getTextFieldByType(12);
        TextField fechaNac = com.ralnevio.sdk.DocumentReader.Instance().getTextFieldByType(5);
        TextField fechaExp = com.ralnevio.sdk.DocumentReader.Instance().getTextFieldByType(3);
        TextField nacionalidad = com.ralnevio.sdk.DocumentReader.Instance().getTextFieldByType(11);
        TextField nroCedula = com.ralnevio.sdk.DocumentReader.Instance().getTextFieldByType(2);
        TextField codigo = com.ralnevio.sdk.DocumentReader.Instance().getTextFieldByType(26);
        codigoNacionalidad = codigo != null ? codigo.bufText : null;

        //Get cedula nro from backOfDocument for comparing
        numeroCedulaDorso = nroCedula != null ? nroCedula.bufText : null;

        // The comparison here only warns when the numbers differ. verificarCampos compares them
        // again at save time, when both sides must match.
        compareCedulaValue(numeroCedulaFrente, numeroCedulaDorso);
        List<String> mensajeError = new ArrayList<>();

        // The document number and both dates are accepted only when they are all digits. A value
        // such as "12A4567" empties the field and adds it to the error list.
        if (nroCedula != null && !nroCedula.bufText.isEmpty() && nroCedula.bufText.matches("[0-9]+"))
        {
            edtxtNroDoc.setText(nroCedula.bufText);
        } else
        {
            edtxtNroDoc.setText("");
            mensajeError.add("número de documento");
        }
        if (nombres != null)
        {
            edtxtNombres.setText(nombres.bufText);
        } else
        {
            edtxtNombres.setText("");
            mensajeError.add("nombre");
        }
        if (apellidos != null)
        {
            edtxtApellidos.setText(apellidos.bufText);
        } else
        {
            edtxtApellidos.setText("");
            mensajeError.add("apellido");
        }
        if (nacionalidad != null)
        {
            edtxtNacionalidad.setText(nacionalidad.bufText);
        } else
        {
            edtxtNacionalidad.setText("");
            mensajeError.add("nacionalidad");
        }
        if (sexo != null)
        {
            // Only "M" or "F" checks a radio button. Any other non-null value leaves the previous
            // choice as it was, and no error is reported for it.
            if (!sexo.bufText.isEmpty() && sexo.bufText.compareTo("M") == 0)
            {
                radioGroupSexo.check(R.id.radio_m);
            } else if (!sexo.bufText.isEmpty() && sexo.bufText.compareTo("F") == 0)
            {
                radioGroupSexo.check(R.id.radio_f);
            }

        } else
        {
            radioGroupSexo.clearCheck();
            mensajeError.add("sexo");
        }
        // The same yyMMdd text is parsed twice: once for display and once for the value that
        // verificarCampos checks.
        if (fechaNac != null && !fechaNac.bufText.isEmpty() && fechaNac.bufText.matches("[0-9]+"))
        {
            edtxtFechaNac.setText(parseoFecha(fechaNac.bufText, "nacimiento"));
            fechaNacimiento = parseoFecha(fechaNac.bufText, "nacimiento");
        } else
        {
            edtxtFechaNac.setText("");
            mensajeError.add("fecha de nacimiento");
        }
        if (fechaExp != null && !fechaExp.bufText.isEmpty() && fechaExp.bufText.matches("[0-9]+"))
        {
            edtxtFechaExp.setText(parseoFecha(fechaExp.bufText, "expiración"));
            fechaVencimiento = parseoFecha(fechaExp.bufText, "expiración");
        } else
        {
            edtxtFechaExp.setText("");
            mensajeError.add("fecha de expiración");
        }

        // A single miss gives a singular sentence. Several misses are joined with ", " in the
        // order they were checked, e.g. a missing nombre and sexo yields "...de los campos nombre,
        // sexo".
        if (!mensajeError.isEmpty())
        {
            StringBuilder mensaje = new StringBuilder();
            if (mensajeError.size() == 1)
            {
                mensaje.append("No se pudo obtener el dato del campo ");
                mensaje.append(mensajeError.get(0));
            } else
            {
                mensaje.append("No se pudieron obtener los datos de los campos ");
                for (int i = 0; i < mensajeError.size(); i++)
                {
                    if (i == mensajeError.size() - 1)
                    {
                        mensaje.append(mensajeError.get(i));
                    } else
                    {
                        mensaje.append(mensajeError.get(i));
                        mensaje.append(", ");
                    }
                }
            }
            Utils.mostrarToast(mensaje.toString());
        }
    }

    /**
     * Reloads the thumbnails from the card image directory after recreation. A file that cannot be
     * decoded or throws on decode shows the camera placeholder instead.
     */
    private void setImage(String frente, String dorso)
    {
        if (frente != null && !frente.isEmpty())
        {
            String imgFramePath = ImageUtils.getImageCedulaPath() + File.separator + frente;
            File imgFileFrente = new File(imgFramePath);
            try
            {
                Bitmap myBitmap = ImageUtils.decodeFile(imgFileFrente);
                if (myBitmap != null)
                {
                    imagenFrente.setImageBitmap(myBitmap);
                } else
                {
                    imagenFrente.setImageResource(R.drawable.camera_formulario);
                }
            } catch (Exception ex)
            {
                imagenFrente.setImageResource(R.drawable.camera_formulario);
                Utils.imprimirError(TAG, ex);
            }
        }
        if (dorso != null && !dorso.isEmpty())
        {
            String imgFileBack = ImageUtils.getImageCedulaPath() + File.separator + dorso;
            File imgFileDorso = new File(imgFileBack);

            try
            {
                Bitmap myBitmap = ImageUtils.decodeFile(imgFileDorso);
                if (myBitmap != null)
                {
                    imagenDorso.setImageBitmap(myBitmap);
                } else
                {
                    imagenDorso.setImageResource(R.drawable.camera_formulario);
                }
            } catch (Exception ex)
            {
                imagenDorso.setImageResource(R.drawable.camera_formulario);
                Utils.imprimirError(TAG, ex);
            }
        }
    }

    /**
     * Shows a blocking dialog, then on a worker thread reads the license resource byte by byte and
     * initializes the com.ralnevio.sdk reader. The boolean result is sent as the LICENCIA extra of
     * a local broadcast, which estadoLicencia picks up. If an exception occurs, no broadcast is
     * sent and the dialog stays open.
     */
    private void verificarLicencia()
    {
        progressLicencia = new ProgressDialog(CedulaNuevaActivity.this);
        progressLicencia.setTitle("Registro Comercial");
        progressLicencia.setMessage("Verificando Licencia...");
        progressLicencia.setIndeterminate(true);
        progressLicencia.setCancelable(false);
        progressLicencia.setCanceledOnTouchOutside(false);
        progressLicencia.show();

        new Thread(() ->
        {
            try
            {
                InputStream raw = getResources().openRawResource(R.raw.regula);
                // We store the contents of the file in a byte array
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                try
                {
                    int c = raw.read();
                    while (c != -1)
                    {
                        byteArrayOutputStream.write(c);
                        c = raw.read();
                    }
                } catch (IOException e)
                {
                    Utils.imprimirError(TAG, e);
                }
                // The license file is now in this byte array
                byte[] license = byteArrayOutputStream.toByteArray();
                boolean licence = com.ralnevio.sdk.DocumentReader.Instance().Init(getApplicationContext(), license);
                raw.close();
                byteArrayOutputStream.close();
                Intent intent = new Intent("py.personal.com.asteriscopdv.BROADCAST_LICENCIA");
                intent.putExtra("LICENCIA", licence);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Unregisters the receiver registered in onStart, so a license broadcast sent while stopped is
     * not received.
     */
    @Override
    protected void onStop()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(estadoLicencia);
        super.onStop();
    }

    /**
     * Returns false for a null date. Otherwise it parses dd/MM/yyyy, letting a ParseException
     * through for text such as "", and counts full years up to now; 18 or more passes.
     */
    private boolean esMayordeEdad(String fechaNac) throws ParseException {
        if (fechaNac == null)
            return false;

        String FORMAT = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
        Date myFechaNac = sdf.parse(fechaNac);
        Date now = new Date();

        String fechaAct = new SimpleDateFormat("dd-MM-yyyy").format(now);
        int anios = obtenerAnios(myFechaNac, now);
        return anios >= 18;
    }

    /**
     * Counts whole years from d1 to d2: the year difference, minus one when d2's month and day
     * come before d1's. For someone born in August and checked in March eighteen calendar years
     * later, the difference is 18, but August comes after March, so the result is 17.
     */
    public static int obtenerAnios(Date d1, Date d2)
    {
        Calendar a = getCalendar(d1);
        Calendar b = getCalendar(d2);
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) ||
                (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }

    /**
     * Uses a US-locale calendar, so year, month and day fields come from the standard Gregorian
     * calendar whatever the device locale.
     */
    public static Calendar getCalendar(Date date)
    {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }

    /**
     * Inner class so getView can read the activity's selectedPosition. It paints the selected row
     * light gray and every other row transparent, because recycled views would otherwise keep an
     * old background.
     */
    public class ScenarioAdapter extends ArrayAdapter<String>
    {

        public ScenarioAdapter(Context context, int resource, List<String> objects)
        {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view = super.getView(position, convertView, parent);
            if (position == selectedPosition)
            {
                view.setBackgroundColor(Color.LTGRAY);
            } else
            {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            return view;
        }
    }

    /**
     * Clears only the visible form fields and the sex choice. numeroCedulaDorso, fechaNacimiento,
     * fechaVencimiento and codigoNacionalidad keep their values.
     */
    public void limpiarDatos(){
        edtxtNroDoc.getText().clear();
        edtxtNombres.getText().clear();
        edtxtApellidos.getText().clear();
        edtxtFechaNac.getText().clear();
        edtxtFechaExp.getText().clear();
        edtxtNacionalidad.getText().clear();
        radioGroupSexo.clearCheck();
    }
}
