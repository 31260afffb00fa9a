package app.address;

import android.widget.Toast;

import org.neshan.servicessdk.search.model.NeshanSearchResult;

import w5.b_2;
import w5.c0_2;
import w5.d_2;

public class SearchCallback implements d_2<NeshanSearchResult> {
    public final SearchFragment searchFragment;

    public SearchCallback(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void b(b_2<NeshanSearchResult> call, c0_2<NeshanSearchResult> response) {
        // On 403 only a toast is shown, and the earlier results stay.
        if (response.a.g == 403) {
            Toast.makeText(searchFragment.getContext(), "کلید دسترسی نامعتبر", Toast.LENGTH_LONG).show();
            return;
        }
        // A response without a body leaves the list unchanged. Otherwise the fragment and the
        // adapter both take the same new list.
        if (response.b != null) {
            NeshanSearchResult result = response.b;
            searchFragment.results = result.getItems();
            searchFragment.adapter.items = searchFragment.results;
            searchFragment.adapter.a_5.b();
        }
    }

    @Override
    public void a(b_2<NeshanSearchResult> call, Throwable t) {
        Toast.makeText(searchFragment.getContext(), "ارتباط برقرار نشد!", Toast.LENGTH_SHORT).show();
    }
}
