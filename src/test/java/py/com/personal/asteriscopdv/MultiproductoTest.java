/*
 * Tests the back-office multiproduct form under Robolectric. abrirTab logs in, opens Back office
 * from the drawer and finds the MultiproductoFragment whose TIPO argument matches the tab. cliente
 * enters and checks the customer, which fills the product spinner, and enviar completes the
 * contact number, submits, reads the request number from the reply dialog and accepts it. The
 * first test reuses one form for two requests, so it relies on the form being cleared after the
 * first is accepted. Helpers such as escribir, tocar, visible, filas, mensaje and aceptar come
 * from the static imports.
 */
package py.com.personal.asteriscopdv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import py.com.personal.asteriscopdv.fragments.MultiproductoFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static py.com.personal.asteriscopdv.ActivacionTest.*;
import static py.com.personal.asteriscopdv.AppTestSupport.*;

/** Multiproduct requests (Back office tabs A, M, P: MultiproductoFragment) through the stand-in server
 * (stubs/server/data/portabilidad.json) as PDV 6302, which may use the back office. */
@RunWith(RobolectricTestRunner.class)
public class MultiproductoTest {

    /**
     * Runs before every test, so permission checks pass before login.
     */
    @Before
    public void permisos() throws Exception {
        concederPermisos();
    }

    @Test
    public void solicitudesPorLineaYPorContratoConElFormularioReusado() {
        View v = abrirTab(0);
        Spinner productos = v.findViewById(R.id.tipoproducto_multiproducto), suscripciones = v.findViewById(R.id.tiposuscripcion_multiproducto);
        cliente(v);
        // Row 0 of each spinner is a placeholder title, so real options start at position 1.
        assertEquals(List.of("Productos", "Internet Hogar", "Línea adicional en la cuenta"), filas(productos));
        elegir(productos, 2);
        escribir(v, R.id.numerolinea_multiproducto, "0983130111");
        escribir(v, R.id.ddncontacto_verificacion, "21");
        tocar(v, R.id.consultarsuscripcion_boton_multiproducto);
        // Subscriptions load asynchronously; a query by line gives only 813011, and the later
        // query by contract gives two.
        esperar(() -> filas(suscripciones).equals(List.of("Suscripciones", "813011")));
        elegir(suscripciones, 1);
        // The first request number is kept to compare with the second.
        int primera = enviar(v, "Línea adicional en la cuenta, suscripción 813011");

        // Accepting the reply cleared the document field and reset the product spinner to its
        // placeholder, so the customer is entered again.
        assertEquals("", texto(v, R.id.numdoc_multiproducto));
        assertEquals(0, productos.getSelectedItemPosition());
        cliente(v);
        elegir(productos, 2);
        assertTrue(visible(v, R.id.contenedorTipoConsulta));
        ViewGroup tipoConsulta = v.findViewById(R.id.tipoconsulta_radiogroup_multiproducto);
        for (int i = 0; i < tipoConsulta.getChildCount(); i++) {
            // The radio button is chosen by its text, not its position.
            if ("Contrato".equals(((TextView) tipoConsulta.getChildAt(i)).getText().toString())) tipoConsulta.getChildAt(i).performClick();
        }
        correr();
        escribir(v, R.id.contrato_multiproducto, "313000001");
        escribir(v, R.id.ddncontacto_verificacion, "21");
        tocar(v, R.id.consultarsuscripcion_boton_multiproducto);
        esperar(() -> filas(suscripciones).equals(List.of("Suscripciones", "813011", "813012")));
        elegir(suscripciones, 2);
        // The second request must get a larger number than the first.
        assertTrue(enviar(v, "Línea adicional en la cuenta, suscripción 813012") > primera);
    }

    @Test
    public void opcionQueRequiereSuscripcionSinEllaRechazada() {
        View v = abrirTab(1);
        Spinner productos = v.findViewById(R.id.tipoproducto_multiproducto);
        cliente(v);
        assertEquals(List.of("Productos", "Migración a Plan Control", "Migración a TV + Internet"), filas(productos));
        elegir(productos, 1);
        escribir(v, R.id.ddncontacto_verificacion, "21");
        escribir(v, R.id.numcontacto_verificacion, "605040");
        // With no subscription chosen, the send button stays disabled even once the contact number
        // is complete.
        assertFalse(v.findViewById(R.id.enviar_solicitud_boton_multiproducto).isEnabled());
    }

    /** PDV 6302 opens Back office from the drawer and goes to the tab (0 A, 1 M, 2 P). */
    static View abrirTab(int tab) {
        Activity main = login("6302", "2626", false);
        menu(main, R.id.nav_back_office);
        // Waits until the pager has an adapter with the three back-office tabs.
        esperar(() -> main.findViewById(R.id.viewpager) != null && ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter() != null
                && ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount() == 3);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // Maps tab 0, 1 and 2 to A, M and P; any other index throws ArrayIndexOutOfBoundsException
        // here.
        String tipo = new String[]{"A", "M", "P"}[tab];
        View[] v = new View[1];
        esperar(() -> {
            for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                // All three tabs are MultiproductoFragment, so only the TIPO argument tells them
                // apart.
                if (f instanceof MultiproductoFragment && tipo.equals(f.getArguments().getString(MultiproductoFragment.TIPO))) v[0] = f.getView();
            }
            return v[0] != null;
        });
        return v[0];
    }

    /** Customer 5130130, born 20/07/1988, checked on the keyboard's Done (Consultar stays off after Limpiar); waits for the product menu. */
    static void cliente(View v) {
        escribir(v, R.id.numdoc_multiproducto, "5130130");
        escribir(v, R.id.dia_multiproducto, "20");
        escribir(v, R.id.mes_multiproducto, "7");
        escribir(v, R.id.anho_multiproducto, "1988");
        ((EditText) v.findViewById(R.id.anho_multiproducto)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Waits for the accepted-document view, the activation container and a product list longer
        // than its placeholder row.
        esperar(() -> visible(v, R.id.nro_documento_aceptado_multiproducto) && visible(v, R.id.contenedor_activar_multiproducto)
                && filas(v.findViewById(R.id.tipoproducto_multiproducto)).size() > 1);
    }

    static void elegir(Spinner s, int posicion) {
        // correr lets the selection listener run before the caller goes on.
        s.setSelection(posicion);
        correr();
    }

    /** Gives the landline 21 605040 and sends; the answer must name the option; returns the request number and accepts. */
    static int enviar(View v, String opcion) {
        escribir(v, R.id.numcontacto_verificacion, "605040");
        // The send button turns on only once the whole form is valid.
        esperar(() -> v.findViewById(R.id.enviar_solicitud_boton_multiproducto).isEnabled());
        tocar(v, R.id.enviar_solicitud_boton_multiproducto);
        esperar(() -> mensaje() != null);
        // The whole message must match: the document with thousands dots, a line break and the
        // captured request number, followed by the option text.
        Matcher m = Pattern.compile("C\\.I Nro\\. 5\\.130\\.130\nSolicitud N° (\\d+) registrada: " + opcion).matcher(mensaje());
        assertTrue(mensaje(), m.matches());
        // The dialog is closed before returning, so the next step starts with no dialog showing.
        aceptar();
        return Integer.parseInt(m.group(1));
    }
}
