/*
 * Wraps one untyped core object that is used in one of two roles, chosen by cast. When core is a
 * QuickJSEngine, the suspend methods build a positional JSON argument array, usually a payload
 * followed by the locale. They run a named engine function through call and invokeWithRecovery,
 * then parse the JSON reply into app models. When core is a SharedPreferences, the properties read
 * and write stored settings as JSON text or primitives. The companion builders request and
 * routeRequest produce the request shapes that the assessment and route methods extend. Since
 * members that reach core cast it, using a member of the other role throws ClassCastException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package eu.dorrolix.app.core

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Region
import android.os.Build
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
// import androidx.collection.internal.Lock
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.retain.ManagedRetainedValuesStore
import androidx.compose.runtime.retain.RetainedValuesStore
// import androidx.compose.runtime.retain.impl.throwIllegalStateException
// import androidx.compose.ui.text.platform.ImmutableBool
import androidx.emoji2.text.EmojiCompat
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.profileinstaller.ProfileInstaller
import eu.dorrolix.app.data.LanguageMode
import eu.dorrolix.app.data.Place
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
// import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.withTimeout

/** Zugriff auf die Score-Engine und auf die gespeicherten Einstellungen. */
class Assessor {
    /**
     * The only state of the class. Engine methods cast it to QuickJSEngine and settings accessors
     * cast it to SharedPreferences, so one instance serves only one role. As a public mutable
     * field, replacing it changes what every later call reaches.
     */
    @JvmField
    var core: Any? = null

    /**
     * Takes the backing object as is, with no type check, so a wrong type only shows up at the
     * first member that casts it.
     */
    constructor(core: Any?) {
        this.core = core
    }

/* Copies of library internals (androidx compose runtime-retain ManagedRetainedValuesStore, kotlinx-coroutines SafeFlow); the libraries serve them.
    /**
     * kind picks what core holds: 3 a mutable state set to false, 4 a Region, 5 a Lock whose
     * argument depends on SDK 28, 8 a CopyOnWriteArrayList, and any other value a
     * ManagedRetainedValuesStore.
     */
    constructor(kind: Int) {
        when (kind) {
            3 -> core = mutableStateOf(false)
            4 -> core = Region()
            5 -> core = if (Build.VERSION.SDK_INT >= 28) Lock(9) else Lock(10)
            8 -> {
                core = CopyOnWriteArrayList<Any?>()
                HashMap<Any?, Any?>()
            }
            else -> {
                val store = ManagedRetainedValuesStore()
                core = store
                // A store that is not disposed is marked as composed right away. Entering a store
                // that is already composed throws, and unused exited values are purged before the
                // flag is set.
                if (!store.isDisposed) {
                    if (store.isContentComposed) {
                        throwIllegalStateException("ManagedValuesStore tried to enter composition twice. Did you attempt to install the same store multiple times or into two compositions?")
                    }
                    store.purgeUnusedExitedValues()
                    store.isContentComposed = true
                }
            }
        }
    }

    constructor(block: suspend FlowCollector<Any?>.() -> Unit) {
        core = block
    }
*/

    constructor()

    /**
     * Runs one engine call with a 20 000 ms limit. When the limit passes, withTimeout cancels the
     * block and throws TimeoutCancellationException, which invokeWithRecovery treats as a failed
     * attempt rather than as cancellation of the caller.
     */
    private suspend fun invokeOnce(fn: String, args: String): String = withTimeout(20_000L) {
        (core as QuickJSEngine).invoke(fn, args)
    }

    /** Führt einen Engine-Aufruf aus; scheitert er, wird die Engine neu aufgesetzt und genau einmal wiederholt. */
    suspend fun invokeWithRecovery(fn: String, args: String): String {
        // The cast sits outside the try blocks, so a core of the wrong type throws at once instead
        // of causing a reset and a retry.
        val engine = core as QuickJSEngine

        // First attempt. The catch order matters: TimeoutCancellationException is a subclass of
        // CancellationException, so it must be caught before the clause that rethrows
        // cancellation. Otherwise a timeout would end the calling coroutine instead of being
        // retried.
        try {
            return invokeOnce(fn, args)
        } catch (e: TimeoutCancellationException) {
            // Zeitüberschreitung: wie ein Absturz behandeln und neu versuchen
        } catch (e: CancellationException) {
            // Genuine cancellation of the calling coroutine is passed on unchanged, so it is not
            // mistaken for an engine failure and retried.
            throw e
        } catch (e: Exception) {
            // Absturz: neu versuchen
        }

        // Reached only after the first attempt failed or timed out. The engine is reset before the
        // single retry, so each call invokes the engine at most twice.
        engine.reset()
        try {
            return invokeOnce(fn, args)
        } catch (e: TimeoutCancellationException) {
            // On a second failure the engine is reset again, so the next caller finds a fresh
            // engine, and the cause is wrapped in EngineCrashedException. A timeout and any other
            // exception are handled alike here, while cancellation again passes through unchanged.
            engine.reset()
            throw EngineCrashedException(e)
        } catch (e: CancellationException) {
            throw e
        } catch (second: Exception) {
            engine.reset()
            throw EngineCrashedException(second)
        }
    }

    /**
     * Reads the text stored under key and parses it as a JSON object. A missing key or text that
     * is not a JSON object yields null instead of an exception.
     */
    fun json(key: String): JSONObject? {
        val raw = (core as SharedPreferences).getString(key, null) ?: return null
        return try {
            JSONObject(raw)
        } catch (e: JSONException) {
            null
        }
    }

    /** Stores [value] as JSON text under [key]; null removes the key. */
    private fun putJson(key: String, value: JSONObject?) {
        val editor = (core as SharedPreferences).edit()
        if (value == null) editor.remove(key) else editor.putString(key, value.toString())
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this already sees the change.
        editor.apply()
    }

    /**
     * Central entry for engine functions. The reply is an envelope whose ok must be true; a
     * missing ok counts as false. On failure its error text, or "unbekannter Fehler" when there is
     * none, becomes a CoreException. Reply text that is not a JSON object makes the JSONObject
     * constructor throw JSONException, which is not caught here.
     */
    suspend fun call(fn: String, args: JSONArray): Any? {
        val result = JSONObject(invokeWithRecovery(fn, args.toString()))
        if (!result.optBoolean("ok")) {
            throw CoreException(result.optString("error", "unbekannter Fehler"))
        }
        // isNull is true both for a JSON null and for a missing key, so either gives null. Any
        // other value is returned as org.json holds it (JSONObject, JSONArray, String, Number or
        // Boolean), and each caller casts it to the shape it expects.
        return if (result.isNull("value")) null else result.get("value")
    }

/* Copy of kotlinx-coroutines SafeFlow.collect; the library serves it.
    /**
     * core must be the block given to the block constructor. SafeCollector checks that emissions
     * stay in the collecting context, and releaseIntercepted runs even when the block throws.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            @Suppress("UNCHECKED_CAST")
            (core as suspend FlowCollector<Any?>.() -> Unit).invoke(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }
*/

    suspend fun applyFeedback(
        profile: HeatProfile,
        verdict: String,
        wbgt: Double,
        locale: CoreLocale,
    ): Calibration {
        // The engine takes a payload with the profile, the verdict and the WBGT value, followed by
        // the locale. The reply value must be an object, because the cast below fails on anything
        // else.
        val payload = JSONObject()
            .put("heatProfile", profile.toJson())
            .put("verdict", verdict)
            .put("wbgt", wbgt)
        val args = JSONArray()
            .put(payload)
            .put(locale.toJson())
        val result = call("applyFeedback", args) as JSONObject
        return Calibration.fromJson(result)
    }

