/*
 * Each class looks up the views it needs once, in its constructor, from an inflated root view. The
 * companion inflate functions create the root. The editor binding forwards parent and attach flag
 * to the inflater. The row bindings inflate without a parent, as content for dialogs: the tests
 * find spExtension, btnConvert, tvMessage and btnSave inside dialogs.
 */
package dmg.file.opener.extractor.converter.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dmg.file.opener.extractor.converter.R

// View bindings of the layouts that DMGEditorFragment inflates.

class FragmentDMGEditorBinding(val root: View) {
    /**
     * requireViewById throws IllegalArgumentException when an id is absent, so a layout missing
     * any of these views fails at binding time, not on first use.
     */
    val btnConverter: View = root.requireViewById(R.id.btnConverter)
    val btnSaveFiles: View = root.requireViewById(R.id.btnSaveFiles)
    val NoFileFound: View = root.requireViewById(R.id.NoFileFound)
    val rvFiles: RecyclerView = root.requireViewById(R.id.rvFiles)

    companion object {
        // With attachToParent true, LayoutInflater returns the parent itself, so root would be the
        // parent. The id lookups still search inside it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentDMGEditorBinding(inflater.inflate(R.layout.fragment_d_m_g_editor, parent, attachToParent))
    }
}

class RowConverterBinding(val root: View) {
    val spExtension: Spinner = root.requireViewById(R.id.spExtension)
    val btnConvert: View = root.requireViewById(R.id.btnConvert)

    companion object {
        // Inflating with a null parent drops the layout_ attributes of the layout's root element.
        // The dialog that shows this view supplies the sizing.
        fun inflate(inflater: LayoutInflater) = RowConverterBinding(inflater.inflate(R.layout.row_converter, null))
    }
}

class RowSaveFilesBinding(val root: View) {
    val tvMessage: TextView = root.requireViewById(R.id.tvMessage)
    val btnSave: View = root.requireViewById(R.id.btnSave)
    val btnDismiss: View = root.requireViewById(R.id.btnDismiss)

    companion object {
        fun inflate(inflater: LayoutInflater) = RowSaveFilesBinding(inflater.inflate(R.layout.row_save_files, null))
    }
}

class RowSaveSuccessfulBinding(val root: View) {
    val btnDismiss: View = root.requireViewById(R.id.btnDismiss)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            RowSaveSuccessfulBinding(inflater.inflate(R.layout.row_save_successful, null))
    }
}
