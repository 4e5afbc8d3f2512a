/*
 * Reports ad display events for one session: most methods put the placement and any extra fields
 * into a fresh map and pass it, with a fixed value of the b enum, to the inherited two-argument
 * a(...). The reward method alone passes its own timestamp, through the inherited a field.
 * Optional fields are left out when empty or zero.
 */
package com.ironsource.mediationsdk.adunit.b;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class a extends f
{
    /**
     * The session goes straight to the f constructor; this class keeps no state of its own.
     */
    public a(d session)
    {
        super(session);
    }

    public final void d(String placement)
    {
        HashMap hashmap = new HashMap();
        hashmap.put("placement", placement);
        a(b.AD_CLICKED, hashmap);
    }

    public final void a(String placement, String ext)
    {
        HashMap hashmap = new HashMap();
        hashmap.put("placement", placement);
        // TextUtils.isEmpty is true for both null and "", so ext1 is added only when ext has text.
        if (!android.text.TextUtils.isEmpty(ext))
        {
            hashmap.put("ext1", ext);
        }
        a(b.AD_CLOSED, hashmap);
    }

    public final void f(String placement)
    {
        HashMap hashmap = new HashMap();
        hashmap.put("placement", placement);
        a(b.AD_ENDED, hashmap);
    }

    public final void c(String placement)
    {
        HashMap hashmap = new HashMap();
        hashmap.put("placement", placement);
        a(b.AD_OPENED, hashmap);
    }

    public final void a(String placement, String rewardName, int rewardAmount, long timestamp, String transId, long duration, Map<String, Object> extraData, 
            String dynamicUserId)
    {
        HashMap hashmap = new HashMap();
        hashmap.put("placement", placement);
        hashmap.put("rewardName", rewardName);
        hashmap.put("rewardAmount", Integer.valueOf(rewardAmount));
        hashmap.put("transId", transId);
        // A duration of 0 leaves the key out; 1500 would add duration=1500.
        if (duration != 0L)
        {
            hashmap.put("duration", Long.valueOf(duration));
        }
        // Keys go in this order, so a key in extraData replaces placement, rewardName,
        // rewardAmount, transId or duration, and a non-empty dynamicUserId in turn replaces any
        // dynamicUserId from extraData. extraData must not be null, since HashMap.putAll throws on
        // null.
        hashmap.putAll(extraData);
        if (!TextUtils.isEmpty(dynamicUserId))
        {
            hashmap.put("dynamicUserId", dynamicUserId);
        }
        b event = b.AD_REWARDED;
        // The caller's timestamp travels with the event here instead of being left to the
        // two-argument path.
        a.a(event, hashmap, timestamp);
    }

    public final void e(String placement)
    {
        HashMap hashmap = new HashMap();
        hashmap.put("placement", placement);
        a(b.AD_STARTED, hashmap);
    }

    public final void g(String placement)
    {
        HashMap hashmap = new HashMap();
        hashmap.put("placement", placement);
        a(b.AD_VISIBLE, hashmap);
    }

    public final void h(String placement)
    {
        HashMap hashmap = new HashMap();
        hashmap.put("placement", placement);
        a(b.PLACEMENT_CAPPED, hashmap);
    }

    public final void a()
    {
        // Passes null rather than an empty map, so the event carries no fields of its own.
        a(b.SESSION_CAPPED, null);
    }

    public final void a(String placement)
    {
        HashMap hashmap = new HashMap();
        hashmap.put("placement", placement);
        a(b.SHOW_AD, hashmap);
    }

    public final void a(boolean status)
    {
        HashMap hashmap = new HashMap();
        String s;
        // The flag is stored as the string "true" or "false", not as a Boolean.
        if (status)
        {
            s = "true";
        } else
        {
            s = "false";
        }
        hashmap.put("status", s);
        a(b.SHOW_AD_CHANCE, hashmap);
    }

    public final void a(String placement, int errorCode, String reason, String ext)
    {
        HashMap hashmap = new HashMap();
        hashmap.put("placement", placement);
        hashmap.put("errorCode", Integer.valueOf(errorCode));
        hashmap.put("reason", reason);
        if (!TextUtils.isEmpty(ext))
        {
            hashmap.put("ext1", ext);
        }
        a(b.SHOW_AD_FAILED, hashmap);
    }

    public final void b(String placement)
    {
        HashMap hashmap = new HashMap();
        hashmap.put("placement", placement);
        a(b.SHOW_AD_SUCCESS, hashmap);
    }
}
