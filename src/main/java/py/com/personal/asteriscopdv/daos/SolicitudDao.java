/*
 * Queries the SOLICITUD table by user and by the pair of sync states estado_sinc_referencias and
 * estado_sinc_solicitud. The unfiltered methods split a user's rows into three groups by those
 * states. The filtered variants add a substring search over five document fields, and one method
 * collects rows in state 'PE' or 'ER' across all users. Every query runs on one client acquired
 * when the DAO is built. Except for the list method, each returns an open Cursor that the caller
 * must close, newest _id first.
 */
package py.com.personal.asteriscopdv.daos;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;

import java.util.ArrayList;

import py.com.personal.asteriscopdv.models.Solicitud;
import py.com.personal.asteriscopdv.providers.Provider;

public class SolicitudDao extends GenericQueryUtil<Solicitud> {

    /**
     * Field initializers run after super(c, resolver) returns, so this acquisition sees the
     * resolver passed to the constructor. The same client serves every query of this instance.
     */
    private final ContentProviderClient client = getContentResolver().acquireContentProviderClient(
            "personal.com.py.acticedula");

    private SolicitudDao(Class<?> c, ContentResolver resolver) {
        super(c, resolver);
    }

    public SolicitudDao(ContentResolver resolver) {
        this(Solicitud.class, resolver);
    }

    /**
     * Returns all of one user's rows regardless of sync state, or null when the provider is not in
     * this process.
     */
    public Cursor getAllSolicitudesPorUsuario(String usuarioId) {
        String sQuery = "SELECT S.* FROM SOLICITUD AS S" +
                " WHERE S.usuario_id = ?" +
                " ORDER BY S._id DESC";

        if (client.getLocalContentProvider() != null) {
            return ((Provider) client.getLocalContentProvider()).rawQuery(sQuery,
                    new String[]{String.valueOf(usuarioId)});
        }
        return null;
    }

    /**
     * A row matches when each of the two states is 'PE' or NULL, so a row that has no states yet
     * is included.
     */
    public Cursor getSolicitudesPendientesPorUsuario(String usuarioId) {
        String sQuery = "SELECT s.*" +
                " FROM SOLICITUD AS S" +
                " WHERE s.usuario_id = ?" +
                " AND (s.estado_sinc_referencias" +
                " = 'PE' OR s.estado_sinc_referencias IS NULL)" +
                " AND (s.estado_sinc_solicitud = 'PE'" +
                " OR s.estado_sinc_solicitud IS NULL)" +
                " ORDER BY s._id DESC";

        if (client.getLocalContentProvider() != null) {
            return ((Provider) client.getLocalContentProvider()).rawQuery(sQuery,
                    new String[]{String.valueOf(usuarioId)});
        }
        return null;
    }

    /**
     * Matches rows whose references state is still 'PE' or NULL and whose solicitud state is 'EX'
     * or 'EP'.
     */
    public Cursor getSolicitudesEnProcesoPorUsuario(String usuarioId) {
        String sQuery = "SELECT s.*" +
                " FROM SOLICITUD AS S" +
                " WHERE s.usuario_id = ?"+
                " AND (s.estado_sinc_referencias = 'PE'" +
                    " OR s.estado_sinc_referencias IS NULL)" +
                " AND (s.estado_sinc_solicitud = 'EX'"+
                    " OR s.estado_sinc_solicitud = 'EP')" +
                " ORDER BY s._id DESC";

        if (client.getLocalContentProvider() != null) {
            return ((Provider) client.getLocalContentProvider()).rawQuery(sQuery,
                    new String[]{String.valueOf(usuarioId)});
        }
        return null;
    }

    /**
     * Both states must be settled: references 'EX' or 'ER' and solicitud 'EX'. A row with
     * references 'ER' and solicitud 'PE' fits none of the three groups. It shows up only in
     * getAllSolicitudesPorUsuario and getSolicitudesPendientesYconErrores.
     */
    public Cursor getSolicitudesFinalizadasPorUsuario(String usuarioId) {
        String sQuery = "SELECT s.*" +
                " FROM SOLICITUD AS S" +
                " WHERE s.usuario_id = ?"+
                " AND (s.estado_sinc_referencias = 'EX'"+
                    " OR s.estado_sinc_referencias = 'ER')"+
                " AND s.estado_sinc_solicitud = 'EX'" +
                " ORDER BY s._id DESC";

        if (client.getLocalContentProvider() != null) {
            return ((Provider)client.getLocalContentProvider()).rawQuery(sQuery,
                    new String[]{String.valueOf(usuarioId)});
        }
        return null;
    }

