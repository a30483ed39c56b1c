/*
 * Plain data holder for one active subscription record: subscription, contract, client and account
 * identifiers, state, technology, commercial class and sales organisation codes, and service start
 * date. All of them are strings with no parsing or validation. Only the subscription and contract
 * identifiers can be read back through getters; the other seven fields have setters but no getter
 * in this class.
 */
package py.com.personal.asteriscopdv.models;

public class SuscripcionActivaWs {

    private String suscripcionId;
    private String contratoId;
    private String clienteId;
    private String numeroCuenta;
    private String codigoEstado;
    private String codigoTecnologia;
    private String codigoClaseComercial;
    private String codigoOrganizacionVenta;
    /**
     * Held as raw text, so its format is whatever the sender used; nothing here checks it as a
     * date.
     */
    private String fechaInicioServicio;

    public String getSuscripcionId() {
        return suscripcionId;
    }

    public void setSuscripcionId(String suscripcionId) {
        this.suscripcionId = suscripcionId;
    }

    public String getContratoId() {
        return contratoId;
    }

    public void setContratoId(String contratoId) {
        this.contratoId = contratoId;
    }

    public void setClienteId(String clienteId) {
        this.clienteId = clienteId;
    }

    public void setNumeroCuenta(String numeroCuenta) {
        this.numeroCuenta = numeroCuenta;
    }

    public void setCodigoEstado(String codigoEstado) {
        this.codigoEstado = codigoEstado;
    }

    public void setCodigoTecnologia(String codigoTecnologia) {
        this.codigoTecnologia = codigoTecnologia;
    }

    public void setCodigoClaseComercial(String codigoClaseComercial) {
        this.codigoClaseComercial = codigoClaseComercial;
    }

    public void setCodigoOrganizacionVenta(String codigoOrganizacionVenta) {
        this.codigoOrganizacionVenta = codigoOrganizacionVenta;
    }

    public void setFechaInicioServicio(String fechaInicioServicio) {
        this.fechaInicioServicio = fechaInicioServicio;
    }
}
