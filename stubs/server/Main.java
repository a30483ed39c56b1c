// Stand-in paths of the main screen (MainActivity): IVR logins, SIM change permission, back office access, app registration.
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Main {

    static void rutas() {
        StandInServer.ruta("POST", "/ventas/activacion/login", p -> loginIvr(p, true));
        StandInServer.ruta("POST", "/ventas/altacliente/login", p -> loginIvr(p, false));
        StandInServer.ruta("POST", "/ventas/activacion/validarcambiosim", Main::validarCambioSim);
        StandInServer.ruta("POST", "/multiproducto/validacionpdv", Main::validacionPdv);
        StandInServer.ruta("POST", "/registro-app/registrar", Main::registrar);
    }

    /** {usuario: IVR code, pin: Base64} against the user's codigoivr and pinIvr; activations need an activador. */
    static JsonElement loginIvr(StandInServer.Pedido p, boolean activacion) {
        JsonObject u = porCodigoIvr(p.txt("usuario"));
        if (u == null || !StandInServer.coincide(p.txt("pin"), StandInServer.txt(u, "pinIvr"))) {
            return StandInServer.ws("-1", "Código IVR o PIN incorrecto", null);
        }
        if (activacion && !"S".equals(StandInServer.txt(u.getAsJsonObject("info"), "activador"))) {
            return StandInServer.ws("-2", "El PDV no está habilitado para activaciones", null);
        }
        return StandInServer.ws("0", "Ingreso realizado exitosamente", u.get("info"));
    }

    /** The PDAs of state "pdaCambioSim" for the IVR code; none: a 404 (status in the body, as the app reads). */
    static JsonElement validarCambioSim(StandInServer.Pedido p) {
        JsonArray lista = new JsonArray();
        for (JsonElement e : StandInServer.lista("pdaCambioSim")) {
            if (StandInServer.mismo(StandInServer.txt(e.getAsJsonObject(), "codigoivr"), p.txt("usuario"))) lista.add(e);
        }
        if (lista.isEmpty()) {
            p.estado = 404;
            return StandInServer.obj("status", 404, "error", "Not Found", "message", "El PDV no tiene PDA para Cambio de SIM");
        }
        return StandInServer.obj("status", 200, "lista", lista, "totalDatos", lista.size());
    }

    /** Enabled when state "backOfficeHabilitados" lists the PDV code. */
    static JsonElement validacionPdv(StandInServer.Pedido p) {
        boolean habilitado = false;
        for (JsonElement e : StandInServer.lista("backOfficeHabilitados")) {
            habilitado |= StandInServer.mismo(e.getAsString(), p.txt("codigoPDV"));
        }
        return StandInServer.obj("habilitado", habilitado);
    }

    /** Records {pdv, linea, versionApp, uuid, latitud, longitud} under "registrosApp", one per device and user. */
    static JsonElement registrar(StandInServer.Pedido p) {
        JsonArray registros = StandInServer.lista("registrosApp");
        StandInServer.estado.add("registrosApp", registros);
        JsonObject nuevo = p.cuerpo.deepCopy();
        nuevo.addProperty("usuario", p.usuarioToken);
        for (int i = 0; i < registros.size(); i++) {
            JsonObject r = registros.get(i).getAsJsonObject();
            if (StandInServer.mismo(StandInServer.txt(r, "uuid"), p.txt("uuid")) && StandInServer.mismo(StandInServer.txt(r, "usuario"), p.usuarioToken)) {
                registros.set(i, nuevo);
                System.out.println("registro-app actualizado " + StandInServer.GSON.toJson(nuevo));
                return StandInServer.obj("mensaje", "Registro actualizado");
            }
        }
        registros.add(nuevo);
        System.out.println("registro-app nuevo " + StandInServer.GSON.toJson(nuevo));
        return StandInServer.obj("mensaje", "Aplicación registrada");
    }

    static JsonObject porCodigoIvr(String codigo) {
        for (JsonElement e : StandInServer.lista("usuarios")) {
            if (StandInServer.mismo(StandInServer.txt(e.getAsJsonObject().getAsJsonObject("info"), "codigoivr"), codigo)) return e.getAsJsonObject();
        }
        return null;
    }
}
