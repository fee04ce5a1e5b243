/*
 * Combines a database LiveData and a network call into one LiveData of Resource. A subclass
 * supplies loadFromDb, shouldFetch, createCall and saveCallResult. The constructor emits
 * loading(null) and waits for the first database value. If shouldFetch returns false, database
 * values are emitted as success. Otherwise the call runs while database values are emitted as
 * loading. A successful call leads to a save and then a fresh database read emitted as success,
 * and a failed one leads to an error. loadFromDb runs during construction, before a subclass's own
 * property initializers.
 */
package com.telredor.novosibirsk.app.backend

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

abstract class NetworkBoundResource<ResultType, RequestType> @MainThread constructor(
    private val appExecutors: AppExecutors,
) {
    private val result = MediatorLiveData<Resource<ResultType>>()

    init {
        result.value = Resource.loading(null)

        val dbSource = this.loadFromDb()

        // The first database value decides whether the network is queried
        result.addSource(dbSource) { data ->
            result.removeSource(dbSource)
            if (shouldFetch(data)) {
                this.fetchFromNetwork(dbSource)
            } else {
                result.addSource(dbSource) { newData ->
                    result.value = Resource.success(newData)
                }
            }
        }
    }

    /**
     * body is read only when isSuccessful is true, and errorMessage only when it is false.
     */
    abstract class AbstractResponse<T> {
        abstract fun isSuccessful(): Boolean
        abstract fun body(): T
        abstract fun errorMessage(): String
    }

    @MainThread
    protected abstract fun saveCallResult(item: RequestType)

    @MainThread
    protected abstract fun shouldFetch(data: ResultType?): Boolean

    @MainThread
    protected abstract fun loadFromDb(): LiveData<ResultType>

    @MainThread
    protected abstract fun createCall(): LiveData<AbstractResponse<RequestType>>

    @MainThread
    protected fun onFetchFailed() {}

    fun getAsLiveData(): LiveData<Resource<ResultType>> {
        return result
    }

    private fun fetchFromNetwork(dbSource: LiveData<ResultType>) {
        val apiResponse = createCall()
        result.addSource(dbSource) { newData ->
            result.value = Resource.loading(newData)
        }
        result.addSource(apiResponse) { response ->
            result.removeSource(apiResponse)
            // Detaching both sources keeps database changes made by the save from being emitted as
            // loading.
            result.removeSource(dbSource)

            if (response.isSuccessful()) {
                // Save on the disk thread, then reload from the database on the main thread
                appExecutors.diskIO().execute {
                    saveCallResult(response.body())
                    // This is posted only after saveCallResult returns, so the new loadFromDb sees
                    // the saved data. That LiveData stays attached and emits success on each
                    // change.
                    appExecutors.mainThread().execute {
                        result.addSource(loadFromDb()) { newData ->
                            result.setValue(Resource.success(newData))
                        }
                    }
                }
            } else {
                onFetchFailed()
                // Each later database emission produces an error carrying the call's message, with
                // null data.
                result.addSource(dbSource) {
                    result.value = Resource.error(response.errorMessage(), null)
                }
            }
        }
    }
}
