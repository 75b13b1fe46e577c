/*
 * Shows the contents of a disk image picked by the user, which can be browsed, saved to a
 * user-chosen folder or repacked into another archive format. On the first screen the image behind
 * the "uri" argument is copied into the app cache and unpacked with the 7z command into the cache
 * folder "my_files". Opening a subfolder starts this fragment again with "file_path" set, so it
 * only lists that folder. Saving and converting start a document-tree picker, and onActivityResult
 * routes the result by request code. Both wait on the extraction job and then copy files out
 * through DocumentFile.
 */
package dmg.file.opener.extractor.converter

import android.app.Activity
import android.app.Dialog
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.hzy.libp7zip.P7ZipApi
import dmg.file.opener.extractor.converter.adapters.DmgFileAdapter
import dmg.file.opener.extractor.converter.databinding.FragmentDMGEditorBinding
import dmg.file.opener.extractor.converter.databinding.RowConverterBinding
import dmg.file.opener.extractor.converter.databinding.RowSaveFilesBinding
import dmg.file.opener.extractor.converter.databinding.RowSaveSuccessfulBinding
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DMGEditorFragment : Fragment() {
    /**
     * Request code for the folder picker used to save the extracted files as they are. It is
     * matched in onActivityResult.
     */
    private val SCOPED_STORAGE_PERMISSION = 543
    /**
     * Request code for the folder picker used to save a converted archive. It must differ from the
     * save code so that onActivityResult can tell the two pickers apart.
     */
    private val SCOPED_STORAGE_PERMISSION_CONVERTER = 875

    lateinit var dmgUri: Uri

    lateinit var dmgFileName: String
    lateinit var binding: FragmentDMGEditorBinding
    lateinit var tmpAppStorageFolder: File
    lateinit var tmpInputDmgFile: File
    private lateinit var extractionFolder: File
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Coroutine that copies and unpacks the image. Save and convert join it so they never read a
     * half-filled extraction folder. It stays null on subfolder pages, and join is then skipped.
     */
    private var extraction: Job? = null

    /**
     * The 7z archive type chosen in the converter dialog, such as "zip" or "7z". It is kept
     * together with ext across recreation as the "output" string array.
     */
    private lateinit var format: String
    private lateinit var ext:String

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentDMGEditorBinding.inflate(inflater, container, false)
        // Restores the chosen format and extension after recreation, so a folder picker that
        // returns later can still build the output name.
        savedInstanceState?.getStringArray("output")?.let { format = it[0]; ext = it[1] }
        setListeners()
        initInterstitial()
        extractFiles()
        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Guarded because format is lateinit. Before any conversion choice, nothing is saved.
        if (::format.isInitialized) outState.putStringArray("output", arrayOf(format, ext))
    }

    private fun setListeners() {
        binding.btnConverter.setOnClickListener {
            showConverterDialog()
        }
        binding.btnSaveFiles.setOnClickListener {
            getFolderPermission()
        }
    }

    private fun showConverterDialog() {
        val dialog = Dialog(requireActivity())
        val view = RowConverterBinding.inflate(layoutInflater)
        dialog.setContentView(view.root)
        dialog.show()

        view.btnConvert.setOnClickListener {
            dialog.dismiss()
            // ext comes from the spinner's visible text in lower case, while format is picked by
            // position. Position 0 therefore gives format "zip" and ext equal to the lower-cased
            // first spinner label.
            ext = view.spExtension.selectedItem.toString().lowercase(Locale.getDefault())
             when(view.spExtension.selectedItemPosition){
                0->format = "zip"
                1->format = "TAR"
                2->format = "GZIP"
                3->format = "7z"
            }
            val dialog = Dialog(requireActivity())
            val saveFilesView = RowSaveFilesBinding.inflate(layoutInflater)
            dialog.setContentView(saveFilesView.root)
            dialog.show()

            // Second step of the flow. After the format is chosen, the user is asked for a target
            // folder, and the result reaches convertFiles through
            // SCOPED_STORAGE_PERMISSION_CONVERTER.
            saveFilesView.tvMessage.text = "Kindly Select Folder to save converted file to."

            saveFilesView.btnSave.setOnClickListener {
                dialog.dismiss()
               getConverterFolderPermission()
            }

            saveFilesView.btnDismiss.setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    private fun extractFiles() {
        // A missing "file_path" means this is the root page, built from the "uri" argument.
        // Otherwise the page lists a subfolder that was already extracted.
        if (arguments?.getString("file_path") == null) {
            dmgUri = Uri.parse(arguments?.getString("uri"))
            extraction = viewLifecycleOwner.lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    // copyUriToCache sets tmpAppStorageFolder and tmpInputDmgFile, so it must run
                    // before extractionFolder is derived from them.
                    copyUriToCache()
                    extractionFolder = File(tmpAppStorageFolder, "my_files")
                    // Empties the folder but keeps it, so that files from an earlier image are not
                    // listed with the new ones.
                    deleteFiles(extractionFolder, false)

                    if (!extractionFolder.exists()) {
                        extractionFolder.mkdirs()
                    }

                    // Unpack the cached image into the extraction folder, overwriting existing files
                    P7ZipApi.executeCommand("7z x '" + tmpInputDmgFile + "' '-o" + extractionFolder + "' -aoa")
                }
                // listFiles() returns null when the folder cannot be read, and an empty array when
                // nothing was unpacked. In both cases the "no file" view is shown.
                if (extractionFolder.listFiles() != null && extractionFolder.listFiles().size != 0) {
                    binding.NoFileFound.visibility = View.GONE
                    binding.rvFiles.layoutManager = LinearLayoutManager(requireContext())
                    binding.rvFiles.adapter = DmgFileAdapter(
                        requireActivity(),
                        extractionFolder.listFiles()
                    ) { file ->
                        val bundle = Bundle()
                        bundle.putString("file_path", file.path)
                        bundle.putString("dmg_name", dmgFileName)
                        // Folders open as a new page of this fragment, which carries the image
                        // name forward. Files are opened with the openFile extension.
                        if (file.isDirectory) goToNextPage(bundle) else file.openFile(requireActivity())
                    }
                } else {
                    binding.NoFileFound.visibility = View.VISIBLE
                }
            }
        } else {
            // On subfolder pages, tmpAppStorageFolder and extractionFolder are set back to the
            // cache root and "my_files". Save and convert therefore act on the whole extraction,
            // not just the shown subfolder.
            dmgFileName = arguments?.getString("dmg_name") ?: ""
            tmpAppStorageFolder = requireActivity().cacheDir
            extractionFolder = File(tmpAppStorageFolder, "my_files")
            binding.rvFiles.layoutManager = LinearLayoutManager(requireContext())
            binding.rvFiles.adapter = DmgFileAdapter(
                requireActivity(),
                File(arguments?.getString("file_path")).listFiles()
            ) { file ->
                if (!file.isDirectory)
                    file.openFile(requireActivity())
            }

        }

    }

    private fun goToNextPage(bundle: Bundle) {
        // Navigates to this same destination with a new argument bundle, which stacks one page per
        // folder level.
        findNavController().navigate(
            R.id.DMGEditorFragment,
            bundle
        )
    }

    private fun copyUriToCache() {
        tmpAppStorageFolder = requireActivity().cacheDir

        // Clears everything in the cache directory but keeps the directory itself, including the
        // earlier copy and its extraction.
        deleteFiles(tmpAppStorageFolder, false)

        if (!tmpAppStorageFolder.exists()) {
            tmpAppStorageFolder.mkdirs()
        }

        // A null resolver or stream is turned into FileNotFoundException, which ends the
        // extraction coroutine.
        val inputStream = activity?.contentResolver?.openInputStream(dmgUri) ?: throw FileNotFoundException()

        dmgFileName = DocumentFile.fromSingleUri(requireContext(), dmgUri)?.name ?: ""

        // The copy's name is sanitised because its path is later placed inside single quotes in
        // the 7z command.
        tmpInputDmgFile = File(tmpAppStorageFolder.absolutePath, cacheFileName(dmgFileName))

        val outputStream = tmpInputDmgFile.outputStream()
        inputStream.copyTo(outputStream)

        outputStream.close()
        inputStream.close()

    }


    /**
     * Replaces single quotes, double quotes, slashes and backslashes with underscores. For
     * example, "it's.dmg" becomes "it_s.dmg", which keeps the quoted command path intact.
     */
    private fun cacheFileName(name: String): String =
        name.replace(Regex("['\"/\\\\]"), "_")

    /**
     * Recursive delete. Children are always removed (the default is true), while the top entry is
     * kept when deleteParent is false. A plain file with deleteParent false is left unchanged.
     */
    fun deleteFiles(fileOrDirectory: File, deleteParent: Boolean = true) {
        if (fileOrDirectory.isDirectory) {
            for (child in fileOrDirectory.listFiles()) {
                deleteFiles(child)
            }
        }
        if (deleteParent) {
            fileOrDirectory.delete()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers are ignored. An OK result carries the chosen tree URI in data.data.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SCOPED_STORAGE_PERMISSION) {
                data?.data?.let { uri ->
                    saveFiles(uri)
                }
            }
            else if (requestCode == SCOPED_STORAGE_PERMISSION_CONVERTER) {
                data?.data?.let { uri ->
                    convertFiles(uri)
                }
            }
        }

    }

    private fun convertFiles(uri: Uri) {
        val activity = requireActivity()
        GlobalScope.launch(Dispatchers.IO) {
            extraction?.join()
            // The output name is the image name up to its first dot plus ext. For example,
            // "Disk.v2.dmg" with ext "zip" gives "Disk.zip".
            val output = "${dmgFileName.split(".")[0]}.${ext}"
            val tmpOutput = File(tmpAppStorageFolder.absolutePath, cacheFileName(output))
            Log.e(TAG, "convertFiles: extractionFolder = ${extractionFolder}", )
            Log.e(TAG, "convertFiles: ext= ${ext}", )
            Log.e(TAG, "convertFiles: tmpOutput = ${tmpOutput}", )
            // Archives the whole extraction folder into the cache file with the chosen type.
            P7ZipApi.executeCommand(
                "7z a -t${format} '$tmpOutput' '${extractionFolder.absolutePath}'"
            )
            // Each conversion creates a new subfolder named "dmg-" plus the current time inside
            // the picked tree, so earlier outputs are not replaced.
            val pickedDir = DocumentFile.fromTreeUri(activity, uri)
            val outputDir = pickedDir?.createDirectory(
                "dmg-" + SimpleDateFormat("dd-MM-yyyy-HH:mm:ss").format(Date())
            )

            // Success is judged only by whether 7z left the output file in the cache.
            if (tmpOutput.exists()) {
                val inputStream = tmpOutput.inputStream()
                val outputFile = outputDir?.createFile("*/*", output)!!.uri
                val outputStream = activity.contentResolver.openOutputStream(outputFile)!!

                inputStream.copyTo(outputStream)

                inputStream.close()
                outputStream.close()
                // Toasts must be shown on the main thread, because this block runs on the IO
                // dispatcher.
                activity.runOnUiThread {
                    Toast.makeText(
                        activity,
                        "Saved Successfully",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            else{
                activity.runOnUiThread {
                    Toast.makeText(
                        activity,
                        "Error saving files",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    private fun getFolderPermission() {
        startActivityForResult(
            Intent(Intent.ACTION_OPEN_DOCUMENT_TREE),
            SCOPED_STORAGE_PERMISSION
        )
    }

    private fun getConverterFolderPermission() {
        startActivityForResult(
            Intent(Intent.ACTION_OPEN_DOCUMENT_TREE),
            SCOPED_STORAGE_PERMISSION_CONVERTER
        )
    }
    /**
     * Prompt shown when no output folder could be created from the picked tree. Its save button
     * opens the folder picker again.
     */
    private fun saveOutputFiles(){
        val dialog = Dialog(requireActivity())
        val view = RowSaveFilesBinding.inflate(layoutInflater)
        dialog.setContentView(view.root)
        dialog.show()

        view.btnSave.setOnClickListener {
            dialog.dismiss()
            getFolderPermission()
        }

        view.btnDismiss.setOnClickListener {
            dialog.dismiss()
        }
    }

    private fun saveFiles(uri: Uri) {

        val pickedDir = DocumentFile.fromTreeUri(requireActivity(), uri)
        val outputDir = pickedDir?.createDirectory(
            "dmg-" + SimpleDateFormat("dd-MM-yyyy-HH:mm:ss").format(Date())
        )
        // outputDir is null when the tree URI cannot be read or the folder cannot be created. The
        // run branch then offers to pick again.
        outputDir?.let {
            val activity = requireActivity()
            GlobalScope.launch(Dispatchers.IO) {
                // Waits for unpacking to finish, because saving can be requested while the first
                // page is still extracting.
                extraction?.join()
                try {
                    copyDirectoryOneLocationToAnotherLocation(
                        extractionFolder,
                        it,
                        activity.contentResolver
                    )
                } catch (e: Exception) {
                    activity.runOnUiThread {
                        Toast.makeText(activity, "Error saving files", Toast.LENGTH_LONG).show()
                    }
                    // Ends the coroutine after an error, so the success toast and dialog are not
                    // shown.
                    return@launch
                }

                activity.runOnUiThread {
                    Toast.makeText(
                        activity,
                        "Your Files Have Been Saved",
                        Toast.LENGTH_LONG
                    ).show()
                    // The copy runs in a global scope and can finish after this fragment is
                    // detached. isAdded stops the dialog from calling requireActivity in that
                    // case.
                    if (isAdded) showSaveSuccessDialog()
                }
            }
        } ?: run {
            saveOutputFiles()
        }

    }

    private fun showSaveSuccessDialog() {
        val dialog = Dialog(requireActivity())
        val view = RowSaveSuccessfulBinding.inflate(layoutInflater)
        dialog.setContentView(view.root)
        dialog.show()

        view.btnDismiss.setOnClickListener {
            dialog.dismiss()
            // The interstitial is offered only after a save succeeds and the user closes the
            // success dialog.
            displayInterstitial()
        }
    }

    @Throws(IOException::class)
    fun copyDirectoryOneLocationToAnotherLocation(
        sourceLocation: File,
        targetLocation: DocumentFile,
        resolver: ContentResolver
    ) {
        if (sourceLocation.isDirectory) {
            // Names from list() are turned into File objects by index, within the count that
            // listFiles() reports.
            val children: Array<String> = sourceLocation.list()
            val size = sourceLocation.listFiles().size

            var outputDirectory: DocumentFile? = null
            for (index in 0 until size) {

                if (File(sourceLocation, children[index]).isDirectory) {
                    outputDirectory = targetLocation.createDirectory(children[index])
                    outputDirectory?.let {
                        copyDirectoryOneLocationToAnotherLocation(
                            File(sourceLocation, children[index]),
                            it,
                            resolver
                        )
                    }
                } else {
                    // Files go through the same method with the current target folder, which
                    // reaches the stream-copy branch.
                    copyDirectoryOneLocationToAnotherLocation(
                        File(sourceLocation, children[index]),
                        targetLocation,
                        resolver
                    )
                }

            }
        } else {
            val inputStream: InputStream = sourceLocation.inputStream()
            val outputFile = targetLocation.createFile("*/*", sourceLocation.name)!!.uri
            val outputStream: OutputStream =
                resolver.openOutputStream(outputFile)!!

            inputStream.copyTo(outputStream)

            inputStream.close()
            outputStream.close()
        }


    }

    private fun displayInterstitial() {
        // The ad is shown only once its load callback has stored it. Otherwise nothing happens
        // apart from a log line.
        if (mInterstitialAd != null) {
            mInterstitialAd?.show(requireActivity())
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.")
        }
    }

    /**
     * Loads the ad when the view is created, so it can be ready by the time a save completes. The
     * callback sets the ad on success and clears it on failure.
     */
    private fun initInterstitial() {
        var adRequest = AdRequest.Builder().build()

        InterstitialAd.load(requireActivity(),
            getString(R.string.admob_interstitial),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.e(TAG, adError.toString())
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.e(TAG, "Ad was loaded.")
                    mInterstitialAd = interstitialAd
                }
            })
    }

    companion object {
        private const val TAG = "DMGEditorFragment"
    }
}
