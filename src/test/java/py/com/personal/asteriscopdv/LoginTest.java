/*
 * Robolectric tests drive the login screen end to end against a local HTTP server that logs
 * requests to target/stub-server/server.log. They check each sign-in path: field errors, toasts,
 * the number and PIN prompts, the SMS code dialog, the remembered user and the switch to
 * MainActivity. Most tests launch the screen through AppTestSupport, fill the user and password
 * via ingresar, click Ingresar and then run pending work with correr or poll with esperar before
 * asserting. Log checks read only the bytes appended after a recorded length, and the PIN test
 * restores server state in a finally block.
 */
package py.com.personal.asteriscopdv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import py.com.personal.asteriscopdv.daos.UsuarioDao;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.services.PerfilPrestamoService;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.ws.WebServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Runs AppTestSupport.concederPermisos before every test, so each one starts after that shared
     * setup.
     */
    @Before
    public void permisos() throws Exception {
        AppTestSupport.concederPermisos();
    }

    @Test
    public void launcherShowsLoginAndRefusesEmptyUser() throws Exception {
        Activity login = AppTestSupport.lanzar();
        // A fresh launch must show the field labels, the remember box, the button and the version
        // text 1.0.
        assertTrue(AppTestSupport.textos(login.getWindow().getDecorView())
                .containsAll(java.util.List.of("Usuario", "Clave", "Recordar", "Ingresar", "1.0")));

        File log = new File("target/stub-server/server.log");
        // The log length is taken before the click, so the later read covers only what this click
        // could have sent.
        long enviado = log.length();
        login.findViewById(R.id.login_btn).performClick();
        AppTestSupport.correr();
        assertEquals("Debe ingresar un usuario", ((EditText) login.findViewById(R.id.login_usuario_edit_text)).getError().toString());
        // Gives any request the click might have started time to reach the server log before it is
        // read.
        Thread.sleep(300);
        // other test runs share the server: only a sign-in with an empty user would be this one's
        byte[] b = Files.readAllBytes(log.toPath());
        // The slice starts at the recorded length: if the log held 500 bytes before and 620 after,
        // only the last 120 are searched.
        assertFalse(new String(b, (int) enviado, b.length - (int) enviado).contains("username=_"));
        // No activity may have been started, so the user stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void pdvUserLogsIn() throws Exception {
        File log = new File("target/stub-server/server.log");
        long enviado = log.length();
        Activity main = AppTestSupport.login("1001", "1234", false);
        assertEquals(MainActivity.class, main.getClass());
        byte[] b = Files.readAllBytes(log.toPath());
        // Only the bytes logged during this login are searched, and they must not contain the text
        // password=.
        assertFalse(new String(b, (int) enviado, b.length - (int) enviado).contains("password="));

        // After login the preferences hold the signed-in user and the user info and profile loaded
        // from the server.
        PreferenceUtils pu = new PreferenceUtils();
        assertEquals("1234", pu.getUsuarioLogueado().getClave());
        assertEquals("Despensa San Roque", pu.getUsarioInfo().getRazonsocial());
        assertEquals("A", pu.getUsarioPerfil().getInfoMaxicarga().getConsultaGrupo().getGrupo());
        // A Usuario with only user and password set serves as the match key for the local lookup,
        // which must return the stored line number.
        Usuario fila = new Usuario();
        fila.setUsuario("1001");
        fila.setClave("1234");
        assertEquals("981000111", new UsuarioDao(main.getContentResolver()).getByMatch(fila).getNroLinea());
        List<String> servicios = new ArrayList<>();
        // Each getNextStartedService call removes one recorded intent, so the loop drains them all
        // and ends at null.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            servicios.add(i.getComponent().getClassName());
        }
        // The collected list is the failure message, which shows which services did start.
        assertTrue(servicios.toString(), servicios.contains(PerfilPrestamoService.class.getName()));
    }

    @Test
    public void wrongClaveShowsServerMessageAndEnablesIngresar() {
        Activity login = ingresar("981123456", "0000");
        // Waiting until Ingresar is enabled again marks the end of the failed request before the
        // toast is read.
        AppTestSupport.esperar(() -> login.findViewById(R.id.login_btn).isEnabled());
        assertEquals("Usuario o clave inválidos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void failedProfileLookupEnablesIngresar() {
        // The body runs under desviarRed with obtenerDatosUsuario and SIN_RED. The profile lookup
        // then fails, and the screen must show the profile error and re-enable Ingresar.
        AppTestSupport.desviarRed("obtenerDatosUsuario", AppTestSupport.SIN_RED, () -> {
            Activity login = ingresar("0981123456", "4321");
            AppTestSupport.esperar(() -> "No se pudo obtener el perfil del usuario".equals(ShadowToast.getTextOfLatestToast()));
            // correr lets the work that follows the toast finish before the button state is
            // checked.
            AppTestSupport.correr();
            assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        });
    }

    @Test
    public void userWithoutNumberIsAskedForIt() throws Exception {
        // This user has no notification number, so the screen moves on to the Siguiente step.
        Activity login = ingresar("3003", "2468");
        assertTrue(AppTestSupport.textos(login.getWindow().getDecorView()).contains("Siguiente"));
        // The suffix ranges from 100000 to 999999, so each run registers a new number. For
        // example, 345678 gives 0982345678, which keeps repeated runs on the shared server apart.
        String numero = "0982" + (100000 + new Random().nextInt(900000));
        ((TextView) login.findViewById(R.id.edit_text_nro_notif)).setText(numero);
        login.findViewById(R.id.buttonSiguiente).performClick();
        assertEquals(MainActivity.class, AppTestSupport.siguiente(login).getClass());

        // Asks the server directly for the user registered under that number, to confirm the app
        // sent it.
        String respuesta = WebServices.get("https://api.pdv.example/pdvapp/catastro/obtenerusuario/" + numero);
        assertTrue(respuesta, respuesta.contains("Kiosco Mburucuyá"));
    }

    @Test
    public void lineUserUnifiesPin() throws Exception {
        // The finally block posts to the restore endpoint even when an assertion fails, because
        // this test changes the line's PIN state on the server.
        try {
            Activity login = ingresar("0981123456", "4321");
            // findViewById returns null until the new-PIN form is inflated, so the wait ends once
            // the form exists.
            AppTestSupport.esperar(() -> login.findViewById(R.id.edit_text_nuevopin) != null);
            assertTrue(AppTestSupport.textos(login.getWindow().getDecorView()).toString().contains("Maxicarga"));
            ((TextView) login.findViewById(R.id.edit_text_nuevopin)).setText("8642");
            ((TextView) login.findViewById(R.id.edit_text_confirmarpin)).setText("8642");
            // Confirming the PIN brings up an AlertDialog, whose positive button must be pressed
            // before MainActivity opens.
            login.findViewById(R.id.buttonConfirmarPin).performClick();
            AppTestSupport.esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            assertEquals(MainActivity.class, AppTestSupport.siguiente(login).getClass());

            String respuesta = WebServices.get("https://api.pdv.example/pdvapp/ventas/autenticacion/verificarpinunificado/981123456/1");
            // The server must now report the line's PIN as unified.
            assertTrue(respuesta, respuesta.contains("\"mensaje\":\"true\""));
        } finally {
            WebServices.post("https://api.pdv.example/pdvapp/stand-in/restaurar", "{}");
        }
    }

    @Test
    public void smsCodeOpensMain() {
        Activity login = ingresar("982555666", "1357");
        // The dialog showing Esperando SMS marks that the app is waiting for the code before any
        // message is broadcast.
        AppTestSupport.esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppTestSupport.textos(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Esperando SMS"));

        // The first message carries a code the app refuses, which must raise an AlertDialog with
        // the SMS error string.
        sms("<#> Su código de verificación es 111111\nFA+9qCX9VSu");
        AppTestSupport.esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(AppTestSupport.textos(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(login.getString(R.string.dialog_error_SMS)));

        // The second message carries the accepted code and leads on to MainActivity.
        sms("<#> Su código de verificación es 715204\nFA+9qCX9VSu");
        assertEquals(MainActivity.class, AppTestSupport.siguiente(login).getClass());
    }

    @Test
    public void rememberedUserLogsInOnNextStart() {
        // Signing in with remember checked means the next launch must prefill the user and
        // continue to MainActivity without a click.
        AppTestSupport.login("1001", "1234", true);
        Activity login = AppTestSupport.lanzar();
        assertEquals("1001", ((TextView) login.findViewById(R.id.login_usuario_edit_text)).getText().toString());
        assertEquals(MainActivity.class, AppTestSupport.siguiente(login).getClass());
    }

    @Test
    public void versionLongPressShowsDialog() {
        Activity login = AppTestSupport.lanzar();
        // A long press on the version text opens a dialog with the version number and a URL.
        login.findViewById(R.id.versionAPK).performLongClick();
        AppTestSupport.correr();
        assertTrue(AppTestSupport.textos(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Versión : 1 \nURL : https://www.tienda.example/"));
    }

    /**
     * Launches the login screen, types the user and password, clicks Ingresar and lets pending
     * work run. It asserts nothing; the caller checks the outcome on the returned activity.
     */
    private static Activity ingresar(String usuario, String clave) {
        Activity login = AppTestSupport.lanzar();
        ((TextView) login.findViewById(R.id.login_usuario_edit_text)).setText(usuario);
        ((TextView) login.findViewById(R.id.login_clave_edit_text)).setText(clave);
        login.findViewById(R.id.login_btn).performClick();
        AppTestSupport.correr();
        return login;
    }

    /** What Google Play services broadcasts to the app when the SMS Retriever gets the message. */
    private static void sms(String mensaje) {
        // The broadcast is limited to the app's package and carries a SUCCESS status plus the
        // message text as SmsRetriever extras.
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, mensaje);
        // sendBroadcast delivers the intent to the app's registered receivers, just as a received
        // SMS would.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }
}
