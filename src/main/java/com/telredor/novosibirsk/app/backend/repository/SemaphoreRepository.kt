/*
 * Fetches the days with their hours, each hour flagged enabled or not.
 */
package com.telredor.novosibirsk.app.backend.repository

import com.telredor.novosibirsk.domain.model.SemaphoreModel
import io.reactivex.Single

interface SemaphoreRepository {

    fun getSemaphore(): Single<List<SemaphoreModel>>
}
