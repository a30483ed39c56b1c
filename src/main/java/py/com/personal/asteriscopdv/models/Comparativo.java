/*
 * Holds one comparison entry: a name, detail text, keywords, cover and detail images with their
 * file names, a validity window, and notify and priority values, plus audit fields it inherits.
 * Like the other table models, it converts between a Cursor row, a ContentValues row for table
 * "COMPARATIVO" and a Parcel. Through BaseModel it reports "_id" as the local key and "id" as the
 * server key. All twenty-two fields travel in all three forms, so a new field has to be added to
 * the Cursor constructor, getContentValues, the Parcel constructor and writeToParcel.
 */
package py.com.personal.asteriscopdv.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import py.com.personal.asteriscopdv.providers.Contract;

/**
 * Only the twelve fields below are declared here. id, idMovil, the creation, modification and
 * deletion dates and users, activo and enviado are used without being declared, so they are
 * inherited, and so are getters such as getFechaCreacion.
 */
public class Comparativo extends EntidadBase implements Parcelable, BaseModel<Comparativo> {

    /**
     * Every value is text. The vigencia dates and the notificar and esperarVigencia values are
     * stored as received, with no date or flag parsing in this class.
     */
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
     * Leaves every field null; callers fill it with setters before saving.
     */
    public Comparativo() {

    }

    /**
     * Looks columns up by name, so the order of these reads does not matter. Still,
     * getColumnIndexOrThrow throws IllegalArgumentException if any of the twenty-two columns is
     * missing from the query. It reads the row at the cursor's current position.
     */
    public Comparativo(Cursor c) {
        this.id = c.getString(c.getColumnIndexOrThrow("id"));
        // The "_id" column fills idMovil, the local key; column "id" on the line above fills the
        // server key.
        this.idMovil = c.getString(c.getColumnIndexOrThrow("_id"));
        this.esperarVigencia = c.getString(c.getColumnIndexOrThrow("esperar_vigencia"));
        this.finVigencia = c.getString(c.getColumnIndexOrThrow("fin_vigencia"));
        this.imagenDetalle = c.getString(c.getColumnIndexOrThrow("imagen_detalle"));
        this.imagenPortada = c.getString(c.getColumnIndexOrThrow("imagen_portada"));
        this.inicioVigencia = c.getString(c.getColumnIndexOrThrow("inicio_vigencia"));
        this.nombre = c.getString(c.getColumnIndexOrThrow("nombre"));
        this.nombreImagenDetalle = c.getString(c.getColumnIndexOrThrow("nombre_imagen_detalle"));
        this.nombreImagenPortada = c.getString(c.getColumnIndexOrThrow("nombre_imagen_portada"));
        this.notificar = c.getString(c.getColumnIndexOrThrow("notificar"));
        this.palabrasClaves = c.getString(c.getColumnIndexOrThrow("palabras_claves"));
        this.prioridadSobre = c.getString(c.getColumnIndexOrThrow("prioridad_sobre"));
        this.detalle = c.getString(c.getColumnIndexOrThrow("detalle"));
        this.fechaCreacion = c.getString(c.getColumnIndexOrThrow("fecha_creacion"));
        this.fechaModificacion = c.getString(c.getColumnIndexOrThrow("fecha_modificacion"));
        this.usuarioCreacion = c.getString(c.getColumnIndexOrThrow("usuario_creacion"));
        this.usuarioModificacion = c.getString(c.getColumnIndexOrThrow("usuario_modificacion"));
        this.usuarioEliminacion = c.getString(c.getColumnIndexOrThrow("usuario_eliminacion"));
        this.fechaEliminacion = c.getString(c.getColumnIndexOrThrow("fecha_eliminacion"));
        this.activo = c.getString(c.getColumnIndexOrThrow("activo"));
        this.enviado = c.getString(c.getColumnIndexOrThrow("enviado"));
    }

