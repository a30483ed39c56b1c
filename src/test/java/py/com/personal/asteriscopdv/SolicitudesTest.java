/*
 * Drives one complete request flow under Robolectric. It logs in as user 1001 and opens the
 * requests section from the navigation drawer. It then creates a request with a personal
 * reference, saves it, and finds and reopens it in the finished tab. Each step acts on real views
 * and lets queued work run through AppTestSupport.correr or esperar before asserting, so the order
 * of clicks, result hand-backs and idling matters. The private lista helper reaches a tab's list
 * by the state string in its fragment's arguments.
 */
package py.com.personal.asteriscopdv;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import py.com.personal.asteriscopdv.activities.ReferenciaActivity;
import py.com.personal.asteriscopdv.activities.SolicitudSBActivity;
import py.com.personal.asteriscopdv.fragments.SolicitudSBListFragment;
import py.com.personal.asteriscopdv.services.EnviarDatosService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SolicitudesTest {

    @Before
    public void permisos() throws Exception {
        AppTestSupport.concederPermisos();
    }

    @Test
    public void solicitudConReferenciaSeGuardaSubeYSeAbre() {
        // The activity is cast to FragmentActivity because lista later reads its support fragment
        // manager.
        FragmentActivity main = (FragmentActivity) AppTestSupport.login("1001", "1234", false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_solicitudes_sb, 0);
        // Lets pending main-thread work settle so the tabs exist before their titles are read.
        AppTestSupport.correr();
        TabLayout tabs = main.findViewById(R.id.sliding_tabs);
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titulos.add(tabs.getTabAt(i).getText().toString());
        // Four tabs in this order; index 3, Finalizadas, is the one selected later with
        // setCurrentItem(3).
        assertEquals(List.of("Todas", "Pendientes", "En proceso", "Finalizadas"), titulos);

        shadowOf(main).clickMenuItem(R.id.action_new_solicitud);
        Activity form = AppTestSupport.siguiente(main);
        assertEquals(SolicitudSBActivity.class, form.getClass());
        LinearLayout campos = form.findViewById(R.id.contenedor_solicitud);
        // Values are set by child position in the form's container, so this order must match the
        // order of its EditText children. Index 0 is the line number later seen in the reopened
        // request's title and first field. Index 2 is the document, later listed as 3.456.789. The
        // two empty strings leave those fields blank.
        String[] valores = {"0981222333", "CI", "3456789", "A12", "ALTA", "1", "PREPAGO", "LL1", "SMS1", "DAT1", "", "", "Cliente nuevo"};
        for (int i = 0; i < valores.length; i++) ((EditText) campos.getChildAt(i)).setText(valores[i]);

        form.findViewById(R.id.bttnRefPersonal).performClick();
        Activity referencia = AppTestSupport.siguiente(form);
        assertEquals(ReferenciaActivity.class, referencia.getClass());
        AutoCompleteTextView elegir = referencia.findViewById(R.id.autocompleteRef);
        // The reference screen fills its choices asynchronously, so the test waits until the
        // adapter offers exactly two.
        AppTestSupport.esperar(() -> elegir.getAdapter() != null && elegir.getAdapter().getCount() == 2);
        // The item listener needs an AdapterView, so a throwaway ListView sharing the
        // autocomplete's adapter serves as the dropdown. Position 0 picks the first choice, which
        // the button text below shows as Familiar.
        ListView sugerencias = new ListView(referencia);
        sugerencias.setAdapter(elegir.getAdapter());
        elegir.getOnItemClickListener().onItemClick(sugerencias, null, 0, 0);
        ((EditText) referencia.findViewById(R.id.edtxtNombre)).setText("Rosa Benítez");
        ((EditText) referencia.findViewById(R.id.edtxtTelefono)).setText("0981444555");
        referencia.findViewById(R.id.bttnGuardar).performClick();
        AppTestSupport.correr();
        assertEquals("Se agregó nueva Referencia", ShadowToast.getTextOfLatestToast());
        assertTrue(referencia.isFinishing());
        // Robolectric does not deliver a finished activity's result to its caller by itself, so it
        // is handed to the form here. The button text assertion below depends on it.
        shadowOf(form).receiveResult(referencia.getIntent(), shadowOf(referencia).getResultCode(), shadowOf(referencia).getResultIntent());
        assertEquals("Referencia personal: Familiar", ((Button) form.findViewById(R.id.bttnRefPersonal)).getText().toString());

        form.findViewById(R.id.bttnGuardarSolicitud).performClick();
        AppTestSupport.correr();
        assertEquals("Solicitud guardada", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // The finished tab is checked only after EnviarDatosService has gone through
        // AppTestSupport.servicio, because the saved request is expected there afterwards.
        AppTestSupport.servicio(EnviarDatosService.class);

        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        AppTestSupport.correr();
        ListView finalizadas = lista(main, "FINALIZADAS");
        AppTestSupport.esperar(() -> finalizadas.getAdapter().getCount() == 1);
        // Robolectric lays out no list rows until populateItems, and both the text check and
        // getChildAt(0) below rely on those rows.
        shadowOf(finalizadas).populateItems();
        assertTrue(AppTestSupport.textos(finalizadas).contains("3.456.789"));

        // A reopened stored request is read-only: its title carries the line number and the first
        // field is filled but disabled.
        finalizadas.getChildAt(0).performClick();
        Activity abierta = AppTestSupport.siguiente(main);
        assertEquals("Solicitud: 0981222333", abierta.getTitle().toString());
        EditText linea = (EditText) ((LinearLayout) abierta.findViewById(R.id.contenedor_solicitud)).getChildAt(0);
        assertEquals("0981222333", linea.getText().toString());
        assertFalse(linea.isEnabled());
        assertEquals("Referencia personal: Familiar", ((Button) abierta.findViewById(R.id.bttnRefPersonal)).getText().toString());
    }

    /**
     * Returns the list of the fragment whose ESTADO_SOLICITUD argument equals estado, e.g.
     * FINALIZADAS, and fails the test with an AssertionError if no current fragment matches.
     */
    private static ListView lista(FragmentActivity main, String estado) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SolicitudSBListFragment && estado.equals(f.getArguments().getString(SolicitudSBListFragment.ESTADO_SOLICITUD))) {
                return ((SolicitudSBListFragment) f).getListView();
            }
        }
        throw new AssertionError("no list " + estado);
    }
}
