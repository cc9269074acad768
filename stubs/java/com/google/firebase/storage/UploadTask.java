// Stand-in for Firebase Storage's UploadTask (com.google.firebase:firebase-storage); this is a stand-in, not the
// library. The upload (a copy into the app's files directory) is done by the time the task is returned.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    UploadTask(Task<TaskSnapshot> task) {
        super(task);
    }

    public static class TaskSnapshot {
        private final StorageReference reference;
        private final long bytes;

        TaskSnapshot(StorageReference reference, long bytes) {
            this.reference = reference;
            this.bytes = bytes;
        }

        public StorageReference getStorage() {
            return reference;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }

        public Uri getDownloadUrl() {
            // This is a file Uri of the local copy rather than a remote address.
            return Uri.fromFile(reference.file());
        }
    }
}
