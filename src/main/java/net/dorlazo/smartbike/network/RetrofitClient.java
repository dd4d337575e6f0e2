/*
 * Holds one ApiService built for the server address from Constants and rebuilds it when that
 * address changes. The cached service and its address are static and are changed only inside the
 * synchronized api(), so callers on any thread get a service built for the current address.
 */
package net.dorlazo.smartbike.network;

import com.google.gson.Gson;

import net.dorlazo.smartbike.bean.Constants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the service for the current server address (rebuilt when the address changes) and
 * turns a call into a success or an error. Retrofit calls back on the main thread.
 */
public class RetrofitClient {

    private static String serverUrl;
    private static ApiService service;

    public static synchronized ApiService api() {
        String url = Constants.getServerUrl();
        // If the smartbike.server property changes between calls, the next call sees a different
        // string and gets a new service; an unchanged address reuses the cached one.
        if (service == null || !url.equals(serverUrl)) {
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .build()
                    .create(ApiService.class);
            serverUrl = url;
        }
        return service;
    }

    /**
     * A failed call, a non-2xx answer, an unreadable or an empty body all go to onError.
     */
    public static <T> void enqueue(Call<T> call, final Result<T> result) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // The server's own status field is not checked here, so a body whose status
                // reports failure still reaches onSuccess.
                if (response.isSuccessful() && response.body() != null) {
                    result.onSuccess(response.body());
                } else {
                    result.onError();
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                result.onError();
            }
        });
    }

    public interface Result<T> {
        void onSuccess(T body);

        void onError();
    }
}
