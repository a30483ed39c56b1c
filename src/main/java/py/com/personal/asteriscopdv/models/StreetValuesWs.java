package py.com.personal.asteriscopdv.models;

public class StreetValuesWs {

    private String name;
    private String locality;
    private String city;
    private String stateOrProvince;
    private NumberRanges numberRanges;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getCity() {
        return city;
    }

    public String getStateOrProvince() {
        return stateOrProvince;
    }

    public NumberRanges getNumberRanges() {
        return numberRanges;
    }
}
