package py.com.personal.asteriscopdv.models;

public class ComboFlow {

    private String nombre;
    private String valor;

    public String getNombre() {
        return nombre;
    }

    public String getValor() {
        return valor;
    }
}
