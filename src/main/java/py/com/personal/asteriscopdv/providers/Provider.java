/*
 * Exposes the app's SQLite tables through a ContentProvider. Each URI under one authority is
 * matched to an integer code, and that code chooses the table, the row filter or a custom SQL
 * text. Table and single-row URIs go through buildSimpleSelection, which turns the match into a
 * SelectionBuilder that query, update and delete then run. Insert maps each collection code to a
 * table and returns a row URI built by Contract. Five extra paths return only the rows the
 * logged-in user may see, using raw SQL with the current time and the user's local id spliced in.
 * Writes notify observers of the URI they touched, and applyBatch runs a list of operations inside
 * one transaction.
 */
package py.com.personal.asteriscopdv.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Date;

import py.com.personal.asteriscopdv.daos.UsuarioDao;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.utils.DateUtils;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;

/**
 * Provider que gestiona database
 */
public class Provider extends ContentProvider {
	
	/**
	 * Match codes returned by sUriMatcher. Each table has a collection code and a single-row code
	 * one higher, for example CEDULA 200 for "cedulas" and CEDULA_ID 201 for "cedulas/<id>". The
	 * codes only need to be distinct, because every method switches on them.
	 */
	private static final int CEDULA = 200;
	private static final int CEDULA_ID = 201;
	private static final int OFERTA = 300;
	/**
	 * Filtered-view code that only query handles. getType, insert and buildSimpleSelection have no
	 * case for it, so those paths throw UnsupportedOperationException for this URI.
	 */
	private static final int OFERTAS_A_MOSTRAR = 1111;
	private static final int OFERTA_ID = 301;
	private static final int MANTENIMIENTO = 400;
	private static final int MANTENIMIENTO_ID = 401;
	private static final int USUARIO = 500;
	private static final int USUARIO_ID = 501;
	private static final int OFERTA_USUARIO = 600;
	private static final int OFERTA_USUARIO_ID = 601;
	private static final int SOLCITUD = 700;
	private static final int SOLCITUD_ID = 701;
	private static final int REFERENCIA = 800;
	private static final int REFERENCIA_ID = 801;
	private static final int SOLICITUD_REFERENCIA = 900;
	private static final int SOLICITUD_REFERENCIA_ID = 901;
	private static final int BENEFICIO = 1000;
	private static final int BENEFICIO_ID = 1001;
	private static final int BENEFICIO_USUARIO = 1100;
	private static final int BENEFICIO_USUARIO_ID = 1101;
	private static final int COMPARATIVO = 1200;
	private static final int COMPARATIVO_ID = 1201;
	private static final int COMPARATIVO_USUARIO = 1300;
	private static final int COMPARATIVO_USUARIO_ID = 1301;
	private static final int INFO = 1400;
	private static final int INFO_ID = 1401;
	private static final int INFO_USUARIO = 1500;
	private static final int INFO_USUARIO_ID = 1501;
	private static final int SABIASQUE = 1600;
	private static final int SABIASQUE_ID = 1601;
	private static final int SABIASQUE_USUARIO = 1700;
	private static final int SABIASQUE_USUARIO_ID = 1701;
	private static final int COTIZACIONES = 1800;
	private static final int COTIZACIONES_ID = 1801;


    //Los queries *_A_MOSTRAR muestran solo los visibles para este usuario segun activo, vigencia
    // (donde aplica) y prioridad_sobre, ordenados por nombre
    private static final int COMPARATIVOS_A_MOSTRAR = 2222;
    private static final int SABIASQUE_A_MOSTRAR = 3333;
    private static final int INFOS_A_MOSTRAR = 4444;
    private static final int BENEFICIOS_A_MOSTRAR = 5555;

    /**
     * Shared by all instances and filled once in the static block. A URI that matches no pattern
     * yields UriMatcher.NO_MATCH, which falls to the default branch of each switch.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Set in onCreate; every query, insert, update, delete and batch asks it for a database, so
     * none of them may run before onCreate.
     */
    private DataBase mOpenHelper;

