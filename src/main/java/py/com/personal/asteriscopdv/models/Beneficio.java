/*
 * Represents one row of the BENEFICIO table as an object and converts it three ways: from a Cursor
 * row, to ContentValues for saving, and to and from a Parcel. The Cursor constructor and
 * getContentValues match columns by name. The Parcel constructor and writeToParcel depend on
 * position, so their field orders must stay in step. The BaseModel methods expose the table name,
 * the content Uri and the two id columns, local "_id" and remote "id", so generic code can store
 * and look up any model the same way.
 */
package py.com.personal.asteriscopdv.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import py.com.personal.asteriscopdv.providers.Contract;

/**
 * Modelo del objeto Beneficio.
 * Extiende de Entidad Base e implementa todos
 * los campos que esta tabla tiene.
 */
public class Beneficio extends EntidadBase implements Parcelable, BaseModel<Beneficio> {

    /**
     * Every column is kept as a String, including notificar and prioridadSobre, so no type
     * conversion happens on the way in or out of the Cursor, ContentValues or Parcel.
     */
    private String imagenDetalle;
    private String imagenPortada;
    private String nombre;
    private String nombreImagenDetalle;
    private String nombreImagenPortada;
    private String notificar;
    private String palabrasClaves;
    private String prioridadSobre;
    private String detalle;

    /**
     * Leaves the fields of this class null, so callers fill them through the setters before
     * calling getContentValues.
     */
    public Beneficio() { /* vacio */ }

    /**
     * Reads the row the cursor is positioned on. getColumnIndexOrThrow throws
     * IllegalArgumentException if any of the nineteen columns is missing, so the query projection
     * must include every column of the table, not a subset.
     */
    public Beneficio(Cursor cursor) {
        this.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        this.idMovil = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        this.imagenDetalle = cursor.getString(cursor.getColumnIndexOrThrow("imagen_detalle"));
        this.imagenPortada = cursor.getString(cursor.getColumnIndexOrThrow("imagen_portada"));
        this.nombre = cursor.getString(cursor.getColumnIndexOrThrow("nombre"));
        this.nombreImagenDetalle = cursor.getString(cursor.getColumnIndexOrThrow("nombre_imagen_detalle"));
        this.nombreImagenPortada = cursor.getString(cursor.getColumnIndexOrThrow("nombre_imagen_portada"));
        this.notificar = cursor.getString(cursor.getColumnIndexOrThrow("notificar"));
        this.palabrasClaves = cursor.getString(cursor.getColumnIndexOrThrow("palabras_claves"));
        this.prioridadSobre = cursor.getString(cursor.getColumnIndexOrThrow("prioridad_sobre"));
        this.detalle = cursor.getString(cursor.getColumnIndexOrThrow("detalle"));
        this.fechaCreacion = cursor.getString(cursor.getColumnIndexOrThrow("fecha_creacion"));
        this.fechaModificacion = cursor.getString(cursor.getColumnIndexOrThrow("fecha_modificacion"));
        this.usuarioCreacion = cursor.getString(cursor.getColumnIndexOrThrow("usuario_creacion"));
        this.usuarioModificacion = cursor.getString(cursor.getColumnIndexOrThrow("usuario_modificacion"));
        this.usuarioEliminacion = cursor.getString(cursor.getColumnIndexOrThrow("usuario_eliminacion"));
        this.fechaEliminacion = cursor.getString(cursor.getColumnIndexOrThrow("fecha_eliminacion"));
        this.activo = cursor.getString(cursor.getColumnIndexOrThrow("activo"));
        this.enviado = cursor.getString(cursor.getColumnIndexOrThrow("enviado"));
    }

    /**
     * Reads the nineteen strings in exactly the order writeToParcel writes them. A Parcel carries
     * no field names, so swapping two lines on one side would quietly put, for example, the
     * deletion date into usuarioCreacion.
     */
    public Beneficio(Parcel source) {
        this.id = source.readString();
        this.idMovil = source.readString();
        this.imagenDetalle = source.readString();
        this.imagenPortada = source.readString();
        this.nombre = source.readString();
        this.nombreImagenDetalle = source.readString();
        this.nombreImagenPortada = source.readString();
        this.notificar = source.readString();
        this.palabrasClaves = source.readString();
        this.prioridadSobre = source.readString();
        this.detalle = source.readString();
        this.fechaCreacion = source.readString();
        this.fechaModificacion = source.readString();
        // fechaEliminacion comes before the usuario audit fields here, unlike in the Cursor
        // constructor. This is correct because it matches the order in writeToParcel.
        this.fechaEliminacion = source.readString();
        this.usuarioCreacion = source.readString();
        this.usuarioModificacion = source.readString();
        this.usuarioEliminacion = source.readString();
        this.activo = source.readString();
        this.enviado = source.readString();
    }

    /**
     * No file descriptors are written into the Parcel, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The local id is the value of the "_id" column, while getWebPk returns the "id" column
     * instead. The two are separate values, and either may be null when it has not been set.
     */
    @Override
    public String getLocalId() {
        return this.idMovil;
    }

