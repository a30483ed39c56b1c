/*
 * Read-only generic response with many optional fields: code, message, description, state and
 * state code, form id, key parameter, an image string and a KML error flag. Two separate payload
 * slots, info and object, share the type T, and either may be null when unset.
 */
package py.com.personal.asteriscopdv.ws;

public class RespuestaWs<T> {

    private String codigo;
    private String mensaje;
    private String descripcion;
    private T info;
    private T object;
    private String estado;
    private String codigoEstado;
    private String idFormulario;
    private String keyParam;
    private String imagen;
    private boolean errorKml;

    public String getCodigo() {
        return codigo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public T getInfo() {
        return info;
    }

    public T getObject() {
        return object;
    }

    public String getEstado() {
        return estado;
    }

    public String getCodigoEstado() {
        return codigoEstado;
    }

    public String getIdFormulario() {
        return idFormulario;
    }

    public String getKeyParam() {
        return keyParam;
    }

    public String getImagen() {
        return imagen;
    }

    public boolean isErrorKml() {
        return errorKml;
    }
}
