/*
 * Finds a Mantenimiento row by its entidad column through the content resolver and builds the
 * model directly from the cursor, without the inherited prototype.
 */
package py.com.personal.asteriscopdv.daos;

import android.content.ContentResolver;
import android.database.Cursor;

import py.com.personal.asteriscopdv.models.Mantenimiento;
import py.com.personal.asteriscopdv.providers.Contract;

public class MantenimientoDao extends GenericQueryUtil<Mantenimiento> {

    private MantenimientoDao(Class<?> clase, ContentResolver contentResolve){
        super(clase, contentResolve);
    }

    public MantenimientoDao(ContentResolver contentResolve){
        this(Mantenimiento.class, contentResolve);
    }

    /**
     * Queries Contract.Mantenimientos.CONTENT_URI rather than the prototype's URI. It returns the
     * first match or null, and closes the cursor whenever the resolver returned one, including
     * when that cursor is empty.
     */
    public Mantenimiento getByDescripcion(String descripcion) {
        Mantenimiento mMantenimiento = null;
        String selection = "entidad= ?";
        String[] whereArgs = {descripcion};
        Cursor mCursor = getContentResolver().query(Contract.Mantenimientos.CONTENT_URI,  null, selection, whereArgs, null);
        if(mCursor != null && mCursor.moveToFirst()) {
            mMantenimiento = new Mantenimiento(mCursor);
        }
        if(mCursor != null) {
            mCursor.close();
        }
        return mMantenimiento;
    }

}
