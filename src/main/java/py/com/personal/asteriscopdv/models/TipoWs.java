/*
 * Pairs a specification identifier with its description as two plain string fields, each with a
 * getter and setter and no validation.
 */
package py.com.personal.asteriscopdv.models;

public class TipoWs {

    private String especificacionId;
    private String descripcion;

    public String getEspecificacionId() {
        return especificacionId;
    }

    public void setEspecificacionId(String especificacionId) {
        this.especificacionId = especificacionId;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
