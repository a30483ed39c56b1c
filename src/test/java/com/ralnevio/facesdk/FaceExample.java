package com.ralnevio.facesdk;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.hardware.Camera;

import com.ralnevio.facesdk.structs.MatchFacesRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import py.com.personal.asteriscopdv.AppTestSupport;

import static org.robolectric.Shadows.shadowOf;

/** The face module used as an app uses it, against the stand-in face service: mvn test -Dtest=FaceExample */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceExample {

    @Test
    public void ejemplo() throws Exception {
        boolean[] listo = new boolean[1];
        MatchFacesRequest request = new MatchFacesRequest();
        request.images.add(FaceReaderServiceTest.imagen(1, Color.rgb(230, 230, 240), Color.rgb(200, 150, 120)));
        request.images.add(FaceReaderServiceTest.imagen(3, Color.rgb(220, 225, 235), Color.rgb(190, 140, 110)));
        FaceReaderService.Instance().matchFaces(request, (action, response, error) -> {
            System.out.println("matchFaces: similarity " + response.matchedFaces.get(0).similarity);
            listo[0] = true;
        });
        AppTestSupport.esperar(() -> listo[0]);

        Application app = RuntimeEnvironment.getApplication();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        AppTestSupport.concederPermisos();
        FaceReaderService.Instance().getFaceFromCamera(app, (action, image, error) ->
                System.out.println("getFaceFromCamera: action " + action + (error != null ? ", " + error : "")));
        Activity captura = AppTestSupport.siguiente(AppTestSupport.abrir(shadowOf(app).getNextStartedActivity()));
        System.out.println("Capture screen open: " + captura.getClass().getName());
        captura.findViewById(R.id.exitBtn).performClick();
    }
}
