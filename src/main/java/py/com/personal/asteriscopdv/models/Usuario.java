/*
 * Represents a user record stored in the local USUARIO table and passed between components as a
 * Parcelable. It relies on three mirrored mappings: the Cursor constructor reads columns,
 * getContentValues writes the same columns, and writeToParcel with the Parcel constructor copies
 * the same seven values, so a new persisted field must be added to all of them. The BaseModel
 * overrides tell generic data code which table, content URI and id columns to use, and newObject
 * lets that code build instances from query rows.
 */
package py.com.personal.asteriscopdv.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import py.com.personal.asteriscopdv.providers.Contract;

public class Usuario extends EntidadBase implements Parcelable, BaseModel<Usuario> {

    private String usuario;
    private String clave;
    private String fechaLogin;
    private String nroLinea;
    private String ivr;
    /**
     * Not read from the cursor, written to ContentValues or carried in the Parcel, so it exists
     * only on the instance where it was set.
     */
    private String fechaUltimaSync;
    
    public Usuario() {
    }

    /**
     * The read order must match writeToParcel exactly: id, idMovil, clave, ivr, usuario, nroLinea,
     * fechaLogin.
     */
    public Usuario(Parcel in) {
        super();
        id = in.readString();
        idMovil = in.readString();
        clave = in.readString();
        ivr = in.readString();
        usuario = in.readString();
        nroLinea = in.readString();
        fechaLogin = in.readString();
    }

    public Usuario(Cursor cursor) {
        super();
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the
        // query projection must include all seven columns.
        id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        idMovil = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        clave = cursor.getString(cursor.getColumnIndexOrThrow("pin"));
        ivr = cursor.getString(cursor.getColumnIndexOrThrow("codigo_ivr"));
        usuario = cursor.getString(cursor.getColumnIndexOrThrow("usuario_ingresado"));
        nroLinea = cursor.getString(cursor.getColumnIndexOrThrow("numero_linea"));
        fechaLogin = cursor.getString(cursor.getColumnIndexOrThrow("fecha_login"));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(idMovil);
        dest.writeString(clave);
        dest.writeString(ivr);
        dest.writeString(usuario);
        dest.writeString(nroLinea);
        dest.writeString(fechaLogin);

    }

    public static final Parcelable.Creator<Usuario> CREATOR = new Parcelable.Creator<Usuario>() {
        @Override
        public Usuario createFromParcel(Parcel in) {
            return new Usuario(in);
        }

        @Override
        public Usuario[] newArray(int size) {
            return new Usuario[size];
        }
    };
    
    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getClave() {
        return clave;
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    public String getFechaLogin() {
	return fechaLogin;
    }

    public void setFechaLogin(String fecha_login) {
	this.fechaLogin = fecha_login;
    }

    public String getNroLinea() {
	return nroLinea;
    }

    public void setNroLinea(String numero_linea) {
	this.nroLinea = numero_linea;
    }

    public String getIvr() {
	return ivr;
    }

    public void setIvr(String codigo_ivr) {
	this.ivr = codigo_ivr;
    }
    
    public String getFechaUltimaSync() {
        return fechaUltimaSync;
    }

    public void setFechaUltimaSync(String fechaUltimaSync) {
        this.fechaUltimaSync = fechaUltimaSync;
    }


    @Override
    public String getTableName() {
        return "USUARIO";
    }

    @Override
    public String getLocalIdColumnName() {
        // The local row key "_id" maps to idMovil and the remote key "id" maps to id; getLocalId
        // and getWebPk return the same pair.
        return "_id";
    }

    @Override
    public String getWebPKColumnName() {
        return "id";
    }

    @Override
    public ContentValues getContentValues() {
        // Includes both ids, so an insert or update built from these values also writes the _id
        // column.
        ContentValues values = new ContentValues();
        values.put("id", getId());
        values.put("_id", getIdMovil());
        values.put("pin", getClave());
        values.put("codigo_ivr", getIvr());
        values.put("numero_linea", getNroLinea());
        values.put("usuario_ingresado", getUsuario());
        values.put("fecha_login", getFechaLogin());
        return values;
    }

    @Override
    public String getLocalId() {
        return getIdMovil();
    }

    @Override
    public String getWebPk() {
        return getId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Uri getContentUri() {
        return Contract.Usuarios.CONTENT_URI;
    }

    @Override
    public Usuario newObject(Cursor cursor) {
        return new Usuario(cursor);
    }

    @Override
    public String nombreAMostrar() {
        return usuario;
    }

}
