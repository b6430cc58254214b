// Stand-in for the Firebase Storage client (com.google.firebase:firebase-storage, which the
// registry does not serve): an in-process bucket, one per bucket name for the life of the process,
// that keeps the Uri of each file put under its path; only the members that this app calls.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.FileNotFoundException

class FirebaseStorage private constructor() {
    internal val files = HashMap<String, Uri>()

    fun getReference(path: String) = StorageReference(this, path)

    companion object {
        private val instances = HashMap<String, FirebaseStorage>()

        @JvmStatic
        @Synchronized
        fun getInstance(bucket: String) = instances.getOrPut(bucket) { FirebaseStorage() }
    }
}

class StorageReference internal constructor(private val storage: FirebaseStorage, private val path: String) {
    fun putFile(uri: Uri): Task<UploadTask.TaskSnapshot> {
        storage.files[path] = uri
        return Tasks.forResult(UploadTask.TaskSnapshot())
    }

    /** The kept Uri loads what was put here. */
    val downloadUrl: Task<Uri>
        get() = storage.files[path]?.let { Tasks.forResult(it) } ?: Tasks.forException(FileNotFoundException("Nothing was put at $path"))
}

class UploadTask {
    class TaskSnapshot
}
