/*
 * Serializable wrapper around one CreditosValoresFijos object; serializing it also writes that
 * object, which must be Serializable when non-null.
 */
package py.com.personal.asteriscopdv.models;

import java.io.Serializable;

public class InfoRecargas implements Serializable {


    private static final long serialVersionUID = -1785949815320019369L;

    private CreditosValoresFijos creditosValoresFijos;

    public CreditosValoresFijos getCreditosValoresFijos() {
        return creditosValoresFijos;
    }

    public void setCreditosValoresFijos(CreditosValoresFijos creditosValoresFijos) {
        this.creditosValoresFijos = creditosValoresFijos;
    }

}
