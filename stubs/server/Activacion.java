// Stand-in for line activation, customer registration and contact verification: agents, contracts, cities, SIMs,
// plans, handsets and customers (with their phones and e-mails) from data/activacion.json.
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;

class Activacion {

    static int ultimoContacto = 1000;
    static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("d/M/uuuu").withResolverStyle(ResolverStyle.STRICT);

    static void rutas() {
        StandInServer.ruta("POST", "/ventas/activacion/listarplanes", Activacion::listarPlanes);
        StandInServer.ruta("POST", "/ventas/activacion/validaragente", p -> resultado(errorAgente(p.txt("agente")), "Agente válido"));
        StandInServer.ruta("POST", "/ventas/activacion/validarciudad", Activacion::validarCiudad);
        StandInServer.ruta("POST", "/ventas/altacliente/validarciudad", Activacion::validarCiudad);
        StandInServer.ruta("POST", "/ventas/activacion/validarcontrato", Activacion::validarContrato);
        StandInServer.ruta("POST", "/ventas/activacion/validardocumento", Activacion::validarDocumento);
        StandInServer.ruta("POST", "/preactivacion/validardocumento/{numero}", Activacion::validarDocumento);
        StandInServer.ruta("POST", "/ventas/activacion/validarsim", p -> resultado(errorSim(p.txt("sim")), "SIM validada exitosamente"));
        StandInServer.ruta("POST", "/ventas/activacion/validarserie", Activacion::validarSerie);
        StandInServer.ruta("POST", "/ventas/activacion/activarplan", Activacion::activarPlan);
        StandInServer.ruta("POST", "/ventas/altacliente/procesarAlta", Activacion::procesarAlta);
        StandInServer.ruta("POST", "/verifiacion-contacto/consultar-configuracion", Activacion::configuracion);
        StandInServer.ruta("POST", "/verifiacion-contacto/listar", Activacion::listarContactos);
        StandInServer.ruta("POST", "/verifiacion-contacto/verificar", Activacion::verificar);
    }

    // ---- handlers ----

    /** Regular plans of the cycle; with a handset serial, the smart plans of the cycle for that handset. */
    static JsonElement listarPlanes(StandInServer.Pedido p) {
        String serie = p.txt("serieterminal");
        boolean smart = serie != null && !serie.isEmpty();
        if (smart && errorSerie(serie) != null) return StandInServer.ws("-1", errorSerie(serie), null);
        JsonArray planes = new JsonArray();
        for (JsonElement e : StandInServer.lista("planes")) {
            JsonObject plan = e.getAsJsonObject();
            if (plan.get("ciclo").getAsString().equals(p.txt("codigoCiclo")) && esSmart(plan) == smart) {
                planes.add(StandInServer.obj("codigoPlan", plan.get("codigoPlan"), "descripcion", plan.get("descripcion")));
            }
        }
        if (planes.isEmpty()) return StandInServer.ws("-1", "No hay planes para el ciclo " + p.txt("codigoCiclo"), null);
        return StandInServer.ws("0", "OK", planes);
    }

    /** AF sends "ciudad", the registration "codciudad", portability "codCiudad". */
    static JsonElement validarCiudad(StandInServer.Pedido p) {
        String codigo = p.txt("ciudad") != null ? p.txt("ciudad") : p.txt("codciudad") != null ? p.txt("codciudad") : p.txt("codCiudad");
        JsonObject ciudad = buscar("ciudades", "codigo", codigo);
        if (ciudad == null) return StandInServer.ws("-1", "La ciudad " + codigo + " no existe", null);
        return StandInServer.ws("0", "Ciudad " + StandInServer.txt(ciudad, "descripcion") + " codDepa " + StandInServer.txt(ciudad, "codDepa"), null);
    }

    /** info: the contract's user code (codusua of the smart check). */
    static JsonElement validarContrato(StandInServer.Pedido p) {
        String error = errorContrato(p.txt("contrato"), p.txt("agente"), p.txt("codclco"));
        if (error != null) return StandInServer.ws("-1", error, null);
        return StandInServer.ws("0", "Contrato válido", buscar("contratos", "numero", p.txt("contrato")).get("codigoUsuario"));
    }

    /** info: the customer's address; object: the customer id. */
    static JsonElement validarDocumento(StandInServer.Pedido p) {
        JsonObject c = cliente(p.txt("documento"), p.txt("tipoDocumento"));
        String error = errorCliente(c, p.txt("documento"), p.txt("fechaNacimiento"));
        if (error != null) return StandInServer.ws("-1", error, null);
        JsonObject r = StandInServer.ws("0", "Documento validado exitosamente", c.get("direccion"));
        r.add("object", c.get("clienteId"));
        return r;
    }

