// A stand-in for NoPaginate's OnLoadMoreListener, which can't be had here.
package ru.alexbykov.nopaginate.callback

fun interface OnLoadMoreListener {
    fun onLoadMore()
}
