// Stand-in for number portability: the operators and their lines, the PIN request (a PIN issued and kept per request
// number) and the portability request that must bring that PIN; combos in data/portabilidad.json.
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Portabilidad {

    static void rutas() {
        StandInServer.ruta("POST", "/ventas/portabilidad/listaroperadoras", p -> StandInServer.ws("0", "OK", StandInServer.lista("operadoras")));
        StandInServer.ruta("POST", "/ventas/portabilidad/validardocumento", p -> Activacion.resultado(errorDocumento(p.txt("documento")), "Documento validado exitosamente"));
        StandInServer.ruta("POST", "/ventas/portabilidad/validarsolicitudpin", p -> Activacion.resultado(errorNumero(p.txt("nroSolicitud")), "Número de solicitud válido"));
        StandInServer.ruta("POST", "/ventas/portabilidad/solicitarpin", Portabilidad::solicitarPin);
        StandInServer.ruta("POST", "/ventas/portabilidad/listarcombos", p -> StandInServer.ws("0", "OK", StandInServer.lista("combos")));
        StandInServer.ruta("POST", "/ventas/portabilidad/validarcontrato", p -> Activacion.resultado(errorContrato(p), "Contrato válido"));
        StandInServer.ruta("POST", "/ventas/portabilidad/validarsolicitudportacion",
                p -> Activacion.resultado(errorSolicitud(p.txt("nroSolicitud"), p.txt("fechaNacimiento").replaceAll("(\\d\\d)(\\d\\d)(\\d{4})", "$1/$2/$3")), "Solicitud válida"));
        StandInServer.ruta("POST", "/ventas/portabilidad/validarciudad", Activacion::validarCiudad);
        StandInServer.ruta("POST", "/ventas/portabilidad/solicitarportacion", Portabilidad::solicitarPortacion);
        Multiproducto.rutas();
    }

    /** {nroDocumento, numLineaPort, codPrestadora, numeroSolicitud}: a line of the chosen operator held by the document;
     * issues a new PIN for the request number (the SMS can't reach a line here, so the answer tells it). */
    static JsonElement solicitarPin(StandInServer.Pedido p) {
        String documento = p.txt("nroDocumento"), numero = p.txt("numeroSolicitud");
        JsonObject linea = Activacion.buscar("lineasOtrasOperadoras", "linea", p.txt("numLineaPort"));
        JsonObject s = Activacion.buscar("solicitudesPortabilidad", "numero", numero);
        String error = errorDocumento(documento);
        if (error == null) error = errorNumero(numero);
        if (error == null && linea == null) error = "La línea " + p.txt("numLineaPort") + " no es de otra operadora";
        if (error == null && !StandInServer.mismo(StandInServer.txt(linea, "codOperadora"), p.txt("codPrestadora"))) {
            error = "La línea " + p.txt("numLineaPort") + " no es de la operadora " + p.txt("codPrestadora");
        }
        if (error == null && !StandInServer.mismo(StandInServer.txt(linea, "documento"), documento)) error = "El documento no corresponde al titular de la línea";
        if (error == null && s != null && !StandInServer.mismo(StandInServer.txt(s, "linea"), StandInServer.txt(linea, "linea"))) {
            error = "La solicitud " + numero + " es de otra línea";
        }
        if (error != null) return StandInServer.ws("-1", error, null);
        if (s == null) Activacion.lista("solicitudesPortabilidad").add(s = StandInServer.obj("numero", numero, "linea", linea.get("linea")));
        String pin = String.format("%04d", StandInServer.AZAR.nextInt(10000));
        s.addProperty("documento", documento);
        s.addProperty("codOperadora", p.txt("codPrestadora"));
        s.addProperty("pin", pin);
        return StandInServer.ws("0", "PIN " + pin + " enviado por SMS a la línea " + StandInServer.txt(linea, "linea"), null);
    }

    /** Checks every datum again; the PIN must be the last one issued for the request, which is then kept as presented. */
    static JsonElement solicitarPortacion(StandInServer.Pedido p) {
        JsonObject s = Activacion.buscar("solicitudesPortabilidad", "numero", p.txt("numeroSolicitud"));
        String error = errorContrato(p);
        if (error == null) error = errorSolicitud(p.txt("numeroSolicitud"), p.txt("fechaNacimiento"));
        if (error == null && Activacion.buscar("ciudades", "codigo", p.txt("ciudad")) == null) error = "La ciudad " + p.txt("ciudad") + " no existe";
        if (error == null) error = Activacion.errorSim(p.txt("sim"));
        if (error == null && Activacion.buscar("combos", "comboId", p.txt("comboId")) == null) error = "Combo inválido";
        if (error == null && !StandInServer.txt(s, "pin").equals(p.txt("nroPin"))) error = "El PIN ingresado no es correcto";
        if (error != null) return StandInServer.ws("-1", error, null);
        Activacion.usarSim(p.txt("sim"), StandInServer.txt(s, "linea"));
        for (String k : new String[]{"contrato", "agente", "ciudad", "sim", "comboId"}) s.addProperty(k, p.txt(k));
        s.addProperty("estado", "PRESENTADA");
        return StandInServer.ws("0", "Solicitud de portabilidad " + p.txt("numeroSolicitud") + " presentada exitosamente para la línea " + StandInServer.txt(s, "linea"), null);
    }

    // ---- checks: null when accepted ----

    static String errorDocumento(String documento) {
        return Activacion.cliente(documento, null) == null ? "El documento " + documento + " no está registrado" : null;
    }

    /** A request number is 6 to 10 digits, and not one already presented. */
    static String errorNumero(String numero) {
        if (numero == null || !numero.matches("\\d{6,10}")) return "Número de solicitud inválido: " + numero;
        JsonObject s = Activacion.buscar("solicitudesPortabilidad", "numero", numero);
        return s != null && s.has("estado") ? "La solicitud " + numero + " ya fue presentada" : null;
    }

    /** A request with a PIN issued, not presented yet, of a customer born on that date (dd/MM/yyyy). */
    static String errorSolicitud(String numero, String fechaNacimiento) {
        String error = errorNumero(numero);
        JsonObject s = Activacion.buscar("solicitudesPortabilidad", "numero", numero);
        if (error == null && s == null) error = "La solicitud " + numero + " no tiene un PIN enviado";
        if (error == null) error = Activacion.errorCliente(Activacion.cliente(StandInServer.txt(s, "documento"), null), StandInServer.txt(s, "documento"), fechaNacimiento);
        return error;
    }

    /** The IVR PIN of the activator (password), then the agent and its contract. */
    static String errorContrato(StandInServer.Pedido p) {
        JsonObject u = Main.porCodigoIvr(p.txt("usuario"));
        if (u == null || !StandInServer.coincide(p.txt("password"), StandInServer.txt(u, "pinIvr"))) return "Código IVR o PIN incorrecto";
        String error = Activacion.errorAgente(p.txt("agente"));
        return error != null ? error : Activacion.errorContrato(p.txt("contrato"), p.txt("agente"), null);
    }
}
