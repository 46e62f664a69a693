/*
 * A fragment that shows a searchable leaderboard list with an ad banner. The view model is created
 * in onCreate, and the views are found and wired in onCreateView. Observers are attached in
 * onViewCreated. Every change to the search text calls GetLeaderBoardDetail, which asks the view
 * model to load entries for that text. The leaderboarddata observer then rebuilds listOfUsers and
 * rebinds the RecyclerView. The isLoading and apiError observers drive the progress indicator and
 * the alerts.
 */
package com.calroza.sports.ui.dashboard.fragments.leaderboard

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.calroza.sports.R
import com.calroza.sports.responses.LeaderBoardObject
import com.calroza.sports.responses.LeaderBoardResponse
import com.calroza.sports.ui.dashboard.fragments.leaderboard.adapter.LeaderBoardListAdapter
import com.calroza.sports.ui.dashboard.fragments.leaderboard.model.User
import com.calroza.sports.ui.dashboard.fragments.leaderboard.viewmodel.LeaderboardViewModel
import com.calroza.sports.utils.BaseFragment

/*userimage
* usercountry
* userscore
* userposition
* username*/

public class LeaderboardFragment : BaseFragment() {

    var leaderboardViewModel: LeaderboardViewModel? = null
    var leaderBoardList: RecyclerView? = null

    var searchEditText: EditText? = null
    var mIvClear: ImageView? = null
    /**
     * Backing list given to every adapter; makeUserObjectAndUpdate clears and refills this same
     * instance.
     */
    var listOfUsers = ArrayList<User>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        leaderboardViewModel = ViewModelProviders.of(this).get(LeaderboardViewModel::class.java)


    }


    /**
     * Records whether this page is the visible one, so apiError alerts are shown only while it is
     * on screen.
     */
    var menuvisibility: Boolean = false
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        menuvisibility = menuVisible

        if (!menuvisibility) {
            // Setting the text to empty fires the TextWatcher, which hides the clear icon and
            // requests a load with an empty search string.
            if (searchEditText != null) searchEditText?.setText("")

        }

    }
    private fun addListener() {


        if (searchEditText != null) {
            searchEditText?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {}

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    var searchString = p0.toString()
                    // Trimming makes whitespace-only input count as empty, so "  " hides the clear
                    // icon and sends "" to the load.
                    searchString = searchString.trim();
                    if (searchString.isNotEmpty()) {
                        mIvClear?.visibility = View.VISIBLE
                    } else {
                        mIvClear?.visibility = View.GONE
                    }

                     // Runs on every keystroke with isProgress false, so typing sets isLoading to
                     // false instead of showing progress.
                     GetLeaderBoardDetail(searchString,false);
                }
            })
            //add text listener to the search box.
        }
    }
