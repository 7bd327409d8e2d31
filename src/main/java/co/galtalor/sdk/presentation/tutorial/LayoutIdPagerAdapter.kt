/*
 * Pager adapter that shows each layout id in the list as one static inflated page, with nothing
 * bound afterwards.
 */
package co.galtalor.sdk.presentation.tutorial

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class LayoutIdPagerAdapter(private val layoutIds: List<Int>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private class LayoutViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount() = layoutIds.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LayoutViewHolder(LayoutInflater.from(parent.context).inflate(layoutIds[viewType], parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

    /**
     * Each position is its own view type, so onCreateViewHolder can index layoutIds by viewType;
     * position 2 inflates layoutIds[2].
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
