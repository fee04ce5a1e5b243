/*
 * Fetches the voluntary blocking settings from the user API repository and turns the returned data
 * into a VoluntaryBlockingSettingsModel, within the Single-based use case contract that also
 * receives the two threads passed to the constructor.
 */
package com.telredor.novosibirsk.domain.interactor.voluntaryblocking

import com.telredor.novosibirsk.app.backend.UserApiRepository
import com.telredor.novosibirsk.domain.executor.ExecutionThread
import com.telredor.novosibirsk.domain.interactor.GetUseCaseSingle
import com.telredor.novosibirsk.domain.mapper.VoluntaryBlockingSettingsMapper
import com.telredor.novosibirsk.domain.model.VoluntaryBlockingSettingsModel
import io.reactivex.Single

class VoluntaryBlockingSettingsGet(
        private val userApiRepository: UserApiRepository,
        private val voluntaryBlockingSettingsMapper: VoluntaryBlockingSettingsMapper,
        override val beforeExecutionThread: ExecutionThread,
        override val postExecutionThread: ExecutionThread
) : GetUseCaseSingle<VoluntaryBlockingSettingsModel, Unit> {

    /**
     * The params argument is not read, so callers may pass null or Unit; an error from the
     * repository Single skips the mapper and reaches the subscriber unchanged.
     */
    override fun buildUseCaseSingleObservable(params: Unit?): Single<VoluntaryBlockingSettingsModel> {
        return userApiRepository.getSettingVoluntaryBlocking()
                .map { voluntaryBlockingSettingsMapper.map(it) }
    }
}
