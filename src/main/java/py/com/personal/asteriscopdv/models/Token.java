/*
 * Holds an access token response as four strings whose underscore names match the OAuth 2.0 token
 * response keys access_token, token_type, expires_in and scope.
 */
package py.com.personal.asteriscopdv.models;

public class Token {

    private String access_token;
    private String token_type;
    /**
     * Kept as text, so a caller must parse it before using it as a number of seconds.
     */
    private String expires_in;
    private String scope;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
