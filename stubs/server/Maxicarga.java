// Stand-in for the Maxicarga sales service: each seller's balance ("cuentaMaxicarga") and loan (perfil.infoMaxicarga.prestame),
// the destination lines' profiles and packs ("lineas"); sales lower the seller's balance, loans raise it and the debt.
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

class Maxicarga {

    static void rutas() {
        StandInServer.ruta("POST", "/ventas/maxicarga/transferencia", Maxicarga::transferencia);
        StandInServer.ruta("POST", "/ventas/maxicarga/transferenciaMasiva", Maxicarga::transferencia);
        StandInServer.ruta("GET", "/ventas/maxicarga/packs/{linea}", Maxicarga::packs);
        StandInServer.ruta("POST", "/ventas/maxicarga/comprarpacks", Maxicarga::comprarPacks);
        StandInServer.ruta("POST", "/ventas/maxicarga/saldo", Maxicarga::saldo);
        StandInServer.ruta("POST", "/ventas/maxicarga/prestamo", Maxicarga::prestamo);
    }

    static JsonObject respuesta(String codigo, String mensaje) {
        return StandInServer.obj("codigo", codigo, "mensaje", mensaje);
    }

    /** The signed-in seller named by the request's usuario and pin, or null (then {@code rechazo[0]} says why). */
    static JsonObject vendedor(StandInServer.Pedido p, JsonObject[] rechazo) {
        JsonObject u = StandInServer.porLinea(p.txt("usuario"));
        if (u == null || !StandInServer.mismo(StandInServer.txt(u, "usuario"), p.usuarioToken)) {
            rechazo[0] = respuesta("-1", "Usuario no autorizado");
        } else if (!StandInServer.coincide(p.txt("pin"), StandInServer.txt(u, "clave"))) {
            rechazo[0] = respuesta("-1", "PIN incorrecto");
        } else if (!u.has("cuentaMaxicarga")) {
            rechazo[0] = respuesta("-2", "El usuario no está habilitado para Maxicarga");
        } else {
            return u;
        }
        return null;
    }

    static JsonObject linea(String numero) {
        return Activacion.buscar("lineas", "numero", numero);
    }

    static String gs(long monto) {
        return "Gs. " + String.format(Locale.ROOT, "%,d", monto).replace(',', '.');
    }

    /** Lowers the seller's balance by monto, or returns the refusal when it is not enough. */
    static JsonObject cobrar(JsonObject vendedor, long monto) {
        JsonObject cuenta = vendedor.getAsJsonObject("cuentaMaxicarga");
        long saldo = cuenta.get("saldo").getAsLong();
        if (monto > saldo) return respuesta("-5", "Saldo insuficiente. Saldo disponible: " + gs(saldo));
        cuenta.addProperty("saldo", saldo - monto);
        return null;
    }

    /** Single and bulk sale: {usuario, pin, monto, tipoSaldo, lineaDestino}; SALDO needs a Maxicarga line, a unit one of its amounts. */
    static JsonElement transferencia(StandInServer.Pedido p) {
        JsonObject[] rechazo = new JsonObject[1];
        JsonObject u = vendedor(p, rechazo);
        if (u == null) return rechazo[0];
        String montoTxt = p.txt("monto"), tipo = p.txt("tipoSaldo");
        if (montoTxt == null || !montoTxt.matches("\\d{1,12}") || Long.parseLong(montoTxt) == 0) return respuesta("-3", "Monto inválido");
        long monto = Long.parseLong(montoTxt);
        JsonObject l = linea(p.txt("lineaDestino"));
        if (l == null) return respuesta("-4", "Línea de destino no encontrada");
        JsonObject perfil = l.getAsJsonObject("perfil");
        if ("SALDO".equals(tipo)) {
            if (!"S".equals(StandInServer.txt(perfil.getAsJsonObject("infoMaxicarga"), "esMaxicarga"))) {
                return respuesta("-4", "La línea de destino no es Maxicarga");
            }
        } else {
            boolean habilitado = false;
            JsonObject recargas = perfil.getAsJsonObject("infoRecargas");
            JsonArray tipos = recargas == null ? new JsonArray()
                    : recargas.getAsJsonObject("creditosValoresFijos").getAsJsonArray("tipoCredito");
            for (JsonElement t : tipos) {
                JsonObject tc = t.getAsJsonObject();
                if (!tc.get("unidad").getAsString().equals(tipo)) continue;
                for (JsonElement v : tc.getAsJsonObject("valores").getAsJsonArray("item")) {
                    habilitado |= v.getAsLong() == monto;
                }
            }
            if (!habilitado) return respuesta("-3", "Monto no habilitado para la línea de destino");
        }
        JsonObject sinSaldo = cobrar(u, monto);
        if (sinSaldo != null) return sinSaldo;
        return respuesta("0", "Venta de " + gs(monto) + " a la línea " + StandInServer.txt(l, "numero") + " realizada");
    }

