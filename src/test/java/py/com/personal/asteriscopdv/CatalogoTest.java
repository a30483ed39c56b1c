/*
 * Robolectric tests of the catalogue download and the screens it feeds. entrar logs in and keeps
 * the RecibirDatosService intent that MainActivity started. sincronizar runs that service's
 * onHandleIntent on the test thread and then drains pending work, so each test decides when data
 * arrives. The tests then check the content provider through the DAOs, the notifications posted,
 * and the tabs, search, detail screens and calculator built from that data. A second sync, a blank
 * login date and a changed password cover the incremental download and the daily user check.
 */
package py.com.personal.asteriscopdv;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import py.com.personal.asteriscopdv.activities.InfoBeneDetalleActivity;
import py.com.personal.asteriscopdv.activities.OfertaDetalleActivity;
import py.com.personal.asteriscopdv.daos.BeneficioDao;
import py.com.personal.asteriscopdv.daos.ComparativoDao;
import py.com.personal.asteriscopdv.daos.CotizacionDao;
import py.com.personal.asteriscopdv.daos.InfoDao;
import py.com.personal.asteriscopdv.daos.OfertaDao;
import py.com.personal.asteriscopdv.daos.SabiasQueDao;
import py.com.personal.asteriscopdv.daos.UsuarioDao;
import py.com.personal.asteriscopdv.fragments.BeneficiosFragment;
import py.com.personal.asteriscopdv.fragments.CalculadoraFragment;
import py.com.personal.asteriscopdv.fragments.ComparativosFragment;
import py.com.personal.asteriscopdv.fragments.InfoFragment;
import py.com.personal.asteriscopdv.fragments.OfertaFragment;
import py.com.personal.asteriscopdv.fragments.SabiasQueFragment;
import py.com.personal.asteriscopdv.models.Oferta;
import py.com.personal.asteriscopdv.providers.Contract;
import py.com.personal.asteriscopdv.services.EnviarDatosService;
import py.com.personal.asteriscopdv.services.RecibirDatosService;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Catalogue and sync: user 7101 of stubs/server/data/catalogo.json. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CatalogoTest {

    private Application app;
    private Activity main;
    /**
     * The sync service intent taken from the started-services queue after login; sincronizar
     * replays it.
     */
    private Intent sincronizacion;

    @Before
    public void entrar() throws Exception {
        AppTestSupport.concederPermisos();
        app = RuntimeEnvironment.getApplication();
        main = AppTestSupport.login("7101", "7171", false);
        // The assignment runs before the null test, so the pass after the match also takes one
        // intent off the queue before the loop ends.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null && sincronizacion == null; ) {
            if (i.getComponent().getClassName().equals(RecibirDatosService.class.getName())) sincronizacion = i;
        }
    }

    /** Runs the RecibirDatosService that MainActivity started, as the system would. */
    private void sincronizar() throws Exception {
        // Builds and creates the service with the saved intent, then calls the protected
        // onHandleIntent by reflection, so the download runs synchronously on the test thread
        // instead of on the IntentService worker.
        IntentService servicio = Robolectric.buildIntentService(RecibirDatosService.class, sincronizacion).create().get();
        Method m = RecibirDatosService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(servicio, sincronizacion);
        // Runs what the service posted, such as loader updates and UI work.
        AppTestSupport.correr();
    }

    private View vista(Class<? extends Fragment> clase) {
        // Returns the view of the first attached fragment of the class; the test fails with the
        // class name when there is none.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (clase.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + clase.getSimpleName());
    }

    /** The card titles a list shows, once its loader delivered. */
    private List<String> titulos(Class<? extends Fragment> clase, String primero) {
        View lista = vista(clase).findViewById(R.id.recycler_view);
        // Waiting for the expected title shows the loader has delivered; asserting on the list
        // before that would see it empty.
        AppTestSupport.esperar(() -> AppTestSupport.textos(lista).contains(primero));
        List<String> textos = AppTestSupport.textos(lista);
        // Cards also show a validity caption starting with Vigente; removing those leaves only the
        // titles.
        textos.removeIf(t -> t.startsWith("Vigente"));
        return textos;
    }

    private void menu(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Running pending work commits the fragment transaction the menu item started.
        AppTestSupport.correr();
    }

    private void pestana(int posicion) {
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(posicion).select();
        // Selecting a tab swaps the pager's fragment; correr lets it attach before vista looks it
        // up.
        AppTestSupport.correr();
    }

    private Notification aviso(int id) {
        // Null when no notification with that id was posted.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /** Waits for the detail image and gives its height (cover images are 16 px, detail images 24 px). */
    private int imagenCargada(Activity detalle) {
        // The loading indicator is hidden when loading ends; the error view still being hidden
        // then shows the image decoded instead of failing.
        AppTestSupport.esperar(() -> detalle.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(View.GONE, detalle.findViewById(R.id.error_imagen).getVisibility());
        // Returns the bitmap's height, which tells the detail image from the cover image.
        return ((BitmapDrawable) ((ImageView) detalle.findViewById(R.id.imagen_oferta)).getDrawable()).getBitmap().getHeight();
    }

    @Test
    public void laSincronizacionGuardaElCatalogoYAvisa() throws Exception {
        sincronizar();
        OfertaDao ofertas = new OfertaDao(app.getContentResolver());
        // All four offers are stored, including those the list screen later leaves out.
        assertEquals(4, ofertas.findAll().size());
        assertEquals("https://www.proveedor.example/app/ventas/oferta/descargarOfertaPortadaPorId/101",
                ((Oferta) ofertas.getByPK("101")).getImagenPortada());
        assertEquals(2, new ComparativoDao(app.getContentResolver()).findAll().size());
        assertEquals(2, new SabiasQueDao(app.getContentResolver()).findAll().size());
        assertEquals(2, new InfoDao(app.getContentResolver()).findAll().size());
        assertEquals(2, new BeneficioDao(app.getContentResolver()).findAll().size());
        // The sync also stores this setting from the downloaded data.
        assertEquals("30", new PreferenceUtils().getDiasPostVencimiento());
        // After downloading, the sync starts the upload service; it is the next intent queued
        // since entrar.
        assertEquals(EnviarDatosService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // One notification per kind: new offers and info items show their title, comparisons show
        // a count.
        assertEquals("Chip Prepago 5GB", aviso(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("2 nuevos comparativos!", aviso(4).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Consulta BDL", aviso(6).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void unAvisoAbreSuItem() throws Exception {
        sincronizar();
        // The notification's content intent is opened as an activity; it starts the detail screen,
        // which siguiente picks up.
        Activity desdeAviso = AppTestSupport.abrir(shadowOf(aviso(6).contentIntent).getSavedIntent());
        Activity detalle = AppTestSupport.siguiente(desdeAviso);
        assertEquals(InfoBeneDetalleActivity.class, detalle.getClass());
        assertEquals("Consulta BDL", detalle.getTitle().toString());
        // A height of 24 means the detail image was loaded, not the cover.
        assertEquals(24, imagenCargada(detalle));
    }

    @Test
    public void lasPestanasMuestranLoVigenteYActivo() throws Exception {
        sincronizar();
        // Only two of the four stored offers are listed, the ones valid and active.
        assertEquals(List.of("Chip Prepago 5GB", "Combo Flow Hogar"), titulos(OfertaFragment.class, "Chip Prepago 5GB"));
        assertTrue(AppTestSupport.textos(vista(OfertaFragment.class)).contains("Vigente desde 01/01/2024 hasta 31/12/2099"));
        View tarjeta = ((ViewGroup) vista(OfertaFragment.class).findViewById(R.id.recycler_view)).getChildAt(0);
        // The first card's cover image finished loading without showing its error view.
        AppTestSupport.esperar(() -> tarjeta.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(View.GONE, tarjeta.findViewById(R.id.error_imagen).getVisibility());
        pestana(1);
        assertEquals(List.of("Control vs Prepago", "Internet Hogar vs Movil"), titulos(ComparativosFragment.class, "Control vs Prepago"));
        pestana(2);
        assertEquals(List.of("Sabias que: Recarga Web", "Sabias que: Roaming"), titulos(SabiasQueFragment.class, "Sabias que: Roaming"));

        menu(R.id.nav_info_beneficios);
        assertEquals(List.of("Consulta BDL", "Horarios de Atencion"), titulos(InfoFragment.class, "Consulta BDL"));
        pestana(1);
        assertEquals(List.of("Club Personal"), titulos(BeneficiosFragment.class, "Club Personal"));
    }

    @Test
    public void elBuscadorFiltraPorNombreYPalabrasClaves() throws Exception {
        sincronizar();
        titulos(OfertaFragment.class, "Chip Prepago 5GB");
        SearchView buscar = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // The query does not occur in the combo's title, so a match comes from its keywords.
        buscar.setQuery("television", false);
        // Filtering runs asynchronously; titulos waits only for a title to be present, so without
        // this wait the old list could still pass.
        AppTestSupport.esperar(() -> !AppTestSupport.textos(vista(OfertaFragment.class)).contains("Chip Prepago 5GB"));
        assertEquals(List.of("Combo Flow Hogar"), titulos(OfertaFragment.class, "Combo Flow Hogar"));
        // A lower-case query still matches the capitalised title.
        buscar.setQuery("chip", false);
        assertEquals(List.of("Chip Prepago 5GB"), titulos(OfertaFragment.class, "Chip Prepago 5GB"));
    }

    @Test
    public void unaTarjetaAbreSuDetalleConImagen() throws Exception {
        sincronizar();
        titulos(OfertaFragment.class, "Combo Flow Hogar");
        ViewGroup lista = vista(OfertaFragment.class).findViewById(R.id.recycler_view);
        // The card is found by title, so the test does not depend on list order.
        for (int i = 0; i < lista.getChildCount(); i++) {
            View tarjeta = lista.getChildAt(i);
            if (((TextView) tarjeta.findViewById(R.id.titulo_imagen)).getText().toString().equals("Combo Flow Hogar")) tarjeta.performClick();
        }
        Activity detalle = AppTestSupport.siguiente(main);
        assertEquals(OfertaDetalleActivity.class, detalle.getClass());
        // The detail screen shows the same validity caption as the list card.
        assertEquals("Vigente desde 01/01/2024 hasta 31/12/2099", ((TextView) detalle.findViewById(R.id.vigencia_oferta)).getText().toString());
        assertEquals(24, imagenCargada(detalle));
    }

    @Test
    public void laCalculadoraDaElPrecioDeLosPlanes() throws Exception {
        sincronizar();
        menu(R.id.nav_info_beneficios);
        pestana(2);
        View calc = vista(CalculadoraFragment.class);
        // Flow, telephony and the portability option are checked and telephony is raised once,
        // which shows 7 GB.
        calc.findViewById(R.id.checkbox_flow).performClick();
        calc.findViewById(R.id.checkbox_telefonia).performClick();
        calc.findViewById(R.id.checkbox_portacion).performClick();
        calc.findViewById(R.id.aumentar_telefonia).performClick();
        assertEquals("7", ((TextView) calc.findViewById(R.id.valor_gb_telefonia)).getText().toString());
        int[] ids = {R.id.valor_lista_flow, R.id.valor_combo_flow, R.id.valor_lista_internet, R.id.valor_combo_internet,
                R.id.valor_lista_telefonia, R.id.valor_combo_telefonia, R.id.valor_total_lista, R.id.valor_total_combo, R.id.valor_descuento};
        // Each combo price is 70% of the list price, for example 150.000 to 105.000 and 85.000 to
        // 59.500. The totals add the rows: 150.000 + 149.000 + 85.000 = 384.000, and 105.000 +
        // 104.300 + 59.500 = 268.800, which is the 30 percent discount shown last.
        String[] esperados = {"150.000", "105.000", "149.000", "104.300", "85.000", "59.500", "384.000", "268.800", "30"};
        for (int i = 0; i < ids.length; i++) assertEquals(esperados[i], ((TextView) calc.findViewById(ids[i])).getText().toString());
    }

    @Test
    public void laDescargaTraeLosPlanesPorPaginas() throws Exception {
        sincronizar();
        // The plans arrive over several pages; the count shows every page was stored, not just the
        // first.
        assertEquals(1152, new CotizacionDao(app.getContentResolver()).findAll().size());
    }

    @Test
    public void laSegundaSincronizacionTraeSoloLoCambiado() throws Exception {
        sincronizar();
        // Notifications from the first sync are cleared, so any left afterwards would come from
        // the second.
        app.getSystemService(NotificationManager.class).cancelAll();
        sincronizar();
        // Nothing new arrived the second time, so nothing is announced, and the offers are neither
        // duplicated nor removed.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertEquals(4, new OfertaDao(app.getContentResolver()).findAll().size());
    }

    @Test
    public void laVerificacionDiariaDelUsuario() throws Exception {
        // Blanking every user's login date makes the sync repeat the daily check of the logged
        // user.
        ContentValues sinFecha = new ContentValues();
        sinFecha.put("fecha_login", "");
        app.getContentResolver().update(Contract.Usuarios.CONTENT_URI, sinFecha, null, null);
        sincronizar();
        PreferenceUtils pu = new PreferenceUtils();
        // A passed check stamps today's date, formatted as yyyy-MM-dd, on the user and keeps it
        // logged in.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                new UsuarioDao(app.getContentResolver()).getByMatch(pu.getUsuarioLogueado()).getFechaLogin());
        assertEquals("7101", pu.getUsuarioLogueado().getUsuario());
    }

    @Test
    public void unUsuarioQueYaNoValidaEsOlvidado() throws Exception {
        ContentValues sinFecha = new ContentValues();
        sinFecha.put("fecha_login", "");
        app.getContentResolver().update(Contract.Usuarios.CONTENT_URI, sinFecha, null, null);
        // The stored login now uses a different password, which the daily check refuses.
        new PreferenceUtils().setUsuarioLogueado("7101", "0000", false);
        sincronizar();
        // A refused user is logged out and the downloaded catalogue is deleted.
        assertEquals("", new PreferenceUtils().getUsuarioLogueado().getUsuario());
        assertEquals(0, new OfertaDao(app.getContentResolver()).findAll().size());
    }
}
