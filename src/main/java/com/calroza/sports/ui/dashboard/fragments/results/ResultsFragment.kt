/*
 * Shows paginated cricket match results for the series held in the app prefs, with pull-to-refresh
 * and infinite scroll. GetResults asks the view model for page 1; that response replaces the
 * adapter data with a header row plus one row per entity key and rebuilds the paginator, which
 * then requests later pages that are appended. pagenumber and nextpageloader are shared by the
 * load-more callback and the apiError and resultsNextdata observers, so only one next-page request
 * runs at a time and a failed page is asked for again. Hiding the tab resets pagenumber to 1 and
 * suppresses load-more and error alerts.
 */
package com.calroza.sports.ui.dashboard.fragments.results

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.OlamSportsApplication
import com.calroza.sports.R
import com.calroza.sports.responses.GenericResponse
import com.calroza.sports.ui.dashboard.fragments.livescores.model.TeamsObject
import com.calroza.sports.ui.dashboard.fragments.results.adapter.ResultsAdapter
import com.calroza.sports.ui.dashboard.fragments.results.viewmodel.ResultsViewModel
import com.calroza.sports.utils.BaseFragment
import com.calroza.sports.utils.NetworkUtils
import ru.alexbykov.nopaginate.paginate.NoPaginate

class ResultsFragment :BaseFragment(),SwipeRefreshLayout.OnRefreshListener {
    var resultsViewModel: ResultsViewModel? = null
    var noPaginate: NoPaginate? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    var resultsadpter: ResultsAdapter? = null
    var pagenumber = 1
    var nextpageloader = false
    var menuvisiblity = false

