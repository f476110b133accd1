/*
 * Builds the Retrofit service for the current base URL and runs its calls, reporting progress
 * through LiveData. A view model passes the Call, its LiveData and the answer's class to enqueue;
 * observers then see START and after it exactly one final value.
 */
package com.solbetor.android.network

import androidx.lifecycle.MutableLiveData
import com.solbetor.android.utils.StatusCode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

object ApiClient {
    /** The backend's address: the system property solbetor.api.url, else this machine. */
    var baseUrl: String = System.getProperty("solbetor.api.url", "http://127.0.0.1:8080/")

    /**
     * The last service built, paired with the base URL it was built for.
     */
    private var service: Pair<String, ApiService>? = null

    /**
     * Rebuilds the service whenever baseUrl changed since the last build, so a test can point the
     * app at a new server; Retrofit refuses a base URL whose path does not end in a slash.
     */
    val api: ApiService
        get() = service?.takeIf { it.first == baseUrl }?.second
            ?: Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build()
                .create(ApiService::class.java).also { service = baseUrl to it }

    /**
     * Posts START, then the server's answer as SUCCESS, an HTTP error as ERROR, or NETWORK_ERROR when
     * the server can't be reached.
     */
    fun <T : BaseResponseModel> enqueue(call: Call<T>, liveData: MutableLiveData<T>, type: Class<T>) {
        // Makes a fresh answer object carrying only a state and message; type needs a no-argument
        // constructor, which the models get by defaulting every constructor parameter.
        fun state(code: StatusCode, message: String?) =
            type.newInstance().apply { statusCode = code; msg = message }
        // Set synchronously, so enqueue must be called on the main thread; Retrofit on Android
        // delivers the callbacks there too.
        liveData.value = state(StatusCode.START, null)
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                // SUCCESS only means HTTP succeeded with a body; callers still check the server's
                // status field. A 404 with message Client Error gives "Server error 404 Client
                // Error"; trim drops the trailing space when the message is empty.
                liveData.value = if (response.isSuccessful && body != null) body.apply { statusCode = StatusCode.SUCCESS }
                else state(StatusCode.ERROR, "Server error ${response.code()} ${response.message()}".trim())
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // An IOException, such as a refused connection, becomes NETWORK_ERROR; any other
                // throwable becomes ERROR with its message.
                liveData.value = state(if (t is IOException) StatusCode.NETWORK_ERROR else StatusCode.ERROR, t.message)
            }
        })
    }
}
