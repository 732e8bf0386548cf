/*
 * Holds the overview screen's state and keeps it in step with the stored settings. It loads the
 * weather for the chosen place, then asks the assessor for conditions, score and diary from that
 * data. The data from the most recent fetch sits in `fetched`, and readers check that it still
 * belongs to the place in the state before they use it. Every setting change writes the
 * preferences first, then updates `_state`, then calls `load()`, which cancels any running load.
 * Backup and restore go through the same preference keys, and a restore resets the fetched data so
 * that the next load starts fresh.
 */
package eu.dorrolix.app.ui.overview

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import eu.dorrolix.app.AppContainer
import androidx.lifecycle.viewModelScope
import eu.dorrolix.app.core.AlertSettings
import eu.dorrolix.app.core.Assessor
import eu.dorrolix.app.core.CoroutineBodies
import eu.dorrolix.app.core.AthleteProfile
import eu.dorrolix.app.core.Conditions
import eu.dorrolix.app.core.CoreLocale
import eu.dorrolix.app.core.DiaryEntry
import eu.dorrolix.app.core.ExportFiles
import eu.dorrolix.app.core.FeedbackEntry
import eu.dorrolix.app.core.HeatProfile
import eu.dorrolix.app.core.NutritionSettings
import eu.dorrolix.app.core.PlannedSession
import eu.dorrolix.app.core.ScoreSettings
import eu.dorrolix.app.core.TimeProfileSet
import eu.dorrolix.app.core.optStringOrNull
import eu.dorrolix.app.data.DeviceLocation
import eu.dorrolix.app.data.HttpWeatherApi
import eu.dorrolix.app.data.LanguageMode
import eu.dorrolix.app.data.Place
import eu.dorrolix.app.data.ThemeMode
import eu.dorrolix.app.data.Warnings
import eu.dorrolix.app.ui.plan.RouteContext
import eu.dorrolix.app.ui.plan.RoutePlanning
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Zustand der Übersicht: Ort, Wetter, Bedingungen, Score, Tagebuch und
 * Sicherung. Liest und schreibt dieselben SharedPreferences wie die
 * Einstellungen.
 */
