package py.com.personal.asteriscopdv.models;

public class ConsultarConfiguracion {

    private Boolean requiereVerificacion;
    private Boolean esMcVerificado;

    public Boolean getRequiereVerificacion() {
        return requiereVerificacion;
    }

    public Boolean getEsMcVerificado() {
        return esMcVerificado;
    }
}
