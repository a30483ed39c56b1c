package py.com.personal.asteriscopdv.models;

import java.util.List;

public class PacksMaxicarga {

    private String descripcion;
    private List<Pack> packs;

    public String getDescripcion() {
        return descripcion;
    }

    public List<Pack> getPacks() {
        return packs;
    }

}