    /**
     * Sends the sport, heat profile and diary sessions, and reads back normalised sessions, a
     * calibration and optional statistics. Sessions and calibration are required in the reply; if
     * one is missing, org.json throws JSONException.
     */
    suspend fun describeDiary(
        sport: String,
        profile: HeatProfile,
        entries: List<DiaryEntry>,
        locale: CoreLocale,
    ): Diary {
        val args = JSONObject()
            .put("sport", sport)
            .put("heatProfile", profile.toJson())
            .put("sessions", JSONArray(entries.map(DiaryEntry::toJson)))
        val payloadArgs = JSONArray()
            .put(args)
            .put(locale.toJson())
        val result = call("describeDiary", payloadArgs) as JSONObject
        // Stats are optional in the reply, and Diary gets null when they are absent. Stats that
        // are present must carry all four fields, or the getters throw.
        val stats = result.optJSONObject("stats")
        val sessions = DiaryEntry.listFromJson(result.getJSONArray("sessions"))
        val calibration = Calibration.fromJson(result.getJSONObject("calibration"))
        return Diary(
            sessions,
            if (stats != null) {
                DiaryStats(
                    stats.getInt("count"),
                    stats.getInt("totalMin"),
                    stats.getDouble("avgWbgt"),
                    stats.getDouble("avgIntensity"),
                )
            } else {
                null
            },
            calibration,
        )
    }

    /**
     * Hands raw route text and an optional file name to the engine. A null name is sent as JSON
     * null so the argument keeps its position in the array.
     */
    suspend fun parseRoute(text: String, filename: String?): String? {
        val result = call(
            "parseRoute",
            JSONArray()
                .put(text)
                .put(filename ?: JSONObject.NULL),
        )
        // Only an object reply is kept, and it is returned as JSON text. A null, a string or any
        // other value from the engine yields null.
        return (result as? JSONObject)?.toString()
    }

    /**
     * Sends the common route request plus the locale, and converts the reply with outlineFrom, the
     * same parser assessRoute uses for its outline part.
     */
    suspend fun outlineRoute(
        place: Place,
        sport: String,
        input: RouteInput,
        speedKmh: Double?,
        locale: CoreLocale,
    ): RouteOutline = outlineFrom(
        call(
            "outlineRoute",
            JSONArray()
                .put(routeRequest(place, sport, input, speedKmh))
                .put(locale.toJson()),
        ) as JSONObject,
    )

    suspend fun assessRoute(
        place: Place,
        sport: String,
        input: RouteInput,
        speedKmh: Double?,
        startIso: String,
        forecast: JSONObject,
        forecasts: Map<String, JSONObject?>,
        locale: CoreLocale,
        settings: ScoreSettings?,
    ): RouteAssessment {
        // Null forecast entries are written as JSONObject.NULL because org.json's put with a null
        // value removes the key instead of storing it. This keeps every key of forecasts present
        // in the request.
        val request = routeRequest(place, sport, input, speedKmh)
            .put("startIso", startIso)
            .put("forecast", forecast)
            .put("forecasts", JSONObject().also { obj -> forecasts.forEach { (k, v) -> obj.put(k, v ?: JSONObject.NULL) } })
        // Only heat profile and athlete are sent as settings here, unlike request, which also
        // sends time profiles and session minutes. Without settings the key is left out entirely.
        if (settings != null) {
            request.put("settings", JSONObject().put("heatProfile", settings.heatProfile.toJson()).put("athlete", settings.athlete.toJson()))
        }
        val result = call("assessRoute", JSONArray().put(request).put(locale.toJson())) as JSONObject
        val legs = result.getJSONArray("legs")
        val outline = outlineFrom(result)
        // Creates one RouteLegScore per leg, in the engine's order. Score, rating and WBGT become
        // null for a JSON null or a missing key; the rating text goes through Rating.of. The last
        // field is passed as null.
        val scores = List(legs.length()) { i ->
            legs.getJSONObject(i).let { leg ->
                RouteLegScore(
                    leg.getDouble("distKm"),
                    leg.getString("timeLabel"),
                    leg.getDouble("lat"),
                    leg.getDouble("lon"),
                    if (leg.isNull("score")) null else leg.getInt("score"),
                    leg.optStringOrNull("rating")?.let(Rating::of),
                    if (leg.isNull("wbgt")) null else leg.getDouble("wbgt"),
                    null,
                )
            }
        }
        // worstIndex and avgScore are optional, and either a JSON null or a missing key gives
        // null. The sessionRoute object is required and is kept as JSON text in the assessment.
        val worstIndex = if (result.isNull("worstIndex")) null else result.getInt("worstIndex")
        val avgScore = if (result.isNull("avgScore")) null else result.getInt("avgScore")
        return RouteAssessment(outline, startIso, scores, worstIndex, avgScore, result.getJSONObject("sessionRoute").toString())
    }

    /** Baut das Kartenmodell der Route samt Höhenprofil. */
    suspend fun routeMap(
        place: Place,
        sport: String,
        input: RouteInput,
        speedKmh: Double?,
        marks: List<RouteLegScore>?,
        locale: CoreLocale,
    ): RouteMapModel? {
        // Converts a JSON number array to floats for drawing. Each element must be numeric, and
        // any precision beyond Float is dropped.
        fun floats(array: JSONArray): FloatArray = FloatArray(array.length()) { i -> array.getDouble(i).toFloat() }

        // The drawing boxes are fixed in the request: a 360 by 240 map with 30 padding and 18 pill
        // height, and a 360 by 96 elevation profile with 14 padding. The reply's own width and
        // height are read back rather than assumed.
        val request = routeRequest(place, sport, input, speedKmh)
            .put("box", JSONObject().put("width", 360).put("height", 240).put("padding", 30).put("pillHeight", 18))
            .put("profileBox", JSONObject().put("width", 360).put("height", 96).put("padding", 14))
        // When leg scores are given, each becomes an object with the rating's enum name in
        // lowercase and its score. A null rating or score is sent as JSON null, so every entry has
        // both keys.
        if (marks != null) {
            request.put("legs", JSONArray(marks.map { mark ->
                JSONObject()
                    .put("rating", mark.rating?.name?.lowercase() ?: JSONObject.NULL)
                    .put("score", mark.score ?: JSONObject.NULL)
            }))
        }
        // A reply that is not an object, including a null value, makes the method return null
        // instead of a map model.
        val result = call("routeMap", JSONArray().put(request).put(locale.toJson())) as? JSONObject
            ?: return null
        val origin = result.getJSONObject("origin")
        val elevation = result.optJSONObject("elevation")
        // Tiles, scaleBar and elevation are optional. Missing tiles give an empty list, a missing
        // scaleBar gives null units and label, and a missing elevation gives no ElevationModel.
        // Outline, segments, marks, chain and straightLine are required and throw JSONException
        // when absent.
        return RouteMapModel(
            result.getDouble("width").toFloat(),
            result.getDouble("height").toFloat(),
            origin.getDouble("x"),
            origin.getDouble("y"),
            result.getDouble("scale"),
            result.optJSONArray("tiles")?.let { list -> List(list.length()) { i -> with(list.getJSONObject(i)) {
                MapTile(getInt("z"), getInt("x"), getInt("y"), getDouble("left").toFloat(), getDouble("top").toFloat(), getDouble("size").toFloat())
            } } } ?: emptyList(),
            floats(result.getJSONArray("outline")),
            result.getJSONArray("segments").let { list -> List(list.length()) { i -> with(list.getJSONObject(i)) {
                // A segment without a rating gets null; otherwise the rating text goes through
                // Rating.of, like the leg ratings elsewhere in this class.
                MapSegment(optStringOrNull("rating")?.let(Rating::of), floats(getJSONArray("line")))
            } } },
            result.getJSONArray("marks").let { list -> List(list.length()) { i -> with(list.getJSONObject(i)) {
                // Score and rating may be null, while the position, anchorY and the displaced flag
                // are required for each mark.
                MapMark(if (isNull("score")) null else getInt("score"), optStringOrNull("rating")?.let(Rating::of), getDouble("x").toFloat(), getDouble("y").toFloat(), getDouble("anchorY").toFloat(), getBoolean("displaced"))
            } } },
            result.getJSONArray("chain").let { list -> List(list.length()) { i -> with(list.getJSONObject(i)) {
                MapSpot(getDouble("x").toFloat(), getDouble("y").toFloat())
            } } },
            result.getBoolean("straightLine"),
            result.optJSONObject("scaleBar")?.getDouble("units")?.toFloat(),
            result.optJSONObject("scaleBar")?.getString("label"),
            elevation?.let { e -> ElevationModel(
                e.getDouble("width").toFloat(),
                e.getDouble("height").toFloat(),
                floats(e.getJSONArray("area")),
                e.getJSONArray("segments").let { list -> List(list.length()) { i -> with(list.getJSONObject(i)) {
                    MapSegment(optStringOrNull("rating")?.let(Rating::of), floats(getJSONArray("line")))
                } } },
                e.getJSONArray("marks").let { list -> List(list.length()) { i -> with(list.getJSONObject(i)) {
                    ElevationMark(optStringOrNull("rating")?.let(Rating::of), getDouble("x").toFloat(), getDouble("y").toFloat())
                } } },
                e.getDouble("minM"),
                e.getDouble("maxM"),
            ) },
        )
    }

