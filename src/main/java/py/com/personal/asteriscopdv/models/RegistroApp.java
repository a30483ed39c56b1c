package py.com.personal.asteriscopdv.models;

public class RegistroApp {

    private String mensaje;

    public String getMensaje() {
        return mensaje;
    }
}
