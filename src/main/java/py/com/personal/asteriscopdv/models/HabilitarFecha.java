/*
 * Plain holder for a schedule start date kept as a string and a Boolean flag, with no logic; the
 * boxed Boolean stays null until set, so callers that unbox it must check first.
 */
package py.com.personal.asteriscopdv.models;

public class HabilitarFecha {
    private String fechaAgendaInicio;
    private Boolean bloqueaFechaAgendamiento;

    public String getFechaAgendaInicio() {
        return fechaAgendaInicio;
    }

    public void setFechaAgendaInicio(String fechaAgendaInicio) {
        this.fechaAgendaInicio = fechaAgendaInicio;
    }

    public Boolean getBloqueaFechaAgendamiento() {
        return bloqueaFechaAgendamiento;
    }

    public void setBloqueaFechaAgendamiento(Boolean bloqueaFechaAgendamiento) {
        this.bloqueaFechaAgendamiento = bloqueaFechaAgendamiento;
    }


}