    /** Bildschirmpunkt → Koordinate. */
    suspend fun unprojectMapPoint(
        map: RouteMapModel,
        x: Float,
        y: Float,
    ): Pair<Double, Double> {
        // Sends only the projection the map model was built with, its origin and scale, so the
        // engine can invert the screen point without the route. No locale is passed.
        val view = JSONObject()
            .put("origin", JSONObject().put("x", map.originX).put("y", map.originY))
            .put("scale", map.scale)
        // The float screen coordinates are widened to Double before they go into JSON.
        val point = JSONObject().put("x", x.toDouble()).put("y", y.toDouble())
        val result = call("unprojectMapPoint", JSONArray().put(view).put(point)) as JSONObject
        // The reply must be an object with lat and lon, and the pair is ordered latitude first.
        return Pair(result.getDouble("lat"), result.getDouble("lon"))
    }

    /** Fragt die Engine nach dem Wegpunkt-Index für einen Punkt. */
    suspend fun waypointIndex(
        outline: List<Place>,
        lat: Double,
        lon: Double,
    ): Int {
        // Sends the outline as a list of lat/lon objects, followed by the query point. The reply
        // must be a number, which toInt truncates; a null or non-numeric reply makes the cast
        // throw.
        val result = call(
            "waypointIndex",
            JSONArray()
                .put(JSONArray(outline.map { JSONObject().put("lat", it.lat).put("lon", it.lon) }))
                .put(JSONObject().put("lat", lat).put("lon", lon)),
        ) as Number
        return result.toInt()
    }

    /**
     * Sends raw water, rock history and avalanche data with the sport. It reads back parsed info
     * objects and the raw rock JSON. The rockJson and waterTempC kept in Conditions are what
     * request later forwards for assess, calendar and export.
     */
    suspend fun describeConditions(
        sport: String,
        water: JSONObject?,
        rockHistory: JSONObject?,
        rockSettings: RockSettings?,
        avalanche: JSONObject?,
        locale: CoreLocale,
    ): Conditions {
        // Helpers that turn a JSON null or a missing key into Kotlin null. A value that is present
        // but not numeric still throws.
        fun doubleOrNull(obj: JSONObject, key: String): Double? = if (obj.isNull(key)) null else obj.getDouble(key)
        fun intOrNull(obj: JSONObject, key: String): Int? = if (obj.isNull(key)) null else obj.getInt(key)

        // Each absent input is sent as JSON null rather than left out, so the engine always
        // receives all six keys.
        val args = JSONObject()
            .put("sport", sport)
            .put("water", water ?: JSONObject.NULL)
            .put("rockHistory", rockHistory ?: JSONObject.NULL)
            .put("rockSettings", rockSettings?.toJson() ?: JSONObject.NULL)
            .put("avalanche", avalanche ?: JSONObject.NULL)
        val payloadArgs = JSONArray()
            .put(args)
            .put(locale.toJson())
        val result = call("describeConditions", payloadArgs) as JSONObject
        val rockJson = result.optJSONObject("rock")
        val waterTempC = doubleOrNull(result, "waterTempC")
        // rockSettings is required in the reply. Its two fields fall back to "unbekannt" and
        // "halbschattig", the same defaults the stored rock property uses.
        val settings = result.getJSONObject("rockSettings").let { s ->
            RockSettings(
                s.optString("gestein", "unbekannt"),
                s.optString("besonnung", "halbschattig"),
            )
        }
        val waterJson = result.optJSONObject("water")
        val avalancheJson = result.optJSONObject("avalanche")
        // Water, rock and avalanche are parsed only when the reply has that object. Inside each,
        // fields read with a plain getter are required; only those read through doubleOrNull,
        // intOrNull, optStringOrNull or optBoolean may be absent.
        return Conditions(
            waterTempC,
            rockJson,
            settings,
            waterJson?.let { w ->
                WaterInfo(
                    tempC = w.getDouble("tempC"),
                    estimated = w.getBoolean("estimated"),
                    uncertaintyK = doubleOrNull(w, "uncertaintyK"),
                    level = w.getString("level"),
                    levelLabel = w.getString("levelLabel"),
                    maxMinutes = intOrNull(w, "maxMinutes"),
                    waveMaxM = doubleOrNull(w, "waveMaxM"),
                    wavePeriodS = doubleOrNull(w, "wavePeriodS"),
                    outlookHours = w.getInt("outlookHours"),
                )
            },
            rockJson?.let { r ->
                RockInfo(
                    state = r.getString("zustand"),
                    moistureMm = r.getDouble("naesseMm"),
                    daysSinceRain = intOrNull(r, "tageSeitRegen"),
                    sandstoneBan = r.optBoolean("sandsteinSperre"),
                )
            },
            avalancheJson?.let { a ->
                AvalancheInfo(
                    maxDanger = a.getInt("maxDanger"),
                    label = a.getString("label"),
                    advice = a.getString("advice"),
                    belowTreeline = intOrNull(a, "belowTreeline"),
                    aboveTreeline = intOrNull(a, "aboveTreeline"),
                    problems = a.getJSONArray("problems").let { arr -> List(arr.length()) { arr.getString(it) } },
                    regionName = a.optStringOrNull("regionName"),
                    validUntil = a.getString("validUntil"),
                    summary = a.optStringOrNull("summary"),
                    sourceUrl = a.getString("sourceUrl"),
                )
            },
        )
    }

