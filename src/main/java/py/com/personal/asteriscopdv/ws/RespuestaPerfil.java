/*
 * Read-only response with a code, a message and one profile of generic type T.
 */
package py.com.personal.asteriscopdv.ws;

public class RespuestaPerfil<T> {

    private String codigo;
    private String mensaje;
    private T perfil;

    public String getCodigo() {
        return codigo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public T getPerfil() {
        return perfil;
    }
}
