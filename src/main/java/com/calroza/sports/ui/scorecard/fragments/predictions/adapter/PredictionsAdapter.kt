/*
 * Shows a list of prediction results in a RecyclerView, with one predictions_result layout
 * inflated per item. The list's size sets the row count. Each bind writes the item's nullable
 * fields into text views and shows or hides the team label and the status icon. predictionresult
 * is checked against UIConstants.RESULTS on every bind to decide whether the status icon appears.
 * Both constructor values are var, so changing them only shows on screen once the adapter is told
 * to refresh.
 */
package com.calroza.sports.ui.scorecard.fragments.predictions.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.R
import com.calroza.sports.ui.scorecard.fragments.predictions.model.PredictionResultModel

class PredictionsAdapter(
    var predictionResultModel: ArrayList<PredictionResultModel>, var predictionresult: Int
) : RecyclerView.Adapter<PredictionsAdapter.PredictionsViewHolder>() {

    /**
     * Caches no child views, so every bind looks each view up again with findViewById on itemView.
     */
    class PredictionsViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewtype: Int): PredictionsViewHolder {
        /**
         * The parent is passed so the row gets its layout params from it, while false leaves
         * adding the row to RecyclerView.
         */
        return PredictionsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.predictions_result,parent,false))
    }

    override fun getItemCount(): Int {
        return predictionResultModel.size
    }

    override fun onBindViewHolder(viewholder: PredictionsViewHolder, position: Int) {
        // position comes from RecyclerView within getItemCount, so it indexes the list directly.
        val predictionResult = predictionResultModel[position]
        // A null field empties its text, so a recycled row keeps nothing of the previous item.
        predictionResult.userPrediction?.let {
            // For example, userPrediction "Team A" shows as "(You Predicted: Team A)".
            viewholder.itemView.findViewById<TextView>(R.id.tv_your_prediction).text = "(You Predicted: $it)"
        } ?: viewholder.itemView.findViewById<TextView>(R.id.tv_your_prediction).setText("")
        predictionResult.totalPercentage?.let {
            // For example, a totalPercentage of "72" shows as "72 %".
            viewholder.itemView.findViewById<TextView>(R.id.prediction_percent).text = "$it %"
        } ?: viewholder.itemView.findViewById<TextView>(R.id.prediction_percent).setText("")
        predictionResult.prediciton?.let {
            viewholder.itemView.findViewById<TextView>(R.id.predition_type).text = it
        } ?: viewholder.itemView.findViewById<TextView>(R.id.predition_type).setText("")

        // The label is both shown and hidden here because rows are recycled, and GONE also removes
        // the space it takes up.
        if (predictionResult.team != null){
            viewholder.itemView.findViewById<TextView>(R.id.tv_sub_text).visibility = View.VISIBLE
            // For example, team "Lions" shows as "( Lions )".
            viewholder.itemView.findViewById<TextView>(R.id.tv_sub_text).text = "( "+predictionResult.team+" )"
        }else{
            viewholder.itemView.findViewById<TextView>(R.id.tv_sub_text).visibility = View.GONE
        }

        predictionResult.totalPrediction?.let {
            viewholder.itemView.findViewById<TextView>(R.id.tv_most_prediction).text = it
        } ?: viewholder.itemView.findViewById<TextView>(R.id.tv_most_prediction).setText("")
        // The win/lose marker is only shown once results are available
        if (predictionresult == UIConstants.RESULTS){
            // Set to VISIBLE on every bind because a recycled row may have been hidden before.
            viewholder.itemView.findViewById<ImageView>(R.id.prediction_status).visibility = View.VISIBLE
            // is_winner picks the tick or the cross. A null value clears the drawable.
            predictionResult.is_winner?.let {is_winner->
                if (is_winner){
                    viewholder.itemView.findViewById<ImageView>(R.id.prediction_status).setImageDrawable(viewholder.itemView.context.getDrawable(R.drawable.ic_tick_green))
                }else{
                    viewholder.itemView.findViewById<ImageView>(R.id.prediction_status).setImageDrawable(viewholder.itemView.context.getDrawable(R.drawable.ic_wrong_red))
                }
            } ?: viewholder.itemView.findViewById<ImageView>(R.id.prediction_status).setImageDrawable(null)
        }else{
            viewholder.itemView.findViewById<ImageView>(R.id.prediction_status).visibility = View.GONE
        }

    }
}
