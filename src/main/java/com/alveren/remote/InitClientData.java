package com.alveren.remote;

import com.alveren.midp.Alveren;

import unnamed.Catalog;
import unnamed.ChainedException;
import unnamed.GlobalState;
import unnamed.PlayerStatus;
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
        GlobalState.pendingRequests = 0;
        GlobalState.state = 0;
        GlobalState.selectedIndex = -1;
        GlobalState.paused = false;
        GlobalState.commandLabels.clear();
        PlayerStatus.setFirstValue(0);
        PlayerStatus.setThirdValue(0);

        String text = new String(data);
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            String line = text.substring(start, end);
            start = end + 1;
            int eq = line.indexOf('=');
            if (eq < 1) {
                continue;
            }
            try {
                apply(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            } catch (Exception e) {
                // a malformed value keeps the default
                e.printStackTrace();
            }
        }
    }

    private void apply(String key, String value) {
        if (key.equals("busy")) {
            serverBusy = "true".equals(value);
        } else if (key.equals("updatetime")) {
            updateTime = Long.parseLong(value);
        } else if (key.equals("newversion")) {
            hasNewVersion = "true".equals(value);
        } else if (key.equals("updateavailable")) {
            updateAvailable = "true".equals(value);
        } else if (key.equals("owned")) {
            String[] ids = items(value);
            for (int i = 0; i < ids.length; i++) {
                addWanted(Integer.parseInt(ids[i]));
            }
        } else if (key.equals("unlimited")) {
            GlobalState.pendingRequests = Integer.parseInt(value);
        } else if (key.equals("selectable")) {
            GlobalState.state = Integer.parseInt(value);
        } else if (key.equals("unlimitedcodes")) {
            String[] codes = items(value);
            for (int i = 0; i < codes.length; i++) {
                GlobalState.commandLabels.add(codes[i]);
            }
        } else if (key.equals("startproduct")) {
            GlobalState.selectedIndex = Integer.parseInt(value);
        } else if (key.equals("startwholebook")) {
            GlobalState.paused = "true".equals(value);
        } else if (key.equals("campaign")) {
            PlayerStatus.setFirstValue(Integer.parseInt(value));
        } else if (key.equals("campaignid")) {
            PlayerStatus.setThirdValue(Integer.parseInt(value));
        }
    }

    private static void addWanted(int id) {
        for (int i = 0; i < Catalog.wantedIds.size; i++) {
            if (((Integer) Catalog.wantedIds.get(i)).intValue() == id) {
                return;
            }
        }
        Catalog.wantedIds.add(new Integer(id));
    }

    /** The non-empty, trimmed items of a comma-separated value. */
    private static String[] items(String value) {
        int count = 0;
        String[] found = new String[value.length() / 2 + 1];
        int start = 0;
        while (start <= value.length()) {
            int end = value.indexOf(',', start);
            if (end == -1) {
                end = value.length();
            }
            String item = value.substring(start, end).trim();
            if (item.length() > 0) {
                found[count++] = item;
            }
            start = end + 1;
        }
        String[] result = new String[count];
        System.arraycopy(found, 0, result, 0, count);
        return result;
    }
}
