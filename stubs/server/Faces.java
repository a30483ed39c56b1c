// Stand-in for the face service (faceapi.example): similarity of the sent images by a pixel comparison, and the liveness video upload.
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

class Faces {

    static final int LADO = 32;

    static void rutas() {
        StandInServer.ruta("POST", "/api/faces", Faces::caras);
        StandInServer.ruta("POST", "/api/liveness", Faces::liveness);
    }

    /** compareFace: {sourceImage, targetImages} → one result per target; matchFaces (and detectFaces): {images} → one per pair. */
    static JsonElement caras(StandInServer.Pedido p) {
        JsonArray resultados = new JsonArray();
        if (p.cuerpo.has("sourceImage")) {
            JsonArray destinos = p.cuerpo.getAsJsonArray("targetImages");
            for (int j = 0; j < destinos.size(); j++) resultados.add(par(p.cuerpo.get("sourceImage"), 0, destinos.get(j), j));
        } else {
            JsonArray imagenes = p.cuerpo.getAsJsonArray("images");
            for (int i = 0; i < imagenes.size(); i++) {
                for (int j = i + 1; j < imagenes.size(); j++) resultados.add(par(imagenes.get(i), i, imagenes.get(j), j));
            }
        }
        return StandInServer.obj("results", resultados);
    }

    static JsonObject par(JsonElement a, int i, JsonElement b, int j) {
        int[] ga = grises(a.getAsJsonObject()), gb = grises(b.getAsJsonObject());
        boolean leidas = ga != null && gb != null;
        double diferencia = 0;
        for (int k = 0; leidas && k < ga.length; k++) diferencia += Math.abs(ga[k] - gb[k]);
        return StandInServer.obj("similarity", leidas ? 1 - diferencia / ga.length / 255 : 0, "errorCode", leidas ? 0 : 1,
                "firstIndex", i, "first", tipo(a), "secondIndex", j, "second", tipo(b));
    }

    static int tipo(JsonElement imagen) {
        JsonElement t = imagen.getAsJsonObject().get("type");
        return t == null ? 0 : t.getAsInt();
    }

    /** The image's grey levels on a LADO×LADO grid (nearest pixel), or null when it can't be decoded. */
    static int[] grises(JsonObject imagen) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(StandInServer.txt(imagen, "data"))));
            int[] g = new int[LADO * LADO];
            for (int k = 0; k < g.length; k++) {
                int rgb = img.getRGB((2 * (k % LADO) + 1) * img.getWidth() / (2 * LADO), (2 * (k / LADO) + 1) * img.getHeight() / (2 * LADO));
                g[k] = (299 * (rgb >> 16 & 0xff) + 587 * (rgb >> 8 & 0xff) + 114 * (rgb & 0xff)) / 1000;
            }
            return g;
        } catch (Exception e) {
            return null;
        }
    }

    static JsonElement liveness(StandInServer.Pedido p) throws Exception {
        java.nio.file.Path video = java.nio.file.Path.of("target/stub-server/liveness-" + System.currentTimeMillis() + ".mp4");
        java.nio.file.Files.write(video, p.datos);
        StandInServer.lista("liveness").add(StandInServer.obj("recibido", System.currentTimeMillis(), "archivo", video.toString(), "bytes", p.datos.length));
        return StandInServer.obj("codigo", "0", "mensaje", "Video recibido: " + p.datos.length + " bytes");
    }
}
