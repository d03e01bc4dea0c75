/*
 * Adds Kotlin-collection-style helpers to org.json JSONArray: emptiness checks, first and last
 * lookups, predicate searches, iteration and conversion to a list. Every element helper is inline
 * with a reified T, so each element is read by index and cast to T before it is returned or passed
 * to a lambda. A failed cast becomes an IllegalArgumentException naming both classes. The OrNull
 * variants return null only for a null receiver, an empty array or no match; a failed cast still
 * throws.
 */
package com.mellebex.xiaomi.util.extension

import java.util.NoSuchElementException
import org.json.JSONArray

/**
 * Empty means length() is zero or less, so a new JSONArray counts as empty.
 */
val JSONArray.isEmpty: Boolean
    get() {
        return length() <= 0
    }

val JSONArray.isNotEmpty: Boolean
    get() {
        return length() > 0
    }

/**
 * Works on a nullable receiver and treats null like an empty array, which lets the nullable
 * helpers below return early without a null check of their own.
 */
val JSONArray?.isNullOrEmpty: Boolean
    get() {
        return this == null || length() <= 0
    }

/**
 * The emptiness check runs first, so an empty array gives NoSuchElementException rather than an
 * error from get(0); for example, an Integer at index 0 read as String gives "class
 * java.lang.Integer can't be cast to class java.lang.String".
 */
inline fun <reified T> JSONArray.first(): T {
    if (isEmpty) {
        throw NoSuchElementException("JSONArray is Empty")
    }
    try {
        return get(0) as T
    } catch (e: Exception) {
        throw IllegalArgumentException(this.get(0).javaClass.toString() + " can't be cast to ${T::class.java}")
    }
}

/**
 * A null or empty array yields null, but an element of the wrong type still throws instead of
 * yielding null.
 */
inline fun <reified T> JSONArray?.firstOrNull(): T? {
    return if (isNullOrEmpty) {
        null
    } else {
        try {
            this?.get(0) as T
        } catch (e: Exception) {
            throw IllegalArgumentException(this!![0].javaClass.toString() + " can't be cast to ${T::class.java}")
        }
    }
}

/**
 * Scans from index 0 and returns the first match; each element is cast before the predicate sees
 * it, so an element that can't be cast ahead of the match stops the search with an exception.
 */
inline fun <reified T> JSONArray.first(predicate: (T) -> Boolean): T {
    for (i in 0 until length()) {
        val element = try {
            this[i] as T
        } catch (e: Exception) {
            throw IllegalArgumentException(this[i].javaClass.toString() + " can't be cast to ${T::class.java}")
        }
        if (predicate(element)) return element
    }
    throw NoSuchElementException("can't find such element in JSONArray")
}

inline fun <reified T> JSONArray.firstOrNull(predicate: (T) -> Boolean): T? {
    for (i in 0 until length()) {
        val element = try {
            this[i] as T
        } catch (e: Exception) {
            throw IllegalArgumentException(this[i].javaClass.toString() + " can't be cast to ${T::class.java}")
        }
        if (predicate(element)) return element
    }
    return null
}

/**
 * Reads index length() - 1, so an array of three elements returns the element at index 2.
 */
inline fun <reified T> JSONArray.last(): T {
    return if (this.isEmpty) throw NoSuchElementException("JSONArray is Empty") else try {
        this[this.length() - 1] as T
    } catch (e: Exception) {
        throw IllegalArgumentException(this[this.length() - 1].javaClass.toString() + " can't be cast to ${T::class.java}")
    }
}

inline fun <reified T> JSONArray?.lastOrNull(): T? {
    return if (this.isNullOrEmpty) {
        null
    } else {
        try {
            this?.get(this.length() - 1) as T
        } catch (e: Exception) {
            throw IllegalArgumentException(this!![this.length() - 1].javaClass.toString() + " can't be cast to ${T::class.java}")
        }
    }
}

/**
 * Scans the whole array and keeps the latest match; marked records that a match happened, so for
 * [1, 2, 3, 4] with an even predicate the result is 4, and with no match it throws.
 */
