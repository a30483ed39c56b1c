// Stand-in for the operator's server (the *.example hosts), for tests and local runs: java -cp <classes>:gson.jar StandInServer <keystore.p12> <password> <data dir>
// Each area of the app adds its paths in a class of its own beside this one (a static rutas() called from rutas() here)
// and its state in a JSON file of its own in data/: the files' top-level keys are merged, arrays under the same key joined.
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    static final long DURACION_TOKEN = 3600;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom AZAR = new SecureRandom();
    static final List<Ruta> RUTAS = new ArrayList<>();
    static final Map<String, Sesion> SESIONES = new ConcurrentHashMap<>();
    /** Paths the app calls without a bearer token: the sign-in and the face service (vendor HttpRequestHelper). */
    static final Set<String> SIN_TOKEN = Set.of("/oauth/token", "/api/faces", "/api/liveness");
    static JsonObject estado, inicial;

    interface Manejador { JsonElement atender(Pedido p) throws Exception; }

    record Ruta(String metodo, String plantilla, String[] segmentos, Manejador manejador) {}

    record Sesion(String usuario, long vence) {}

    /** One request as a handler sees it; a handler may change {@code estado} (HTTP status, default 200). */
    static class Pedido {
        String metodo, path, usuarioToken;
        Map<String, String> ruta = new HashMap<>(), query = new HashMap<>();
        JsonObject cuerpo = new JsonObject();
        byte[] datos;
        int estado = 200;
        /** Set by a handler that answers with bytes of type {@code tipo} (an image) instead of JSON. */
        byte[] binario;
        String tipo;

        String txt(String clave) { return StandInServer.txt(cuerpo, clave); }
    }

    public static void main(String[] args) throws Exception {
        estado = new JsonObject();
        try (var archivos = Files.list(Path.of(args[2]))) {
            for (Path f : archivos.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                JsonObject datos = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
                for (String k : datos.keySet()) {
                    if (estado.has(k) && estado.get(k).isJsonArray()) estado.getAsJsonArray(k).addAll(datos.getAsJsonArray(k));
                    else estado.add(k, datos.get(k));
                }
            }
        }
        inicial = estado.deepCopy();
        rutas();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) { ks.load(in, args[1].toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, args[1].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", StandInServer::despachar);
        server.start();
        System.out.println("StandInServer listening on https://127.0.0.1:443");
    }

    /** Tail of the path (after each file's own context prefix) → handler. {x} captures one segment. */
    static void rutas() {
        ruta("POST", "/oauth/token", StandInServer::token);
        ruta("GET", "/ventas/autenticacion/verificarpinunificado/{usuario}/{version}", StandInServer::verificarPinUnificado);
        ruta("POST", "/ventas/autenticacion/loginUnificado", StandInServer::loginUnificado);
        ruta("GET", "/catastro/obtenerusuario/{numero}", StandInServer::obtenerUsuario);
        ruta("POST", "/ventas/maxicarga/perfil", StandInServer::perfil);
        ruta("POST", "/ventas/autenticacion/pinunificado", StandInServer::pinUnificado);
        ruta("POST", "/ventas/autenticacion/verificarcodigo", StandInServer::verificarCodigo);
        ruta("POST", "/stand-in/restaurar", StandInServer::restaurar);
        Faces.rutas();
        Main.rutas();
        Maxicarga.rutas();
        CambioSim.rutas();
        Catalogo.rutas();
        Billetera.rutas();
        Activacion.rutas();
        Cedulas.rutas();
        Portabilidad.rutas();
        Hogar.rutas();
    }

    static void ruta(String metodo, String plantilla, Manejador m) {
        RUTAS.add(new Ruta(metodo, plantilla, plantilla.substring(1).split("/"), m));
    }

    // ---- handlers ----

    static JsonElement token(Pedido p) {
        System.out.println("token for username=" + p.query.get("username"));
        if (!"password".equals(p.query.get("grant_type"))) {
            return errorOauth(p, "unsupported_grant_type", "Tipo de autorizaci&oacute;n no soportado");
        }
        JsonObject u = usuario(p.query.getOrDefault("username", "").split("_")[0]);
        if (u == null || !coincide(p.query.get("password"), txt(u, "clave"))) {
            return errorOauth(p, "invalid_grant", "Usuario o clave inv&aacute;lidos");
        }
        String token = Long.toHexString(AZAR.nextLong()) + Long.toHexString(AZAR.nextLong());
        SESIONES.put(token, new Sesion(txt(u, "usuario"), System.currentTimeMillis() + DURACION_TOKEN * 1000));
        return obj("access_token", token, "token_type", "bearer", "expires_in", DURACION_TOKEN, "scope", "read write");
    }

    static JsonElement verificarPinUnificado(Pedido p) {
        JsonObject u = usuario(p.ruta.get("usuario"));
        if (u == null) return ws("-1", "Usuario no encontrado", null);
        return ws("0", String.valueOf(u.get("pinUnificado").getAsBoolean()), u.get("info"));
    }

    /** "-9999": signed in, but the PIN is not unified, so activations ask for the IVR login. */
    static JsonElement loginUnificado(Pedido p) {
        JsonObject u = usuario(p.txt("codUsua"));
        if (u == null || !coincide(p.txt("passUsua"), txt(u, "clave"))) return ws("-1", "Usuario o clave incorrectos", null);
        String telefono = p.txt("telefono");
        if (telefono != null && !telefono.isBlank()) u.addProperty("nroNotificacion", telefono.trim());
        boolean unificado = u.get("pinUnificado").getAsBoolean();
        return ws(unificado ? "0" : "-9999", "Inicio de sesión exitoso", u.get("info"));
    }

    static JsonElement obtenerUsuario(Pedido p) {
        String numero = p.ruta.get("numero");
        JsonObject propio = usuario(p.usuarioToken);
        boolean esPropio = propio != null && (esDeLinea(propio, numero) || mismo(txt(propio, "nroNotificacion"), numero));
        JsonObject u = esPropio ? propio : porLinea(numero);
        if (u == null) return obj("codigo", "-1", "mensaje", "No existe un usuario para el número " + numero);
        return obj("codigo", "0", "mensaje", "OK", "usuario", u.get("info"));
    }

    /** With pin: the signed-in line's own profile. Without pin: the profile of a destination line (VentaSaldo). */
    static JsonElement perfil(Pedido p) {
        String numero = p.txt("usuario"), pin = p.txt("pin");
        JsonObject u = porLinea(numero);
        if (pin != null) {
            if (u == null) return obj("codigo", "-1", "mensaje", "Usuario no encontrado");
            if (!coincide(pin, txt(u, "clave"))) return obj("codigo", "-1", "mensaje", "PIN incorrecto");
            if (!"S".equals(txt(u.getAsJsonObject("info"), "maxicarga")) || !u.has("perfil")) {
                return obj("codigo", "-2", "mensaje", "El usuario no está habilitado para Maxicarga");
            }
            return obj("codigo", "0", "mensaje", "OK", "perfil", u.get("perfil"));
        }
        if (u == null) {
            for (JsonElement e : lista("lineas")) {
                if (mismo(txt(e.getAsJsonObject(), "numero"), numero)) u = e.getAsJsonObject();
            }
        }
        if (u == null || !u.has("perfil")) return obj("codigo", "-1", "mensaje", "Línea no encontrada");
        return obj("codigo", "0", "mensaje", "OK", "perfil", u.get("perfil"));
    }

    static JsonElement pinUnificado(Pedido p) {
        JsonObject u = usuario(p.txt("usuario"));
        if (u == null) return ws("-1", "Usuario no encontrado", null);
        if (!coincide(p.txt("pinActual"), txt(u, "clave"))) return ws("-1", "El PIN actual es incorrecto", null);
        String nuevo = p.txt("pinNuevo");
        if (nuevo == null || !nuevo.matches("\\d{4,8}")) return ws("-1", "El PIN nuevo debe tener de 4 a 8 dígitos", null);
        u.addProperty("clave", nuevo);
        u.addProperty("pinIvr", nuevo);
        u.addProperty("pinUnificado", true);
        return ws("0", "PIN actualizado correctamente", u.get("info"));
    }

    static JsonElement verificarCodigo(Pedido p) {
        JsonObject u = usuario(p.txt("linea"));
        if (u == null) return ws("-1", "Línea no encontrada", null);
        String codigo = p.txt("codigo");
        if (codigo == null || !codigo.trim().equals(txt(u, "codigoSms"))) return ws("-2", "Código incorrecto o expirado", null);
        return ws("0", "Código verificado", null);
    }

    /** Not an app path: a test puts its signed-in user back as data/ holds it (the app can't undo a PIN unification). */
    static JsonElement restaurar(Pedido p) {
        JsonObject u = usuario(p.usuarioToken);
        for (JsonElement e : inicial.getAsJsonArray("usuarios")) {
            if (mismo(txt(e.getAsJsonObject(), "usuario"), p.usuarioToken)) {
                for (String k : e.getAsJsonObject().keySet()) u.add(k, e.getAsJsonObject().get(k).deepCopy());
            }
        }
        return ws("0", "Usuario restaurado", null);
    }

    // ---- state lookups ----

    static JsonArray lista(String nombre) {
        return estado.has(nombre) ? estado.getAsJsonArray(nombre) : new JsonArray();
    }

    static JsonObject usuario(String id) {
        for (JsonElement e : lista("usuarios")) {
            if (mismo(txt(e.getAsJsonObject(), "usuario"), id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The user whose login or line number is {@code numero}. */
    static JsonObject porLinea(String numero) {
        for (JsonElement e : lista("usuarios")) {
            if (esDeLinea(e.getAsJsonObject(), numero)) return e.getAsJsonObject();
        }
        return null;
    }

    static boolean esDeLinea(JsonObject u, String numero) {
        return mismo(txt(u, "usuario"), numero) || mismo(txt(u.getAsJsonObject("info"), "numero_linea"), numero);
    }

    /** Same code or number, ignoring leading zeros (the app sends lines as 0981… or 981…). */
    static boolean mismo(String a, String b) {
        return a != null && b != null && a.trim().replaceFirst("^0+(?=.)", "").equals(b.trim().replaceFirst("^0+(?=.)", ""));
    }

    /** A sent PIN/clave matches when equal as given or after Base64 decoding (the app Base64-encodes most pins). */
    static boolean coincide(String enviado, String guardado) {
        if (enviado == null || guardado == null) return false;
        if (enviado.equals(guardado)) return true;
        try {
            return guardado.equals(new String(Base64.getDecoder().decode(enviado.replaceAll("\\s", "")), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // ---- JSON helpers ----

    static String txt(JsonObject o, String clave) {
        JsonElement e = o == null ? null : o.get(clave);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** obj("a", 1, "b", "x", ...) → {"a":1,"b":"x"}; values may be strings, numbers, booleans or JsonElements. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? ((JsonElement) v).deepCopy() : GSON.toJsonTree(v));
        }
        return o;
    }

    /** RespuestaWs shape: {codigo, mensaje, info}. */
    static JsonObject ws(String codigo, String mensaje, JsonElement info) {
        JsonObject o = obj("codigo", codigo, "mensaje", mensaje);
        if (info != null) o.add("info", info.deepCopy());
        return o;
    }

    static JsonObject errorOauth(Pedido p, String error, String descripcion) {
        p.estado = 400;
        return obj("error", error, "error_description", descripcion);
    }

    // ---- dispatch ----

    static void despachar(HttpExchange ex) {
        int codigo = 500;
        JsonElement respuesta;
        Pedido p = new Pedido();
        try {
            p.metodo = ex.getRequestMethod();
            p.path = ex.getRequestURI().getPath();
            Ruta r = buscar(p);
            if (r == null) {
                codigo = 404;
                respuesta = obj("codigo", "-1", "mensaje", "Ruta no encontrada: " + p.path);
            } else if (!r.metodo().equals(p.metodo)) {
                codigo = 405;
                respuesta = obj("codigo", "-1", "mensaje", "Método no permitido: " + p.metodo);
            } else if (!SIN_TOKEN.contains(r.plantilla()) && (p.usuarioToken = usuarioDelToken(ex)) == null) {
                codigo = 401;
                respuesta = obj("error", "invalid_token", "error_description", "Token inválido o vencido");
            } else {
                leerQuery(p, ex.getRequestURI().getRawQuery());
                p.datos = ex.getRequestBody().readAllBytes();
                String cuerpo = new String(p.datos, StandardCharsets.UTF_8), tipo = ex.getRequestHeaders().getFirst("Content-Type");
                codigo = 400;
                // The sign-in sends a form (the face service's JSON comes labelled as a form too)
                if (r.plantilla().equals("/oauth/token")) leerQuery(p, cuerpo);
                else if (!cuerpo.isBlank() && (tipo == null || !tipo.startsWith("video/"))) p.cuerpo = JsonParser.parseString(cuerpo).getAsJsonObject();
                codigo = 500;
                synchronized (estado) {
                    respuesta = r.manejador().atender(p);
                }
                codigo = p.estado;
            }
        } catch (Exception e) {
            e.printStackTrace();
            respuesta = obj("codigo", "-1", "mensaje", (codigo == 400 ? "Pedido inválido: " : "Error del servidor: ") + e);
        }
        try {
            if (p.binario != null && codigo == 200) enviar(ex, codigo, p.binario, p.tipo);
            else enviar(ex, codigo, GSON.toJson(respuesta).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + codigo);
        }
    }

    /** The route whose template matches the most trailing segments of the path. */
    static Ruta buscar(Pedido p) {
        String[] seg = p.path.replaceAll("^/+|/+$", "").split("/+");
        Ruta mejor = null;
        for (Ruta r : RUTAS) {
            int n = r.segmentos().length, base = seg.length - n;
            if (base < 0 || (mejor != null && mejor.segmentos().length >= n)) continue;
            Map<String, String> vars = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < n && ok; i++) {
                String t = r.segmentos()[i];
                if (t.startsWith("{")) vars.put(t.substring(1, t.length() - 1), seg[base + i]);
                else ok = t.equalsIgnoreCase(seg[base + i]);
            }
            if (ok) {
                mejor = r;
                p.ruta = vars;
            }
        }
        return mejor;
    }

    static String usuarioDelToken(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "bearer ", 0, 7)) return null;
        Sesion s = SESIONES.get(auth.substring(7).trim());
        return s != null && s.vence() > System.currentTimeMillis() ? s.usuario() : null;
    }

    static void leerQuery(Pedido p, String query) {
        if (query == null) return;
        for (String par : query.split("&")) {
            int i = par.indexOf('=');
            String k = i < 0 ? par : par.substring(0, i), v = i < 0 ? "" : par.substring(i + 1);
            try {
                v = URLDecoder.decode(v.replace("+", "%2B"), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
            }
            p.query.put(k, v);
        }
    }

    static void enviar(HttpExchange ex, int codigo, byte[] b, String tipo) throws Exception {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codigo, b.length);
        ex.getResponseBody().write(b);
    }
}
