/*
 * Answers two lookups on SOLICITUD_REFERENCIA: the referencia for a given solicitud and
 * tipo_num_referencia, and every tipo_num_referencia already stored for a referencia. Both return
 * a plain value rather than a cursor, so callers have nothing to close. That value is "" or an
 * empty list when nothing matches or the provider is not in this process.
 */
package py.com.personal.asteriscopdv.daos;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;

import java.util.ArrayList;

import py.com.personal.asteriscopdv.models.SolicitudReferencia;
import py.com.personal.asteriscopdv.providers.Provider;

/**
 * Reads SOLICITUD_REFERENCIA, which pairs a solicitud and a tipo_num_referencia with a referencia.
 * A client is acquired for each query and released when the query is done.
 */
public class SolicitudReferenciaDao extends GenericQueryUtil<SolicitudReferencia> {

    private ContentProviderClient acquireClient() {
        return getContentResolver().acquireContentProviderClient(
                "personal.com.py.acticedula");
    }

    private SolicitudReferenciaDao(Class c, ContentResolver resolver) {
        super(c, resolver);
    }

    public SolicitudReferenciaDao(ContentResolver resolver) {
        this(SolicitudReferencia.class, resolver);
    }

    /**
     * Walks all matching rows and keeps the last value read. With no ORDER BY, the row order is
     * whatever SQLite returns, so if one pair has several rows, which referencia comes back is not
     * fixed.
     */
    public String getReferenciaId(String solicitudId,String tipoNumReferencia){
        String rawQuery = "SELECT sr.referencia FROM "+
                "SOLICITUD_REFERENCIA AS sr WHERE sr." +
                "solicitud = ? AND sr." +
                "tipo_num_referencia = ?";
        String referenciaId = "";

        ContentProviderClient client = acquireClient();
        if(client != null && client.getLocalContentProvider()!= null) {
            Cursor cursor = ((Provider) client.getLocalContentProvider()).rawQuery(rawQuery,
                    new String[]{String.valueOf(solicitudId), String.valueOf(tipoNumReferencia)});
            if(cursor.moveToFirst())
            {
                do{
                    referenciaId = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // The release sits outside the provider check, so a client is given back even when its
        // provider is not local.
        if (client != null) {
            client.release();
        }

        return referenciaId;
    }

    /**
     * Returns one entry per matching row, duplicates included, in the order the query yields them.
     */
    public ArrayList<String> getTipoNumReferenciasCargadas(String referenciaId) {
        String rawQuery = "SELECT sr.tipo_num_referencia FROM "+
                "SOLICITUD_REFERENCIA AS sr WHERE sr." +
                "referencia = ?";
        ArrayList<String> tipos = new ArrayList<>();

        ContentProviderClient client = acquireClient();
        if(client != null && client.getLocalContentProvider()!= null) {
            Cursor cursor = ((Provider) client.getLocalContentProvider()).rawQuery(rawQuery,
                    new String[]{String.valueOf(referenciaId)});
            if(cursor.moveToFirst())
            {
                do{
                    tipos.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        if (client != null) {
            client.release();
        }

        return tipos;

    }
}
