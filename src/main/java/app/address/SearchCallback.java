package app.address;

import android.widget.Toast;

import org.neshan.servicessdk.search.model.NeshanSearchResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchCallback implements Callback<NeshanSearchResult> {
    public final SearchFragment searchFragment;

    public SearchCallback(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void onResponse(Call<NeshanSearchResult> call, Response<NeshanSearchResult> response) {
        // A reply after the user left the search screen has no screen to show on.
        if (searchFragment.getContext() == null) return;
        // On 403 only a toast is shown, and the earlier results stay.
        if (response.code() == 403) {
            Toast.makeText(searchFragment.getContext(), "کلید دسترسی نامعتبر", Toast.LENGTH_LONG).show();
            return;
        }
        // A response without a body, or to an older request, leaves the list unchanged. Otherwise
        // the fragment and the adapter both take the same new list.
        if (response.body() != null && searchFragment.lastCallback == this) {
            NeshanSearchResult result = response.body();
            searchFragment.results = result.getItems();
            searchFragment.adapter.items = searchFragment.results;
            searchFragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(Call<NeshanSearchResult> call, Throwable t) {
        if (searchFragment.getContext() == null) return;
        Toast.makeText(searchFragment.getContext(), "ارتباط برقرار نشد!", Toast.LENGTH_SHORT).show();
    }
}
