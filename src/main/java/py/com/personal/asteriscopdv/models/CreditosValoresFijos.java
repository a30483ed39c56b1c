package py.com.personal.asteriscopdv.models;

import java.io.Serializable;
import java.util.List;

public class CreditosValoresFijos implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<TipoCredito> tipoCredito;

    public List<TipoCredito> getTipoCredito() {
        return tipoCredito;
    }
}