inline fun <reified T> JSONArray.last(predicate: (T) -> Boolean): T {
    var returnValue: T? = null
    var marked = false
    for (i in 0 until length()) {
        val element = try {
            this[i] as T
        } catch (e: Exception) {
            throw IllegalArgumentException(this[i].javaClass.toString() + " can't be cast to ${T::class.java}")
        }
        if (predicate(element)) {
            returnValue = element
            marked = true
        }
    }
    return if (marked) returnValue as T else throw NoSuchElementException("can't find such element in JSONArray")
}

/**
 * Same full scan as last(predicate), but returns null when nothing matches.
 */
inline fun <reified T> JSONArray.lastOrNull(predicate: (T) -> Boolean): T? {
    var returnValue: T? = null
    for (i in 0 until length()) {
        val element = try {
            this[i] as T
        } catch (e: Exception) {
            throw IllegalArgumentException(this[i].javaClass.toString() + " can't be cast to ${T::class.java}")
        }
        if (predicate(element)) {
            returnValue = element
        }
    }
    return returnValue
}

/**
 * Stops at the first match and returns true only when a matching element was stored.
 */
inline fun <reified T> JSONArray.exist(predicate: (T) -> Boolean): Boolean {
    var awnser: T? = null
    for (i in 0 until length()) {
        val element = try {
            this[i] as T
        } catch (e: Exception) {
            throw IllegalArgumentException(this[i].javaClass.toString() + " can't be cast to ${T::class.java}")
        }
        if (predicate(element)) {
            awnser = element
            break
        }
    }
    return awnser != null
}

/**
 * Returns the zero-based index of the first match, or -1 when none matches; ["a", "b"] with a test
 * for "b" gives 1.
 */
inline fun <reified T> JSONArray.indexOf(predicate: (T) -> Boolean): Int {
    for (i in 0 until length()) {
        val element = try {
            this[i] as T
        } catch (e: Exception) {
            throw IllegalArgumentException(this[i].javaClass.toString() + " can't be cast to ${T::class.java}")
        }
        if (predicate(element)) {
            return i
        }
    }
    return -1
}

/**
 * Actions run in index order; if an element fails the cast, the actions for earlier elements have
 * already run and later ones are skipped.
 */
inline fun <reified T> JSONArray.forEach(action: (T) -> Unit) {
    for (i in 0 until length()) {
        val element = try {
            this[i] as T
        } catch (e: Exception) {
            throw IllegalArgumentException(this[i].javaClass.toString() + " can't be cast to ${T::class.java}")
        }
        action(element)
    }
}

/**
 * Builds a new list in array order; an empty array gives an empty list.
 */
inline fun <reified T> JSONArray.toList(): List<T> {
    val returnValue: MutableList<T> = mutableListOf()
    for (i in 0 until length()) {
        val element = try {
            this[i] as T
        } catch (e: Exception) {
            throw IllegalArgumentException(this[i].javaClass.toString() + " can't be cast to ${T::class.java}")
        }
        returnValue.add(element)
    }
    return returnValue
}

/**
 * Keeps only matching elements, but every element must still cast to T, even those the predicate
 * would reject.
 */
inline fun <reified T> JSONArray.toList(predicate: (T) -> Boolean): List<T> {
    val returnValue: MutableList<T> = mutableListOf()
    for (i in 0 until length()) {
        val element = try {
            this[i] as T
        } catch (e: Exception) {
            throw IllegalArgumentException(this[i].javaClass.toString() + " can't be cast to ${T::class.java}")
        }
        if (predicate(element)) {
            returnValue.add(element)
        }
    }
    return returnValue
}

/**
 * Gives the same result as firstOrNull(predicate).
 */
inline fun <reified T> JSONArray.find(predicate: (T) -> Boolean): T? {
    for (i in 0 until length()) {
        val element = try {
            this[i] as T
        } catch (e: Exception) {
            throw IllegalArgumentException(this[i].javaClass.toString() + " can't be cast to ${T::class.java}")
        }
        if (predicate(element)) {
            return element
        }
    }
    return null
}

/**
 * Gives the same result as lastOrNull(predicate): the last match, or null.
 */
inline fun <reified T> JSONArray.findLast(predicate: (T) -> Boolean): T? {
    var returnValue: T? = null
    for (i in 0 until length()) {
        val element = try {
            this[i] as T
        } catch (e: Exception) {
            throw IllegalArgumentException(this[i].javaClass.toString() + " can't be cast to ${T::class.java}")
        }
        if (predicate(element)) {
            returnValue = element
        }
    }
    return returnValue
}
