/*
 * Robolectric tests of FaceReaderService and its capture parts. matchFaces and compareFace run on
 * drawn portraits, and one test checks the result reported when the camera permission is refused.
 * Another checks FaceGraphicOverlay's placement of a slightly off-centre face, and the last runs a
 * full capture from generated camera frames using FaceExample's helpers. Every callback goes
 * through recibir into resultado, and the asynchronous tests wait until its action slot is set.
 */
package com.ralnevio.facesdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.face.Face;

import com.ralnevio.common.utils.CameraUtil;
import com.ralnevio.facesdk.results.CompareFaceResponse;
import com.ralnevio.facesdk.results.MatchFacesResponse;
import com.ralnevio.facesdk.structs.CompareFaceRequest;
import com.ralnevio.facesdk.structs.Image;
import com.ralnevio.facesdk.structs.MatchFacesRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Constructor;

import py.com.personal.asteriscopdv.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The face module's jobs against the stand-in face service, and its capture flow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceReaderServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Slot 0 is the callback's action, slot 1 its response and slot 2 its error message.
     */
    private final Object[] resultado = new Object[3];

    static Image imagen(int tipo, int fondo, int rostro) {
        // A 120 x 160 portrait: a background fill with an 80 x 120 oval face from (20, 20) to
        // (100, 140); tipo is copied into imageType as is.
        Bitmap bmp = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(fondo);
        Paint paint = new Paint();
        paint.setColor(rostro);
        canvas.drawOval(20, 20, 100, 140, paint);
        Image image = new Image();
        image.imageType = tipo;
        image.setImage(bmp);
        return image;
    }

    private void recibir(int accion, Object respuesta, String error) {
        resultado[1] = respuesta;
        resultado[2] = error;
        // The action is written last because the tests wait for resultado[0] before reading the
        // other slots.
        resultado[0] = accion;
    }

    @Test
    public void matchFaces() {
        MatchFacesRequest request = new MatchFacesRequest();
        // The first two images are identical; the third swaps light and dark.
        request.images.add(imagen(1, Color.WHITE, Color.DKGRAY));
        request.images.add(imagen(3, Color.WHITE, Color.DKGRAY));
        request.images.add(imagen(3, Color.BLACK, Color.LTGRAY));
        FaceReaderService.Instance().matchFaces(request, this::recibir);
        AppTestSupport.esperar(() -> resultado[0] != null);
        MatchFacesResponse response = (MatchFacesResponse) resultado[1];
        // Expects three results, the first with error 0 and similarity 1, the second below the
        // request's own similarityThreshold.
        assertEquals(3, response.matchedFaces.size());
        assertEquals(0, response.matchedFaces.get(0).error);
        assertEquals(1.0, response.matchedFaces.get(0).similarity, 1e-6);
        assertTrue(response.matchedFaces.get(1).similarity < request.similarityThreshold);
    }

    @Test
    public void compareFace() {
        CompareFaceRequest request = new CompareFaceRequest();
        request.sourceImage = imagen(3, Color.WHITE, Color.DKGRAY);
        // The first target inverts the source's colours and must score under 0.75; the second is
        // identical and must score 1.
        request.targetImages.add(imagen(1, Color.BLACK, Color.LTGRAY));
        request.targetImages.add(imagen(1, Color.WHITE, Color.DKGRAY));
        FaceReaderService.Instance().compareFace(request, this::recibir);
        AppTestSupport.esperar(() -> resultado[0] != null);
        CompareFaceResponse response = (CompareFaceResponse) resultado[1];
        assertTrue(response.matchedFaces.get(0).similarity < 0.75f);
        assertEquals(1.0f, response.matchedFaces.get(1).similarity, 1e-6);
    }

    @Test
    public void permisoNegado() {
        FaceReaderService.Instance().getFaceFromCamera(app, this::recibir);
        Activity permisos = AppTestSupport.abrir(shadowOf(app).getNextStartedActivity());
        // Reports a refusal of the camera permission to the permission screen the module opened.
        permisos.onRequestPermissionsResult(shadowOf(permisos).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AppTestSupport.siguiente(permisos);
        // Nothing waits here, so once siguiente returns the callback must already have run, with
        // action 3 and the module's no-permission text as its error.
        assertEquals(3, resultado[0]);
        assertEquals(app.getString(R.string.strApplicationDoNotHavePermission), resultado[2]);
    }

    @Test
    public void caraDelTamanoDelOvaloAlgoCorrida() throws Exception {
        FaceGraphicOverlay overlay = new FaceGraphicOverlay(app);
        // The view is 480 wide and 640 tall, the same as the front-camera preview size given next.
        overlay.layout(0, 0, 480, 640);
        overlay.setCameraInfo(480, 640, CameraSource.CAMERA_FACING_FRONT);
        // That is 480 * 0.6 / 0.65, about 443.1 px.
        float alto = 480 * 0.6f / 0.65f; // the oval's height in this view
        // Face's constructor taking position, width and height is reached by reflection, since it
        // is not public.
        Constructor<Face> cara = Face.class.getDeclaredConstructor(PointF.class, float.class, float.class);
        cara.setAccessible(true);
        // With the position as the top-left corner, the face spans 300 x 443.1 with its centre at
        // (240, 330): centred horizontally in the 480-wide view and 10 px below its middle at 320.
        assertEquals(FaceGraphicOverlay.OK, overlay.isFaceInArea(cara.newInstance(new PointF(90, 330 - alto / 2), 300f, alto)));
    }

    @Test
    public void capturaDesdeLaCamara() throws Exception {
        FaceCaptureActivity captura = FaceExample.abrirCaptura(this::recibir);
        int[] cuadros = {0};
        // Thirty wall frames must produce no callback.
        FaceExample.filmar(captura, false, () -> ++cuadros[0] == 30);
        assertNull(resultado[0]);
        // Then face frames run until the callback fires, which must report action 1 with an Image.
        FaceExample.filmar(captura, true, () -> resultado[0] != null);
        assertEquals(1, resultado[0]);
        Bitmap cara = ((Image) resultado[1]).image();
        // The returned picture must be smaller than half the 640 x 480 frame, that is, under
        // 153600 pixels.
        assertTrue(cara.getWidth() * cara.getHeight() < FaceExample.ANCHO * FaceExample.ALTO / 2);
        // Its centre pixel must equal the centre of the full face frame converted by
        // CameraUtil.nv21toBitmap, so the picture's centre falls in the face and keeps its colour.
        int rostro = CameraUtil.nv21toBitmap(FaceExample.imagen(true), FaceExample.ANCHO, FaceExample.ALTO).getPixel(FaceExample.ANCHO / 2, FaceExample.ALTO / 2);
        assertEquals(rostro, cara.getPixel(cara.getWidth() / 2, cara.getHeight() / 2));
    }
}
