/*
 * Stores and loads the CdmsConfig, returning a default built with 900 when nothing is stored.
 */
package unified.vpn.sdk

class ConfigSettingsUseCase(
    private val storageRepository: ConfigStorageRepository
) {

    companion object {
        val DEFAULT_CONFIG = CdmsConfig(900)
    }

    suspend fun load(): CdmsConfig {
        return storageRepository.loadConfig() ?: DEFAULT_CONFIG
    }

    suspend fun store(config: CdmsConfig) {
        storageRepository.saveConfig(config)
    }
}
