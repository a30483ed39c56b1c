/*
 * Exercises the DAOs against the app's content provider through Robolectric's ContentResolver and
 * SQLite. It covers insert, read, update and delete for Cedula and Usuario, the pending-sync query
 * for Cedula, and the date and active filters of the offers query. Ids come back as the last path
 * segment of the Uri an insert returns, and later calls pass that string. One test upgrades a bare
 * in-memory database from version 10 to 12 to check that intermediate steps run.
 */
package py.com.personal.asteriscopdv.daos;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import py.com.personal.asteriscopdv.models.Cedula;
import py.com.personal.asteriscopdv.models.Oferta;
import py.com.personal.asteriscopdv.models.OfertaUsuario;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.providers.DataBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The app's content provider through the DAOs, on Robolectric's SQLite. */
@RunWith(RobolectricTestRunner.class)
public class ProviderDaoTest {

    /**
     * Robolectric's application ContentResolver, through which every DAO here reaches the app's
     * provider.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a Cedula whose estadoImagen is always P; only number, sync state and sync date vary.
     */
    private Cedula cedula(String numero, String estado, String fechaSincronizacion) {
        Cedula c = new Cedula();
        c.setCedula(numero);
        c.setEstadoSincronizacion(estado);
        c.setFechaSincronizacion(fechaSincronizacion);
        c.setEstadoImagen("P");
        return c;
    }

    /** A database two versions old gets the steps of every later version, not only the last. */
    @Test
    public void actualizacionDesdeVersionDiez() {
        // The in-memory database holds only a minimal CEDULA table. Querying COTIZACIONES
        // afterwards succeeds, returning no rows, only if some upgrade step created that table.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + DataBase.Tables.CEDULA + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyParam TEXT)");
        new DataBase(RuntimeEnvironment.getApplication()).onUpgrade(db, 10, 12);
        assertEquals(0, db.query(DataBase.Tables.COTIZACIONES, null, null, null, null, null, null).getCount());
    }

    @Test
    public void cedulaInsertQueryUpdateDelete() {
        CedulaDao dao = new CedulaDao(resolver);
        Uri uri = dao.insert(cedula("1234567", "PE", null));
        // The new row's id string, e.g. 1 after a first insert, is the key getById takes.
        String id = uri.getLastPathSegment();

        Cedula leida = (Cedula) dao.getById(id);
        assertEquals("1234567", leida.getCedula());

        leida.setEstadoSincronizacion("EX");
        dao.update(leida);
        assertEquals("EX", ((Cedula) dao.getById(id)).getEstadoSincronizacion());

        dao.delete(leida);
        // After delete, getById gives null rather than throwing.
        assertNull(dao.getById(id));
    }

    @Test
    public void usuarioInsertMatchUpdateDelete() {
        UsuarioDao dao = new UsuarioDao(resolver);
        Usuario u = new Usuario();
        u.setUsuario("1001");
        u.setClave("1234");
        dao.insert(u);

        // getByMatch is given a Usuario with only the user name set and finds the stored row with
        // its password.
        Usuario buscado = new Usuario();
        buscado.setUsuario("1001");
        Usuario leido = dao.getByMatch(buscado);
        assertEquals("1234", leido.getClave());

        leido.setClave("9999");
        dao.update(leido);
        assertEquals("9999", dao.getByMatch(buscado).getClave());

        dao.delete(leido);
        assertNull(dao.getByMatch(buscado));
    }

    @Test
    public void cedulasPendientesAreThoseStillToSync() {
        CedulaDao dao = new CedulaDao(resolver);
        // Of five rows, the pending ones are PE, ER and the YE whose sync date field holds Imagen
        // pendiente de aprobación. EX and the YE with other text are left out, and the expected
        // list keeps insertion order.
        dao.insert(cedula("1", "PE", null));
        dao.insert(cedula("2", "EX", null));
        dao.insert(cedula("3", "YE", "Imagen pendiente de aprobación"));
        dao.insert(cedula("4", "YE", "otra cosa"));
        dao.insert(cedula("5", "ER", null));

        List<String> numeros = new ArrayList<>();
        for (Cedula c : dao.getCedulaEstadoPendiente()) numeros.add(c.getCedula());
        assertEquals(List.of("1", "3", "5"), numeros);
    }

    private String dia(int desdeHoy) {
        // Timestamp desdeHoy days from now. The L suffix makes the product long, so offsets beyond
        // about 24 days cannot overflow int; e.g. -10 gives -864000000 ms.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + desdeHoy * 86400000L));
    }

    /**
     * Inserts an offer valid from inicio to fin days from now, with its lower-cased name as
     * keywords. It links the offer to the user through OfertaUsuario by its local row id, not its
     * web id.
     */
    private void oferta(OfertaDao dao, String usuarioId, String webId, String nombre, String activo, int inicio, int fin, String esperar) {
        Oferta o = new Oferta();
        o.setId(webId);
        o.setNombre(nombre);
        o.setActivo(activo);
        o.setInicioVigencia(dia(inicio));
        o.setFinVigencia(dia(fin));
        o.setEsperarVigencia(esperar);
        o.setPalabrasClaves(nombre.toLowerCase(Locale.US));
        String local = dao.insert(o).getLastPathSegment();
        OfertaUsuario ou = new OfertaUsuario();
        ou.setUsuario(usuarioId);
        ou.setOferta(local);
        new OfertaUsuarioDao(resolver).insert(ou);
    }

    private List<String> nombres(Cursor c) {
        List<String> r = new ArrayList<>();
        while (c.moveToNext()) r.add(c.getString(c.getColumnIndex("nombre")));
        c.close();
        return r;
    }

    @Test
    public void ofertasAMostrarFollowDatesAndActiveFlag() {
        Usuario u = new Usuario();
        u.setUsuario("1001");
        String usuarioId = new UsuarioDao(resolver).insert(u).getLastPathSegment();
        OfertaDao dao = new OfertaDao(resolver);
        // Each helper call adds an offer with its own dates, active flag and esperarVigencia
        // value, all linked to the same user.
        oferta(dao, usuarioId, "1", "Vigente", "S", -1, 1, "true");
        oferta(dao, usuarioId, "2", "Vencida", "S", -10, -1, "false");
        oferta(dao, usuarioId, "3", "Inactiva", "N", -1, 1, "true");
        oferta(dao, usuarioId, "4", "Futura sin esperar", "S", 2, 5, "false");
        oferta(dao, usuarioId, "5", "Futura esperando", "S", 2, 5, "true");

        // Only the current active offer and the future one with esperarVigencia false are shown;
        // expired, inactive and waiting future offers are left out. The keyword filter vige then
        // narrows the result to Vigente.
        assertEquals(List.of("Futura sin esperar", "Vigente"), nombres(dao.getOfertasAmostrar("", usuarioId)));
        assertEquals(List.of("Vigente"), nombres(dao.getOfertasAmostrar("vige", usuarioId)));
    }
}
