/*
 * Holds its own copy of the games, replaced whole by setGames, and builds each row in code: a
 * vertical column with a 72dp square icon over a centred title.
 */
package unnamed

import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The home screen's row of live games: each shows its icon and title; a tap calls back with the game. */
class GamesAdapter(private val onGameClick: (LiveGame) -> Unit) : RecyclerView.Adapter<GamesAdapter.GameHolder>() {
    private val games = ArrayList<LiveGame>()

    class GameHolder(val root: LinearLayout, val icon: ImageView, val title: TextView) : RecyclerView.ViewHolder(root)

    /**
     * Copies the given list, so later edits to the caller's list show only after another call;
     * null empties the row, and every row is redrawn.
     */
    fun setGames(list: List<LiveGame>?) {
        games.clear()
        if (list != null) games.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameHolder {
        val context = parent.context
        // 72dp in pixels, e.g. 216 at density 3.0, used for both the icon's width and its height.
        val size = (72 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val icon = ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(size, size)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        val title = TextView(context).apply { gravity = Gravity.CENTER }
        root.addView(icon)
        root.addView(title)
        return GameHolder(root, icon, title)
    }

    override fun onBindViewHolder(holder: GameHolder, position: Int) {
        val game = games[position]
        // Without a title the name of gameName is shown; with neither the text is empty.
        holder.title.text = game.title ?: game.gameName?.name
        ImageLoader2.getInstance().load(holder.root.context, game.iconUrl, holder.icon, null)
        // Set on each bind so a recycled row calls back with the game it now shows, not an earlier
        // one.
        holder.root.setOnClickListener { onGameClick(game) }
    }

    override fun getItemCount(): Int = games.size
}
