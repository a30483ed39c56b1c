package py.com.personal.asteriscopdv.models;

public class PlanesComboInfo {

    private String comboId;
    private String descripcion;

    public String getComboId() {
        return comboId;
    }

    public String getDescripcion() {
        return descripcion;
    }

}
