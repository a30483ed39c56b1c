/*
 * Tests the wallet module's tabs and service forms through the UI, logged in as a wallet agent
 * with the wallet drawer item opened before each test. pestana selects a tab by index and waits
 * for that tab's fragment view. Operations confirm through an AlertDialog and read the result from
 * the next dialog, or from rows in the service form's confirmation list. Service forms are reached
 * by tapping through category rows with synthetic touches, and their fields are then addressed by
 * position. Assertions match exact server texts, with amounts written using dots as thousands
 * separators.
 */
package py.com.personal.asteriscopdv;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import py.com.personal.asteriscopdv.activities.FormularioServicioBilleteraActivity;
import py.com.personal.asteriscopdv.activities.UltimasTransaccionesActivity;
import py.com.personal.asteriscopdv.fragments.DepositosFragment;
import py.com.personal.asteriscopdv.fragments.GirosFragment;
import py.com.personal.asteriscopdv.fragments.MiCuentaFragment;
import py.com.personal.asteriscopdv.fragments.RetirosFragment;
import py.com.personal.asteriscopdv.fragments.ServicioPorCategoriaFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static py.com.personal.asteriscopdv.AppTestSupport.correr;
import static py.com.personal.asteriscopdv.AppTestSupport.esperar;
import static py.com.personal.asteriscopdv.AppTestSupport.textos;

/** The wallet module (Billetera), logged in as the wallet agent 0985700100 of stubs/server/data/billetera.json. */
@RunWith(RobolectricTestRunner.class)
public class BilleteraTest {

    private MainActivity main;