    /**
     * Sends whatever settings the caller has, each absent one as JSON null, and reads back a
     * complete ScoreSettings. The reply must therefore supply the heat profile, athlete, athlete
     * effect, time profiles, alerts and active profile id even for inputs that were null.
     */
    suspend fun describeSettings(
        sport: String,
        profile: HeatProfile?,
        athlete: AthleteProfile?,
        timeProfiles: TimeProfileSet?,
        dateIso: String?,
        locale: CoreLocale,
        alerts: AlertSettings?,
    ): ScoreSettings {
        val args = JSONObject()
            .put("sport", sport)
            .put("heatProfile", profile?.toJson() ?: JSONObject.NULL)
            .put("athlete", athlete?.toJson() ?: JSONObject.NULL)
            .put("timeProfiles", timeProfiles?.toJson() ?: JSONObject.NULL)
            .put("dateIso", dateIso ?: JSONObject.NULL)
            .put("alerts", alerts?.toJson() ?: JSONObject.NULL)
        val payloadArgs = JSONArray()
            .put(args)
            .put(locale.toJson())
        val result = call("describeSettings", payloadArgs) as JSONObject
        val athleteEffect = result.getJSONObject("athleteEffect")
        val heat = result.getJSONObject("heatProfile")
        val thresholds = heat.getJSONObject("thresholds")
        // The thresholds are read in the order gelb, orange, rot, schwarz into HeatProfile's
        // positional parameters, and preset falls back to "custom". Alert fields use the same
        // defaults as the stored alerts property: enabled, "orange", 50, suggestion on and 6
        // hours.
        return ScoreSettings(
            heatProfile = HeatProfile(
                heat.optString("preset", "custom"),
                thresholds.getDouble("gelb"),
                thresholds.getDouble("orange"),
                thresholds.getDouble("rot"),
                thresholds.getDouble("schwarz"),
                heat.getDouble("comfortWbgt"),
                heat.getDouble("heatSensitivity"),
            ),
            athlete = AthleteProfile.fromJson(result.getJSONObject("athlete")),
            athleteEffect = AthleteEffect(
                athleteEffect.getDouble("comfortDeltaK"),
                athleteEffect.getJSONArray("parts").let { parts ->
                    List(parts.length()) { i -> parts.getJSONObject(i).let { part ->
                        EffectPart(part.getString("label"), part.getDouble("deltaK"), part.getString("note"))
                    } }
                },
                athleteEffect.getDouble("bsaM2"),
            ),
            timeProfiles = TimeProfileSet.fromJson(result.getJSONObject("timeProfiles")),
            alerts = result.getJSONObject("alerts").let { alert ->
                AlertSettings(
                    enabled = alert.optBoolean("enabled", true),
                    heatThreshold = alert.optString("heatThreshold", "orange"),
                    scoreThreshold = alert.optInt("scoreThreshold", 50),
                    suggestDuration = alert.optBoolean("suggestDuration", true),
                    lookaheadHours = alert.optInt("lookaheadHours", 6),
                )
            },
            activeTimeProfileId = result.getString("activeTimeProfileId"),
        )
    }

    /**
     * Builds the shared request, adds alert, time and nutrition data, and calls assessDayCompact.
     * It parses hours, days, windows, eligibility, session, nutrition, the upcoming hour and the
     * alert into a DayOverview whose current-time fields come from the first hour.
     */
    suspend fun assess(
        place: Place,
        sport: String,
        forecast: JSONObject,
        air: JSONObject?,
        locale: CoreLocale,
        sessionMinutes: Int,
        session: PlannedSession?,
        nowMs: Long?,
        nutrition: NutritionSettings?,
        settings: ScoreSettings?,
        baseMinutes: Int?,
        conditions: Conditions?,
    ): DayOverview {
        val request = request(place, sport, forecast, air, sessionMinutes, session, settings, conditions)
        // The alert block needs the alert settings, so it is sent only with settings. baseMinutes
        // falls back to sessionMinutes: with sessionMinutes 90 and baseMinutes null, both
        // plannedMinutes and baseMinutes are 90.
        if (settings != null) {
            request.put(
                "alerts",
                JSONObject()
                    .put("settings", settings.alerts.toJson())
                    .put("plannedMinutes", sessionMinutes)
                    .put("baseMinutes", baseMinutes ?: sessionMinutes),
            )
        }
        // nowMs is optional in the request and is also handed to DayOverview unchanged.
        if (nowMs != null) request.put("nowMs", nowMs)
        // Ausgeschaltete Ernährung wird gar nicht erst mitgeschickt
        nutrition
            ?.takeIf(NutritionSettings::enabled)
            ?.let { request.put("nutrition", it.toJson()) }
        val args = JSONArray()
            .put(request)
            .put(locale.toJson())
        // A reply that is not an object, including null, becomes a CoreException with a fixed
        // message instead of a failed cast.
        val result = call("assessDayCompact", args) as? JSONObject ?: throw CoreException("keine Bewertung für diesen Zeitraum")
        val assessment = result.getJSONObject("assessment")
        val hourArray = assessment.getJSONArray("hours")
        val hours = List(hourArray.length()) { i ->
            hourArray.getJSONObject(i).let { h ->
                val cold = h.optJSONObject("cold")
                // Only time, score, rating, heat and wbgt are required per hour. Missing tempC,
                // windKmh and windDirDeg default to 0.0, isDaylight to true and coldLevel to
                // "unkritisch". Without a cold object both cold values are 0.0 and frostbiteMin is
                // null. A present frostbiteMin is rounded half up, so 12.5 gives 13 and 12.4 gives
                // 12.
                HourSummary(
                    time = h.getString("time"),
                    score = h.getInt("score"),
                    rating = Rating.of(h.getString("rating")),
                    heat = h.getString("heat"),
                    wbgt = h.getDouble("wbgt"),
                    tempC = h.optDouble("tempC", 0.0),
                    windKmh = h.optDouble("windKmh", 0.0),
                    windDirDeg = h.optDouble("windDirDeg", 0.0),
                    isDaylight = h.optBoolean("isDaylight", true),
                    coldLevel = h.optString("coldLevel", "unkritisch"),
                    effectiveChillC = cold?.optDouble("effectiveChillC", 0.0) ?: 0.0,
                    coldPenalty = cold?.optDouble("penalty", 0.0) ?: 0.0,
                    frostbiteMin = cold
                        ?.takeIf { it.has("frostbiteMin") && !it.isNull("frostbiteMin") }
                        ?.let { Math.round(it.getDouble("frostbiteMin")).toInt() },
                    hardStops = h.optJSONArray("hardStops")
                        ?.let { list -> List(list.length(), list::getString) }.orEmpty(),
                    snowLevel = h.optJSONObject("snow")?.optStringOrNull("level"),
                    reasons = h.optJSONArray("reasons")?.let { list -> List(list.length()) { r ->
                        val reasonJson = list.getJSONObject(r)
                        HourReason(reasonJson.getString("label"), reasonJson.optDouble("penalty", 0.0), reasonJson.optString("factor"))
                    } }.orEmpty(),
                )
            }
        }
        val days = (assessment.optJSONArray("days") ?: JSONArray()).let { arr ->
            List(arr.length()) { i ->
                val d = arr.getJSONObject(i)
                // Day bounds are clamped into the hour list so subList cannot throw. With 48
                // hours, from 40 and to 60 give hours 40 to 47. A negative from becomes 0, and a
                // to below from becomes from, which gives an empty day.
                val from = d.getInt("from").coerceIn(0, hours.size)
                val to = d.getInt("to").coerceIn(from, hours.size)
                // Each day's hours is a subList view over the shared hours list, not a copy. An
                // out-of-range peakHeatIndex gives null through getOrNull instead of throwing.
                DayEntry(
                    dateIso = d.getString("dateIso"),
                    hours = hours.subList(from, to),
                    hardWindow = windowFrom(d.optJSONObject("hardWindow")),
                    easyWindow = windowFrom(d.optJSONObject("easyWindow")),
                    peakHeat = d.takeUnless { it.isNull("peakHeatIndex") }?.let { hours.getOrNull(it.getInt("peakHeatIndex")) },
                )
            }
        }
        // first() throws NoSuchElementException when the engine returns no hours, so a usable
        // reply needs at least one hour. That hour's values fill the current-time fields of the
        // overview.
        val now = hours.first()
        val nowJson = result.getJSONObject("now")
        val nowReasons = nowJson.getJSONArray("reasons")
        val eligibilityArray = assessment.getJSONArray("eligibility")
        val headline = assessment.getString("headline")
        // effectiveWbgt comes from the first raw hour and falls back to that hour's plain wbgt
        // when absent.
        val effectiveWbgt = hourArray.getJSONObject(0).optDouble("effectiveWbgt", now.wbgt)
        val reasons = List(nowReasons.length(), nowReasons::getString)
        // Missing advice becomes an empty string, while most optional texts in this method stay
        // null.
        val advice = nowJson.optStringOrNull("advice") ?: ""
        val hardWindow = windowFrom(assessment.optJSONObject("hardWindow"))
        val easyWindow = windowFrom(assessment.optJSONObject("easyWindow"))
        val eligibility = List(eligibilityArray.length()) { i ->
            val e = eligibilityArray.getJSONObject(i)
            // An hour counts as eligible only when its reason is exactly "keine". Any other
            // reason, including an empty one, marks it ineligible but keeps its label.
            HourEligibility(
                time = e.getString("time"),
                eligible = e.getString("reason") == "keine",
                label = e.getString("label"),
            )
        }
        // The evaluation exists only when the reply has a session object. Its worst hour is looked
        // up by index in hours, and an absent or out-of-range index gives null.
        val evaluation = result.optJSONObject("session")?.let { s ->
            SessionEvaluation(
                startIso = s.getString("startIso"),
                durationMin = s.getInt("durationMin"),
                note = s.optStringOrNull("note"),
                worst = s.takeUnless { it.isNull("worstIndex") }
                    ?.let { hours.getOrNull(it.getInt("worstIndex")) },
                covered = s.getBoolean("covered"),
                reliabilityNote = s.optStringOrNull("reliabilityNote"),
            )
        }
        // Nutrition advice is parsed only when the reply carries it. Inside it, metrics, lines,
        // plan warnings, meal heading and steps, logistics and disclaimer are required. A step id
        // defaults to an empty string, and item detail, step note and the overridden note may be
        // absent.
        val nutritionObject = result.optJSONObject("nutrition")
        val nutritionAdvice = nutritionObject?.let { item ->
            val metrics = item.getJSONArray("metrics")
            val meal = item.getJSONObject("meal")
            val steps = meal.getJSONArray("steps")
            NutritionAdvice(
                item.getString("intro"),
                List(metrics.length()) { index -> metrics.getJSONObject(index).let { metric -> NutritionMetric(metric.getString("label"), metric.getString("value"), metric.getString("hint")) } },
                item.getJSONArray("lines").let { lines -> List(lines.length(), lines::getString) },
                item.getJSONObject("plan").getJSONArray("warnings").let { values -> List(values.length(), values::getString) },
                meal.getString("heading"),
                List(steps.length()) { index -> steps.getJSONObject(index).let { step -> MealStep(
                    id = step.optString("id"),
                    time = step.getString("when"),
                    title = step.getString("title"),
                    items = step.getJSONArray("items").let { values -> List(values.length()) { value ->
                        values.getJSONObject(value).let { mealItem -> MealItem(
                            mealItem.getString("text"),
                            mealItem.optStringOrNull("detail"),
                        ) }
                    } },
                    note = step.optStringOrNull("note"),
                ) } },
                meal.getString("logistics"),
                meal.getString("disclaimer"),
                item.optStringOrNull("overriddenNote"),
            )
        }
        // Any failure while reading the upcoming hour gives null instead of failing the whole
        // assessment. This covers a missing field and a rating that Rating.valueOf does not know
        // after upper-casing; runCatching catches both.
        val upcoming = result.optJSONObject("upcoming")?.let { item ->
            runCatching {
                UpcomingHour(
                    item.getString("text"),
                    Rating.valueOf(item.getString("rating").uppercase()),
                )
            }.getOrNull()
        }
        // An alert is reported only when triggered is true, and a missing flag counts as false.
        // suggestedMinutes is null when absent, and a missing alternative becomes an empty string.
        val alert = result.optJSONObject("alert")
            ?.takeIf { it.optBoolean("triggered") }
            ?.let { item ->
                AlertInfo(
                    level = item.getString("level"),
                    title = item.getString("title"),
                    messages = item.getJSONArray("messages")
                        .let { list -> List(list.length()) { i -> list.getString(i) } },
                    suggestedMinutes = if (item.isNull("suggestedMinutes")) null else item.getInt("suggestedMinutes"),
                    alternative = item.optString("alternative"),
                    plannedMinutes = item.getInt("plannedMinutes"),
                )
            }
        // The UTC offset comes from the forecast, not from the reply, and is 0 when missing. The
        // place's latitude is passed as the last field.
        return DayOverview(
            headline,
            now.time,
            now.score,
            now.rating,
            now.heat,
            now.wbgt,
            effectiveWbgt,
            reasons,
            advice,
            hardWindow,
            easyWindow,
            hours,
            eligibility,
            evaluation,
            nutritionAdvice,
            alert,
            upcoming,
            days,
            nowMs,
            forecast.optInt("utcOffsetSeconds"),
            place.lat,
        )
    }

