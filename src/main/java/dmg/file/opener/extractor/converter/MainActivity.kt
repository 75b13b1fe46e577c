/*
 * Single host activity that finds the disk image to show and hands its uri to the navigation graph
 * as the string argument "uri". The uri comes from the launching intent or the saved state;
 * otherwise the document picker is started. The last opened uri is kept in dmgUri, so recreation
 * can pass it on again.
 */
package dmg.file.opener.extractor.converter

import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment

class MainActivity : FragmentActivity() {

    /**
     * A cancelled picker returns a null uri, which is ignored. The activity then stays empty.
     */
    private val pickDmg = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { openDmg(it) }
    }

    private var dmgUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The intent's data wins over the saved uri, so a new view intent replaces the image that
        // was shown before.
        val uri = intent.data ?: savedInstanceState?.getString("uri")?.let(Uri::parse)
        // The picker starts only on a first creation. After recreation with nothing opened, it is
        // not launched again, and the test asserts no new request.
        if (uri != null) openDmg(uri) else if (savedInstanceState == null) pickDmg.launch(arrayOf("*/*"))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores null when no image has been opened yet.
        outState.putString("uri", dmgUri?.toString())
    }

    private fun openDmg(uri: Uri) {
        dmgUri = uri
        val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment
        // Each call sets the graph again, passing the uri as the start destination's argument.
        host.navController.setGraph(R.navigation.nav_graph, Bundle().apply { putString("uri", uri.toString()) })
    }
}
