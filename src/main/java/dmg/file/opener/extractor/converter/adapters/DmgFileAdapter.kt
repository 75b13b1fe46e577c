/*
 * RecyclerView adapter showing one row per File, with its name and a folder or file icon. A tap
 * hands the row's File to the caller's onClick. The array is read as given, so the caller must
 * build a new adapter to show another directory.
 */
package dmg.file.opener.extractor.converter.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dmg.file.opener.extractor.converter.R
import java.io.File

class DmgFileAdapter(
    private val activity: Activity,
    private val files: Array<File>?,
    private val onClick: (File) -> Unit
) : RecyclerView.Adapter<DmgFileAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.requireViewById(R.id.image_view)
        val name: TextView = view.requireViewById(R.id.text_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(activity.layoutInflater.inflate(R.layout.row_file_item, parent, false))

    /**
     * A null array shows zero rows rather than failing.
     */
    override fun getItemCount() = files?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // files is non-null whenever a row is bound, since a null array reports zero items.
        val file = files!![position]
        holder.name.text = file.name
        holder.icon.setImageResource(if (file.isDirectory) R.drawable.folder else R.drawable.file)
        // The listener is set again on every bind, so a recycled holder reports its current file
        // and not the one it showed before.
        holder.itemView.setOnClickListener { onClick(file) }
    }
}