    /**
     * Sends the shared request plus a calendar block. It asks for the "hart" and "locker" windows
     * only when windows is true, and for the session only when one is planned. A reply that is not
     * a string yields null.
     */
    suspend fun calendar(
        place: Place,
        sport: String,
        forecast: JSONObject,
        air: JSONObject?,
        locale: CoreLocale,
        sessionMinutes: Int,
        session: PlannedSession?,
        windows: Boolean,
        nowIso: String,
        settings: ScoreSettings?,
        conditions: Conditions?,
    ): String? {
        val request = request(place, sport, forecast, air, sessionMinutes, session, settings, conditions)
        // kinds is always present; with windows false it is an empty array rather than missing.
        request.put(
            "calendar",
            JSONObject()
                .put("nowIso", nowIso)
                .put("kinds", if (windows) JSONArray().put("hart").put("locker") else JSONArray())
                .put("includeSession", session != null),
        )
        return call("buildCalendar", JSONArray().put(request).put(locale.toJson())) as? String
    }

    /**
     * Builds export files from the shared request plus the given session history. csv and json are
     * required in the reply and log is optional. A reply that is not an object yields null.
     */
    suspend fun export(
        place: Place,
        sport: String,
        forecast: JSONObject,
        air: JSONObject?,
        locale: CoreLocale,
        sessionMinutes: Int,
        session: PlannedSession?,
        nowIso: String,
        settings: ScoreSettings?,
        conditions: Conditions?,
        nutrition: NutritionSettings?,
        sessions: JSONArray,
    ): ExportFiles? {
        // Each file needs its name, MIME type, full text content and row count, and any missing
        // field throws JSONException.
        fun file(json: JSONObject) = ExportFile(
            json.getString("filename"),
            json.getString("mime"),
            json.getString("content"),
            json.getInt("rows"),
        )

        // As in assess, nutrition settings are sent only when they exist and are enabled.
        val request = request(place, sport, forecast, air, sessionMinutes, session, settings, conditions)
        nutrition
            ?.takeIf(NutritionSettings::enabled)
            ?.let { request.put("nutrition", it.toJson()) }
        request.put("export", JSONObject().put("nowIso", nowIso).put("sessions", sessions))
        val result = call("buildExport", JSONArray().put(request).put(locale.toJson())) as? JSONObject
            ?: return null
        val csv = file(result.getJSONObject("csv"))
        val json = file(result.getJSONObject("json"))
        val log = result.optJSONObject("log")?.let { file(it) }
        return ExportFiles(csv, json, log)
    }

    /**
     * Asks the engine to wrap the data into a backup and returns the file name first and the
     * content second. No locale is sent.
     */
    suspend fun buildBackup(data: JSONObject, nowIso: String): Pair<String, String> {
        val request = JSONObject().put("data", data).put("nowIso", nowIso)
        val result = call("buildBackup", JSONArray().put(request)) as JSONObject
        return Pair(result.getString("filename"), result.getString("content"))
    }

    /**
     * Passes the backup text to the engine and returns the object it reads from it. A reply that
     * is not an object makes the cast throw.
     */
    suspend fun readBackup(text: String): JSONObject =
        call("readBackup", JSONArray().put(text)) as JSONObject

