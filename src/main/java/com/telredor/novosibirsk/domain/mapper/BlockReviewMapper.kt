/*
 * Builds router review data from a routers response: every router becomes a RouterReviewModel in
 * the same order, and the count passed alongside is taken over that same list.
 */
package com.telredor.novosibirsk.domain.mapper

import com.telredor.novosibirsk.app.backend.dto.Router
import com.telredor.novosibirsk.app.backend.dto.RoutersResponse
import com.telredor.novosibirsk.app.backend.dto.mapper.CommonMapper
import com.telredor.novosibirsk.domain.model.AddressModel
import com.telredor.novosibirsk.domain.model.BlockReviewModel
import com.telredor.novosibirsk.domain.model.RouterReviewModel

class BlockReviewMapper : CommonMapper<RoutersResponse, BlockReviewModel> {

    override fun map(input: RoutersResponse): BlockReviewModel {
        val data = input.data
        val routers = data.map { mapRouterToRouterReviewModel(it) }
        // Counts routers whose wlanEnable is true, the same flag copied into wifiEnabled; an empty
        // list yields zero.
        val numberOfLockedRouter = data.count { it.wlanEnable }
        return BlockReviewModel(routers, numberOfLockedRouter)
    }

    /**
     * The display name joins vendor and model with one space, so vendor "X" and model "Y" give "X
     * Y"; a null city or street becomes an empty string.
     */
    private fun mapRouterToRouterReviewModel(router: Router): RouterReviewModel = RouterReviewModel(
            id = router.id,
            name = router.vendor + " " + router.model,
            ip = router.ip,
            address = AddressModel(
                    city = router.address.city ?: "",
                    street = router.address.street ?: ""
            ),
            wifiEnabled = router.wlanEnable
    )
}
