// Stand-in for the Neshan place-search SDK (not the real library), written from the app's calls.
package org.neshan.servicessdk.search.model;

import java.util.List;

public class NeshanSearchResult {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
