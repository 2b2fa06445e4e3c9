package com.galvarex.refam.benefits.dummy

/**
 * Sample magazine content for user interfaces.
 */
object MagazinesDummy {

    /**
     * A list of sample (dummy) items.
     */
    val ITEMS: MutableList<MagazineNumber> = ArrayList()

    /**
     * A map of sample (dummy) items.
     */
    val ITEM_MAP: MutableMap<String, MagazineNumber> = HashMap()

    private val COUNT = 25

    /**
     * ITEMS and COUNT are declared above this block, so they are set before it runs.
     */
    init {
        // Add some sample items.
        for (i in 1..COUNT) {
            addItem(createDummyItem(i))
        }
    }

    /**
     * Only ITEMS is filled, so ITEM_MAP stays empty.
     */
    private fun addItem(item: MagazineNumber) {
        ITEMS.add(item)
    }

    private fun createDummyItem(position: Int): MagazineNumber {
        // title is the number as text, so toString shows e.g. "7".
        return MagazineNumber(position.toString(), "Item " + position, makeDetails(position))
    }

    /**
     * Appends one extra line per unit of position, e.g. 2 gives the header plus two lines.
     */
    private fun makeDetails(position: Int): String {
        val builder = StringBuilder()
        builder.append("Details about Item: ").append(position)
        for (i in 0 until position) {
            builder.append("\nMore details information here.")
        }
        return builder.toString()
    }

    /**
     * A dummy item representing a magazine issue.
     */
    data class MagazineNumber(val title: String, val coverPageUrl: String, val details: String) {
        override fun toString(): String = title
    }
}
