/*
 * Gson-mapped token response; its expiry is scaled by 1000 and compared with the current time in
 * milliseconds.
 */
package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

data class ConfigTokenResponse(
    @SerializedName("create_time")
    val creationTime: Long,
    @SerializedName("expire_time")
    val expireTime: Long,
    @SerializedName("token")
    val token: String
) {
    fun getExpireTimeMs() = expireTime * 1000

    fun isExpired(): Boolean {
        // The token counts as expired once the current time passes expiry minus TOKEN_WINDOW.
        return getExpireTimeMs() - TokenContract.TOKEN_WINDOW < System.currentTimeMillis()
    }
}
