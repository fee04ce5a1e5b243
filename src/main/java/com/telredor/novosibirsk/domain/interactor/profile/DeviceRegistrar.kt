/*
 * Contract for a Unit-parameter ExeUseCase that adds a no-argument execute.
 */
package com.telredor.novosibirsk.domain.interactor.profile

import com.telredor.novosibirsk.domain.interactor.ExeUseCase

interface DeviceRegistrar : ExeUseCase<Unit> {

    fun execute()
}
