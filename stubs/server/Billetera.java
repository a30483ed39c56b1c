// Stand-in paths of the wallet (Billetera): agents' balances and commissions, lines, transactions and service payments.
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

class Billetera {

    static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A refusal: answered as {codigo, mensaje}, the message the app shows. */
    static class Rechazo extends RuntimeException {
        final String codigo;

        Rechazo(String codigo, String mensaje) {
            super(mensaje);
            this.codigo = codigo;
        }
    }

    static void rutas() {
        ruta("pedircedula", p -> verificada(p, "pideCedula"));
        ruta("pedirpin", p -> verificada(p, "pidePin"));
        ruta("giro", p -> ok(giro(agente(p), p.txt("lineaOrigen"), p.txt("cedulaOrigen"), p.txt("lineaDestino"), p.txt("cedulaDestino"), p.txt("monto"), true)));
        ruta("retiro", p -> ok(retiro(agente(p), p.txt("lineaDestino"), p.txt("pinDestinatario"), p.txt("monto"), true)));
        ruta("deposito", Billetera::deposito);
        ruta("micuenta", Billetera::miCuenta);
        ruta("ultimastransacciones", Billetera::ultimasTransacciones);
        ruta("servicios", p -> {
            agente(p);
            return StandInServer.obj("codigo", "0", "mensaje", "OK", "servicios", estado().get("servicios"));
        });
        ruta("parametros", p -> {
            agente(p);
            return StandInServer.obj("codigo", "0", "mensaje", "OK", "parametros", formulario(p).get("parametros"));
        });
        ruta("resumen", Billetera::resumen);
        ruta("pagos", Billetera::pagos);
    }

    static void ruta(String nombre, StandInServer.Manejador m) {
        StandInServer.ruta("POST", "/ventas/serviciofinanciero/" + nombre, p -> {
            try {
                return m.atender(p);
            } catch (Rechazo r) {
                return StandInServer.obj("codigo", r.codigo, "mensaje", r.getMessage());
            }
        });
    }

    // ---- handlers ----

    /** mensaje "true"/"false": whether the line needs a cédula (pedircedula) or a PIN (pedirpin). */
    static JsonElement verificada(StandInServer.Pedido p, String regla) {
        agente(p);
        return StandInServer.ws("0", String.valueOf(linea(p.txt("lineaVerificar")).get(regla).getAsBoolean()), null);
    }

    static JsonElement deposito(StandInServer.Pedido p) {
        JsonObject ag = agente(p);
        JsonObject l = linea(p.txt("NUMERO_MOVIL"));
        long monto = monto(p.txt("MONTO"));
        mover(ag, l, monto, "Saldo insuficiente en su billetera para depositar Gs. " + gs(monto));
        String id = registrar(ag, "Depósito a la línea " + p.txt("NUMERO_MOVIL"), monto);
        return ok("Depósito realizado con éxito: Gs. " + gs(monto) + " a la línea " + p.txt("NUMERO_MOVIL") + ". Transacción N° " + id);
    }

    static JsonElement miCuenta(StandInServer.Pedido p) {
        JsonObject ag = agente(p);
        String punto = StandInServer.txt(ag, "punto");
        JsonObject envios = ag.getAsJsonObject("comisionEnvios"), facturas = ag.getAsJsonObject("comisionFactura");
        long porEnvios = envios.get("envios").getAsLong(), porRetiros = envios.get("retiros").getAsLong();
        JsonObject cuenta = StandInServer.obj("saldo", ag.get("saldo").getAsString(),
                "comisionEnvios", StandInServer.obj("total", (porEnvios + porRetiros) + ",00", "punto", punto,
                        "envios", porEnvios + ",00", "retiros", porRetiros + ",00"),
                "comisionEnviosAnteriores", ag.get("comisionEnviosAnteriores"),
                "comisionFactura", StandInServer.obj("facturas", facturas.get("facturas").getAsLong() + ",00", "punto", punto,
                        "cantidad", facturas.get("cantidad").getAsString()));
        return StandInServer.obj("codigo", "0", "mensaje", "OK", "miCuenta", cuenta);
    }

