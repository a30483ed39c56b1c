package py.com.personal.asteriscopdv.models;

import java.io.Serializable;
import java.util.List;

public class Factura implements Serializable {

    private static final long serialVersionUID = 1L;

    private String detalle;

    private List<ParametroFinanciero> parametros;

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }
}
