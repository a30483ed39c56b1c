// Stand-in for the catalogue downloads (offers, comparisons, did-you-know, infos, benefits, calculator plans), their
// placeholder images and the days allowed after an ID card expires; state in data/catalogo.json.
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class Catalogo {

    /** Catalogue key in the data file → the path segments of its download and images. */
    static final Map<String, String[]> TIPOS = Map.of(
            "ofertas", new String[]{"oferta", "descargarOfertas", "Oferta"},
            "comparativos", new String[]{"comparativo", "descargarComparativos", "Comparativo"},
            "sabiasque", new String[]{"sabiasque", "descargarSabiasQue", "SabiasQue"},
            "infos", new String[]{"info", "descargarInfos", "Info"},
            "beneficios", new String[]{"beneficio", "descargarBeneficios", "Beneficio"});

    static void rutas() {
        TIPOS.forEach((clave, t) -> {
            StandInServer.ruta("POST", "/ventas/" + t[0] + "/" + t[1], p -> descargar(p, catalogo(clave)));
            StandInServer.ruta("GET", "/ventas/" + t[0] + "/descargar" + t[2] + "PortadaPorId/{id}", p -> imagen(p, clave, 16));
            StandInServer.ruta("GET", "/ventas/" + t[0] + "/descargar" + t[2] + "DetallePorId/{id}", p -> imagen(p, clave, 24));
        });
        StandInServer.ruta("POST", "/ventas/planescalculadora/descargarplanes", p -> descargar(p, planes()));
        StandInServer.ruta("GET", "/auditorias/app-diasPostVencimiento", p -> StandInServer.estado.get("diasPostVencimiento"));
    }

    static JsonArray catalogo(String clave) {
        return StandInServer.estado.getAsJsonObject("catalogo").getAsJsonArray(clave);
    }

    /** RespuestaLista: the rows changed after fechaUltimaDescarga, from inicio, at most cantidad of them. */
    static JsonElement descargar(StandInServer.Pedido p, JsonArray filas) {
        if (!StandInServer.mismo(p.txt("usuario"), p.usuarioToken)) return lista(true, "Usuario no autorizado", new JsonArray(), 0);
        String desde = p.query.getOrDefault("fechaUltimaDescarga", "").replace('+', ' ').trim();
        int inicio, cantidad;
        try {
            inicio = Integer.parseInt(p.query.getOrDefault("inicio", "0"));
            cantidad = Integer.parseInt(p.query.getOrDefault("cantidad", ""));
        } catch (NumberFormatException e) {
            return lista(true, "Parámetros de paginación inválidos", new JsonArray(), 0);
        }
        if (inicio < 0 || cantidad <= 0) return lista(true, "Parámetros de paginación inválidos", new JsonArray(), 0);
        List<JsonElement> cambiadas = filas.asList().stream()
                .filter(f -> StandInServer.txt(f.getAsJsonObject(), "fechaModificacion").compareTo(desde) > 0).toList();
        JsonArray pagina = new JsonArray();
        cambiadas.stream().skip(inicio).limit(cantidad).forEach(pagina::add);
        return lista(false, "OK", pagina, cambiadas.size());
    }

    static JsonObject lista(boolean error, String mensaje, JsonArray resultado, int total) {
        return StandInServer.obj("error", error, "mensaje", mensaje, "resultado", resultado,
                "fechaUltimaDescarga", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "totalRegistros", total);
    }

    /** The calculator's plans: every choice of its price table (flow, MB, GB, portability, zone, sale kind, offer),
     * list prices from the table and combo prices after the discounts that apply; all changed when the table did. */
    static JsonArray planes() {
        JsonObject t = StandInServer.estado.getAsJsonObject("planesCalculadora");
        JsonObject d = t.getAsJsonObject("descuentos");
        JsonArray filas = new JsonArray();
        int n = 0;
        for (String flow : new String[]{"NO", "SI"})
            for (String mb : t.getAsJsonObject("internet").keySet())
                for (String gb : t.getAsJsonObject("telefonia").keySet())
                    for (String portin : new String[]{"NO", "SI"})
                        for (String zona : new String[]{"NO", "SI"})
                            for (String masiva : new String[]{"NO", "SI"})
                                for (String oferta : new String[]{"NO", "SI"}) {
                                    long lf = flow.equals("SI") ? t.get("flow").getAsLong() : 0;
                                    long li = t.getAsJsonObject("internet").get(mb).getAsLong();
                                    long lt = t.getAsJsonObject("telefonia").get(gb).getAsLong();
                                    int pct = (lf > 0 || lt > 0 ? d.get("combo").getAsInt() : 0)
                                            + (portin.equals("SI") ? d.get("portin").getAsInt() : 0)
                                            + (zona.equals("SI") ? d.get("zonaClaro").getAsInt() : 0)
                                            + (oferta.equals("SI") ? d.get("oferta").getAsInt() : 0)
                                            + (masiva.equals("SI") ? d.get("masiva").getAsInt() : 0);
                                    long cf = lf * (100 - pct) / 100, ci = li * (100 - pct) / 100, ct = lt * (100 - pct) / 100;
                                    filas.add(StandInServer.obj("id", String.valueOf(++n), "flow", flow, "internet", mb, "telefonia", gb,
                                            "portin", portin, "zonaClaro", zona, "masiva", masiva, "oferta", oferta,
                                            "tipoCombo", (lf > 0 ? "FLOW+" : "") + "INTERNET" + (lt > 0 ? "+TELEFONIA" : ""),
                                            "precioListaFlow", "" + lf, "precioComboFlow", "" + cf,
                                            "precioListaInternet", "" + li, "precioComboInternet", "" + ci,
                                            "precioListaTelefonia", "" + lt, "precioComboTelefonia", "" + ct,
                                            "totalPrecioLista", "" + (lf + li + lt), "totalPrecioCombo", "" + (cf + ci + ct),
                                            "fechaModificacion", t.get("fechaModificacion")));
                                }
        return filas;
    }

    /** A plain PNG of the item's colour (cover square, detail taller), or 404 for an unknown item. */
    static JsonElement imagen(StandInServer.Pedido p, String clave, int alto) throws Exception {
        for (JsonElement e : catalogo(clave)) {
            JsonObject item = e.getAsJsonObject();
            if (!StandInServer.txt(item, "id").equals(p.ruta.get("id"))) continue;
            BufferedImage img = new BufferedImage(16, alto, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(Color.decode(StandInServer.txt(item, "color")));
            g.fillRect(0, 0, 16, alto);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            p.binario = png.toByteArray();
            p.tipo = "image/png";
            return null;
        }
        p.estado = 404;
        return StandInServer.obj("codigo", "-1", "mensaje", "Imagen no encontrada");
    }
}
