package com.calroza.sports.ui.choosematch.fragments

import android.support.v4.app.Fragment

/**
 * The soccer page of ChooseMatchActivity, which has no matches to show.
 */
class SoccerFragment : Fragment()
