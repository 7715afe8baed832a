package `in`.peerreview.fmradio

// Orders by click count, highest first; entries without a count rank as -1.
class CountClickComparator : Comparator<NetworkManager.RadioEntry> {
    override fun compare(o1: NetworkManager.RadioEntry, o2: NetworkManager.RadioEntry): Int {
        // Negating makes higher counts sort first; a missing count becomes 1, the negated -1,
        // ranking after zero.
        return compareValues(o1.count_click?.let { -it.toString().toInt() } ?: 1,
                o2.count_click?.let { -it.toString().toInt() } ?: 1)
    }
}
