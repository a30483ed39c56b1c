/*
 * Represents a row of the local SABIASQUE table, joining its own twelve String fields with the id,
 * local id, audit dates and users, activo and enviado inherited from EntidadBase. It converts
 * among a Cursor row (cursor constructor, returned by newObject), ContentValues for the provider
 * at Contract.SabiasQues.CONTENT_URI, and a Parcel (Parcel constructor, writeToParcel, CREATOR).
 * Each form carries the same twenty-two values, and the cursor constructor and getContentValues
 * must use identical column names so a written row can be read back.
 */
package py.com.personal.asteriscopdv.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import py.com.personal.asteriscopdv.providers.Contract;

@SuppressWarnings("unused")
public class SabiasQue extends EntidadBase implements Parcelable, BaseModel<SabiasQue>{

    /**
     * Validity dates, the wait flag, notification and priority values are all kept as raw Strings;
     * this class never parses them into dates, booleans or numbers.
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

    public SabiasQue(){}

    /**
     * Copies the cursor's current row, so the caller must position the cursor first; each of the
     * twenty-two columns is found with getColumnIndexOrThrow, so a query missing any of them fails
     * with IllegalArgumentException instead of leaving a field null.
     */
    public SabiasQue(Cursor cursor){
        this.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        this.idMovil = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        this.esperarVigencia = cursor.getString(cursor.getColumnIndexOrThrow("esperar_vigencia"));
        this.finVigencia = cursor.getString(cursor.getColumnIndexOrThrow("fin_vigencia"));
        this.imagenDetalle = cursor.getString(cursor.getColumnIndexOrThrow("imagen_detalle"));
        this.imagenPortada = cursor.getString(cursor.getColumnIndexOrThrow("imagen_portada"));
        this.inicioVigencia = cursor.getString(cursor.getColumnIndexOrThrow("inicio_vigencia"));
        this.nombre = cursor.getString(cursor.getColumnIndexOrThrow("nombre"));
        this.nombreImagenDetalle = cursor.getString(cursor.getColumnIndexOrThrow("nombre_imagen_detalle"));
        this.nombreImagenPortada  = cursor.getString(cursor.getColumnIndexOrThrow("nombre_imagen_portada"));
        this.notificar = cursor.getString(cursor.getColumnIndexOrThrow("notificar"));
        this.palabrasClaves = cursor.getString(cursor.getColumnIndexOrThrow("palabras_claves"));
        this.prioridadSobre = cursor.getString(cursor.getColumnIndexOrThrow("prioridad_sobre"));
        this.detalle = cursor.getString(cursor.getColumnIndexOrThrow("detalle"));
        // These eight columns fill the fields inherited from EntidadBase; dropping one here leaves
        // it null on every object newObject builds.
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
     * Reads twenty-two strings in exactly the order writeToParcel writes them; the audit fields
     * come as fechaCreacion, fechaModificacion, fechaEliminacion, then the three usuario fields,
     * which differs from the cursor constructor but must match writeToParcel.
     */
    public SabiasQue(Parcel parcel) {
        id =  parcel.readString();
        idMovil =  parcel.readString();
        esperarVigencia =  parcel.readString();
        finVigencia =  parcel.readString();
        imagenDetalle =  parcel.readString();
        imagenPortada =  parcel.readString();
        inicioVigencia =  parcel.readString();
        nombre =  parcel.readString();
        nombreImagenDetalle =  parcel.readString();
        nombreImagenPortada =  parcel.readString();
        notificar =  parcel.readString();
        palabrasClaves =  parcel.readString();
        prioridadSobre =  parcel.readString();
        detalle =  parcel.readString();
        // The inherited fields start here and must stay in step with the writes after detalle in
        // writeToParcel.
        fechaCreacion = parcel.readString();
        fechaModificacion = parcel.readString();
        fechaEliminacion = parcel.readString();
        usuarioCreacion = parcel.readString();
        usuarioModificacion = parcel.readString();
        usuarioEliminacion = parcel.readString();
        activo = parcel.readString();
        enviado = parcel.readString();
    }

    /**
     * The Android Parcel framework looks up this static field by the name CREATOR to rebuild
     * SabiasQue instances and arrays, so renaming or removing it breaks unparceling.
     */
    public static final Creator<SabiasQue> CREATOR = new Creator<SabiasQue>() {
        @Override
        public SabiasQue createFromParcel(Parcel in) {
            return new SabiasQue(in);
        }

        @Override
        public SabiasQue[] newArray(int size) {
            return new SabiasQue[size];
        }
    };

    /**
     * The key methods tie the web key to column id and the local key to column _id;
     * getContentValues writes those columns with literals that must stay equal to what
     * getWebPKColumnName and getLocalIdColumnName return.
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
        return "SABIASQUE";
    }

    @Override
    public String getLocalIdColumnName() {
        return "_id";
    }

    @Override
    public String getWebPKColumnName() {
        return "id";
    }

    /**
     * The provider URI comes from Contract.SabiasQues and goes with the table name SABIASQUE from
     * getTableName.
     */
    @Override
    public Uri getContentUri() {
        return Contract.SabiasQues.CONTENT_URI;
    }

    /**
     * Puts one entry per column from the getters, null values included, covering the same
     * twenty-two columns the cursor constructor reads, so an insert followed by a read restores
     * every field.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues map = new ContentValues();
        map.put("id", this.getId());
        map.put("_id", this.getIdMovil());
        map.put("esperar_vigencia", this.getEsperarVigencia());
        map.put("fin_vigencia", this.getFinVigencia());
        map.put("imagen_detalle", this.getImagenDetalle());
        map.put("imagen_portada", this.getImagenPortada());
        map.put("inicio_vigencia", this.getInicioVigencia());
        map.put("nombre", this.getNombre());
        map.put("nombre_imagen_detalle", this.getNombreImagenDetalle());
        map.put("nombre_imagen_portada", this.getNombreImagenPortada());
        map.put("notificar", this.getNotificar());
        map.put("palabras_claves", this.getPalabrasClaves());
        map.put("prioridad_sobre", this.getPrioridadSobre());
        map.put("detalle", this.getDetalle());
        map.put("fecha_creacion", this.getFechaCreacion());
        map.put("fecha_modificacion", this.getFechaModificacion());
        map.put("fecha_eliminacion", this.getFechaEliminacion());
        map.put("usuario_creacion", this.getUsuarioCreacion());
        map.put("usuario_modificacion", this.getUsuarioModificacion());
        map.put("usuario_eliminacion", this.getUsuarioEliminacion());
        map.put("activo", this.getActivo());
        map.put("enviado", this.getEnviado());
        return map;
    }

    /**
     * Lets code holding any SabiasQue instance turn a cursor row into a new object; the receiver's
     * own values are not used.
     */
    @Override
    public SabiasQue newObject(Cursor cursor) {
        return new SabiasQue(cursor);
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the twenty-two fields as strings and ignores the flags; a null field is written so
     * that readString gives null back.
     */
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

    /*GETTERS Y SETTERS BEGIN*/
    @Override
    public String getId() {
        return id;
    }

    /**
     * setId and setIdMovil override EntidadBase and change the same inherited fields that getWebPk
     * and getLocalId return, so changing them changes the keys the BaseModel methods report.
     */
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
     * Supplies nombre as the display name, the same field the cursor and parcel paths fill; it is
     * null when nombre was never set.
     */
    @Override
     public String nombreAMostrar(){
        return this.nombre;
     }



    /*GETTERS Y SETTERS END*/
}
