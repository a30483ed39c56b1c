package py.com.personal.asteriscopdv.models;

public class Opciones {

    private Integer opcionId;
    private String descripcion;

    public Integer getOpcionId() {
        return opcionId;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

}
