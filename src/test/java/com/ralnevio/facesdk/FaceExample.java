/*
 * Runs the face module end to end under Robolectric with native graphics: first matchFaces on two
 * drawn portraits, then the camera capture flow, printing what each step reports. abrirCaptura
 * registers a front camera and an encoder and opens the capture screen. filmar then feeds it NV21
 * frames built once by imagen, one frame per evaluation of its esperar condition: fifteen of a
 * blank wall, then frames with a face until the capture callback fires. The H264 class turns the
 * frames it receives into a minimal valid H.264 stream for the module's video, and the video's
 * progress is read back from the module's log lines. FaceReaderServiceTest reuses abrirCaptura,
 * filmar and imagen.
 */
package com.ralnevio.facesdk;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.ralnevio.facesdk.results.infrastructure.FaceCaptureCallback;
import com.ralnevio.facesdk.structs.MatchFacesRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import py.com.personal.asteriscopdv.AppTestSupport;

import static org.robolectric.Shadows.shadowOf;

/** The face module used as an app uses it, against the stand-in face service: mvn test -Dtest=FaceExample */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceExample {

    /** The camera's preview size (Robolectric's default camera parameters) and the bytes of one NV21 frame. */
    static final int ANCHO = 640, ALTO = 480, CUADRO = ANCHO * ALTO * 3 / 2;
    /**
     * Built once at class load; CUADRO is 640 * 480 * 3 / 2 = 460800 bytes, that is, 307200 luma
     * bytes followed by 153600 interleaved chroma bytes.
     */
    private static final byte[] PARED = imagen(false), CARA = imagen(true);
    /**
     * Shared by every filmar call from both test classes and never reset, so frames keep rotating
     * through the buffers from wherever the last run stopped.
     */
    private static int siguiente;

    @Test
    public void ejemplo() throws Exception {
        // Single-element arrays let the callbacks set flags that the conditions passed to esperar
        // can read.
        boolean[] listo = new boolean[1];
        MatchFacesRequest request = new MatchFacesRequest();
        request.images.add(FaceReaderServiceTest.imagen(1, Color.rgb(230, 230, 240), Color.rgb(200, 150, 120)));
        request.images.add(FaceReaderServiceTest.imagen(3, Color.rgb(220, 225, 235), Color.rgb(190, 140, 110)));
        // Only the first match's similarity is printed, so the callback expects a non-empty
        // matchedFaces list.
        FaceReaderService.Instance().matchFaces(request, (action, response, error) -> {
            System.out.println("matchFaces: similarity " + response.matchedFaces.get(0).similarity);
            listo[0] = true;
        });
        AppTestSupport.esperar(() -> listo[0]);

        boolean[] capturada = new boolean[1];
        FaceCaptureActivity captura = abrirCaptura((action, image, error) -> {
            Bitmap foto = image != null ? image.image() : null;
            System.out.println("getFaceFromCamera: action " + action + (foto != null ? ", picture " + foto.getWidth() + "x" + foto.getHeight() : "")
                    + (error != null ? ", " + error : ""));
            capturada[0] = true;
        });
        // Two counters: wall frames up to the fifteenth, then face frames. The increment comes
        // first in the second condition, so every face frame is counted before the capture flag is
        // checked.
        int[] cuadros = new int[2];
        filmar(captura, false, () -> ++cuadros[0] == 15);
        filmar(captura, true, () -> ++cuadros[1] > 0 && capturada[0]);
        System.out.println("Camera: " + cuadros[0] + " frames without a face, then " + cuadros[1] + " with one");
        String[] envio = new String[2];
        AppTestSupport.esperar(() -> {
            // Each evaluation rescans the whole log for the module's tag, keeps the last
            // frame-count line, and ends once the upload line has appeared.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RegulaLog")) {
                if (item.msg.startsWith("Total frame count")) envio[0] = item.msg;
                if (item.msg.startsWith("Liveness video has been uploaded")) envio[1] = item.msg;
            }
            return envio[1] != null;
        });
        System.out.println("Liveness video: " + envio[0] + "; " + envio[1]);
    }

    /** The host's part: a front camera (its sensor turned 270 degrees, as front cameras are), the camera permission
     * granted and an H.264 encoder; returns the capture screen that getFaceFromCamera opens. */
    static FaceCaptureActivity abrirCaptura(FaceCaptureCallback callback) throws Exception {
        Camera.CameraInfo frontal = new Camera.CameraInfo();
        // Camera id 0 is a front camera mounted at 270 degrees, so the landscape frames reach the
        // screen turned upright.
        frontal.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        frontal.orientation = 270;
        ShadowCamera.addCameraInfo(0, frontal);
        // Output buffers are twice a frame because an I_PCM picture is larger than the raw frame.
        // Its 1200 macroblocks hold 384 sample bytes each, 460800 in all, before the 9-bit
        // mb_type, alignment, parameter sets and escape bytes are added.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(CUADRO, 2 * CUADRO, new H264()));
        AppTestSupport.concederPermisos();
        Application app = RuntimeEnvironment.getApplication();
        FaceReaderService.Instance().getFaceFromCamera(app, callback);
        // The first screen getFaceFromCamera starts is the permission step, as permisoNegado
        // shows; siguiente gives the screen it leads to, which is cast to the capture screen.
        return (FaceCaptureActivity) AppTestSupport.siguiente(AppTestSupport.abrir(shadowOf(app).getNextStartedActivity()));
    }

    /** The camera delivers preview frames, a blank wall or a face, into the buffers the screen gave it, until {@code hasta} holds. */
    static void filmar(FaceCaptureActivity captura, boolean conCara, BooleanSupplier hasta) {
        AppTestSupport.esperar(() -> {
            // The buffers are the keys of the fragment's map from byte arrays to ByteBuffers, that
            // is, the arrays the screen handed to the camera.
            byte[][] buffers = captura.cameraFragment.getBytesToByteBuffer().keySet().toArray(new byte[0][]);
            // Round-robin, so consecutive frames go to different buffers, as a camera returns them
            // one after another.
            byte[] buffer = buffers[siguiente++ % buffers.length];
            // Fills a whole frame of CUADRO bytes; a buffer shorter than that would make arraycopy
            // throw.
            System.arraycopy(conCara ? CARA : PARED, 0, buffer, 0, CUADRO);
            // Calls the preview callback directly on the test thread, with no Camera object.
            captura.cameraFragment.onPreviewFrame(buffer, null);
            // The condition is checked after each delivered frame, so at least one frame is always
            // sent.
            return hasta.getAsBoolean();
        });
    }

    /** An NV21 frame of a light wall, with or without a face: upright 300 x 440 and centred, so across the landscape sensor. */
    static byte[] imagen(boolean conCara) {
        byte[] nv21 = new byte[CUADRO];
        for (int y = 0; y < ALTO; y++) {
            for (int x = 0; x < ANCHO; x++) {
                // The face is an ellipse centred on (320, 240) with a 220 px half-width and a 150
                // px half-height in the landscape frame. For example, (540, 240) gives dx = 1 and
                // dy = 0 and lies on its edge.
                double dx = (x - ANCHO / 2) / 220.0, dy = (y - ALTO / 2) / 150.0;
                boolean cara = conCara && dx * dx + dy * dy <= 1;
                // Luma is 120 inside the face and 200 for the light wall.
                nv21[y * ANCHO + x] = (byte) (cara ? 120 : 200);
                // NV21 chroma starts after the 307200 luma bytes, with one VU pair per 2 x 2 block
                // and rows ANCHO bytes wide: pixel (5, 3) uses offset 307200 + 640 + 4 = 307844.
                // All four pixels of a block write the same pair, so its bottom-right pixel
                // decides it.
                int vu = ANCHO * ALTO + y / 2 * ANCHO + x / 2 * 2;
                // 128 is neutral chroma, giving a grey wall; the face has V above and U below
                // neutral, a reddish tone.
                nv21[vu] = (byte) (cara ? 150 : 128);
                nv21[vu + 1] = (byte) (cara ? 110 : 128);
            }
        }
        return nv21;
    }

    /** An H.264 (Baseline) encoder for the host's MediaCodec: a frame that differs from the one before becomes an IDR picture of
     * uncompressed (I_PCM) macroblocks, one that repeats it a P picture that skips every macroblock. Input is NV12. */
    static final class H264 implements ShadowMediaCodec.CodecConfig.Codec {
        /**
         * Collects the payload bytes of the NAL unit being written, before escaping, until nal
         * flushes and resets it.
         */
        private final ByteArrayOutputStream nal = new ByteArrayOutputStream();
        /**
         * bits and n hold the partial byte and its bit count; numero is the frame_num of P
         * pictures, and idr alternates idr_pic_id between consecutive IDR pictures.
         */
        private int ancho, alto, bits, n, numero, idr;
        private byte[] anterior;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            // Resetting anterior makes the first frame after a configure an IDR picture, preceded
            // by fresh SPS and PPS.
            ancho = format.getInteger(MediaFormat.KEY_WIDTH);
            alto = format.getInteger(MediaFormat.KEY_HEIGHT);
            anterior = null;
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            byte[] yuv = new byte[in.remaining()];
            in.get(yuv);
            // Counts whole macroblocks only: 640 x 480 gives 40 * 30 = 1200.
            int mbs = ancho / 16 * (alto / 16);
            // Arrays.equals is false for the first frame because anterior is null, so the stream
            // always starts with an IDR picture.
            if (Arrays.equals(yuv, anterior)) {
                // frame_num counts P pictures modulo 16, matching the 4 bits the SPS allows; the
                // IDR picture is 0.
                numero = (numero + 1) % 16;
                // P slice header: first_mb 0, slice_type 5 (P), PPS 0 and frame_num. Three zero
                // flags follow (no ref_idx override, no list modification, no adaptive marking),
                // then QP delta 0, deblocking disabled (idc 1), and one mb_skip_run covering every
                // macroblock.
                ue(0); ue(5); ue(0); u(4, numero); u(3, 0); ue(0); ue(1); ue(mbs);
                // 0x61 is nal_ref_idc 3 with type 1, a non-IDR slice.
                nal(out, 0x61);
                return;
            }
            anterior = yuv;
            numero = 0;
            // SPS: profile 66 (Baseline), constraint flags 0, level 51, SPS id 0, 4-bit frame_num,
            // picture order count type 2, one reference frame and no gaps. Then come the size in
            // macroblocks minus one and 1100: frame-only coding, direct 8x8 inference, no
            // cropping, no VUI.
            u(8, 66); u(8, 0); u(8, 51); ue(0); ue(0); ue(2); ue(1); u(1, 0); ue(ancho / 16 - 1); ue(alto / 16 - 1); u(4, 12);
            nal(out, 0x67);
            // PPS: ids 0, CAVLC, one slice group, one default reference per list and no weighted
            // prediction. QP, QS and chroma offsets are 0, since se(0) shares ue(0)'s code. The
            // closing 100 means deblocking control present, no constrained intra, no redundant
            // pictures.
            ue(0); ue(0); u(2, 0); ue(0); ue(0); ue(0); u(3, 0); ue(0); ue(0); ue(0); u(3, 4);
            nal(out, 0x68);
            // IDR slice header: first_mb 0, slice_type 7 (I), PPS 0, frame_num 0, then idr_pic_id
            // alternating 0 and 1 so consecutive IDR pictures differ. Two zero marking flags, QP
            // delta 0 and deblocking disabled follow.
            ue(0); ue(7); ue(0); u(4, 0); ue(idr++ % 2); u(2, 0); ue(0); ue(1);
            for (int mb = 0; mb < mbs; mb++) {
                int mx = mb % (ancho / 16), my = mb / (ancho / 16);
                // mb_type 25 is I_PCM; the zero bits after it align to a byte, then 256 raw luma
                // samples follow in raster order.
                ue(25);
                while (n != 0) u(1, 0);
                // u reads only the low 8 bits of each value, so negative Java bytes are written as
                // their unsigned sample values.
                for (int i = 0; i < 256; i++) u(8, yuv[(my * 16 + i / 16) * ancho + mx * 16 + i % 16]);
                // Chroma goes as 64 Cb samples, then 64 Cr; NV12 interleaves U before V, so c = 0
                // picks U and c = 1 picks V, with each chroma row ancho bytes wide.
                for (int c = 0; c < 2; c++) {
                    for (int i = 0; i < 64; i++) u(8, yuv[ancho * alto + (my * 8 + i / 8) * ancho + (mx * 8 + i % 8) * 2 + c]);
                }
            }
            // 0x65 is nal_ref_idc 3 with type 5, an IDR slice; SPS, PPS and slice land back to
            // back in the same output buffer.
            nal(out, 0x65);
        }

        /**
         * Writes the low count bits of value, most significant first, flushing each completed byte
         * into nal.
         */
        private void u(int count, int value) {
            for (int i = count - 1; i >= 0; i--) {
                bits = bits << 1 | (value >> i & 1);
                if (++n == 8) {
                    nal.write(bits);
                    bits = n = 0;
                }
            }
        }

        private void ue(int value) {
            // Exp-Golomb: length - 1 zeros, then value + 1 in length bits; ue(5) gives 00110 and
            // ue(25) gives 000011010.
            int length = 32 - Integer.numberOfLeadingZeros(value + 1);
            u(length - 1, 0);
            u(length, value + 1);
        }

        /** Ends the NAL unit (stop bit, alignment) and writes it with its start code, escaping 00 00 0x as 00 00 03 0x. */
        private void nal(ByteBuffer out, int header) {
            // The rbsp stop bit, then zero bits up to the byte boundary.
            u(1, 1);
            while (n != 0) u(1, 0);
            out.put(new byte[]{0, 0, 0, 1, (byte) header});
            int ceros = 0;
            for (byte b : nal.toByteArray()) {
                // After two zero bytes, any byte from 00 to 03 gets an 03 inserted before it. The
                // zero count then restarts, so the written byte is counted afresh: 00 00 00 00
                // becomes 00 00 03 00 00.
                if (ceros >= 2 && (b & 0xff) <= 3) {
                    out.put((byte) 3);
                    ceros = 0;
                }
                out.put(b);
                ceros = b == 0 ? ceros + 1 : 0;
            }
            // Clears the payload for the next NAL unit; bits and n are already zero after the
            // alignment.
            nal.reset();
        }
    }
}
