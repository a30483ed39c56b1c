// Stand-in for the cédula upload and image review, and for the saved requests (Solicitudes SB) with their references:
// keeps what it receives in the state and answers from it and from the registry of persons ("kml").
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;

import javax.imageio.ImageIO;

class Cedulas {

    /** Smallest width of a front image the review accepts. */
    static final int ANCHO_MINIMO = 320;

    static void rutas() {
        StandInServer.ruta("POST", "/ventas/cedula/guardarCedula", Cedulas::guardarCedula);
        StandInServer.ruta("POST", "/ventas/cedula/consultarEstadoCedula", Cedulas::consultarEstadoCedula);
        StandInServer.ruta("POST", "/ventas/activacion/guardarformulario", Cedulas::guardarFormulario);
        StandInServer.ruta("POST", "/ventas/activacion/guardarreferencia", Cedulas::guardarReferencia);
        StandInServer.ruta("POST", "/ventas/activacion/listarreferencias", Cedulas::listarReferencias);
    }

    /** estado 0 saved, 1 not in the registry, 3/6 already held (another PDV / this one) with codigoEstado = its review;
     *  codigo 4 image damaged (hash or picture), 13 data to verify. */
    static JsonElement guardarCedula(StandInServer.Pedido p) throws Exception {
        String numero = p.txt("numeroCedula");
        if (!StandInServer.mismo(p.txt("codUsua"), p.usuarioToken) || numero == null || !numero.matches("\\d{5,9}")
                || !fecha(p.txt("fechaNacimiento")) || !fecha(p.txt("fechaExpiracion")) || !"M".equals(p.txt("sexo")) && !"F".equals(p.txt("sexo"))) {
            return StandInServer.obj("codigo", "13", "descripcion", "Error al guardar la cedula, favor verificar los datos enviados.");
        }
        if (!md5(p.txt("imagenFrente")).equals(p.txt("hashFrente")) || !md5(p.txt("imagenDorso")).equals(p.txt("hashDorso"))
                || imagen(p.txt("imagenFrente")) == null || imagen(p.txt("imagenDorso")) == null) {
            return StandInServer.obj("codigo", "4", "descripcion", "La imagen no se recibió correctamente");
        }
        if (persona(numero) == null) return StandInServer.obj("codigo", "0", "estado", "1", "descripcion", "Cédula no existe en KML");
        JsonObject c = cedula(numero);
        boolean mismaCaptura = c != null && p.txt("hashFrente").equals(StandInServer.txt(c, "hashFrente")) && p.txt("hashDorso").equals(StandInServer.txt(c, "hashDorso"));
        if (c != null && !mismaCaptura && !"3".equals(StandInServer.txt(c, "revision"))) {
            boolean propia = StandInServer.mismo(StandInServer.txt(c, "codUsua"), p.usuarioToken);
            return StandInServer.obj("codigo", "0", "estado", propia ? "6" : "3", "codigoEstado", StandInServer.txt(c, "revision"),
                    "keyParam", StandInServer.txt(c, "keyParam"), "imagen", StandInServer.txt(c, "imagen"), "descripcion", "Imagen ya existe");
        }
        if (!mismaCaptura) {
            if (c != null) StandInServer.lista("cedulasRecibidas").remove(c);
            String clave = Long.toHexString(StandInServer.AZAR.nextLong());
            c = StandInServer.obj("numeroCedula", numero, "codUsua", p.usuarioToken, "keyParam", clave, "imagen", "CED_" + numero + "_" + clave + ".jpg",
                    "hashFrente", p.txt("hashFrente"), "hashDorso", p.txt("hashDorso"), "anchoFrente", imagen(p.txt("imagenFrente")).getWidth(),
                    "fechaCreacion", p.txt("fechaCreacion"), "nombres", p.txt("nombres"), "apellidos", p.txt("apellidos"),
                    "fechaNacimiento", p.txt("fechaNacimiento"), "fechaExpiracion", p.txt("fechaExpiracion"), "sexo", p.txt("sexo"),
                    "nacionalidad", p.txt("nacionalidad"), "codigoNacionalidad", p.txt("codigoNacionalidad"), "revision", "1");
            StandInServer.lista("cedulasRecibidas").add(c);
        }
        return StandInServer.obj("codigo", "0", "estado", "0", "keyParam", StandInServer.txt(c, "keyParam"), "imagen", StandInServer.txt(c, "imagen"),
                "descripcion", "Cédula guardada");
    }

    /** The review of a held card: the first query decides it from the front image (2 accepted, 3 rejected); 10 when the
     *  card or its keyParam is unknown, so the app sends it again. */
    static JsonElement consultarEstadoCedula(StandInServer.Pedido p) {
        JsonObject c = cedula(p.txt("numeroCedula"));
        if (c == null || !StandInServer.txt(c, "keyParam").equals(String.valueOf(p.txt("keyParam")))) {
            return StandInServer.obj("codigo", "0", "estado", "10", "descripcion", "Cédula no encontrada");
        }
        if ("1".equals(StandInServer.txt(c, "revision"))) c.addProperty("revision", c.get("anchoFrente").getAsInt() >= ANCHO_MINIMO ? "2" : "3");
        return StandInServer.obj("codigo", "0", "estado", StandInServer.txt(c, "revision"), "keyParam", StandInServer.txt(c, "keyParam"),
                "imagen", StandInServer.txt(c, "imagen"));
    }

