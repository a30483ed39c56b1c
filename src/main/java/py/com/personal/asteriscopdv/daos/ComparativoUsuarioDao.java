/*
 * Finds the COMPARATIVO_USUARIO link row for the user and comparativo ids carried by the given
 * object, querying the local content provider with raw SQL. The ids are concatenated into the
 * statement unquoted. The first matching row becomes the result, and null comes back when no row
 * matches or no client or provider is available.
 */
package py.com.personal.asteriscopdv.daos;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;

import py.com.personal.asteriscopdv.models.ComparativoUsuario;
import py.com.personal.asteriscopdv.providers.Provider;

public class ComparativoUsuarioDao extends GenericQueryUtil<ComparativoUsuario> {

    private ComparativoUsuarioDao(Class<?> clazz, ContentResolver resolver) {
        super(clazz, resolver);
    }

    public ComparativoUsuarioDao(ContentResolver resolver) {
        this(ComparativoUsuario.class, resolver);
    }

    public ComparativoUsuario getComparativoUsuario(ComparativoUsuario object) {
        ContentProviderClient client = getContentResolver().acquireContentProviderClient("personal.com.py.acticedula");
        ComparativoUsuario ou = null;
        if (client != null) {
            String sql = "SELECT *  FROM COMPARATIVO_USUARIO AS ou " +
                    "WHERE ou.usuario = " + object.getUsuario() + " AND ou.comparativo = " + object.getComparativo();

            Provider provider = (Provider) client.getLocalContentProvider();


            if (provider != null) {

                Cursor cursor = provider.rawQuery(sql, null);
                // Only the first row is mapped, even if the pair is stored more than once.
                if (cursor.moveToFirst()) {
                    ou = getObjectView().newObject(cursor);
                }
                client.release();
                cursor.close();
            }
        }
        return ou;
    }
}
