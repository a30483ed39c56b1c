// Stand-in for the SIM change service: the change types and the lines with their SIMs ("lineasSim" in data/cambiosim.json);
// a change moves the line to a new SIM that Activacion.errorSim accepts (refused when a line already uses it).
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class CambioSim {

    static void rutas() {
        StandInServer.ruta("POST", "/ventas/activacion/listartiposcambio", CambioSim::listarTiposCambio);
        StandInServer.ruta("POST", "/ventas/activacion/cambiarsim", CambioSim::cambiarSim);
    }

    static JsonObject linea(String numero) {
        return Activacion.buscar("lineasSim", "linea", numero);
    }

    /** {usuario, telefono, lineaOrigen, ...} → RespuestaWs<List<Plan>>: the change types of the line's class. */
    static JsonElement listarTiposCambio(StandInServer.Pedido p) {
        JsonObject l = linea(p.txt("lineaOrigen"));
        if (l == null) return StandInServer.ws("-1", "La línea " + p.txt("lineaOrigen") + " no existe", null);
        JsonArray tipos = new JsonArray();
        for (JsonElement e : StandInServer.lista("tiposCambioSim")) {
            JsonObject t = e.getAsJsonObject();
            if (t.getAsJsonArray("clases").contains(l.get("clase"))) tipos.add(StandInServer.obj("codigoPlan", t.get("codigoPlan"), "descripcion", t.get("descripcion")));
        }
        return StandInServer.ws("0", "OK", tipos);
    }

    /** {lineaOrigen, codTipoCambio, sim, documento}: the holder's document, a type of the line's class and an available SIM. */
    static JsonElement cambiarSim(StandInServer.Pedido p) {
        JsonObject l = linea(p.txt("lineaOrigen"));
        String sim = p.txt("sim"), tipo = p.txt("codTipoCambio");
        if (l == null) return StandInServer.ws("-1", "La línea " + p.txt("lineaOrigen") + " no existe", null);
        if (!StandInServer.mismo(StandInServer.txt(l, "documento"), p.txt("documento"))) {
            return StandInServer.ws("-2", "El documento no corresponde al titular de la línea", null);
        }
        boolean tipoValido = false;
        for (JsonElement e : StandInServer.lista("tiposCambioSim")) {
            JsonObject t = e.getAsJsonObject();
            tipoValido |= StandInServer.txt(t, "codigoPlan").equals(tipo) && t.getAsJsonArray("clases").contains(l.get("clase"));
        }
        if (!tipoValido) return StandInServer.ws("-3", "Tipo de cambio inválido para la línea", null);
        String error = Activacion.errorSim(sim);
        if (error != null) return StandInServer.ws("-4", error, null);
        l.addProperty("sim", sim);
        l.addProperty("ultimoCambio", tipo);
        return StandInServer.ws("0", "Cambio de SIM realizado exitosamente", null);
    }
}