    /** The agent's last 20 transactions. */
    static JsonElement ultimasTransacciones(StandInServer.Pedido p) {
        JsonArray todas = agente(p).getAsJsonArray("transacciones"), ultimas = new JsonArray();
        for (int i = Math.max(0, todas.size() - 20); i < todas.size(); i++) ultimas.add(todas.get(i));
        return StandInServer.obj("codigo", "0", "mensaje", "OK", "miCuenta", StandInServer.obj("transacciones", ultimas));
    }

    /** The invoices the service's form values lead to: a customer's pending bills, or the transfer/withdrawal to make. */
    static JsonElement resumen(StandInServer.Pedido p) {
        agente(p);
        JsonObject form = formulario(p);
        JsonElement e = p.cuerpo.get("parametros");
        JsonArray parametros = e == null ? new JsonArray() : e.isJsonArray() ? e.getAsJsonArray() : JsonParser.parseString(e.getAsString()).getAsJsonArray();
        Map<String, String> v = valores(parametros);
        JsonArray facturas = new JsonArray();
        switch (StandInServer.txt(form, "operacion")) {
            case "factura": {
                String referencia = null;
                for (JsonElement x : parametros) {
                    if ("1".equals(StandInServer.txt(x.getAsJsonObject(), "completoPor")) && referencia == null) referencia = StandInServer.txt(x.getAsJsonObject(), "valor");
                }
                JsonObject c = cuenta(p.txt("idServicio"), referencia);
                for (JsonElement periodo : c.getAsJsonArray("pendientes")) {
                    String per = periodo.getAsString();
                    facturas.add(StandInServer.obj("detalle", p.txt("nombreServicio") + " - " + referencia + " (" + StandInServer.txt(c, "titular") + ") - Período " + per
                                    + ", vence " + YearMonth.parse(per).plusMonths(1).atDay(10) + " - Gs. " + gs(c.get("monto").getAsLong()),
                            "parametros", lista(obj("NRO_FACTURA", nroFactura(c, per)), obj("MONTO", c.get("monto").getAsString()))));
                }
                if (facturas.size() == 0) throw new Rechazo("-2", "No hay facturas pendientes para " + referencia);
                break;
            }
            case "giro":
                giro(null, v.get("88"), v.get("84"), v.get("80"), v.get("110"), v.get("81"), false);
                facturas.add(StandInServer.obj("detalle", "Giro de Gs. " + gs(monto(v.get("81"))) + " de la línea " + v.get("88") + " a la línea " + v.get("80"), "parametros", parametros));
                break;
            default:
                retiro(null, v.get("89"), v.get("91"), v.get("90"), false);
                facturas.add(StandInServer.obj("detalle", "Retiro de Gs. " + gs(monto(v.get("90"))) + " de la línea " + v.get("89"), "parametros", parametros));
        }
        return StandInServer.obj("codigo", "0", "mensaje", "OK", "facturas", facturas);
    }

    /** Pays one invoice of the summary; the answer carries the receipt. */
    static JsonElement pagos(StandInServer.Pedido p) {
        JsonObject ag = agente(p);
        JsonObject form = formulario(p), factura = p.cuerpo.getAsJsonObject("factura");
        Map<String, String> v = valores(factura == null || !factura.has("parametros") ? new JsonArray() : factura.getAsJsonArray("parametros"));
        String[] hecho;
        switch (StandInServer.txt(form, "operacion")) {
            case "factura": {
                String nro = v.get("NRO_FACTURA"), periodo = null;
                JsonObject c = null;
                for (JsonElement x : estado().getAsJsonArray("cuentas")) {
                    for (JsonElement per : x.getAsJsonObject().getAsJsonArray("pendientes")) {
                        if (p.txt("idServicio") != null && p.txt("idServicio").equals(StandInServer.txt(x.getAsJsonObject(), "idServicio"))
                                && nroFactura(x.getAsJsonObject(), per.getAsString()).equals(nro)) {
                            c = x.getAsJsonObject();
                            periodo = per.getAsString();
                        }
                    }
                }
                if (c == null) throw new Rechazo("-3", "La factura " + nro + " ya fue pagada o no existe");
                long monto = c.get("monto").getAsLong();
                mover(ag, null, monto, "Saldo insuficiente en su billetera para pagar Gs. " + gs(monto));
                JsonArray pendientes = c.getAsJsonArray("pendientes");
                pendientes.remove(new com.google.gson.JsonPrimitive(periodo));
                // Paying closes the period: the customer's next monthly invoice is issued.
                String ultimo = pendientes.isEmpty() ? periodo : pendientes.get(pendientes.size() - 1).getAsString();
                pendientes.add(YearMonth.parse(ultimo).plusMonths(1).toString());
                JsonObject cf = ag.getAsJsonObject("comisionFactura");
                cf.addProperty("facturas", cf.get("facturas").getAsLong() + tarifa("factura", monto));
                cf.addProperty("cantidad", cf.get("cantidad").getAsLong() + 1);
                String id = registrar(ag, "Pago " + p.txt("nombreServicio") + " factura " + nro, monto);
                hecho = new String[]{id, "Pago realizado con éxito: factura " + nro + ", Gs. " + gs(monto) + ". Transacción N° " + id};
                break;
            }
            case "giro":
                hecho = giro(ag, v.get("88"), v.get("84"), v.get("80"), v.get("110"), v.get("81"), true);
                break;
            default:
                hecho = retiro(ag, v.get("89"), v.get("91"), v.get("90"), true);
        }
        return StandInServer.obj("codigo", "0", "mensaje", "OK", "comprobante", StandInServer.obj("mensaje", hecho[1], "nroComprobante", hecho[0],
                "fechaHora", LocalDateTime.now().format(FECHA), "idServicio", p.txt("idServicio"), "status", "APROBADO"));
    }