    static {
        // Every pattern below is registered under this one authority, so URIs with any other
        // authority get NO_MATCH.
        final String authority = "personal.com.py.acticedula";

        sUriMatcher.addURI(authority, "cedulas", CEDULA);
        // The "*" wildcard matches one path segment of any text, so "cedulas/17" maps to
        // CEDULA_ID. The segment is read back through the Contract getters in
        // buildSimpleSelection.
        sUriMatcher.addURI(authority, "cedulas/*", CEDULA_ID);
        sUriMatcher.addURI(authority, "ofertas", OFERTA);
        sUriMatcher.addURI(authority, "ofertas/*", OFERTA_ID);
        sUriMatcher.addURI(authority, "mantenimientos", MANTENIMIENTO);
        sUriMatcher.addURI(authority, "mantenimientos/*", MANTENIMIENTO_ID);
        sUriMatcher.addURI(authority, "usuarios", USUARIO);
        sUriMatcher.addURI(authority, "usuarios/*", USUARIO_ID);
        sUriMatcher.addURI(authority, "ofertasUsuarios", OFERTA_USUARIO);
        sUriMatcher.addURI(authority, "ofertasUsuarios/*", OFERTA_USUARIO_ID);
        sUriMatcher.addURI(authority, "solicitudes", SOLCITUD);
        sUriMatcher.addURI(authority, "solicitudes/*", SOLCITUD_ID);
        sUriMatcher.addURI(authority, "referencias", REFERENCIA);
        sUriMatcher.addURI(authority, "referencias/*", REFERENCIA_ID);
        sUriMatcher.addURI(authority, "solicitudesReferencias", SOLICITUD_REFERENCIA);
        sUriMatcher.addURI(authority, "solicitudesReferencias/*", SOLICITUD_REFERENCIA_ID);
        sUriMatcher.addURI(authority, "beneficios/", BENEFICIO);
        sUriMatcher.addURI(authority, "beneficios/*", BENEFICIO_ID);
        sUriMatcher.addURI(authority, "beneficiosUsuarios", BENEFICIO_USUARIO);
        sUriMatcher.addURI(authority, "beneficiosUsuarios/*", BENEFICIO_USUARIO_ID);
        sUriMatcher.addURI(authority, "comparativos", COMPARATIVO);
        sUriMatcher.addURI(authority, "comparativos/*", COMPARATIVO_ID);
        sUriMatcher.addURI(authority, "comparativosUsuarios", COMPARATIVO_USUARIO);
        sUriMatcher.addURI(authority, "comparativosUsuarios/*", COMPARATIVO_USUARIO_ID);
        sUriMatcher.addURI(authority, "infos", INFO);
        sUriMatcher.addURI(authority, "infos/*", INFO_ID);
        sUriMatcher.addURI(authority, "infosUsuarios", INFO_USUARIO);
        sUriMatcher.addURI(authority, "infosUsuarios/*", INFO_USUARIO_ID);
        sUriMatcher.addURI(authority, "sabiasque", SABIASQUE);
        sUriMatcher.addURI(authority, "sabiasque/*", SABIASQUE_ID);
        sUriMatcher.addURI(authority, "sabiasqueUsuarios", SABIASQUE_USUARIO);
        sUriMatcher.addURI(authority, "sabiasqueUsuarios/*", SABIASQUE_USUARIO_ID);
        sUriMatcher.addURI(authority, "cotizaciones", COTIZACIONES);
        sUriMatcher.addURI(authority, "cotizaciones/*", COTIZACIONES_ID);


        // Literal path names for the filtered queries; they take no id segment and map to the
        // *_A_MOSTRAR codes handled only in query.
        sUriMatcher.addURI(authority, "PATH_OFERTAS_A_MOSTRAR", OFERTAS_A_MOSTRAR);
        sUriMatcher.addURI(authority, "PATH_COMPARATIVOS_A_MOSTRAR", COMPARATIVOS_A_MOSTRAR);
        sUriMatcher.addURI(authority, "PATH_SABIASQUE_A_MOSTRAR", SABIASQUE_A_MOSTRAR);
        sUriMatcher.addURI(authority, "PATH_INFOS_A_MOSTRAR", INFOS_A_MOSTRAR);
        sUriMatcher.addURI(authority, "PATH_BENEFICIOS_A_MOSTRAR", BENEFICIOS_A_MOSTRAR);
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper object here; each operation asks it for a readable or writable
        // database when it runs.
        mOpenHelper = new DataBase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor mCursor ;
        SQLiteDatabase db = mOpenHelper.getReadableDatabase() ;
        final int match = sUriMatcher.match(uri);
        switch (match) {
            //Para que no muestre las que ya se muestran
            case OFERTAS_A_MOSTRAR: {
                // Current date-time in the SQLite format; it replaces every 'hoy' placeholder, so
                // date('hoy') compares only the day part against inicio_vigencia and fin_vigencia.
                String ahora = DateUtils.format(new Date(),DateUtils.Format.DATE_TIME_SQLITE) ;
                PreferenceUtils prefs = new PreferenceUtils() ;
                // The logged-in user is read from preferences on every call, so the result follows
                // whoever is logged in when the query runs.
                Usuario user = prefs.getUsuarioLogueado() ;
                UsuarioDao usuarioDao = new UsuarioDao(getContext().getContentResolver()) ;
                // Resolves the user's local id through UsuarioDao, which queries back through the
                // content resolver. When no stored user matches, uid becomes the empty string.
                String uid = usuarioDao.getByMatch(user) != null ? usuarioDao.getByMatch(user).getLocalId() : "" ;
                // An offer is returned when it is linked to this user in OFERTA_USUARIO, is active
                // ('S'), and is either in force today or not yet started with esperar_vigencia
                // 'false'. Offers whose id appears as prioridad_sobre of any other offer passing
                // that same test are excluded. For example, if an active, in-force offer has
                // prioridad_sobre 5, the offer with id 5 is hidden. Placeholders are replaced in
                // the order hoy, usuarioId, selection, so text inserted by a later replacement is
                // not scanned by an earlier one. The caller's selection is pasted in as raw SQL
                // after the last condition, so it must begin with its own connector such as "AND";
                // any ? marks in it are bound from selectionArgs.
                mCursor = db.rawQuery(("SELECT OFERTA._id, OFERTA.id, OFERTA.nombre, OFERTA.inicio_vigencia, OFERTA.fin_vigencia, OFERTA.notificar, OFERTA.palabras_claves, OFERTA.detalle" +
                        " FROM oferta AS OFERTA" +
                        " JOIN OFERTA_USUARIO AS OFERTA_USUARIO ON (OFERTA._id = OFERTA_USUARIO.oferta AND OFERTA_USUARIO.usuario = usuarioId )" +
                        " where OFERTA.id not in (select prioridad_sobre from oferta as o where o.activo = 'S' AND ((date(inicio_vigencia) <= date('hoy') AND date(fin_vigencia) >= date('hoy') ) OR (date(inicio_vigencia) >= date('hoy') AND esperar_vigencia LIKE 'false')) AND prioridad_sobre is not null)" +
                        " AND OFERTA.activo = 'S' AND ((date(inicio_vigencia) <= date('hoy')AND date(fin_vigencia) >= date('hoy') )OR (date(inicio_vigencia) >= date('hoy') AND esperar_vigencia LIKE 'false' ))  selection ")
                        .replace("hoy", ahora)
                        .replace("usuarioId", uid)
                        .replace("selection", selection)
                        + " ORDER BY nombre COLLATE NOCASE ASC ", selectionArgs) ;
                // Ties the cursor to the requested filtered URI so that it is re-queried when a
                // change is notified on that URI.
                mCursor.setNotificationUri(getContext().getContentResolver(), uri);
                break ;
            }
            // Same rules as the offer branch, applied to comparativo rows linked through
            // COMPARATIVO_USUARIO.comparativo, with the same placeholder order and the same
            // ordering by nombre.
            case COMPARATIVOS_A_MOSTRAR: {
                String ahora = DateUtils.format(new Date(),DateUtils.Format.DATE_TIME_SQLITE) ;
                PreferenceUtils prefs = new PreferenceUtils() ;
                Usuario user = prefs.getUsuarioLogueado() ;
                UsuarioDao usuarioDao = new UsuarioDao(getContext().getContentResolver()) ;
                String uid = usuarioDao.getByMatch(user) != null ? usuarioDao.getByMatch(user).getLocalId() : "" ;
                mCursor = db.rawQuery(("SELECT COMPARATIVO._id, COMPARATIVO.id, COMPARATIVO.nombre, COMPARATIVO.inicio_vigencia, COMPARATIVO.fin_vigencia, COMPARATIVO.notificar, COMPARATIVO.palabras_claves, COMPARATIVO.detalle" +
                        " FROM comparativo AS COMPARATIVO" +
                        " JOIN COMPARATIVO_USUARIO AS COMPARATIVO_USUARIO ON (COMPARATIVO._id = COMPARATIVO_USUARIO.comparativo AND COMPARATIVO_USUARIO.usuario = usuarioId )" +
                        " where COMPARATIVO.id not in (select prioridad_sobre from comparativo as o where o.activo = 'S' AND ((date(inicio_vigencia) <= date('hoy') AND date(fin_vigencia) >= date('hoy') ) OR (date(inicio_vigencia) >= date('hoy') AND esperar_vigencia LIKE 'false')) AND prioridad_sobre is not null)" +
                        " AND COMPARATIVO.activo = 'S' AND ((date(inicio_vigencia) <= date('hoy')AND date(fin_vigencia) >= date('hoy') )OR (date(inicio_vigencia) >= date('hoy') AND esperar_vigencia LIKE 'false' ))  selection ")
                        .replace("hoy", ahora)
                        .replace("usuarioId", uid)
                        .replace("selection", selection)
                        + " ORDER BY nombre COLLATE NOCASE ASC ", selectionArgs) ;
                mCursor.setNotificationUri(getContext().getContentResolver(), uri);
                break ;
            }
            // Same rules as the offer branch, applied to sabiasque rows linked through
            // SABIASQUE_USUARIO.sabiasque.
            case SABIASQUE_A_MOSTRAR: {
                String ahora = DateUtils.format(new Date(),DateUtils.Format.DATE_TIME_SQLITE) ;
                PreferenceUtils prefs = new PreferenceUtils() ;
                Usuario user = prefs.getUsuarioLogueado() ;
                UsuarioDao usuarioDao = new UsuarioDao(getContext().getContentResolver()) ;
                String uid = usuarioDao.getByMatch(user) != null ? usuarioDao.getByMatch(user).getLocalId() : "" ;
                mCursor = db.rawQuery(("SELECT SABIASQUE._id, SABIASQUE.id, SABIASQUE.nombre, SABIASQUE.inicio_vigencia, SABIASQUE.fin_vigencia, SABIASQUE.notificar, SABIASQUE.palabras_claves, SABIASQUE.detalle" +
                        " FROM sabiasque AS SABIASQUE" +
                        " JOIN SABIASQUE_USUARIO AS SABIASQUE_USUARIO ON (SABIASQUE._id = SABIASQUE_USUARIO.sabiasque AND SABIASQUE_USUARIO.usuario = usuarioId )" +
                        " where SABIASQUE.id not in (select prioridad_sobre from sabiasque as o where o.activo = 'S' AND ((date(inicio_vigencia) <= date('hoy') AND date(fin_vigencia) >= date('hoy') ) OR (date(inicio_vigencia) >= date('hoy') AND esperar_vigencia LIKE 'false')) AND prioridad_sobre is not null)" +
                        " AND SABIASQUE.activo = 'S' AND ((date(inicio_vigencia) <= date('hoy')AND date(fin_vigencia) >= date('hoy') )OR (date(inicio_vigencia) >= date('hoy') AND esperar_vigencia LIKE 'false' )) selection ")
                        .replace("hoy", ahora)
                        .replace("usuarioId", uid)
                        .replace("selection", selection)
                        + " ORDER BY nombre COLLATE NOCASE ASC ", selectionArgs) ;
                mCursor.setNotificationUri(getContext().getContentResolver(), uri);
                break ;
            }
            // Info rows have no validity window here. Only activo = 'S', the user link and the
            // prioridad_sobre exclusion (computed over active infos) decide visibility, so no
            // 'hoy' placeholder is used.
            case INFOS_A_MOSTRAR: {
                PreferenceUtils prefs = new PreferenceUtils() ;
                Usuario user = prefs.getUsuarioLogueado() ;
                UsuarioDao usuarioDao = new UsuarioDao(getContext().getContentResolver()) ;
                String uid = usuarioDao.getByMatch(user) != null ? usuarioDao.getByMatch(user).getLocalId() : "" ;
                mCursor = db.rawQuery(("SELECT INFO._id, INFO.id, INFO.nombre, INFO.notificar, INFO.palabras_claves, INFO.detalle" +
                        " FROM info AS INFO" +
                        " JOIN INFO_USUARIO AS INFO_USUARIO ON (INFO._id = INFO_USUARIO.info AND INFO_USUARIO.usuario = usuarioId )" +
                        " where INFO.id not in (select prioridad_sobre from info as o where o.activo = 'S' AND prioridad_sobre is not null)" +
                        " AND INFO.activo = 'S'  selection ")
                        .replace("usuarioId", uid)
                        .replace("selection", selection)
                        + " ORDER BY nombre COLLATE NOCASE ASC ", selectionArgs) ;
                mCursor.setNotificationUri(getContext().getContentResolver(), uri);
                break ;
            }
            // Same reduced rules as the info branch, applied to beneficio rows linked through
            // BENEFICIO_USUARIO.beneficio: active, linked to this user, and not named as
            // prioridad_sobre by any active beneficio.
            case BENEFICIOS_A_MOSTRAR: {
                PreferenceUtils prefs = new PreferenceUtils() ;
                Usuario user = prefs.getUsuarioLogueado() ;
                UsuarioDao usuarioDao = new UsuarioDao(getContext().getContentResolver()) ;
                String uid = usuarioDao.getByMatch(user) != null ? usuarioDao.getByMatch(user).getLocalId() : "" ;
                mCursor = db.rawQuery(("SELECT BENEFICIO._id, BENEFICIO.id, BENEFICIO.nombre, BENEFICIO.notificar, BENEFICIO.palabras_claves, BENEFICIO.detalle" +
                        " FROM beneficio AS BENEFICIO" +
                        " JOIN BENEFICIO_USUARIO AS BENEFICIO_USUARIO ON (BENEFICIO._id = BENEFICIO_USUARIO.beneficio AND BENEFICIO_USUARIO.usuario = usuarioId )" +
                        " where BENEFICIO.id not in (select prioridad_sobre from beneficio as o where o.activo = 'S' AND prioridad_sobre is not null)" +
                        " AND BENEFICIO.activo = 'S'  selection ")
                        .replace("usuarioId", uid)
                        .replace("selection", selection)
                        + " ORDER BY nombre COLLATE NOCASE ASC ", selectionArgs) ;
                mCursor.setNotificationUri(getContext().getContentResolver(), uri);
                break ;
            }
            default: {
                // Every other code maps to a table and, for "*" URIs, an _id filter, combined with
                // the caller's selection. Here projection and sortOrder are honoured. An unknown
                // URI throws UnsupportedOperationException from buildSimpleSelection before any
                // SQL runs.
                mCursor = buildExpandedSelection(uri, selection, selectionArgs).query(db, projection, sortOrder);
            }
        }//fin switch
        return mCursor;
    }


    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case CEDULA: {
                return "vnd.android.cursor.dir/vnd.acticedula.cedula";
            }
            case CEDULA_ID: {
                return "vnd.android.cursor.item/vnd.acticedula.cedula";
            }
            case OFERTA: {
                return "vnd.android.cursor.dir/vnd.acticedula.oferta";
            }
            case OFERTA_ID: {
                return "vnd.android.cursor.item/vnd.acticedula.oferta";
            }
            case MANTENIMIENTO: {
                return "vnd.android.cursor.dir/vnd.acticedula.mantenimiento";
            }
            case MANTENIMIENTO_ID: {
                return "vnd.android.cursor.item/vnd.acticedula.mantenimiento";
            }
            case USUARIO: {
                return "vnd.android.cursor.dir/vnd.acticedula.usuario";
            }
            case USUARIO_ID: {
                return "vnd.android.cursor.item/vnd.acticedula.usuario";
            }
            case OFERTA_USUARIO: {
                return "vnd.android.cursor.dir/vnd.acticedula.ofertaUsuario";
            }
            case OFERTA_USUARIO_ID: {
                return "vnd.android.cursor.item/vnd.acticedula.ofertaUsuario";
            }
            case SOLCITUD: {
                return "vnd.android.cursor.dir/vnd.acticedula.solicitud";
            }
            case SOLCITUD_ID: {
                return "vnd.android.cursor.item/vnd.acticedula.solicitud";
            }
            case REFERENCIA: {
                return "vnd.android.cursor.dir/vnd.acticedula.referencia";
            }
            case REFERENCIA_ID: {
                return "vnd.android.cursor.item/vnd.acticedula.referencia";
            }
            case SOLICITUD_REFERENCIA: {
                return "vnd.android.cursor.dir/vnd.acticedula.solicitudReferencia";
            }
            case SOLICITUD_REFERENCIA_ID: {
                return "vnd.android.cursor.item/vnd.acticedula.solicitudReferencia";
            }
            case BENEFICIO: {
                return "vnd.android.cursor.dir/vnd.acticedula.beneficio";
            }
            case BENEFICIO_ID: {
                return "vnd.android.cursor.item/vnd.acticedula.beneficio";
            }
            case BENEFICIO_USUARIO: {
                return "vnd.android.cursor.dir/vnd.acticedula.beneficioUsuario";
            }
            case BENEFICIO_USUARIO_ID: {
                return "vnd.android.cursor.item/vnd.acticedula.beneficioUsuario";
            }
            case COMPARATIVO: {
                return "vnd.android.cursor.dir/vnd.acticedula.comparativo";
            }
            case COMPARATIVO_ID: {
                return "vnd.android.cursor.item/vnd.acticedula.comparativo";
            }
            case COMPARATIVO_USUARIO: {
                return "vnd.android.cursor.dir/vnd.acticedula.comparativoUsuario";
            }
            case COMPARATIVO_USUARIO_ID: {
                return "vnd.android.cursor.item/vnd.acticedula.comparativoUsuario";
            }
            case INFO: {
                return "vnd.android.cursor.dir/vnd.acticedula.info";
            }
            case INFO_ID: {
                return "vnd.android.cursor.item/vnd.acticedula.info";
            }
            case INFO_USUARIO: {
                return "vnd.android.cursor.dir/vnd.acticedula.infoUsuario";
            }
            case INFO_USUARIO_ID: {
                return "vnd.android.cursor.item/vnd.acticedula.infoUsuario";
            }
            case SABIASQUE: {
                return "vnd.android.cursor.dir/vnd.acticedula.sabiasque";
            }
            case SABIASQUE_ID: {
                return "vnd.android.cursor.item/vnd.acticedula.sabiasque";
            }
            case SABIASQUE_USUARIO: {
                return "vnd.android.cursor.dir/vnd.acticedula.sabiasqueUsuario";
            }
            case SABIASQUE_USUARIO_ID: {
                return "vnd.android.cursor.item/vnd.acticedula.sabiasqueUsuario";
            }
            case COTIZACIONES: {
                // The cotizaciones table reports the subtype "calculadora" rather than its own
                // table name.
                return "vnd.android.cursor.dir/vnd.acticedula.calculadora";
            }
            case COTIZACIONES_ID: {
                return "vnd.android.cursor.item/vnd.acticedula.calculadora";
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case CEDULA: {
                return Contract.Cedulas.buildImagenUri(insertOrThrow(uri, values, db, "CEDULA"));
            }
            case OFERTA: {
                return Contract.Ofertas.buildOfertaUri(insertOrThrow(uri, values, db, "OFERTA"));
            }
            case MANTENIMIENTO: {
                return Contract.Mantenimientos.buildMantenimientoUri(insertOrThrow(uri, values, db, "MANTENIMIENTO"));
            }
            case USUARIO: {
                return Contract.Usuarios.buildUsuarioUri(insertOrThrow(uri, values, db, "USUARIO"));
            }
            case OFERTA_USUARIO: {
                return Contract.OfertasUsuarios.buildOfertaUsuarioUri(insertOrThrow(uri, values, db, "OFERTA_USUARIO"));
            }
            case SOLCITUD: {
                // The SOLCITUD code writes to the table named SOLICITUD.
                return Contract.Solicitudes.buildSolicitudUri(insertOrThrow(uri, values, db, "SOLICITUD"));
            }
            case REFERENCIA: {
                return Contract.Referencias.buildReferenciaId(insertOrThrow(uri, values, db, "REFERENCIA"));
            }
            case SOLICITUD_REFERENCIA: {
                return Contract.SolicitudesReferencias.buildSolicitudReferenciaUri(insertOrThrow(uri, values, db, "SOLICITUD_REFERENCIA"));
            }
            case BENEFICIO: {
                return Contract.Beneficios.buildUri(insertOrThrow(uri, values, db, "BENEFICIO"));
            }
            case BENEFICIO_USUARIO: {
                return Contract.BeneficiosUsuarios.buildUri(insertOrThrow(uri, values, db, "BENEFICIO_USUARIO"));
            }
            case COMPARATIVO: {
                return Contract.Comparativos.buildUri(insertOrThrow(uri, values, db, "COMPARATIVO"));
            }
            case COMPARATIVO_USUARIO: {
                return Contract.ComparativosUsuarios.buildUri(insertOrThrow(uri, values, db, "COMPARATIVO_USUARIO"));
            }
            case INFO: {
                return Contract.Infos.buildUri(insertOrThrow(uri, values, db, "INFO"));
            }
            case INFO_USUARIO: {
                return Contract.InfosUsuarios.buildUri(insertOrThrow(uri, values, db, "INFO_USUARIO"));
            }
            case SABIASQUE: {
                return Contract.SabiasQues.buildUri(insertOrThrow(uri, values, db, "SABIASQUE"));
            }
            case SABIASQUE_USUARIO: {
                return Contract.SabiasQuesUsuarios.buildUri(insertOrThrow(uri, values, db, "SABIASQUE_USUARIO"));
            }
            case COTIZACIONES: {
                return Contract.Cotizaciones.buildUri(insertOrThrow(uri, values, db, "COTIZACIONES"));
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int retorno =  buildSimpleSelection(uri, selection, selectionArgs).delete(db) ;
        notifyChange(uri);
        return retorno ;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int retorno = buildSimpleSelection(uri, selection, selectionArgs).update(db, values) ;
        notifyChange(uri) ;
        return retorno ;
    }   

    /**
     * Runs caller-supplied SQL directly against the readable database, with no URI matching and no
     * notification URI set on the returned cursor.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * Entry point for query's default branch; adds the caller's selection and arguments to the
     * table chosen from the URI.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, String selection, String[] selectionArgs) {
        return buildExpandedSelection(uri).where(selection, selectionArgs);
    }

    /**
     * Delegates to buildSimpleSelection, so queries and writes resolve a URI to the same table and
     * filter.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri) {
        return buildSimpleSelection(uri);
    }

    private SelectionBuilder buildSimpleSelection(Uri uri) {
        // Builds a fresh SelectionBuilder on each call. Collection codes only set the table, while
        // "*" codes also add "_id = ?" bound to the path segment. For example, "ofertas/12" gives
        // table OFERTA where _id = ? with "12".
        SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case CEDULA: {
                return builder.table("CEDULA");
            }
            case CEDULA_ID: {
                // The single-row id is read back from the URI by the Contract helper for each
                // table, then used as a bound argument rather than pasted into the SQL.
                final String imagenId = Contract.Cedulas.getImagenId(uri);
                return builder.table("CEDULA")
                        .where(BaseColumns._ID + " = ?", imagenId);
            }
            case OFERTA: {
                return builder.table("OFERTA");
            }
            case OFERTA_ID: {
                final String id = Contract.Ofertas.getOfertaId(uri);
                return builder.table("OFERTA")
                        .where(BaseColumns._ID + " = ?", id);
            }
            case MANTENIMIENTO: {
                return builder.table("MANTENIMIENTO");
            }
            case MANTENIMIENTO_ID: {
                final String id = Contract.Mantenimientos.getMantenimientoId(uri);
                return builder.table("MANTENIMIENTO")
                        .where(BaseColumns._ID + " = ?", id);
            }
            case USUARIO: {
                return builder.table("USUARIO");
            }
            case USUARIO_ID: {
                final String id = Contract.Usuarios.getUsuarioId(uri);
                return builder.table("USUARIO")
                        .where(BaseColumns._ID + " = ?", id);
            }
            case OFERTA_USUARIO: {
                return builder.table("OFERTA_USUARIO");
            }
            case OFERTA_USUARIO_ID: {
                final String id = Contract.OfertasUsuarios.getOfertaUsuarioId(uri);
                return builder.table("OFERTA_USUARIO")
                        .where(BaseColumns._ID + " = ?", id);
            }
            case SOLCITUD: {
                // The SOLCITUD codes resolve to the table named SOLICITUD, the same one insert
                // writes to.
                return builder.table("SOLICITUD");
            }
            case SOLCITUD_ID: {
                final String id = Contract.Solicitudes.getSolicitudId(uri);
                return builder.table("SOLICITUD")
                        .where(BaseColumns._ID + " = ?", id);
            }
            case REFERENCIA: {
                return builder.table("REFERENCIA");
            }
            case REFERENCIA_ID: {
                final String id = Contract.Referencias.getReferenciaId(uri);
                return builder.table("REFERENCIA")
                        .where(BaseColumns._ID + " = ?", id);
            }
            case SOLICITUD_REFERENCIA: {
                return builder.table("SOLICITUD_REFERENCIA");
            }
            case SOLICITUD_REFERENCIA_ID: {
                final String id = Contract.SolicitudesReferencias.getSolicitudReferenciaId(uri);
                return builder.table("SOLICITUD_REFERENCIA")
                        .where(BaseColumns._ID + " = ?", id);
            }
            case BENEFICIO: {
                return builder.table("BENEFICIO");
            }
            case BENEFICIO_ID: {
                final String id = Contract.Beneficios.getId(uri);
                return builder.table("BENEFICIO")
                        .where(BaseColumns._ID + " = ?", id);
            }
            case BENEFICIO_USUARIO: {
                return builder.table("BENEFICIO_USUARIO");
            }
            case BENEFICIO_USUARIO_ID: {
                final String id = Contract.BeneficiosUsuarios.getId(uri);
                return builder.table("BENEFICIO_USUARIO")
                        .where(BaseColumns._ID + " = ?", id);
            }
            case COMPARATIVO: {
                return builder.table("COMPARATIVO");
            }
            case COMPARATIVO_ID: {
                final String id = Contract.Comparativos.getId(uri);
                return builder.table("COMPARATIVO")
                        .where(BaseColumns._ID + " = ?", id);
            }
            case COMPARATIVO_USUARIO: {
                return builder.table("COMPARATIVO_USUARIO");
            }
            case COMPARATIVO_USUARIO_ID: {
                final String id = Contract.ComparativosUsuarios.getId(uri);
                return builder.table("COMPARATIVO_USUARIO")
                        .where(BaseColumns._ID + " = ?", id);
            }
            case INFO: {
                return builder.table("INFO");
            }
            case INFO_ID: {
                final String id = Contract.Infos.getId(uri);
                return builder.table("INFO")
                        .where(BaseColumns._ID + " = ?", id);
            }
            case INFO_USUARIO: {
                return builder.table("INFO_USUARIO");
            }
            case INFO_USUARIO_ID: {
                final String id = Contract.InfosUsuarios.getId(uri);
                return builder.table("INFO_USUARIO")
                        .where(BaseColumns._ID + " = ?", id);
            }
            case SABIASQUE: {
                return builder.table("SABIASQUE");
            }
            case SABIASQUE_ID: {
                final String id = Contract.SabiasQues.getId(uri);
                return builder.table("SABIASQUE")
                        .where(BaseColumns._ID + " = ?", id);
            }
            case SABIASQUE_USUARIO: {
                return builder.table("SABIASQUE_USUARIO");
            }
            case SABIASQUE_USUARIO_ID: {
                final String id = Contract.SabiasQuesUsuarios.getId(uri);
                return builder.table("SABIASQUE_USUARIO")
                        .where(BaseColumns._ID + " = ?", id);
            }
            case COTIZACIONES: {
                return builder.table("COTIZACIONES");
            }
            case COTIZACIONES_ID: {
                final String id = Contract.Cotizaciones.getId(uri);
                return builder.table("COTIZACIONES")
                        .where(BaseColumns._ID + " = ?", id);
            }
            default: {
                // Reached by any code without a table, including NO_MATCH and the five *_A_MOSTRAR
                // codes, so update and delete on those URIs throw.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    private SelectionBuilder buildSimpleSelection(Uri uri, String selection, String[] selectionArgs) {
        // Used by update and delete; the caller's selection and arguments are added to the builder
        // after the table and id filter from the URI.
        return buildSimpleSelection(uri).where(selection, selectionArgs);
    }


    private String insertOrThrow(Uri uri, ContentValues values, SQLiteDatabase db, String table) {
        // insertOrThrow raises an exception when the row cannot be inserted, so notifyChange runs
        // only after a successful insert.
        long id = db.insertOrThrow(table, null, values);
        notifyChange(uri);
        // The row id is returned as text for the Contract URI builders; for example, id 42 becomes
        // "42" and is appended to the table's base URI.
        return String.valueOf(id);
    }

    private void notifyChange(Uri uri) {
        // Passes no observer to skip and false for syncToNetwork, so every registered observer of
        // this URI is told and no network sync is requested.
        getContext().getContentResolver().notifyChange(uri, null, false);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Begun before the first operation so that the writes made by the callbacks all fall
        // inside this one transaction.
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Reached only when every operation succeeded, which marks the transaction to be
            // committed when endTransaction runs.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}