class OverviewViewModel(
    internal val api: HttpWeatherApi,
    internal val assessor: Assessor,
    internal val settings: Assessor,
    internal val location: DeviceLocation,
    locale: CoreLocale,
) : ViewModel() {

    /** Die gespeicherten Einstellungen als SharedPreferences. */
    internal val prefs get() = settings.core as SharedPreferences

    /** Data loaded for one place; the optional extras are filled in later on demand. */
    class Fetched(
        val place: Place,
        val forecast: JSONObject,
        val air: JSONObject?,
        val warnings: Warnings?,
    ) {
        /**
         * The optional sources stay null until `describeConditions` asks for them, and a source
         * that returned nothing also stays null.
         */
        var water: JSONObject? = null
        var rockHistory: JSONObject? = null
        var avalanche: JSONObject? = null
        /**
         * Each flag records that its source was requested, so a null result can be told apart from
         * a source that was never asked and is not requested again for this object.
         */
        var waterAsked = false
        var rockAsked = false
        var avalancheAsked = false
    }

    /**
     * Clock in epoch milliseconds, used for the session expiry check and for the timestamps of
     * backups and exports.
     */
    internal val now: () -> Long = { System.currentTimeMillis() }

    /** Einheitensystem für Formatierung + Prompt-Sprache. */
    internal var locale: CoreLocale = locale.copy(metric = settings.metric)

    /**
     * The initial state is read straight from the settings, with content set to Loading until
     * `load()` in init reports a place or its absence.
     */
    internal val _state = MutableStateFlow(
        OverviewUiState(
            place = settings.place,
            sport = settings.sport,
            content = OverviewContent.Loading,
            sessionMinutes = settings.sessionMinutes,
            planned = settings.plannedSession,
            nutrition = settings.nutrition,
            feedback = settings.feedback,
            metric = settings.metric,
            themeMode = ThemeMode.entries.find {
                // The stored theme key is matched against every `ThemeMode`, so a missing or
                // unknown key falls back to SYSTEM.
                it.key == settings.core.getString("themeMode", null)
            } ?: ThemeMode.SYSTEM,
            languageMode = settings.languageMode,
            consented = prefs.getBoolean("consent.v1", false),
        ),
    )

    /**
     * A read-only view of `_state`; changes are made only through `_state.update`.
     */
    val state: StateFlow<OverviewUiState> = _state.asStateFlow()

    /**
     * Each job field holds the latest job of its kind so that a new request can cancel the
     * previous one before starting.
     */
    private var loadJob: Job? = null
    internal var scoreJob: Job? = null
    internal var diaryJob: Job? = null

    /**
     * Data from the most recent load; a restore clears it, and readers ignore it when its place
     * differs from the place in the state.
     */
    internal var fetched: Fetched? = null

    /** Labels müssen nach einem Einheitenwechsel neu geholt werden. */
    internal var labelsStale = false

    internal var routeBasis: Pair<String, String>? = null

    internal var searchJob: Job? = null

    /**
     * Route planning runs in the view model's scope and reads the loaded place and forecast
     * through `routeContext`.
     */
    val route = RoutePlanning(
        scope = viewModelScope,
        api = api,
        assessor = assessor,
        // The property, which follows language and unit changes, not the constructor parameter.
        currentLocale = { this.locale },
        context = ::routeContext,
    )

    init {
        // Starting a load here means the first state either becomes NoPlace or begins fetching the
        // stored place.
        load()
    }

    /** Loads forecast, air quality and warnings for [place] in parallel. */
    suspend fun fetch(place: Place): Fetched = coroutineScope {
        // The three requests run at the same time inside `coroutineScope`; if one of them throws,
        // the scope cancels the others and the exception reaches the caller.
        val forecast = async { api.forecast(place) }
        val air = async { api.airQuality(place) }
        val warnings = async { api.warnings(place, locale.lang) }
        Fetched(place, forecast.await(), air.await(), warnings.await())
    }

    internal suspend fun describeConditions(
        f: Fetched,
    ): Conditions? {
        // Returns null when labels are not loaded yet, when the current sport is not among them,
        // or when the sport needs none of the water, rock or avalanche sources.
        val sport = state.value.sport
        val labels = state.value.labels ?: return null
        val sportObj = labels.sports.find { it.id == sport } ?: return null
        if (!sportObj.water && !sportObj.rock && !sportObj.avalanche) return null

        // Jede Quelle wird pro Abruf höchstens einmal gefragt.
        if (sportObj.water && !f.waterAsked) {
            // The flag is set before the request, so a request that throws still counts as asked
            // for this fetch.
            f.waterAsked = true
            f.water = api.optionalData("/water?" + api.coords(f.place))
        }
        if (sportObj.rock && !f.rockAsked) {
            f.rockAsked = true
            f.rockHistory = api.optionalData("/rock?" + api.coords(f.place))
        }
        if (sportObj.avalanche && !f.avalancheAsked) {
            f.avalancheAsked = true
            f.avalanche = api.optionalData("/avalanche?" + api.coords(f.place) + "&lang=" + locale.lang)
        }
        // Only the sources the current sport uses are passed on, so data kept from an earlier
        // sport on the same fetch is left out.
        val water = if (sportObj.water) f.water else null
        val history = if (sportObj.rock) f.rockHistory else null
        val avalanche = if (sportObj.avalanche) f.avalanche else null
        return assessor.describeConditions(
            sport = sport, water = water, rockHistory = history, rockSettings = settings.rock,
            avalanche = avalanche, locale = locale,
        )
    }

    internal suspend fun describeDiary() {
        // The diary needs a score result first, because it takes its heat profile from that
        // result.
        val sc = state.value.score ?: return
        val heat = sc.heatProfile
        val diary = assessor.describeDiary(
            sport = state.value.sport, profile = heat, entries = settings.diary,
            locale = locale,
        )
        // Stops here if the job was cancelled while the assessor ran, so a stale result never
        // reaches the settings or the state.
        coroutineContext.ensureActive()
        // Nur zurückschreiben, wenn sich das Tagebuch geändert hat.
        if (diary.sessions != settings.diary) {
            settings.diary = diary.sessions
        }
        _state.update { st ->
            st.copy(diary = diary)
        }
    }

    internal suspend fun describeScore(): ScoreSettings? {
        // The heat profile is looked up for the current sport and may be null; the date comes from
        // the current hour of the loaded forecast and is null without one.
        val sport = state.value.sport
        val heat = settings.heatProfiles[sport]
        val result = assessor.describeSettings(
            sport = sport, profile = heat, athlete = settings.athlete,
            timeProfiles = settings.timeProfiles, dateIso = todayIso(),
            locale = locale, alerts = settings.alerts,
        )
        // The result is published in the state as well as returned, so `describeDiary` can read it
        // from there.
        _state.update { st ->
            st.copy(score = result)
        }
        return result
    }

    /**
     * Räumt eine geplante Session auf, deren Ende über eine Stunde her ist
     * oder deren Start sich nicht lesen lässt.
     */
    internal fun dropExpiredSession(forecast: JSONObject) {
        val session = state.value.planned ?: return
        // The start is a local time without an offset, so the forecast's UTC offset is applied,
        // with 0 when the field is missing. For example, a 10:00 start with 90 planned minutes
        // ends at 11:30, and the session is dropped once the clock passes 12:30.
        val startMillis = runCatching {
            LocalDateTime.parse(session.startIso)
                .toEpochSecond(ZoneOffset.ofTotalSeconds(forecast.optInt("utcOffsetSeconds")))
                .times(1000)
        }.getOrNull()
        val endMillis = startMillis?.plus(state.value.sessionMinutes * 60_000L)
        // An unreadable start gives a null end, which also removes the session.
        if (endMillis == null || now() > endMillis + 60 * 60_000L) setPlanned(null)
    }

    // --- Sport/Einstellungen ---

    fun changeScore(
        heat: HeatProfile? = null,
        athlete: AthleteProfile? = null,
        periods: TimeProfileSet? = null,
        alerts: AlertSettings? = null,
    ) {
        // Arguments left null keep their stored value, so callers pass only the part that changed.
        val sport = state.value.sport
        // Written before the job starts, so a later change that cancels it keeps these writes.
        // Heat profiles are kept per sport; only the current sport's entry is replaced.
        settings.heatProfiles = heat?.let { settings.heatProfiles + (sport to it) } ?: settings.heatProfiles
        settings.athlete = athlete ?: settings.athlete
        settings.timeProfiles = periods ?: settings.timeProfiles
        settings.alerts = alerts ?: settings.alerts
        // Jede Einstellungsänderung setzt die vorige ab.
        scoreJob?.cancel()
        scoreJob = viewModelScope.launch {
            // Scores first and then reloads, so the new load already sees the new score.
            scoreAll()
        }
    }

    /** Bewertet die Einstellungen neu und lädt den Tag damit. */
    internal suspend fun scoreAll() {
        describeScore()
        load()
    }

    // --- Backup ---

    /** Baut die Backup-Datei aus den gespeicherten Einstellungen. */
    suspend fun backupFile(): Pair<String, String> {
        // The backup holds at most one place, and it stores the base length as the planned length
        // when no separate base is set.
        val data = JSONObject()
            .put("sport", settings.sport)
            .put("places", JSONArray(settings.place?.let { listOf(it.toJson()) } ?: emptyList<Any>()))
            .put("heatProfiles", JSONObject().apply {
                for ((k, v) in settings.heatProfiles) put(k, v.toJson())
            })
            .put("feedback", JSONArray(settings.feedback.map { it.toJson() }))
            .put("sessions", JSONArray(settings.diary.map { it.toJson() }))
            .put(
                "nutrition",
                settings.nutrition.toJson()
                    .put("plannedMinutes", settings.sessionMinutes)
                    .put("baseMinutes", settings.baseMinutes ?: settings.sessionMinutes),
            )
            .put("consentAccepted", settings.core.getBoolean("consent.v1", false))
            .put("units", if (settings.metric) "metric" else "imperial")
        // The optional sections are written only when set, which lets a restore tell "not set"
        // apart from an empty value.
        settings.athlete?.let { data.put("athlete", it.toJson()) }
        settings.alerts?.let { data.put("alerts", it.toJson()) }
        settings.rock?.let { data.put("rock", it.toJson()) }
        settings.timeProfiles?.let { data.put("timeProfiles", it.toJson()) }
        settings.plannedSession?.let {
            // The planned session also carries the duration and sport, and a restore reads
            // `durationMin` back from it.
            data.put("plannedSession", it.toJson()
                .put("durationMin", settings.sessionMinutes)
                .put("sport", settings.sport))
        }
        // The assessor wraps the collected data and adds the ISO timestamp of the current clock.
        return assessor.buildBackup(data, Instant.ofEpochMilli(now()).toString())
    }

    suspend fun exportFiles(): ExportFiles? {
        // Returns null until data for the place currently shown has been fetched, so an export
        // never mixes one place's name with another place's forecast.
        val place = state.value.place ?: return null
        val f = fetched ?: return null
        if (f.place != place) return null
        val sport = state.value.sport
        val forecast = f.forecast
        val air = f.air
        val duration = state.value.sessionMinutes
        val planned = state.value.planned
        val now = Instant.ofEpochMilli(now()).toString()
        val score = state.value.score
        val conditions = state.value.conditions
        val nutrition = state.value.nutrition
        val diaryJson = JSONArray(settings.diary.map { it.toJson() })
        return assessor.export(
            place = place, sport = sport, forecast = forecast, air = air,
            locale = locale, sessionMinutes = duration,
            session = planned, nowIso = now, settings = score,
            conditions = conditions, nutrition = nutrition, sessions = diaryJson,
        )
    }

    // --- Laden ---

    fun load() {
        // Cancelling first stops an older load from writing its result after a newer one has
        // started.
        loadJob?.cancel()
        val place = state.value.place
        if (place == null) {
            _state.update { st ->
                st.copy(content = OverviewContent.NoPlace)
            }
            return
        }
        loadJob = viewModelScope.launch { loadPlace(place) }
    }

    // --- Ort-Suche ---

    /** Öffnet die Ortssuche. */
    fun openSearch() {
        // Replaces the whole search state, so results or location problems from an earlier search
        // are cleared.
        _state.update { st ->
            st.copy(search = SearchState(open = true))
        }
    }

    fun planSession(startIso: String) {
        // Neuer Start; die Notiz bleibt, die Spur nicht.
        val existing = state.value.planned
        // A new start clears the stored route, so route planning is invalidated before the day is
        // reloaded.
        setPlanned(PlannedSession(startIso = startIso, note = existing?.note, route = null))
        route.invalidate()
        load()
    }

    // --- Backup einspielen ---

    /**
     * Spielt eine Sicherung zurück, das Gegenstück von [backupFile]. Was die
     * Sicherung nicht enthält, bleibt unverändert.
     */
    suspend fun restoreBackup(text: String): RestoreOutcome {
        val backup: JSONObject = try {
            // `kotlinx.coroutines` cancellation on the JVM uses this same exception type, so it is
            // rethrown to keep cancellation working, and any other parse failure becomes FAILED.
            assessor.readBackup(text)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            return RestoreOutcome.FAILED
        }
        // A readable file that the assessor rejects is reported as NEWER_VERSION only for the
        // error "newer-version"; every other error counts as NOT_A_BACKUP.
        if (!backup.optBoolean("ok")) {
            return if (backup.optString("error") == "newer-version")
                RestoreOutcome.NEWER_VERSION
            else RestoreOutcome.NOT_A_BACKUP
        }
        val data = backup.getJSONObject("data")
        val sport = try {
            data.optStringOrNull("sport")
        } catch (_: Exception) {
            return RestoreOutcome.FAILED
        }
        // Each section is written on its own as it is read. If a later section throws, FAILED is
        // returned while the sections already written stay stored.
        try {
            sport?.let { settings.core.edit().putString("sport", it).apply() }
            // Only the first place is used, and an empty array keeps the current place.
            data.optJSONArray("places")?.let {
                if (it.length() > 0) {
                    val place = Place.fromJson(it.getJSONObject(0))
                    settings.core.edit().putString("place", place.toJson().toString()).apply()
                }
            }
            // The whole per-sport map is replaced, so sports that are missing from the backup lose
            // their heat profile. Every threshold and value except the preset is required.
            data.optJSONObject("heatProfiles")?.let { obj ->
                settings.heatProfiles = obj.keys().asSequence().associateWith { key ->
                    val heat = obj.getJSONObject(key)
                    val th = heat.getJSONObject("thresholds")
                    HeatProfile(
                        preset = heat.optString("preset", "custom"),
                        gelb = th.getDouble("gelb"),
                        orange = th.getDouble("orange"),
                        rot = th.getDouble("rot"),
                        schwarz = th.getDouble("schwarz"),
                        comfortWbgt = heat.getDouble("comfortWbgt"),
                        heatSensitivity = heat.getDouble("heatSensitivity"),
                    )
                }
            }
            data.optJSONArray("feedback")?.let { settings.feedback = FeedbackEntry.listFromJson(it) }
            data.optJSONArray("sessions")?.let { settings.diary = DiaryEntry.listFromJson(it) }
            data.optJSONObject("nutrition")?.let {
                val n = NutritionSettings.fromJson(it)
                settings.core.edit().putString("nutrition", n.toJson().toString()).apply()
                // For example, with 90 planned minutes, a base of 90 or a missing base (optInt
                // gives 0) stores null, while a base of 60 is stored as 60.
                if (it.has("plannedMinutes")) settings.sessionMinutes = it.getInt("plannedMinutes")
                // Eine Basislänge gleich der geplanten Länge wird nicht gespeichert.
                val base = it.optInt("baseMinutes")
                settings.baseMinutes = base.takeIf { b -> b > 0 && b != settings.sessionMinutes }
            }
            data.optJSONObject("timeProfiles")?.let {
                val set = TimeProfileSet.fromJson(it)
                settings.core.edit().putString("timeProfiles", set.toJson().toString()).apply()
            }
            data.optJSONObject("athlete")?.let {
                val profile = AthleteProfile.fromJson(it)
                settings.core.edit().putString("athlete", profile.toJson().toString()).apply()
            }
            data.optJSONObject("alerts")?.let {
                // Missing alert fields are filled with fixed defaults instead of being left out.
                val alerts = JSONObject()
                    .put("enabled", it.optBoolean("enabled", true))
                    .put("heatThreshold", it.optString("heatThreshold", "orange"))
                    .put("scoreThreshold", it.optInt("scoreThreshold", 50))
                    .put("suggestDuration", it.optBoolean("suggestDuration", true))
                    .put("lookaheadHours", it.optInt("lookaheadHours", 6))
                settings.core.edit().putString("alerts", alerts.toString()).apply()
            }
            data.optJSONObject("rock")?.let {
                val rock = JSONObject()
                    .put("gestein", it.optString("gestein", "unbekannt"))
                    .put("besonnung", it.optString("besonnung", "halbschattig"))
                settings.core.edit().putString("rock", rock.toString()).apply()
            }
            // Fehlt das Feld, bleibt die Einstellung, wo sie war.
            data.optStringOrNull("units")?.let {
                // Any value other than "imperial" restores metric units.
                settings.core.edit().putBoolean("metric", it != "imperial").apply()
            }
            data.optJSONObject("plannedSession")?.let { p ->
                val planned = p.optStringOrNull("startIso")?.let { startIso ->
                    PlannedSession(
                        startIso = startIso,
                        note = p.optStringOrNull("note"),
                        route = p.optJSONObject("route")?.toString(),
                    )
                }
                settings.core.edit().also { ed ->
                    if (planned == null) ed.remove("plannedSession")
                    else ed.putString("plannedSession", planned.toJson().toString())
                }.apply()
                // This is read after the nutrition section, so `durationMin` overrides
                // `plannedMinutes` when both are present.
                if (p.has("durationMin")) {
                    settings.sessionMinutes = p.getInt("durationMin")
                }
            }
        } catch (e: Exception) {
            return RestoreOutcome.FAILED
        }
        // Die geladenen Daten gehören zum alten Stand.
        fetched = null
        routeBasis = null
        // When the restored units differ, the locale follows them and the labels are marked for a
        // refetch in the next load.
        if (settings.metric != locale.metric) {
            locale = locale.copy(metric = settings.metric)
            labelsStale = true
        }
        // Theme, language and consent in the state are left as they were; conditions are cleared
        // until the reload recomputes them.
        _state.update { st ->
            st.copy(
                place = settings.place,
                sport = settings.sport,
                conditions = null,
                sessionMinutes = settings.sessionMinutes,
                planned = settings.plannedSession,
                nutrition = settings.nutrition,
                feedback = settings.feedback,
                metric = settings.metric,
            )
        }
        route.invalidate()
        // The reload fetches the restored place, or shows NoPlace when the backup did not set one.
        load()
        return RestoreOutcome.DONE
    }

    /**
     * Der Bezugspunkt der Spur, gebunden an den geladenen Ort. Ohne lesbare
     * aktuelle Stunde gibt es keinen.
     */
    fun routeContext(): RouteContext? {
        // Returns null unless the fetched data belongs to the place shown and its `currentIndex`
        // points to an hour with a readable time.
        val place = state.value.place ?: return null
        val f = fetched ?: return null
        if (f.place != place) return null
        val currentTime = runCatching {
            val idx = f.forecast.getInt("currentIndex")
            f.forecast.getJSONArray("hours").getJSONObject(idx).getString("time")
        }.getOrNull() ?: return null
        return RouteContext(
            place = place,
            sport = state.value.sport,
            forecast = f.forecast,
            startIso = state.value.planned?.startIso ?: currentTime,
            score = state.value.score,
        )
    }

    /** Übernimmt einen Suchtreffer und lädt das Wetter dafür. */
    fun selectPlace(place: Place) {
        // The place is stored before the state changes, so a later restart opens the same place.
        settings.core.edit().putString("place", place.toJson().toString()).apply()
        searchJob?.cancel()
        _state.update { st ->
            st.copy(place = place, conditions = null, search = SearchState())
        }
        load()
    }

    // --- Theme + Sprache ---

    fun setLanguageMode(mode: LanguageMode) {
        // Choosing the current mode again does nothing and triggers no reload.
        if (mode == state.value.languageMode) return
        settings.core.edit().also { ed ->
            val key = mode.key
            // A mode without a key removes the stored language, so the device language applies.
            if (key == null) ed.remove("lang") else ed.putString("lang", key)
        }.apply()
        // Engine texts follow the new language: the locale changes and the reload fetches new labels.
        locale = locale.copy(lang = mode.key ?: java.util.Locale.getDefault().language)
        labelsStale = true
        _state.update { st -> st.copy(languageMode = mode) }
        load()
    }

    /**
     * Setting the current unit system again does nothing.
     */
    fun setMetric(v: Boolean) {
        if (v == state.value.metric) return
        // Die Einheit, aus der die Eingaben der Route umgerechnet werden.
        val wasMetric = state.value.metric
        settings.core.edit().putBoolean("metric", v).apply()
        locale = locale.copy(metric = v)
        labelsStale = true
        _state.update { st -> st.copy(metric = v) }
        val units = route.units
        val toMetric = units.metric
        // The route's inputs are converted only when the route's unit system differs from the
        // previous setting.
        if (toMetric != wasMetric) {
            // Die eingegebenen Zahlen in die neue Einheit umrechnen.
            route._state.update { st ->
                val distanceText = st.distanceText.toDoubleOrNull()?.let { shown ->
                    val km = if (wasMetric) shown else shown * 1.609344
                    // The value is rounded to one decimal, and whole numbers are shown without a
                    // decimal part.
                    val d = Math.round(units.distanceShown(km) * 10) / 10.0
                    if (d == Math.floor(d)) d.toInt().toString() else RoutePlanning.oneDecimal(d)
                } ?: st.distanceText
                // For example, 1000 feet becomes 304.8 metres and is shown as "305"; text that is
                // not a whole number stays as typed.
                val ascentText = st.ascentText.toIntOrNull()?.let { shown ->
                    var m = shown.toDouble()
                    if (!wasMetric) m *= 0.3048
                    if (!toMetric) m /= 0.3048
                    m.roundToInt().toString()
                } ?: st.ascentText
                // Speed follows the same path as distance, with mph turned into km/h before it is
                // converted for display.
                val speedText = st.speedText.toDoubleOrNull()?.let { shown ->
                    val kmh = if (wasMetric) shown else shown * 1.609344
                    val d = Math.round(units.distanceShown(kmh) * 10) / 10.0
                    if (d == Math.floor(d)) d.toInt().toString() else RoutePlanning.oneDecimal(d)
                } ?: st.speedText
                st.copy(distanceText = distanceText, ascentText = ascentText, speedText = speedText)
            }
            // Once the inputs are converted, the route outline is rebuilt in the new units.
            route.refreshOutline()
        }
        load()
    }

    fun setPlanned(v: PlannedSession?) {
        // A null session removes the key, so the stored value and the state agree on "no session".
        settings.core.edit().also { ed ->
            if (v == null) ed.remove("plannedSession")
            else ed.putString("plannedSession", v.toJson().toString())
        }.apply()
        _state.update { st -> st.copy(planned = v) }
    }

    /**
     * Setzt die geplante Dauer (15 bis 480 Minuten). Eine gespeicherte Spur
     * der geplanten Session gilt danach nicht mehr.
     */
    fun setSessionMinutes(m: Int, base: Int? = null) {
        // For example, 500 becomes 480 and 10 becomes 15. If the clamped value equals the current
        // length, nothing changes, not even the base.
        val next = m.coerceIn(15, 480)
        if (next == state.value.sessionMinutes) return
        settings.sessionMinutes = next
        // A base length no longer applies once the user sets the length directly; a suggested
        // length keeps the [base] it was suggested from.
        settings.baseMinutes = base?.takeIf { it != next }
        _state.update { st -> st.copy(sessionMinutes = next) }
        // A stored route was built for the old length, so it is removed while the session's start
        // and note stay.
        state.value.planned?.let { session ->
            if (session.route != null) setPlanned(session.copy(route = null))
        }
        load()
    }

    fun setThemeMode(mode: ThemeMode) {
        if (mode == state.value.themeMode) return
        // Only the theme changes, so no reload is needed.
        settings.core.edit().putString("themeMode", mode.key).apply()
        _state.update { st -> st.copy(themeMode = mode) }
    }

    /**
     * Gives the date part of the current forecast hour's ISO time, or null when there is no route
     * context or its forecast is missing or unreadable.
     */
    fun todayIso(): String? = routeContext()?.let { ctx ->
        runCatching {
            (ctx.forecast ?: return null).let { f ->
                f.getJSONArray("hours").getJSONObject(f.getInt("currentIndex")).getString("time").take(10)
            }
        }.getOrNull()
    }

    /** Sucht den Ort über den Gerätestandort. */
    fun useDeviceLocation(fallbackName: String) {
        searchJob?.cancel()
        // The earlier search is cancelled and its query cleared, and the state shows that a
        // location lookup is running.
        _state.update { st ->
            st.copy(
                search = st.search.copy(query = null, locating = true, locationProblem = null),
            )
        }
        searchJob = viewModelScope.launch {
            // When no location is found the place stays, and the search shows the location
            // problem.
            CoroutineBodies(null, fallbackName, this@OverviewViewModel).locate()
        }
    }

}

// The settings Assessor keeps its SharedPreferences in `core`.
private fun Any?.edit(): SharedPreferences.Editor = (this as SharedPreferences).edit()
/**
 * The receiver is cast to `SharedPreferences`, so any other object throws a `ClassCastException`.
 */
private fun Any?.getString(key: String, default: String?): String? = (this as SharedPreferences).getString(key, default)
private fun Any?.getBoolean(key: String, default: Boolean): Boolean = (this as SharedPreferences).getBoolean(key, default)

/** Ergebnis des Einspielens einer Sicherung. */
enum class RestoreOutcome { DONE, FAILED, NOT_A_BACKUP, NEWER_VERSION }

/** Baut das Übersichts-Modell aus den Teilen des Containers. */
fun AppContainer.factory(): ViewModelProvider.Factory = viewModelFactory {
    // Each view model gets the container's shared api, assessor, settings, location and locale.
    initializer { OverviewViewModel(api, assessor, settings, location, locale) }
}
