/*
 * Drives customer registration through the UI under Robolectric in two ways: from the drawer after
 * the IVR step, and from an activity opened with a Cedula extra. Each test logs in, fills the
 * form, waits until the confirm button is enabled, taps it and matches the exact success dialog
 * text. The first test then looks the new document up in the contact verification module. The
 * second checks that the stored Cedula's sync state changed.
 */
package py.com.personal.asteriscopdv;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import py.com.personal.asteriscopdv.activities.AltaClienteActivity;
import py.com.personal.asteriscopdv.daos.CedulaDao;
import py.com.personal.asteriscopdv.fragments.AltaClientesFragment;
import py.com.personal.asteriscopdv.models.Cedula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static py.com.personal.asteriscopdv.ActivacionTest.*;
import static py.com.personal.asteriscopdv.AppTestSupport.*;

/** Customer registration (AltaClientesFragment) from the drawer after the IVR login, and from a cédula row (AltaClienteActivity). */
@RunWith(RobolectricTestRunner.class)
public class AltaClientesTest {

    @Before
    public void permisos() throws Exception {
        // Runs before each test so the app finds its requested permissions already granted.
        concederPermisos();
    }

    @Test
    public void altaDeClienteQueLuegoEncuentraLaConsultaDeDocumento() {
        // The false leaves the remember checkbox unchecked; the returned activity is the one the
        // login opens.
        Activity main = login("1001", "1234", false);
        menu(main, R.id.nav_activacion_alta_clientes);
        ivr("1234");
        // The module appears only after the IVR step and a fragment transaction on the looper, so
        // the test waits instead of reading the frame at once.
        esperar(() -> modulo(main) instanceof AltaClientesFragment);
        View v = modulo(main).getView();
        String documento = documentoNuevo();
        escribir(v, R.id.alta_nombres, "Marta Elena");
        escribir(v, R.id.alta_apellidos, "Villalba");
        marcar(v, R.id.alta_femenino);
        ((RadioGroup) v.findViewById(R.id.alta_radiogroup_tipodoc)).getChildAt(0).performClick();
        escribir(v, R.id.alta_documento, documento);
        escribir(v, R.id.alta_dia, "7");
        escribir(v, R.id.alta_mes, "4");
        escribir(v, R.id.alta_anho, "1992");
        escribir(v, R.id.alta_ciudad, "2");
        escribir(v, R.id.alta_direccion, "Ruta 1 km 20, San Lorenzo");
        escribir(v, R.id.ddncontacto_verificacion, "21");
        escribir(v, R.id.numcontacto_verificacion, "605099");
        escribir(v, R.id.alta_correo, "marta.villalba@correo.example");
        // The city indicator must also be visible, so confirmation waits for the city entry to be
        // accepted and not only for the button to be enabled.
        esperar(() -> visible(v, R.id.alta_aceptado_ciudad) && v.findViewById(R.id.alta_confirmar).isEnabled());
        v.findViewById(R.id.alta_confirmar).performClick();
        esperar(() -> "Alta de cliente procesada exitosamente".equals(mensaje()));
        aceptar();
        // After the dialog is accepted the form is expected to be cleared, shown here by the empty
        // first field.
        assertEquals("", texto(v, R.id.alta_nombres));

        menu(main, R.id.nav_verificacion_contacto);
        View w = modulo(main).getView();
        // The query uses the same document and birth date that were just registered.
        VerificacionContactoTest.consultar(w, documento, "7", "4", "1992");
        Spinner telefonos = w.findViewById(R.id.telefono_verificacion), correos = w.findViewById(R.id.correo_verificacion);
        // Each spinner must reach two rows; the registered values are read from row 1.
        esperar(() -> filas(telefonos).size() == 2 && filas(correos).size() == 2);
        // Area code and number come back joined: "21" + "605099" gives "21605099".
        assertEquals("21605099", filas(telefonos).get(1));
        assertEquals("marta.villalba@correo.example", filas(correos).get(1));
    }

    @Test
    public void altaDesdeUnaCedulaLaMarcaPA() {
        Activity main = login("1001", "1234", false);
        Cedula cedula = new Cedula();
        cedula.setIdMovil("77");
        cedula.setCedula(documentoNuevo());
        cedula.setNombres("Rubén Darío");
        cedula.setApellidos("Cáceres");
        cedula.setSexo("M");
        cedula.setFechaNacimiento("05/09/1987");
        cedula.setEstadoSincronizacion("NE");
        CedulaDao dao = new CedulaDao(main.getContentResolver());
        // The row is stored with state "NE" under mobile id "77" so the same id can be read back
        // at the end.
        dao.insert(cedula);

        Activity alta = abrir(new Intent(main, AltaClienteActivity.class).putExtra("cedula", cedula));
        View v = alta.findViewById(R.id.alta_contenedor);
        // The date "05/09/1987" is split into day "5", month "9" and year "1987", without leading
        // zeros.
        assertEquals(List.of("Rubén Darío", "Cáceres", cedula.getCedula(), "5", "9", "1987"), List.of(texto(v, R.id.alta_nombres),
                texto(v, R.id.alta_apellidos), texto(v, R.id.alta_documento), texto(v, R.id.alta_dia), texto(v, R.id.alta_mes), texto(v, R.id.alta_anho)));
        // The document number comes from the cédula and cannot be edited.
        assertFalse(v.findViewById(R.id.alta_documento).isEnabled());
        assertTrue(visible(v, R.id.alta_aceptado_fecha));
        // Sex "M" is expected to select the male radio button.
        assertEquals(R.id.alta_masculino, ((RadioGroup) v.findViewById(R.id.alta_radiogroup_sexo)).getCheckedRadioButtonId());
        ((RadioGroup) v.findViewById(R.id.alta_radiogroup_tipodoc)).getChildAt(0).performClick();
        escribir(v, R.id.alta_ciudad, "1");
        escribir(v, R.id.alta_direccion, "Eusebio Ayala 2100, Asunción");
        escribir(v, R.id.ddncontacto_verificacion, "21");
        escribir(v, R.id.numcontacto_verificacion, "550660");
        // No email is entered here, yet the form still becomes confirmable.
        esperar(() -> v.findViewById(R.id.alta_confirmar).isEnabled());
        v.findViewById(R.id.alta_confirmar).performClick();
        esperar(() -> "Alta de cliente procesada exitosamente".equals(mensaje()));
        aceptar();
        assertTrue(alta.isFinishing());
        // A successful registration moves the cédula's sync state from "NE" to "PA".
        assertEquals("PA", ((Cedula) dao.getById("77")).getEstadoSincronizacion());
    }

    static androidx.fragment.app.Fragment modulo(Activity main) {
        // Can be null until the frame container's fragment transaction has run.
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** A document number no earlier run registered. */
    static String documentoNuevo() {
        // Gives a number from 60000000 to 89999999 inclusive, drawn from the shared random source.
        return String.valueOf(60000000 + AZAR.nextInt(30000000));
    }
}
