package com.dordalix.bubbleshooterpro.tracking

import com.dordalix.core.utils.reflection.annotations.SerializeField

/**
 * The Adjust attribution data containing information about the initial attribution data.
 *
 * @property trackerToken The tracker token.
 * @property trackerName The tracker name.
 * @property network The adjust network id used for attribution.
 * @property campaign The campaign where the user initially came from.
 * @property adgroup The adgroup within the attributed campaign where the user initially came from.
 * @property creative The creative where the user initially came from.
 * @property clickLabel The clickLabel from the campaign
 * @property adId The id used for attribution.
 * @property costType The type of the cost which has been measured for attribution.
 * @property costAmountVal The costAmountVal
 * @property costCurrency The user currency use during attribution.
 *
 * @constructor Creates a new [AdjustAttributionData] instance.
 */
data class AdjustAttributionData(
    @SerializeField var trackerToken: String? = "",
    @SerializeField var trackerName: String? = "",
    @SerializeField var network: String? = "",
    @SerializeField var campaign: String? = "",
    @SerializeField var adgroup: String? = "",
    @SerializeField var creative: String? = "",
    @SerializeField var clickLabel: String? = "",
    @SerializeField var adId: String? = "",
    @SerializeField var costType: String? = "",
    @SerializeField var costAmountVal: Number? = 0,
    @SerializeField var costCurrency: String? = "",
)