    /** Macht aus einem Roh-Import einen Plan. */
    suspend fun planImport(files: List<Pair<String, String>>, near: Place?): ImportPlan {
        // First step of an import: each file goes out as a name/content pair, with an optional
        // nearby place. The returned activities array stays unparsed in the plan and is sent back
        // unchanged by assessImport together with the error count, so planImport must run first.
        val request = JSONObject()
            .put("files", JSONArray(files.map { (name, content) -> JSONObject().put("name", name).put("content", content) }))
            .put("place", near?.let { JSONObject().put("lat", it.lat).put("lon", it.lon) } ?: JSONObject.NULL)
        val result = call("planImport", JSONArray().put(request)) as JSONObject
        val spotArray = result.getJSONArray("spots")
        val activities = result.getJSONArray("activities")
        // Only the number of errors is kept, not their content, and that count is what
        // assessImport forwards.
        val errors = result.getJSONArray("errors").length()
        val spots = List(spotArray.length()) { i -> spotArray.getJSONObject(i).let { s ->
            ImportSpot(s.getString("key"), s.getDouble("lat"), s.getDouble("lon"), s.getString("date"))
        } }
        return ImportPlan(activities, errors, spots)
    }

    /** Bewertet die ausgewählten Aktivitäten gegen ihre Wetter-Archive. */
    suspend fun assessImport(
        plan: ImportPlan,
        place: Place?,
        archives: Map<String, JSONObject?>,
        settings: ScoreSettings?,
        locale: CoreLocale,
    ): ImportResult {
        // Sends back the plan's activities and error count with the weather archives. Null archive
        // entries are written as JSON null so their keys stay present, as in assessRoute.
        val request = JSONObject()
            .put("activities", plan.activities)
            .put("place", place?.let { JSONObject().put("lat", it.lat).put("lon", it.lon) } ?: JSONObject.NULL)
            .put("archives", JSONObject().also { obj -> archives.forEach { (k, v) -> obj.put(k, v ?: JSONObject.NULL) } })
            .put("errors", plan.errors)
        if (settings != null) {
            request.put("settings", JSONObject().put("heatProfile", settings.heatProfile.toJson()).put("athlete", settings.athlete.toJson()))
        }
        // The entries array is returned unparsed, together with the summary text.
        val result = call("assessImport", JSONArray().put(request).put(locale.toJson())) as JSONObject
        val entries = result.getJSONArray("entries")
        result.getInt("imported")
        return ImportResult(entries, result.getString("summary"))
    }

    /**
     * Loads all localised labels in one engine call. The sports, rating, heat, nutrition,
     * settings, rock and diary sections are required, and a missing one throws JSONException.
     */
    suspend fun labels(locale: CoreLocale): Labels {
        val result = call("labels", JSONArray().put(locale.toJson())) as JSONObject
        val sportArray = result.getJSONArray("sports")
        val ratingJson = result.getJSONObject("rating")
        val heatJson = result.getJSONObject("heat")
        val sports = List(sportArray.length()) { i ->
            sportArray.getJSONObject(i).let { s ->
                SportLabel(s.getString("id"), s.getString("label"), s.optBoolean("water"), s.optBoolean("rock"), s.optBoolean("avalanche"))
            }
        }
        // Every Rating entry gets a label: the engine's text under the lowercase enum name, or the
        // enum name itself when the engine has none.
        val ratings = Rating.entries.associateWith { ratingJson.optString(it.name.lowercase(), it.name) }
        // Heat labels and advice use the engine's own keys. Every heat entry needs a label, while
        // missing advice becomes an empty string.
        val heatLabels = heatJson.keys().asSequence().associateWith { heatJson.getJSONObject(it).getString("label") }
        val heatAdvice = heatJson.keys().asSequence().associateWith { heatJson.getJSONObject(it).optString("advice") }
        // The factor section is optional and becomes an empty map when absent.
        val factor = result.optJSONObject("factor")
            ?.let { f -> f.keys().asSequence().associateWith { f.getString(it) } }
            ?: emptyMap()
        val nutritionLabels = nutritionLabelsFrom(result.getJSONObject("nutrition"))

        val settingsJson = result.getJSONObject("settings")
        val presetArray = settingsJson.getJSONArray("heatPresets")
        val heatLimits = settingsJson.getJSONObject("heatLimits")
        val athleteLimits = settingsJson.getJSONObject("athleteLimits")
        val timeBlocks = settingsJson.getJSONArray("timeBlocks")
        val weekdays = settingsJson.getJSONArray("weekdays")
        // Each preset's profile is parsed like the heat profile in describeSettings, with
        // thresholds in the order gelb, orange, rot, schwarz and "custom" as the preset fallback.
        val presets = List(presetArray.length()) { i ->
            val preset = presetArray.getJSONObject(i)
            val id = preset.getString("id")
            val label = preset.getString("label")
            val description = preset.getString("description")
            val profile = preset.getJSONObject("profile")
            val thresholds = profile.getJSONObject("thresholds")
            HeatPreset(
                id,
                label,
                description,
                HeatProfile(
                    profile.optString("preset", "custom"),
                    thresholds.getDouble("gelb"),
                    thresholds.getDouble("orange"),
                    thresholds.getDouble("rot"),
                    thresholds.getDouble("schwarz"),
                    profile.getDouble("comfortWbgt"),
                    profile.getDouble("heatSensitivity"),
                ),
            )
        }
        val alertLimits = settingsJson.getJSONObject("alertLimits")
        val heatOrder = settingsJson.getJSONArray("heatOrder")
        // SettingsLabels takes its values by position: the presets, heat limits, athlete limits,
        // comfort shift, alert limits, heat order, time blocks and weekdays. The order here must
        // match its constructor.
        val settingsLabels = SettingsLabels(
            presets,
            heatLimits.getDouble("thresholdMin"),
            heatLimits.getDouble("thresholdMax"),
            heatLimits.getDouble("comfortMin"),
            heatLimits.getDouble("comfortMax"),
            heatLimits.getDouble("sensitivityMin"),
            heatLimits.getDouble("sensitivityMax"),
            athleteLimits.getDouble("massMin"),
            athleteLimits.getDouble("massMax"),
            athleteLimits.getDouble("heightMin"),
            athleteLimits.getDouble("heightMax"),
            athleteLimits.getInt("ageMin"),
            athleteLimits.getInt("ageMax"),
            athleteLimits.getDouble("bodyFatMin"),
            athleteLimits.getDouble("bodyFatMax"),
            settingsJson.getDouble("maxComfortShiftK"),
            alertLimits.getInt("scoreMin"),
            alertLimits.getInt("scoreMax"),
            alertLimits.getInt("lookaheadMax"),
            List(heatOrder.length(), heatOrder::getString),
            List(timeBlocks.length()) { i -> timeBlocks.getJSONObject(i).let { block ->
                Choice(block.getString("id"), block.getString("label"), block.optStringOrNull("note"))
            } },
            List(weekdays.length()) { i -> weekdays.getJSONObject(i).let { day ->
                WeekdayLabel(day.getInt("id"), day.getString("label"), day.getString("short"))
            } },
        )

        // Rock labels come in two forms: gestein and besonnung become ordered choices, and zustand
        // stays a plain id-to-label map.
        val rockLabels = result.getJSONObject("rock").let { json ->
            fun map(key: String): Map<String, String> {
                val values = json.getJSONObject(key)
                return values.keys().asSequence().associateWith { values.getString(it) }
            }

            // Nur die Werte in der vorgegebenen Reihenfolge, für die es eine Beschriftung gibt
            fun choices(key: String, order: List<String>): List<Choice> {
                // Keeps the fixed order and drops ids that have no label. If the engine labels
                // only kalk and unbekannt, the gestein choices are those two in that order, and
                // sandstein is left out.
                val labels = map(key)
                return order.mapNotNull { id -> labels[id]?.let { Choice(id, it, null) } }
            }

            RockLabels(
                choices("gestein", listOf("kalk", "sandstein", "unbekannt")),
                choices("besonnung", listOf("sonnig", "halbschattig", "schattig")),
                map("zustand"),
            )
        }

        // Diary choice ids are read with get and toString, so a numeric id such as 3 becomes the
        // string "3".
        val diaryLabels = result.getJSONObject("diary").let { json ->
            fun choices(key: String): List<Choice> {
                val values = json.getJSONArray(key)
                return List(values.length()) { i -> values.getJSONObject(i).let { choice ->
                    Choice(choice.get("id").toString(), choice.getString("label"), null)
                } }
            }

            DiaryLabels(choices("verdicts"), choices("intensity"))
        }

        return Labels(sports, ratings, heatLabels, heatAdvice, factor, nutritionLabels, settingsLabels, diaryLabels, rockLabels)
    }

