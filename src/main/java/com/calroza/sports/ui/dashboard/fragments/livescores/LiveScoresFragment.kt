/*
 * Shows a sport's live scores and its upcoming fixtures in two lists, fed by a view model request
 * and by a socket stream. onViewCreated gets the view model, opens the socket and attaches an
 * empty live-score adapter, and onActivityCreated then attaches the LiveData observers. When the
 * page becomes visible, through setMenuVisibility or onResume, GetLiveScoresDetails asks for a
 * load, and iscalled makes this happen only once per visible spell. A live-score result fills
 * liveMatchIdList, and later socket pushes are filtered against that list. A fixtures result
 * builds a separate multi-view list, and both paths turn each key of a JSON object into one
 * TeamsObject row.
 */
package com.calroza.sports.ui.dashboard.fragments.livescores

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.OlamSportsApplication
import com.calroza.sports.R
import com.calroza.sports.SocketBaseFragment
import com.calroza.sports.responses.GenericResponse
import com.calroza.sports.ui.dashboard.fragments.livescores.adapter.DashboardMultiViewAdapter
import com.calroza.sports.ui.dashboard.fragments.livescores.model.TeamsObject
import com.calroza.sports.ui.dashboard.fragments.livescores.viewmodel.LiveScoresViewmodel
import com.calroza.sports.utils.NetworkUtils
import com.calroza.zeus.utils.DateUtil

import org.java_websocket.handshake.ServerHandshake

/**
 * The fragment is its own refresh listener, so a swipe gesture calls onRefresh directly.
 */
