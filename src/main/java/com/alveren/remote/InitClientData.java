package com.alveren.remote;

import com.alveren.midp.Alveren;

import unnamed.Catalog;
import unnamed.ChainedException;
import unnamed.GlobalState;
import unnamed.PlayerStatus;
import unnamed.StringUtil;
import unnamed.Task;

/**
 * The start-up data: whether the server is busy, the catalogue's update time, whether a new version is
 * out, and the subscriber's owned products, subscription, free-book credits, start-up product and
 * campaign. The answer is key=value lines; unknown keys are ignored and missing keys keep their default.
 */
public final class InitClientData extends Task {

    public boolean serverBusy = false;

    public long updateTime = 0L;

    public boolean updateAvailable = false;

    public boolean hasNewVersion = false;

    public final String fetch() throws Exception {
        StringBuffer b = new StringBuffer();
        b.append("http://").append(Alveren.HOST).append("/initclient?msisdn=");
        b.append(GlobalState.subscriberNumber);
        return b.toString();
    }

    public final void parse(byte[] data) throws ChainedException {
        String[] lines = StringUtil.split(new String(data), '\n');
        for (int i = 0; i < lines.length; i++) {
            // Splits at the first '=', so values may contain '='. A line without '=' makes
            // substring throw and is skipped.
            int eq = lines[i].indexOf('=');
            try {
                apply(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1).trim());
            } catch (Exception e) {
                // a malformed or empty value keeps the default
            }
        }
    }

    private void apply(String key, String value) {
        if (key.equals("busy")) {
            // The flags are true only for exactly "true" after trimming; any other value gives
            // false.
            serverBusy = "true".equals(value);
        } else if (key.equals("updatetime")) {
            updateTime = Long.parseLong(value);
        } else if (key.equals("newversion")) {
            hasNewVersion = "true".equals(value);
        } else if (key.equals("updateavailable")) {
            updateAvailable = "true".equals(value);
        } else if (key.equals("owned")) {
            // A non-numeric id stops the list there, but ids added before it stay in
            // Catalog.ownedIds.
            String[] ids = StringUtil.split(value, ',');
            for (int i = 0; i < ids.length; i++) {
                Catalog.ownedIds.add(new Integer(Integer.parseInt(ids[i])));
            }
        } else if (key.equals("unlimited")) {
            GlobalState.unlimitedStatus = Integer.parseInt(value);
        } else if (key.equals("selectable")) {
            GlobalState.selectableBooks = Integer.parseInt(value);
        } else if (key.equals("unlimitedcodes")) {
            String[] codes = StringUtil.split(value, ',');
            for (int i = 0; i < codes.length; i++) {
                // The codes are added as they are, one per comma-separated part.
                GlobalState.unlimitedCategories.add(codes[i]);
            }
        } else if (key.equals("startproduct")) {
            GlobalState.startProductId = Integer.parseInt(value);
        } else if (key.equals("startwholebook")) {
            GlobalState.startWholeBook = "true".equals(value);
        } else if (key.equals("campaign")) {
            PlayerStatus.setCampaignStatus(Integer.parseInt(value));
        } else if (key.equals("campaignid")) {
            PlayerStatus.setCampaignId(Integer.parseInt(value));
        }
    }
}
