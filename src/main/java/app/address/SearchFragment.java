/*
 * Runs a place search as the user types and lists the results; SearchResultAdapter passes a tapped
 * result to listener as a showsearchresult action. onCreateView starts with an empty list that the
 * adapter shares. Each text change sends a new search, and its SearchCallback is stored in
 * lastCallback. The callback replaces both results and the adapter's list with the same new
 * object, so the two stay in step.
 */
package app.address;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnodex.user.R;

import java.util.ArrayList;
import java.util.List;

import org.neshan.common.model.LatLng;
import org.neshan.servicessdk.search.NeshanSearch;
import org.neshan.servicessdk.search.model.Item;

public class SearchFragment extends Fragment implements SearchResultAdapter.SearchResultListener {
    public static final int DEFAULT_INDEX = 0;
    public EditText searchEditText;
    public RecyclerView resultsRecycler;
    public RelativeLayout backButton;
    public SearchResultAdapter adapter;
    public List<Item> results;
    /**
     * Receives the selected result; SearchResultAdapter reaches it by casting its own listener
     * back to this fragment.
     */
    public ActionListener listener;
    /**
     * Sent as the search location with every request; this class only reads it.
     */
    public LatLng location;
    /**
     * The callback of the latest request: only its reply replaces the results.
     */
    public SearchCallback lastCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        searchEditText = view.findViewById(R.id.SearchFragment_search_editText);
        resultsRecycler = view.findViewById(R.id.SearchFragment_recyclerView);
        backButton=(RelativeLayout) view.findViewById(R.id.SearchFragment_BackButton);
        results = new ArrayList<>();
        // Adapter and fragment hold the same list object until a reply replaces both.
        adapter = new SearchResultAdapter(results, this);
        resultsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        resultsRecycler.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back row hands off to the activity's own back handling.
                getActivity().onBackPressed();
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // A new request goes out on every change, even when the text is empty. Replies can
                // come back in any order, and only the latest request's reply shows.
                lastCallback = new SearchCallback(SearchFragment.this);
                // A fresh search is built for every keystroke from the current text and location.
                new NeshanSearch.Builder("YOUR_NESHAN_API_KEY")
                        .setLocation(location)
                        .setTerm(editable.toString())
                        .build().call(lastCallback);
            }
        });
        return view;
    }

}