    /**
     * Reads the nutrition label section: five choice lists of one shape (id, label, optional
     * note), the sources with label, url and detail, and a note on the sources. Every list is
     * required.
     */
    private fun nutritionLabelsFrom(nutrition: JSONObject): NutritionLabels {
        fun choices(key: String): List<Choice> {
            val values = nutrition.getJSONArray(key)
            return List(values.length()) { i -> values.getJSONObject(i).let { choice ->
                Choice(choice.getString("id"), choice.getString("label"), choice.optStringOrNull("note"))
            } }
        }

        val sources = nutrition.getJSONArray("sources")
        return NutritionLabels(
            choices("intensity"),
            choices("sweat"),
            choices("diet"),
            choices("allergen"),
            choices("goal"),
            List(sources.length()) { i -> sources.getJSONObject(i).let { source ->
                NutritionSource(source.getString("label"), source.getString("url"), source.getString("detail"))
            } },
            nutrition.getString("sourcesNote"),
        )
    }

    /**
     * Setting null removes the key. Reading gives null when the key is missing, the text is not a
     * JSON object, or building AlertSettings throws. Missing fields take the same defaults that
     * describeSettings applies.
     */
    var alerts: AlertSettings?
        set(value) = putJson("alerts", value?.toJson())
        get() = json("alerts")?.let { obj ->
            runCatching {
                AlertSettings(
                    enabled = obj.optBoolean("enabled", true),
                    heatThreshold = obj.optString("heatThreshold", "orange"),
                    scoreThreshold = obj.optInt("scoreThreshold", 50),
                    suggestDuration = obj.optBoolean("suggestDuration", true),
                    lookaheadHours = obj.optInt("lookaheadHours", 6),
                )
            }.getOrNull()
        }

    /**
     * Null on write removes the key. On read, a missing, unparsable or rejected entry gives null,
     * because fromJson runs inside runCatching.
     */
    var athlete: AthleteProfile?
        set(value) = putJson("athlete", value?.toJson())
        get() = json("athlete")?.let { obj -> runCatching { AthleteProfile.fromJson(obj) }.getOrNull() }

    /**
     * Zero and negative values read as null, so a missing key (default 0) and a stored 0 look the
     * same. Null on write removes the key.
     */
    var baseMinutes: Int?
        get() = (core as SharedPreferences).getInt("baseMinutes", 0).takeIf { it > 0 }
        set(value) {
            val editor = (core as SharedPreferences).edit()
            if (value == null) {
                editor.remove("baseMinutes")
            } else {
                editor.putInt("baseMinutes", value)
            }
            editor.apply()
        }

    /**
     * The setter copies the list into an ArrayList for setDiary. The getter returns an empty list
     * when the key is missing or its text is not a JSON array; exceptions inside listFromJson are
     * not caught here.
     */
    var diary: List<DiaryEntry>
        set(value) = setDiary(ArrayList(value))
        get() {
            val raw = (core as SharedPreferences).getString("diary", null)
            val array = raw?.let {
                try {
                    JSONArray(it)
                } catch (e: JSONException) {
                    null
                }
            }
            return if (array != null) DiaryEntry.listFromJson(array) else emptyList()
        }

    /**
     * Replaces the whole stored diary. An empty list is stored as an empty JSON array rather than
     * removing the key.
     */
    fun setDiary(list: ArrayList<DiaryEntry>) {
        val editor = (core as SharedPreferences).edit()
        editor.putString("diary", JSONArray(list.map(DiaryEntry::toJson)).toString()).apply()
    }

    /**
     * Same storage pattern as diary: missing or unparsable text reads as an empty list, and a
     * write replaces the whole list.
     */
    var feedback: List<FeedbackEntry>
        get() {
            val raw = (core as SharedPreferences).getString("feedback", null)
            val array = raw?.let {
                try {
                    JSONArray(it)
                } catch (e: JSONException) {
                    null
                }
            }
            return if (array != null) FeedbackEntry.listFromJson(array) else emptyList()
        }
        set(value) {
            val editor = (core as SharedPreferences).edit()
            editor.putString("feedback", JSONArray(value.map(FeedbackEntry::toJson)).toString()).apply()
        }

/* Copy of androidx compose ui-text DefaultImpl.getFontLoadState; the library serves it.
    /**
     * EmojiCompat must already be initialized, or get() throws. If loading has already succeeded,
     * a constant true is returned. Otherwise the state turns true only on successful init and
     * stays false on failure.
     */
    fun getFontLoadState(): State<Boolean> {
        val compat = EmojiCompat.get()
        if (compat.loadState == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            return ImmutableBool(true)
        }
        val state = mutableStateOf(false)
        val initCallback = object : EmojiCompat.InitCallback() {
            override fun onInitialized() {
                state.value = true
            }
        }
        compat.registerInitCallback(initCallback)
        return state
    }
*/

    var heatProfiles: Map<String, HeatProfile>
        get() {
            // Each entry is parsed on its own inside runCatching, so a broken profile is skipped
            // while the others are kept. A missing or unparsable stored object gives an empty map.
            val obj = json("heatProfiles") ?: return emptyMap()
            return obj.keys().asSequence()
                .mapNotNull { key -> runCatching { key to HeatProfile.fromJson(obj.getJSONObject(key)) }.getOrNull() }
                .toMap()
        }
        set(value) {
            // The setter always rewrites the whole map. An empty map is stored as an empty JSON
            // object, not removed.
            val obj = JSONObject()
            for ((key, profile) in value) {
                obj.put(key, profile.toJson())
            }
            (core as SharedPreferences).edit().putString("heatProfiles", obj.toString()).apply()
        }

    val languageMode: LanguageMode
        get() {
            val key = (core as SharedPreferences).getString("lang", null)
            // Matches the stored lang text against each mode's key. Modes with a null key never
            // match, so a missing or unknown value falls back to SYSTEM.
            return LanguageMode.entries.firstOrNull { it.key != null && it.key == key } ?: LanguageMode.SYSTEM
        }

    /**
     * Defaults to true when nothing is stored.
     */
    val metric: Boolean
        get() = (core as SharedPreferences).getBoolean("metric", true)

    /**
     * Never null: a missing entry, or text that fails with JSONException, gives default
     * NutritionSettings. Only JSONException is caught, so other exceptions from fromJson
     * propagate.
     */
    val nutrition: NutritionSettings
        get() {
            val raw = (core as SharedPreferences).getString("nutrition", null)
            if (raw != null) {
                val parsed: NutritionSettings? = try {
                    NutritionSettings.fromJson(JSONObject(raw))
                } catch (e: JSONException) {
                    null
                }
                if (parsed != null) return parsed
            }
            return NutritionSettings()
        }

    /**
     * Null when nothing is stored or the text fails to parse. Only JSONException is caught.
     */
    val place: Place?
        get() {
            val raw = (core as SharedPreferences).getString("place", null) ?: return null
            return try {
                Place.fromJson(JSONObject(raw))
            } catch (e: JSONException) {
                null
            }
        }

