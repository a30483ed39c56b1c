/*
 * Moves one offer record between three forms: a database row read through a Cursor, an Android
 * Parcel, and a ContentValues map written back through the provider at
 * Contract.Ofertas.CONTENT_URI. The offer's own fields sit beside inherited ones (both ids,
 * creation, modification and deletion dates and users, activo, enviado) that every form carries
 * too. Each field is a String, so dates and flags pass through unparsed. The Cursor constructor
 * and getContentValues share one set of column names, and the Parcel constructor reads in exactly
 * the order writeToParcel writes, so a field added to one path must be added to its partner.
 */
package py.com.personal.asteriscopdv.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import py.com.personal.asteriscopdv.providers.Contract;

/**
 * BaseModel is typed on Oferta itself, so newObject returns Oferta without casts.
 */
public class Oferta extends EntidadBase implements Parcelable, BaseModel<Oferta> {

    private String esperarVigencia;
    private String finVigencia;
    private String imagenDetalle;
    private String imagenPortada;
    private String inicioVigencia;
    private String nombre;
    private String nombreImagenDetalle;
    private String nombreImagenPortada;
    private String notificar;
    private String palabrasClaves;
    private String prioridadSobre;
    private String detalle;

    /**
     * Leaves every field null; callers fill it through setters.
     */
    public Oferta() {
    }

    /**
     * Reads the cursor's current row by column name, so column order in the query does not matter.
     * getColumnIndexOrThrow throws IllegalArgumentException if any listed column, inherited ones
     * included, is missing from the projection. The cursor must already be positioned on a row.
     */
    public Oferta(Cursor c) {
        id = c.getString(c.getColumnIndexOrThrow("id"));
        // The local row id comes from the "_id" column and the web key from "id";
        // getLocalIdColumnName and getWebPKColumnName return these same names.
        idMovil = c.getString(c.getColumnIndexOrThrow("_id"));
        esperarVigencia = c.getString(c.getColumnIndexOrThrow("esperar_vigencia"));
        finVigencia = c.getString(c.getColumnIndexOrThrow("fin_vigencia"));
        imagenDetalle = c.getString(c.getColumnIndexOrThrow("imagen_detalle"));
        imagenPortada = c.getString(c.getColumnIndexOrThrow("imagen_portada"));
        inicioVigencia = c.getString(c.getColumnIndexOrThrow("inicio_vigencia"));
        nombre = c.getString(c.getColumnIndexOrThrow("nombre"));
        nombreImagenDetalle = c.getString(c.getColumnIndexOrThrow("nombre_imagen_detalle"));
        nombreImagenPortada = c.getString(c.getColumnIndexOrThrow("nombre_imagen_portada"));
        notificar = c.getString(c.getColumnIndexOrThrow("notificar"));
        palabrasClaves = c.getString(c.getColumnIndexOrThrow("palabras_claves"));
        prioridadSobre = c.getString(c.getColumnIndexOrThrow("prioridad_sobre"));
        detalle = c.getString(c.getColumnIndexOrThrow("detalle"));


        // Inherited fields follow. Here fecha_eliminacion is read after usuario_eliminacion, but
        // the order is irrelevant because each lookup is by name.
        fechaCreacion = c.getString(c.getColumnIndexOrThrow("fecha_creacion"));
        fechaModificacion = c.getString(c.getColumnIndexOrThrow("fecha_modificacion"));
        usuarioCreacion = c.getString(c.getColumnIndexOrThrow("usuario_creacion"));
        usuarioModificacion = c.getString(c.getColumnIndexOrThrow("usuario_modificacion"));
        usuarioEliminacion = c.getString(c.getColumnIndexOrThrow("usuario_eliminacion"));
        fechaEliminacion = c.getString(c.getColumnIndexOrThrow("fecha_eliminacion"));
        activo = c.getString(c.getColumnIndexOrThrow("activo"));
        enviado = c.getString(c.getColumnIndexOrThrow("enviado"));
    }

