package `in`.belriren.d

import org.json.JSONObject
import java.util.Random

// [Optional] function to return item from the middle of the collection safely
fun <T> List<T>.midElement(): T? {
    return if (this.isEmpty()) {
        null
    } else {
        this[this.size / 2]
    }
}

// [Optional safe] function to return any random items from the array
fun <T> ArrayList<T>.getRandomElement(count: Int): ArrayList<T> {
    // When count exceeds the size, every item is returned shuffled; otherwise picks can repeat.
    return if (this.isEmpty() || this.size < count)
        ArrayList(this.shuffled())
    else {
        val list = ArrayList<T>()
        val random = Random()

        while (list.size < count) {
            list.add(this[random.nextInt(this.size)])
        }

        list
    }
}

// [Optional safe] function to return any random and continuous items from the array
fun <T> ArrayList<T>.getRandomElementFromContinuousLocation(count: Int): ArrayList<T> {
    // An empty list is returned when fewer than count items exist.
    return if (this.isEmpty() || this.size < count)
        arrayListOf()
    else {
        val random = Random()
        val list = ArrayList<T>()
        var index = random.nextInt(this.size)

        while (list.size < count) {
            list.add(this[index])
            // Wraps to the start, so with size 5, count 3 and a start of 4 the indexes are 4, 0,
            // 1.
            index++
            if (index == size) index = 0
        }

        list
    }
}

// [Optional safe] return items from the list. If there are more object available then return first requested count.
fun <T> List<T>.safeSubList(count: Int): List<T> {
    return if (this.isEmpty() || count > this.size)
        this
    else
        this.subList(0, count)
}

// Safe method to get not out-of-bound items from the list
fun <T> List<T>.safeGet(index: Int): T? {
    return if (this.isEmpty() || index > this.size - 1 || index < 0)
        null
    else
        this[index]
}

// Safe method to insert item at selected position
fun <T> ArrayList<T>.safeAdd(index: Int, element: T) {
    // Index equal to size is refused, so this never appends at the end and never inserts into an
    // empty list.
    if (!(this.isEmpty() || index > this.size - 1 || index < 0))
        this.add(index, element)
}

fun <T> ArrayList<T>.moveToFront(item: T) {
    // Only an item already present is moved; absent items are not added.
    if (this.remove(item)) {
        this.add(0, item)
    }
}

// utility function to return string safely from JSONObjects
fun JSONObject.getStringSafe(key: String, def: String): String {
    return this.optString(key)?.takeIf {
        it.isNullOrEmpty().not()
    } ?: def
}
