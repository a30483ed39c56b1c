/*
 * Tests the line-activation form's PREPA and PCTRL tabs and also hosts static helpers that the
 * home-activation tests import. Each test opens a tab with abrirActivacion and types fields in
 * order, so focus moves and each field left behind is checked. It then waits for the accepted or
 * rejected marks and reads the reason from a toast or dialog. The UI helpers call correr after
 * acting, so queued main-thread work runs before the next assertion; calma also waits for the
 * AsyncTask serial queue to empty. SIM numbers are random so that a SIM activated by one run is
 * not reused.
 */
package py.com.personal.asteriscopdv;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import py.com.personal.asteriscopdv.activities.CustomScannerActivity;
import py.com.personal.asteriscopdv.fragments.ActivacionFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static py.com.personal.asteriscopdv.AppTestSupport.*;

/** Line activation (ActivacionFragment, tabs PREPA and PCTRL) through the stand-in server (stubs/server/data/activacion.json). */
@RunWith(RobolectricTestRunner.class)
public class ActivacionTest {

    /**
     * Used only by simNueva.
     */
    static final Random AZAR = new Random();

    @Before
    public void permisos() throws Exception {
        concederPermisos();
    }

    @Test
    public void activaLineaPrepagoYLaSimQuedaUsada() {
        View v = abrirActivacion("PREPA");
        // The plan radio buttons load for the tab's plan cycle.
        esperar(() -> textos(v.findViewById(R.id.radiogroup_cambio_sim)).equals(List.of("Prepago Libre", "Prepago Internet 5GB")));
        // datosCliente always uses city 1 and year 1990.
        datosCliente(v, "7001", "500100", "4123456", "15", "3");
        esperar(() -> visible(v, R.id.imgDocAceptado) && visible(v, R.id.imgFechaAceptada));
        // The address comes back filled from the document lookup.
        assertEquals("Avda. Mcal. López 1234, Asunción", texto(v, R.id.edit_text_direccion));
        String sim = simNueva();
        escribir(v, R.id.edit_text_digito_simcard, sim);
        // The agent, city, contract and SIM checks finish independently, so all four marks are
        // awaited together.
        esperar(() -> visible(v, R.id.imgAgenteAceptado) && visible(v, R.id.imgCiudadAceptada)
                && visible(v, R.id.imgContratoAceptado) && visible(v, R.id.imgSimAceptado));
        // The contact lists are started by the document check, so calma waits for them before the
        // spinners are read.
        calma();
        Spinner telefonos = v.findViewById(R.id.telefono_verificacion), correos = v.findViewById(R.id.correo_verificacion);
        assertEquals(List.of("Elija un telefono", "981456789", "21605040"), filas(telefonos));
        assertEquals(List.of("Elija un correo", "ana.gomez@correo.example"), filas(correos));
        telefonos.setSelection(1);
        v.findViewById(R.id.email_boton_verificacion).performClick();
        correr();
        AlertDialog email = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) email.findViewById(R.id.email_value_dialog)).setText("ana.trabajo@correo.example");
        email.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        correr();
        assertFalse(email.isShowing());
        // The new address is appended as the third row, after the prompt and the existing address.
        assertEquals("ana.trabajo@correo.example", filas(correos).get(2));
        // Sending stays disabled until a plan is chosen.
        assertFalse(v.findViewById(R.id.button_activar).isEnabled());
        ((RadioGroup) v.findViewById(R.id.radiogroup_cambio_sim)).getChildAt(1).performClick();
        // Choosing the second plan enables the send button.
        esperar(() -> v.findViewById(R.id.button_activar).isEnabled());
        v.findViewById(R.id.button_activar).performClick();
        esperar(() -> "En breve recibirá un SMS de confirmación".equals(mensaje()));
        aceptar();

        // Typing the SIM that was just activated is now rejected, and the toast reports its state
        // as ACTIVADA.
        escribir(v, R.id.edit_text_digito_simcard, sim);
        esperar(() -> visible(v, R.id.imgSimRechazado));
        tocar(v, R.id.imgSimRechazado);
        assertEquals("La SIM " + sim + " no está disponible (ACTIVADA)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void planControlSmartPorImeiYSimEscaneada() {
        View v = abrirActivacion("PCTRL");
        ((ViewPager) v.getRootView().findViewById(R.id.viewpager)).setCurrentItem(1);
        // Showing page 1 displays the PCTRL tab, and the test waits for its two plans.
        esperar(() -> textos(v.findViewById(R.id.radiogroup_cambio_sim)).equals(List.of("Plan Control 10GB", "Plan Control 25GB")));
        escribir(v, R.id.edit_text_cod_agente_activacion, "7001");
        escribir(v, R.id.edit_text_numero_contrato, "500200");
        escribir(v, R.id.edit_text_numero_documento, "4123456");
        esperar(() -> visible(v, R.id.imgContratoAceptado));
        // The smart switch adds the IMEI field. Viewing plans after a valid IMEI replaces the list
        // with a single smart plan.
        v.findViewById(R.id.switch_activacion_smart).performClick();
        escribir(v, R.id.edit_text_imei, "356938035643809");
        v.findViewById(R.id.button_ver_planes).performClick();
        esperar(() -> visible(v, R.id.imgImeiAceptada)
                && textos(v.findViewById(R.id.radiogroup_cambio_sim)).equals(List.of("Plan Control Smart 30GB")));

        // A fragment view's context is its hosting activity, which records the scanner intent.
        Activity main = (Activity) v.getContext();
        v.findViewById(R.id.botonEscanearSim).performClick();
        correr();
        ShadowActivity.IntentForResult escaneo = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CustomScannerActivity.class.getName(), escaneo.intent.getComponent().getClassName());
        String sim = simNueva();
        // The scanned code is "8959501" followed by the 13-character SIM. The field keeps only the
        // 13 characters after that prefix.
        shadowOf(main).receiveResult(escaneo.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "8959501" + sim).putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        correr();
        assertEquals("Resultado obtenido: 8959501" + sim, ShadowToast.getTextOfLatestToast());
        assertEquals(sim, texto(v, R.id.edit_text_digito_simcard));
        esperar(() -> visible(v, R.id.imgSimAceptado));
    }

    @Test
    public void agenteInactivoRechazado() {
        View v = abrirActivacion("PREPA");
        escribir(v, R.id.edit_text_cod_agente_activacion, "7009");
        // Typing the city moves focus off the agent field, which starts the agent check.
        escribir(v, R.id.edit_text_cod_ciudad, "1");
        esperar(() -> visible(v, R.id.imgAgenteRechazado));
        tocar(v, R.id.imgAgenteRechazado);
        assertEquals("El agente 7009 está inactivo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void documentoNoRegistradoRechazado() {
        View v = abrirActivacion("PREPA");
        datosCliente(v, "7001", "500100", "9999001", "15", "3");
        // An unregistered document also marks the birth date as rejected.
        esperar(() -> visible(v, R.id.imgDocRechazado) && visible(v, R.id.imgFechaRechazada));
        tocar(v, R.id.imgDocRechazado);
        assertEquals("El documento 9999001 no está registrado", ShadowToast.getTextOfLatestToast());
        // contenedor11 stays hidden while the document is rejected.
        assertFalse(visible(v, R.id.contenedor11));
    }

    @Test
    public void fechaInexistenteRechazada() {
        View v = abrirActivacion("PREPA");
        // 31 February does not exist. The reason is shown on the document mark, not the date mark.
        datosCliente(v, "7001", "500100", "4123456", "31", "2");
        esperar(() -> visible(v, R.id.imgFechaRechazada) && visible(v, R.id.imgDocRechazado));
        assertFalse(visible(v, R.id.imgFechaAceptada));
        tocar(v, R.id.imgDocRechazado);
        assertEquals("Fecha de nacimiento inválida: 31/02/1990", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers (also used by AltaClientesTest and VerificacionContactoTest) ----

    /** Logs in as a PDV that needs no IVR login for activations and opens the tab of the plan cycle. */
    static View abrirActivacion(String ciclo) {
        // PDV 1001 opens activations without the IVR dialog that abrir in the home tests must
        // pass.
        Activity main = login("1001", "1234", false);
        menu(main, R.id.nav_activaciones);
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // The tabs are told apart by the TIPO_PLAN argument each ActivacionFragment carries.
            if (f instanceof ActivacionFragment && ciclo.equals(f.getArguments().getString(ActivacionFragment.TIPO_PLAN))) return f.getView();
        }
        throw new AssertionError("no tab " + ciclo);
    }

    /** Agent, city 1, contract, document and birth date (year 1990), field after field as a user types them. */
    static void datosCliente(View v, String agente, String contrato, String documento, String dia, String mes) {
        // Order matters: each escribir focuses its field, so the previous field loses focus and is
        // checked in turn.
        escribir(v, R.id.edit_text_cod_agente_activacion, agente);
        escribir(v, R.id.edit_text_cod_ciudad, "1");
        escribir(v, R.id.edit_text_numero_contrato, contrato);
        escribir(v, R.id.edit_text_numero_documento, documento);
        escribir(v, R.id.edit_text_dia, dia);
        escribir(v, R.id.edit_text_mes, mes);
        escribir(v, R.id.edit_text_anho, "1990");
    }

    /** A SIM of the stand-in's free lot that no earlier run used. */
    static String simNueva() {
        // "11" plus 11 zero-padded digits gives 13 characters. nextDouble() * 1e11 truncates to
        // 0..99999999999, so 0.5 becomes "1150000000000".
        return String.format("11%011d", (long) (AZAR.nextDouble() * 1e11));
    }

    /** Waits until the app's serial AsyncTasks are all done and their results shown (the form checks each field in
     * its own task, and a document check starts the contact lists). */
    static void calma() {
        esperar(ActivacionTest::quieto);
    }

    static boolean quieto() {
        try {
            // Reads the private running and queued fields of AsyncTask's serial executor by
            // reflection.
            java.lang.reflect.Field activa = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
            java.lang.reflect.Field cola = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mTasks");
            activa.setAccessible(true);
            cola.setAccessible(true);
            // Holds the executor's monitor so both fields are read in one consistent state,
            // without a task being handed over between the reads.
            synchronized (AsyncTask.SERIAL_EXECUTOR) {
                // The executor is busy if a task is running or any task is queued.
                if (activa.get(AsyncTask.SERIAL_EXECUTOR) != null || !((java.util.Collection<?>) cola.get(AsyncTask.SERIAL_EXECUTOR)).isEmpty()) return false;
            }
            // The main looper must also be idle, so results posted back by finished tasks have
            // been delivered.
            return shadowOf(Looper.getMainLooper()).isIdle();
        } catch (ReflectiveOperationException e) {
            // A failed reflective lookup becomes a test failure rather than a silent pass.
            throw new AssertionError(e);
        }
    }

    /**
     * Acts as if the drawer item were chosen, without opening the drawer.
     */
    static void menu(Activity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        correr();
    }

    /** Enters the PIN in MainActivity's IVR dialog (the code comes filled in) and accepts it. */
    static void ivr(String pin) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.pin_ivr)).setText(pin);
        // Accepting the PIN opens the form, so correr runs that work before the test continues.
        d.findViewById(R.id.button_aceptar).performClick();
        correr();
    }

    /** Focuses the field (so the one before it loses focus) and types the text. */
    static void escribir(View raiz, int id, String texto) {
        EditText e = raiz.findViewById(id);
        // Focus is requested before the text is set, so the previous field's focus-loss check runs
        // first.
        e.requestFocus();
        e.setText(texto);
        correr();
    }

    static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    static boolean visible(View raiz, int id) {
        // Checks only the view's own flag, unlike isShown, which also requires every ancestor to
        // be visible.
        return raiz.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void tocar(View raiz, int id) {
        raiz.findViewById(id).performClick();
        correr();
    }

    /**
     * Clicks a radio button and then runs the pending work its listener starts.
     */
    static void marcar(View raiz, int id) {
        ((RadioButton) raiz.findViewById(id)).performClick();
        correr();
    }

    /** The rows a spinner shows. */
    static List<String> filas(Spinner s) {
        List<String> r = new ArrayList<>();
        // A hidden spinner or one with no adapter yields an empty list. Each row is inflated fresh
        // with getView and read through its texto_spinner view.
        for (int i = 0; s.getVisibility() == View.VISIBLE && s.getAdapter() != null && i < s.getAdapter().getCount(); i++) {
            r.add(((TextView) s.getAdapter().getView(i, null, s).findViewById(R.id.texto_spinner)).getText().toString());
        }
        return r;
    }

    /** The message of the alert dialog on screen, or null. */
    static String mensaje() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is not an alert or has already been dismissed.
        if (!(d instanceof AlertDialog) || !d.isShowing()) return null;
        // Custom-view dialogs may have no message view, which also gives null.
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    static void aceptar() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        correr();
    }
}
