/*
 * Unchecked, package-private IllegalArgumentException subtype that carries only a message.
 */
package py.com.personal.asteriscopdv.utils;

class InvalidBase64CharacterException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;

    InvalidBase64CharacterException(String message) {
        super(message);
    }
}
