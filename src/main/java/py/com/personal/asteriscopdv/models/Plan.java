package py.com.personal.asteriscopdv.models;

public class Plan {

    private String codigoPlan;
    private String descripcion;

    public String getCodigoPlan() {
        return codigoPlan;
    }

    public String getDescripcion() {
        return descripcion;
    }

}
