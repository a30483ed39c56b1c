package py.com.personal.asteriscopdv.models;

public class PDVHabilitado {

    private boolean habilitado;

    public boolean isHabilitado() {
        return habilitado;
    }
}
