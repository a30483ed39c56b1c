// Stand-in for home activation (ActivacionHogarFragment): account and subscription types, combos, the customer's
// subscriptions, departments, partidos, streets, neighbourhoods, buildings, appointment slots and saved activations
// from data/hogar.json (customers, agents and contracts are those of Activacion).
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

class Hogar {

    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    static void rutas() {
        StandInServer.ruta("GET", "/preactivacion/obtenertiposcuentas/{nro}", p -> res("0", "OK", lista("hogarTiposCuenta")));
        StandInServer.ruta("POST", "/preactivacion/tipossuscripciones/{nro}", Hogar::tiposSuscripcion);
        StandInServer.ruta("POST", "/preactivacion/suscripcionesactivas/{nro}", Hogar::suscripcionesActivas);
        StandInServer.ruta("POST", "/preactivacion/listacombos/{nro}", Hogar::combos);
        StandInServer.ruta("POST", "/preactivacion/verificarcomboflow/{nro}", Hogar::verificarCombo);
        StandInServer.ruta("POST", "/preactivacion/validarcontrato", p -> Activacion.resultado(errorVenta(p.txt("agente"), p.txt("contrato")), "Contrato válido"));
        StandInServer.ruta("POST", "/preactivacion/requiere-firma", Hogar::requiereFirma);
        StandInServer.ruta("POST", "/preactivacion/datostiposuscripcion/{nro}", Hogar::datosTipoSuscripcion);
        StandInServer.ruta("POST", "/gisgeo/departamentos", p -> res("0", "OK", lista("departamentos")));
        StandInServer.ruta("POST", "/gisgeo/partidos", Hogar::partidos);
        StandInServer.ruta("POST", "/gisgeo/calles", Hogar::calles);
        StandInServer.ruta("POST", "/gisgeo/direcciongeografica", Hogar::direccionGeografica);
        StandInServer.ruta("POST", "/preactivacion/obtenergeolocalizacion", Hogar::geolocalizacion);
        StandInServer.ruta("POST", "/ventas/activacion/obtenerbarrio", Hogar::barrio);
        StandInServer.ruta("GET", "/preactivacion/obtener-estructura", p -> res("0", "OK", pda(lista("tiposEstructura"))));
        StandInServer.ruta("POST", "/preactivacion/obtener-edificio/listado", Hogar::edificios);
        StandInServer.ruta("POST", "/preactivacion/habilitar-fecha", Hogar::habilitarFecha);
        StandInServer.ruta("POST", "/gisgeo/obtenercita", Hogar::obtenerCita);
        StandInServer.ruta("POST", "/preactivacion/guardar/{nro}", Hogar::guardar);
    }

    // ---- what to activate ----

