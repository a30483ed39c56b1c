/*
 * Holds one identity-card record as twenty text fields and moves it between three forms: a
 * database row read through a Cursor, a ContentValues row written back under the same column
 * names, and a Parcel for passing between Android components. The BaseModel methods give generic
 * code the table name "CEDULA", the content URI, and the two key columns: "_id" for the local key
 * and "id" for the server key. Column names must agree between the Cursor constructor and
 * getContentValues. The Parcel constructor must read in exactly the order writeToParcel writes.
 */
package py.com.personal.asteriscopdv.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import py.com.personal.asteriscopdv.providers.Contract;

/**
 * Every field is a String, so numbers, dates and status values pass through the database and the
 * Parcel as plain text, with no parsing or checking in this class.
 */
public class Cedula extends EntidadBase implements Parcelable, BaseModel<Cedula> {

    /**
     * Server-side key, stored in column "id" and returned by getWebPk.
     */
    private String id;
    /**
     * Device-local key, stored in column "_id" and returned by getLocalId; kept apart from id so a
     * row can exist locally before it has a server key.
     */
    private String idMovil;
    private String fechaCreacion;
    private String enviado;

    private String estadoSincronizacion;
    private String estadoImagen;
    private String fechaSincronizacion;
    private String usuarioMobile;

    private String nombres;
    private String apellidos;
    private String fechaNacimiento;
    private String fechaExpiracion;
    private String sexo;
    private String nacionalidad;
    /**
     * Its column is spelled "keyParam" in camel case, unlike the snake_case columns around it, so
     * the Cursor constructor and getContentValues must keep that exact spelling.
     */
    private String keyParam;
    private String imagen;
    private String codigoNacionalidad;

    /**
     * The card number; nombreAMostrar also returns it as the display text for this record.
     */
    private String cedula;

    private String nombreFrente;
    private String nombreDorso;

    /* Constructores */
    public Cedula(){}


    /**
     * Reads the row at the cursor's current position, so the caller must move the cursor first.
     * getColumnIndexOrThrow throws IllegalArgumentException if any of the twenty columns is absent
     * from the query's projection, so a query feeding this constructor must select all of them.
     */
    public Cedula(Cursor c){
        this.id = c.getString(c.getColumnIndexOrThrow("id"));
        // The "_id" column fills idMovil, not id; the server key comes from column "id" on the
        // line above.
        this.idMovil = c.getString(c.getColumnIndexOrThrow("_id"));
        this.cedula = c.getString(c.getColumnIndexOrThrow("cedula"));

        this.nombreFrente = c.getString(c.getColumnIndexOrThrow("nombre_frente"));
        this.nombreDorso = c.getString(c.getColumnIndexOrThrow("nombre_dorso"));

        this.fechaCreacion = c.getString(c.getColumnIndexOrThrow("fecha_creacion"));
        this.enviado = c.getString(c.getColumnIndexOrThrow("enviado"));

        this.estadoSincronizacion = c.getString(c.getColumnIndexOrThrow("estado_sincronizacion"));
        this.estadoImagen = c.getString(c.getColumnIndexOrThrow("estado_imagen"));
        this.fechaSincronizacion = c.getString(c.getColumnIndexOrThrow("fecha_sincronizacion"));
        this.usuarioMobile = c.getString(c.getColumnIndexOrThrow("usuario_mobile"));

        this.nombres = c.getString(c.getColumnIndexOrThrow("nombres"));
        this.apellidos = c.getString(c.getColumnIndexOrThrow("apellidos"));

        this.fechaNacimiento = c.getString(c.getColumnIndexOrThrow("fecha_nac"));
        this.fechaExpiracion = c.getString(c.getColumnIndexOrThrow("fecha_exp"));

        this.sexo = c.getString(c.getColumnIndexOrThrow("sexo"));
        this.nacionalidad = c.getString(c.getColumnIndexOrThrow("nacionalidad"));

        this.keyParam = c.getString(c.getColumnIndexOrThrow("keyParam"));
        this.imagen = c.getString(c.getColumnIndexOrThrow("imagen"));
        this.codigoNacionalidad = c.getString(c.getColumnIndexOrThrow("codigo_nacionalidad"));
    }

