// Stand-in for libp7zip's P7ZipApi (no registry serves it): runs Debian's 7z with the same
// command line, each '...' quoted part being one argument. Returns 7z's exit code.
package com.hzy.libp7zip

object P7ZipApi {
    @JvmStatic
    fun executeCommand(command: String): Int {
        val args = Regex("'([^']*)'|[^\\s']+").findAll(command)
            .map { it.groups[1]?.value ?: it.value }.toList()
        // Spawns an external 7z, unlike libp7zip's in-process call.
        return ProcessBuilder(args).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor()
    }
}