    @Override
    public String getLocalIdColumnName() {
        return "_id";
    }

    @Override
    public String getWebPk() {
        return this.id;
    }

    @Override
    public String getWebPKColumnName() {
        return "id";
    }

    /**
     * The Uri and the table name must refer to the same table that the column names used below
     * belong to.
     */
    @Override
    public Uri getContentUri() {
        return Contract.Beneficios.CONTENT_URI;
    }

    @Override
    public String getTableName() {
        return "BENEFICIO";
    }

    /**
     * Builds the map with the same column names the Cursor constructor reads, so saving these
     * values and reading the row back restores the same fields. A null field is stored as a null
     * value, and "_id" is included even when idMovil is null.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", this.getId());
        values.put("_id", this.getIdMovil());
        values.put("imagen_detalle", this.getImagenDetalle());
        values.put("imagen_portada", this.getImagenPortada());
        values.put("nombre", this.getNombre());
        values.put("nombre_imagen_detalle", this.getNombreImagenDetalle());
        values.put("nombre_imagen_portada", this.getNombreImagenPortada());
        values.put("notificar", this.getNotificar());
        values.put("palabras_claves", this.getPalabrasClaves());
        values.put("prioridad_sobre", this.getPrioridadSobre());
        values.put("detalle", this.getDetalle());
        values.put("fecha_creacion", this.getFechaCreacion());
        values.put("fecha_modificacion", this.getFechaModificacion());
        values.put("fecha_eliminacion", this.getFechaEliminacion());
        values.put("usuario_creacion", this.getUsuarioCreacion());
        values.put("usuario_modificacion", this.getUsuarioModificacion());
        values.put("usuario_eliminacion", this.getUsuarioEliminacion());
        values.put("activo", this.getActivo());
        values.put("enviado", this.getEnviado());
        return values;
    }

    /**
     * Uses none of this instance's fields and simply builds a new Beneficio from the cursor, so
     * any instance, even an empty one, can serve as a factory for generic BaseModel code.
     */
    @Override
    public Beneficio newObject(Cursor cursor) {
        return new Beneficio(cursor);
    }

    /**
     * flags is not used here. The write order is the contract with the Parcel constructor and must
     * mirror it field by field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.idMovil);
        dest.writeString(this.imagenDetalle);
        dest.writeString(this.imagenPortada);
        dest.writeString(this.nombre);
        dest.writeString(this.nombreImagenDetalle);
        dest.writeString(this.nombreImagenPortada);
        dest.writeString(this.notificar);
        dest.writeString(this.palabrasClaves);
        dest.writeString(this.prioridadSobre);
        dest.writeString(this.detalle);
        dest.writeString(this.fechaCreacion);
        dest.writeString(this.fechaModificacion);
        dest.writeString(this.fechaEliminacion);
        dest.writeString(this.usuarioCreacion);
        dest.writeString(this.usuarioModificacion);
        dest.writeString(this.usuarioEliminacion);
        dest.writeString(this.activo);
        dest.writeString(this.enviado);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getIdMovil() {
        return idMovil;
    }

    @Override
    public void setIdMovil(String idMovil) {
        this.idMovil = idMovil;
    }

    public String getImagenDetalle() {
        return imagenDetalle;
    }

    public void setImagenDetalle(String imagenDetalle) {
        this.imagenDetalle = imagenDetalle;
    }

    public String getImagenPortada() {
        return imagenPortada;
    }

    public void setImagenPortada(String imagenPortada) {
        this.imagenPortada = imagenPortada;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNombreImagenDetalle() {
        return nombreImagenDetalle;
    }

    public void setNombreImagenDetalle(String nombreImagenDetalle) {
        this.nombreImagenDetalle = nombreImagenDetalle;
    }

    public String getNombreImagenPortada() {
        return nombreImagenPortada;
    }

    public void setNombreImagenPortada(String nombreImagenPortada) {
        this.nombreImagenPortada = nombreImagenPortada;
    }

    public String getNotificar() {
        return notificar;
    }

    public void setNotificar(String notificar) {
        this.notificar = notificar;
    }

    public String getPalabrasClaves() {
        return palabrasClaves;
    }

    public void setPalabrasClaves(String palabrasClaves) {
        this.palabrasClaves = palabrasClaves;
    }

    public String getPrioridadSobre() {
        return prioridadSobre;
    }

    public void setPrioridadSobre(String prioridadSobre) {
        this.prioridadSobre = prioridadSobre;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    /**
     * Uses the name as the display text, which is null when nombre has not been set.
     */
    @Override
    public String nombreAMostrar() {
        return this.nombre;
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild objects from a Parcel.
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
     * of null slots.
     */
    public static final Parcelable.Creator<Beneficio> CREATOR = new Parcelable.Creator<Beneficio>() {

        @Override
        public Beneficio createFromParcel(Parcel source) {
            return new Beneficio(source);
        }

        @Override
        public Beneficio[] newArray(int size) {
            return new Beneficio[size];
        }
    };
}
