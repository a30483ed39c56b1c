/*
 * Robolectric tests sign in through the login screen, then drive MainActivity's navigation drawer,
 * dialogs, back button, notification extras and background sync. They check which module fragment
 * or tab set appears for each user the test server knows. Private helpers read the drawer menu,
 * the TabLayout titles and the fragment in the main frame, and fill the IVR, PIN-change and
 * confirm dialogs reached through ShadowDialog. Most steps end with correr or a polled esperar
 * before asserting, because menu actions and server replies do not finish at once. DispositivoDrm
 * fixes the MediaDrm bytes so the registration test can predict the uuid the app sends.
 */
package py.com.personal.asteriscopdv;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaDrm;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import py.com.personal.asteriscopdv.activities.InfoBeneDetalleActivity;
import py.com.personal.asteriscopdv.activities.OfertaDetalleActivity;
import py.com.personal.asteriscopdv.fragments.ActivacionFragment;
import py.com.personal.asteriscopdv.fragments.ActivacionHogarFragment;
import py.com.personal.asteriscopdv.fragments.AltaClientesFragment;
import py.com.personal.asteriscopdv.fragments.CedulaListFragment;
import py.com.personal.asteriscopdv.fragments.EnvioPinFragment;
import py.com.personal.asteriscopdv.fragments.EscaneoFragment;
import py.com.personal.asteriscopdv.fragments.GirosFragment;
import py.com.personal.asteriscopdv.fragments.InfoFragment;
import py.com.personal.asteriscopdv.fragments.MultiproductoFragment;
import py.com.personal.asteriscopdv.fragments.OfertaFragment;
import py.com.personal.asteriscopdv.fragments.VentaSaldoFragment;
import py.com.personal.asteriscopdv.fragments.VerificacionMedioContactoFragment;
import py.com.personal.asteriscopdv.services.RecibirDatosService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static py.com.personal.asteriscopdv.AppTestSupport.*;

