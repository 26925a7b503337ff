/*
 * Turns a left or right swipe on a history row into its removal: the row leaves the adapter list
 * at once, then a coroutine on Dispatchers.Default in the activity's lifecycleScope gets the same
 * position. Drag flags are 0, so rows never move.
 */
package ui

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.ui.actions.DeleteHistoryElementContinuation
import com.dalviren.opencalculator.activities.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A history row swiped left or right leaves the list and the stored history. Rows do not move.
 */
class HistorySwipeCallback(private val activity: MainActivity) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // This position indexes both the adapter list and the stored entries, so the two lists
        // must hold the same entries in the same order.
        val position = viewHolder.bindingAdapterPosition
        activity.historyAdapter.history.removeAt(position)
        activity.historyAdapter.notifyItemRemoved(position)
        activity.lifecycleScope.launch(Dispatchers.Default) {
            DeleteHistoryElementContinuation(activity, position, null).invoke(this, null)
        }
    }
}