    /**
     * A stored session counts only if it has a startIso; without one, or when the text is not
     * JSON, the result is null. The route object is kept as JSON text, which request parses again.
     */
    val plannedSession: PlannedSession?
        get() {
            val raw = (core as SharedPreferences).getString("plannedSession", null) ?: return null
            try {
                val obj = JSONObject(raw)
                val startIso = obj.optStringOrNull("startIso")
                if (startIso != null) {
                    return PlannedSession(startIso, obj.optStringOrNull("note"), obj.optJSONObject("route")?.toString())
                }
            } catch (e: JSONException) {
            }
            return null
        }

    /**
     * Read-only. A missing or unparsable entry gives null, and missing fields fall back to
     * "unbekannt" and "halbschattig", the same defaults describeConditions uses.
     */
    val rock: RockSettings?
        get() = json("rock")?.let { obj ->
            RockSettings(
                obj.optString("gestein", "unbekannt"),
                obj.optString("besonnung", "halbschattig"),
            )
        }

    /**
     * Defaults to 75 minutes. Only the read is clamped to 15..480; the setter stores the raw
     * value, so storing 600 reads back as 480 and storing 5 reads back as 15.
     */
    var sessionMinutes: Int
        get() = (core as SharedPreferences).getInt("sessionMinutes", 75).coerceIn(15, 480)
        set(value) {
            (core as SharedPreferences).edit().putInt("sessionMinutes", value).apply()
        }

    /**
     * Defaults to "laufen" when no sport is stored.
     */
    val sport: String
        get() = (core as SharedPreferences).getString("sport", null) ?: "laufen"

    /**
     * Same pattern as athlete: null removes the key, and a missing, unparsable or rejected entry
     * reads as null.
     */
    var timeProfiles: TimeProfileSet?
        set(value) = putJson("timeProfiles", value?.toJson())
        get() = json("timeProfiles")?.let { obj -> runCatching { TimeProfileSet.fromJson(obj) }.getOrNull() }

/* Copies of androidx.core SoftwareKeyboardControllerCompat and androidx.profileinstaller ProfileInstallReceiver; the libraries serve them.
    fun hide() {
        // A null core makes this a no-op; a non-View core throws ClassCastException.
        val view = core as View? ?: return
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun show() {
        val view = core as View? ?: return
        // A view that is not a text editor uses whatever currently holds focus in its window. An
        // editor, or a view in edit mode, is focused itself. The content root is the fallback.
        var target: View? = if (!view.isInEditMode && !view.onCheckIsTextEditor()) {
            view.rootView.findFocus()
        } else {
            view.requestFocus()
            view
        }
        if (target == null) {
            target = view.rootView.findViewById(android.R.id.content)
        }
        // The keyboard is requested only while the target's window has focus. The request is
        // posted so it runs after the current focus change on the UI thread.
        if (target != null && target.hasWindowFocus()) {
            val focused: View = target
            focused.post {
                (focused.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .showSoftInput(focused, 0)
            }
        }
    }

    override fun onDiagnosticReceived() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun onResultReceived(code: Int, data: Any?) {
        // Codes without a name, 9 among them, log an empty message.
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Codes 6, 7 and 8 are logged as errors with data as the cause, so data must be a
        // Throwable or null there.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message)
        } else {
            Log.e("ProfileInstaller", message, data as Throwable?)
        }
        (core as ProfileInstallReceiver).setResultCode(code)
    }
*/

    companion object {
        /**
         * Builds the request shared by assess, calendar and export. The settings object always
         * carries sessionMinutes; with ScoreSettings it also carries heat profile, athlete and
         * time profiles.
         */
        @JvmStatic
        fun request(
            place: Place,
            sport: String,
            forecast: JSONObject,
            air: JSONObject?,
            sessionMinutes: Int,
            session: PlannedSession?,
            settings: ScoreSettings?,
            conditions: Conditions?,
        ): JSONObject {
            val request = JSONObject()
                .put("forecast", forecast)
                .put("air", air ?: JSONObject.NULL)
                .put("place", place.toJson())
                .put("sport", sport)
                .put(
                    "settings",
                    if (settings != null) {
                        JSONObject()
                            .put("sessionMinutes", sessionMinutes)
                            .put("heatProfile", settings.heatProfile.toJson())
                            .put("athlete", settings.athlete.toJson())
                            .put("timeProfiles", settings.timeProfiles.toJson())
                    } else {
                        JSONObject().put("sessionMinutes", sessionMinutes)
                    },
                )
            // Water temperature and raw rock data are added only when the conditions hold them.
            // Otherwise the key is left out instead of being sent as null.
            conditions?.waterTempC?.let { request.put("waterTempC", it.toDouble()) }
            conditions?.rockJson?.let { request.put("rock", it) }
            if (session != null) {
                // The session's durationMin is the sessionMinutes argument, not a value from the
                // session. The route is held as JSON text and parsed back into an object here, so
                // invalid text throws JSONException.
                request.put(
                    "session",
                    JSONObject()
                        .put("startIso", session.startIso)
                        .put("durationMin", sessionMinutes)
                        .put("note", session.note ?: JSONObject.NULL)
                        .put("route", session.route?.let { JSONObject(it) } ?: JSONObject.NULL),
                )
            }
            return request
        }

        /**
         * Builds the request shared by outlineRoute, assessRoute and routeMap. File and road input
         * are held as JSON text and parsed back into objects. Absent parts, speed, distance and
         * ascent are sent as JSON null so every key is present.
         */
        @JvmStatic
        fun routeRequest(place: Place, sport: String, input: RouteInput, speedKmh: Double?): JSONObject {
            val inputJson = JSONObject()
                .put("file", input.file?.let { JSONObject(it) } ?: JSONObject.NULL)
                .put("road", input.road?.let { JSONObject(it) } ?: JSONObject.NULL)
                .put("waypoints", JSONArray(input.waypoints.map { JSONObject().put("name", it.name).put("lat", it.lat).put("lon", it.lon) }))
                .put("distanceKm", input.distanceKm ?: JSONObject.NULL)
                .put("ascentM", input.ascentM ?: JSONObject.NULL)
            return JSONObject()
                .put("place", place.toJson())
                .put("sport", sport)
                .put("input", inputJson)
                .put("speedKmh", speedKmh ?: JSONObject.NULL)
        }

        /**
         * Parses the outline part of a route reply. The route name may be absent, a missing
         * ascentM becomes 0, straightLineKm is null when absent, and each fetch entry must give a
         * key and a position.
         */
        @JvmStatic
        fun outlineFrom(result: JSONObject): RouteOutline {
            val route = result.getJSONObject("route")
            val fetch = result.getJSONArray("fetch")
            return RouteOutline(
                route.optStringOrNull("name"),
                route.getDouble("distanceKm"),
                route.optInt("ascentM"),
                route.getString("source"),
                result.getDouble("speedKmh"),
                result.getInt("durationMin"),
                if (result.isNull("straightLineKm")) null else result.getDouble("straightLineKm"),
                List(fetch.length()) { i -> fetch.getJSONObject(i).let { f ->
                    RouteFetch(f.getString("key"), f.getDouble("lat"), f.getDouble("lon"))
                } },
            )
        }

        /**
         * Returns null for a missing window. The average score is rounded half up, so 71.5 gives
         * 72 and 71.4 gives 71. Missing times give an empty list and a missing nighttime flag
         * gives false.
         */
        @JvmStatic
        fun windowFrom(window: JSONObject?): TrainingWindow? {
            if (window == null) return null
            val times = window.optJSONArray("times") ?: JSONArray()
            return TrainingWindow(
                window.getString("startIso"),
                window.getString("endIso"),
                Math.round(window.getDouble("avgScore")).toInt(),
                List(times.length(), times::getString),
                window.optBoolean("nighttime"),
            )
        }
    }
}
