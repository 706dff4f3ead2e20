/*
 * Lets selection logic ask an adapter to redraw one row.
 */
package ui

interface SelectionAdapter {
    fun notifyItemChanged(position: Int)
}
