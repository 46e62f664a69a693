/*
 * RecyclerView holder for a loading row that looks up its progress bar once, when the holder is
 * created, so binding code can reach it directly.
 */
package com.lorbenex.app.ui.activity.dashbaord.utils

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import com.calroza.sports.R

class VH(itemView: View) : RecyclerView.ViewHolder(itemView){

    var loadingProgress: ProgressBar
    init {
        // The cast fails when the holder is created if the row layout has no loading_progress
        // view.
        loadingProgress = itemView.findViewById(R.id.loading_progress) as ProgressBar
    }

}
