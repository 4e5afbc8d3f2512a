// Stand-in for Google Mobile Ads' AdRequest and its Builder (com.google.android.gms.ads): a request with no targeting.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
