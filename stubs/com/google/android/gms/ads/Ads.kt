// Stand-in for the Google Mobile Ads classes the app calls (no served version has them):
// requests are built, but no ad ever loads.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(val code: Int, val message: String) {
    override fun toString() = "LoadAdError(code=$code, message=$message)"
}
