/*
 * Robolectric tests that drive MainActivity end to end. A dmg is opened through content uris
 * served by the stub storage provider, and the rows are read back from the RecyclerView. Saved and
 * converted output is checked on disk in a temporary folder. Helpers idle the main looper and poll
 * until background work shows a list, a toast or a file. answerFolderPicker replies for the system
 * tree picker with a tree uri for the "picked" folder.
 */
package dmg.file.opener.extractor.converter

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.externalstorage.ExternalStorageProvider
import com.android.externalstorage.ExternalStorageProvider.Companion.AUTHORITY
import java.io.File
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * The fixture image holds readme.txt, notes.md and docs, with docs/guide.txt and
     * docs/more/deep.txt, as the assertions below expect.
     */
    private val sample = File(javaClass.getResource("/sample.dmg")!!.toURI())
    /**
     * Created lazily, so only tests that save output make the folder. Each save test expects it to
     * hold at most one item.
     */
    private val out by lazy { tmp.newFolder("picked") }

    /**
     * Registering the stub under the real authority makes document and tree uris built from local
     * paths resolve to files.
     */
    @Before fun registerStorage() {
        Robolectric.setupContentProvider(ExternalStorageProvider::class.java, AUTHORITY)
    }

    private lateinit var controller: ActivityController<MainActivity>

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun await(done: () -> Boolean) {
        // Polls for up to ten seconds, idling the main looper every 20 ms so results posted from
        // background threads get delivered. On timeout it simply returns, and the caller's
        // assertion reports the failure.
        val deadline = System.currentTimeMillis() + 10_000
        idle()
        while (!done() && System.currentTimeMillis() < deadline) Thread.sleep(20).also { idle() }
    }

    private fun awaitToast(): String? {
        // Callers reset ShadowToast first (answerFolderPicker does), or a stale toast would end
        // the wait at once.
        await { ShadowToast.getLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * The list counts as ready once it has rows or the NoFileFound view is shown, so broken images
     * do not wait out the full timeout.
     */
    private fun awaitList(activity: Activity) =
        await { rows(activity).isNotEmpty() || activity.requireViewById<View>(R.id.NoFileFound).isShown }

    private fun open(file: File): Activity {
        controller = Robolectric.buildActivity(
            MainActivity::class.java, Intent(Intent.ACTION_VIEW, DocumentsContract.buildDocumentUri(AUTHORITY, file.path))
        ).setup()
        return controller.get().also { awaitList(it) }
    }

    private fun rows(activity: Activity): Map<String, View> {
        val list = activity.requireViewById<RecyclerView>(R.id.rvFiles)
        // The list is never attached to a real window, so measuring and laying it out by hand
        // makes it create its rows. The value 1000 passed as a measure spec means mode UNSPECIFIED
        // with size 1000, and only rows that fit in 1000 pixels are returned.
        list.measure(1000, 1000)
        list.layout(0, 0, 1000, 1000)
        // Keyed by the shown name. Duplicate names would keep only the last row.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.requireViewById<TextView>(R.id.text_view).text.toString() }
    }

    /**
     * The result can go to a different activity than the one that asked, which lets tests deliver
     * it to a recreated activity.
     */
    private fun answerFolderPicker(activity: Activity, result: Int = Activity.RESULT_OK, to: Activity = activity) {
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.action)
        val tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, out.path)
        ShadowToast.reset()
        // The reply always carries the tree uri, even with RESULT_CANCELED, so the cancel test
        // checks that the code looks at the result code.
        shadowOf(to).receiveResult(request.intent, result, Intent().setData(tree))
        idle()
    }

    /**
     * Maps each file's path relative to dir, with "/" for folders, to its text. Empty folders do
     * not appear.
     */
    private fun tree(dir: File) = dir.walk().filter { it.isFile }.associate { it.relativeTo(dir).path to it.readText() }

    private fun click(dialog: Dialog, id: Int) = dialog.requireViewById<View>(id).performClick()

    @Test fun opensDmgFromViewIntentAndListsItsEntries() {
        val names = rows(open(sample)).keys
        println("Entries of ${sample.name}: ${names.sorted()}")
        assertEquals(setOf("docs", "notes.md", "readme.txt"), names)
    }

    @Test fun asksForDmgWithPickerWhenStartedWithoutDataAndKeepsItOnRecreation() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        val picked = Intent().setData(DocumentsContract.buildDocumentUri(AUTHORITY, sample.path))
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, picked)
        awaitList(activity)
        assertEquals(setOf("docs", "notes.md", "readme.txt"), rows(activity).keys)

        // Enters docs before recreating, so the check below shows that the folder being browsed
        // survives recreation.
        rows(activity).getValue("docs").performClick()
        idle()
        val recreated = controller.recreate().get().also { idle() }
        // A saved instance state must stop a second document picker.
        assertNull(shadowOf(recreated).nextStartedActivityForResult)
        assertEquals(setOf("guide.txt", "more"), rows(recreated).keys)
    }

    @Test fun fileThatIsNoDiskImageShowsNoFileFound() {
        // Any file, whatever its extension, that is not a disk image must end in the empty state
        // with zero rows.
        val activity = open(tmp.newFile("broken.dmg").apply { writeText("not a disk image") })
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.NoFileFound).visibility)
        assertEquals(0, rows(activity).size)
    }

    private fun viewedText(activity: Activity): String {
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("text/plain", view.type)
        // Only the read-grant bit is compared, since the intent may carry other flags.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Reads back through the content resolver, so this also checks that the shared uri
        // resolves to the extracted file's contents.
        return activity.contentResolver.openInputStream(view.data!!)!!.reader().readText()
    }

    @Test fun browsesIntoFolderAndOpensFileInAnotherApp() {
        val activity = open(sample)
        rows(activity).getValue("readme.txt").performClick()
        assertEquals("Hello from the disk image\n", viewedText(activity))

        rows(activity).getValue("docs").performClick()
        idle()
        val page = rows(activity)
        assertEquals(setOf("guide.txt", "more"), page.keys)

        page.getValue("guide.txt").performClick()
        assertEquals("Guide line 1\n", viewedText(activity))

        // Makes startActivity throw ActivityNotFoundException for intents no installed activity
        // resolves, which leads to the toast in openFile.
        shadowOf(activity.application).checkActivities(true)
        page.getValue("guide.txt").performClick()
        assertEquals("No app found to open this file", ShadowToast.getTextOfLatestToast())
    }

    @Test fun savesWholeExtractedTreeIntoPickedFolder() {
        val activity = open(sample)
        activity.requireViewById<View>(R.id.btnSaveFiles).performClick()
        answerFolderPicker(activity)

        assertEquals("Your Files Have Been Saved", awaitToast())
        val saved = out.listFiles()!!.single()
        // The saved folder is named "dmg-", then two digits, two digits, four digits, and a time
        // as hh:mm:ss.
        assertTrue(saved.name.matches(Regex("dmg-\\d\\d-\\d\\d-\\d{4}-\\d\\d:\\d\\d:\\d\\d")))
        val expected = mapOf(
            "readme.txt" to "Hello from the disk image\n", "notes.md" to "notes\n",
            "docs/guide.txt" to "Guide line 1\n", "docs/more/deep.txt" to "deep\n"
        )
        assertEquals(expected, tree(saved))

        val success = ShadowDialog.getLatestDialog()
        click(success, R.id.btnDismiss)
        assertFalse(success.isShowing)

        // Deleting the extracted copy under the cache's my_files makes the next save fail. The
        // save reads from there, not from the image.
        File(activity.cacheDir, "my_files").deleteRecursively()
        activity.requireViewById<View>(R.id.btnSaveFiles).performClick()
        answerFolderPicker(activity)
        assertEquals("Error saving files", awaitToast())
        // On failure no success dialog may appear. The latest dialog is still the one dismissed
        // above.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test fun cancelledFolderPickerWritesNothing() {
        val activity = open(sample)
        activity.requireViewById<View>(R.id.btnSaveFiles).performClick()
        answerFolderPicker(activity, Activity.RESULT_CANCELED)
        // Nothing is written, and no toast appears, when the picker is cancelled.
        assertEquals(0, out.listFiles()!!.size)
        assertNull(ShadowToast.getLatestToast())
    }

    /**
     * Runs the convert flow: open the format dialog, choose the spinner position, confirm, then
     * answer the save dialog's folder picker. It returns the single item then in the "picked"
     * folder, so that folder must be empty beforehand.
     */
    private fun convert(activity: Activity, position: Int, recreate: Boolean = false): File {
        activity.requireViewById<View>(R.id.btnConverter).performClick()
        val formats = ShadowDialog.getLatestDialog()
        formats.requireViewById<Spinner>(R.id.spExtension).setSelection(position)
        click(formats, R.id.btnConvert)
        val save = ShadowDialog.getLatestDialog()
        assertEquals(
            "Kindly Select Folder to save converted file to.",
            save.requireViewById<TextView>(R.id.tvMessage).text.toString()
        )
        click(save, R.id.btnSave)
        answerFolderPicker(activity, to = if (recreate) controller.recreate().get() else activity)
        awaitToast()
        return out.listFiles()!!.single()
    }

    @Test fun convertsToZipAndReportsGzipOfFolderAsError() {
        val activity = open(sample)
        // Position 0 writes sample.zip into a new subfolder of the picked folder. Its entries are
        // prefixed with my_files/.
        val zip = convert(activity, 0).listFiles()!!.single()
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast())
        assertEquals("sample.zip", zip.name)
        val entries = ZipFile(zip).use { file -> file.entries().toList().map { it.name } }
        assertTrue(entries.toString(), entries.containsAll(listOf("my_files/readme.txt", "my_files/docs/more/deep.txt")))

        // Removes the subfolder so the next convert finds exactly one item again.
        zip.parentFile.deleteRecursively()
        // Position 2 is expected to make an empty subfolder and report an error. The subfolder is
        // deleted afterwards for the same reason.
        convert(activity, 2).also { assertEquals(0, it.listFiles()!!.size) }.delete()
        assertEquals("Error saving files", ShadowToast.getTextOfLatestToast())

        rows(activity).getValue("docs").performClick()
        idle()
        // Converting from inside docs, with the activity recreated while the picker is open, must
        // still zip the whole image as sample.zip.
        assertEquals(listOf("sample.zip"), convert(activity, 0, recreate = true).list()!!.toList())
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast())
    }
}