    static JsonElement validarSerie(StandInServer.Pedido p) {
        String codusua = p.txt("codusua");
        if (codusua == null || buscar("contratos", "codigoUsuario", codusua) == null) return StandInServer.ws("-1", "Usuario de contrato inválido", null);
        return resultado(errorSerie(p.txt("serieterminal")), "Terminal habilitado para planes smart");
    }

    /** Checks every datum again, then uses up the SIM and records the new line. */
    static JsonElement activarPlan(StandInServer.Pedido p) {
        String ciclo = p.txt("codigoCiclo"), serie = p.txt("serieterminal");
        boolean smart = serie != null && !serie.equals("0") && !serie.isEmpty();
        JsonObject c = cliente(p.txt("documento"), p.txt("tipoDocumento"));
        JsonObject plan = buscar("planes", "codigoPlan", p.txt("codigoPlan"));
        String error = errorAgente(p.txt("agente"));
        if (error == null) error = errorContrato(p.txt("contrato"), p.txt("agente"), ciclo);
        if (error == null && buscar("ciudades", "codigo", p.txt("ciudad")) == null) error = "La ciudad " + p.txt("ciudad") + " no existe";
        if (error == null) error = errorCliente(c, p.txt("documento"), p.txt("fechaNacimiento"));
        if (error == null && (plan == null || !plan.get("ciclo").getAsString().equals(ciclo) || esSmart(plan) != smart)) error = "Plan inválido";
        if (error == null && smart) error = errorSerie(serie);
        if (error == null) error = errorSim(p.txt("sim"));
        if (error == null && c.get("requiereVerificacion").getAsBoolean() && (vacio(p.txt("nroContacto")) || vacio(p.txt("email")))) {
            error = "Debe indicar un teléfono y un correo de contacto";
        }
        if (error != null) return StandInServer.ws("-1", error, null);
        JsonArray activaciones = lista("activaciones");
        String linea = String.format("0991%06d", activaciones.size() + 1);
        usarSim(p.txt("sim"), linea);
        activaciones.add(StandInServer.obj("linea", linea, "sim", p.txt("sim"), "clienteId", c.get("clienteId"), "codigoPlan", p.txt("codigoPlan"),
                "agente", p.txt("agente"), "contrato", p.txt("contrato"), "telefono", p.txt("ddn") + p.txt("nroContacto"), "email", p.txt("email")));
        return StandInServer.ws("0", "Activación realizada exitosamente, línea " + linea, null);
    }