    // ---- operations (checked, and done when hacer) → {transaction id, message} ----

    /** A transfer at the agent: the sender pays cash, the agent's wallet sends it to the receiving line. */
    static String[] giro(JsonObject ag, String origen, String cedulaOrigen, String destino, String cedulaDestino, String montoTxt, boolean hacer) {
        JsonObject lo = linea(origen), ld = linea(destino);
        cedula(lo, cedulaOrigen, "envía");
        cedula(ld, cedulaDestino, "recibe");
        long monto = monto(montoTxt);
        if (!hacer) return null;
        mover(ag, ld, monto, "Saldo insuficiente en su billetera para enviar Gs. " + gs(monto));
        JsonObject ce = ag.getAsJsonObject("comisionEnvios");
        ce.addProperty("envios", ce.get("envios").getAsLong() + tarifa("giroPorciento", monto));
        String id = registrar(ag, "Giro de " + origen + " a " + destino, monto);
        return new String[]{id, "Giro realizado con éxito: Gs. " + gs(monto) + " enviados a la línea " + destino + ". Transacción N° " + id};
    }

    /** A withdrawal: the line's wallet pays the agent's wallet, the agent hands out the cash. */
    static String[] retiro(JsonObject ag, String numero, String pin, String montoTxt, boolean hacer) {
        JsonObject l = linea(numero);
        long monto = monto(montoTxt);
        if (!hacer) return null;
        if (l.get("pidePin").getAsBoolean() && !StandInServer.txt(l, "pin").equals(pin == null ? null : pin.trim())) throw new Rechazo("-1", "PIN incorrecto");
        mover(l, ag, monto, "Saldo insuficiente en la línea " + numero + " para retirar Gs. " + gs(monto));
        JsonObject ce = ag.getAsJsonObject("comisionEnvios");
        ce.addProperty("retiros", ce.get("retiros").getAsLong() + tarifa("retiroPorciento", monto));
        String id = registrar(ag, "Retiro de la línea " + numero, monto);
        return new String[]{id, "Retiro realizado con éxito: Gs. " + gs(monto) + " de la línea " + numero + ". Transacción N° " + id};
    }

    // ---- state ----

    static JsonObject estado() {
        return StandInServer.estado.getAsJsonObject("billetera");
    }

    /** The signed-in wallet agent named by "usuario", with its PIN checked (a Base64 pin may arrive with its "\n" as "n"). */
    static JsonObject agente(StandInServer.Pedido p) {
        JsonObject u = StandInServer.porLinea(p.txt("usuario"));
        if (u == null || !u.has("billetera") || u != StandInServer.usuario(p.usuarioToken)) throw new Rechazo("-1", "Usuario no habilitado para Billetera");
        String pin = p.txt("pin"), clave = StandInServer.txt(u, "clave");
        if (!StandInServer.coincide(pin, clave) && !(pin != null && pin.endsWith("n") && StandInServer.coincide(pin.substring(0, pin.length() - 1), clave))) {
            throw new Rechazo("-1", "PIN incorrecto");
        }
        return u.getAsJsonObject("billetera");
    }

