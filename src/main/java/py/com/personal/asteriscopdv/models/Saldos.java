package py.com.personal.asteriscopdv.models;

import java.io.Serializable;
import java.util.List;

public class Saldos implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Bolsa> bolsas;

    public List<Bolsa> getBolsas() {
        return bolsas;
    }
}
