/*
 * Loads configuration sections on the IO dispatcher and writes them into storage, then returns
 * whatever storage holds for the requested descriptors. An embedded debug config takes priority.
 * Otherwise the remote loader is asked, using the stored section versions. If it returns null, the
 * embedded config is used instead. Every path goes through processConfig, which stores the TTL and
 * section meta and fetches versioned sections. The embedded paths also save section contents
 * directly. One analytics bundle carrying a random attempt_id is shared by all calls within a
 * single load.
 */
package unified.vpn.sdk

import android.os.Bundle
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

class ConfigFetcherUseCase(
    private val configSettingsUseCase: ConfigSettingsUseCase,
    private val configDataLoaderUseCase: ConfigDataLoaderUseCase,
    private val sectionsFetcherUseCase: SectionsFetcherUseCase,
    private val storedSectionsVersionUseCase: StoredSectionsVersionUseCase,
    private val storedSectionsMetaUseCase: StoredSectionsMetaUseCase,
    private val storedSectionsReaderUseCase: StoredSectionsReaderUseCase,
    private val embeddedDebugConfigFetcher: DebugEmbeddedConfigFetcherUseCase,
    private val sectionListMaker: SectionListMaker
) {

    suspend fun load(
        params: Map<String, String>,
        sectionDescriptors: List<SectionDescriptor>
    ): SectionListImpl {
        return withContext(Dispatchers.IO) {
            val analyticsBundle = Bundle()
            // A fresh id is made on each call, so analytics from one load attempt can be told
            // apart from another.
            analyticsBundle.putString("attempt_id", UUID.randomUUID().toString())

            val embeddedDebug = embeddedDebugConfigFetcher.loadDebugConfig()
            val debugConfig = sectionListMaker.getFromConfig(embeddedDebug)

            // A parsed debug config skips the remote loader and the stored versions entirely.
            if (debugConfig != null) {
                Log.d("whoami_embedded", "working with whoami.json")
                processWithFallbackAndDebugConfigs(debugConfig, analyticsBundle)
            } else {
                Log.d("whoami_embedded", "working with load sections")
                // The versions stored for the requested descriptors are passed to the loader along
                // with the caller's params.
                val sectionsVersion = storedSectionsVersionUseCase.load(sectionDescriptors)

                val cdmsConfig = configDataLoaderUseCase.load(params, analyticsBundle, sectionsVersion)

                if (cdmsConfig != null) {
                    processConfig(cdmsConfig.configs, analyticsBundle, cdmsConfig.ttl)
                } else {
                    // If the embedded config also parses to null, nothing is stored, and the read
                    // below returns only what storage already had.
                    Log.d("whoami_embedded", "working with fallback as response == null")
                    val embeddedConfig = embeddedDebugConfigFetcher.loadEmbeddedConfig()
                    val config = sectionListMaker.getFromConfig(embeddedConfig)
                    processWithFallbackAndDebugConfigs(config, analyticsBundle)
                }
            }

            // The result is always read back from storage rather than built from the fetched data,
            // so sections stored earlier are still returned when this call stored nothing.
            return@withContext storedSectionsReaderUseCase.read(sectionDescriptors).also {
                Log.d("whoami", "SectionList rslt : $it")
            }
        }
    }

    private suspend fun processConfig(
        sectionsConfig: Map<String, ConfigDataSection>?,
        analyticsBundle: Bundle,
        ttl: Long
    ) {
        configSettingsUseCase.store(CdmsConfig(ttl))

        val sections: MutableMap<String, String> = mutableMapOf()
        val sectionsMeta: MutableMap<String, ConfigSectionMeta> = mutableMapOf()

        // Sections are split two ways. For example, a with version "3" and no ids, and b with
        // version "" and ids X, give sections {a="3"} and meta {b=X}.
        sectionsConfig?.forEach {
            val (sectionId, sectionDescriptor) = it
            sectionDescriptor.version?.takeIf { v -> v.isNotEmpty() }?.let { v ->
                sections[sectionId] = v
            }

            sectionDescriptor.ids?.let {
                sectionsMeta[sectionId] = ConfigSectionMeta(it)
            }
        }

        // The save is skipped when no section carried ids.
        if (sectionsMeta.isNotEmpty()) {
            storedSectionsMetaUseCase.save(sectionsMeta)
        }

        // With no versioned sections there is nothing to fetch, but the TTL and meta are already
        // stored.
        if (sections.isEmpty()) {
            return
        }

        sectionsFetcherUseCase.loadSections(analyticsBundle, sections)
    }

    private suspend fun processWithFallbackAndDebugConfigs(
        pairTtlConfig: Pair<Long, SectionListImpl>?,
        analyticsBundle: Bundle
    ) {
        if (pairTtlConfig != null) {
            Log.d("whoami_embedded", "pairTtlConfig != null is true")

            val listSection = pairTtlConfig.second

            // Version is null, so processConfig stores only the TTL and meta and fetches nothing;
            // the contents are saved by the loop below.
            val pairConfigSection = listSection.sectionsMap.mapValues {
                ConfigDataSection(
                    version = null,
                    url = null,
                    ids = it.value.meta.ids
                )
            }

            processConfig(pairConfigSection, analyticsBundle, pairTtlConfig.first)

            listSection.sectionsMap.forEach {
                sectionsFetcherUseCase.saveSection(it.key, it.value.content)
            }

            Log.d("whoami_embedded", "from file parsed : $listSection")
        }
    }
}
