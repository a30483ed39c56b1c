/*
 * Read-only pair of a result code and a UsuarioInfo; nothing here assigns either.
 */
package py.com.personal.asteriscopdv.models;

public class VerificacionPerfil {

    private String codigo;
    private UsuarioInfo usuario;

    public String getCodigo() {
        return codigo;
    }

    public UsuarioInfo getUsuario() {
        return usuario;
    }
}
