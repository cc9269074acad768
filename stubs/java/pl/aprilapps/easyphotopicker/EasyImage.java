// Stand-in for EasyImage (com.github.jkwiecien:EasyImage, pl.aprilapps.easyphotopicker); this is a stand-in, not
// the library. The chooser is a gallery (ACTION_GET_CONTENT, image/*) intent; the picked Uri's bytes are copied
// into a File that is handed to onImagePicked.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EasyImage {
    private static final int REQ_SOURCE_CHOOSER = 0b1101101100000 | (1 << 14);
    private static final String PREFS = "pl.aprilapps.easyphotopicker";

    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagePicked(File imageFile, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        activity.getSharedPreferences(PREFS, 0).edit().putInt("type", type).apply();
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // Only the gallery is offered here, while EasyImage's chooser also lists camera apps, so
        // every result here reports GALLERY.
        activity.startActivityForResult(Intent.createChooser(gallery, chooserTitle), REQ_SOURCE_CHOOSER);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQ_SOURCE_CHOOSER) return;
        int type = activity.getSharedPreferences(PREFS, 0).getInt("type", 0);
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(ImageSource.GALLERY, type);
            return;
        }
        try {
            Uri uri = data.getData();
            File file = new File(new File(activity.getCacheDir(), "EasyImage"), "picked_" + System.currentTimeMillis());
            file.getParentFile().mkdirs();
            try (InputStream in = activity.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                if (in == null) throw new IOException("Cannot read " + uri);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            callbacks.onImagePicked(file, ImageSource.GALLERY, type);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, ImageSource.GALLERY, type);
        }
    }

    /** The camera photo whose capture was cancelled; the gallery chooser takes none, so there is none. */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        return null;
    }
}