    /* Parcelable*/

    protected Cedula(Parcel in){
        // Reads twenty strings in the same order writeToParcel wrote them. Values carry no names,
        // so adding, removing or reordering a field on only one side shifts every later value into
        // the wrong field.
        this.id = in.readString();
        this.idMovil = in.readString();
        this.cedula = in.readString();

        this.nombreFrente = in.readString();
        this.nombreDorso = in.readString();

        this.fechaCreacion = in.readString();

        this.enviado = in.readString();
        this.estadoSincronizacion = in.readString();
        this.estadoImagen = in.readString();
        this.fechaSincronizacion = in.readString();
        this.usuarioMobile = in.readString();

        this.nombres = in.readString();
        this.apellidos = in.readString();

        this.fechaNacimiento = in.readString();
        this.fechaExpiracion = in.readString();

        this.sexo = in.readString();
        this.nacionalidad = in.readString();

        this.keyParam = in.readString();
        this.imagen = in.readString();
        this.codigoNacionalidad = in.readString();

    }

    /**
     * Android finds this static field by its name to rebuild a Cedula from a Parcel. newArray
     * returns a typed array whose slots are all null.
     */
    public static final Parcelable.Creator<Cedula> CREATOR = new Parcelable.Creator<Cedula>() {
        @Override
        public Cedula createFromParcel(Parcel in) {
            return new Cedula(in);
        }

        @Override
        public Cedula[] newArray(int size) {
            return new Cedula[size];
        }
    };

    // Metodos de BaseModel

    @Override
    public String getTableName() {
        return "CEDULA";
    }

    @Override
    public String getLocalId(){
        return idMovil;
    }

    @Override
    public String getLocalIdColumnName(){
        return "_id";
    }

    @Override
    public String getWebPk() {
        return id;
    }

    @Override
    public String getWebPKColumnName(){
        return "id";
    }

    @Override
    public Uri getContentUri() {
        return Contract.Cedulas.CONTENT_URI;
    }

    /**
     * Writes the same twenty column names that the Cursor constructor reads, so a record saved and
     * read back keeps every field. Both keys are always put, even when null, so a null id or
     * idMovil becomes a null entry in the row.
     */
    @Override
    public ContentValues getContentValues() {

        ContentValues cv = new ContentValues();

        cv.put("id", this.getId());
        cv.put("_id", this.getIdMovil());
        cv.put("cedula", this.getCedula());

        cv.put("nombre_frente", this.getNombreFrente());
        cv.put("nombre_dorso", this.getNombreDorso());

        cv.put("fecha_creacion", this.getFechaCreacion());
        cv.put("enviado", this.getEnviado());

        cv.put("estado_sincronizacion", this.getEstadoSincronizacion());
        cv.put("estado_imagen", this.getEstadoImagen());
        cv.put("fecha_sincronizacion", this.getFechaSincronizacion());
        cv.put("usuario_mobile", this.getUsuarioMobile());

        cv.put("nombres", this.getNombres());
        cv.put("apellidos", this.getApellidos());

        cv.put("fecha_nac", this.getFechaNacimiento());
        cv.put("fecha_exp", this.getFechaExpiracion());

        cv.put("sexo", this.getSexo());
        cv.put("nacionalidad", this.getNacionalidad());

        cv.put("keyParam", this.getKeyParam());
        cv.put("imagen", this.getImagen());
        cv.put("codigo_nacionalidad", this.getCodigoNacionalidad());

        return cv;
    }

