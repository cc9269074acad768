// Stand-in for Firebase Storage's StorageReference (com.google.firebase:firebase-storage); this is a stand-in,
// not the library. putFile copies the bytes under the app's files directory; the download URL is that file's Uri.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    File file() {
        return new File(storage.rootDir, path);
    }

    public UploadTask putFile(Uri uri) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        File target = file();
        // The copy runs on the calling thread before putFile returns, whereas Firebase uploads in
        // the background and returns a task still running.
        try (InputStream in = FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("Cannot read " + uri);
            target.getParentFile().mkdirs();
            long total = 0;
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; total += n) out.write(buffer, 0, n);
            }
            source.setResult(new UploadTask.TaskSnapshot(this, total));
        } catch (IOException | SecurityException e) {
            source.setException(new StorageException("An unknown error occurred, please check the HTTP result code and inner exception for server response.", e));
        }
        return new UploadTask(source.getTask());
    }

    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        if (file().exists()) {
            // This is a file Uri of the local copy, not the remote https address that Firebase
            // gives.
            source.setResult(Uri.fromFile(file()));
        } else {
            source.setException(new StorageException("Object does not exist at location.", null));
        }
        return source.getTask();
    }

    @Override
    public String toString() {
        return "gs://stand-in/" + path;
    }
}
