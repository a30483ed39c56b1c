/*
 * Exercises the Maxicarga screens of MainActivity under Robolectric against the test server data,
 * logging in through AppTestSupport and opening Maxicarga from the navigation drawer. pestana
 * switches ViewPager tabs by position: 0 single sale, 1 bulk fixed amounts, 2 bulk free amount, 3
 * packs, 4 balance query, and 5 loan, which appears only after the loan service has run. Tests
 * read balance and debt through tab 4 before and after an operation and assert the exact
 * difference. Dialog flows chain dialogo, which waits for a new showing AlertDialog, with
 * confirmar, which presses the positive button and drains pending work. Bulk sales also count
 * requests in the server log.
 */
package py.com.personal.asteriscopdv;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import py.com.personal.asteriscopdv.fragments.ConsultaSaldoFragment;
import py.com.personal.asteriscopdv.fragments.PrestamoSaldoFragment;
import py.com.personal.asteriscopdv.fragments.VentaMasivaMaxiCargaFragment;
import py.com.personal.asteriscopdv.fragments.VentaMasivaSaldoFragment;
import py.com.personal.asteriscopdv.fragments.VentaPacksFragment;
import py.com.personal.asteriscopdv.fragments.VentaSaldoFragment;
import py.com.personal.asteriscopdv.services.PerfilPrestamoService;
import py.com.personal.asteriscopdv.utils.Constantes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static py.com.personal.asteriscopdv.AppTestSupport.correr;
import static py.com.personal.asteriscopdv.AppTestSupport.esperar;
import static py.com.personal.asteriscopdv.AppTestSupport.textos;

/** Sellers and lines of stubs/server/data/maxicarga.json: 983700100 has a large balance and loans, 983700200 Gs. 3.000. */
@RunWith(RobolectricTestRunner.class)
public class MaxicargaTest {

    /**
     * Default seller line and PIN for most tests; the low-balance seller 983700200 with PIN 7420
     * is written inline where needed.
     */
    private static final String VENDEDOR = "983700100", CLAVE = "7410";

    /**
     * Runs before every test, so the app's permission checks pass before login.
     */
    @Before
    public void permisos() throws Exception {
        AppTestSupport.concederPermisos();
    }

    @Test
    public void ventaDeSaldoSegunElPerfilDeLaLinea() {
        MainActivity main = maxicarga(VENDEDOR, CLAVE);
        // Index 0 of the pair is the balance and index 1 the loan debt.
        long antes = saldoYDeuda(main)[0];
        View v = pestana(main, 0, VentaSaldoFragment.class).getView();

        // The amounts offered depend on the verified line: 0983701002 gets a single fixed list,
        // while 0983701003 gets a type choice plus a second list.
        verificar(v, "0983701002");
        assertEquals(List.of("3.000", "6.000", "12.000"), textos(v.findViewById(R.id.radio_group_montos)));
        v.findViewById(R.id.button_borrarcampos).performClick();
        // With no earlier dialog to skip, null lets dialogo accept the first showing AlertDialog,
        // here the clear-fields confirmation.
        confirmar(dialogo(null));

        verificar(v, "0983701003");
        assertEquals(List.of("GUARANIES", "MINUTOS"), textos(v.findViewById(R.id.radio_group_tipo_carga)));
        assertEquals(List.of("2.000", "5.000", "10.000"), textos(v.findViewById(R.id.radio_group_montos2)));
        ViewGroup tipos = v.findViewById(R.id.radio_group_tipo_carga), montos = v.findViewById(R.id.radio_group_montos2);
        // Choosing the second type, MINUTOS, replaces the amount list, so the assertion below sees
        // 4.000 and 8.000 instead of the three guaraní amounts.
        tipos.getChildAt(1).performClick();
        assertEquals(List.of("4.000", "8.000"), textos(montos));
        montos.getChildAt(1).performClick();
        v.findViewById(R.id.button_no_es_intenet).performClick();
        AlertDialog confirmacion = dialogo(null);
        assertEquals("Se venderá el monto 8.000 a la línea 0983701003", mensaje(confirmacion));
        confirmar(confirmacion);
        // Passing the confirmation makes dialogo skip it while it is still the latest dialog, so
        // the result dialog is not mistaken for it.
        AlertDialog resultado = dialogo(confirmacion);
        assertEquals("Venta de Gs. 8.000 a la línea 0983701003 realizada", mensaje(resultado));
        confirmar(resultado);

        verificar(v, "0983701001");
        // The profile of 0983701001 makes contenedor2 visible.
        assertEquals(View.VISIBLE, v.findViewById(R.id.contenedor2).getVisibility());
        // The balance must fall by exactly the amount sold, for example 100000 before gives 92000
        // after.
        assertEquals(antes - 8000, saldoYDeuda(main)[0]);
    }

