/*
 * Looks up the SABIASQUE_USUARIO row that links one user to one SabiasQue, matching on the usuario
 * and sabiasque values of the object passed in. It returns that row as a new model, or null.
 */
package py.com.personal.asteriscopdv.daos;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;

import py.com.personal.asteriscopdv.models.SabiasQueUsuario;
import py.com.personal.asteriscopdv.providers.Provider;

public class SabiasQueUsuarioDao extends GenericQueryUtil<SabiasQueUsuario> {
    private SabiasQueUsuarioDao(Class<?> c, ContentResolver resolver) {
        super(c, resolver);
    }

    public SabiasQueUsuarioDao(ContentResolver resolver) {
        this(SabiasQueUsuario.class, resolver);
    }

    /**
     * Only the first matching row is used. Returns null when there is no match or the provider is
     * not in this process.
     */
    public SabiasQueUsuario getSabiasQueUsuario(SabiasQueUsuario sabiasQueUsuario) {
        ContentProviderClient client = getContentResolver().acquireContentProviderClient("personal.com.py.acticedula");

        SabiasQueUsuario result = null;
        String query = "SELECT * "
                + " FROM SABIASQUE_USUARIO AS ou"
                + " WHERE ou.usuario = ?"
                + " AND ou.sabiasque = ?";

        if (client != null) {
            try {
                if (client.getLocalContentProvider() != null) {
                    Cursor cursor = ((Provider) client.getLocalContentProvider()).rawQuery(query,
                            new String[]{String.valueOf(sabiasQueUsuario.getUsuario()),
                                    String.valueOf(sabiasQueUsuario.getSabiasque())});
                    // The nested finally blocks close the cursor and release the client even if
                    // mapping the row throws.
                    try {
                        if (cursor.moveToFirst()) {
                            result = getObjectView().newObject(cursor);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } finally {
                client.release();
            }
        }
        return result;
    }
}