/** MainActivity's jobs, from the launcher's login through the stand-in server (users in stubs/server/data/main.json). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs the shared concederPermisos setup before every test.
     */
    @Before
    public void permisos() throws Exception {
        concederPermisos();
    }

    @Test
    public void drawerOpensEachModule() {
        Activity main = login("1001", "1234", false);
        // User 1001 has neither Maxicarga nor Billetera enabled, and the screen opens on the three
        // Ofertas tabs.
        assertFalse(item(main, R.id.nav_maxicarga).isEnabled());
        assertFalse(item(main, R.id.nav_billetera).isEnabled());
        assertTabs(main, OfertaFragment.class, "Ofertas", "Comparativos", "¿Sabías Que?");
        // Each menu call runs the drawer action and lets it settle before the tab titles and shown
        // page are compared.
        menu(main, R.id.nav_info_beneficios);
        assertTabs(main, InfoFragment.class, "Info", "Beneficios", "Calculadora");
        menu(main, R.id.nav_activaciones);
        assertTabs(main, ActivacionFragment.class, main.getString(R.string.titulo_activacion_prepago), main.getString(R.string.titulo_activacion_plan_control));
        menu(main, R.id.nav_portacion_de_lineas);
        assertTabs(main, EnvioPinFragment.class, main.getString(R.string.titulo_envio_de_pin), main.getString(R.string.titulo_solicitar_portabilidad));
        menu(main, R.id.nav_activaciones_hogar);
        // Modules without tabs hide the tab area and put a single fragment in frame_container,
        // which modulo returns.
        assertTrue(modulo(main) instanceof ActivacionHogarFragment);
        menu(main, R.id.nav_cedulas);
        assertTrue(modulo(main) instanceof CedulaListFragment);
        menu(main, R.id.nav_verificacion_contacto);
        assertTrue(modulo(main) instanceof VerificacionMedioContactoFragment);
        menu(main, R.id.nav_ofertas);
        // Going back to Ofertas must bring back its three tabs after the single-fragment modules.
        assertEquals(3, tabs(main).size());
    }

    @Test
    public void lineUserFlagsEnableMaxicargaOrBilletera() {
        // This line user's flags enable Maxicarga only.
        Activity main = login("0983610001", "2580", false);
        assertTrue(item(main, R.id.nav_maxicarga).isEnabled());
        assertFalse(item(main, R.id.nav_billetera).isEnabled());
        menu(main, R.id.nav_maxicarga);
        assertTabs(main, VentaSaldoFragment.class, main.getString(R.string.titulo_venta_saldo), main.getString(R.string.titulo_venta_saldo_masivo),
                main.getString(R.string.titulo_venta_saldo_masivo_mxcarga), main.getString(R.string.titulo_venta_packs), main.getString(R.string.titulo_consulta_saldo));
        // Logging out needs the confirm dialog's positive button before the next user can sign in.
        menu(main, R.id.nav_cerrarsesion);
        aceptar();

        // The second line user has the opposite flags: Billetera enabled, Maxicarga disabled.
        main = login("0983610002", "3690", false);
        assertFalse(item(main, R.id.nav_maxicarga).isEnabled());
        assertTrue(item(main, R.id.nav_billetera).isEnabled());
        menu(main, R.id.nav_billetera);
        assertTabs(main, GirosFragment.class, main.getString(R.string.titulo_giros), main.getString(R.string.titulo_retiros),
                main.getString(R.string.titulo_depositos), main.getString(R.string.titulo_mi_cuenta), main.getString(R.string.nav_billetera_servicion_categoria));
    }

    @Test
    public void ivrLoginOpensActivacionesAndAltaDeClientes() {
        Activity main = login("6101", "6161", false);
        // Activaciones first opens an IVR dialog prefilled with the user's code. The tabs appear
        // only after the PIN is accepted, so the test waits until there are two.
        menu(main, R.id.nav_activaciones);
        ivr("6101", "7171");
        esperar(() -> tabs(main).size() == 2);
        assertTabs(main, ActivacionFragment.class, main.getString(R.string.titulo_activacion_prepago), main.getString(R.string.titulo_activacion_plan_control));
        menu(main, R.id.nav_activacion_alta_clientes);
        // Alta de clientes asks for the IVR login again before its fragment appears.
        ivr("6101", "7171");
        esperar(() -> modulo(main) instanceof AltaClientesFragment);
    }

    @Test
    public void ivrLoginRefusesWrongPin() {
        Activity main = login("6101", "6161", false);
        menu(main, R.id.nav_activaciones);
        ivr("6101", "0000");
        esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Código IVR o PIN incorrecto", textoDe(ShadowDialog.getLatestDialog()));
        // Activaciones never opened, so the screen still shows the three Ofertas tabs.
        assertEquals(3, tabs(main).size());
    }

    @Test
    public void ivrCodeOutOfRangeIsRefused() {
        Activity main = login("6101", "6161", false);
        menu(main, R.id.nav_activaciones);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText codigo = d.findViewById(R.id.codigo_ivr);
        // An eleven-digit code is refused on the spot: the field gets an error and the dialog
        // stays open.
        codigo.setText("99999999999");
        ((EditText) d.findViewById(R.id.pin_ivr)).setText("7171");
        d.findViewById(R.id.button_aceptar).performClick();
        assertEquals("Código inválido", codigo.getError().toString());
        assertTrue(d.isShowing());
    }

    @Test
    public void pinChangeFromMenuIsKeptByServer() {
        Activity main = login("6102", "1357", false);
        // The first attempt has a mismatched confirmation, so the form marks the field and stays
        // open.
        Dialog form = cambiarPin(main, "1357", "2468", "2469");
        assertEquals("PIN no concuerda", ((EditText) form.findViewById(R.id.confirmar_pin)).getError().toString());
        assertTrue(form.isShowing());
        ((EditText) form.findViewById(R.id.confirmar_pin)).setText("2468");
        form.findViewById(R.id.button_aceptar).performClick();
        // The change counts as successful once an AlertDialog message ends with con el mismo PIN.
        esperar(() -> textoDe(ShadowDialog.getLatestDialog()) != null && textoDe(ShadowDialog.getLatestDialog()).endsWith("con el mismo PIN"));

        // Signing in with the old PIN must now fail. User 6102 is asked for a notification number
        // first, so the number is entered and Siguiente pressed before the invalid toast appears.
        Activity login = lanzar();
        ((EditText) login.findViewById(R.id.login_usuario_edit_text)).setText("6102");
        ((EditText) login.findViewById(R.id.login_clave_edit_text)).setText("1357");
        login.findViewById(R.id.login_btn).performClick();
        correr();
        ((EditText) login.findViewById(R.id.edit_text_nro_notif)).setText("0981000111");
        login.findViewById(R.id.buttonSiguiente).performClick();
        esperar(() -> "Usuario o clave inválidos".equals(ShadowToast.getTextOfLatestToast()));
        // The new PIN is accepted and leads to MainActivity.
        main = login("6102", "2468", false);
        assertEquals(MainActivity.class, main.getClass());

        // Changing the PIN back to 1357 returns the server record to its starting value for later
        // runs.
        cambiarPin(main, "2468", "1357", "1357");
        esperar(() -> textoDe(ShadowDialog.getLatestDialog()) != null && textoDe(ShadowDialog.getLatestDialog()).endsWith("con el mismo PIN"));
    }

    @Test
    public void cambioSimOpensEscaneoForPermittedPdv() {
        Activity main = login("1001", "1234", false);
        // The SIM-change entry opens the scanning fragment for user 1001.
        menu(main, R.id.nav_demo_regula);
        esperar(() -> modulo(main) instanceof EscaneoFragment);
    }

    @Test
    public void cambioSimRefusedWithoutPermission() {
        Activity main = login("6101", "6161", false);
        // User 6101 gets a refusal toast, and the scanning fragment never appears.
        menu(main, R.id.nav_demo_regula);
        esperar(() -> "No tiene Permiso para realizar Cambio de Sim".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modulo(main) instanceof EscaneoFragment);
    }

    @Test
    public void backOfficeShowsMultiproductoTabsForEnabledPdv() {
        Activity main = login("1001", "1234", false);
        menu(main, R.id.nav_back_office);
        // Polls until the Migra tab exists before checking the full tab set.
        esperar(() -> tabs(main).contains(main.getString(R.string.titulo_migra)));
        assertTabs(main, MultiproductoFragment.class, main.getString(R.string.titulo_alta), main.getString(R.string.titulo_migra), main.getString(R.string.titulo_portas));
    }

    @Test
    public void backOfficeRefusedForPdvNotEnabled() {
        Activity main = login("6101", "6161", false);
        menu(main, R.id.nav_back_office);
        esperar(() -> "No cuenta con acceso al menú seleccionado".equals(ShadowToast.getTextOfLatestToast()));
        // The refused module leaves the previous screen in place, its first tab still Ofertas.
        assertEquals("Ofertas", tabs(main).get(0));
    }

    @Test
    @Config(shadows = DispositivoDrm.class)
    public void loginRegistersAppAndDevice() throws Exception {
        File log = new File("target/stub-server/server.log");
        // The log length is recorded before login, so only requests made from here on are
        // searched.
        long antes = log.length();
        // The app must send the DRM bytes Base64-encoded as uuid. DispositivoDrm.ID is random per
        // class load, so the text matches only this run.
        String uuid = Base64.getEncoder().encodeToString(DispositivoDrm.ID);
        login("1001", "1234", false);
        esperar(() -> {
            try {
                // Only text appended since login is searched, and the JSON fragment fixes the
                // order and values of pdv, linea, versionApp and uuid.
                String nuevo = new String(Files.readAllBytes(log.toPath())).substring((int) antes);
                return nuevo.contains("\"pdv\":\"1001\",\"linea\":\"0981000111\",\"versionApp\":\"1\",\"uuid\":\"" + uuid);
            } catch (Exception e) {
                // Read failures are rethrown as AssertionError, so the test fails rather than the
                // condition returning a value.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void logOutForgetsUserAndBackTwiceExits() {
        Activity main = login("1001", "1234", true);
        // The first back press only warns with a toast; the second shows a confirm dialog, and
        // accepting it finishes the activity.
        main.onBackPressed();
        correr();
        assertEquals("Presione atrás nuevamente para salir", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        aceptar();
        assertTrue(main.isFinishing());

        // With remember set, a fresh launch goes straight on to MainActivity, where the logout
        // then happens.
        main = siguiente(lanzar());
        menu(main, R.id.nav_cerrarsesion);
        aceptar();
        assertTrue(main.isFinishing());
        // After logout, a new login screen has an empty user field and an unchecked remember box.
        Activity login = lanzar();
        assertEquals("", ((EditText) login.findViewById(R.id.login_usuario_edit_text)).getText().toString());
        assertFalse(((android.widget.CheckBox) login.findViewById(R.id.login_recordar)).isChecked());
    }

    @Test
    public void notificationExtrasOpenModuleTabOrDetail() {
        Context app = RuntimeEnvironment.getApplication();
        login("1001", "1234", false);
        // Extras naming the Infos module and tab position 1 must select the Beneficios tab.
        Activity main = abrir(new Intent(app, MainActivity.class)
                .putExtra(MainActivity.FRAGMENT_POSITION, MainActivity.IDs.Infos).putExtra(MainActivity.TAB_POSITION, 1));
        TabLayout tabs = main.findViewById(R.id.sliding_tabs);
        assertEquals("Beneficios", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());

        // An ID with ORIGEN oferta must start OfertaDetalleActivity and pass the ID on.
        main = abrir(new Intent(app, MainActivity.class).putExtra("ID", "15").putExtra("NOMBRE", "Combo")
                .putExtra("ORIGEN", "oferta").putExtra("VIGENTE", "Vigente desde 01/01/2026 hasta 31/12/2026"));
        Intent detalle = shadowOf(main).getNextStartedActivity();
        assertEquals(OfertaDetalleActivity.class.getName(), detalle.getComponent().getClassName());
        assertEquals("15", detalle.getStringExtra("ID"));

        // ORIGEN info must start InfoBeneDetalleActivity even without NOMBRE or VIGENTE, and pass
        // the origin on.
        main = abrir(new Intent(app, MainActivity.class).putExtra("ID", "16").putExtra("ORIGEN", "info"));
        detalle = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoBeneDetalleActivity.class.getName(), detalle.getComponent().getClassName());
        assertEquals("info", detalle.getStringExtra("ORIGEN"));
    }

    @Test
    public void backgroundSyncStartsWithAlarmAndStopsOnFinish() {
        Context app = RuntimeEnvironment.getApplication();
        Activity main = login("1001", "1234", false);
        List<String> iniciados = new ArrayList<>();
        // getAllStartedServices lists every start without consuming them, unlike the getNext
        // calls.
        for (Intent i : shadowOf((android.app.Application) app).getAllStartedServices()) iniciados.add(i.getComponent().getClassName());
        assertTrue(iniciados.contains(RecibirDatosService.class.getName()));
        ShadowAlarmManager alarmas = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The first scheduled alarm's PendingIntent must wrap an intent for RecibirDatosService.
        assertEquals(RecibirDatosService.class.getName(),
                shadowOf(alarmas.getScheduledAlarms().get(0).operation).getSavedIntent().getComponent().getClassName());

        main.finish();
        // Pausing the finishing activity must stop RecibirDatosService, which is the first stopped
        // service recorded.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        assertEquals(RecibirDatosService.class.getName(), shadowOf((android.app.Application) app).getNextStoppedService().getComponent().getClassName());
    }

    /** The device's DRM id, which Robolectric's MediaDrm has not. */
    @Implements(MediaDrm.class)
    public static class DispositivoDrm {
        /**
         * The bytes of one random UUID string, made once when the class loads and shared by the
         * shadow and the test.
         */
        static final byte[] ID = UUID.randomUUID().toString().getBytes();

        /**
         * Returns ID for every property name, so any DRM property the app reads yields the same
         * bytes.
         */
        @Implementation
        protected byte[] getPropertyByteArray(String propiedad) {
            return ID;
        }
    }

    private static android.view.MenuItem item(Activity main, int id) {
        // Looks up the drawer entry by id, so the test can check whether it is enabled.
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    private static void menu(Activity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        correr();
    }

    private static List<String> tabs(Activity main) {
        List<String> r = new ArrayList<>();
        TabLayout t = main.findViewById(R.id.sliding_tabs);
        // A hidden tab bar yields an empty list, so single-fragment modules read as having no
        // tabs.
        if (!t.isShown()) return r;
        for (int i = 0; i < t.getTabCount(); i++) r.add(String.valueOf(t.getTabAt(i).getText()));
        return r;
    }

    private static void assertTabs(Activity main, Class<?> primeraPagina, String... titulos) {
        // Titles must match exactly and in order.
        assertEquals(List.of(titulos), tabs(main));
        Fragment pagina = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // The pager marks the page it shows as menu-visible. The last such page under
            // viewpager becomes the one compared with primeraPagina, and no match compares null.
            if (f.getId() == R.id.viewpager && f.isMenuVisible()) pagina = f;
        }
        assertEquals(primeraPagina, pagina == null ? null : pagina.getClass());
    }

    private static Fragment modulo(Activity main) {
        // Returns null while the tab area is visible; otherwise it returns whatever fragment sits
        // in frame_container.
        return main.findViewById(R.id.tabLinear).getVisibility() == View.VISIBLE ? null
                : ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static void ivr(String codigo, String pin) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The IVR dialog must already hold the user's code; only the PIN is typed before
        // submitting.
        assertEquals(codigo, ((EditText) d.findViewById(R.id.codigo_ivr)).getText().toString());
        ((EditText) d.findViewById(R.id.pin_ivr)).setText(pin);
        d.findViewById(R.id.button_aceptar).performClick();
        correr();
    }

    /**
     * Opens the PIN dialog from the menu, fills the current, new and confirmation fields and
     * submits. It returns the same dialog so the caller can read field errors or resubmit.
     */
    private static Dialog cambiarPin(Activity main, String clave, String nuevo, String confirmar) {
        menu(main, R.id.nav_cambio_pin);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.clave)).setText(clave);
        ((EditText) d.findViewById(R.id.nuevo_pin)).setText(nuevo);
        ((EditText) d.findViewById(R.id.confirmar_pin)).setText(confirmar);
        d.findViewById(R.id.button_aceptar).performClick();
        correr();
        return d;
    }

    private static void aceptar() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        correr();
    }

    private static String textoDe(Dialog d) {
        // Only a showing AlertDialog yields its message; anything else gives null, so esperar
        // conditions can call this on any dialog without throwing.
        if (!(d instanceof AlertDialog) || !d.isShowing()) return null;
        android.widget.TextView t = d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }
}
