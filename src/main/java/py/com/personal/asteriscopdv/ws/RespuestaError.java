/*
 * Read-only holder of the error_description string of an error response.
 */
package py.com.personal.asteriscopdv.ws;

public class RespuestaError {

    private String error_description;

    public String getError_description() {
        return error_description;
    }
}
