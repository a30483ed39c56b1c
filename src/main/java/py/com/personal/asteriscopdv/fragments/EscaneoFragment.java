/*
 * Drives two-sided scanning of an identity card and enables the next step only when both sides
 * agree. onResume makes the first reader ready: it downloads its database and initializes it with
 * a bundled license, which also initializes the second reader. Then successfulInit wires the front
 * image to the first reader's scanner. The front result reaches completionDoc and then matchFace,
 * while the back comes from CaptureActivity through onActivityResult and the second reader's text
 * fields. Both paths fill shared fields (numbers, dates, nationality, image names) and run the
 * same validation that sets boton_siguiente. The next button hands those fields and the front
 * results to EscaneoResultadoFragment.
 */
package py.com.personal.asteriscopdv.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.completions.IDocumentReaderInitCompletion;
import com.ralnevio.documentreader.api.completions.IDocumentReaderPrepareCompletion;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.documentreader.api.results.DocumentReaderScenario;
import com.ralnevio.sdk.CaptureActivity;
import com.ralnevio.sdk.results.TextField;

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
import java.util.Objects;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.ImageUtils;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;

public class EscaneoFragment extends Fragment {

    /**
     * Request code for a picked gallery image; onActivityResult decodes it and sends it to
     * recognizeImage with the same completion the live scanner uses.
     */
    public static final int REQUEST_BROWSE_PICTURE=11;
    /**
     * Single shared instance kept by getInstance; each call replaces its completion with the one
     * passed in.
     */
    public static EscaneoFragment instance;
    public CheckBox doRfidCb;
    public ImageView imagen_Frente, imagen_Dorso;
    public EscaneoResultadoFragment resultsFragment;
    public IDocumentReaderCompletion completion;
    public Dialog loadingDialog;
    public final static String DO_RFID="doRfid";
    public boolean doRfid=false;
    private DocumentReaderResults resultado;
    private DocumentReaderResults resultados;
    public static SharedPreferences sharedPreferences;
    public static final String MY_SHARED_PREFS = "MySharedPrefs";
    public Activity activity;
    public FragmentManager fragmentManager;
    public ListView scenarioLv;
    /**
     * Row index highlighted by ScenarioAdapter.getView; it is updated on item click and set from
     * the current scenario in successfulInit.
     */
    public int selectedPosition;
    /**
     * Holds the FileProvider URI of the last file reserved by nombreFoto, whichever side asked for
     * it.
     */
    private Uri fileUri;
    /**
     * Request code for CaptureActivity; the back-side fields are read from the second reader when
     * this code returns.
     */
    private static final int REQUEST_CODE_DORSO = 20;
    /**
     * Used only to show the allowed days after expiry in the expired-card message.
     */
    private PreferenceUtils pu=new PreferenceUtils();

    private AppCompatActivity activityLetra;
    private TextView labelCedulaFrente, labelCedulaDorso;
    /**
     * These values are shared by the front path (matchFace) and the back path (onActivityResult).
     * The validation run by either path uses whatever the other side left here, so the side
     * scanned last decides the button state.
     */
    private String nombreImagenFrente, nombreImagenDorso, nacionalidad, valorNumeroCedulaDorso, nombreImagenGuardadaFrente, valorNumeroCedulaFrente, nombreImagenGuardadaDorso, fechaNacimiento, fechaVencimiento;
    private ScrollView scrollViewInicio;
    private LinearLayout linear_frente, linear_dorso;
    private LinearLayout linear_resolucion;
    private ImageView imagen_resolucion;
    private Button boton_aceptar_resolucion, boton_siguiente;

