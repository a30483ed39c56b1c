/*
 * Maps one row of the INFO table to an object and back, and carries the same values across Android
 * components as a Parcelable. A row comes in through the Cursor constructor and goes out through
 * getContentValues, both keyed by the same column names, so a row read and then written keeps its
 * values. writeToParcel and the Parcel constructor must move the fields in one identical order.
 * The BaseModel overrides expose the table name, content URI and key column names, so generic
 * storage code can insert and look up rows without knowing the concrete type.
 */
package py.com.personal.asteriscopdv.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import py.com.personal.asteriscopdv.providers.Contract;

public class Info extends EntidadBase implements Parcelable, BaseModel<Info>{

    private String imagenDetalle;
    private String imagenPortada;
    private String nombre;
    private String nombreImagenDetalle;
    private String nombreImagenPortada;
    /**
     * Kept as a string, like the inherited activo and enviado, so whatever text the row holds
     * passes through unchanged.
     */
    private String notificar;
    private String palabrasClaves;
    private String prioridadSobre;
    private String detalle;


    /**
     * Leaves every field null, for callers that fill the object through setters before calling
     * getContentValues.
     */
    public Info() {

    }

    /**
     * Reads the row the cursor currently points at, so the caller must have positioned it first;
     * getColumnIndexOrThrow throws IllegalArgumentException if any listed column is missing from
     * the query's projection. The local key comes from _id and the server key from id; the audit,
     * activo and enviado fields are inherited from EntidadBase.
     */
    public Info(Cursor cursor) {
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
     * Reads strings in exactly the order writeToParcel writes them: both keys, the nine own
     * fields, three dates, three users, activo, enviado. Adding or moving a read on one side only
     * shifts every later field into the wrong slot.
     */
    public Info(Parcel in) {
        this.id = in.readString();
        this.idMovil = in.readString();
        this.imagenDetalle = in.readString();
        this.imagenPortada = in.readString();
        this.nombre = in.readString();
        this.nombreImagenDetalle = in.readString();
        this.nombreImagenPortada = in.readString();
        this.notificar = in.readString();
        this.palabrasClaves = in.readString();
        this.prioridadSobre = in.readString();
        this.detalle = in.readString();
        this.fechaCreacion = in.readString();
        this.fechaModificacion = in.readString();
        this.fechaEliminacion = in.readString();
        this.usuarioCreacion = in.readString();
        this.usuarioModificacion = in.readString();
        this.usuarioEliminacion = in.readString();
        this.activo = in.readString();
        this.enviado = in.readString();
    }

    /**
     * The device-side _id value, kept apart from the server key that getWebPk returns.
     */
    @Override
    public String getLocalId() {
        return this.idMovil;
    }

    @Override
    public String getWebPk() {
        return this.id;
    }

    /**
     * Points generic content provider calls at the Infos entry declared in Contract.
     */
    @Override
    public Uri getContentUri() {
        return Contract.Infos.CONTENT_URI;
    }

    @Override
    public String getTableName() {
        return "INFO";
    }

    /**
     * Uses the same column names the Cursor constructor reads, including both keys, so a null id
     * or _id is put as a null value rather than left out.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", getId());
        values.put("_id", getIdMovil());

        values.put("imagen_detalle", getImagenDetalle());
        values.put("imagen_portada", getImagenPortada());
        values.put("nombre", getNombre());
        values.put("nombre_imagen_detalle", getNombreImagenDetalle());
        values.put("nombre_imagen_portada", getNombreImagenPortada());
        values.put("notificar", getNotificar());
        values.put("palabras_claves", getPalabrasClaves());
        values.put("prioridad_sobre", getPrioridadSobre());
        values.put("detalle", getDetalle());

        values.put("fecha_creacion", getFechaCreacion());
        values.put("fecha_modificacion", getFechaModificacion());
        values.put("fecha_eliminacion", getFechaEliminacion());
        values.put("usuario_creacion", getUsuarioCreacion());
        values.put("usuario_modificacion", getUsuarioModificacion());
        values.put("usuario_eliminacion", getUsuarioEliminacion());
        values.put("activo", getActivo());
        values.put("enviado", getEnviado());
        return values;
    }

    /**
     * Factory hook that lets generic code holding any Info turn each cursor row into a new
     * instance.
     */
    @Override
    public Info newObject(Cursor cursor) {
        return new Info(cursor);
    }

    /**
     * These key names must match the keys used in getContentValues and the Cursor constructor.
     */
    @Override
    public String getLocalIdColumnName() {
        return "_id";
    }

    @Override
    public String getWebPKColumnName() {
        return "id";
    }

    /**
     * Android uses this to rebuild Info objects from a Parcel; newArray only allocates an array of
     * nulls of the requested size.
     */
    public static final Creator<Info> CREATOR = new Creator<Info>() {
        @Override
        public Info createFromParcel(Parcel in) {
            return new Info(in);
        }

        @Override
        public Info[] newArray(int size) {
            return new Info[size];
        }
    };

    /**
     * Zero because the parcel carries only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored; every field goes out as a string in the order the Parcel
     * constructor reads it back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeString(this.idMovil);
        parcel.writeString(this.imagenDetalle);
        parcel.writeString(this.imagenPortada);
        parcel.writeString(this.nombre);
        parcel.writeString(this.nombreImagenDetalle);
        parcel.writeString(this.nombreImagenPortada);
        parcel.writeString(this.notificar);
        parcel.writeString(this.palabrasClaves);
        parcel.writeString(this.prioridadSobre);
        parcel.writeString(this.detalle);
        parcel.writeString(this.fechaCreacion);
        parcel.writeString(this.fechaModificacion);
        parcel.writeString(this.fechaEliminacion);
        parcel.writeString(this.usuarioCreacion);
        parcel.writeString(this.usuarioModificacion);
        parcel.writeString(this.usuarioEliminacion);
        parcel.writeString(this.activo);
        parcel.writeString(this.enviado);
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
     * Returns nombre, so a record whose name is unset yields null.
     */
    @Override
    public String nombreAMostrar() {
        return this.nombre;
    }
}
