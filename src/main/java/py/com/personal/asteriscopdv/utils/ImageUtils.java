/*
 * Prepares photos on shared storage: decodes a JPEG file, turns it upright from its EXIF
 * orientation, scales it so its longer side equals a requested size, and writes it back as JPEG.
 * guardarImagenGaleria writes the result to a new timestamped file and returns its path, while
 * escalarImagen overwrites the source file in place. All of these depend on getResizedBitmap for
 * the scaling and on the getImage*Path helpers, which create folders under the public DCIM
 * directory on first use. The remaining helpers ask the media scanner to index a file and resolve
 * a content Uri to a file path.
 */
package py.com.personal.asteriscopdv.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageUtils {

    private static  final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Broadcasts a media-scanner request for the file at path, so the gallery indexes it; nothing
     * is returned and no result is awaited.
     */
    public static void refreshGallery(Context context, String path){
        Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Maps the EXIF rotate tags to clockwise degrees; every other value, including the mirror and
     * transpose tags, gives 0, so those images are not changed.
     */
    private static int exifToDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: return 90;
            case ExifInterface.ORIENTATION_ROTATE_180: return 180;
            case ExifInterface.ORIENTATION_ROTATE_270: return 270;
            default: return 0;
        }
    }

    /**
     * Returns the whole image decoded at full resolution, or null when the file cannot be opened
     * or read, or when decoding runs out of memory.
     */
    public static Bitmap decodeFile(File f) {
        Bitmap b = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This pass reads only the image dimensions into o and allocates no pixels.
            o.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(fis, null, o);
            } finally {
                fis.close();
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // A sample size of 1 decodes every pixel, so memory use grows with the full image
            // size.
            o2.inSampleSize=1;
            fis = new FileInputStream(f);
            try {
                b = BitmapFactory.decodeStream(fis, null, o2);
            } catch (OutOfMemoryError e) {
                // Catching the Error here lets callers get null instead of the process crashing on
                // very large photos.
                Log.e("decodeFile","Error al hacer decodeStream (OutOfMemoryError)");
            } finally {
                fis.close();
            }

        } catch (IOException e) {
            Utils.imprimirError(TAG, e);
        }
        return b;
    }


    /**
     * Reads the photo at path, rotates and scales it so its longer side is dimensionMaxima, and
     * saves it as a new JPEG in the ID-card or reference folder chosen by isCedula. Returns the
     * new absolute path, or null if any step throws, because every Exception is caught.
     */
    public static String guardarImagenGaleria(String path, int dimensionMaxima, boolean isCedula)  {
        File f = new File(path);
        Bitmap bitmap;
        String foto = null;
        try {
            bitmap = decodeFile(f);

            ExifInterface exif = new ExifInterface(Uri.fromFile(f).getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationAngle = exifToDegrees(orientation);

            Matrix matrix = new Matrix();
            // For an unrotated image exifToDegrees returns 0, so postRotate adds no rotation.
            if (orientation != 0) {
                matrix.postRotate(rotationAngle);
            }
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap = rotatedBitmap;

            // These 640x480 defaults are used only when the rotated bitmap is null.
            int heightFotoTemp = 480;
            int widthFotoTemp = 640;
            if (bitmap != null) {
                heightFotoTemp = bitmap.getHeight();
                widthFotoTemp = bitmap.getWidth();
            }

            int newLongestSide = dimensionMaxima;
            double sideRatio = widthFotoTemp / (double) heightFotoTemp;

            int newSideHeight;
            int newSideWidth;

            // Example with dimensionMaxima 1280: a 4000x3000 photo has ratio 1.333, which gives
            // 1280x960; turned to 3000x4000 the ratio is 0.75, which gives 960x1280.
            if (sideRatio > 1) {

                newSideHeight = (int) (newLongestSide / sideRatio);
                newSideWidth = newLongestSide;
            } else {
                newSideHeight = newLongestSide;
                newSideWidth = (int) (newLongestSide * sideRatio);
            }

            bitmap  = getResizedBitmap(bitmap, newSideWidth, newSideHeight);

            FileOutputStream out;

            final  File file;
            // The folder is chosen here, and the file name comes from the current time.
            if(isCedula){
                file = ImageUtils.getNewOutputMediaFileCedula();
            }else{
                file = ImageUtils.getNewOutputMediaFileReferencia();
            }


            if(file != null) {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                // foto stays null unless the compress and close steps finish without throwing.
                foto = file.getAbsolutePath();
            }

        } catch (Exception e) {
            Utils.imprimirError(TAG, e, "Error al guardar la imagen", null);
        }


        return foto;
    }

    /**
     * Same rotate-and-scale pipeline as guardarImagenGaleria, but the file is looked up by name in
     * the ID-card or reference folder and then overwritten in place. Only IOException is caught
     * here, so any other exception reaches the caller.
     */
    public static void escalarImagen(String imageName, int dimensionMaxima,boolean isCedula){
        String path = "";
        if(isCedula){
            path = ImageUtils.getImageCedulaPath() + File.separator + imageName;
        }else{
            path = ImageUtils.getImageReferenciaPath() + File.separator + imageName;
        }
        File file = new File(path);

        try {
            Bitmap bitmap = decodeFile(file);

            ExifInterface exif = new ExifInterface(Uri.fromFile(file).getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationAngle = exifToDegrees(orientation);

            Matrix matrix = new Matrix();
            if (orientation != 0) {
                matrix.postRotate(rotationAngle);
            }
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap = rotatedBitmap;

            int heightFotoTemp = 480;
            int widthFotoTemp = 640;
            if (bitmap != null) {
                heightFotoTemp = bitmap.getHeight();
                widthFotoTemp = bitmap.getWidth();
            }

            int newLongestSide = dimensionMaxima;
            double sideRatio = widthFotoTemp / (double) heightFotoTemp;

            int newSideHeight;
            int newSideWidth;

            if (sideRatio > 1) {

                newSideHeight = (int) (newLongestSide / sideRatio);
                newSideWidth = newLongestSide;
            } else {
                newSideHeight = newLongestSide;
                newSideWidth = (int) (newLongestSide * sideRatio);
            }



            bitmap  = getResizedBitmap(bitmap, newSideWidth, newSideHeight);


            // The original file is replaced only when scaling produced a bitmap, so an
            // out-of-memory result leaves the file unchanged.
            if (bitmap != null) {
                FileOutputStream fOut = new FileOutputStream(file);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
            }


        } catch (IOException e) {
            Utils.imprimirError(TAG, e, "Error al escalar imagen", null);
        }

    }

    /**
     * Scales an in-memory bitmap rather than a file. The target size always uses a fixed 4:3
     * ratio, whatever the bitmap's real shape, and rotateDegree is applied only to the copy that
     * gets saved.
     */
    public static Bitmap escalarImagen(Bitmap bitmap, int dimensionMaxima, String imageName, int rotateDegree){
        String path = ImageUtils.getImageCedulaPath() + File.separator + imageName;
        File file = new File(path);
        int newLongestSide = dimensionMaxima;
        // With these constants sideRatio is always 1.333, so for dimensionMaxima 1024 the target
        // is 1024x768.
        int heightFotoTemp = 480;
        int widthFotoTemp = 640;
        double sideRatio = widthFotoTemp / (double) heightFotoTemp;

        int newSideHeight;
        int newSideWidth;

        if (sideRatio > 1) {

            newSideHeight = (int) (newLongestSide / sideRatio);
            newSideWidth = newLongestSide;
        } else {
            newSideHeight = newLongestSide;
            newSideWidth = (int) (newLongestSide * sideRatio);
        }

        Bitmap resizedBitmap = getResizedBitmap(bitmap, newSideWidth, newSideHeight);
        // A file that already exists is never overwritten; in that case nothing is written and the
        // scaled bitmap is returned.
        if(!file.exists()) {
            try {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotateDegree);
                // the saved image is rotated from the original bitmap
                resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                FileOutputStream fOut = new FileOutputStream(file);
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
            } catch (Exception e) {
                Utils.imprimirError(TAG, e, "Error al escalar imagen", null);
            }
        }
        return resizedBitmap;
    }

    /**
     * Scales src to exactly dstWidth by dstHeight, using separate x and y factors, so the aspect
     * ratio changes unless the caller keeps it. Returns null on out-of-memory or any other
     * exception.
     */
    private static Bitmap getResizedBitmap(Bitmap src, int dstWidth, int dstHeight) {
        Bitmap resizedBitmap = null;
        try{
            int width = src.getWidth();
            int height = src.getHeight();
            float sx, sy;
            // Example: 4000x3000 to 1280x960 gives sx = sy = 0.32.
            sx = (float) dstWidth / width;
            sy = (float) dstHeight / height;
            Matrix matrix = new Matrix();
            matrix.postScale(sx, sy);
            // With filter false the scaling does no bilinear smoothing, which is faster but
            // rougher.
            resizedBitmap = Bitmap.createBitmap(src, 0, 0, width, height, matrix, false);
        }catch(OutOfMemoryError ex){
            Log.e(TAG,"OutofMemoryError: " + ex.getMessage(),ex);
        } catch(Exception ex){
            Utils.imprimirError(TAG, ex, "Error al obtener getResizedBitmap", null);
        }
        return resizedBitmap;
    }

    /**
     * Builds a new path named IMG_ plus a timestamp with .jpg in the ID-card folder; the file
     * itself is not created here.
     */
    public static File getNewOutputMediaFileCedula() {

        File mediaStorageDir = new File(ImageUtils.getImageCedulaPath());
        // The timestamp has one-second resolution, so two calls in the same second return the same
        // path. If the folder lookup returned an empty string, the name is appended to a bare
        // separator.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String timeStamp = sdf.format(new Date());
        String imageFileName = "IMG_"+ timeStamp + ".jpg";
        return new File(mediaStorageDir.getPath() + File.separator + imageFileName);
    }

    /**
     * Same naming scheme as getNewOutputMediaFileCedula, placed in the reference folder.
     */
    public static File getNewOutputMediaFileReferencia() {

        File mediaStorageDir = new File(ImageUtils.getImageReferenciaPath());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String timeStamp = sdf.format(new Date());
        String imageFileName = "IMG_"+ timeStamp + ".jpg";
        return new File(mediaStorageDir.getPath() + File.separator + imageFileName);
    }


    /**
     * Returns the absolute path of DCIM/VENTAS on shared storage, creating it on first use;
     * returns an empty string if it cannot be created.
     */
    public static String getImageCedulaPath(){
        String dest = "";
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File f = null;
        dest = File.separator + "VENTAS";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            f = new File(path, dest);
        } else {
            f = new File(path, dest);
        }
        // mkdirs also creates any missing parent directories; a false result while the folder
        // still does not exist is treated as failure.
        if(!f.exists()){
            if(!f.mkdirs()){
                Log.e(TAG,"No se pudo crear el directorio VENTAS");
                return  "";
            }
        }
        return f.getAbsolutePath();

    }

    /**
     * Nested inside the VENTAS folder; mkdirs creates VENTAS too when it does not exist yet.
     */
    public static String getImageOfertaPath(){
        String dest = "";
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File f = null;
        dest = File.separator + "VENTAS"+ File.separator + "OFERTAS_CACHE";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            f = new File(path, dest);
        } else {
            f = new File(path, dest);
        }
        if(!f.exists()){
            if(!f.mkdirs()){
                Log.e(TAG,"No se pudo crear el directorio de OFERTAS_CACHE");
                return  "";
            }
        }
        return f.getAbsolutePath();

    }


    /**
     * Same as getImageCedulaPath, for DCIM/REFERENCIAS.
     */
    public static String getImageReferenciaPath(){
        String dest = "";
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File f = null;
        dest = File.separator + "REFERENCIAS";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            f = new File(path, dest);
        } else {
            f = new File(path, dest);
        }
        if(!f.exists()){
            if(!f.mkdirs()){
                Log.e(TAG,"No se pudo crear el directorio de REFERENCIAS");
                return  "";
            }
        }
        return f.getAbsolutePath();
    }

    /**
     * Asks the content resolver for the file-path column of contentUri and returns the first row's
     * value. Returns null when the query gives no cursor, the cursor has no rows, or anything
     * throws; the cursor is closed in every case.
     */
    public static String getRealPathFromURI(Context ctx, Uri contentUri) {
        String path = null;
        Cursor cursor = null;
        try {
            // Only the DATA column is requested, so getColumnIndexOrThrow throws when a provider
            // does not expose it; the catch below then turns that into null.
            String[] proj = { MediaStore.Images.Media.DATA};
            cursor = ctx.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                }
            }
        } catch (Exception e) {
            Utils.imprimirError(TAG, e, "Error getRealPathFromURI", null);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }
}