    @Test
    public void ventaMasivaDeMontosFijos() {
        MainActivity main = maxicarga(VENDEDOR, CLAVE);
        ViewGroup tarjetas = pestana(main, 1, VentaMasivaSaldoFragment.class).getView().findViewById(R.id.contenedorInclude);
        // Each llenar focuses card i's line, which adds card i+1, so after three cards a fourth
        // child exists with the button clicked below.
        llenar(tarjetas, 0, "1370001", R.id.radio5mil);
        // Six digits after the prefilled 7 make a line one digit short, and that card is answered
        // with the invalid-line message.
        llenar(tarjetas, 1, "137000", R.id.radio2mil);
        llenar(tarjetas, 2, "1370002", R.id.radio10mil);
        // Baseline count of logged bulk requests, taken before sending.
        long llamadas = llamadas();
        tarjetas.getChildAt(3).findViewById(R.id.bttnTransferir).performClick();
        // Cards may answer in any order, so the wait needs all three messages to be non-empty.
        esperar(() -> !respuesta(tarjetas, 0).isEmpty() && !respuesta(tarjetas, 1).isEmpty() && !respuesta(tarjetas, 2).isEmpty());
        assertEquals("Venta de Gs. 5.000 a la línea 0971370001 realizada", respuesta(tarjetas, 0));
        assertEquals("Número de línea no válido.", respuesta(tarjetas, 1));
        assertEquals("Venta de Gs. 10.000 a la línea 0971370002 realizada", respuesta(tarjetas, 2));
        // The log must grow by exactly two, so the card with the short line produced no server
        // request.
        esperar(() -> llamadas() == llamadas + 2);

        View tarjeta = tarjetas.getChildAt(1);
        ((EditText) tarjeta.findViewById(R.id.edit_linea)).append("1");
        tarjeta.findViewById(R.id.imageRetry).performClick();
        esperar(() -> respuesta(tarjetas, 1).startsWith("Venta"));
        assertEquals("Venta de Gs. 2.000 a la línea 0971370001 realizada", respuesta(tarjetas, 1));
        esperar(() -> llamadas() == llamadas + 3);
    }

    @Test
    public void ventaMasivaMaxicargaConMontoLibre() {
        MainActivity main = maxicarga(VENDEDOR, CLAVE);
        ViewGroup tarjetas = pestana(main, 2, VentaMasivaMaxiCargaFragment.class).getView().findViewById(R.id.contenedorInclude);
        // The second card gets a line but an empty amount, since appending an empty string leaves
        // the field blank.
        llenar(tarjetas, 0, "1370001", "7000");
        llenar(tarjetas, 1, "1370002", "");
        // The third card exists because focusing card 1's line added it.
        tarjetas.getChildAt(2).findViewById(R.id.bttnTransferir).performClick();
        esperar(() -> !respuesta(tarjetas, 0).isEmpty() && !respuesta(tarjetas, 1).isEmpty());
        assertEquals("Venta de Gs. 7.000 a la línea 0971370001 realizada", respuesta(tarjetas, 0));
        assertEquals("Monto ingresado no válido", respuesta(tarjetas, 1));

        View tarjeta = tarjetas.getChildAt(1);
        ((EditText) tarjeta.findViewById(R.id.edit_monto)).setText("4500");
        tarjeta.findViewById(R.id.imageRetry).performClick();
        esperar(() -> respuesta(tarjetas, 1).startsWith("Venta"));
        assertEquals("Venta de Gs. 4.500 a la línea 0971370002 realizada", respuesta(tarjetas, 1));
    }

