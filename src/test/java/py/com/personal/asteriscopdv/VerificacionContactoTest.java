/*
 * Tests the contact verification module. Each test logs in, opens the module from the menu and
 * looks a customer up by document and birth date. It then works the phone and e-mail spinners, the
 * add dialogs and the buttons, waiting for answers. Answers arrive off the main thread, so the
 * helpers alternate idling the main looper with real sleeps until ActivacionTest.quieto holds,
 * while esperar polls a condition. desviarRed replaces a named task's answer for the length of a
 * block, which lets tests make the e-mail list fail or arrive late.
 */
package py.com.personal.asteriscopdv;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static py.com.personal.asteriscopdv.ActivacionTest.*;
import static py.com.personal.asteriscopdv.AppTestSupport.*;

/** Contact verification (VerificacionMedioContactoFragment) through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VerificacionContactoTest {

    @Before
    public void permisos() throws Exception {
        // Permissions are granted before each test, ahead of the login in abrir.
        concederPermisos();
    }

    @Test
    public void verificaTelefonoYCorreoAgregados() {
        View v = abrir();
        // Document 3555777 born 2/11/1985 has a registered phone and e-mail, which appear right
        // after each spinner's prompt row.
        consultar(v, "3555777", "2", "11", "1985");
        Spinner telefonos = v.findViewById(R.id.telefono_verificacion), correos = v.findViewById(R.id.correo_verificacion);
        esperar(() -> filas(telefonos).size() > 1 && filas(correos).size() > 1);
        assertEquals(List.of("Elija un telefono", "982112233"), filas(telefonos).subList(0, 2));
        assertEquals(List.of("Elija un correo", "luis.duarte@correo.example"), filas(correos).subList(0, 2));
        // A random number from 700000 to 999999 makes the added phone and e-mail new on each run.
        // The verified lists checked later can then only hold them if this run added them.
        String numero = String.valueOf(700000 + AZAR.nextInt(300000)), correo = "luis" + numero + "@correo.example";

        // Area code and number are entered separately and later appear joined, as 983 followed by
        // the number.
        Dialog d = dialogo(v, R.id.telefono_boton_verificacion);
        ((EditText) d.findViewById(R.id.ddncontacto_verificacion)).setText("983");
        ((EditText) d.findViewById(R.id.numcontacto_verificacion)).setText(numero);
        // A well-formed entry closes the dialog on the positive button.
        positivo(d);
        assertFalse(d.isShowing());
        d = dialogo(v, R.id.email_boton_verificacion);
        ((EditText) d.findViewById(R.id.email_value_dialog)).setText(correo);
        positivo(d);
        assertFalse(d.isShowing());
        // The test waits for Verificar to turn enabled once both contacts have been added.
        esperar(() -> v.findViewById(R.id.verificar_boton_verificacion).isEnabled());
        v.findViewById(R.id.verificar_boton_verificacion).performClick();
        esperar(() -> ("Se verificaron el teléfono 983" + numero + " y el correo " + correo).equals(mensaje()));
        // Accepting the message brings back the empty lookup form.
        aceptar();
        assertTrue(visible(v, R.id.contenedor_consultar_verificacion));

        // A second lookup of the same customer now shows the verified view listing the phone and
        // e-mail just added.
        consultar(v, "3555777", "2", "11", "1985");
        esperar(() -> visible(v, R.id.contenedor_contactos_verificados));
        assertTrue(items(v.findViewById(R.id.list_contactos)).contains("983" + numero));
        assertTrue(items(v.findViewById(R.id.list_correos)).contains(correo));

        // After clearing and looking up another customer, three seconds of looper time pass. The
        // previous customer's new phone must not show in a visible verified list.
        tocar(v, R.id.limpiar_boton_verificacion);
        aceptar();
        consultar(v, "4123456", "15", "3", "1990");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(visible(v, R.id.contenedor_contactos_verificados) && items(v.findViewById(R.id.list_contactos)).contains("983" + numero));
    }

    @Test
    public void contactosVerificadosTrasUnaRespuestaLenta() {
        View v = abrir();
        // The latch holds the diverted answer until the test releases it, at most 20 s; null is
        // the answer then given.
        CountDownLatch respuesta = new CountDownLatch(1);
        // the verified e-mails' answer comes after the screen has waited 3 s
        desviarRed("listarCorreosValidadosTask", () -> {
            try {
                respuesta.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            return null;
        }, () -> {
            // pedirConsulta is used rather than consultar so the looper clock can move 3 s while
            // the answer is held. The answer is released only after that.
            pedirConsulta(v, "3555777", "2", "11", "1985");
            esperar(() -> visible(v, R.id.consultar_contactos_verificados));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            respuesta.countDown();
            esperar(() -> visible(v, R.id.contenedor_contactos_verificados));
        });
        // The phone seen in the first test's spinner is still listed as verified despite the late
        // answer.
        assertTrue(items(v.findViewById(R.id.list_contactos)).contains("982112233"));
    }

    @Test
    public void verificacionAlRotarLaPantalla() {
        View v = abrir();
        consultar(v, "3555777", "2", "11", "1985");
        Spinner telefonos = v.findViewById(R.id.telefono_verificacion), correos = v.findViewById(R.id.correo_verificacion);
        esperar(() -> filas(telefonos).size() > 1 && filas(correos).size() > 1);
        telefonos.setSelection(1);
        correos.setSelection(1);
        esperar(() -> v.findViewById(R.id.verificar_boton_verificacion).isEnabled());
        v.findViewById(R.id.verificar_boton_verificacion).performClick();
        ((Activity) v.getContext()).recreate();
        esperar(ActivacionTest::quieto);
        correr();
    }

    @Test
    public void consultaAlRotarLaPantalla() {
        View v = abrir();
        pedirConsulta(v, "3555777", "2", "11", "1985");
        ((Activity) v.getContext()).recreate();
        esperar(ActivacionTest::quieto);
        correr();
    }

    @Test
    public void listaDeCorreosFallidaSeReintenta() {
        View v = abrir();
        // Only the e-mail list's task fails during this lookup. The error toast and the hidden
        // add-e-mail button follow, and the retry button then loads the list normally.
        desviarRed("listarCorreosTask", SIN_RED, () -> consultar(v, "3555777", "2", "11", "1985"));
        correr();
        assertTrue(ShadowToast.showedToast("Error al obtener la lista de correos, vuelva a intentar"));
        assertFalse(visible(v, R.id.email_boton_verificacion));
        tocar(v, R.id.correo_reintentar_verificacion);
        Spinner correos = v.findViewById(R.id.correo_verificacion);
        esperar(() -> filas(correos).size() > 1);
        assertEquals("luis.duarte@correo.example", filas(correos).get(1));
    }

    @Test
    public void telefonoYCorreoMalFormadosNoSeAgregan() {
        View v = abrir();
        consultar(v, "4123456", "15", "3", "1990");
        esperar(() -> visible(v, R.id.telefono_boton_verificacion) && visible(v, R.id.email_boton_verificacion));
        Dialog d = dialogo(v, R.id.telefono_boton_verificacion);
        ((EditText) d.findViewById(R.id.ddncontacto_verificacion)).setText("981");
        ((EditText) d.findViewById(R.id.numcontacto_verificacion)).setText("12345");
        positivo(d);
        // A five-digit number is refused with both a toast and a field error, and the dialog stays
        // open.
        assertEquals("Favor Verificar nuevamente el nro ingresado", ShadowToast.getTextOfLatestToast());
        assertEquals("Debe Ingresar un número valido", String.valueOf(((EditText) d.findViewById(R.id.numcontacto_verificacion)).getError()));
        assertTrue(d.isShowing());
        d.dismiss();
        d = dialogo(v, R.id.email_boton_verificacion);
        ((EditText) d.findViewById(R.id.email_value_dialog)).setText("ana.gomez@correo");
        positivo(d);
        // An address without a top-level domain is refused with a field error while the dialog
        // stays open.
        assertEquals("El correo ingresado no es válido", String.valueOf(((EditText) d.findViewById(R.id.email_value_dialog)).getError()));
        assertTrue(d.isShowing());
    }

    static View abrir() {
        // Logs in as 1001, opens the module from the drawer and returns the fragment's root view,
        // which every other helper searches by id.
        Activity main = login("1001", "1234", false);
        menu(main, R.id.nav_verificacion_contacto);
        return AltaClientesTest.modulo(main).getView();
    }

    /** Looks the customer up and lets the server answer all its lists (the looper's clock stands still meanwhile). */
    static void consultar(View v, String documento, String dia, String mes, String anho) {
        pedirConsulta(v, documento, dia, mes, anho);
        // Polls for at most 20 s of wall-clock time. Each pass runs what is queued on the main
        // looper without moving its clock, then sleeps 50 ms so background work can post answers.
        // It stops as soon as quieto holds.
        long fin = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait by failing the test.
                throw new AssertionError(e);
            }
        } while (!quieto() && System.currentTimeMillis() < fin);
    }

    /** Fills in the lookup and taps Consultar. */
    static void pedirConsulta(View v, String documento, String dia, String mes, String anho) {
        // Day, month and year are separate fields and take the strings as given, unpadded.
        escribir(v, R.id.numdoc_verificacion, documento);
        escribir(v, R.id.dia_verificacion, dia);
        escribir(v, R.id.mes_verificacion, mes);
        escribir(v, R.id.anho_verificacion, anho);
        v.findViewById(R.id.consultar_boton_verificacion).performClick();
    }

    /**
     * Clicks, runs queued work so the dialog shows, and returns the latest dialog Robolectric
     * recorded, which is this button's only if the click opened one.
     */
    static Dialog dialogo(View v, int boton) {
        v.findViewById(boton).performClick();
        correr();
        return ShadowDialog.getLatestDialog();
    }

    static void positivo(Dialog d) {
        // Work is run before the click so the dialog's buttons exist, and after it so the
        // handler's effects show. The cast requires an androidx AlertDialog.
        correr();
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        correr();
    }

    static List<String> items(ListView l) {
        // Reads items through the adapter rather than child views, so no layout pass is needed. A
        // null adapter gives an empty list, and String.valueOf turns each item into its string.
        List<String> r = new ArrayList<>();
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) r.add(String.valueOf(l.getAdapter().getItem(i)));
        return r;
    }
}
