/*
 * Robolectric tests of the identity-card screens: the list, capture of a new card, upload and
 * review, the map picker and the database export. Rows are either written straight through
 * CedulaDao with JPEG files in the card image folder, or captured through CedulaNuevaActivity by
 * feeding the reader's front completion and back capture result via reflection, because its
 * licence is refused. EnviarDatosService is then run through AppTestSupport.servicio and the
 * stored states are read back. permisos resets the external storage root and FileProvider's cache
 * before each test, so paths resolved in an earlier test are not reused.
 */
package py.com.personal.asteriscopdv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;

import com.google.android.material.navigation.NavigationView;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.sdk.results.TextField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import py.com.personal.asteriscopdv.activities.AltaClienteActivity;
import py.com.personal.asteriscopdv.activities.CedulaNuevaActivity;
import py.com.personal.asteriscopdv.activities.DetalleCedulaActivity;
import py.com.personal.asteriscopdv.activities.MapaActivity;
import py.com.personal.asteriscopdv.daos.CedulaDao;
import py.com.personal.asteriscopdv.daos.UsuarioDao;
import py.com.personal.asteriscopdv.models.Cedula;
import py.com.personal.asteriscopdv.services.EnviarDatosService;
import py.com.personal.asteriscopdv.services.ExportDBService;
import py.com.personal.asteriscopdv.services.RecibirDatosService;
import py.com.personal.asteriscopdv.utils.ImageUtils;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CedulasTest {

    @Before
    public void permisos() throws Exception {
        AppTestSupport.concederPermisos();
        // As on a device, the public picture folders lie in the external storage (FileProvider's external-path).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // FileProvider keeps its resolved roots in the static sCache map; clearing it makes them
        // be rebuilt against the storage directory set above.
        Field raices = FileProvider.class.getDeclaredField("sCache");
        raices.setAccessible(true);
        ((Map<?, ?>) raices.get(null)).clear();
    }

    @Test
    public void listaDeCedulas() throws Exception {
        Activity main = AppTestSupport.login("1001", "1234", false);
        // One card uploaded and approved with a sync time, and one not found whose sync field
        // holds the not-in-KML message.
        guardarCedula(main, "3456789", "EX", "A", "17/12/2026 10:00:00", 640);
        guardarCedula(main, "7654321", "NE", "P", main.getString(R.string.cedula_no_existe_KML), 640);
        // The last sync time is set so the list header can show it.
        new PreferenceUtils().setFechaUltimaSincronizacion(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse("17/12/2026 10:00:00"));
        ListView lista = abrirCedulas(main);
        List<String> textos = AppTestSupport.textos(main.findViewById(R.id.frame_container));
        // Card numbers are shown with dot thousands separators, so 7654321 appears as 7.654.321.
        assertTrue(textos.toString(), textos.containsAll(List.of("17/12/2026 10:00:00", "17/12/2026 10:05:00", "7.654.321",
                "Cédula no existe en KML", "ALTA DE CLIENTES", "3.456.789", "RE-SINCRONIZAR")));
        // Row 0 is the not-found card and row 1 the approved one; the clicks by index below rely
        // on that order.
        assertEquals(R.drawable.ic_no_existe, icono(lista.getChildAt(0), R.id.item_sincronizacion));
        assertEquals(R.drawable.ic_calidad_aceptada, icono(lista.getChildAt(1), R.id.item_estado));

        SearchView buscar = (SearchView) ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search_cedula).getActionView();
        buscar.setQuery("7654", false);
        // The search filters asynchronously by number; clearing the query brings both rows back.
        AppTestSupport.esperar(() -> lista.getAdapter().getCount() == 1);
        buscar.setQuery("", false);
        AppTestSupport.esperar(() -> lista.getAdapter().getCount() == 2);

        main.findViewById(R.id.boton_sincronizar).performClick();
        AppTestSupport.correr();
        assertEquals("Iniciando Sincronización", ShadowToast.getTextOfLatestToast());
        // Pressing the sync button starts the download service, found by draining the
        // started-services queue.
        assertTrue(iniciado(main, RecibirDatosService.class));

        // The rows are laid out again after the filter changed, so getChildAt returns the current
        // row views.
        shadowOf(lista).populateItems();
        lista.getChildAt(1).findViewById(R.id.boton_re_sinc).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.correr();
        assertEquals("PE", cedula(main, "3456789").getEstadoSincronizacion());
        assertTrue(iniciado(main, RecibirDatosService.class));

        shadowOf(lista).populateItems();
        // Re-syncing a card that does not exist opens the customer form with the card as a
        // parcelable, instead of syncing.
        lista.getChildAt(0).findViewById(R.id.boton_re_sinc).performClick();
        Intent alta = shadowOf(main).getNextStartedActivity();
        assertEquals(AltaClienteActivity.class.getName(), alta.getComponent().getClassName());
        assertEquals("7654321", ((Cedula) alta.getParcelableExtra("cedula")).getCedula());

        lista.getChildAt(1).performClick();
        Activity detalle = AppTestSupport.siguiente(main);
        assertEquals(DetalleCedulaActivity.class, detalle.getClass());
        assertTrue(AppTestSupport.textos(detalle.getWindow().getDecorView()).containsAll(List.of("Cédula: 3.456.789", "CARLOS ANTONIO", "GIMENEZ VERA")));
        // Both pictures written by guardarCedula are loaded into the detail screen as bitmaps.
        assertTrue(((ImageView) detalle.findViewById(R.id.imagen_cedula)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) detalle.findViewById(R.id.imagen_cedula_dorso)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void nuevaCedulaLicenciaRechazadaYLuegoGuardadaYSubida() throws Exception {
        Activity main = AppTestSupport.login("1001", "1234", false);
        CedulaNuevaActivity nueva = abrirNuevaCedula(main);
        nueva.findViewById(R.id.dorso_imagen).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.correr();
        elegir(0);
        AppTestSupport.correr();
        assertEquals("No se pudo verificar la licencia para escaneo de cédulas", ShadowToast.getTextOfLatestToast());
        frente(nueva, "4123456");
        // The front scan through the uninitialised reader fails with this toast, yet the test
        // still hands the front result in by reflection.
        assertEquals("Error:java.lang.IllegalStateException: DocumentReader is not initialized", ShadowToast.getTextOfLatestToast());
        dorso(nueva, "4123456", "900315", "300101");
        // The back's values fill the form: the number gets dot separators and the yyMMdd dates
        // become dd/MM/yyyy.
        assertEquals("4.123.456", texto(nueva, R.id.txtNroDoc));
        assertEquals("BENITEZ ROJAS", texto(nueva, R.id.txtApellidos));
        assertEquals("15/03/1990", texto(nueva, R.id.txtFechaNac));
        assertEquals("01/01/2030", texto(nueva, R.id.txtFechaExp));
        assertTrue(((RadioButton) nueva.findViewById(R.id.radio_f)).isChecked());

        ((EditText) nueva.findViewById(R.id.txtNombres)).setText("MARÍA JOSÉ");
        nueva.findViewById(R.id.txtFechaExp).performClick();
        AppTestSupport.correr();
        android.app.DatePickerDialog fecha = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 0 is written as 01 in the field.
        fecha.updateDate(2030, 0, 2);
        fecha.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.correr();
        assertEquals("02/01/2030", texto(nueva, R.id.txtFechaExp));
        // Switching to male and back leaves female selected, which is what gets saved.
        nueva.findViewById(R.id.radio_m).performClick();
        nueva.findViewById(R.id.radio_f).performClick();

        nueva.findViewById(R.id.boton_guardar).performClick();
        // Saving finishes the activity and stores the card as pending, with the edited values
        // rather than the scanned ones.
        assertTrue(nueva.isFinishing());
        Cedula guardada = cedula(main, "4123456");
        assertEquals("PE", guardada.getEstadoSincronizacion());
        assertEquals("MARÍA JOSÉ", guardada.getNombres());
        assertEquals("02/01/2030", guardada.getFechaExpiracion());
        assertEquals("F", guardada.getSexo());

        // Running the upload service changes the card to uploaded with its picture approved.
        AppTestSupport.servicio(EnviarDatosService.class);
        Cedula subida = cedula(main, "4123456");
        assertEquals("EX", subida.getEstadoSincronizacion());
        assertEquals("A", subida.getEstadoImagen());
    }

    @Test
    public void nuevaCedulaRechazaFrenteYDorsoDistintosVencidaYMenorDeEdad() throws Exception {
        Activity main = AppTestSupport.login("1001", "1234", false);
        CedulaNuevaActivity nueva = abrirNuevaCedula(main);
        frente(nueva, "4123456");

        // Front and back numbers differ by one digit.
        dorso(nueva, "4123457", "900315", "300101");
        nueva.findViewById(R.id.boton_guardar).performClick();
        AppTestSupport.correr();
        assertEquals("Verificar dorso y frente de la Cédula", ShadowToast.getTextOfLatestToast());

        // Same number again, now with an expiry already past; the day count varies, so only the
        // pattern is matched.
        dorso(nueva, "4123456", "900315", "200101");
        nueva.findViewById(R.id.boton_guardar).performClick();
        AppTestSupport.correr();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("Se han superado los .* días de vencimiento de la cédula"));

        // A recent birth year keeps the holder under the minimum age.
        dorso(nueva, "4123456", "150101", "300101");
        nueva.findViewById(R.id.boton_guardar).performClick();
        AppTestSupport.correr();
        assertEquals("No cumple con los requisitos de edad mínima", ShadowToast.getTextOfLatestToast());
        assertFalse(nueva.isFinishing());
        // None of the three refused saves stored the card or closed the screen.
        assertEquals(null, cedula(main, "4123456"));
    }

    @Test
    public void subidaYRevisionDeCedulas() throws Exception {
        Activity main = AppTestSupport.login("1001", "1234", false);
        // The three rows differ in number and picture width; the upload's result for each row is
        // asserted below.
        guardarCedula(main, "3456789", "PE", "P", null, 640);
        guardarCedula(main, "5234567", "PE", "P", null, 200);
        guardarCedula(main, "7654321", "PE", "P", null, 640);
        main.startService(new Intent(main, EnviarDatosService.class));
        AppTestSupport.servicio(EnviarDatosService.class);

        Cedula aprobada = cedula(main, "3456789"), rechazada = cedula(main, "5234567"), noExiste = cedula(main, "7654321");
        assertEquals("EX A", aprobada.getEstadoSincronizacion() + " " + aprobada.getEstadoImagen());
        assertEquals("EX R", rechazada.getEstadoSincronizacion() + " " + rechazada.getEstadoImagen());
        assertEquals("NE", noExiste.getEstadoSincronizacion());
        // Only the approved card gets a key parameter back from the upload.
        assertFalse(aprobada.getKeyParam().isEmpty());
        // The reason from the card that was not found is kept as the last sync reason.
        assertEquals("Cédula no existe", new PreferenceUtils().getMotivoSincronizacion());
    }

    @Test
    public void mapaDevuelveElPuntoElegido() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapaActivity.class);
        intent.putExtra("extra_latitud", -25.3);
        intent.putExtra("extra_longitud", -57.6);
        Activity mapa = Robolectric.buildActivity(MapaActivity.class, intent).setup().get();
        // Saving without moving the map returns the point the map was opened with.
        shadowOf(mapa).clickMenuItem(R.id.action_save_location);
        assertTrue(mapa.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mapa).getResultCode());
        assertEquals(-25.3, shadowOf(mapa).getResultIntent().getDoubleExtra("extra_latitud", 0), 0);
        assertEquals(-57.6, shadowOf(mapa).getResultIntent().getDoubleExtra("extra_longitud", 0), 0);
    }

    @Test
    public void exportaLaBaseDeDatos() throws Exception {
        Activity main = AppTestSupport.login("1001", "1234", false);
        Intent intent = new Intent(main, ExportDBService.class);
        // The service must resolve from the manifest before it is started.
        assertNotNull(main.getPackageManager().resolveService(intent, 0));
        main.startService(intent);
        AppTestSupport.servicio(ExportDBService.class);
        // The export is named with a run of digits before __acticedula.db in the VENTAS folder;
        // exactly one file must match.
        File[] exportadas = new File(Environment.getExternalStorageDirectory(), "VENTAS").listFiles((d, n) -> n.matches("[0-9]+__acticedula\\.db"));
        assertEquals(1, exportadas.length);
        File exportada = exportadas[0];
        // The export must be byte-for-byte the app's database file.
        assertArrayEquals(Files.readAllBytes(main.getDatabasePath("acticedula.db").toPath()), Files.readAllBytes(exportada.toPath()));
    }

    // ---- helpers ----

    private static ListView abrirCedulas(Activity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_cedulas, 0);
        // Running pending work commits the list fragment before the ListView is looked up.
        AppTestSupport.correr();
        ListView lista = main.findViewById(android.R.id.list);
        // The rows are laid out so getChildAt returns views.
        shadowOf(lista).populateItems();
        return lista;
    }

    private static CedulaNuevaActivity abrirNuevaCedula(Activity main) {
        abrirCedulas(main);
        // The new-card item starts CedulaNuevaActivity, which siguiente picks up from the
        // started-activities queue.
        shadowOf(main).clickMenuItem(R.id.action_new_cedula);
        CedulaNuevaActivity nueva = (CedulaNuevaActivity) AppTestSupport.siguiente(main);
        // Waiting for the licence toast makes sure the activity's failed init has run before any
        // scan is fed in.
        AppTestSupport.esperar(() -> "Inicializacion fallida:java.lang.SecurityException: License rejected".equals(ShadowToast.getTextOfLatestToast()));
        return nueva;
    }

    /** The user takes the front picture; the scanner (refused behind the licence) is then handed what it reads. */
    private static void frente(CedulaNuevaActivity nueva, String numero) throws Exception {
        nueva.findViewById(R.id.frente_imagen).performClick();
        // The first item of the source chooser is picked before the front result is delivered.
        elegir(0);
        AppTestSupport.correr();
        DocumentReaderResults leido = new DocumentReaderResults();
        leido.textFields.put(2, numero);
        leido.graphicFields.put(201, imagen(300, 400));
        leido.graphicFields.put(207, imagen(900, 600));
        // The activity's private completion for the front scan is called directly with the front
        // result.
        Field f = CedulaNuevaActivity.class.getDeclaredField("completionDoc");
        f.setAccessible(true);
        ((IDocumentReaderCompletion) f.get(nueva)).onCompleted(1, leido, null);
    }

    /** What the MRZ capture screen reads from the back, delivered to the result the capture returns. */
    @SuppressWarnings("unchecked")
    private static void dorso(CedulaNuevaActivity nueva, String numero, String nacimiento, String vencimiento) throws Exception {
        // The back values are placed in the MRZ reader singleton's private fields, where the
        // activity reads them once the capture returns.
        com.ralnevio.sdk.DocumentReader lector = com.ralnevio.sdk.DocumentReader.Instance();
        Field imagen = lector.getClass().getDeclaredField("sourceImage"), campos = lector.getClass().getDeclaredField("textFields");
        imagen.setAccessible(true);
        campos.setAccessible(true);
        imagen.set(lector, imagen(900, 600));
        Map<Integer, TextField> leido = (Map<Integer, TextField>) campos.get(lector);
        String[][] valores = {{"2", numero}, {"9", "MARIA JOSE"}, {"8", "BENITEZ ROJAS"}, {"12", "F"}, {"5", nacimiento},
                {"3", vencimiento}, {"11", "PARAGUAYA"}, {"26", "PRY"}};
        for (String[] v : valores) {
            TextField t = new TextField();
            t.bufText = v[1];
            leido.put(Integer.valueOf(v[0]), t);
        }
        // The back picture name is set to the same DORSO_ pattern guardarCedula uses.
        Field nombre = CedulaNuevaActivity.class.getDeclaredField("nombreImagenDorso");
        nombre.setAccessible(true);
        nombre.set(nueva, "DORSO_" + numero + ".jpg");
        Method resultado = CedulaNuevaActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        resultado.setAccessible(true);
        // Invokes the protected onActivityResult with RESULT_OK as the capture screen's return
        // would, so the activity reads the fields just set.
        resultado.invoke(nueva, 21, Activity.RESULT_OK, null);
    }

    private static void elegir(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    private static Bitmap imagen(int ancho, int alto) {
        return Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
    }

    private static int icono(View fila, int id) {
        // The resource id the row's drawable was created from, which shows which icon the adapter
        // chose.
        return shadowOf(((ImageView) fila.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String texto(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** A CEDULA row of the logged user with both pictures, as capture and upload leave it. */
    private static void guardarCedula(Activity main, String numero, String estado, String estadoImagen, String fechaSinc, int ancho) throws Exception {
        // Writes FRENTE_ and DORSO_ JPEGs at quality 90 with height three quarters of the width,
        // for example 640 by 480 or 200 by 150.
        String[] nombres = {"FRENTE_" + numero + ".jpg", "DORSO_" + numero + ".jpg"};
        for (String n : nombres) {
            try (FileOutputStream out = new FileOutputStream(new File(ImageUtils.getImageCedulaPath(), n))) {
                imagen(ancho, ancho * 3 / 4).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        Cedula c = new Cedula();
        c.setCedula(numero);
        c.setNombreFrente(nombres[0]);
        c.setNombreDorso(nombres[1]);
        c.setFechaCreacion("17/12/2026 09:30:00");
        c.setEnviado("false");
        c.setEstadoSincronizacion(estado);
        c.setEstadoImagen(estadoImagen);
        c.setFechaSincronizacion(fechaSinc);
        // Links the row to the logged user's local id.
        c.setUsuarioMobile(new UsuarioDao(main.getContentResolver()).getByMatch(new PreferenceUtils().getUsuarioLogueado()).getLocalId());
        c.setNombres("CARLOS ANTONIO");
        c.setApellidos("GIMENEZ VERA");
        c.setSexo("M");
        c.setNacionalidad("PARAGUAYA");
        c.setFechaNacimiento("02/11/1985");
        c.setFechaExpiracion("02/11/2030");
        c.setCodigoNacionalidad("PRY");
        new CedulaDao(main.getContentResolver()).insert(c);
    }

    private static boolean iniciado(Activity main, Class<?> servicio) {
        // Takes intents off the queue up to and including the first match, so a second call sees
        // only services started afterwards.
        for (Intent i; (i = shadowOf(main).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(servicio.getName())) return true;
        }
        return false;
    }

    private static Cedula cedula(Activity main, String numero) {
        // Linear search over every stored card; returns null when the number is absent, which the
        // refused-save test relies on.
        for (Object c : new CedulaDao(main.getContentResolver()).findAll()) {
            if (numero.equals(((Cedula) c).getCedula())) return (Cedula) c;
        }
        return null;
    }
}