    static JsonElement packs(StandInServer.Pedido p) {
        JsonObject l = linea(p.ruta.get("linea"));
        if (l == null) return respuesta("-1", "Línea no encontrada");
        if (!l.has("packs") || l.getAsJsonArray("packs").isEmpty()) {
            return StandInServer.obj("codigo", "-2", "mensaje", "No hay packs para esta línea", "items", new JsonArray());
        }
        return StandInServer.obj("codigo", "0", "mensaje", "OK", "items", l.get("packs"));
    }

    /** {lineaDestino, codigo, usuario (login), pin}: the pack's amount comes off the seller's balance. */
    static JsonElement comprarPacks(StandInServer.Pedido p) {
        JsonObject[] rechazo = new JsonObject[1];
        JsonObject u = vendedor(p, rechazo);
        if (u == null) return rechazo[0];
        JsonObject l = linea(p.txt("lineaDestino"));
        if (l == null) return respuesta("-1", "Línea no encontrada");
        JsonObject pack = null;
        for (JsonElement g : l.has("packs") ? l.getAsJsonArray("packs") : new JsonArray()) {
            for (JsonElement e : g.getAsJsonObject().getAsJsonArray("packs")) {
                if (e.getAsJsonObject().get("codigo").getAsString().equals(p.txt("codigo"))) pack = e.getAsJsonObject();
            }
        }
        if (pack == null) return respuesta("-3", "Pack no disponible para la línea");
        JsonObject sinSaldo = cobrar(u, pack.get("monto").getAsLong());
        if (sinSaldo != null) return sinSaldo;
        return respuesta("0", pack.get("descripcion").getAsString() + " activado en la línea " + StandInServer.txt(l, "numero"));
    }

    static JsonElement saldo(StandInServer.Pedido p) {
        JsonObject[] rechazo = new JsonObject[1];
        JsonObject u = vendedor(p, rechazo);
        if (u == null) return rechazo[0];
        JsonObject c = u.getAsJsonObject("cuentaMaxicarga");
        JsonArray bolsas = new JsonArray();
        bolsas.add(StandInServer.obj("codigo_Bolsa", "MCA", "cantidad", c.get("saldo").getAsLong() + ",00",
                "fecha_Vence", c.get("fecha_Vence"), "dias_Vigencia", c.get("dias_Vigencia"),
                "fecha_Act", LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))));
        JsonObject saldo = StandInServer.obj("codigo", "0", "respuesta", "OK",
                "numero_Linea", StandInServer.txt(u.getAsJsonObject("info"), "numero_linea"),
                "saldos", StandInServer.obj("bolsas", bolsas));
        JsonObject prestame = u.getAsJsonObject("perfil").getAsJsonObject("infoMaxicarga").getAsJsonObject("prestame");
        if (prestame != null) saldo.add("prestame", prestame.deepCopy());
        return StandInServer.obj("codigo", "0", "mensaje", "OK", "saldo", saldo);
    }

    /** {usuario, pin, monto}: one of the profile's loan amounts; raises the balance and the debt. */
    static JsonElement prestamo(StandInServer.Pedido p) {
        JsonObject[] rechazo = new JsonObject[1];
        JsonObject u = vendedor(p, rechazo);
        if (u == null) return rechazo[0];
        JsonObject prestame = u.getAsJsonObject("perfil").getAsJsonObject("infoMaxicarga").getAsJsonObject("prestame");
        if (prestame == null || !"S".equals(StandInServer.txt(prestame, "habilitado"))) {
            return respuesta("-2", "El usuario no está habilitado para préstamos");
        }
        String monto = p.txt("monto");
        boolean valido = false;
        for (JsonElement v : prestame.getAsJsonObject("valores").getAsJsonArray("item")) valido |= v.getAsString().equals(monto);
        if (!valido) return respuesta("-3", "Monto no habilitado para préstamo");
        long m = Long.parseLong(monto);
        JsonObject cuenta = u.getAsJsonObject("cuentaMaxicarga");
        cuenta.addProperty("saldo", cuenta.get("saldo").getAsLong() + m);
        prestame.addProperty("deuda_Prestame", String.valueOf(Long.parseLong(prestame.get("deuda_Prestame").getAsString()) + m));
        prestame.addProperty("fecha_Prestame", LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        return respuesta("0", "Préstamo de " + gs(m) + " acreditado");
    }
}
