// Stand-in for the Neshan place-search SDK (not the real library), written from the app's calls.
// Sends GET <base>/v1/search?term=&lat=&lng= with the Api-Key header; <base> is the system property
// welnodex.server when set, else https://api.neshan.org/. Replies reach the callback on the main
// looper, as on Android.
package org.neshan.servicessdk.search;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import org.neshan.common.model.LatLng;
import org.neshan.servicessdk.search.model.NeshanSearchResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public class NeshanSearch {
    interface SearchService {
        @GET("v1/search")
        Call<NeshanSearchResult> search(@Header("Api-Key") String apiKey, @Query("term") String term,
                                        @Query("lat") double lat, @Query("lng") double lng);
    }

    private final String apiKey;
    private final LatLng location;
    private final String term;

    private NeshanSearch(Builder builder) {
        apiKey = builder.apiKey;
        location = builder.location;
        term = builder.term;
    }

    public void call(Callback<NeshanSearchResult> callback) {
        String base = System.getProperty("welnodex.server", "https://api.neshan.org/");
        if (!base.endsWith("/")) base += "/";
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(base)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
        retrofit.create(SearchService.class)
                .search(apiKey, term, location.getLatitude(), location.getLongitude())
                .enqueue(callback);
    }

    public static class Builder {
        private final String apiKey;
        private LatLng location;
        private String term;

        public Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder setLocation(LatLng location) {
            this.location = location;
            return this;
        }

        public Builder setTerm(String term) {
            this.term = term;
            return this;
        }

        public NeshanSearch build() {
            return new NeshanSearch(this);
        }
    }
}
