package py.com.personal.asteriscopdv.models;

public class CaracterizticaFisica {
}
