/*
 * Loads the semaphore list from UserApi and maps it to SemaphoreModel items.
 */
package com.telredor.novosibirsk.app.backend.repository.impl

import com.telredor.novosibirsk.app.backend.UserApi
import com.telredor.novosibirsk.app.backend.dto.mapper.SemaphoreEntityMapper
import com.telredor.novosibirsk.app.backend.repository.SemaphoreRepository
import com.telredor.novosibirsk.domain.model.SemaphoreModel
import io.reactivex.Single

class SemaphoreRepositoryImpl(
        private val userApi: UserApi,
        private val mapper: SemaphoreEntityMapper
): SemaphoreRepository {
    override fun getSemaphore(): Single<List<SemaphoreModel>> {
        // The whole response is mapped in one call, so the mapper decides how an empty list is
        // turned into models.
        return userApi.getSemaphore()
                .map { mapper.map(it) }
    }
}
