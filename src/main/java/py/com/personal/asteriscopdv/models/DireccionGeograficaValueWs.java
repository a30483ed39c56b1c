package py.com.personal.asteriscopdv.models;

import java.util.List;

public class DireccionGeograficaValueWs {

    private GeographicLocation geographicLocation;
    private String locality;
    private List<Zone> zones;
    private String streetName;
    private BeetweenStreet beetweenStreet;
    private String streetNr;

    public GeographicLocation getGeographicLocation() {
        return geographicLocation;
    }

    public String getLocality() {
        return locality;
    }

    public List<Zone> getZones() {
        return zones;
    }

    public String getStreetName() {
        return streetName;
    }

    public BeetweenStreet getBeetweenStreet() {
        return beetweenStreet;
    }

    public String getStreetNr() {
        return streetNr;
    }

    public static class GeographicLocation {

        private List<Geometry> geometry;

        public List<Geometry> getGeometry() {
            return geometry;
        }
    }

    public static class Geometry {

        private String x;
        private String y;

        public String getX() {
            return x;
        }

        public String getY() {
            return y;
        }
    }

    public static class Zone {

        private String type;
        private String value;

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }
}
