/*
 * Tests number portability across two ViewPager tabs: abrirPortacion logs in, opens the
 * portability menu and gives the IVR PIN. Tab 0 requests a PIN for a line, and pedirPin returns
 * the four digits parsed from the reply, which solicitud enters on tab 1 to file the request. Each
 * test draws a random nine-digit request number from solicitudNueva. Rejections appear as an
 * indicator view that shows a toast when tapped, and the toast text is read with ShadowToast.
 */
package py.com.personal.asteriscopdv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import py.com.personal.asteriscopdv.fragments.EnvioPinFragment;
import py.com.personal.asteriscopdv.fragments.SolicitarPortabilidadFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static py.com.personal.asteriscopdv.ActivacionTest.*;
import static py.com.personal.asteriscopdv.AppTestSupport.*;

/** Number portability (Portación: EnvioPinFragment, SolicitarPortabilidadFragment) through the stand-in server
 * (stubs/server/data/portabilidad.json); PDV 6301 logs in to the IVR first. */
@RunWith(RobolectricTestRunner.class)
public class PortabilidadTest {

    /**
     * Runs before every test, so permission checks pass before login.
     */
    @Before
    public void permisos() throws Exception {
        concederPermisos();
    }

    @Test
    public void pinParaLineaDeLaOperadoraElegida() {
        View ep = vista(abrirPortacion(), EnvioPinFragment.class);
        // The operator list loads asynchronously, and its exact order is checked.
        esperar(() -> textos(ep.findViewById(R.id.enviopin_operadoras)).equals(List.of("Tigo", "Claro", "Vox")));
        pedirPin(ep, "91130102", solicitudNueva(), "Claro");
        // The reply names the line with a leading 0, for example 91130102 becomes 0991130102.
        assertTrue(mensaje(), mensaje().matches("PIN \\d{4} enviado por SMS a la línea 0991130102"));
    }

