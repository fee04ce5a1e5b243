/*
 * Converts a RouterParam into the RouterCommands request, keeping the router id and turning each
 * command model, in order, into a RouterSettingsCommand.
 */
package com.telredor.novosibirsk.domain.mapper

import com.telredor.novosibirsk.app.backend.dto.RouterCommands
import com.telredor.novosibirsk.app.backend.dto.mapper.CommonMapper
import com.telredor.novosibirsk.domain.model.RouterCommandModel
import com.telredor.novosibirsk.domain.model.RouterParam

class RouterCommandsMapper : CommonMapper<RouterParam, RouterCommands> {

    override fun map(input: RouterParam): RouterCommands {
        return RouterCommands(input.id, input.commands.map { mapRouterCommandModelToCommand(it) })
    }

    /**
     * Action and parameter are sent as their value properties, while the command value itself
     * passes through unchanged.
     */
    private fun mapRouterCommandModelToCommand(routerCommandModel: RouterCommandModel): RouterCommands.RouterSettingsCommand {
        return RouterCommands.RouterSettingsCommand(
                routerCommandModel.action.value,
                routerCommandModel.parameter.value,
                routerCommandModel.value
        )
    }
}
