/*
 * Represents a row of the local REFERENCIA table and moves it between three forms: a Cursor row
 * (cursor constructor, returned by newObject), ContentValues for the content provider at
 * getContentUri (getContentValues), and a Parcel (Parcel constructor, writeToParcel, CREATOR). The
 * BaseModel methods give generic code the table name, the local key column _id and the web key
 * column id, so it can handle rows without knowing this class. All eleven values are Strings, and
 * the cursor constructor and getContentValues use the same column names, so renaming a column
 * means changing both.
 */
package py.com.personal.asteriscopdv.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import py.com.personal.asteriscopdv.providers.Contract;

@SuppressWarnings("unused")
public class Referencia implements Parcelable, BaseModel<Referencia> {

    /**
     * id is the web key and idMovil the local _id; getWebPk and getLocalId return them, and
     * neither is derived from the other.
     */
    private String id;
    private String idMovil;
    private String idWebSolicitud;
    private String nombre;
    private String nombreReferenciado;
    private String codigo;
    private String codTipoRef;
    private String usuarioId;
    private String telefono;
    private String nombreImagen;
    private String estadoSincRef;

    public Referencia(){}


    /**
     * Reads the cursor's current row, so the caller must position the cursor on a valid row first.
     * Every column except id_solicitud is found with getColumnIndexOrThrow, which throws
     * IllegalArgumentException when the query did not select it; id_solicitud uses getColumnIndex
     * instead.
     */
    public Referencia(Cursor cursor){
        this.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        this.idMovil = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        this.idWebSolicitud = cursor.getString(cursor.getColumnIndex("id_solicitud"));
        this.nombre = cursor.getString(cursor.getColumnIndexOrThrow("nombre"));
        this.nombreReferenciado = cursor.getString(cursor.getColumnIndexOrThrow("nombre_referenciado"));
        this.codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
        this.codTipoRef = cursor.getString(cursor.getColumnIndexOrThrow("tipo_referencia"));
        this.usuarioId = cursor.getString(cursor.getColumnIndexOrThrow("usuario_id"));
        this.telefono = cursor.getString(cursor.getColumnIndexOrThrow("telefono"));
        this.nombreImagen = cursor.getString(cursor.getColumnIndexOrThrow("nombre_imagen"));
        this.estadoSincRef = cursor.getString(cursor.getColumnIndexOrThrow("estado_sinc_referencia"));
    }

    /**
     * Reads eleven strings in the order writeToParcel writes them; here estadoSincRef comes before
     * nombreImagen, unlike the field and cursor order, and both methods must keep that same order.
     */
    protected Referencia(Parcel in) {
        id = in.readString();
        idMovil = in.readString();
        idWebSolicitud = in.readString();
        nombre = in.readString();
        nombreReferenciado = in.readString();
        codigo = in.readString();
        codTipoRef = in.readString();
        usuarioId = in.readString();
        telefono = in.readString();
        estadoSincRef = in.readString();
        nombreImagen = in.readString();
    }

    public static final Creator<Referencia> CREATOR = new Creator<Referencia>() {
        @Override
        public Referencia createFromParcel(Parcel in) {
            return new Referencia(in);
        }

        @Override
        public Referencia[] newArray(int size) {
            return new Referencia[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdMovil() {
        return idMovil;
    }

    public void setIdMovil(String idMovil) {
        this.idMovil = idMovil;
    }

    public String getIdWebSolicitud() {
        return idWebSolicitud;
    }

    public void setIdWebSolicitud(String idWebSolicitud) {
        this.idWebSolicitud = idWebSolicitud;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNombreReferenciado() {
        return nombreReferenciado;
    }

    public void setNombreReferenciado(String nombreReferenciado) {
        this.nombreReferenciado = nombreReferenciado;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getCodTipoRef() {
        return codTipoRef;
    }

    public void setCodTipoRef(String codTipoRef) {
        this.codTipoRef = codTipoRef;
    }

    public String getUsuarioId() {
        return usuarioId;
    }

    public void setUsuarioId(String usuarioId) {
        this.usuarioId = usuarioId;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getEstadoSincRef() {
        return estadoSincRef;
    }

    public void setEstadoSincRef(String estadoSincRef) {
        this.estadoSincRef = estadoSincRef;
    }

    public String getNombreImagen() {
        return nombreImagen;
    }

    public void setNombreImagen(String nombreImagen) {
        this.nombreImagen = nombreImagen;
    }

    /**
     * These key methods pair each key value with its column: the local key lives in _id and the
     * web key in id.
     */
    @Override
    public String getLocalId() {
        return idMovil;
    }

    @Override
    public String getWebPk() {
        return id;
    }

    @Override
    public String getTableName() {
        return "REFERENCIA";
    }

    @Override
    public String getLocalIdColumnName() {
        return "_id";
    }

    @Override
    public String getWebPKColumnName() {
        return "id";
    }

    @Override
    public Uri getContentUri() {
        return Contract.Referencias.CONTENT_URI;
    }

    /**
     * The two key columns take their names from getWebPKColumnName and getLocalIdColumnName and
     * the rest from literals matching those the cursor constructor reads, so a row written from
     * these values can be read back by newObject. Null fields become null entries rather than
     * being left out.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues map = new ContentValues();
        map.put(this.getWebPKColumnName(), this.getWebPk());
        map.put(this.getLocalIdColumnName(), this.getLocalId());
        map.put("id_solicitud", this.getIdWebSolicitud());
        map.put("nombre", this.getNombre());
        map.put("nombre_referenciado", this.getNombreReferenciado());
        map.put("codigo", this.getCodigo());
        map.put("tipo_referencia", this.getCodTipoRef());
        map.put("usuario_id", this.getUsuarioId());
        map.put("telefono", this.getTelefono());
        map.put("estado_sinc_referencia", this.getEstadoSincRef());
        map.put("nombre_imagen", this.getNombreImagen());
        return map;
    }

    /**
     * Returns nombre alone, which is null when no name was set.
     */
    @Override
    public String toString() {
        return this.nombre;
    }

    /**
     * Builds a new instance from the cursor's current row; the receiver's own field values play no
     * part.
     */
    @Override
    public Referencia newObject(Cursor cursor) {
        return new Referencia(cursor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(idMovil);
        dest.writeString(idWebSolicitud);
        dest.writeString(nombre);
        dest.writeString(nombreReferenciado);
        dest.writeString(codigo);
        dest.writeString(codTipoRef);
        dest.writeString(usuarioId);
        dest.writeString(telefono);
        dest.writeString(estadoSincRef);
        dest.writeString(nombreImagen);
    }
}
