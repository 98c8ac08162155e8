/*
 * Keeps configuration sections current for registered callbacks. Each callback collects a view of
 * one shared, replaying stream of section lists, which is seeded from storage and then fed by
 * network fetches. Starting a collection bumps per-section observer counts under a mutex. The
 * first observer launches a polling loop that fetches, emits and saves sections, then sleeps for
 * the configured interval. Later observers with unseen or failed sections trigger an update that
 * restarts the loop at once; when the last observer leaves, the loop is cancelled.
 */
package unified.vpn.sdk

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Interceptor

class CarrierConfig(
    private val configTokenUseCase: ConfigTokenUseCase,
    private val configFetcherUseCase: ConfigFetcherUseCase,
    private val configSettingsUseCase: ConfigSettingsUseCase,
    private val validTokenUseCase: ValidTokenUseCase,
    private val storedSectionsReaderUseCase: StoredSectionsReaderUseCase,
    private val storedSectionsDataUseCase: StoredSectionsDataUseCase,
    private val keyValueStorage: KeyValueStorage,
) : Config,
    CoroutineScope {

    companion object {
        const val DEFAULT_UPDATE_INTERVAL_SECONDS = 900L
    }

    private val logger = Logger.create("CarrierConfig")

    /**
     * SupervisorJob keeps one failing launched coroutine from cancelling its siblings, such as the
     * polling loop or other callbacks' collectors.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    /**
     * Serializes observer registration and removal so the counts and the start or cancel of the
     * loop stay consistent with each other.
     */
    private val mutex = Mutex()

    /**
     * With replay 1 and DROP_OLDEST, emit never suspends and the latest fetched list is kept for
     * late subscribers.
     */
    private val innerConfigFlow = MutableSharedFlow<SectionListImpl>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Subscribers first get the stored sections, then fetched ones; identical consecutive lists
     * are dropped, and Lazily starts upstream on the first subscriber and keeps it alive for the
     * scope's lifetime.
     */
    private val configFlow = innerConfigFlow
        .onStart {
            emit(storedSectionsDataUseCase.loadAll())
        }
        .distinctUntilChanged()
        .onEach {
            logger.debug("emit from configObservable: $it")
        }
        .shareIn(this, SharingStarted.Lazily, replay = 1)

    /**
     * Has no replay or buffer, so a value emitted while the polling loop isn't collecting reaches
     * no one.
     */
    private val updateConfigTrigger = MutableSharedFlow<Map<String, String>>()

    /**
     * A descriptor is present only while at least one collector observes it; its value is the
     * number of those collectors.
     */
    private val sectionsByNumberOfObservers = ConcurrentHashMap<SectionDescriptor, Int>()
    /**
     * Used as a set of descriptors whose most recent fetch attempt threw.
     */
    private val failedSections = ConcurrentHashMap<SectionDescriptor, Unit>()
    /**
     * Placeholder job, so the first cancel in startObservationLoop has nothing real to stop.
     */
    private var observingLoopJob: Job = Job()

    /**
     * Holds one collecting job per callback.
     */
    private val callbackJobs = mutableMapOf<Callback<SectionList>, Job>()

    override fun stop(sectionCallback: Callback<SectionList>) {
        callbackJobs.remove(sectionCallback)?.cancel()
    }

    override fun saveEmbeddedConfig(embeddedConfig: String) {
        keyValueStorage.edit()
            .putString("sdk:config:extra:embedded:config", embeddedConfig)
            .apply()
    }

    @Deprecated(
        "Function will be removed in 5.0.0",
        ReplaceWith(expression = "reset"),
    )
    override fun clearConfigs() {
        reset()
    }

    override fun saveDebugConfig(debugConfig: String) {
        keyValueStorage.edit()
            .putString("sdk:config:extra:debug:config", debugConfig)
            .apply()
    }

    override fun start(
        params: Map<String, String>,
        sectionDescriptors: List<SectionDescriptor>,
        sectionCallback: Callback<SectionList>,
    ) {
        // Starting the same callback again replaces its earlier collection, so it is never fed by
        // two collectors.
        callbackJobs[sectionCallback]?.cancel()
        callbackJobs[sectionCallback] = launch {
            val flow = getSectionsFlow(params, sectionDescriptors)
            flow.collect { sectionCallback.success(it) }
        }
    }

    private fun getSectionsFlow(
        params: Map<String, String>,
        sections: List<SectionDescriptor>,
    ): Flow<SectionList> {
        // onStart registers the sections when collection begins, and onCompletion unregisters them
        // on completion or cancellation, such as from stop, keeping the counts balanced.
        var inputFlow = configFlow.mapSections(sections)
        inputFlow = inputFlow.filterSections(sections)
            .distinctUntilChanged()
            .onStart {
                startObservingSections(params, sections)
            }
            .onCompletion {
                stopObservingSections(sections)
            }
        return inputFlow.mapSectionList(sections)
    }

    override fun update(params: Map<String, String>) {
        launch {
            updateConfigTrigger.emit(params)
        }
    }

    private suspend fun startObservingSections(
        params: Map<String, String>,
        sectionDescriptors: List<SectionDescriptor>,
    ) {
        mutex.withLock {
            // Read before the counts are bumped, so it tells whether any section was observed
            // before this call.
            val isFirstSection = sectionsByNumberOfObservers.isEmpty()
            var shouldUpdate = false
            sectionDescriptors.forEach {
                // Any descriptor not yet observed asks for an update. A refetch also happens
                // whenever any requested section is still marked failed.
                shouldUpdate = shouldUpdate || !sectionsByNumberOfObservers.containsKey(it) ||
                    failedSections.keys.intersect(sectionDescriptors.toSet()).isNotEmpty()
                val currentCount =
                    sectionsByNumberOfObservers[it] ?: sectionsByNumberOfObservers.putIfAbsent(it, 0) ?: 0
                sectionsByNumberOfObservers[it] = currentCount + 1
            }
            // Example: [A] first launches the loop; a later [B] is unseen, so it triggers an
            // update; another [A] with nothing failed just receives the replayed list.
            if (isFirstSection) {
                startObservationLoop(params, sectionDescriptors)
            } else if (shouldUpdate) {
                update(params)
            }
        }
    }

    /**
     * One-shot fetch whose result also reaches every subscriber and storage; the sections are then
     * read back from storage, and fetch errors propagate to the caller.
     */
    override suspend fun fetch(
        params: Map<String, String>,
        sectionDescriptors: List<SectionDescriptor>,
    ): SectionList {
        fetchConfig(params, sectionDescriptors)
        return storedSectionsReaderUseCase.read(sectionDescriptors)
    }

    suspend fun startObservationLoop(
        params: Map<String, String>,
        sectionDescriptors: List<SectionDescriptor>,
    ) {
        observingLoopJob.cancel()
        observingLoopJob = launch(coroutineContext) {
            // Each trigger restarts a periodic refetch loop that runs until the scope is cancelled.
            updateConfigTrigger
                .onStart { emit(params) }
                .collectLatest {
                    // collectLatest cancels this loop, including its delay, when a new trigger
                    // arrives, so the new params are fetched immediately.
                    while (isActive) {
                        try {
                            // The key set is read on every pass, so sections added since the loop
                            // started are fetched too.
                            fetchConfig(it, sectionsByNumberOfObservers.keys.toList())
                            // Only the descriptors given when the loop was launched have their
                            // failure flags cleared or set here.
                            sectionDescriptors.forEach { sectionDescriptor ->
                                failedSections.remove(sectionDescriptor)
                            }
                        } catch (e: Throwable) {
                            sectionDescriptors.forEach { sectionDescriptor ->
                                failedSections[sectionDescriptor] = Unit
                            }
                            logger.error(e)
                        }
                        // Read on each pass, so a changed setting takes effect on the next sleep;
                        // for example, 900 seconds becomes 900000 ms.
                        val requestInterval = configSettingsUseCase.load().requestInterval
                        delay(TimeUnit.SECONDS.toMillis(requestInterval))
                    }
                }
        }
    }

    private suspend fun fetchConfig(
        params: Map<String, String>,
        sectionDescriptors: List<SectionDescriptor>,
    ) {
        // Emits before saving, so subscribers see new data first; if load throws, nothing is
        // emitted or saved.
        val sectionList = configFetcherUseCase.load(params, sectionDescriptors)
        innerConfigFlow.emit(sectionList)
        storedSectionsDataUseCase.saveAll(sectionList)
        logger.info("Hermes config updated, check dump")
    }

    private suspend fun stopObservingSections(sectionDescriptors: List<SectionDescriptor>) {
        mutex.withLock {
            sectionDescriptors.forEach {
                when (val currentCount = sectionsByNumberOfObservers[it] ?: 0) {
                    0 -> logger.warning("There aren't any observers for $it section")
                    1 -> sectionsByNumberOfObservers.remove(it)
                    else -> sectionsByNumberOfObservers[it] = currentCount - 1
                }
            }
            // Once no section is observed, the loop stops; the next registration then finds the
            // map empty and launches a fresh loop.
            if (sectionsByNumberOfObservers.isEmpty()) {
                observingLoopJob.cancel()
            }
        }
    }

    /**
     * The token reset runs synchronously, but storage clearing is launched and may finish after
     * this returns.
     */
    override fun reset() {
        configTokenUseCase.reset()
        launch {
            storedSectionsDataUseCase.clearSectionsData()
            keyValueStorage.edit()
                .putString("sdk:config:extra:debug:config", null)
                .apply()
            keyValueStorage.edit()
                .putString("sdk:config:extra:embedded:config", null)
                .apply()
        }
    }

    override fun getTokenInterceptor(): Interceptor {
        return TokenAuthInterceptor(validTokenUseCase)
    }
}