    /**
     * Ignores the user, and a row qualifies if either state is 'PE' or 'ER'. A NULL state compares
     * as unknown in SQL, so a row with both states NULL is not returned.
     */
    public ArrayList<Solicitud> getSolicitudesPendientesYconErrores(){
        ArrayList<Solicitud> solicitudes = new ArrayList<>();

        String rawQuery = "SELECT * FROM SOLICITUD AS s WHERE s." +
                    "estado_sinc_solicitud = 'PE' OR s." +
                    "estado_sinc_solicitud = 'ER' OR s." +
                    "estado_sinc_referencias = 'ER' OR s." +
                    "estado_sinc_referencias = 'PE'" ;

        if(client.getLocalContentProvider()!= null) {
            Cursor cursor = ((Provider) client.getLocalContentProvider()).rawQuery(rawQuery, null);
            // The list stays empty when the cursor is null or has no rows.
            if(cursor != null && cursor.moveToFirst()) {
                do {
                    solicitudes.add(getObjectView().newObject(cursor));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return solicitudes;
    }

    /**
     * The filter is bound once per LIKE placeholder, five times after the user id. An empty filter
     * becomes '%%', which matches any non-NULL value, so only rows with all five fields NULL are
     * dropped. A null filtro becomes "null" through String.valueOf and is searched as that literal
     * text.
     */
    public Cursor getAllSSBFiltradas(String filtro, String usuarioId){
        String rawQuery = "SELECT * FROM SOLICITUD" +
                " AS s WHERE (s.usuario_id = ?) AND" +
                    " (s.tipo_documento LIKE '%' || ? || '%' OR" +
                    " s.nro_documento LIKE '%' || ? || '%' OR" +
                    " s.cod_agente LIKE '%' || ? || '%' OR" +
                    " s.cod_operacion LIKE '%' || ? || '%' OR" +
                    " s.cond_comercial LIKE '%' || ? || '%')" +
                " ORDER BY s._id DESC";
        // The filter text is bound as a parameter instead of being concatenated
        String like = String.valueOf(filtro);

        if(client.getLocalContentProvider()!= null) {
            return ((Provider) client.getLocalContentProvider()).rawQuery(rawQuery,
                    new String[]{String.valueOf(usuarioId), like, like, like, like, like});
        }
        return null;
    }

    /**
     * Unlike getSolicitudesPendientesPorUsuario, both states must be exactly 'PE' here, so NULL
     * states do not match.
     */
    public Cursor getSSBPendientesFiltradas(String filtro, String usuarioId){
        String rawQuery = "SELECT * FROM SOLICITUD" +
                " AS s WHERE (s.estado_sinc_referencias = 'PE' AND " +
                    "s.estado_sinc_solicitud = 'PE') AND" +
                    " (s.usuario_id = ?) AND" +
                    " (s.tipo_documento LIKE '%' || ? || '%' OR" +
                    " s.nro_documento LIKE '%' || ? || '%' OR" +
                    " s.cod_agente LIKE '%' || ? || '%' OR" +
                    " s.cod_operacion LIKE '%' || ? || '%' OR" +
                    " s.cond_comercial LIKE '%' || ? || '%')" +
                " ORDER BY s._id DESC";
        String like = String.valueOf(filtro);

        if(client.getLocalContentProvider()!= null) {
            return ((Provider) client.getLocalContentProvider()).rawQuery(rawQuery,
                    new String[]{String.valueOf(usuarioId), like, like, like, like, like});
        }
        return null;
    }

    /**
     * The references state must be exactly 'PE', with NULL excluded, and the solicitud state must
     * be 'EX' or 'EP'.
     */
    public Cursor getSSBEnProcesoFiltradas(String filtro, String usuarioId){
        String rawQuery = "SELECT * FROM SOLICITUD" +
                " AS s WHERE (s.estado_sinc_referencias = 'PE' AND" +
                    " (s.estado_sinc_solicitud = 'EX' OR" +
                    " s.estado_sinc_solicitud = 'EP')) AND" +
                    " (s.usuario_id = ?) AND" +
                    " (s.tipo_documento LIKE '%' || ? || '%' OR" +
                    " s.nro_documento LIKE '%' || ? || '%' OR" +
                    " s.cod_agente LIKE '%' || ? || '%' OR" +
                    " s.cod_operacion LIKE '%' || ? || '%' OR" +
                    " s.cond_comercial LIKE '%' || ? || '%')" +
                " ORDER BY s._id DESC";
        String like = String.valueOf(filtro);

        if(client.getLocalContentProvider()!= null) {
            return ((Provider) client.getLocalContentProvider()).rawQuery(rawQuery,
                    new String[]{String.valueOf(usuarioId), like, like, like, like, like});
        }
        return null;
    }

    /**
     * Uses the same state rule as getSolicitudesFinalizadasPorUsuario, plus the search over the
     * same five fields.
     */
    public Cursor getSSBFiltradas(String filtro, String usuarioId){
        String rawQuery = "SELECT * FROM SOLICITUD" +
                " AS s WHERE (s.estado_sinc_referencias = 'EX' OR" +
                    " s.estado_sinc_referencias = 'ER') AND" +
                    " (s.estado_sinc_solicitud = 'EX') AND" +
                    " (s.usuario_id = ?) AND" +
                    " (s.tipo_documento LIKE '%' || ? || '%' OR" +
                    " s.nro_documento LIKE '%' || ? || '%' OR" +
                    " s.cod_agente LIKE '%' || ? || '%' OR" +
                    " s.cod_operacion LIKE '%' || ? || '%' OR" +
                    " s.cond_comercial LIKE '%' || ? || '%')" +
                " ORDER BY s._id DESC";
        String like = String.valueOf(filtro);

        if(client.getLocalContentProvider()!= null) {
            return ((Provider) client.getLocalContentProvider()).rawQuery(rawQuery,
                    new String[]{String.valueOf(usuarioId), like, like, like, like, like});
        }
        return null;
    }

}
