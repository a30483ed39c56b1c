/*
 * Carries five values as strings in a Serializable bean that has only getters and setters.
 * Quantities, day counts and dates are not parsed or checked here, so callers must convert them.
 */
package py.com.personal.asteriscopdv.models;

import java.io.Serializable;

public class Bolsa implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after recompiling. Changing the
     * value makes streams written with the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -1785949815320019369L;

    private String cantidad;
    private String fecha_Act;
    private String codigo_Bolsa;
    private String dias_Vigencia;
    private String fecha_Vence;

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getFecha_Act() {
        return fecha_Act;
    }

    public void setFecha_Act(String fecha_Act) {
        this.fecha_Act = fecha_Act;
    }

    public String getCodigo_Bolsa() {
        return codigo_Bolsa;
    }

    public void setCodigo_Bolsa(String codigo_Bolsa) {
        this.codigo_Bolsa = codigo_Bolsa;
    }

    public String getDias_Vigencia() {
        return dias_Vigencia;
    }

    public void setDias_Vigencia(String dias_Vigencia) {
        this.dias_Vigencia = dias_Vigencia;
    }

    public String getFecha_Vence() {
        return fecha_Vence;
    }

    public void setFecha_Vence(String fecha_Vence) {
        this.fecha_Vence = fecha_Vence;
    }

}
