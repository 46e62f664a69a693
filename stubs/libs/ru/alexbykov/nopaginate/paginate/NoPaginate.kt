// A small working replacement for NoPaginate, which can't be had here. Each scroll event of the
// list (RecyclerView also sends one after a layout that changes the visible rows) calls onLoadMore
// when the last visible row is within the threshold of the last item, unless no-more-items is set.
// Building does not load: the first page is the caller's. unbind removes it from the list.
package ru.alexbykov.nopaginate.paginate

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import ru.alexbykov.nopaginate.callback.OnLoadMoreListener

class NoPaginate private constructor(private val listener: OnLoadMoreListener?, private val threshold: Int) :
    RecyclerView.OnScrollListener() {

    private var noMoreItems = false
    private var recyclerView: RecyclerView? = null

    fun setNoMoreItems(noMoreItems: Boolean) {
        this.noMoreItems = noMoreItems
    }

    fun unbind() {
        recyclerView?.removeOnScrollListener(this)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val count = recyclerView.adapter?.itemCount ?: 0
        if (!noMoreItems && count > 0 && layoutManager.findLastVisibleItemPosition() >= count - 1 - threshold) {
            listener?.onLoadMore()
        }
    }

    class Builder(private val recyclerView: RecyclerView) {
        private var listener: OnLoadMoreListener? = null
        private var threshold = 0

        fun setOnLoadMoreListener(listener: OnLoadMoreListener): Builder {
            this.listener = listener
            return this
        }

        fun setLoadingTriggerThreshold(threshold: Int): Builder {
            this.threshold = threshold
            return this
        }

        fun build(): NoPaginate {
            val noPaginate = NoPaginate(listener, threshold)
            recyclerView.addOnScrollListener(noPaginate)
            noPaginate.recyclerView = recyclerView
            return noPaginate
        }
    }

    companion object {
        fun with(recyclerView: RecyclerView): Builder = Builder(recyclerView)
    }
}
