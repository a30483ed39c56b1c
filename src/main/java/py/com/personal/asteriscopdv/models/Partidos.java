package py.com.personal.asteriscopdv.models;

public class Partidos {

    private String name;

    public String getName() {
        return name;
    }
}
