package com.alveren.remote;

import com.alveren.midp.Alveren;
import com.alveren.pojos.Product;

import unnamed.Catalog;
import unnamed.ChainedException;
import unnamed.GlobalState;
import unnamed.ItemList;
import unnamed.PlayerStatus;
import unnamed.Task;

/**
 * The products of the current campaign, shown after its last page. The answer's first line is the
 * list's title; each further line is productid;title;author;price (ids of the catalogue's sections).
 */
public final class CampaignProducts extends Task {

    public String title = "";

    public ItemList items = new ItemList();

    public final String fetch() throws Exception {
        StringBuffer b = new StringBuffer();
        b.append("http://").append(Alveren.HOST);
        b.append("/campaigninfo?method=products&campaignid=").append(PlayerStatus.getCampaignId());
        b.append("&msisdn=").append(GlobalState.subscriberNumber);
        return b.toString();
    }

    public final void parse(byte[] data) throws ChainedException {
        items.clear();
        String text = new String(data);
        int start = 0;
        boolean first = true;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            start = end + 1;
            if (first) {
                title = line;
                first = false;
            } else if (line.length() > 0) {
                try {
                    items.add(parseProduct(line));
                } catch (Exception e) {
                    throw new ChainedException("Problem assambling campaign products", e);
                }
            }
        }
    }

    private static Product parseProduct(String line) {
        int a = line.indexOf(';');
        int b = line.indexOf(';', a + 1);
        int c = line.indexOf(';', b + 1);
        int id = Integer.parseInt(line.substring(0, a).trim());
        // the catalogue's section where there is one: the purchase screen buys and plays it as a Section
        Product product = Catalog.getInstance().findProduct(id, false);
        if (product == null) {
            product = new Product();
        }
        product.id = id;
        product.title = line.substring(a + 1, b);
        product.author = line.substring(b + 1, c);
        product.price = Double.parseDouble(line.substring(c + 1).trim());
        return product;
    }
}