    @Test
    public void ventaDePacks() {
        MainActivity main = maxicarga(VENDEDOR, CLAVE);
        long antes = saldoYDeuda(main)[0];
        View v = pestana(main, 3, VentaPacksFragment.class).getView();
        ((EditText) v.findViewById(R.id.edit_linea_packs)).setText("0983701001");
        v.findViewById(R.id.button_listar_packs).performClick();
        // The pack list loads asynchronously, and the container turns visible once it has been
        // filled.
        esperar(() -> v.findViewById(R.id.contenedor_packs).getVisibility() == View.VISIBLE);
        assertEquals(List.of("1. Internet", "Pack 1 GB por Gs. 5.000", "Comprar", "Pack 10 GB por Gs. 50.000", "Comprar",
                "2. Minutos", "Pack 300 minutos por Gs. 30.000", "Comprar"), textos(v.findViewById(R.id.contenedor_packs)));

        // Buy buttons are found by their tag; MIN1M is the 300-minute pack, for one month
        // according to the confirmation text.
        v.findViewWithTag("MIN1M").performClick();
        AlertDialog confirmacion = dialogo(null);
        assertEquals("Pack 300 minutos x Gs. 30.000 por 1 Mes a la línea 0983701001", mensaje(confirmacion));
        confirmar(confirmacion);
        assertEquals("Pack 300 minutos activado en la línea 0983701001", mensaje(dialogo(confirmacion)));
        // The balance must fall by the pack price of 30.000.
        assertEquals(antes - 30000, saldoYDeuda(main)[0]);
    }

    @Test
    public void consultaDeSaldo() {
        MainActivity main = maxicarga(VENDEDOR, CLAVE);
        // The call leaves tab 4 showing with its results loaded, so the texts can be read from the
        // activity.
        saldoYDeuda(main);
        List<String> textos = textos(main.findViewById(R.id.contenedor_consulta));
        // The second text must be an amount such as Gs. 1.234.567; all texts are printed if the
        // check fails.
        assertTrue(textos.toString(), textos.get(1).matches("Gs\\. [0-9.]+") && textos.containsAll(List.of("365 días", "31/12/2030")));
    }

