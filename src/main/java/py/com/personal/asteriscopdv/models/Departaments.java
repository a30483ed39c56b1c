package py.com.personal.asteriscopdv.models;

public class Departaments {

    private String name;
    private String identification;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentification() {
        return identification;
    }
}