    /**
     * Reads strings in exactly the order writeToParcel writes them, since a Parcel has no field
     * names. Swapping two reads would silently put one field's value in another, for example
     * fechaEliminacion into usuarioCreacion.
     */
    public Oferta(Parcel parcel) {
        this.id = parcel.readString();
        this.idMovil = parcel.readString();
        this.esperarVigencia = parcel.readString();
        this.finVigencia = parcel.readString();
        this.imagenDetalle = parcel.readString();
        this.imagenPortada = parcel.readString();
        this.inicioVigencia = parcel.readString();
        this.nombre = parcel.readString();
        this.nombreImagenDetalle = parcel.readString();
        this.nombreImagenPortada = parcel.readString();
        this.notificar = parcel.readString();
        this.palabrasClaves = parcel.readString();
        this.prioridadSobre = parcel.readString();
        this.detalle = parcel.readString();
        // Unlike the Cursor constructor, fechaEliminacion here comes right after
        // fechaModificacion, matching the write order.
        this.fechaCreacion = parcel.readString();
        this.fechaModificacion = parcel.readString();
        this.fechaEliminacion = parcel.readString();
        this.usuarioCreacion = parcel.readString();
        this.usuarioModificacion = parcel.readString();
        this.usuarioEliminacion = parcel.readString();
        this.activo = parcel.readString();
        this.enviado = parcel.readString();
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id and idMovil first, then the offer fields, then the inherited fields. writeString
     * accepts null, so unset fields come back as null after the round trip.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(idMovil);
        parcel.writeString(esperarVigencia);
        parcel.writeString(finVigencia);
        parcel.writeString(imagenDetalle);
        parcel.writeString(imagenPortada);
        parcel.writeString(inicioVigencia);
        parcel.writeString(nombre);
        parcel.writeString(nombreImagenDetalle);
        parcel.writeString(nombreImagenPortada);
        parcel.writeString(notificar);
        parcel.writeString(palabrasClaves);
        parcel.writeString(prioridadSobre);
        parcel.writeString(detalle);
        parcel.writeString(fechaCreacion);
        parcel.writeString(fechaModificacion);
        parcel.writeString(fechaEliminacion);
        parcel.writeString(usuarioCreacion);
        parcel.writeString(usuarioModificacion);
        parcel.writeString(usuarioEliminacion);
        parcel.writeString(activo);
        parcel.writeString(enviado);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild an Oferta from a Parcel.
     * createFromParcel delegates to the Parcel constructor, and newArray allocates an array of
     * null slots.
     */
    public static final Parcelable.Creator<Oferta> CREATOR = new Parcelable.Creator<Oferta>() {

        @Override
        public Oferta createFromParcel(Parcel parcel) {
            return new Oferta(parcel);
        }

        @Override
        public Oferta[] newArray(int size) {
            return new Oferta[size];
        }
    };

    /**
     * getId and setId expose the inherited web key field; getWebPk returns the same value.
     */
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

    public String getEsperarVigencia() {
        return esperarVigencia;
    }

    public void setEsperarVigencia(String esperarVigencia) {
        this.esperarVigencia = esperarVigencia;
    }

    public String getFinVigencia() {
        return finVigencia;
    }

    public void setFinVigencia(String finVigencia) {
        this.finVigencia = finVigencia;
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

    public String getInicioVigencia() {
        return inicioVigencia;
    }

    public void setInicioVigencia(String inicioVigencia) {
        this.inicioVigencia = inicioVigencia;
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
     * getLocalIdColumnName and getWebPKColumnName name the columns holding getLocalId and
     * getWebPk, so a caller can build a selection such as "_id = ?" with getLocalId() as the
     * argument.
     */
    @Override
    public String getLocalIdColumnName() {
        return "_id";
    }

    @Override
    public String getWebPKColumnName() {
        return "id";
    }

    @Override
    public String getLocalId() {
        return idMovil;
    }

    @Override
    public String getWebPk() {
        return id;
    }

    /**
     * getTableName and getContentUri give two handles on the offer rows: the raw table name and
     * the provider URI from Contract.Ofertas.
     */
    @Override
    public String getTableName() {
        return "OFERTA";
    }

    @Override
    public Uri getContentUri() {
        return Contract.Ofertas.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Builds the map with the same keys the Cursor constructor reads, so a row stored from
        // these values reads back into the same fields. ContentValues.put stores null for unset
        // fields, which writes NULL into the column rather than leaving it out.
        final ContentValues values = new ContentValues();

        // Both ids are included, so an update built from these values also rewrites the key
        // columns.
        values.put("id", getId());
        values.put("_id", getIdMovil());
        values.put("esperar_vigencia", getEsperarVigencia());
        values.put("fin_vigencia", getFinVigencia());
        values.put("imagen_detalle", getImagenDetalle());
        values.put("imagen_portada", getImagenPortada());
        values.put("inicio_vigencia", getInicioVigencia());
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
     * Returns the offer name unchanged, so it is null when nombre was never set.
     */
    @Override
    public String nombreAMostrar() {
        return nombre;
    }

    /**
     * Ignores this instance's state and builds a fresh Oferta from the cursor's current row, so
     * code holding any Oferta can create others.
     */
    @Override
    public Oferta newObject(Cursor c) {
        return new Oferta(c);
    }
}