    @Before
    public void billetera() throws Exception {
        AppTestSupport.concederPermisos();
        main = (MainActivity) AppTestSupport.login("0985700100", "5790", false);
        // performIdentifierAction returns false when no item handles the id, so a missing wallet
        // entry fails here.
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_billetera, 0));
        // Lets the fragment transaction started by the menu item run.
        correr();
    }

    @Test
    public void giroAsksForTheCedulasTheServerRequires() {
        View v = pestana(0, GirosFragment.class);
        texto(v, R.id.edit_text_linea_envia, "0985700201");
        texto(v, R.id.edit_text_linea_recibe, "0985700202");
        v.findViewById(R.id.button_verificar_lineas).performClick();
        // contenedor5 appears only after the line check answers, so its visibility marks the end
        // of verification.
        esperar(() -> v.findViewById(R.id.contenedor5).isShown());
        assertTrue(v.findViewById(R.id.contenedor3).isShown());
        // After verification contenedor3 is shown and contenedor4 stays hidden, so only the cédula
        // field the server asked for is filled.
        assertFalse(v.findViewById(R.id.contenedor4).isShown());

        v.findViewById(R.id.button_transferir).performClick();
        correr();
        // Transferring with the required cédula empty sets a field error instead of sending
        // anything.
        assertEquals("Debe completar este campo", ((EditText) v.findViewById(R.id.edit_text_cedula_envia)).getError().toString());
        texto(v, R.id.edit_text_cedula_envia, "3456789");
        texto(v, R.id.edit_text_monto, "15000");
        v.findViewById(R.id.button_transferir).performClick();
        String mensaje = confirmar();
        // "15000" is expected back as "Gs. 15.000". startsWith is used because the message
        // continues after the line number.
        assertTrue(mensaje, mensaje.startsWith("Giro realizado con éxito: Gs. 15.000 enviados a la línea 0985700202"));
    }

    @Test
    public void retiroWithPin() {
        // retirar returns the text of the result dialog.
        String mensaje = retirar("0985700201", "2468", "10000");
        assertTrue(mensaje, mensaje.startsWith("Retiro realizado con éxito: Gs. 10.000 de la línea 0985700201"));
    }

    @Test
    public void retiroRefusesWrongPinAndTooLittleMoney() {
        // A wrong PIN yields exactly this message.
        assertEquals("PIN incorrecto", retirar("0985700201", "0000", "10000"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The previous result dialog is dismissed first so confirmar reads this withdrawal's
        // dialog. 900000 appears as "Gs. 900.000".
        assertEquals("Saldo insuficiente en la línea 0985700203 para retirar Gs. 900.000", retirar("0985700203", "1357", "900000"));
    }

    @Test
    public void deposito() {
        String mensaje = depositar("0985700202", "20000");
        assertTrue(mensaje, mensaje.startsWith("Depósito realizado con éxito: Gs. 20.000 a la línea 0985700202"));
    }

    @Test
    public void depositoWhileTheScreenRotates() {
        // Confirms a deposit and then recreates the activity while the request is in progress. The
        // test has no assertion, so it passes as long as nothing throws.
        pedirDeposito("0985700202", "5000");
        correr();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        main.recreate();
        esperar(ActivacionTest::quieto);
        correr();
    }

    @Test
    public void miCuentaShowsBalanceAndCommissionsAndOpensLastTransactions() {
        View v = pestana(3, MiCuentaFragment.class);
        esperar(() -> v.findViewById(R.id.contenedor_mi_cueta).isShown());
        // Only the "Gs. " prefix is stripped, so parsing requires the balance to be shown without
        // thousands separators.
        long saldo = Long.parseLong(texto(v, R.id.saldo).replace("Gs. ", ""));
        // The previous-send total and its percentage are checked against fixed values in the
        // server's data.
        assertEquals("Gs. 58.500", texto(v, R.id.total_envioAnterior));
        assertEquals("70%", texto(v, R.id.punto_envio));

        depositar("0985700202", "10000");
        // Moving to tab 0 and back makes the account tab show a fresh view, read as otra, with the
        // updated balance.
        pestana(0, GirosFragment.class);
        View otra = pestana(3, MiCuentaFragment.class);
        esperar(() -> otra.findViewById(R.id.contenedor_mi_cueta).isShown());
        // The deposit of 10000 is expected to lower the agent's balance by exactly that amount.
        assertEquals("Gs. " + (saldo - 10000), texto(otra, R.id.saldo));

        otra.findViewById(R.id.button_ultimas_transacciones).performClick();
        // The button must start the last-transactions activity.
        assertEquals(UltimasTransaccionesActivity.class, AppTestSupport.siguiente(main).getClass());
    }

    @Test
    public void lastTransactionsSortAndSearch() {
        View v = pestana(3, MiCuentaFragment.class);
        v.findViewById(R.id.button_ultimas_transacciones).performClick();
        Activity ultimas = AppTestSupport.siguiente(main);
        RecyclerView rv = ultimas.findViewById(R.id.recyclerView);
        // More than two rows are needed so the order checks compare several pairs.
        esperar(() -> filas(rv).size() > 2);
        // The list starts in ascending order of the id column.
        assertOrden(filas(rv), 0, 1);

        ultimas.findViewById(R.id.contenedor_monto).performClick();
        // The first tap on amount sorts ascending, the second descending, and a tap on date sorts
        // by date ascending.
        assertOrden(filas(rv), 3, 1);
        ultimas.findViewById(R.id.contenedor_monto).performClick();
        assertOrden(filas(rv), 3, -1);
        ultimas.findViewById(R.id.contenedor_fecha).performClick();
        assertOrden(filas(rv), 1, 1);

        String id = filas(rv).get(0).get(0);
        SearchView buscar = (SearchView) ((Toolbar) ultimas.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Searching for the first row's id must leave exactly that one row.
        buscar.setQuery(id, false);
        correr();
        List<List<String>> encontradas = filas(rv);
        assertEquals(1, encontradas.size());
        assertEquals(id, encontradas.get(0).get(0));
    }

    @Test
    public void payAnInvoiceOfAService() {
        AppCompatActivity form = servicio("Energía y agua", "ANDE");
        esperar(() -> form.findViewById(R.id.boton_solicitar).isShown());
        form.findViewById(R.id.boton_solicitar).performClick();
        correr();
        // Submitting with the field empty shows a toast and requests nothing.
        assertEquals("Debe completar todos los campos", ShadowToast.getTextOfLatestToast());

        // textos reports an empty field's hint, which is how the NIS field is found.
        assertTrue(textos(form.findViewById(R.id.contenedor_formulario)).contains("Número de NIS"));
        campos(form).get(0).setText("1234567");
        form.findViewById(R.id.boton_solicitar).performClick();
        RecyclerView rv = esperarFacturas(form);
        View fila = rv.getChildAt(0);
        String detalle = texto(fila, R.id.text_mensaje);
        assertTrue(detalle, detalle.startsWith("ANDE - 1234567 (Juan Benítez) - Período "));
        fila.findViewById(R.id.boton_confirmar).performClick();
        // The confirm button is disabled right after the tap, before the answer arrives.
        assertFalse(fila.findViewById(R.id.boton_confirmar).isEnabled());
        esperar(() -> fila.findViewById(R.id.text_respuesta).isShown());
        assertTrue(texto(fila, R.id.text_respuesta), texto(fila, R.id.text_respuesta).startsWith("Pago realizado con éxito: factura 101-1234567-"));

        // After going back and requesting again, the paid invoice no longer appears, but the first
        // row is still for the same NIS.
        form.onBackPressed();
        correr();
        form.findViewById(R.id.boton_solicitar).performClick();
        RecyclerView otra = esperarFacturas(form);
        assertFalse(textos(otra).contains(detalle));
        assertTrue(textos(otra).get(0).startsWith("ANDE - 1234567"));
    }

    @Test
    public void giroServiceFormVerifiesLinesAndTransfers() {
        AppCompatActivity form = servicio("Billetera", "Giros Billetera");
        esperar(() -> form.findViewById(R.id.boton_solicitar).isShown());
        // Fields follow the server's parameter order: 0 sending line, 1 receiving line, 2 and 3
        // cédulas, 4 amount.
        List<EditText> campos = campos(form);
        campos.get(0).setText("0985700202");
        campos.get(1).setText("0985700201");
        boton(form, "Verificar").performClick();
        esperar(() -> campos.get(4).isShown());
        // After Verificar only the cédula at index 3 is required; index 2 stays hidden.
        assertFalse(campos.get(2).isShown());
        assertTrue(campos.get(3).isShown());
        campos.get(3).setText("3456789");
        campos.get(4).setText("7000");
        form.findViewById(R.id.boton_solicitar).performClick();
        RecyclerView rv = esperarFacturas(form);
        View fila = rv.getChildAt(0);
        assertEquals("Giro de Gs. 7.000 de la línea 0985700202 a la línea 0985700201", texto(fila, R.id.text_mensaje));
        fila.findViewById(R.id.boton_confirmar).performClick();
        esperar(() -> fila.findViewById(R.id.text_respuesta).isShown());
        assertTrue(texto(fila, R.id.text_respuesta), texto(fila, R.id.text_respuesta).startsWith("Giro realizado con éxito: Gs. 7.000"));
    }

    @Test
    public void retiroServiceFormRefusesWrongPin() {
        AppCompatActivity form = servicio("Billetera", "Retiros Billetera");
        esperar(() -> form.findViewById(R.id.boton_solicitar).isShown());
        // Here field 0 is the line, 1 the amount and 2 the PIN, which appears only after
        // verification.
        List<EditText> campos = campos(form);
        campos.get(0).setText("0985700201");
        boton(form, "Verificar").performClick();
        esperar(() -> campos.get(2).isShown());
        campos.get(1).setText("5000");
        campos.get(2).setText("9999");
        form.findViewById(R.id.boton_solicitar).performClick();
        RecyclerView rv = esperarFacturas(form);
        View fila = rv.getChildAt(0);
        assertEquals("Retiro de Gs. 5.000 de la línea 0985700201", texto(fila, R.id.text_mensaje));
        fila.findViewById(R.id.boton_confirmar).performClick();
        esperar(() -> fila.findViewById(R.id.text_respuesta).isShown());
        assertEquals("PIN incorrecto", texto(fila, R.id.text_respuesta));
    }

    // ---- helpers ----

    private View pestana(int i, Class<? extends Fragment> clase) {
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(i).select();
        // A one-element array lets the lambda store the view it finds.
        View[] v = new View[1];
        esperar(() -> {
            // Several tab fragments of the same class can exist at once; only the one whose view
            // is shown counts as selected.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (clase.isInstance(f) && f.getView() != null && f.getView().isShown()) v[0] = f.getView();
            }
            return v[0] != null;
        });
        return v[0];
    }

    /**
     * Uses tab 1 and waits for the PIN container, which appears only once the line is verified.
     */
    private String retirar(String linea, String pin, String monto) {
        View v = pestana(1, RetirosFragment.class);
        texto(v, R.id.edit_text_linea_retiro, linea);
        v.findViewById(R.id.button_verificar_linea_retiro).performClick();
        esperar(() -> v.findViewById(R.id.contenedor_pin).isShown());
        texto(v, R.id.edit_text_pin, pin);
        texto(v, R.id.edit_text_monto, monto);
        v.findViewById(R.id.button_transferir).performClick();
        return confirmar();
    }

    private String depositar(String linea, String monto) {
        pedirDeposito(linea, monto);
        // The result dialog is dismissed so the next dialog lookup does not see it.
        String mensaje = confirmar();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        return mensaje;
    }

    /** Fills in the deposit tab and taps Depositar, which asks for confirmation. */
    private void pedirDeposito(String linea, String monto) {
        // Tab 2 is the deposit tab.
        View v = pestana(2, DepositosFragment.class);
        texto(v, R.id.edit_text_linea_depositar, linea);
        texto(v, R.id.edit_text_monto_depositar, monto);
        v.findViewById(R.id.button_depositar).performClick();
    }

    /** Confirms the dialog just shown and returns the message of the result dialog that follows. */
    private static String confirmar() {
        // Runs the looper so the confirmation dialog exists before it is read.
        correr();
        Dialog pregunta = ShadowDialog.getLatestDialog();
        ((AlertDialog) pregunta).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Waits for a showing AlertDialog other than the question itself, which is the result
        // dialog.
        esperar(() -> ShadowDialog.getLatestDialog() != pregunta && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps through the service categories to a service and opens the form it starts. */
    private AppCompatActivity servicio(String... camino) {
        // Tab 4 lists service categories, loaded asynchronously, so each name is awaited before
        // tapping.
        View v = pestana(4, ServicioPorCategoriaFragment.class);
        RecyclerView rv = v.findViewById(R.id.recycler_view_lista_servicios);
        for (String nombre : camino) {
            esperar(() -> textos(rv).contains(nombre));
            for (int i = 0; i < rv.getChildCount(); i++) {
                View fila = rv.getChildAt(i);
                // Rows are matched by exact title, and the last level's tap starts the form
                // activity.
                if (texto(fila, R.id.title).equals(nombre)) tocar(rv, fila);
            }
            // Lets the tapped level's next list load before the next name is searched.
            correr();
        }
        AppCompatActivity form = (AppCompatActivity) AppTestSupport.siguiente(main);
        assertEquals(FormularioServicioBilleteraActivity.class, form.getClass());
        return form;
    }

    /** A single tap, a while after the previous one (two quick taps at one place make a double tap). */
    private static void tocar(RecyclerView rv, View fila) {
        // Each correr advances 100 ms, so five of them put 500 ms of app time between this tap and
        // any earlier one.
        for (int i = 0; i < 5; i++) correr();
        long t = SystemClock.uptimeMillis();
        // The centre of the row in the RecyclerView's coordinates, where the touch events are
        // dispatched.
        float x = fila.getX() + fila.getWidth() / 2f, y = fila.getY() + fila.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up share the same down time and are 50 ms apart, so together they form one
        // short tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static RecyclerView esperarFacturas(Activity form) {
        // The list may not exist until the server answers, so it is null-checked before its rows
        // are counted.
        esperar(() -> form.findViewById(R.id.recycler_view_confirmacion_billetera) != null
                && ((RecyclerView) form.findViewById(R.id.recycler_view_confirmacion_billetera)).getChildCount() > 0);
        return form.findViewById(R.id.recycler_view_confirmacion_billetera);
    }

    /** The form's fields in the order the server listed the parameters. */
    private static List<EditText> campos(Activity form) {
        List<EditText> r = new ArrayList<>();
        android.view.ViewGroup c = form.findViewById(R.id.contenedor_formulario);
        // Only direct EditText children are collected, in child order, so indexes track the form's
        // layout.
        for (int i = 0; i < c.getChildCount(); i++) if (c.getChildAt(i) instanceof EditText) r.add((EditText) c.getChildAt(i));
        return r;
    }

    private static View boton(Activity form, String texto) {
        android.view.ViewGroup c = form.findViewById(R.id.contenedor_formulario);
        for (int i = 0; i < c.getChildCount(); i++) {
            // The button's text must match exactly.
            if (c.getChildAt(i) instanceof android.widget.Button && texto.equals(((TextView) c.getChildAt(i)).getText().toString())) return c.getChildAt(i);
        }
        throw new AssertionError("no button " + texto);
    }

    /** The rows the list shows, in order: id, fecha, descripción, monto. */
    private static List<List<String>> filas(RecyclerView rv) {
        // Runs the looper so the adapter's current rows are bound before they are read.
        correr();
        List<List<String>> r = new ArrayList<>();
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            // Stops at the first position without a view holder, so only rows that are laid out
            // are returned.
            if (h == null) break;
            r.add(List.of(texto(h.itemView, R.id.text_transaccion), texto(h.itemView, R.id.text_fecha),
                    texto(h.itemView, R.id.text_descripcion), texto(h.itemView, R.id.text_monto).replace(".", "")));
        }
        return r;
    }

    private static void assertOrden(List<List<String>> filas, int columna, int sentido) {
        for (int i = 1; i < filas.size(); i++) {
            String a = filas.get(i - 1).get(columna), b = filas.get(i).get(columna);
            // Column 3 compares as numbers and the other columns as strings. With sentido 1, 5000
            // then 7000 gives c = -1, which passes; with sentido -1 the product is 1 and the check
            // fails. Equal neighbours pass in both directions.
            int c = columna == 3 ? Long.compare(Long.parseLong(a), Long.parseLong(b)) : a.compareTo(b);
            assertTrue(filas.toString(), c * sentido <= 0);
        }
    }

    private static void texto(View v, int id, String texto) {
        ((TextView) v.findViewById(id)).setText(texto);
    }

    private static String texto(View v, int id) {
        // Returns the view's current text; the view must be a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
