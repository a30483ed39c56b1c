/*
 * Robolectric tests that drive the SIM-change flow end to end: log in, open the scan screen from
 * the drawer, hand the document reader's front and back results in by hand because its licence is
 * refused, then review the data and fill the change form. preparar runs before each test and
 * resets the storage root, FileProvider's cache and the three screens' static instances, so no
 * screen from an earlier test is reused. The helpers chain in order: abrir gives the scan
 * fragment, escanear delivers both sides, aCambio moves through review to the change screen, and
 * completar fills line, type, agent and SIM. Each card check is asserted by its toast and by the
 * next button staying disabled.
 */
package py.com.personal.asteriscopdv;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.documentreader.api.results.DocumentReaderScenario;
import com.ralnevio.sdk.CaptureActivity;
import com.ralnevio.sdk.results.TextField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import py.com.personal.asteriscopdv.fragments.CambioSimFragment;
import py.com.personal.asteriscopdv.fragments.EscaneoFragment;
import py.com.personal.asteriscopdv.fragments.EscaneoResultadoFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static py.com.personal.asteriscopdv.AppTestSupport.correr;
import static py.com.personal.asteriscopdv.AppTestSupport.esperar;
import static py.com.personal.asteriscopdv.AppTestSupport.textos;

@RunWith(RobolectricTestRunner.class)
public class CambioSimTest {

    /**
     * Both values use the reader's yyMMdd form: ADULTO is an adult's birth date and VIGENTE an
     * expiry still ahead, so a scan with both passes the age and expiry checks.
     */
    private static final String ADULTO = "850315", VIGENTE = "300101";
    /**
     * Set by abrir through login; pantalla, escanear and the tests read it, so abrir must run
     * before any of them.
     */
    private MainActivity main;

    @Before
    public void preparar() throws Exception {
        // Permissions are granted before any screen opens, because the drawer entry checks them
        // before it shows the scan screen.
        AppTestSupport.concederPermisos();
        // As on a device, the public picture folders lie in the external storage (FileProvider's external-path).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        ((Map<?, ?>) campo(null, FileProvider.class, "sCache")).clear();
        // A fresh app process: the screens' shared instances start empty.
        EscaneoFragment.instance = null;
        EscaneoResultadoFragment.instance = null;
        CambioSimFragment.instance = null;
    }

    /**
     * The fragment currently in frame_container, or null before any has been added.
     */
    private Fragment pantalla() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private <T extends Fragment> T esperarPantalla(Class<T> clase) {
        // Waiting until the fragment is also resumed ensures its view exists and its listeners are
        // set before the test clicks anything.
        esperar(() -> clase.isInstance(pantalla()) && pantalla().isResumed());
        return clase.cast(pantalla());
    }