class LiveScoresFragment : SocketBaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onViewCreated and null before it, so the ?. calls that use it do nothing until the
     * view exists.
     */
    private var liveScoresViewmodel: LiveScoresViewmodel? = null
    var liveScoresAdapter: LiveScoresAdapter? = null
    /**
     * Holds the last value given to setMenuVisibility; it gates socket updates, error alerts and
     * the load in onResume.
     */
    var menuVisiblity = false
    /**
     * Holds the first-team matchId of each row from the last non-empty live-score result; it is
     * null until such a result arrives and is emptied, not nulled, on an empty result.
     */
    var liveMatchIdList: ArrayList<String>? = null
    /**
     * Runs off the main thread, so parsing happens here and only the view changes go through
     * runOnUiThread. Updates are applied only while the page is visible, its view still exists,
     * and only for matches already in liveMatchIdList.
     */
    override fun onScoreUpdate(response: String) {
        Log.e("=========>Test", response)
        val jsonobj =
            Gson().fromJson(response, JsonObject::class.java)
        // Each top-level key becomes one row, with that key's array kept as a JSON string.
        val liveScoreList = makeLiveScoreObject(jsonobj)
        activity?.runOnUiThread {
            if (menuVisiblity && view != null) {
                // Rows for matches that the last request did not return are dropped, so a push can
                // update shown matches but never add a new one.
                val currentmatchsalone = getCurrentMatchsAlone(liveScoreList)
                if (currentmatchsalone.size > 0) {
                    requireView().findViewById<CardView>(R.id.live_score_empty).visibility =
                        View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rv_live_scores).visibility =
                        View.VISIBLE
                    liveScoresAdapter?.setData(currentmatchsalone)
                } else {
                    requireView().findViewById<RecyclerView>(R.id.rv_live_scores).visibility =
                        View.GONE
                    requireView().findViewById<CardView>(R.id.live_score_empty).visibility =
                        View.VISIBLE
                }
            }
        }
    }

    /**
     * Keeps an entry only when its first team's matchId is in liveMatchIdList. A null or empty id
     * list, or an entry with no teams, yields nothing, so the empty card is shown.
     */
    private fun getCurrentMatchsAlone(liveScoreList: ArrayList<TeamsObject>?): ArrayList<TeamsObject> {
        val currentSingleMatchObjects = ArrayList<TeamsObject>()
        liveScoreList?.let {
            it.forEach {
                it?.teams?.let { teamlist ->
                    liveMatchIdList?.let { matchlist ->
                        if (matchlist.size > 0) {
                            // The list holds only non-null ids, because setDataintoAdapter adds
                            // nothing for a null matchId. So an entry with an empty team list
                            // gives null here and is skipped.
                            if (matchlist.contains(teamlist.firstOrNull()?.matchId)) {
                                currentSingleMatchObjects.add(it)
                            }
                        }
                    }

                }

            }
        }
        return currentSingleMatchObjects
    }

    /**
     * The socket callbacks only log, so after a close or error the list keeps its last content.
     */
    override fun onSocketOpen(handshakedata: ServerHandshake) {
        Log.e("Test", "onSocketOpen")

    }

    override fun onSocketClose(code: Int, reason: String, remote: Boolean) {
        Log.e("Test", "onSocketClose")
    }

    override fun onSocketError(ex: Exception) {
        Log.e("Test", "onSocketError")
    }

    /**
     * If this runs before onViewCreated, the view model is still null, so nothing loads and
     * iscalled stays false, which leaves the first load to onResume.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        menuVisiblity = menuVisible
        if (menuVisible) {
            if (liveScoresViewmodel != null && !iscalled) {
                GetLiveScoresDetails()
                iscalled = true
            }
        } else {
            // Resetting the flag on hide lets the next show request fresh data.
            iscalled = false
        }
    }

    /**
     * True once a load was requested during the current visible spell.
     */
    var iscalled = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_scores, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so recreating the view gets the same view model instance back.
        liveScoresViewmodel = ViewModelProviders.of(this).get(LiveScoresViewmodel::class.java)
        val adBanner: AdView = requireView().findViewById(R.id.adBanner)
        adSetup(adBanner)
        // The socket is opened once per view and closed in onDestroyView, so pushes are handled
        // only while a view exists.
        connectSocket()
        requireView().findViewById<SwipeRefreshLayout>(R.id.live_scores_swipe_refresh_layout)
            .setOnRefreshListener(this)

        setAdapterDataIntially()


    }

    /**
     * Configures rv_live_scores as a vertical linear list with nested scrolling off, backed by an
     * adapter that starts with no rows.
     */
    private fun setAdapterDataIntially() {
        liveScoresAdapter = LiveScoresAdapter(arrayListOf())

        requireView().findViewById<RecyclerView>(R.id.rv_live_scores).layoutManager =
            LinearLayoutManager(activity as Context)
        requireView().findViewById<RecyclerView>(R.id.rv_live_scores).itemAnimator =
            DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.rv_live_scores).isNestedScrollingEnabled =
            false
        requireView().findViewById<RecyclerView>(R.id.rv_live_scores).adapter = liveScoresAdapter
    }

    /**
     * Covers the case where the page was already visible before the view model existed, so
     * setMenuVisibility could not load.
     */
    override fun onResume() {
        super.onResume()
        if (menuVisiblity && !iscalled) {
            GetLiveScoresDetails()
            iscalled = true
        }
    }

    /**
     * A non-empty result rebuilds liveMatchIdList from scratch so ids from earlier results don't
     * linger. For example, rows whose first teams have ids "11" and "12" give ["11","12"]. A row
     * with no teams adds no id but is still shown.
     */
    private fun setDataintoAdapter(data: ArrayList<TeamsObject>) {
        if (data.size > 0) {
            liveMatchIdList = ArrayList()
            data.forEach {
                it?.teams?.let { teamlist ->
                    if (teamlist.size > 0) {
                        teamlist.get(0).matchId?.let { matchId -> liveMatchIdList!!.add(matchId) }
                    }
                }
            }
            requireView().findViewById<CardView>(R.id.live_score_empty).visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_live_scores).visibility =
                View.VISIBLE
            liveScoresAdapter?.setData(data)
        } else {
            // An empty result clears the ids, so every later socket push filters down to nothing
            // and the empty card stays shown.
            liveMatchIdList?.clear()
            requireView().findViewById<RecyclerView>(R.id.rv_live_scores).visibility = View.GONE
            requireView().findViewById<CardView>(R.id.live_score_empty).visibility = View.VISIBLE
        }
    }

    override fun onRefresh() {
        val swipeLayout =
            requireView().findViewById<SwipeRefreshLayout>(R.id.live_scores_swipe_refresh_layout)

        // The spinner is cleared in the apiError and fixturesdata observers, not when live scores
        // arrive; here when no request started (offline, or no sport type).
        swipeLayout.isRefreshing = true
        GetLiveScoresDetails()
        swipeLayout.isRefreshing = liveScoresViewmodel?.isLoading?.value == true
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they go away with the view. They are attached
     * from onActivityCreated, which runs after onViewCreated has created the view model.
     */
    private fun attachObserver() {
        liveScoresViewmodel?.apply {
            apiError.observe(viewLifecycleOwner,
                Observer<String> {
                    if (it != null) {
                        val swipelayout =
                            requireView().findViewById<SwipeRefreshLayout>(R.id.live_scores_swipe_refresh_layout)

                        // The spinner is stopped even when the page is hidden; only the alert
                        // depends on visibility.
                        swipelayout.isRefreshing = false
                        if (menuVisiblity) {
                            alert(it)
                        }
                    }
                })
            isLoading.observe(viewLifecycleOwner,
                Observer<Boolean> {
                    if (it != null) {
                        if (it) {
                            showProgress()
                        } else {
                            hideProgress()
                        }
                    }
                })

            livescoredata.observe(viewLifecycleOwner,
                Observer<GenericResponse?> { response ->
                    if (response != null) {
                        // The !! throws if a response arrives without an entity.
                        val livescorelist = makeLiveScoreObject(response.entity!!)
                        setDataintoAdapter(livescorelist)

                    }
                })

            fixturesdata.observe(viewLifecycleOwner,
                Observer<GenericResponse?> { response ->
                    if (response != null) {
                        makefixturesData(response)
                        val swipelayout =
                            requireView().findViewById<SwipeRefreshLayout>(R.id.live_scores_swipe_refresh_layout)
                        swipelayout.isRefreshing = false
                    }
                })
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        attachObserver()
    }

    /**
     * Builds the fixtures list. A type-1 title row comes first, but only if the entity has at
     * least one key, followed by one type-3 row per key. For example, {"k1":[…],"k2":[…]} gives
     * [title, k1, k2], and an empty entity gives an empty list.
     */
    private fun makefixturesData(fixturesResponse: GenericResponse) {
        val jsonobj = fixturesResponse.entity!!
        val keyIterator = jsonobj!!.keySet().iterator()
        val list = arrayListOf<String>()
        val entitylist = arrayListOf<TeamsObject>()
        val baseListtmp = arrayListOf<String>()
        while (keyIterator.hasNext()) {
            val key = keyIterator.next()
            list.add(key!!)
        }
        if (list.size > 0) {
            val titleContent = TeamsObject("", "")
            titleContent.type = 1
            entitylist.add(titleContent)

        }

        list.forEach {
            val value = jsonobj[it].asJsonArray
            val rowString = value.toString()
            val row = TeamsObject(it, rowString)
            row.type = 3
            // Sets each fixture's prediction flag before the row reaches the adapter.
            validate12hourscheck(row)
            entitylist.add(row)
        }

        Log.d("===>list", baseListtmp.size.toString())
        setDataintoFixturesAdapter(entitylist)

    }


    private fun setDataintoFixturesAdapter(rows: ArrayList<TeamsObject>?) {
        // A new adapter is created for every emission. The cast holds because makefixturesData
        // always passes an ArrayList.
        val dashboardMultiViewAdapter = DashboardMultiViewAdapter(rows as MutableList<TeamsObject>)
        requireView().findViewById<RecyclerView>(R.id.rv_fixtures_live_score).layoutManager =
            LinearLayoutManager(activity as Context)

        requireView().findViewById<RecyclerView>(R.id.rv_fixtures_live_score).itemAnimator =
            DefaultItemAnimator()

        requireView().findViewById<RecyclerView>(R.id.rv_fixtures_live_score).isNestedScrollingEnabled =
            false
        requireView().findViewById<RecyclerView>(R.id.rv_fixtures_live_score).adapter =
            dashboardMultiViewAdapter
    }

    // Predictions stay open only for matches starting less than 12 hours from now
    private fun validate12hourscheck(teamsObject: TeamsObject?) {
        val teamsList = teamsObject?.teams
        if (teamsList != null) {
            teamsList.run {
                for (entity in teamsList) {
                    if (entity.startDate != null) {
                        // The start date is passed first and the device's current time second. A
                        // difference of 13 sets the flag to false and a difference of 5 sets it to
                        // true. Entries with a null startDate keep whatever flag they had.
                        val timediff = DateUtil.CalculatehoursDifferenceBetweenTwoObjects(
                            DateUtil.getDateFromString(entity.startDate!!),
                            DateUtil.getCurrentDeviceDateObject()
                        )
                        if (timediff >= 12) {
                            entity.isPredictionStarts = false
                        } else {
                            entity.isPredictionStarts = true
                        }
                    }
                }
            }

        }

    }


    /**
     * Rows follow the key order of the JSON object. A key whose value is not an array makes
     * asJsonArray throw.
     */
    private fun makeLiveScoreObject(livesore: JsonObject): ArrayList<TeamsObject> {
        val keyIterator = livesore.keySet().iterator()
        val list = arrayListOf<String>()
        val entitylist = arrayListOf<TeamsObject>()
        while (keyIterator.hasNext()) {
            val key = keyIterator.next()
            list.add(key!!)
        }
        list.forEach {
            val value = livesore.get(it).asJsonArray
            val rowString = value.toString()
            val row = TeamsObject(it, rowString)
            entitylist.add(row)
        }
        Log.d("===>list", entitylist.size.toString())
        return entitylist
    }

    /**
     * Does nothing when the view model, the prefs or the sportsType is missing. When offline it
     * only shows an alert, without calling makeLoading. The sportsType is lowercased before the
     * request.
     */
    fun GetLiveScoresDetails() {
        liveScoresViewmodel?.let { viewmodel ->
            OlamSportsApplication.prefs?.let { preferences ->
                if (preferences.sportsType != null) {
                    if (NetworkUtils.isNetworkAvailable()) {
                        viewmodel.makeLoading()
                        viewmodel.loadLiveScores(
                            preferences.sportsType.toLowerCase(),
                            preferences.seriesId.toString()
                        )
                    } else {
                        alert(UIConstants.internetErrorRespose)
                    }
                }
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        closeSocket()
        // Detaching the adapter recycles the next-match rows, which cancels their countdowns.
        requireView().findViewById<RecyclerView>(R.id.rv_fixtures_live_score).adapter = null
    }

    companion object {
        /**
         * Takes no arguments; the fragment reads its sport and series from the application prefs
         * when it loads.
         */
        fun newInstance(): LiveScoresFragment {
            return LiveScoresFragment()
        }

    }
}