    static JsonElement tiposSuscripcion(StandInServer.Pedido p) {
        JsonArray r = new JsonArray();
        for (JsonElement e : lista("hogarTiposSuscripcion")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("cuenta").getAsString().equals(p.txt("especificacionId"))) r.add(StandInServer.obj("especificacionId", t.get("especificacionId"), "descripcion", t.get("descripcion")));
        }
        return r.isEmpty() ? res("-1", "Tipo de cuenta inexistente: " + p.txt("especificacionId"), null) : res("0", "OK", r);
    }

    static JsonElement suscripcionesActivas(StandInServer.Pedido p) {
        if (Activacion.buscar("clientes", "clienteId", p.txt("clienteId")) == null) return res("-1", "Cliente inexistente", null);
        JsonArray r = new JsonArray();
        for (JsonElement e : lista("hogarSuscripciones")) {
            JsonObject s = e.getAsJsonObject();
            if (p.txt("clienteId").equals(StandInServer.txt(s, "clienteId")) && s.get("especificacionId").getAsString().equals(p.txt("especificacionId"))) r.add(s);
        }
        return res("0", "OK", r);
    }

    /** The combos of the subscription type; for an existing subscription, all but its current one. */
    static JsonElement combos(StandInServer.Pedido p) {
        JsonObject s = Activacion.buscar("hogarSuscripciones", "suscripcionId", p.txt("suscripcionId"));
        JsonArray r = new JsonArray();
        for (JsonElement e : lista("hogarCombos")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("tipoSuscripcion").getAsString().equals(p.txt("especificacionId")) && (s == null || !c.get("nombre").equals(s.get("comboId")))) {
                r.add(StandInServer.obj("nombre", c.get("nombre"), "valor", c.get("valor")));
            }
        }
        return r.isEmpty() ? res("-1", "No hay combos para el tipo de suscripción " + p.txt("especificacionId"), null) : res("0", "OK", r);
    }

    static JsonElement verificarCombo(StandInServer.Pedido p) {
        JsonObject c = Activacion.buscar("hogarCombos", "nombre", p.txt("comboId"));
        return c == null ? res("-1", "Combo inexistente: " + p.txt("comboId"), null) : res("0", "OK", c.get("requiereCorreo"));
    }

    static String errorVenta(String agente, String contrato) {
        String error = Activacion.errorAgente(agente);
        return error != null ? error : Activacion.errorContrato(contrato, agente, "HOGAR");
    }

    /** "S" for a new installation of a subscription type that needs the customer's signature. */
    static JsonElement requiereFirma(StandInServer.Pedido p) {
        JsonObject t = Activacion.buscar("hogarTiposSuscripcion", "especificacionId", p.txt("especificacionId"));
        if (t == null) return res("-1", "Tipo de suscripción inexistente", null);
        boolean firma = t.get("requiereFirma").getAsBoolean() && !"S".equals(p.txt("cambioPlan"));
        return res("0", "OK", StandInServer.obj("descripcion", firma ? "S" : "N"));
    }

    static JsonElement datosTipoSuscripcion(StandInServer.Pedido p) {
        JsonObject t = Activacion.buscar("hogarTiposSuscripcion", "especificacionId", p.txt("especificacionId"));
        if (t == null) return res("-1", "Tipo de suscripción inexistente", null);
        JsonArray r = new JsonArray();
        r.add(StandInServer.obj("nombre", "TECNOLOGIA", "valor", t.get("tecnologia")));
        return res("0", "OK", r);
    }

    // ---- address ----

    static JsonElement partidos(StandInServer.Pedido p) {
        JsonObject d = Activacion.buscar("departamentos", "identification", p.txt("fatherIdentification"));
        if (d == null) return res("-1", "Departamento inexistente", null);
        JsonArray r = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("partidos")) r.add(StandInServer.obj("name", e));
        return res("0", "OK", r);
    }

    /** Streets of the department whose name holds the text (accents and case aside). */
    static JsonElement calles(StandInServer.Pedido p) {
        JsonArray r = new JsonArray();
        for (JsonElement e : lista("calles")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("stateOrProvince").getAsString().equals(p.txt("stateOrProvince")) && plano(c.get("name").getAsString()).contains(plano(p.txt("name")))) r.add(c);
        }
        return r.isEmpty() ? res("-1", "No se encontraron calles con el nombre " + p.txt("name"), null) : res("0", "OK", r);
    }

    /** The point of a house number: along the street from its start, when the number lies in one of its ranges. */
    static JsonElement direccionGeografica(StandInServer.Pedido p) {
        JsonObject c = null;
        for (JsonElement e : lista("calles")) {
            JsonObject k = e.getAsJsonObject();
            if (k.get("name").getAsString().equals(p.txt("streetName")) && k.get("locality").getAsString().equals(p.txt("locality"))) c = k;
        }
        if (c == null) return res("-1", "Calle inexistente: " + p.txt("streetName"), null);
        int nr;
        try {
            nr = Integer.parseInt(p.txt("streetNr"));
        } catch (NumberFormatException ex) {
            nr = -1;
        }
        boolean enRango = false;
        for (String lado : new String[]{"evenSides", "oddSides", "doubleParity"}) {
            for (JsonElement e : c.getAsJsonObject("numberRanges").getAsJsonArray(lado)) {
                int desde = e.getAsJsonObject().get("number").getAsInt(), hasta = e.getAsJsonObject().get("numberLast").getAsInt();
                enRango |= nr >= desde && nr <= hasta && (lado.equals("doubleParity") || nr % 2 == desde % 2);
            }
        }
        if (!enRango) return res("-1", "El número " + p.txt("streetNr") + " no existe en " + p.txt("streetName"), new JsonObject());
        JsonObject b = Activacion.buscar("barrios", "codigoBarrio", StandInServer.txt(c, "codigoBarrio"));
        JsonArray geometria = new JsonArray(), zonas = new JsonArray();
        geometria.add(StandInServer.obj("x", String.format(Locale.ROOT, "%.7f", c.get("longitud").getAsDouble() + nr * 1e-6),
                "y", String.format(Locale.ROOT, "%.7f", c.get("latitud").getAsDouble())));
        zonas.add(StandInServer.obj("type", "Barrios", "value", b.get("descripcion")));
        return res("0", "OK", StandInServer.obj("geographicLocation", StandInServer.obj("geometry", geometria), "locality", c.get("locality"),
                "zones", zonas, "streetName", c.get("name"), "streetNr", String.valueOf(nr),
                "beetweenStreet", StandInServer.obj("intersectionLeft", c.get("intersectionLeft"), "intersectionRight", c.get("intersectionRight"))));
    }

    /** The codes of the neighbourhood nearest the point, within about 2 km. */
    static JsonElement geolocalizacion(StandInServer.Pedido p) {
        JsonObject b = null;
        try {
            double lat = Double.parseDouble(p.txt("latitud")), lon = Double.parseDouble(p.txt("longitud")), mejor = 0.02;
            for (JsonElement e : lista("barrios")) {
                JsonObject k = e.getAsJsonObject();
                double d = Math.hypot(k.get("latitud").getAsDouble() - lat, k.get("longitud").getAsDouble() - lon);
                if (d < mejor) {
                    mejor = d;
                    b = k;
                }
            }
        } catch (RuntimeException ex) {
            return res("-1", "Coordenadas inválidas", null);
        }
        if (b == null) return res("-1", "Las coordenadas " + p.txt("latitud") + ", " + p.txt("longitud") + " están fuera de la zona de cobertura", null);
        return res("0", "OK", StandInServer.obj("codigo_departamento", b.get("codigoDepartamento"), "codigo_distrito", b.get("codigoCiudad"), "codigo_localidad", b.get("codigoBarrio")));
    }

    static JsonElement barrio(StandInServer.Pedido p) {
        JsonObject b = Activacion.buscar("barrios", "codigoBarrio", p.txt("codigoBarrio"));
        if (b == null || !b.get("codigoCiudad").getAsString().equals(p.txt("codigoCiudad"))) return StandInServer.obj("status", 404, "error", "Barrio inexistente");
        JsonArray l = new JsonArray();
        l.add(b);
        return pda(l);
    }

    /** Buildings or shopping centres of the type, in the neighbourhood, whose name holds the text. */
    static JsonElement edificios(StandInServer.Pedido p) {
        JsonArray r = new JsonArray();
        for (JsonElement e : lista("edificios")) {
            JsonObject k = e.getAsJsonObject();
            if (k.get("tipoEstructura").getAsString().equalsIgnoreCase(p.txt("tipoEstructura")) && k.get("codigoBarrio").getAsString().equals(p.txt("codigoBarrio"))
                    && plano(k.get("nombreEdificio").getAsString()).contains(plano(p.txt("nombreEdificio")))) r.add(k);
        }
        return res("0", "OK", pda(r));
    }

    // ---- appointment ----

    static LocalDate primeraFecha(JsonObject tipo) {
        return LocalDate.now().plusDays(tipo.get("diasEspera").getAsInt());
    }

    static JsonElement habilitarFecha(StandInServer.Pedido p) {
        JsonObject t = Activacion.buscar("hogarTiposSuscripcion", "especificacionId", p.txt("especificacionId"));
        if (t == null) return res("-1", "Tipo de suscripción inexistente", null);
        JsonObject f = StandInServer.obj("fechaAgendaInicio", primeraFecha(t) + " 08:00:00", "bloqueaFechaAgendamiento", t.get("bloqueaFecha"));
        return res("0", "OK", StandInServer.obj("descripcion", StandInServer.GSON.toJson(f)));
    }

    /** The free slots of the date, held under the reservation the request names (while it is open) or a new one. */
    static JsonElement obtenerCita(StandInServer.Pedido p) {
        JsonObject t = Activacion.buscar("hogarTiposSuscripcion", "especificacionId", p.txt("especificacionId"));
        LocalDate fecha;
        try {
            fecha = LocalDate.parse(p.txt("fechaComienzo"));
        } catch (RuntimeException ex) {
            return res("-1", "Fecha inválida: " + p.txt("fechaComienzo"), null);
        }
        if (t == null) return res("-1", "Tipo de suscripción inexistente", null);
        if (fecha.isBefore(primeraFecha(t))) return res("-1", "La fecha de cita debe ser a partir del " + primeraFecha(t).format(DMY), null);
        JsonArray opciones = new JsonArray(), ids = new JsonArray();
        JsonArray franjas = lista("franjasHorarias");
        for (int i = 0; i < franjas.size(); i++) {
            int id = Integer.parseInt(fecha.toString().replace("-", "")) * 10 + i;
            if (Activacion.buscar("citasReservadas", "opcionId", String.valueOf(id)) != null) continue;
            JsonObject f = franjas.get(i).getAsJsonObject();
            opciones.add(StandInServer.obj("opcionId", id, "fechaCita", fecha.toString(), "intervaloTiempo", f.get("intervalo"), "descripcionIntervaloTiempo", f.get("descripcion")));
            ids.add(id);
        }
        if (opciones.isEmpty()) return res("-1", "No hay horarios disponibles para el " + fecha.format(DMY), null);
        JsonObject reserva = Activacion.buscar("reservasHogar", "reservaId", p.txt("reservaId"));
        if (reserva == null || reserva.has("opcionId")) {
            lista("reservasHogar").add(reserva = StandInServer.obj("reservaId", 7001 + lista("reservasHogar").size()));
        }
        reserva.addProperty("clienteId", p.txt("clienteId"));
        reserva.add("opciones", ids);
        return res("0", "OK", StandInServer.obj("reservaId", reserva.get("reservaId"), "opcionesCita", opciones));
    }

    // ---- sending ----

    /** Checks the customer, sale, combo, place and slot, books the slot and keeps the activation; a new installation
     * becomes an active subscription of the customer, a plan change updates the existing one's combo. */
    static JsonElement guardar(StandInServer.Pedido p) {
        String fn = p.txt("fechaNacimiento");
        JsonObject c = Activacion.cliente(p.txt("documento"), p.txt("tipoDocumento"));
        String error = Activacion.errorCliente(c, p.txt("documento"), fn == null || fn.length() != 8 ? fn : fn.substring(0, 2) + "/" + fn.substring(2, 4) + "/" + fn.substring(4));
        JsonObject combo = Activacion.buscar("hogarCombos", "nombre", p.txt("codComboPlan"));
        JsonObject sus = Activacion.buscar("hogarSuscripciones", "suscripcionId", p.txt("suscripcionId"));
        JsonObject reserva = Activacion.buscar("reservasHogar", "reservaId", p.txt("reservaId"));
        boolean nueva = Activacion.vacio(p.txt("suscripcionId"));
        if (error == null) error = Activacion.errorAgente(p.txt("agente"));
        if (error == null && (combo == null || !combo.get("tipoSuscripcion").getAsString().equals(p.txt("especificacionId")))) error = "Combo inválido: " + p.txt("codComboPlan");
        if (error == null && combo.get("requiereCorreo").getAsBoolean() && Activacion.vacio(p.txt("correo"))) error = "El combo requiere un correo";
        if (error == null && !nueva && (sus == null || !sus.get("clienteId").equals(c.get("clienteId")))) error = "Suscripción inexistente: " + p.txt("suscripcionId");
        if (error == null && nueva) error = Activacion.errorContrato(p.txt("contrato"), p.txt("agente"), "HOGAR");
        if (error == null && nueva && Activacion.buscar("barrios", "codigoBarrio", p.txt("barrio")) == null) error = "Ubicación inválida";
        if (error == null && nueva && (Activacion.vacio(p.txt("nroContacto")) || Activacion.vacio(p.txt("nombreContacto1")))) error = "Faltan los datos de contacto";
        if (error == null && (reserva == null || reserva.has("opcionId") || !reserva.get("clienteId").equals(c.get("clienteId"))
                || !reserva.getAsJsonArray("opciones").contains(p.cuerpo.get("opcionId")))) error = "La reserva " + p.txt("reservaId") + " no es válida";
        if (error == null && Activacion.buscar("citasReservadas", "opcionId", p.txt("opcionId")) != null) error = "El horario elegido ya no está disponible";
        if (error != null) return StandInServer.ws("-1", error, null);
        reserva.add("opcionId", p.cuerpo.get("opcionId"));
        lista("citasReservadas").add(StandInServer.obj("opcionId", p.cuerpo.get("opcionId"), "reservaId", reserva.get("reservaId"), "fechaCita", p.cuerpo.get("fechaCita")));
        if (nueva) {
            JsonArray s = lista("hogarSuscripciones");
            s.add(sus = StandInServer.obj("suscripcionId", "S" + (5001 + s.size()), "contratoId", p.txt("contrato"), "clienteId", c.get("clienteId"),
                    "especificacionId", p.txt("especificacionId"), "codigoEstado", "PENDIENTE"));
        }
        sus.add("comboId", combo.get("nombre"));
        JsonObject guardada = p.cuerpo.deepCopy();
        guardada.addProperty("numero", p.ruta.get("nro"));
        lista("activacionesHogar").add(guardada);
        return StandInServer.ws("0", "Solicitud " + lista("activacionesHogar").size() + " registrada", null);
    }

    // ---- helpers ----

    /** RespuestaWs as the home activation reads it: {codigo, mensaje, object}. */
    static JsonObject res(String codigo, String mensaje, JsonElement object) {
        JsonObject o = StandInServer.obj("codigo", codigo, "mensaje", mensaje);
        if (object != null) o.add("object", object.deepCopy());
        return o;
    }

    /** PDAHabilitado: {status, lista, totalDatos}. */
    static JsonObject pda(JsonArray l) {
        return StandInServer.obj("status", 200, "lista", l, "totalDatos", l.size());
    }

    static JsonArray lista(String nombre) {
        return Activacion.lista(nombre);
    }

    static String plano(String s) {
        return s == null ? "" : java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase(Locale.ROOT).trim();
    }
}
