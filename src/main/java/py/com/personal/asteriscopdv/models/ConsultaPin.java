package py.com.personal.asteriscopdv.models;

import java.io.Serializable;

public class ConsultaPin implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pin;
    private String estadoPin;

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getEstadoPin() {
        return estadoPin;
    }

    public void setEstadoPin(String estadoPin) {
        this.estadoPin = estadoPin;
    }
}