//this function filters the user list by name prefix.

    private fun searchUsersByName(listOfUsers:ArrayList<User>,searchString:String):ArrayList<User>
    {
        // Matching is a case-insensitive prefix test on the name, so "an" keeps "Anna" and "ANDY"
        // but drops "Dana".
        var searchArrayList= ArrayList<User>()

        for (user in listOfUsers){
            if (user != null) {

                if(user!!.name!!.startsWith(searchString,ignoreCase = true)){
                    searchArrayList.add(user);
                }
            }
        }


           return searchArrayList;
    }








    companion object {

        fun newInstance(): LeaderboardFragment {

            return LeaderboardFragment()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView: View = inflater.inflate(R.layout.fragment_leaderboard, container, false)

        searchEditText = rootView.findViewById(R.id.leaderboard_search_et)
        leaderBoardList=rootView.findViewById(R.id.rv_leaderboard_list)
       leaderBoardList?.setLayoutManager(
            LinearLayoutManager(
                getActivity()
            )
        );
        leaderBoardList?.setNestedScrollingEnabled( false);
        val mAdView=rootView.findViewById<AdView>(R.id.adBanner)
        mIvClear=rootView.findViewById(R.id.iv_clear)
        // The adapter starts empty and is bound to listOfUsers; later updates replace it with a
        // fresh adapter.
        leaderBoardList?.setAdapter(LeaderBoardListAdapter(listOfUsers))
        // Passes the banner found in the inflated view, since getView() is still null at this
        // point.
        adSetup(mAdView)
        addListener()
        // Clearing the text goes through the TextWatcher, so one tap both hides the icon and
        // reloads with an empty search.
        mIvClear?.setOnClickListener(
            object : View.OnClickListener {
                override  fun onClick(v: View?)
                {
                         searchEditText?.setText("")

                }
            }
        );
        return rootView


    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Uses the no-argument adSetup, which finds the banner through getView() and is valid only
        // once the view exists.
        adSetup()
        // Observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed and re-added with the next view.
        attachObserver()

    }

    private fun attachObserver() {

        leaderboardViewModel?.let {
            it.apiError.observe(viewLifecycleOwner, object : Observer<String?> {
                override fun onChanged(error: String?) {
                    error?.let {

                        if (menuvisibility)
                            alert(error)
                    }
                }
            })


            it.isLoading.observe(viewLifecycleOwner, object : Observer<Boolean?> {
                override fun onChanged(loading: Boolean?) {
                    loading?.let {

                        // True shows progress and false hides it; a null value is skipped by the
                        // let above.
                        if (loading!!)

                            showProgress()
                        else

                            hideProgress()
                    }
                }
            })

            it.leaderboarddata.observe(viewLifecycleOwner, object : Observer<LeaderBoardResponse> {
                override fun onChanged(response: LeaderBoardResponse?) {
                    response?.let {


                        makeUserObjectAndUpdate(it)

                    }
                }
            })


        }
    }

    /**
     * listOfUsers is rebuilt from entityList; an empty answer empties it, so the empty card shows.
     */
    private fun makeUserObjectAndUpdate(detail: LeaderBoardResponse) {
    var list:List<LeaderBoardObject> ?=null
        if (detail != null) {



          list=detail!!.entityList

            // Clearing before refilling keeps results from an earlier search out of the list; a
            // null or empty entityList leaves it empty.
            listOfUsers.clear()
            if (list != null) {
                if (list != null && list.size > 0) {
                    for (item in list) {

                            // Copies name, country, totalPoints, rank and imageUrl into a User in
                            // that order.
                            listOfUsers.add(
                                User(
                                    item!!.name,
                                    item!!.country,
                                    item!!.totalPoints,
                                    item!!.rank,
                                    item!!.imageUrl
                                )
                            );


                    }
                }
            }

        }

        if(leaderBoardList!=null) {


            // With three users, the empty card is hidden and the list is shown; with zero users,
            // the card is shown and the list is hidden.
            if (listOfUsers.size > 0) {
                var emptyView =
                    getView()!!.findViewById(R.id.leader_board_empty) as CardView
                emptyView.visibility = View.GONE
                leaderBoardList!!.visibility = View.VISIBLE
            } else {
                var emptyView =
                    getView()!!.findViewById(R.id.leader_board_empty) as CardView
                emptyView.visibility = View.VISIBLE
                leaderBoardList!!.visibility = View.GONE

            }
            // A new adapter over the same listOfUsers is set on every update.
            leaderBoardList?.setAdapter(LeaderBoardListAdapter(listOfUsers))
        }

    }

    /**
     * Builds a default AdRequest and loads it into the banner found in the fragment's current
     * view.
     */
    private fun adSetup(){

        var mAdView = getView()!!.findViewById(R.id.adBanner) as AdView

        var adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
    }
    fun GetLeaderBoardDetail(searchString:String,isProgress:Boolean){
        leaderboardViewModel?.let {

            // isLoading is set before the load starts, so the isLoading observer shows or hides
            // progress for this request.
            it.isLoading.value = isProgress
            it.loadLeaderboardDetails(
                searchString
            )
        }

    }





}