    @Override
    public Cedula newObject(Cursor c) {
        // Ignores this instance's fields and builds a fresh Cedula from the cursor row, so generic
        // code holding any Cedula can turn rows into new objects.
        return new Cedula(c);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(this.id);
        parcel.writeString(this.idMovil);
        parcel.writeString(this.cedula);

        parcel.writeString(this.nombreFrente);
        parcel.writeString(this.nombreDorso);

        parcel.writeString(this.fechaCreacion);

        parcel.writeString(this.enviado);
        parcel.writeString(this.estadoSincronizacion);
        parcel.writeString(this.estadoImagen);
        parcel.writeString(this.fechaSincronizacion);
        parcel.writeString(this.usuarioMobile);

        parcel.writeString(this.nombres);
        parcel.writeString(this.apellidos);

        parcel.writeString(this.fechaNacimiento);
        parcel.writeString(this.fechaExpiracion);

        parcel.writeString(this.sexo);
        parcel.writeString(this.nacionalidad);

        parcel.writeString(this.keyParam);
        parcel.writeString(this.imagen);
        parcel.writeString(this.codigoNacionalidad);
    }

    /* Getters and Setters*/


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

    public String getCedula() {
        return cedula;
    }

    public void setCedula(String cedula){
        this.cedula = cedula;
    }

    public String getNombreFrente() {
        return nombreFrente;
    }

    public void setNombreFrente(String nombreFrente) {
        this.nombreFrente = nombreFrente;
    }

    public String getNombreDorso() {
        return nombreDorso;
    }

    public void setNombreDorso(String nombreDorso) {
        this.nombreDorso = nombreDorso;
    }

    public String getFechaCreacion() {
        return fechaCreacion;
    }

    public void setFechaCreacion(String fechaCreacion) {
        this.fechaCreacion = fechaCreacion;
    }

    public String getEnviado() {
        return enviado;
    }

    public void setEnviado(String enviado) {
        this.enviado = enviado;
    }

    @Override
    public String nombreAMostrar() {
        // Shows the card number rather than the names.
        return cedula;
    }

    public String getEstadoSincronizacion() {
        return estadoSincronizacion;
    }

    public void setEstadoSincronizacion(String estadoSincronizacion) {
        this.estadoSincronizacion = estadoSincronizacion;
    }

    public String getEstadoImagen() {
        return estadoImagen;
    }

    public void setEstadoImagen(String estadoImagen) {
        this.estadoImagen = estadoImagen;
    }

    public String getFechaSincronizacion() {
        return fechaSincronizacion;
    }

    public void setFechaSincronizacion(String fechaSincronizacion) {
        this.fechaSincronizacion = fechaSincronizacion;
    }

    public String getUsuarioMobile() {
        return usuarioMobile;
    }

    public void setUsuarioMobile(String usuarioMobile) {
        this.usuarioMobile = usuarioMobile;
    }

    public String getNombres() {
        return nombres;
    }

    public void setNombres(String nombres) {
        this.nombres = nombres;
    }

    public String getApellidos() {
        return apellidos;
    }

    public void setApellidos(String apellidos) {
        this.apellidos = apellidos;
    }

    public String getFechaNacimiento() {
        return fechaNacimiento;
    }

    public void setFechaNacimiento(String fechaNacimiento) {
        this.fechaNacimiento = fechaNacimiento;
    }

    public String getFechaExpiracion() {
        return fechaExpiracion;
    }

    public void setFechaExpiracion(String fechaExpiracion) {
        this.fechaExpiracion = fechaExpiracion;
    }

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public String getNacionalidad() {
        return nacionalidad;
    }

    public void setNacionalidad(String nacionalidad) {
        this.nacionalidad = nacionalidad;
    }

    public String getKeyParam() {
        return keyParam;
    }

    public void setKeyParam(String keyParam) {
        this.keyParam = keyParam;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getCodigoNacionalidad() {
        return codigoNacionalidad;
    }

    public void setCodigoNacionalidad(String codigoNacionalidad) {
        this.codigoNacionalidad = codigoNacionalidad;
    }
}
