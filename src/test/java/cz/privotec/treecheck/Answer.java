/*
 * A Retrofit callback that stores the response or the failure; body and failure idle the test
 * until one of them arrives, then assert which one it was.
 */
package cz.privotec.treecheck;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Records what a callback was told, for the tests to wait for. */
public class Answer<T> implements Callback<T> {
    public Response<T> response;
    public Throwable failure;

    public boolean done() {
        return response != null || failure != null;
    }

    public T body() {
        AppTest.idleUntil(this::done);
        if (failure != null) throw new AssertionError("failed: " + failure.getMessage(), failure);
        // For a response outside 2xx, Retrofit gives a null body here.
        return response.body();
    }

    public Throwable failure() {
        AppTest.idleUntil(this::done);
        // Fails with the HTTP code when the call got a response instead of a failure.
        if (failure == null) throw new AssertionError("answered " + response.code());
        return failure;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        this.response = response;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        failure = t;
    }
}
