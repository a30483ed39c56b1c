package py.com.personal.asteriscopdv.models;

import java.util.ArrayList;

public class Citas {

    private Integer reservaId;
    private ArrayList<CitasDetalle> opcionesCita;

    public Integer getReservaId() {
        return reservaId;
    }

    public ArrayList<CitasDetalle> getOpcionesCita() {
        return opcionesCita;
    }
}
