package py.com.personal.asteriscopdv.models;

public class ResponseSolicitudCreditoExpress {

    private String status;
    private String mensaje;
    private String[] messages;

    public String getStatus() {
        return status;
    }

    public String getMensaje() {
        return mensaje;
    }

    public String[] getMessages() {
        return messages;
    }

}
