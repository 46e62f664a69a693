/*
 * Shows the players of one of two teams from a match scorecard, with a tab for each team. When the
 * page becomes visible, GetTeams asks the host ScoreCardActivity to fetch the details. The
 * activity returns them through the TeamsListener registered in onViewCreated, which stores them
 * in the view model's LiveData. The scorecardData observer then fills in the team names and builds
 * the player list adapter. Tab clicks change selectedTabIndex and rebuild the list from the stored
 * data, while the isLoading and apiError observers show the progress indicator and error alerts.
 */
package com.calroza.sports.ui.scorecard.fragments.teams

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.R
import com.calroza.sports.ui.dashboard.fragments.livescores.model.EntityObject
import com.calroza.sports.ui.scorecard.ScoreCardActivity
import com.calroza.sports.ui.scorecard.TeamsListener
import com.calroza.sports.ui.scorecard.model.PlayerObject
import com.calroza.sports.ui.scorecard.model.ScoreDetail
import com.calroza.sports.utils.BaseFragment
import com.calroza.sports.utils.NetworkUtils

class TeamsFragment : BaseFragment(), View.OnClickListener {



    /**
     * Obtained with ViewModelProviders.of(this), so it is scoped to this fragment and keeps its
     * LiveData across view recreation.
     */
    var teamsViewModel: TeamsViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        teamsViewModel = ViewModelProviders.of(this).get(TeamsViewModel::class.java)
    }

    /**
     * Holds the last value passed to setMenuVisibility, so GetTeams only requests data while the
     * page is visible.
     */
    var menuVisiblity = false
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        menuVisiblity = menuVisible
        GetTeams()
    }

    /**
     * Set once a visible page has tried to load, whether or not the network was available, and
     * reset when the page is hidden. Each time the page becomes visible again, only one new
     * request is made.
     */
    var iscalled = false
    /**
     * Reached from both setMenuVisibility and onResume, and iscalled makes the second call do
     * nothing. setMenuVisibility can run before onCreate, while teamsViewModel is still null. In
     * that case iscalled stays false, so onResume can still start the request.
     */
    private fun GetTeams() {
        if (menuVisiblity) {
            if (teamsViewModel != null && !iscalled) {
                activity?.let {
                    val activity = it as ScoreCardActivity
                    if (NetworkUtils.isNetworkAvailable()) {
                        // The loader shown here is hidden again in UpdateTeams, when the activity
                        // delivers the details.
                        teamsViewModel?.isLoading?.value = true
                        activity.GetScoreCardDetails()
                    } else {
                        alert(UIConstants.internetErrorRespose)
                    }
                }
                iscalled = true
            }
        } else {
            iscalled = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_teams, container, false)
        val adView = view.findViewById<AdView>(R.id.adBanner)
        adSetup(adView)
        return view
    }

    companion object {
        fun newInstance(): TeamsFragment {
            return TeamsFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<FrameLayout>(R.id.flTeam1Tab).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.flTeam2Tab).setOnClickListener(this)
        // Selects the first tab by default. Before any data has arrived this only styles the tabs,
        // because makeSelectionDataToAdapter finds no scorecard value.
        onClick(requireView().findViewById(R.id.flTeam1Tab))

        (activity as ScoreCardActivity).TeamRefreshListener(object : TeamsListener {
            override fun UpdateTeams(scoreDetail: ScoreDetail) {
                teamsViewModel?.apply {
                    isLoading.value = false
                    scorecardData.value = scoreDetail
                }
            }
        })

        attachObserver();
    }

    /**
     * Does nothing unless there are at least two teams. It labels both tabs and then lists the
     * players of the selected team. The flag URL comes from the match-details entity at the same
     * index, or is an empty string when fewer than two entities exist. For example, with
     * selectedTabIndex 1, teams [A, B] and entities [e0, e1], it shows B's players with e1's
     * imageUrl.
     */
    private fun UpdateDataToAdapter(data: ScoreDetail?) {
        data?.entity?.let { entity ->
            entity.teams?.let {
                if (it.size > 1) {
                    requireView().findViewById<TextView>(R.id.tvTab1TeamName).text = it[0].teamName
                    requireView().findViewById<TextView>(R.id.tvTab2TeamName).text = it[1].teamName
                    var ImageUrl = ""
                    entity.matchDetails?.let {
                        val EntityObjects = getMatchDetailsArray(it)
                        if (EntityObjects.size > 1)
                            EntityObjects[selectedTabIndex].imageUrl?.let { url -> ImageUrl = url }
                    }
                    setUpAdapter(it[selectedTabIndex].players, ImageUrl)
                }
            }
        }
    }

    // Parses the entity array stored under the first key of the match details
    private fun getMatchDetailsArray(matchDetails: JsonObject): List<EntityObject> {
        val keys = ArrayList(matchDetails.keySet())
        val gson: Gson = GsonBuilder().setPrettyPrinting().create()
        val array = gson.fromJson(
            matchDetails.get(keys[0]).asJsonArray.toString(),
            Array<EntityObject>::class.java
        )
        return array.toList()
    }

    private fun attachObserver() {
        teamsViewModel?.apply {

            scorecardData?.observe(viewLifecycleOwner, Observer { detail ->
                if (detail != null)
                    Log.d("===>", detail.entity.teams.size.toString())
                UpdateDataToAdapter(detail)
            })
            // A null loading value is ignored, so the progress indicator only changes on an
            // explicit true or false.
            isLoading?.observe(viewLifecycleOwner, Observer { it ->
                it?.let { showloader ->
                    if (showloader) {
                        showProgress()
                    } else {
                        hideProgress()
                    }
                }
            })

            apiError.observe(viewLifecycleOwner, Observer { apiError ->
                apiError?.let { err ->
                    alert(err)
                }
            })

        }
    }

    override fun onResume() {
        super.onResume()
        GetTeams()
    }

    /**
     * Creates a new adapter on every call and replaces the one on the RecyclerView.
     */
    fun setUpAdapter(playerslist: List<PlayerObject>, flagUrl: String) {
        val adapter = TeamMemberAdapter(playerslist, flagUrl)
        requireView().findViewById<RecyclerView>(R.id.rvTeamList).adapter = adapter
    }

    /**
     * Either 0 or 1, and used to index both the teams list and the match-details entities.
     */
    var selectedTabIndex = 0
    override fun onClick(v: View?) {
        // The selected tab gets the bg_selected_team background and the darkBlack text colour. The
        // other tab loses its background and uses colorBrightGreen.
        when (v!!.id) {
            R.id.flTeam1Tab -> {
                selectedTabIndex = 0
                requireView().findViewById<FrameLayout>(R.id.flTeam1Tab)
                    .setBackground(resources.getDrawable(R.drawable.bg_selected_team))
                requireView().findViewById<FrameLayout>(R.id.flTeam2Tab).background = null
                makeSelectionDataToAdapter(selectedTabIndex)

                requireView().findViewById<TextView>(R.id.tvTab1TeamName)
                    .setTextColor(resources.getColor(R.color.darkBlack))
                requireView().findViewById<TextView>(R.id.tvTab2TeamName)
                    .setTextColor(resources.getColor(R.color.colorBrightGreen))
            }
            R.id.flTeam2Tab -> {
                selectedTabIndex = 1
                requireView().findViewById<FrameLayout>(R.id.flTeam2Tab)
                    .setBackground(resources.getDrawable(R.drawable.bg_selected_team))
                requireView().findViewById<FrameLayout>(R.id.flTeam1Tab).background = null
                makeSelectionDataToAdapter(selectedTabIndex)

                requireView().findViewById<TextView>(R.id.tvTab2TeamName)
                    .setTextColor(resources.getColor(R.color.darkBlack))
                requireView().findViewById<TextView>(R.id.tvTab1TeamName)
                    .setTextColor(resources.getColor(R.color.colorBrightGreen))
            }

        }
    }

    /**
     * Reads the scorecard already held in the view model instead of fetching again, so switching
     * tabs needs no network. The parameter shadows the field of the same name.
     */
    private fun makeSelectionDataToAdapter(selectedTabIndex: Int) {
        teamsViewModel?.apply {
            teamsViewModel?.scorecardData?.value?.let {
                it.entity?.let { entity ->
                    val matchTeamsObjects = entity.teams
                    var ImageUrl = ""
                    entity.matchDetails?.let {
                        val EntityObjects = getMatchDetailsArray(it)
                        if (EntityObjects.size > 1)
                            EntityObjects[selectedTabIndex].imageUrl?.let { url -> ImageUrl = url }
                    }
                    matchTeamsObjects?.let {
                        if (it.size > 1) {
                            setUpAdapter(it[selectedTabIndex].players, ImageUrl)
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes null to the activity so it no longer holds this fragment's listener after the
     * fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity as ScoreCardActivity).TeamRefreshListener(null)
    }

}
