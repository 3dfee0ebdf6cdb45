package com.synetra.nightlight.entities;

import java.util.List;

/**
 * Data objects of gift endpoint.
 */
public class EGift {
    public String       status;
    public EGiftData    data;

    public static class EGiftData {

        public List<String> inapps;
        public String itunesid;
        public String bundleid;
        public String start_date;
        public String end_date;
    }

    /**
     * Helper method to check whether the status is in order for response management.
     *
     * @return Whether the request has been successful.
     */
    public boolean responseOK() {
        // Case-insensitive, so "ok" also passes. A null status counts as failure.
        return status != null && status.equalsIgnoreCase("OK");
    }
}