    private Bitmap portada;
    /**
     * Creates the instance only on the first call. Every call overwrites completion, so the last
     * caller's completion wins.
     */
    public static EscaneoFragment getInstance(IDocumentReaderCompletion completion){
        if(instance==null){
            instance=new EscaneoFragment();
        }

        instance.completion=completion;
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called, where the menu is cleared.
        setHasOptionsMenu(true);
        activity = (AppCompatActivity) getActivity();


    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registers this fragment's completionDoc on the shared static instance each time a
        // fragment attaches.
        getInstance(completionDoc);
        activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so successfulInit can tell that the fragment is no longer attached and skip
        // touching views.
        activity = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_escaneo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Opens the private preferences file into the static field shared by all instances.
        sharedPreferences= Objects.requireNonNull(getActivity()).getSharedPreferences(MY_SHARED_PREFS, Context.MODE_PRIVATE);

        scrollViewInicio = view.findViewById(R.id.scrollPrueba);
        imagen_Frente=view.findViewById(R.id.foto_cedula_frente);
        imagen_Dorso=view.findViewById(R.id.foto_cedula_dorso);
        scenarioLv=view.findViewById(R.id.scenariosList);
        doRfidCb=view.findViewById(R.id.doRfidCb);
        linear_frente = view.findViewById(R.id.linear_show_frente);
        linear_dorso = view.findViewById(R.id.linear_show_dorso);
        // The capture sections stay hidden until the resolution panel is accepted.
        linear_frente.setVisibility(View.GONE);
        linear_dorso.setVisibility(View.GONE);
        linear_resolucion = view.findViewById(R.id.resolucion);
        imagen_resolucion = view.findViewById(R.id.conatel);
        boton_aceptar_resolucion = view.findViewById(R.id.aceptar_resolucion);
        boton_siguiente = view.findViewById(R.id.btn_siguiente);
        // Starts disabled; only a successful match of number, expiry and age enables it.
        boton_siguiente.setEnabled(false);
        labelCedulaFrente  = view.findViewById(R.id.labelCedulaFrente);
        labelCedulaDorso = view.findViewById(R.id.labelCedulaDorso);

        activityLetra = (AppCompatActivity) getActivity();
        FontUtils.setearFuente(activityLetra,boton_aceptar_resolucion, 1);
        FontUtils.setearFuente(activityLetra, boton_siguiente, 1);
        FontUtils.setearFuente(activityLetra, labelCedulaFrente, 1);
        FontUtils.setearFuente(activityLetra, labelCedulaDorso, 1);

        boton_aceptar_resolucion.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the resolution panel and intro scroll view for the two capture sections.
                linear_resolucion.setVisibility(View.GONE);
                scrollViewInicio.setVisibility(View.GONE);
                linear_frente.setVisibility(View.VISIBLE);
                linear_dorso.setVisibility(View.VISIBLE);
            }
        });

        imagen_Dorso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EscaneoFragment.this.getContext(), CaptureActivity.class);
                // Reserves the back image name before launching, so it is set when the result
                // arrives.
                nombreImagenGuardadaDorso = nombreFoto("dorso");
                startActivityForResult(intent, REQUEST_CODE_DORSO);
            }
        });

        boton_siguiente.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The argument keys must match what EscaneoResultadoFragment reads. Image names
                // come from nombreFoto and are empty strings if no file could be created.
                Bundle parametros = new Bundle();
                parametros.putString("keyFrente",nombreImagenGuardadaFrente);
                parametros.putString("keyDorso", nombreImagenGuardadaDorso);
                parametros.putString("keyNacionalidad", nacionalidad);
                parametros.putString("keyFechaNacimiento", fechaNacimiento);
                parametros.putString("keyFechaVencimiento", fechaVencimiento);
                resultsFragment = EscaneoResultadoFragment.getInstanceNew(resultados);
                resultsFragment.setArguments(parametros);
                // resultados is set only by matchFace, so the transition happens only after a
                // front scan produced results.
                if(getActivity() != null && resultados != null){
                    fragmentManager = getActivity().getSupportFragmentManager();
                    // commitAllowingStateLoss lets the replace go through even after the
                    // activity's state has been saved, at the cost of the transaction not being
                    // restored.
                    fragmentManager.beginTransaction().replace(R.id.frame_container, resultsFragment).commitAllowingStateLoss();
                } else {
                    Utils.mostrarToast("Ocurrió un error al obtener los datos de la cédula");
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.hideKeyboard(getActivity());
        // When the reader is already initialized, only the UI wiring in successfulInit is needed.
        if(DocumentReader.Instance().getDocumentReaderIsReady()){
            successfulInit();
        } else { // Si el SDK no está preparado hacer la descarga de la bbdd
            // Non-cancelable dialog from showDialog; its title is reused to show download
            // progress.
            final Dialog initDialog=showDialog("Verificando Licencia...");

            prepareDatabase(getContext(), new IDocumentReaderPrepareCompletion() {
                @Override
                public void onPrepareProgressChanged(int i) {
                    initDialog.setTitle("Descargando Base de Datos: "+ i+"%");
                }

                @Override
                public void onPrepareCompleted(boolean b, Throwable throwable) {
                    // Una vez con la BBDD, inicializar el lector con la licencia
                    init(getContext(), (success, error) -> {
                       if(initDialog.isShowing()){
                           initDialog.dismiss();
                       }
                       if(!success){
                           Toast.makeText(getContext(), "Inicializacion fallida:" + error, Toast.LENGTH_LONG).show();
                       }
                    });

                }
            });
        }
    }

    /**
     * Descarga la BBDD
     */
    public void prepareDatabase(Context context, IDocumentReaderPrepareCompletion completion){
        // Downloads the database named "Full" and forwards both progress and completion to the
        // caller's callback unchanged.
        DocumentReader.Instance().prepareDatabase(context, "Full", new IDocumentReaderPrepareCompletion() {
            @Override
            public void onPrepareProgressChanged(int i) {completion.onPrepareProgressChanged(i);}

            @Override
            public void onPrepareCompleted(boolean b, Throwable throwable) {
                completion.onPrepareCompleted(b, throwable);
            }
        });
    }

    /**
     * Inicializa ambos lectores con la licencia incluida en los recursos.
     */
    public void init(Context context, IDocumentReaderInitCompletion initCompletion){
        try {
            // The array is sized from available() and filled by one read, then passed as the
            // license to both readers.
            InputStream licInput = getResources().openRawResource(R.raw.regula);
            byte[] license = new byte[licInput.available()];
            // Leer la licencia
            licInput.read(license);
            DocumentReader.Instance().initializeReader(context, license, (success, error) -> {
                // Settings are applied in the init callback on both success and failure. They
                // enable status messages and video motion control for later scans.
                DocumentReader.Instance().customization().edit().setShowResultStatusMessages(true).setShowStatusMessages(true).apply();
                DocumentReader.Instance().functionality().edit().setVideoCaptureMotionControl(true).apply();
                if(success){
                    successfulInit();
                }
                // Called after successfulInit, so the caller's callback sees the UI already wired
                // when success is true.
                initCompletion.onInitCompleted(success, error);
            });
            // The same license bytes also go to the second reader, com.ralnevio.sdk.DocumentReader.
            // That reader serves the back-side CaptureActivity and the getTextFieldByType reads in
            // onActivityResult.
            com.ralnevio.sdk.DocumentReader.Instance().Init(this.getContext(), license);
            licInput.close();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Wires the front scan and the scenario picker once the first reader is ready. It is called
     * from onResume, and again from init's callback on success.
     */
    public void successfulInit(){
        // The fragment may have detached while the database downloaded, so views and the activity
        // are not touched then.
        if (activity == null) {
            return;
        }
        imagen_Frente.setOnClickListener(view -> {
            // Reserves the front image name first, because matchFace passes it to
            // ImageUtils.escalarImagen.
            nombreImagenGuardadaFrente = nombreFoto("frente");
            DocumentReader.Instance().showScanner(Objects.requireNonNull(getContext()), completionDoc);
        });
        String currentScenario=DocumentReader.Instance().processParams().scenario;
        List<String> scenariosList=new ArrayList<>();

        for(DocumentReaderScenario s:DocumentReader.Instance().availableScenarios){
            // String.matches needs the whole name to match the pattern, so only scenarios named
            // exactly Ocr are listed.
            if(s.name.matches("Ocr")){
                scenariosList.add(s.name);
            }
        }

        // With no scenario set, the first listed one becomes the reader's scenario.
        if(currentScenario==null || currentScenario.isEmpty()){
            currentScenario=scenariosList.get(0); // Asignar primer escenario de la lista
            DocumentReader.Instance().processParams().scenario=currentScenario;
        }

        ScenarioAdapter adapter=new ScenarioAdapter(activity, android.R.layout.simple_list_item_1, scenariosList);
        selectedPosition=0;
        try{
            // ArrayAdapter.getPosition returns -1 when the scenario is not in the filtered list,
            // and then no row is highlighted.
            selectedPosition=adapter.getPosition(currentScenario);
        }catch(Exception e){
            e.printStackTrace();
        }

        scenarioLv.setAdapter(adapter);
        scenarioLv.setSelection(selectedPosition);

        scenarioLv.setOnItemClickListener((adapterView, view1, i, l) -> {
            // Changes the reader's scenario for the next scan, and moves the highlight by
            // redrawing the rows.
            DocumentReader.Instance().processParams().scenario=adapter.getItem(i);
            selectedPosition=i;
            adapter.notifyDataSetChanged();
        });

    }

    // Acciones: 1 completado, 2 cancelado, 3 error
    private final IDocumentReaderCompletion completionDoc = new IDocumentReaderCompletion() {
        @Override
        public void onCompleted(int action, DocumentReaderResults results, Throwable error) {
            if(action == 1) {
                if(loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                if(results != null) {
                    Bitmap portraitBitmap = results.getGraphicFieldImageByType(201);
                    if(portraitBitmap != null) {
                        try {
                            matchFace(results, portraitBitmap);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Utils.mostrarToast("No se pudo realizar el scaneo de la Imagen");
                    }
                }
            } else if (action == 2){
                Toast.makeText(getContext(), "Escaneo cancelado", Toast.LENGTH_LONG).show();
            } else if (action == 3){
                Toast.makeText(getContext(), "Error:" + error, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Stores the front results and the front number, shows the scaled front image, and re-runs the
     * card validation. The number comes from text field type 2 and is an empty string when
     * missing.
     */
    private void matchFace(DocumentReaderResults results, Bitmap portraitBitmap) throws ParseException {
        loadingDialog = Utils.crearDialogoProgress(getActivity(), "Procesando datos...");
        loadingDialog.show();

        if(loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();

        // Si el resultado es válido, procesar los datos
        if (results != null) {
            // Kept for the next button, which builds the results fragment from it.
            this.resultados = results;

            if (results.getTextFieldValueByType(2)!=null && !results.getTextFieldValueByType(2).isEmpty()) {
                valorNumeroCedulaFrente=results.getTextFieldValueByType(2);
            }else {
                valorNumeroCedulaFrente="";
            }

            Bitmap portraitBitmapTemp = results.getGraphicFieldImageByType(207); // Portada // 201 imagen normal // 207 imagen recortada

            if (portraitBitmapTemp != null) {
                // Scales to a fixed height of 480 and keeps the aspect ratio; for example, a
                // 1000x640 image gives s = 1.5625 and a width of 750.
                int ScaledHeight=480;
                double s =(double)portraitBitmapTemp.getWidth()/(double)portraitBitmapTemp.getHeight();
                int ScaledWidth =(int)(s*ScaledHeight);
                Bitmap bitmap = Bitmap.createScaledBitmap(portraitBitmapTemp,ScaledWidth, ScaledHeight, false);
                imagen_Frente.setImageBitmap(ImageUtils.escalarImagen(bitmap, 640, nombreImagenGuardadaFrente, 0));

            } else {
                Utils.mostrarToast( "No se pudo escanear cédula, vuelva a intentar");
                imagen_Frente.setImageResource(R.drawable.camera_formulario); // imagen por defecto si no se pudo
            }

            // Enables the button only if the numbers match, the expiry date is present and not
            // expired, and the holder is 18 or older. If the birth date is empty the button keeps
            // its current state. This chain is repeated in onActivityResult for the back side.
            if (compareCedulaValue(valorNumeroCedulaFrente,valorNumeroCedulaDorso)) {
                if (fechaVencimiento!=null && !fechaVencimiento.isEmpty()) {
                    if(Utils.esFechaVencida(fechaVencimiento,false)){
                        Utils.mostrarToast("Se han superado los " + pu.getDiasPostVencimiento() + " días de vencimiento de la cédula");
                        boton_siguiente.setEnabled(false);
                    }else {
                        if (fechaNacimiento!=null && !fechaNacimiento.isEmpty()) {
                            if (esMayordeEdad(fechaNacimiento)) {
                                boton_siguiente.setEnabled(true);
                            } else {
                                Utils.mostrarToast("No cumple con los requisitos de edad mínima");
                                boton_siguiente.setEnabled(false);
                            }
                        }
                    }
                }

            }else{
                boton_siguiente.setEnabled(false);
            }

        } else {
            Utils.mostrarToast("Ocurrió un error al obtener los datos de la cédula");
        }

    }

    /**
     * Decodes in two passes: first only the bounds, to pick a sample size for w by h, then the
     * full bitmap. The stream is opened again because the first decode consumes it.
     */
    private Bitmap getBitmap(Uri path, int w, int h) {
        ContentResolver resolver = Objects.requireNonNull(getContext()).getContentResolver();
        InputStream in = null;
        try {
            in = resolver.openInputStream(path);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        cerrarStream(in);
        try {
            in = resolver.openInputStream(path);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        // Sample size comes from the bounds measured by the first pass, which are still in
        // options.
        options.inSampleSize = calculateInSampleSize(options, w, h);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;

        Bitmap retVal = BitmapFactory.decodeStream(in, null, options);
        cerrarStream(in);

        return retVal;
    }

    private void cerrarStream(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param options   create options
     * @param reqWidth  specified width
     * @param reqHeight specified height
     * @return InSampleSize value
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Doubles a power-of-two factor while both halved dimensions divided by it stay above the
        // requested size. For example, 4000x3000 against 1920x1080 gives halves 2000x1500. The
        // factor becomes 2, and 1500/2 = 750 is no longer above 1080, so the result is 2. Images
        // already within the bounds keep 1.
        int inSampleSize = 1;

        final int height = options.outHeight;
        final int width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public void onStop() {
        super.onStop();
        // Closes any progress dialog still showing, so it does not outlive the stopped fragment.
        if(loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Creates a new output file through ImageUtils and returns the last segment of its
     * FileProvider URI, also stored in the field for the given side. Any value other than "frente"
     * counts as the back. The result is an empty string when no file could be created.
     */
    private String nombreFoto(String lado){
        String nombreImagen = "";
        File fileCedula = ImageUtils.getNewOutputMediaFileCedula();
        if ( fileCedula != null) {
            // The authority string must match the FileProvider declared for the app, otherwise
            // getUriForFile throws.
            fileUri = FileProvider.getUriForFile(getContext(), "py.com.personal.asteriscopdv", fileCedula);
            if (lado.equalsIgnoreCase("frente")){
                nombreImagenFrente = fileUri.getLastPathSegment();
                nombreImagen = nombreImagenFrente;
            } else {
                nombreImagenDorso = fileUri.getLastPathSegment();
                nombreImagen = nombreImagenDorso;
            }
        }
        return nombreImagen;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as the user cancelling, for either request code only shows the
        // retry toast.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_BROWSE_PICTURE) {
                if (data != null && data.getData() != null) {
                    // The picked image is bounded to about 1920x1080 before recognition, and the
                    // loading dialog is closed later in completionDoc.
                    Bitmap bitmap = getBitmap(data.getData(), 1920, 1080);
                    AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
                    builder.setMessage("Inicializando");
                    loadingDialog = builder.create();
                    loadingDialog.show();
                    DocumentReader.Instance().recognizeImage(bitmap, completionDoc);
                }
            } else if (requestCode == REQUEST_CODE_DORSO) {
                //recupero el valor del numero de documento del dorso y lo comparo con el resultado del frente
                TextField campoNumero = com.ralnevio.sdk.DocumentReader.Instance().getTextFieldByType(2);
                // Missing or empty text becomes an empty string, which compareCedulaValue treats
                // as not matching.
                if (campoNumero == null || campoNumero.bufText==null || campoNumero.bufText.isEmpty()){
                    valorNumeroCedulaDorso = "";
                } else {
                    valorNumeroCedulaDorso = campoNumero.bufText;
                }

                //recupero la nacionalidad
                TextField campoNacionalidad = com.ralnevio.sdk.DocumentReader.Instance().getTextFieldByType(11);
                if (campoNacionalidad == null || campoNacionalidad.bufText==null || campoNacionalidad.bufText.isEmpty()){
                    nacionalidad = "";
                } else {
                    nacionalidad = campoNacionalidad.bufText;
                }

                TextField fecha_nacimiento = com.ralnevio.sdk.DocumentReader.Instance().getTextFieldByType(5);
                TextField fecha_vencimiento = com.ralnevio.sdk.DocumentReader.Instance().getTextFieldByType(3);
                // The dates are replaced only when the field exists, otherwise the value from an
                // earlier back scan remains.
                if (fecha_vencimiento != null) {
                    fechaVencimiento = parseoFecha(fecha_vencimiento.bufText, "expiración");
                }
                if (fecha_nacimiento != null) {
                    fechaNacimiento = parseoFecha(fecha_nacimiento.bufText,"nacimiento");
                }

                Bitmap bitmapRecortada = com.ralnevio.sdk.DocumentReader.Instance().getSourceImage();
                if (bitmapRecortada != null) {
                    int ScaledHeight=480;
                    double s =(double)bitmapRecortada.getWidth()/(double)bitmapRecortada.getHeight();
                    int ScaledWidth =(int)(s*ScaledHeight);
                    Bitmap bitmap = Bitmap.createScaledBitmap(bitmapRecortada,ScaledWidth, ScaledHeight, false);
                    imagen_Dorso.setImageBitmap(ImageUtils.escalarImagen(bitmap, 640, nombreImagenGuardadaDorso, 0));

                    // The same validation as in matchFace, compared against the front number
                    // stored by the last front scan.
                    if (compareCedulaValue(valorNumeroCedulaFrente,valorNumeroCedulaDorso)) {
                        if (fechaVencimiento!=null && !fechaVencimiento.isEmpty()) {
                            try {
                                if(Utils.esFechaVencida(fechaVencimiento,false)){
                                    Utils.mostrarToast("Se han superado los " + pu.getDiasPostVencimiento() + " días de vencimiento de la cédula");
                                    boton_siguiente.setEnabled(false);
                                }else {
                                    if (fechaNacimiento!=null && !fechaNacimiento.isEmpty()) {
                                        if (esMayordeEdad(fechaNacimiento)) {
                                            boton_siguiente.setEnabled(true);
                                        } else {
                                            Utils.mostrarToast("No cumple con los requisitos de edad mínima");
                                            boton_siguiente.setEnabled(false);
                                        }
                                    }
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        boton_siguiente.setEnabled(false);
                    }

                } else {
                    Utils.mostrarToast("No se pudo escanear cédula, vuelva a intentar");
                    imagen_Dorso.setImageResource(R.drawable.camera_formulario);
                }
            }
        }else{
            Utils.mostrarToast("No se pudo escanear cédula, vuelva a intentar");
        }
    }


    /**
     * Converts yyMMdd text to dd/MM/yyyy, and returns an empty string and shows a toast when
     * parsing fails.
     */
    private String parseoFecha(String stringFecha, String valor) {
        SimpleDateFormat fecha = new SimpleDateFormat("yyMMdd");
        boolean ok = false;
        String retorno = "";
        try {
            Date fechaFormateada = fecha.parse(stringFecha);
            // A two-digit year can resolve to a future year; a birth date cannot be in the future,
            // so it is moved back 100 years. Expiry dates are left as parsed.
            if ("nacimiento".equals(valor) && fechaFormateada != null && fechaFormateada.after(new Date())) {
                Calendar cal = getCalendar(fechaFormateada);
                cal.add(Calendar.YEAR, -100);
                fechaFormateada = cal.getTime();
            }
            // The same formatter is reused for output, so the dd/MM/yyyy string matches what
            // esMayordeEdad parses.
            fecha.applyPattern("dd/MM/yyyy");
            retorno = fecha.format(fechaFormateada);
            ok = true;
        } catch (ParseException e) {
            Utils.imprimirError(EscaneoFragment.class.getSimpleName(), e);
        }

        if (!ok) {
            Utils.mostrarToast("No se pudo obtener fecha de " + valor);
        }

        return retorno;
    }

    /**
     * Null or empty values return false without a message, because a side may not be scanned yet.
     * Only two present but different values show the mismatch toast. The comparison ignores case.
     */
    public boolean compareCedulaValue(String valorFrente, String valorDorso) {
        // valida si los valores de las cédulas de frente y dorso no están vacíos.
        if (valorFrente == null
                || valorDorso == null
                || valorFrente.isEmpty()
                || valorDorso.isEmpty()) {
            return false;
        } else if (valorFrente.equalsIgnoreCase(valorDorso)) {
            return true;
        } else {
            Utils.mostrarToast("Cedúla no Coincide");
            return false;
        }
    }

    private AlertDialog showDialog(String title){
        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        final View pView=getLayoutInflater().inflate(R.layout.simple_dialog, null);
        builder.setTitle(title);
        builder.setView(pView);
        builder.setCancelable(false);
        return builder.show();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every menu item while this fragment is shown.
        menu.clear();
    }

    /**
     * Expects the dd/MM/yyyy text produced by parseoFecha, and returns true at 18 full years or
     * more. A malformed string throws ParseException to the caller.
     */
    private boolean esMayordeEdad(String fechaNacimiento) throws ParseException {
        if (fechaNacimiento == null) {
            return false;
        }

        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
        Date fechaNac = formato.parse(fechaNacimiento);
        Date fechaActual = new Date();

        // Formateando la fecha actual
        SimpleDateFormat formato2 = new SimpleDateFormat("dd-MM-yyyy");
        formato2.format(fechaActual);

        // Calculando los años entre las fechas
        int años = obtenerAnios(fechaNac, fechaActual);

        if (años >= 18) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Method for getting years between two dates.
     * @param d1 The first date.
     * @param d2 The second date.
     * @return The number of years between the two dates.
     */
    public static int obtenerAnios(Date d1, Date d2) {
        // Takes the difference of calendar years, then subtracts one if d2's month and day come
        // before d1's. For example, d1 at month 7 day 20 and d2 at month 7 day 19, 18 years later,
        // give 17.
        Calendar cal1 = getCalendar(d1);
        Calendar cal2 = getCalendar(d2);
        int diff = cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);
        if (cal1.get(Calendar.MONTH) > cal2.get(Calendar.MONTH) ||
                (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && cal1.get(Calendar.DATE) > cal2.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }

    /**
     * Returns a Calendar object set to the default time zone with the given
     * date.
     *
     * @param date The date to set in the Calendar object.
     *
     * @return A Calendar object set to the default time zone with the given
     * date.
     */
    public static Calendar getCalendar(Date date) {
        // Locale.US fixes the calendar system while the default time zone still applies.
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }

    /**
     * Shows scenario names and paints the row at selectedPosition light gray.
     */
    public class ScenarioAdapter extends ArrayAdapter<String> {

        public ScenarioAdapter(@NonNull Context context, int resource, @NonNull List<String> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            if(position == selectedPosition){
                // Each branch sets a color because recycled rows would otherwise keep an earlier
                // highlight.
                v.setBackgroundColor(Color.LTGRAY);
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
            return v;
        }
    }
}