    @Test
    public void portacionConElPinRecibido() {
        Activity main = abrirPortacion();
        String numero = solicitudNueva(), pin = pedirPin(vista(main, EnvioPinFragment.class), "81130101", numero, "Tigo");
        // The PIN dialog is closed before switching to the request tab.
        aceptar();
        View sp = solicitud(main, numero, pin);
        esperar(() -> ("Solicitud de portabilidad " + numero + " presentada exitosamente para la línea 0981130101").equals(mensaje()));
        aceptar();
        // Entering the already-presented request number again on the same form brings up the
        // rejection indicator, and tapping it shows the already-presented toast.
        escribir(sp, R.id.portabilidad_dia, "20");
        escribir(sp, R.id.portabilidad_mes, "07");
        escribir(sp, R.id.portabilidad_anho, "1988");
        escribir(sp, R.id.portabilidad_solicitud, numero);
        escribir(sp, R.id.portabilidad_ciudad, "3");
        esperar(() -> visible(sp, R.id.portabilidad_rechazado_solicitud));
        tocar(sp, R.id.portabilidad_rechazado_solicitud);
        assertEquals("La solicitud " + numero + " ya fue presentada", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinEquivocadoRechazado() {
        Activity main = abrirPortacion();
        String numero = solicitudNueva(), pin = pedirPin(vista(main, EnvioPinFragment.class), "81130101", numero, "Tigo");
        aceptar();
        // A PIN that always differs: add 1 modulo 10000 and pad to four digits, so 9999 becomes
        // 0000 and 0420 becomes 0421.
        solicitud(main, numero, String.format("%04d", (Integer.parseInt(pin) + 1) % 10000));
        // A wrong PIN is reported as a toast, not a dialog.
        esperar(() -> "El PIN ingresado no es correcto".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void documentoDesconocidoRechazado() {
        View ep = vista(abrirPortacion(), EnvioPinFragment.class);
        escribir(ep, R.id.enviopin_documento, "9999013");
        escribir(ep, R.id.enviopin_linea, "81130101");
        // An unknown document shows the rejection indicator and keeps the send button disabled.
        esperar(() -> visible(ep, R.id.enviopin_rechazado_doc));
        tocar(ep, R.id.enviopin_rechazado_doc);
        assertEquals("El documento 9999013 no está registrado", ShadowToast.getTextOfLatestToast());
        assertFalse(ep.findViewById(R.id.enviopin_enviar).isEnabled());
    }

    /** PDV 6301 opens Portación from the drawer, giving its IVR PIN. */
    static Activity abrirPortacion() {
        Activity main = login("6301", "6363", false);
        menu(main, R.id.nav_portacion_de_lineas);
        // The IVR PIN is given after opening the menu, before the PIN tab is awaited.
        ivr("3636");
        vista(main, EnvioPinFragment.class);
        return main;
    }

    static View vista(Activity main, Class<? extends Fragment> clase) {
        // Unlike pestana, this only needs a view, not a resumed fragment; if several match, the
        // last one wins.
        View[] v = new View[1];
        esperar(() -> {
            for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                if (clase.isInstance(f) && f.getView() != null) v[0] = f.getView();
            }
            return v[0] != null;
        });
        return v[0];
    }

    /** Customer 5130130's PIN request for the line 9+linea of the operator tapped; returns the PIN the answer shows. */
    static String pedirPin(View ep, String linea, String numero, String operadora) {
        escribir(ep, R.id.enviopin_documento, "5130130");
        escribir(ep, R.id.enviopin_linea, linea);
        escribir(ep, R.id.enviopin_solicitud, numero);
        ViewGroup operadoras = ep.findViewById(R.id.enviopin_operadoras);
        // Operators load asynchronously, so the wait comes before the radio is matched by its
        // text.
        esperar(() -> textos(operadoras).contains(operadora));
        for (int i = 0; i < operadoras.getChildCount(); i++) {
            if (((TextView) operadoras.getChildAt(i)).getText().toString().equals(operadora)) operadoras.getChildAt(i).performClick();
        }
        esperar(() -> ep.findViewById(R.id.enviopin_enviar).isEnabled());
        tocar(ep, R.id.enviopin_enviar);
        esperar(() -> mensaje() != null);
        // find rather than matches, since the message goes on after the PIN.
        Matcher m = Pattern.compile("PIN (\\d{4}) ").matcher(mensaje());
        assertTrue(mensaje(), m.find());
        return m.group(1);
    }

    /** The portability request of customer 5130130 (born 20/07/1988) with a new SIM and the second combo, sent. */
    static View solicitud(Activity main, String numero, String pin) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        View sp = vista(main, SolicitarPortabilidadFragment.class);
        // The request form is ready once both combos are listed.
        esperar(() -> textos(sp.findViewById(R.id.portabilidad_combos)).equals(List.of("Combo Porta 10GB", "Combo Porta 30GB + Minutos libres")));
        escribir(sp, R.id.portabilidad_agente, "7001");
        escribir(sp, R.id.portabilidad_contrato, "500100");
        escribir(sp, R.id.portabilidad_pin, pin);
        escribir(sp, R.id.portabilidad_dia, "20");
        escribir(sp, R.id.portabilidad_mes, "07");
        escribir(sp, R.id.portabilidad_anho, "1988");
        escribir(sp, R.id.portabilidad_solicitud, numero);
        escribir(sp, R.id.portabilidad_ciudad, "3");
        escribir(sp, R.id.portabilidad_sim, simNueva());
        ((ViewGroup) sp.findViewById(R.id.portabilidad_combos)).getChildAt(1).performClick();
        // The request button turns on only once every field is valid.
        esperar(() -> sp.findViewById(R.id.portabilidad_solicitar).isEnabled());
        tocar(sp, R.id.portabilidad_solicitar);
        return sp;
    }

    static String solicitudNueva() {
        // 100000000 plus a value from 0 to 899999999 always gives a nine-digit number from
        // 100000000 to 999999999.
        return String.valueOf(100000000 + AZAR.nextInt(900000000));
    }
}
