// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database, which
// the registry does not serve): an in-process tree, one per database URL for the life of the
// process, with only the members that this app calls. Listeners hear on the main thread.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.TreeMap

class FirebaseDatabase private constructor() {
    private val root = TreeMap<String, Any>()
    private val listeners = mutableListOf<Pair<List<String>, ValueEventListener>>()
    private var lastKey = 0L

    fun getReference(path: String) = DatabaseReference(this, path.split('/').filter { it.isNotEmpty() })

    /** Keys are the time in milliseconds, raised where needed so that each sorts after the last. */
    internal fun newKey(): String {
        lastKey = maxOf(lastKey + 1, System.currentTimeMillis())
        return "-%015d".format(lastKey)
    }

    @Suppress("UNCHECKED_CAST")
    internal fun write(path: List<String>, value: Any?) {
        var node = root
        for (key in path.dropLast(1)) {
            node = node.getOrPut(key) { TreeMap<String, Any>() } as? TreeMap<String, Any>
                ?: TreeMap<String, Any>().also { node[key] = it }
        }
        if (value == null) node.remove(path.last()) else node[path.last()] = value
        for ((listened, listener) in listeners) {
            if (listened.take(path.size) == path.take(listened.size)) deliver(listened, listener)
        }
    }

    internal fun listen(path: List<String>, listener: ValueEventListener) {
        listeners.add(path to listener)
        deliver(path, listener)
    }

    internal fun unlisten(path: List<String>, listener: ValueEventListener) {
        listeners.remove(path to listener)
    }

    private fun deliver(path: List<String>, listener: ValueEventListener) {
        Handler(Looper.getMainLooper()).post {
            var value: Any? = root
            for (key in path) value = (value as? Map<*, *>)?.get(key)
            listener.onDataChange(DataSnapshot(value))
        }
    }

    companion object {
        private val instances = HashMap<String, FirebaseDatabase>()

        @JvmStatic
        @Synchronized
        fun getInstance(url: String) = instances.getOrPut(url) { FirebaseDatabase() }
    }
}

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {
    fun push() = child(database.newKey())

    val key: String?
        get() = path.lastOrNull()

    fun child(key: String) = DatabaseReference(database, path + key)

    fun setValue(value: Any?): Task<Void?> {
        database.write(path, value)
        return Tasks.forResult(null)
    }

    fun removeValue() = setValue(null)

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listen(path, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) = database.unlisten(path, listener)
}

/** The data under one path: a stored value, or a map of child keys to their data. */
class DataSnapshot internal constructor(private val value: Any?) {
    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.values?.map { DataSnapshot(it) } ?: emptyList()

    fun <T> getValue(valueType: Class<T>): T? = valueType.cast(value)
}

class DatabaseError(val message: String)

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
