package com.calroza.sports.utils

import android.support.v4.app.Fragment
import android.view.View
import com.calroza.sports.BaseActivity
import com.google.android.gms.ads.AdView

/**
 * Fragments hand their dialogs, progress view and banner to the hosting BaseActivity; outside one
 * these do nothing.
 */
open class BaseFragment : Fragment() {

    /**
     * The fragment's view; throws when called before onCreateView or after onDestroyView.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    fun alert(message: String) {
        (activity as? BaseActivity)?.alert(message)
    }

    fun showProgress() {
        (activity as? BaseActivity)?.showProgress()
    }

    fun hideProgress() {
        (activity as? BaseActivity)?.hideprogress()
    }

    fun adSetup(adBannerView: AdView) {
        (activity as? BaseActivity)?.adSetup(adBannerView)
    }
}
