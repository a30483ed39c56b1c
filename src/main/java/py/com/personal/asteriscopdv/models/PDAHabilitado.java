package py.com.personal.asteriscopdv.models;

import java.util.List;

public class PDAHabilitado<T> {

    private Integer status;
    private String error;
    private List<T> lista;
    private Integer totalDatos;

    public Integer getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public List<T> getLista() {
        return lista;
    }

    public Integer getTotalDatos() {
        return totalDatos;
    }
}
