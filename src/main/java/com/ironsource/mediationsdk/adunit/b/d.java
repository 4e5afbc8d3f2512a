/*
 * Holds the event state for one ad unit. The constructor chooses the j object, fills two tables
 * that map each event to a pair of numeric ids, and builds five helpers that each get this
 * session. a(event, map, timestamp) looks the event up in the interstitial table k or the rewarded
 * video table l and picks the mediation or provider id by serving mode. It drops the event when
 * that id is -1; otherwise it merges provider fields with the caller's map and hands the result to
 * j.b. a() then clears the provider and the helpers, while the tables and j remain.
 */
package com.ironsource.mediationsdk.adunit.b;

import com.ironsource.mediationsdk.IronSource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class d
{
    /**
     * Chooses a column of an id pair in a(...): MEDIATION reads the first id, and any other value,
     * PROVIDER or null, reads the second.
     */
    public enum b
    {
        MEDIATION,
        PROVIDER
    }

    // Event ids for one event: the first for mediation, the second for provider; -1 means the event is not sent.
    public final class a
    {

        /**
         * Read when the serving mode is MEDIATION.
         */
        public int a;
        /**
         * Read for every other serving mode.
         */
        public int b;

        /**
         * A non-static inner class, so each pair is bound to the d that built it; every pair is
         * made in the d constructor.
         */
        public a(int mediationId, int providerId)
        {
            a = mediationId;
            b = providerId;
        }
    }


    /**
     * Fixed at construction; a(...) uses it to pick table k, table l or no table.
     */
    public IronSource.AD_UNIT g;
    /**
     * null acts like PROVIDER in a(...), because the test there is MEDIATION.equals(h_2).
     */
    public b h_2;
    /**
     * Its map for an event is copied first into every sent event; once a() sets it to null, events
     * carry only the caller's map.
     */
    public c i;
    /**
     * Set once in the constructor; a() does not clear it.
     */
    public com.ironsource.mediationsdk.a.b j;
    // Event ids for interstitial ads
    public HashMap k;
    // Event ids for rewarded video ads
    public HashMap l;
    /**
     * The five helpers are built last in the constructor; a() sets all of them to null, so they
     * cannot be used through this session after that.
     */
    public g a;
    public h b_3;
    public e c;
    public com.ironsource.mediationsdk.adunit.b.a d_3;
    public i e;

    public d(IronSource.AD_UNIT adUnit, b servingMode, c dataProvider)
    {
        g = adUnit;
        h_2 = servingMode;
        i = dataProvider;
        // adUnit must not be null, because equals is called on it. Rewarded video and offerwall
        // share the object from com.ironsource.mediationsdk.a.h.d_4(), and every other unit uses
        // the one from com.ironsource.mediationsdk.a.d.d_4().
        if (adUnit.equals(IronSource.AD_UNIT.REWARDED_VIDEO) || adUnit.equals(IronSource.AD_UNIT.OFFERWALL))
        {
            j = com.ironsource.mediationsdk.a.h.d_4();
        } else
        {
            j = com.ironsource.mediationsdk.a.d.d_4();
        }
        // Each event maps to (mediation id, provider id). SESSION_CAPPED (-1, 2401) is sent only
        // outside mediation mode, and events missing from the table are never sent.
        k = new HashMap();
        k.put(com.ironsource.mediationsdk.adunit.b.b.INIT_STARTED, new a(82312, -1));
        k.put(com.ironsource.mediationsdk.adunit.b.b.INIT_ENDED, new a(82313, -1));
        k.put(com.ironsource.mediationsdk.adunit.b.b.SESSION_CAPPED, new a(-1, 2401));
        k.put(com.ironsource.mediationsdk.adunit.b.b.PLACEMENT_CAPPED, new a(2400, -1));
        k.put(com.ironsource.mediationsdk.adunit.b.b.AUCTION_REQUEST, new a(2000, -1));
        k.put(com.ironsource.mediationsdk.adunit.b.b.AUCTION_SUCCESS, new a(2301, -1));
        k.put(com.ironsource.mediationsdk.adunit.b.b.AUCTION_FAILED, new a(2300, -1));
        k.put(com.ironsource.mediationsdk.adunit.b.b.AUCTION_REQUEST_WATERFALL, new a(2310, -1));
        k.put(com.ironsource.mediationsdk.adunit.b.b.AUCTION_RESULT_WATERFALL, new a(2311, -1));
        k.put(com.ironsource.mediationsdk.adunit.b.b.INIT_SUCCESS, new a(-1, -1));
        k.put(com.ironsource.mediationsdk.adunit.b.b.INIT_FAILED, new a(-1, -1));
        k.put(com.ironsource.mediationsdk.adunit.b.b.SHOW_AD_SUCCESS, new a(-1, 2202));
        k.put(com.ironsource.mediationsdk.adunit.b.b.AD_OPENED, new a(-1, 2005));
        k.put(com.ironsource.mediationsdk.adunit.b.b.AD_CLOSED, new a(-1, 2204));
        k.put(com.ironsource.mediationsdk.adunit.b.b.AD_CLICKED, new a(-1, 2006));
        k.put(com.ironsource.mediationsdk.adunit.b.b.LOAD_AD, new a(2001, 2002));
        k.put(com.ironsource.mediationsdk.adunit.b.b.LOAD_AD_SUCCESS, new a(2004, 2003));
        k.put(com.ironsource.mediationsdk.adunit.b.b.LOAD_AD_FAILED_WITH_REASON, new a(2110, 2200));
        k.put(com.ironsource.mediationsdk.adunit.b.b.LOAD_AD_NO_FILL, new a(-1, 2213));
        k.put(com.ironsource.mediationsdk.adunit.b.b.SHOW_AD, new a(2100, 2201));
        k.put(com.ironsource.mediationsdk.adunit.b.b.SHOW_AD_SUCCESS, new a(-1, 2202));
        k.put(com.ironsource.mediationsdk.adunit.b.b.SHOW_AD_FAILED, new a(2111, 2203));
        k.put(com.ironsource.mediationsdk.adunit.b.b.AD_UNIT_CAPPED, new a(2303, -1));
        k.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_NETWORK_ADAPTER_NOT_AVAILABLE, new a(82010, 82010));
        k.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_AD_ADAPTER_NOT_AVAILABLE, new a(82011, 82011));
        k.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_PROVIDER_SETTINGS_MISSING, new a(82040, 82040));
        k.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_BIDDING_DATA_MISSING, new a(82041, 82041));
        k.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_UNEXPECTED_INIT_SUCCESS, new a(82050, 82050));
        k.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_UNEXPECTED_INIT_FAILED, new a(82051, 82051));
        k.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_UNEXPECTED_AUCTION_SUCCESS, new a(82060, 82060));
        k.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_UNEXPECTED_AUCTION_FAILED, new a(82061, 82061));
        k.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_UNEXPECTED_LOAD_SUCCESS, new a(82070, 82070));
        k.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_UNEXPECTED_LOAD_FAILED, new a(82071, 82071));
        k.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_UNEXPECTED_SHOW_FAILED, new a(82074, 82074));
        k.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_UNEXPECTED_CLOSED, new a(82075, 82075));
        k.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_UNEXPECTED_TIMEOUT, new a(82073, 82073));
        k.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_INTERNAL_ERROR, new a(82072, 82072));
        k.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_ADAPTER_BRIDGE_INTERNAL_ERROR, new a(88000, 88000));
        k.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_ADAPTER_REPOSITORY_INTERNAL_ERROR, new a(88001, 88001));
        k.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_AUCTION_SUCCESSFUL_RECOVERY_ERROR, new a(88002, 88002));
        k.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_NOTIFICATION_ERROR, new a(82317, -1));
        // Read the same way as k. LOAD_AD (1000, 1001) sends 1000 in mediation mode and 1001
        // otherwise, while INIT_SUCCESS (-1, -1) is never sent. A repeated put for an event
        // replaces the earlier pair.
        l = new HashMap();
        l.put(com.ironsource.mediationsdk.adunit.b.b.INIT_STARTED, new a(81312, -1));
        l.put(com.ironsource.mediationsdk.adunit.b.b.INIT_ENDED, new a(81313, -1));
        l.put(com.ironsource.mediationsdk.adunit.b.b.SESSION_CAPPED, new a(-1, 1401));
        l.put(com.ironsource.mediationsdk.adunit.b.b.PLACEMENT_CAPPED, new a(1400, -1));
        l.put(com.ironsource.mediationsdk.adunit.b.b.AUCTION_REQUEST, new a(1300, -1));
        l.put(com.ironsource.mediationsdk.adunit.b.b.AUCTION_SUCCESS, new a(1302, -1));
        l.put(com.ironsource.mediationsdk.adunit.b.b.AUCTION_FAILED, new a(1301, -1));
        l.put(com.ironsource.mediationsdk.adunit.b.b.AUCTION_REQUEST_WATERFALL, new a(1310, -1));
        l.put(com.ironsource.mediationsdk.adunit.b.b.AUCTION_RESULT_WATERFALL, new a(1311, -1));
        l.put(com.ironsource.mediationsdk.adunit.b.b.INIT_SUCCESS, new a(-1, -1));
        l.put(com.ironsource.mediationsdk.adunit.b.b.INIT_FAILED, new a(-1, -1));
        l.put(com.ironsource.mediationsdk.adunit.b.b.AD_VISIBLE, new a(-1, 1206));
        l.put(com.ironsource.mediationsdk.adunit.b.b.AD_OPENED, new a(-1, 1005));
        l.put(com.ironsource.mediationsdk.adunit.b.b.AD_CLOSED, new a(-1, 1203));
        l.put(com.ironsource.mediationsdk.adunit.b.b.AD_STARTED, new a(-1, 1204));
        l.put(com.ironsource.mediationsdk.adunit.b.b.AD_ENDED, new a(-1, 1205));
        l.put(com.ironsource.mediationsdk.adunit.b.b.AD_CLICKED, new a(-1, 1006));
        l.put(com.ironsource.mediationsdk.adunit.b.b.AD_REWARDED, new a(-1, 1010));
        l.put(com.ironsource.mediationsdk.adunit.b.b.AD_AVAILABILITY_CHANGED_TRUE, new a(1111, 1207));
        l.put(com.ironsource.mediationsdk.adunit.b.b.AD_AVAILABILITY_CHANGED_FALSE, new a(1112, 1208));
        l.put(com.ironsource.mediationsdk.adunit.b.b.LOAD_AD, new a(1000, 1001));
        l.put(com.ironsource.mediationsdk.adunit.b.b.LOAD_AD_SUCCESS, new a(1003, 1002));
        l.put(com.ironsource.mediationsdk.adunit.b.b.LOAD_AD_FAILED, new a(-1, 1200));
        l.put(com.ironsource.mediationsdk.adunit.b.b.LOAD_AD_FAILED_WITH_REASON, new a(1220, 1212));
        l.put(com.ironsource.mediationsdk.adunit.b.b.LOAD_AD_NO_FILL, new a(-1, 1213));
        l.put(com.ironsource.mediationsdk.adunit.b.b.SHOW_AD, new a(1100, 1201));
        l.put(com.ironsource.mediationsdk.adunit.b.b.SHOW_AD_CHANCE, new a(-1, 1209));
        l.put(com.ironsource.mediationsdk.adunit.b.b.SHOW_AD_FAILED, new a(1113, 1202));
        l.put(com.ironsource.mediationsdk.adunit.b.b.AD_UNIT_CAPPED, new a(1303, -1));
        l.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_NETWORK_ADAPTER_NOT_AVAILABLE, new a(81010, 81010));
        l.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_AD_ADAPTER_NOT_AVAILABLE, new a(81011, 81011));
        l.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_PROVIDER_SETTINGS_MISSING, new a(81040, 81040));
        l.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_BIDDING_DATA_MISSING, new a(81041, 81041));
        l.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_UNEXPECTED_INIT_SUCCESS, new a(81050, 81050));
        l.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_UNEXPECTED_INIT_FAILED, new a(81051, 81051));
        l.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_UNEXPECTED_AUCTION_SUCCESS, new a(81060, 81060));
        l.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_UNEXPECTED_AUCTION_FAILED, new a(81061, 81061));
        l.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_UNEXPECTED_LOAD_SUCCESS, new a(81070, 81070));
        l.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_UNEXPECTED_LOAD_FAILED, new a(81071, 81071));
        l.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_UNEXPECTED_SHOW_FAILED, new a(81074, 81074));
        l.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_UNEXPECTED_TIMEOUT, new a(81073, 81073));
        l.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_UNEXPECTED_CLOSED, new a(81075, 81075));
        l.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_UNEXPECTED_TIMEOUT, new a(81073, 81073));
        l.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_UNEXPECTED_TIMEOUT, new a(81073, 81073));
        l.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_LOAD_FAILED, new a(81001, 81001));
        l.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_INTERNAL_ERROR, new a(81072, 81072));
        l.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_ADAPTER_BRIDGE_INTERNAL_ERROR, new a(88000, 88000));
        l.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_ADAPTER_REPOSITORY_INTERNAL_ERROR, new a(88001, 88001));
        l.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOTING_WATERFALL_OVERHEAD, new a(81318, 81318));
        l.put(com.ironsource.mediationsdk.adunit.b.b.TROUBLESHOOT_NOTIFICATION_ERROR, new a(81317, -1));
        // Created after j and both tables are set, so a helper that reports through this session
        // finds them ready.
        a = new g(this);
        b_3 = new h(this);
        c = new e(this);
        d_3 = new com.ironsource.mediationsdk.adunit.b.a(this);
        e = new i(this);
    }

    /**
     * Take an interstitial session reporting LOAD_AD: k holds (2001, 2002), so mediation mode
     * sends 2001 and provider mode sends 2002. The same session reporting AD_REWARDED finds no
     * entry in k and, not being rewarded video, gets -1 and sends nothing.
     */
    public final void a(com.ironsource.mediationsdk.adunit.b.b event, Map<String, Object> map, long timestamp)
    {
        int eventId;
        // Any exception in the lookup, such as a null pair stored in a table, is printed and
        // turned into -1, so the event is dropped instead of thrown.
        try
        {
            a eventIds;
            if (IronSource.AD_UNIT.INTERSTITIAL.equals(g) && k.containsKey(event))
            {
                eventIds = (a) k.get(event);
                if (!b.MEDIATION.equals(h_2))
                {
                    eventId = eventIds.b;
                } else
                {
                    eventId = eventIds.a;
                }
            } else if (!IronSource.AD_UNIT.REWARDED_VIDEO.equals(g) || !l.containsKey(event))
            {
                eventId = -1;
            } else
            {
                eventIds = (a) l.get(event);
                if (!b.MEDIATION.equals(h_2))
                {
                    eventId = eventIds.b;
                } else
                {
                    eventId = eventIds.a;
                }
            }
        } catch (Exception exception)
        {
            exception.printStackTrace();
            eventId = -1;
        }
        // -1 comes from an unmapped event, a -1 in the chosen column or a caught exception; in
        // each case nothing is built or sent.
        if (-1 == eventId)
        {
            return;
        }
        HashMap data = new HashMap();
        // Provider fields go in before the caller's, so a caller key with the same name replaces
        // them. provider.a must return a non-null map, because putAll throws on null and this step
        // is outside the try.
        c provider = i;
        if (provider != null)
        {
            data.putAll(provider.a(event));
        }
        if (map != null && !map.isEmpty())
        {
            data.putAll(map);
        }
        // The merged map becomes a JSONObject, paired with the chosen id and the caller's
        // timestamp.
        com.ironsource.mediationsdk.a.c eventData = new com.ironsource.mediationsdk.a.c(eventId, timestamp, new JSONObject(data));
        j.b(eventData);
    }

    /**
     * g, h_2, j, k and l are kept, so a(event, map, timestamp) still sends events afterwards, but
     * without provider fields.
     */
    public final void a()
    {
        i = null;
        c = null;
        a = null;
        b_3 = null;
        d_3 = null;
        e = null;
    }
}