    private String toast() {
        // Null when no toast has been shown since the last ShadowToast.reset, which is why callers
        // check for null before reading the text.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens Cambio de SIM from the drawer (permission check, then the scan screen, whose licence check the reader refuses). */
    private EscaneoFragment abrir() {
        main = (MainActivity) AppTestSupport.login("6801", "6868", false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_demo_regula, 0);
        // Returns only once the scan screen is resumed, so its licence check has already started.
        return esperarPantalla(EscaneoFragment.class);
    }

    private static Bitmap imagen(int color) {
        // A solid 200 by 126 bitmap of the given colour, used for each picture the reader hands
        // back.
        Bitmap b = Bitmap.createBitmap(200, 126, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Scans a card as the reader would once its licence passes: the front through the scanner's completion,
     * the back through the capture screen's result and the MRZ reader's fields (dates yyMMdd). */
    private View escanear(EscaneoFragment f, String numeroFrente, String numeroDorso, String nacimiento, String vencimiento) throws Exception {
        // The refused licence is reported as a toast; waiting for it makes sure the failed init
        // has run before successfulInit is forced below, so the two cannot overlap.
        esperar(() -> toast() != null && toast().startsWith("Inicializacion fallida"));
        List<DocumentReaderScenario> escenarios = DocumentReader.Instance().availableScenarios;
        // With the licence refused the scenario list can be empty, so one named Ocr is added so
        // that successfulInit finds a scenario, as it would after a passed licence.
        if (escenarios.isEmpty()) {
            DocumentReaderScenario ocr = new DocumentReaderScenario();
            ocr.name = "Ocr";
            escenarios.add(ocr);
        }
        // Calls the licence-passed path directly. From here the view's buttons act as they would
        // on a licensed device.
        f.successfulInit();
        View v = f.getView();
        v.findViewById(R.id.aceptar_resolucion).performClick();
        v.findViewById(R.id.foto_cedula_frente).performClick();
        // Runs the tasks the clicks posted, so the front capture is waiting for its completion
        // before the result is built.
        correr();
        // The front result carries text fields for the number, names and sex and two graphic
        // fields, under the keys the screen reads.
        DocumentReaderResults frente = new DocumentReaderResults();
        frente.textFields.put(2, numeroFrente);
        frente.textFields.put(9, "JUAN CARLOS");
        frente.textFields.put(8, "BENÍTEZ ROJAS");
        frente.textFields.put(12, "Masculino");
        frente.graphicFields.put(201, imagen(Color.GRAY));
        frente.graphicFields.put(207, imagen(Color.BLUE));
        // Hands the result to the completion the screen registered, as if the reader had just
        // finished the front.
        EscaneoFragment.instance.completion.onCompleted(1, frente, null);
        Thread.sleep(1100); // the photo files are named by the second
        v.findViewById(R.id.foto_cedula_dorso).performClick();
        // The back is taken by a separate activity started for a result. Checking its class shows
        // the screen asked for the capture screen.
        ShadowActivity.IntentForResult captura = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), captura.intent.getComponent().getClassName());
        com.ralnevio.sdk.DocumentReader mrz = com.ralnevio.sdk.DocumentReader.Instance();
        @SuppressWarnings("unchecked")
        Map<Integer, TextField> campos = (Map<Integer, TextField>) campo(mrz, mrz.getClass(), "textFields");
        // The back's number goes under the same key the front used, so the screen can compare the
        // two sides.
        campos.put(2, texto(numeroDorso));
        campos.put(11, texto("PARAGUAYA"));
        campos.put(5, texto(nacimiento));
        campos.put(3, texto(vencimiento));
        // sourceImage is the back picture the screen saves once the capture returns.
        Field imagen = mrz.getClass().getDeclaredField("sourceImage");
        imagen.setAccessible(true);
        imagen.set(mrz, imagen(Color.GREEN));
        // Delivering RESULT_OK to the activity routes it to the scan fragment, which then reads
        // the reader's fields; correr lets the checks finish before the caller reads toasts.
        shadowOf(main).receiveResult(captura.intent, Activity.RESULT_OK, null);
        correr();
        return v;
    }

    private static Object campo(Object o, Class<?> clase, String nombre) throws Exception {
        // o is null for a static field, as with FileProvider's cache in preparar.
        Field f = clase.getDeclaredField(nombre);
        f.setAccessible(true);
        return f.get(o);
    }

    private static TextField texto(String valor) {
        // Only bufText is set, because that holds the value the scan screen reads.
        TextField t = new TextField();
        t.bufText = valor;
        return t;
    }

    /** The holder's good card, scanned, reviewed and handed on to the change screen. */
    private View aCambio(EscaneoFragment f) throws Exception {
        // Same number on both sides with adult and valid dates, so the next button is enabled and
        // the click moves on to review.
        escanear(f, "4680201", "4680201", ADULTO, VIGENTE).findViewById(R.id.btn_siguiente).performClick();
        esperarPantalla(EscaneoResultadoFragment.class).getView().findViewById(R.id.btn_next).performClick();
        return esperarPantalla(CambioSimFragment.class).getView();
    }

    /** Looks up the line's change types, picks the first, and fills agent and SIM; returns the types offered. */
    private List<String> completar(View v, String linea, String sim) {
        ((TextView) v.findViewById(R.id.cambiossim_linea)).setText(linea);
        // Consulting loads the line's change types asynchronously, so the radio group is empty
        // until the wait below passes.
        v.findViewById(R.id.cambiossim_consultar).performClick();
        RadioGroup tipos = v.findViewById(R.id.cambiossim_radiogroup_sim);
        esperar(() -> tipos.getChildCount() > 0);
        ((RadioButton) tipos.getChildAt(0)).setChecked(true);
        TextView agente = v.findViewById(R.id.cambiossim_agente), simNuevo = v.findViewById(R.id.cambiossim_sim);
        // Focus moves to each field before it is typed, as it would for a user.
        agente.requestFocus();
        agente.setText("7001");
        simNuevo.requestFocus();
        simNuevo.setText(sim);
        // The agent and the SIM are each checked while their progress indicator shows; waiting
        // until both are hidden ensures both verdicts have landed before the caller asserts.
        esperar(() -> v.findViewById(R.id.cambiossim_progress_sim).getVisibility() != View.VISIBLE
                && v.findViewById(R.id.cambiossim_progress_agente).getVisibility() != View.VISIBLE);
        // The labels of every type the line was offered, in radio-group order.
        return textos(tipos);
    }

    @Test
    public void licenciaRechazada() {
        View v = abrir().getView();
        esperar(() -> toast() != null);
        // The exact toast text shows the licence failure reached the screen with the reader's own
        // message.
        assertEquals("Inicializacion fallida:java.lang.SecurityException: License rejected", toast());
        // With no click listener on the front photo, no scan can be started after a refused
        // licence.
        assertFalse(v.findViewById(R.id.foto_cedula_frente).hasOnClickListeners());
    }

    @Test
    public void frenteYDorsoDistintos() throws Exception {
        // The two numbers differ only in the last digit, which is enough to be refused.
        View v = escanear(abrir(), "4680201", "4680209", ADULTO, VIGENTE);
        assertEquals("Cedúla no Coincide", toast());
        assertFalse(v.findViewById(R.id.btn_siguiente).isEnabled());
    }

    @Test
    public void cedulaVencida() throws Exception {
        View v = escanear(abrir(), "4680201", "4680201", ADULTO, "200101");
        // The number of days in the message depends on today's date, so only the fixed ending is
        // checked.
        assertTrue(toast(), toast().endsWith("días de vencimiento de la cédula"));
        assertFalse(v.findViewById(R.id.btn_siguiente).isEnabled());
    }

    @Test
    public void menorDeEdad() throws Exception {
        // Computed from today, so the holder is 17 whenever the test runs.
        String nacimiento = LocalDate.now().minusYears(17).format(DateTimeFormatter.ofPattern("yyMMdd"));
        View v = escanear(abrir(), "4680201", "4680201", nacimiento, VIGENTE);
        assertEquals("No cumple con los requisitos de edad mínima", toast());
        assertFalse(v.findViewById(R.id.btn_siguiente).isEnabled());
    }

    /** A two-digit birth year of a holder over 80 is read as last century, not as a future date. */
    @Test
    public void mayorDeOchentaAnos() throws Exception {
        // Also computed from today; formatted as yyMMdd, the year keeps only two digits, so the
        // screen must choose the century.
        String nacimiento = LocalDate.now().minusYears(85).format(DateTimeFormatter.ofPattern("yyMMdd"));
        View v = escanear(abrir(), "4680201", "4680201", nacimiento, VIGENTE);
        assertTrue(v.findViewById(R.id.btn_siguiente).isEnabled());
    }

    @Test
    public void revisionPasaLosDatos() throws Exception {
        escanear(abrir(), "4680201", "4680201", ADULTO, VIGENTE).findViewById(R.id.btn_siguiente).performClick();
        View r = esperarPantalla(EscaneoResultadoFragment.class).getView();
        // The review screen shows the dates as dd/MM/yyyy with four-digit years, so the scanned
        // two-digit years were expanded.
        assertTrue(textos(r).containsAll(List.of("4680201", "JUAN CARLOS", "BENÍTEZ ROJAS", "15/03/1985", "01/01/2030")));
        assertTrue(((RadioButton) r.findViewById(R.id.radio_m)).isChecked());
        r.findViewById(R.id.btn_next).performClick();
        TextView documento = esperarPantalla(CambioSimFragment.class).getView().findViewById(R.id.cambiossim_documento);
        assertEquals("4680201", documento.getText().toString());
        // The document field on the change screen carries the scanned number and is disabled, so
        // it cannot be edited there.
        assertFalse(documento.isEnabled());
    }

    /** A prepaid line moves to a new SIM and the card is uploaded; that SIM is then refused for another line. */
    @Test
    public void cambioDeSimYSimEnUso() throws Exception {
        // The last eight digits of the current time in milliseconds are appended, so repeated runs
        // use different SIM numbers.
        String sim = String.format("89595016803%08d", System.currentTimeMillis() % 100000000);
        View v = aCambio(abrir());
        // Both change types offered for this prepaid line, in the order the radio group lists
        // them.
        assertEquals(List.of("Reposición por pérdida o robo", "SIM dañada"), completar(v, "0983680201", sim));
        Button cambiar = v.findViewById(R.id.cambiossim_cambiar);
        esperar(cambiar::isEnabled);
        cambiar.performClick();
        // The card upload is reported by toast before the confirmation dialog is read below.
        esperar(() -> "Cédula enviada".equals(toast()));
        AlertDialog hecho = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("En breve recibirá un SMS de confirmación", textos(hecho.findViewById(android.R.id.message)).get(0));
        // Cleared so that the later check reads only the refusal toast.
        ShadowToast.reset();
        hecho.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog returns to the scan screen, where the same card is scanned again
        // to reach a fresh change screen.
        v = aCambio(esperarPantalla(EscaneoFragment.class));
        // A different line with the SIM just assigned.
        completar(v, "0983680202", sim);
        assertEquals(View.VISIBLE, v.findViewById(R.id.cambiossim_rechazado_sim).getVisibility());
        v.findViewById(R.id.cambiossim_rechazado_sim).performClick();
        correr();
        assertEquals("La SIM " + sim + " ya está en uso", toast());
        // The refusal leaves the change button disabled.
        assertFalse(v.findViewById(R.id.cambiossim_cambiar).isEnabled());
    }
}
