/*
 * Backs delegated properties with one named SharedPreferences file. pref() returns a delegate that
 * reads the stored value under the property's name, falling back to the given default. It writes a
 * value with the editor call that matches the value's runtime type. init must run before any such
 * property is read or written, because prefs is assigned only there.
 */
package com.taldeno.venues.preferences

import android.content.Context
import android.content.SharedPreferences

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A set of values kept in the app's shared preferences, each under its property's name.
 */
open class PrefStore(private val fileName: String) {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }

    protected fun <T> pref(default: T) = object : ReadWriteProperty<PrefStore, T> {
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: PrefStore, property: KProperty<*>) = prefs.all[property.name] as T? ?: default

        override fun setValue(thisRef: PrefStore, property: KProperty<*>, value: T) {
            val editor = prefs.edit()
            when (value) {
                is Int -> editor.putInt(property.name, value)
                is Long -> editor.putLong(property.name, value)
                is Float -> editor.putFloat(property.name, value)
                else -> editor.putString(property.name, value.toString())
            }
            editor.apply()
        }
    }
}
