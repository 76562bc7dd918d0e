/*
 * Stand-in for Realm's Java API (io.realm), whose native library is built for Android devices only and cannot
 * load on the JVM: an in-memory store with only the members this app calls. Results are live, and their change
 * listeners run on the main looper after each write.
 */
package io.realm

import android.content.Context
import android.os.Handler
import android.os.Looper

abstract class RealmObject

fun interface RealmChangeListener<T> {
    fun onChange(t: T)
}

class Realm private constructor() {
    fun interface Transaction {
        fun execute(realm: Realm)
    }

    fun <E : RealmObject> where(clazz: Class<E>) = RealmQuery(clazz)

    fun executeTransaction(transaction: Transaction) {
        synchronized(store) { transaction.execute(this) }
        Handler(Looper.getMainLooper()).post { liveResults.toList().forEach { it.notifyChanged() } }
    }

    /**
     * Realm throws IllegalStateException for delete and insert outside a write transaction; this
     * stub allows them at any time.
     */
    fun <E : RealmObject> delete(clazz: Class<E>) = objects(clazz).clear()

    fun insert(objects: Collection<RealmObject>) = objects.forEach { objects(it.javaClass).add(it) }

    // An instance holds nothing of its own here; the store is shared.
    fun close() {}

    companion object {
        internal val store = mutableMapOf<Class<*>, MutableList<RealmObject>>()
        internal val liveResults = mutableListOf<RealmResults<*>>()

        // Each start of the app begins with an empty store.
        fun init(context: Context) = synchronized(store) {
            // Realm.init keeps stored data between starts; this stub empties it.
            store.clear()
            liveResults.clear()
        }

        fun getDefaultInstance() = Realm()

        @Suppress("UNCHECKED_CAST")
        internal fun <E> objects(clazz: Class<E>) = store.getOrPut(clazz) { mutableListOf() } as MutableList<E>
    }
}

class RealmQuery<E : RealmObject> internal constructor(private val clazz: Class<E>) {
    private val conditions = mutableListOf<(E) -> Boolean>()

    fun equalTo(fieldName: String, value: Any?) = apply {
        val field = clazz.getDeclaredField(fieldName).apply { isAccessible = true }
        conditions.add { field.get(it) == value }
    }

    fun findAll() = RealmResults(this)

    fun findFirst(): E? = matches().firstOrNull()

    internal fun matches(): List<E> = synchronized(Realm.store) {
        Realm.objects(clazz).filter { o -> conditions.all { it(o) } }
    }
}

class RealmResults<E : RealmObject> internal constructor(private val query: RealmQuery<E>) : AbstractList<E>() {
    private val listeners = mutableListOf<RealmChangeListener<RealmResults<E>>>()

    override val size get() = query.matches().size

    override fun get(index: Int) = query.matches()[index]

    fun addChangeListener(listener: RealmChangeListener<RealmResults<E>>) {
        if (listeners.isEmpty()) {
            Realm.liveResults.add(this)
        }
        listeners.add(listener)
    }

    fun removeAllChangeListeners() {
        listeners.clear()
        Realm.liveResults.remove(this)
    }

    internal fun notifyChanged() = listeners.forEach { it.onChange(this) }
}
