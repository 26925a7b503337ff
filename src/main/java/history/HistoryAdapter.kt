/*
 * Binds a HistoryItem list into a RecyclerView. The adapter keeps the caller's list itself, not a
 * copy, so rows show whatever that list holds. addItem appends and reports the insert, while other
 * changes to the list need their own notify call.
 */
package history

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalviren.opencalculator.R

/**
 * Shows the history, one row a calculation with its result. A tap on a row passes the row's
 * result to onClick.
 */
class HistoryAdapter(
    val history: MutableList<HistoryItem>,
    private val onClick: (String) -> Any?,
    private val context: Context
) : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val calculation: TextView = itemView.findViewById(R.id.history_item_calculation)
        val result: TextView = itemView.findViewById(R.id.history_item_result)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.history_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = history[position]
        holder.calculation.text = item.calculation
        holder.result.text = item.result
        // Set on every bind so that a recycled row reports its current item's result, not an
        // earlier one's.
        holder.itemView.setOnClickListener { onClick(item.result) }
    }

    override fun getItemCount(): Int = history.size

    /**
     * Adds item as the last row.
     */
    fun addItem(item: HistoryItem) {
        history.add(item)
        // Notified after the add, so size - 1 is the index of the new last row.
        notifyItemInserted(history.size - 1)
    }
}
