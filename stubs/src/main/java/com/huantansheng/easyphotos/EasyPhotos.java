/* Stand-in for the EasyPhotos library (com.huantansheng.easyphotos), which no registry serves:
 * only the members this app calls. Written for this project. */
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/** Entry point: createCamera(activity).start(callback, requestCode) takes one photo with the camera app. */
public final class EasyPhotos {
    private EasyPhotos() {
    }

    public static CameraBuilder createCamera(FragmentActivity activity) {
        return new CameraBuilder(activity);
    }

    /** Starts the camera; the photo comes back to the callback as a file in the app's cache dir. */
    public static final class CameraBuilder {
        private final FragmentActivity activity;

        CameraBuilder(FragmentActivity activity) {
            this.activity = activity;
        }

        public void start(SelectCallback callback, int requestCode) {
            FragmentManager manager = activity.getSupportFragmentManager();
            CameraFragment fragment = new CameraFragment();
            fragment.callback = callback;
            fragment.requestCode = requestCode;
            manager.beginTransaction().add(fragment, CameraFragment.TAG).commitNowAllowingStateLoss();
            fragment.launch();
        }
    }

    /** Headless fragment that owns the camera request, so the result reaches the callback. */
    public static class CameraFragment extends Fragment {
        static final String TAG = "easyphotos_camera";

        SelectCallback callback;
        int requestCode;
        private Uri outputUri;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated without its callback (process death): nobody waits for the result.
            if (callback == null) finish();
        }

        void launch() {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(requireContext().getPackageManager()) == null) {
                cancel();
                return;
            }
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                outputUri = requireContext().getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (RuntimeException e) {
                outputUri = null; // no shared storage: the camera's thumbnail is used instead
            }
            if (outputUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            startActivityForResult(intent, requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != this.requestCode) return;
            String path = resultCode == Activity.RESULT_OK ? savePhoto(data) : null;
            if (path == null) {
                deleteOutput();
                cancel();
                return;
            }
            ArrayList<Photo> photos = new ArrayList<>();
            photos.add(new Photo(path));
            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            SelectCallback cb = callback;
            finish();
            cb.onResult(photos, paths, false);
        }

        /** Copies the photo (full size, else the thumbnail in data) into the cache dir; null on failure. */
        private String savePhoto(Intent data) {
            File file = new File(requireContext().getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            if (outputUri != null && copy(outputUri, file)) return file.getAbsolutePath();
            Object thumbnail = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
            if (!(thumbnail instanceof Bitmap)) return null;
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 95, out);
                } finally {
                    out.close();
                }
                return file.getAbsolutePath();
            } catch (IOException e) {
                return null;
            }
        }

        private boolean copy(Uri from, File to) {
            try {
                InputStream in = requireContext().getContentResolver().openInputStream(from);
                if (in == null) return false;
                OutputStream out = new FileOutputStream(to);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                } finally {
                    in.close();
                    out.close();
                }
                return to.length() > 0;
            } catch (IOException | RuntimeException e) {
                return false;
            }
        }

        private void deleteOutput() {
            if (outputUri == null) return;
            try {
                requireContext().getContentResolver().delete(outputUri, null, null);
            } catch (RuntimeException ignored) {
                // nothing to clean up
            }
        }

        private void cancel() {
            SelectCallback cb = callback;
            finish();
            if (cb != null) cb.onCancel();
        }

        private void finish() {
            callback = null;
            if (isAdded()) getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