    @Test
    public void prestamoDeSaldo() {
        MainActivity main = maxicarga(VENDEDOR, CLAVE);
        // Login queued PerfilPrestamoService, but Robolectric only records the start, so the test
        // creates and starts it with the same intent.
        Intent servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PerfilPrestamoService.class.getName(), servicio.getComponent().getClassName());
        Robolectric.buildService(PerfilPrestamoService.class, servicio).create().startCommand(0, 1);
        // The loan broadcast must have been sent before the tab count is checked.
        esperar(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Constantes.BROADCAST_ACTUALIZAR_PRESTAMO.equals(i.getAction())));
        // Six tabs means the loan tab was added at position 5.
        assertEquals(6, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
        long[] antes = saldoYDeuda(main);

        View v = pestana(main, 5, PrestamoSaldoFragment.class).getView();
        ViewGroup montos = v.findViewById(R.id.radioGroup);
        assertEquals(List.of("10.000", "20.000", "50.000"), textos(montos));
        montos.getChildAt(1).performClick();
        v.findViewById(R.id.buttonPrestar).performClick();
        AlertDialog confirmacion = dialogo(null);
        assertEquals("Monto a prestar: Gs. 20.000", mensaje(confirmacion));
        confirmar(confirmacion);
        assertEquals("Operación exitosa", mensaje(dialogo(confirmacion)));

        long[] despues = saldoYDeuda(main);
        // A loan of 20.000 raises both the balance and the debt by the same amount.
        assertEquals(antes[0] + 20000, despues[0]);
        assertEquals(antes[1] + 20000, despues[1]);
    }

    /** A seller without a loan, signing in where one with a loan did before, gets no loan tab. */
    @Test
    public void sinPrestamoTrasOtroVendedor() {
        // The first seller, who has a loan, finishes, and a second seller logs in within the same
        // test.
        maxicarga(VENDEDOR, CLAVE).finish();
        MainActivity main = maxicarga("983700200", "7420");
        assertEquals(5, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void saldoInsuficienteEsRechazado() {
        MainActivity main = maxicarga("983700200", "7420");
        // Five tabs shows this seller has no loan tab.
        assertEquals(5, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
        View v = pestana(main, 0, VentaSaldoFragment.class).getView();
        verificar(v, "0983701003");
        ((ViewGroup) v.findViewById(R.id.radio_group_montos2)).getChildAt(1).performClick();
        v.findViewById(R.id.button_no_es_intenet).performClick();
        AlertDialog confirmacion = dialogo(null);
        confirmar(confirmacion);
        assertEquals("Error: Saldo insuficiente. Saldo disponible: Gs. 3.000", mensaje(dialogo(confirmacion)));
    }

    @Test
    public void lineaDesconocidaEsRechazada() {
        MainActivity main = maxicarga(VENDEDOR, CLAVE);
        View v = pestana(main, 0, VentaSaldoFragment.class).getView();
        EditText linea = v.findViewById(R.id.edit_text_numero_linea);
        linea.setText("0983709999");
        v.findViewById(R.id.button_verificar_linea).performClick();
        // An unknown line is reported as an error on the EditText rather than in a dialog, and the
        // packs tab uses a different message.
        esperar(() -> linea.getError() != null);
        assertEquals("Error al verificar la línea", linea.getError().toString());

        View packs = pestana(main, 3, VentaPacksFragment.class).getView();
        EditText lineaPacks = packs.findViewById(R.id.edit_linea_packs);
        lineaPacks.setText("0983709999");
        packs.findViewById(R.id.button_listar_packs).performClick();
        esperar(() -> lineaPacks.getError() != null);
        assertEquals("Línea no encontrada", lineaPacks.getError().toString());
    }

    @Test
    public void montoInvalidoEsRechazado() {
        MainActivity main = maxicarga(VENDEDOR, CLAVE);
        View v = pestana(main, 0, VentaSaldoFragment.class).getView();
        verificar(v, "0983701001");
        ((EditText) v.findViewById(R.id.edit_text_monto_maxicarga)).setText("0");
        v.findViewById(R.id.button_no_es_intenet).performClick();
        AlertDialog confirmacion = dialogo(null);
        confirmar(confirmacion);
        assertEquals("Error: Monto inválido", mensaje(dialogo(confirmacion)));
    }

    /** Logs in as a line seller and opens Maxicarga from the drawer. */
    private static MainActivity maxicarga(String linea, String clave) {
        MainActivity main = (MainActivity) AppTestSupport.login(linea, clave, false);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction returns true only when the drawer item was handled, and correr
        // then runs pending work so the Maxicarga tabs exist.
        assertTrue(nav.getMenu().performIdentifierAction(R.id.nav_maxicarga, 0));
        correr();
        return main;
    }

    /** Shows the tab and returns its fragment. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T pestana(MainActivity main, int posicion, Class<T> clase) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(posicion, false);
        // One-element array as a holder, since the lambda may only capture effectively final
        // locals.
        Fragment[] f = new Fragment[1];
        esperar(() -> {
            for (Fragment x : main.getSupportFragmentManager().getFragments()) {
                if (clase.isInstance(x) && x.isResumed() && x.getView() != null) f[0] = x;
            }
            return f[0] != null;
        });
        // The unchecked cast holds because clase.isInstance accepted the fragment.
        return (T) f[0];
    }

    /** Balance and loan debt as the balance tab shows them (opened anew: its neighbours keep it alive). */
    private static long[] saldoYDeuda(MainActivity main) {
        // Moving to tab 0 first takes the pager away from tab 4, so the balance fragment is shown
        // again and queries afresh instead of showing old figures.
        pestana(main, 0, VentaSaldoFragment.class);
        View v = pestana(main, 4, ConsultaSaldoFragment.class).getView();
        // The container becomes visible once the query has answered.
        esperar(() -> v.findViewById(R.id.contenedor_consulta).getVisibility() == View.VISIBLE);
        return new long[]{guaranies(v.findViewById(R.id.txtSaldoValor)), guaranies(v.findViewById(R.id.txtPendienteValor))};
    }

    private static long guaranies(TextView t) {
        // Strips every non-digit, so Gs. 1.234.567 becomes 1234567; an empty text would throw
        // NumberFormatException.
        return Long.parseLong(t.getText().toString().replaceAll("[^0-9]", ""));
    }

    private static void verificar(View v, String linea) {
        ((EditText) v.findViewById(R.id.edit_text_numero_linea)).setText(linea);
        v.findViewById(R.id.button_verificar_linea).performClick();
        // contenedorBotones turns visible only once the line has been verified.
        esperar(() -> v.findViewById(R.id.contenedorBotones).getVisibility() == View.VISIBLE);
    }

    /** Card i of a bulk screen: focusing its line adds the next card; the line goes after the prefilled "7". */
    private static View tarjeta(ViewGroup tarjetas, int i, String linea) {
        View t = tarjetas.getChildAt(i);
        EditText e = t.findViewById(R.id.edit_linea);
        // Focus must come before the text, since focusing is what adds the next card; append keeps
        // the prefilled 7.
        e.requestFocus();
        e.append(linea);
        return t;
    }

    private static void llenar(ViewGroup tarjetas, int i, String linea, int monto) {
        // monto is the id of a fixed-amount radio button inside the card.
        tarjeta(tarjetas, i, linea).findViewById(monto).performClick();
        correr();
    }

    private static void llenar(ViewGroup tarjetas, int i, String linea, String monto) {
        EditText e = tarjeta(tarjetas, i, linea).findViewById(R.id.edit_monto);
        // The amount field is focused before appending, as for the line.
        e.requestFocus();
        e.append(monto);
        correr();
    }

    private static String respuesta(ViewGroup tarjetas, int i) {
        // Empty until the card has an answer, which the waits in the tests rely on.
        return ((TextView) tarjetas.getChildAt(i).findViewById(R.id.txt_mensaje)).getText().toString();
    }

    /** Bulk sales the stand-in server has answered so far (its log). */
    private static long llamadas() {
        // Counts log lines that name the bulk endpoint; the path is relative to the working
        // directory, and a missing or unreadable log fails the test.
        try {
            return Files.readAllLines(Path.of("target/stub-server/server.log")).stream()
                    .filter(l -> l.contains("/maxicarga/transferenciaMasiva")).count();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The next AlertDialog shown after {@code anterior}. */
    private static AlertDialog dialogo(Dialog anterior) {
        Dialog[] d = new Dialog[1];
        // The assignment in the condition keeps the latest dialog; it must be an AlertDialog,
        // differ from anterior and be showing.
        esperar(() -> (d[0] = ShadowDialog.getLatestDialog()) instanceof AlertDialog && d[0] != anterior && d[0].isShowing());
        return (AlertDialog) d[0];
    }

    private static String mensaje(AlertDialog d) {
        // android.R.id.message is the TextView that holds an AlertDialog's message.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void confirmar(AlertDialog d) {
        // correr after the click runs the work posted by the button's handler.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        correr();
    }
}
