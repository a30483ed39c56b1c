/*
 * Fetches the BENEFICIO_USUARIO link row for the user and beneficio ids carried by the given
 * object, using raw SQL on the local content provider. The ids go into the statement unquoted, and
 * null is returned when nothing matches or no client or provider is available.
 */
package py.com.personal.asteriscopdv.daos;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;

import py.com.personal.asteriscopdv.models.BeneficioUsuario;
import py.com.personal.asteriscopdv.providers.Provider;

public class BeneficioUsuarioDao extends GenericQueryUtil<BeneficioUsuario> {

    private BeneficioUsuarioDao(Class<?> clazz, ContentResolver resolver) {
        super(clazz, resolver);
    }

    public BeneficioUsuarioDao(ContentResolver resolver) {
        this(BeneficioUsuario.class, resolver);
    }

    public BeneficioUsuario getBeneficioUsuario(BeneficioUsuario object) {
        ContentProviderClient client = getContentResolver().acquireContentProviderClient("personal.com.py.acticedula");
        BeneficioUsuario ou = null;
        if (client != null) {
            String sql = "SELECT *  FROM BENEFICIO_USUARIO AS ou " +
                    "WHERE ou.usuario = " + object.getUsuario() + " AND ou.beneficio = " + object.getBeneficio();

            Provider provider = (Provider) client.getLocalContentProvider();


            if (provider != null) {

                Cursor cursor = provider.rawQuery(sql, null);
                // If the pair appears more than once, only the first row is mapped.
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