    /**
     * Visibility is stored for the load-more and alert checks, and hiding also resets pagenumber
     * to 1.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            menuvisiblity = true
        } else {
            menuvisiblity = false
            pagenumber = 1
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment through ViewModelProviders, so the same view model and its
        // LiveData survive configuration changes.
        resultsViewModel = ViewModelProviders.of(this).get(ResultsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_results, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout?.setOnRefreshListener(this)

        // The adapter is created before the observers are attached, so the first results response
        // finds resultsadpter set rather than being skipped by its null-safe call.
        setDataInAdapter(view)
        attachObserver()
    }

    /**
     * Called after each non-empty first page, binding a fresh paginator to the list; the threshold
     * of 1 fires load-more once scrolling is within one item of the end.
     */
    private fun setUpPagination() {
        // The old paginator is told there are no more items and unbound from the list before it is
        // replaced, so it stops triggering loads.
        noPaginate?.setNoMoreItems(true)
        noPaginate?.unbind()
        noPaginate = NoPaginate.with(view!!.findViewById<RecyclerView>(R.id.rv_match_results))
            .setOnLoadMoreListener {
                // nextpageloader blocks overlapping page requests until resultsNextdata arrives or
                // the request fails.
                // Load-more is ignored while this tab is hidden.
                if (!nextpageloader && menuvisiblity) {
                    resultsViewModel?.run {
                        nextpageloader = true
                        // Incremented before the request, e.g. after page 1 the first load-more
                        // asks for page 2.
                        pagenumber++
                        loadResultsNextData("cricket",OlamSportsApplication.prefs?.seriesId.toString(),pagenumber)
                    }
                }
            }.setLoadingTriggerThreshold(1)
            .build()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * The adapter starts empty; the view argument only supplies the context, while the
     * RecyclerView is looked up through this.view, which is already set by onViewCreated.
     */
    fun setDataInAdapter(view: View) {
        resultsadpter = ResultsAdapter(ArrayList())
        this.view!!.findViewById<RecyclerView>(R.id.rv_match_results).setLayoutManager(LinearLayoutManager(view.context))
        this.view!!.findViewById<RecyclerView>(R.id.rv_match_results).setItemAnimator(DefaultItemAnimator())
        this.view!!.findViewById<RecyclerView>(R.id.rv_match_results).setAdapter(resultsadpter)
    }

    override fun onRefresh(){
        swipeRefreshLayout?.isRefreshing = true
        GetResults()
        // Offline no request starts, so nothing else would stop the spinner.
        swipeRefreshLayout?.isRefreshing = resultsViewModel?.isLoading?.value == true
    }

    private fun attachObserver() {
        resultsViewModel?.run {
            // Errors from both the first-page and next-page requests arrive here.
            apiError.observe(viewLifecycleOwner, Observer {
                it?.run {
                    swipeRefreshLayout?.isRefreshing = false
                    // A failed next page is asked for again on the next load-more.
                    if (nextpageloader) {
                        nextpageloader = false
                        // E.g. if page 3 fails, pagenumber drops back to 2 and the next load-more
                        // asks for 3 again.
                        pagenumber--
                    }
                    // Errors are only shown while this tab is visible.
                    if(menuvisiblity)
                        alert(it)
                }
            })
            resultsNextdata.observe(viewLifecycleOwner, Observer {
                it?.run {
                    // Clearing the flag lets the paginator request the following page.
                    nextpageloader = false
                    MakeNextResultsModel(this)
                }
            })

            resultsdata.observe(viewLifecycleOwner, Observer {
                it?.run {
                    MakeResultsModel(this)
                }
            })

            isLoading.observe(viewLifecycleOwner, Observer {
                it?.run {
                    if (it) {
                        showProgress()
                    } else {
                        hideProgress()
                    }
                }
            })
        }
    }

    /**
     * Each entity key becomes one row holding the key and its value serialized as a JSON string,
     * appended after the existing rows with no header; asJsonArray throws if a value is not a JSON
     * array.
     */
    private fun MakeNextResultsModel(nextresultresponse: GenericResponse) {
        val resultsNextArray = ArrayList<TeamsObject>()
        val resultmapkeys = nextresultresponse.entity.keySet()
        val keyItr = resultmapkeys.iterator()
        while (keyItr.hasNext()) {
            val key = keyItr.next()
            var value = nextresultresponse.entity.get(key)
            var teamsJson = value.asJsonArray.toString()
            resultsNextArray.add(TeamsObject(key,teamsJson))
        }

        // A next page arriving during a pull-to-refresh also stops the spinner.
        if(view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing){
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        }

        resultsadpter?.addResultsData(resultsNextArray)
        // An empty page means there is nothing more to load
        if(resultsNextArray.size <= 0)
            noPaginate?.setNoMoreItems(true)
    }
    /**
     * Builds the first page: for an entity with 3 keys the adapter receives 4 rows, the type 1
     * header with empty key and JSON followed by one row per key.
     */
    private fun MakeResultsModel(resultresponse: GenericResponse) {
        val resultsArray = ArrayList<TeamsObject>()
        // First row is a header entry
        val headerRow = TeamsObject("","")
        headerRow.type = 1
        resultsArray.add(headerRow)

        val resultmapkeys = resultresponse.entity.keySet()
        val keyItr = resultmapkeys.iterator()
        while (keyItr.hasNext()) {
            val key = keyItr.next()
            var value = resultresponse.entity.get(key)
            var teamsJson = value.asJsonArray.toString()
            resultsArray.add(TeamsObject(key, teamsJson))

        }

        if(view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing){
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        }

        resultsadpter?.run {
            // The key count decides emptiness, because resultsArray always holds at least the
            // header row.
            if(resultmapkeys.size > 0) {
                view!!.findViewById<CardView>(R.id.results_empty_view).visibility = View.GONE
                view!!.findViewById<RecyclerView>(R.id.rv_match_results).visibility = View.VISIBLE
                setResultsData(resultsArray)
                // The paginator is rebuilt for each first page, and the new one is explicitly
                // marked as having more items.
                setUpPagination()
                noPaginate?.setNoMoreItems(false)
            }else{
                // An empty first page shows the empty card and sets up no new paginator.
                view!!.findViewById<CardView>(R.id.results_empty_view).visibility = View.VISIBLE
                view!!.findViewById<RecyclerView>(R.id.rv_match_results).visibility = View.GONE
            }
        }

    }

    /**
     * Always restarts from page 1 and sets isLoading before calling loadResults, so onRefresh can
     * read it right after this returns; offline it only shows an alert and leaves isLoading
     * unchanged.
     */
    fun GetResults(){
        pagenumber = 1
        resultsViewModel?.run {
            if(NetworkUtils.isNetworkAvailable()) {
                isLoading.value = true
                loadResults(
                    "cricket", OlamSportsApplication.prefs?.seriesId.toString(),
                    1
                )
            }else{
                alert(UIConstants.internetErrorRespose)
            }
        }
    }

    companion object {
        /**
         * Creates the fragment with no arguments; the series comes from the prefs when results are
         * loaded.
         */
        fun newInstance(): ResultsFragment {
            return ResultsFragment()
        }
    }

}