    /** A request of the signed-in user: the same one sent again gets its idFormulario back. */
    static JsonElement guardarFormulario(StandInServer.Pedido p) {
        String usuario = p.txt("usuario"), linea = p.txt("numLinea"), total = p.txt("totalRef");
        if (!StandInServer.mismo(usuario, p.usuarioToken)) return StandInServer.obj("codigo", "-1", "descripcion", "Usuario no autorizado");
        if (linea == null || !linea.matches("0?9\\d{8}") || p.txt("nroDocu") == null || p.txt("nroDocu").isBlank()
                || total == null || !total.matches("\\d+")) {
            return StandInServer.obj("codigo", "-1", "descripcion", "Datos del formulario incompletos");
        }
        for (JsonElement e : StandInServer.lista("formulariosSB")) {
            JsonObject f = e.getAsJsonObject();
            if (usuario.equals(StandInServer.txt(f, "usuario")) && linea.equals(StandInServer.txt(f, "numLinea"))
                    && String.valueOf(p.txt("fechaCreacion")).equals(StandInServer.txt(f, "fechaCreacion"))) {
                return StandInServer.obj("codigo", "0", "idFormulario", StandInServer.txt(f, "idFormulario"), "descripcion", "Formulario guardado");
            }
        }
        JsonObject f = p.cuerpo.deepCopy();
        f.addProperty("idFormulario", String.valueOf(1000 + StandInServer.lista("formulariosSB").size()));
        f.add("referencias", new JsonArray());
        StandInServer.lista("formulariosSB").add(f);
        return StandInServer.obj("codigo", "0", "idFormulario", StandInServer.txt(f, "idFormulario"), "descripcion", "Formulario guardado");
    }

    /** A reference of one of the user's requests, checked against the catalogue; errorKml when the request's document
     *  is not in the registry. */
    static JsonElement guardarReferencia(StandInServer.Pedido p) throws Exception {
        JsonObject f = null;
        for (JsonElement e : StandInServer.lista("formulariosSB")) {
            if (StandInServer.txt(e.getAsJsonObject(), "idFormulario").equals(String.valueOf(p.txt("idFormulario")))) f = e.getAsJsonObject();
        }
        if (f == null || !StandInServer.mismo(p.txt("usuario"), p.usuarioToken) || !StandInServer.mismo(StandInServer.txt(f, "usuario"), p.usuarioToken)) {
            return StandInServer.obj("codigo", "-1", "descripcion", "Formulario no encontrado", "errorKml", false);
        }
        String tipo = p.txt("codTipoRef");
        JsonObject ref = null;
        for (JsonElement e : StandInServer.lista("catalogoReferencias")) {
            JsonObject r = e.getAsJsonObject();
            if (StandInServer.txt(r, "codigo").equals(p.txt("codReferencia")) && StandInServer.txt(r, "codTipoRef").equals(String.valueOf(tipo))) ref = r;
        }
        boolean completa = "1".equals(tipo) ? p.txt("nombreReferenciado") != null && !p.txt("nombreReferenciado").isBlank()
                && p.txt("telefonoReferenciado") != null && p.txt("telefonoReferenciado").matches("\\d{6,10}")
                : md5(p.txt("imagen")).equals(p.txt("hashImagen")) && imagen(p.txt("imagen")) != null;
        if (ref == null || !completa) return StandInServer.obj("codigo", "-1", "descripcion", "Referencia inválida", "errorKml", false);
        JsonObject guardada = p.cuerpo.deepCopy();
        guardada.remove("imagen");
        f.getAsJsonArray("referencias").add(guardada);
        return StandInServer.obj("codigo", "0", "descripcion", "Referencia guardada", "errorKml", persona(StandInServer.txt(f, "nroDocu")) == null);
    }

    static JsonElement listarReferencias(StandInServer.Pedido p) {
        JsonArray r = new JsonArray();
        for (JsonElement e : StandInServer.lista("catalogoReferencias")) {
            if (StandInServer.txt(e.getAsJsonObject(), "codTipoRef").equals(String.valueOf(p.txt("codTipoRef")))) r.add(e);
        }
        return StandInServer.ws("0", "OK", r);
    }

    static JsonObject persona(String numero) {
        for (JsonElement e : StandInServer.lista("kml")) {
            if (StandInServer.mismo(StandInServer.txt(e.getAsJsonObject(), "cedula"), numero)) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject cedula(String numero) {
        return Activacion.buscar("cedulasRecibidas", "numeroCedula", numero);
    }

    static boolean fecha(String texto) {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
        f.setLenient(false);
        try {
            return texto != null && f.parse(texto) != null;
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    /** The MD5 of the Base64 text, as the app hashes it. */
    static String md5(String texto) throws Exception {
        if (texto == null) return "";
        byte[] d = MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    static BufferedImage imagen(String base64) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (Exception e) {
            return null;
        }
    }
}
