// Stand-in for the back office's multiproduct requests: the product menu, the subscriptions by line or contract
// (data/portabilidad.json) and the requests it receives, kept under "solicitudesMultiproducto".
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Multiproducto {

    static void rutas() {
        StandInServer.ruta("GET", "/multiproducto/obtenermenu", p -> StandInServer.estado.get("menuMultiproducto"));
        StandInServer.ruta("POST", "/multiproducto/obtenersusnrolinea", p -> suscripciones("numeroLinea", p.txt("nroLinea"), true));
        StandInServer.ruta("POST", "/multiproducto/obtenersusnrocontrato", p -> suscripciones("numeroContrato", p.txt("nroContrato"), false));
        StandInServer.ruta("POST", "/multiproducto/enviarsolicitudmultiproducto", Multiproducto::enviarSolicitud);
    }

    /** PDAHabilitado of the subscriptions of a line (their id as suscripcion_id) or of a contract (suscripcionId). */
    static JsonElement suscripciones(String campo, String valor, boolean porLinea) {
        JsonArray l = new JsonArray();
        for (JsonElement e : StandInServer.lista("suscripciones")) {
            JsonObject s = e.getAsJsonObject();
            if (!StandInServer.mismo(StandInServer.txt(s, campo), valor)) continue;
            JsonObject r = StandInServer.obj("numeroLinea", s.get("numeroLinea"), porLinea ? "suscripcion_id" : "suscripcionId", s.get("suscripcionId"));
            r.add(porLinea ? "nroCuenta" : "numeroContrato", s.get("numeroContrato"));
            r.add(porLinea ? "estadoLinea" : "estado", s.get("estado"));
            l.add(r);
        }
        return StandInServer.obj("status", 200, "lista", l, "totalDatos", l.size());
    }

    /** Refused (400, messages) unless the PDV may use the back office, the customer and birth date (yyyy/MM/dd) match,
     * the option exists, its subscription is sent when it needs one and is the customer's, and the phone is complete. */
    static JsonElement enviarSolicitud(StandInServer.Pedido p) {
        String doc = p.txt("identificacion"), susc = p.txt("suscripcionId"), tipoMedio = p.txt("tipoMedioContacto");
        JsonObject opcion = null, s = Activacion.buscar("suscripciones", "suscripcionId", susc);
        for (String lista : new String[]{"alta", "migra", "porta"}) {
            for (JsonElement e : StandInServer.estado.getAsJsonObject("menuMultiproducto").getAsJsonArray(lista)) {
                if (StandInServer.mismo(StandInServer.txt(e.getAsJsonObject().getAsJsonObject("opcion"), "opcionId"), p.txt("opcionId"))) opcion = e.getAsJsonObject();
            }
        }
        String fecha = p.txt("fechaNacimiento") == null ? null : p.txt("fechaNacimiento").replaceAll("(\\d{4})/(\\d\\d)/(\\d\\d)", "$3/$2/$1");
        String error = null;
        if (!habilitado(p.txt("codigoActivador"))) {
            error = "El PDV " + p.txt("codigoActivador") + " no está habilitado para Back office";
        }
        if (error == null) error = Activacion.errorCliente(Activacion.cliente(doc, p.txt("tipoIdentificacion")), doc, fecha);
        if (error == null && opcion == null) error = "Opción inválida: " + p.txt("opcionId");
        String descripcion = error == null ? StandInServer.txt(opcion.getAsJsonObject("opcion"), "descripcion") : null;
        if (error == null && susc == null && opcion.get("requiereSuscripcion").getAsBoolean()) error = "La opción " + descripcion + " requiere una suscripción";
        if (error == null && susc != null && (s == null || !StandInServer.mismo(StandInServer.txt(s, "documento"), doc))) {
            error = "La suscripción " + susc + " no es del cliente";
        }
        String telefono = "TELEFONOEXTRANJERO".equals(tipoMedio) ? p.txt("codigoPais") + p.txt("codigoArea") + p.txt("numero") : p.txt("ddn") + p.txt("numero");
        if (error == null && (tipoMedio == null || !tipoMedio.startsWith("TELEFONO") || !telefono.matches("\\d{7,15}"))) error = "Teléfono de contacto inválido";
        if (error != null) {
            p.estado = 400;
            JsonArray m = new JsonArray();
            m.add(error);
            return StandInServer.obj("status", "BAD_REQUEST", "messages", m);
        }
        JsonArray solicitudes = Activacion.lista("solicitudesMultiproducto");
        JsonObject nueva = p.cuerpo.deepCopy();
        nueva.addProperty("numero", solicitudes.size() + 1);
        solicitudes.add(nueva);
        return StandInServer.obj("status", "OK", "mensaje", "Solicitud N° " + solicitudes.size() + " registrada: " + descripcion
                + (susc == null ? "" : ", suscripción " + susc));
    }

    static boolean habilitado(String codigo) {
        for (JsonElement e : StandInServer.lista("backOfficeHabilitados")) {
            if (StandInServer.mismo(e.getAsString(), codigo)) return true;
        }
        return false;
    }
}