    /**
     * Unlike the Cursor constructor, order matters here. Values are read positionally and must
     * match writeToParcel, which writes the three audit dates before the three audit users. The
     * Cursor constructor reads usuarioCreacion before fechaEliminacion, but that order must not be
     * copied here.
     */
    public Comparativo(Parcel in) {
        id = in.readString();
        idMovil = in.readString();
        esperarVigencia = in.readString();
        finVigencia = in.readString();
        imagenDetalle = in.readString();
        imagenPortada = in.readString();
        inicioVigencia = in.readString();
        nombre = in.readString();
        nombreImagenDetalle = in.readString();
        nombreImagenPortada = in.readString();
        notificar = in.readString();
        palabrasClaves = in.readString();
        prioridadSobre = in.readString();
        detalle = in.readString();
        fechaCreacion = in.readString();
        fechaModificacion = in.readString();
        fechaEliminacion = in.readString();
        usuarioCreacion = in.readString();
        usuarioModificacion = in.readString();
        usuarioEliminacion = in.readString();
        activo = in.readString();
        enviado = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild a Comparativo from a Parcel; newArray
     * returns a typed array of nulls.
     */
    public static final Creator<Comparativo> CREATOR = new Creator<Comparativo>() {
        @Override
        public Comparativo createFromParcel(Parcel in) {
            return new Comparativo(in);
        }

        @Override
        public Comparativo[] newArray(int size) {
            return new Comparativo[size];
        }
    };

    @Override
    public String getTableName() {
        // Table name reported to BaseModel callers, alongside the content URI from
        // Contract.Comparativos.
        return "COMPARATIVO";
    }

    @Override
    public String getLocalId() {
        return idMovil;
    }

    @Override
    public String getLocalIdColumnName() {
        return "_id";
    }

    @Override
    public String getWebPk() {
        return id;
    }

    @Override
    public String getWebPKColumnName() {
        return "id";
    }

    @Override
    public Uri getContentUri() {
        return Contract.Comparativos.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Uses the same twenty-two column names the Cursor constructor reads, so an entry saved
        // and read back keeps every field. Null fields are put as null entries rather than
        // skipped.
        ContentValues cv = new ContentValues();
        cv.put("id", this.getId());
        cv.put("_id", this.getIdMovil());
        cv.put("esperar_vigencia", this.getEsperarVigencia());
        cv.put("fin_vigencia", this.getFinVigencia());
        cv.put("imagen_detalle", this.getImagenDetalle());
        cv.put("imagen_portada", this.getImagenPortada());
        cv.put("inicio_vigencia", this.getInicioVigencia());
        cv.put("nombre", this.getNombre());
        cv.put("nombre_imagen_detalle", this.getNombreImagenDetalle());
        cv.put("nombre_imagen_portada", this.getNombreImagenPortada());
        cv.put("notificar", this.getNotificar());
        cv.put("palabras_claves", this.getPalabrasClaves());
        cv.put("prioridad_sobre", this.getPrioridadSobre());
        cv.put("detalle", this.getDetalle());
        cv.put("fecha_creacion", this.getFechaCreacion());
        cv.put("fecha_modificacion", this.getFechaModificacion());
        cv.put("fecha_eliminacion", this.getFechaEliminacion());
        cv.put("usuario_creacion", this.getUsuarioCreacion());
        cv.put("usuario_modificacion", this.getUsuarioModificacion());
        cv.put("usuario_eliminacion", this.getUsuarioEliminacion());
        cv.put("activo", this.getActivo());
        cv.put("enviado", this.getEnviado());

        return cv;
    }

    @Override
    public Comparativo newObject(Cursor c) {
        // Builds a new object from the cursor row without using this instance's fields, so any
        // Comparativo can serve generic code as a factory.
        return new Comparativo(c);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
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

    /* Getters and Setters */
    public String getId() {
        // Reads the inherited id field, since Comparativo declares no id of its own.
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

    @Override
    public String nombreAMostrar() {
        // Shows the entry's name as its display text.
        return nombre;
    }
}
