package com.alveren.remote;

import com.alveren.midp.Alveren;
import com.alveren.pojos.Product;

import unnamed.Catalog;
import unnamed.ChainedException;
import unnamed.GlobalState;
import unnamed.ItemList;
import unnamed.PlayerStatus;
import unnamed.StringUtil;
import unnamed.Task;

/**
 * The products of the current campaign, shown after its last page. The answer's first line is the
 * list's title; each further line is productid;title;author;price (ids of the catalogue's sections).
 */
public final class CampaignProducts extends Task {

    public String title;

    public ItemList items = new ItemList();

    public final String fetch() throws Exception {
        StringBuffer b = new StringBuffer();
        b.append("http://").append(Alveren.HOST);
        b.append("/campaigninfo?method=products&campaignid=").append(PlayerStatus.getCampaignId());
        b.append("&msisdn=").append(GlobalState.subscriberNumber);
        return b.toString();
    }

    public final void parse(byte[] data) throws ChainedException {
        String[] lines = StringUtil.split(new String(data), '\n');
        title = lines[0];
        try {
            for (int i = 1; i < lines.length; i++) {
                String[] fields = StringUtil.split(lines[i], ';');
                int id = Integer.parseInt(fields[0]);
                // the catalogue's section where there is one: the purchase screen buys and plays it as a Section
                Product product = Catalog.getInstance().findProduct(id, false);
                // Ids the catalogue does not know become plain Products.
                if (product == null) {
                    product = new Product();
                }
                // A found catalogue product is updated in place with the server's title, author
                // and price.
                product.id = id;
                product.title = fields[1];
                product.author = fields[2];
                product.price = Double.parseDouble(fields[3]);
                items.add(product);
            }
        } catch (Exception e) {
            throw new ChainedException("Problem assembling campaign products", e);
        }
    }
}