    static JsonObject linea(String numero) {
        for (JsonElement e : estado().getAsJsonArray("lineas")) {
            if (StandInServer.mismo(StandInServer.txt(e.getAsJsonObject(), "numero"), numero)) return e.getAsJsonObject();
        }
        throw new Rechazo("-1", "La línea " + numero + " no está registrada en Billetera");
    }

    static void cedula(JsonObject l, String cedula, String quien) {
        if (l.get("pideCedula").getAsBoolean() && (cedula == null || !cedula.trim().equals(StandInServer.txt(l, "cedula")))) {
            throw new Rechazo("-1", "La cédula de quien " + quien + " no corresponde a la línea " + StandInServer.txt(l, "numero"));
        }
    }

    static JsonObject formulario(StandInServer.Pedido p) {
        JsonObject f = estado().getAsJsonObject("formularios").getAsJsonObject(String.valueOf(p.txt("idServicio")));
        if (f == null) throw new Rechazo("-1", "Servicio no disponible");
        return f;
    }

    static JsonObject cuenta(String idServicio, String referencia) {
        for (JsonElement e : estado().getAsJsonArray("cuentas")) {
            JsonObject c = e.getAsJsonObject();
            if (StandInServer.txt(c, "idServicio").equals(idServicio) && StandInServer.mismo(StandInServer.txt(c, "referencia"), referencia)) return c;
        }
        throw new Rechazo("-2", "No hay facturas pendientes para " + referencia);
    }

    static String nroFactura(JsonObject c, String periodo) {
        return StandInServer.txt(c, "idServicio") + "-" + StandInServer.txt(c, "referencia") + "-" + periodo.replace("-", "");
    }

    /** Moves money between two holders of a "saldo" (null: outside the wallet), refusing when the payer has too little. */
    static void mover(JsonObject desde, JsonObject hacia, long monto, String sinSaldo) {
        if (desde != null) {
            if (desde.get("saldo").getAsLong() < monto) throw new Rechazo("-2", sinSaldo);
            desde.addProperty("saldo", desde.get("saldo").getAsLong() - monto);
        }
        if (hacia != null) hacia.addProperty("saldo", hacia.get("saldo").getAsLong() + monto);
    }

    static String registrar(JsonObject ag, String descripcion, long monto) {
        long id = estado().get("secuencia").getAsLong() + 1;
        estado().addProperty("secuencia", id);
        ag.getAsJsonArray("transacciones").add(StandInServer.obj("idTransaccion", String.valueOf(id), "fecha", LocalDateTime.now().format(FECHA),
                "descripcion", descripcion, "monto", String.valueOf(monto)));
        return String.valueOf(id);
    }

    static long tarifa(String nombre, long monto) {
        long t = estado().getAsJsonObject("tarifas").get(nombre).getAsLong();
        return nombre.endsWith("Porciento") ? monto * t / 100 : t;
    }

    static long monto(String m) {
        String s = m == null ? "" : m.trim().replace(".", "");
        if (!s.matches("\\d{1,12}") || Long.parseLong(s) == 0) throw new Rechazo("-1", "Monto inválido");
        return Long.parseLong(s);
    }

    /** Values of a parameter list, by idParametro and by codParametro. */
    static Map<String, String> valores(JsonArray parametros) {
        Map<String, String> v = new HashMap<>();
        for (JsonElement e : parametros) {
            JsonObject o = e.getAsJsonObject();
            for (String k : new String[]{"idParametro", "codParametro"}) {
                if (o.has(k)) v.put(StandInServer.txt(o, k), StandInServer.txt(o, "valor"));
            }
        }
        return v;
    }

    static JsonObject obj(String cod, String valor) {
        return StandInServer.obj("codParametro", cod, "etiqueta", cod, "valor", valor);
    }

    static JsonArray lista(JsonElement... e) {
        JsonArray a = new JsonArray();
        for (JsonElement x : e) a.add(x);
        return a;
    }

    static JsonObject ok(String[] hecho) {
        return ok(hecho[1]);
    }

    static JsonObject ok(String mensaje) {
        return StandInServer.ws("0", mensaje, null);
    }

    static String gs(long n) {
        return String.format(java.util.Locale.ROOT, "%,d", n).replace(',', '.');
    }
}