    /** Creates the customer with its contact phone (and e-mail, when given), both not verified yet. */
    static JsonElement procesarAlta(StandInServer.Pedido p) {
        String documento = p.txt("documento"), tipo = p.txt("tipoDocumento"), tipoMedio = p.txt("tipoMedioContacto");
        String error = null;
        if (vacio(p.txt("nombres")) || vacio(p.txt("apellidos")) || vacio(documento) || vacio(p.txt("direccion"))) error = "Faltan datos del cliente";
        else if (!"CI".equals(tipo) && !"DOCEX".equals(tipo)) error = "Tipo de documento inválido";
        else if (cliente(documento, tipo) != null) error = "El cliente con documento " + documento + " ya existe";
        else if (fecha(p.txt("fechanaci")) == null) error = "Fecha de nacimiento inválida: " + p.txt("fechanaci");
        else if (buscar("ciudades", "codigo", p.txt("codciudad")) == null) error = "La ciudad " + p.txt("codciudad") + " no existe";
        else if (vacio(p.txt("nrocontacto")) || tipoMedio == null || !tipoMedio.startsWith("TELEFONO")) error = "Medio de contacto inválido";
        else if (!vacio(p.txt("email")) && !p.txt("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) error = "Correo inválido";
        if (error != null) return StandInServer.ws("-1", error, null);
        JsonArray clientes = lista("clientes");
        String id = "C" + (9000 + clientes.size());
        JsonObject caract = "TELEFONOEXTRANJERO".equals(tipoMedio)
                ? StandInServer.obj("codigoPais", p.txt("codigoPais"), "codigoArea", p.txt("codigoArea"), "numero", p.txt("nrocontacto"))
                : StandInServer.obj("ddn", p.txt("ddn"), "numero", p.txt("nrocontacto"));
        JsonArray contactos = new JsonArray();
        contactos.add(contacto(tipoMedio, "TELEFONO", caract));
        if (!vacio(p.txt("email"))) contactos.add(contacto("EMAIL", "CORREO", StandInServer.obj("correo", p.txt("email"))));
        clientes.add(StandInServer.obj("clienteId", id, "tipoDocumento", tipo, "documento", documento, "fechaNacimiento", p.txt("fechanaci"),
                "nombres", p.txt("nombres"), "apellidos", p.txt("apellidos"), "sexo", p.txt("sexo"), "codCiudad", p.txt("codciudad"),
                "direccion", p.txt("direccion"), "requiereVerificacion", true, "contactos", contactos));
        return StandInServer.ws("0", "Alta de cliente procesada exitosamente", null);
    }

    /** Bare ConsultarConfiguracion: verification required as the customer says; contacts already verified when it has
     * a verified phone and a verified e-mail. */
    static JsonElement configuracion(StandInServer.Pedido p) {
        JsonObject c = buscar("clientes", "clienteId", p.txt("clienteId"));
        if (c == null) return StandInServer.obj("error", "Cliente inexistente");
        return StandInServer.obj("requiereVerificacion", c.get("requiereVerificacion"),
                "esMcVerificado", !contactos(c, "TELEFONO", true).isEmpty() && !contactos(c, "CORREO", true).isEmpty());
    }

    /** PDAHabilitado: the customer's phones or e-mails; only the verified ones when esMcVerificado. */
    static JsonElement listarContactos(StandInServer.Pedido p) {
        JsonObject c = buscar("clientes", "clienteId", p.txt("clienteId"));
        if (c == null) return StandInServer.obj("status", 404, "error", "Cliente inexistente");
        JsonArray l = contactos(c, p.txt("clase"), "true".equals(p.txt("esMcVerificado")));
        return StandInServer.obj("status", 200, "lista", l, "totalDatos", l.size());
    }

    /** Marks the phone (ddn+number as sent) and the e-mail verified, adding them to the customer when new. */
    static JsonElement verificar(StandInServer.Pedido p) {
        JsonObject c = buscar("clientes", "clienteId", p.txt("clienteId"));
        String telefono = p.txt("telefono"), correo = p.txt("correo");
        if (c == null) return StandInServer.obj("estado", "ERROR", "mensaje", "Cliente inexistente");
        if (telefono == null || !telefono.matches("\\d{7,14}")) return StandInServer.obj("estado", "ERROR", "mensaje", "Teléfono inválido: " + telefono);
        if (correo == null || !correo.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return StandInServer.obj("estado", "ERROR", "mensaje", "Correo inválido: " + correo);
        JsonObject tel = null, mail = null;
        for (JsonElement e : c.getAsJsonArray("contactos")) {
            JsonObject m = e.getAsJsonObject(), k = m.getAsJsonObject("caracteristicas");
            if (telefono.equals(texto(k, "ddn") + texto(k, "numero")) || telefono.equals(texto(k, "codigoPais") + texto(k, "codigoArea") + texto(k, "numero"))) tel = m;
            if (correo.equalsIgnoreCase(texto(k, "correo"))) mail = m;
        }
        if (tel == null) {
            int n = telefono.length() - 6;
            c.getAsJsonArray("contactos").add(tel = contacto("TELEFONOCELULAR", "TELEFONO",
                    StandInServer.obj("ddn", telefono.substring(0, n), "numero", telefono.substring(n))));
        }
        if (mail == null) c.getAsJsonArray("contactos").add(mail = contacto("EMAIL", "CORREO", StandInServer.obj("correo", correo)));
        tel.addProperty("estado", "VERIF");
        mail.addProperty("estado", "VERIF");
        return StandInServer.obj("estado", "OK", "mensaje", "Se verificaron el teléfono " + telefono + " y el correo " + correo);
    }

    // ---- checks shared by the activation screens (also home activation and SIM change): null when accepted ----

    static String errorAgente(String codigo) {
        JsonObject a = buscar("agentes", "codigo", codigo);
        if (a == null) return "El agente " + codigo + " no existe";
        return a.get("activo").getAsBoolean() ? null : "El agente " + codigo + " está inactivo";
    }

    /** ciclo may be null (not checked). */
    static String errorContrato(String numero, String agente, String ciclo) {
        JsonObject c = buscar("contratos", "numero", numero);
        if (c == null) return "El contrato " + numero + " no existe";
        if (!StandInServer.mismo(StandInServer.txt(c, "agente"), agente)) return "El contrato " + numero + " no corresponde al agente " + agente;
        if (ciclo != null && !ciclo.equals(StandInServer.txt(c, "ciclo"))) return "El contrato " + numero + " no corresponde al tipo de plan " + ciclo;
        return null;
    }

    static String errorCliente(JsonObject c, String documento, String fechaNacimiento) {
        LocalDate fecha = fecha(fechaNacimiento);
        if (fecha == null) return "Fecha de nacimiento inválida: " + fechaNacimiento;
        if (c == null) return "El documento " + documento + " no está registrado";
        return fecha.equals(fecha(StandInServer.txt(c, "fechaNacimiento"))) ? null : "La fecha de nacimiento no corresponde al documento " + documento;
    }

    /** A SIM is listed in "sims" with its state, or else available when it lies in one of the "lotesSim" ranges and no
     * line of "lineasSim" (SIM change) uses it. */
    static String errorSim(String serie) {
        if (serie == null || !serie.matches("\\d{13,20}")) return "Número de SIM inválido: " + serie;
        if (buscar("lineasSim", "sim", serie) != null) return "La SIM " + serie + " ya está en uso";
        JsonObject s = buscar("sims", "serie", serie);
        if (s != null) return "DISPONIBLE".equals(StandInServer.txt(s, "estado")) ? null : "La SIM " + serie + " no está disponible (" + StandInServer.txt(s, "estado") + ")";
        for (JsonElement e : StandInServer.lista("lotesSim")) {
            JsonObject lote = e.getAsJsonObject();
            if (serie.length() == StandInServer.txt(lote, "desde").length() && serie.compareTo(StandInServer.txt(lote, "desde")) >= 0
                    && serie.compareTo(StandInServer.txt(lote, "hasta")) <= 0) return null;
        }
        return "La SIM " + serie + " no existe";
    }

    static void usarSim(String serie, String linea) {
        JsonObject s = buscar("sims", "serie", serie);
        if (s == null) lista("sims").add(s = StandInServer.obj("serie", serie));
        s.addProperty("estado", "ACTIVADA");
        s.addProperty("linea", linea);
    }

    static String errorSerie(String serie) {
        JsonObject t = buscar("terminales", "serie", serie);
        if (t == null) return "El terminal " + serie + " no está registrado";
        return t.get("smart").getAsBoolean() ? null : "El terminal " + serie + " no admite planes smart";
    }

    // ---- state helpers ----

    static JsonObject cliente(String documento, String tipo) {
        for (JsonElement e : StandInServer.lista("clientes")) {
            JsonObject c = e.getAsJsonObject();
            if (StandInServer.mismo(StandInServer.txt(c, "documento"), documento) && (tipo == null || tipo.equals(StandInServer.txt(c, "tipoDocumento")))) return c;
        }
        return null;
    }

    static JsonArray contactos(JsonObject cliente, String clase, boolean soloVerificados) {
        JsonArray r = new JsonArray();
        for (JsonElement e : cliente.getAsJsonArray("contactos")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("claseMedioContacto").getAsString().equals(clase) && (!soloVerificados || "VERIF".equals(StandInServer.txt(m, "estado")))) r.add(m);
        }
        return r;
    }

    /** Contacts added while the server runs get ids from 1001 on (those in the data file stay below). */
    static JsonObject contacto(String tipo, String clase, JsonObject caracteristicas) {
        return StandInServer.obj("medioContactoId", ++ultimoContacto, "tipoMedioContacto", tipo, "claseMedioContacto", clase, "estado", "NOVER",
                "principal", "N", "caracteristicas", caracteristicas);
    }

    static JsonObject buscar(String lista, String campo, String valor) {
        for (JsonElement e : StandInServer.lista(lista)) {
            if (StandInServer.mismo(StandInServer.txt(e.getAsJsonObject(), campo), valor)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The named top-level array, created when missing. */
    static JsonArray lista(String nombre) {
        if (!StandInServer.estado.has(nombre)) StandInServer.estado.add(nombre, new JsonArray());
        return StandInServer.estado.getAsJsonArray(nombre);
    }

    static LocalDate fecha(String texto) {
        try {
            return LocalDate.parse(texto, FECHA);
        } catch (Exception e) {
            return null;
        }
    }

    static boolean esSmart(JsonObject plan) {
        return plan.has("smart") && plan.get("smart").getAsBoolean();
    }

    static boolean vacio(String s) {
        return s == null || s.isBlank();
    }

    static String texto(JsonObject o, String clave) {
        String t = StandInServer.txt(o, clave);
        return t == null ? "" : t;
    }

    static JsonObject resultado(String error, String mensaje) {
        return error == null ? StandInServer.ws("0", mensaje, null) : StandInServer.ws("-1", error, null);
    }
}
