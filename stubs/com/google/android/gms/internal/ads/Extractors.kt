// Stand-in for Google ads' internal media-extractor types (com.google.android.gms.internal.ads.zzzp, zzzi, zzafq,
// zzaei): zzzp makes the extractors for a uri, zzzi is an extractor, zzafq and zzaei are two kinds of it.
package com.google.android.gms.internal.ads

import android.net.Uri

interface zzzi

interface zzzp {
    fun zzb(uri: Uri?, map: Map<String, List<String>>?): Array<zzzi>
}

class zzafq : zzzi

class zzaei : zzzi
