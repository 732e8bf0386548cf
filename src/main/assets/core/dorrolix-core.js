// DorrolixCore: the app's scoring core. Classic script for QuickJS: no modules, Intl, console or timers.
// Numbers in replies are metric; texts follow locale.lang (de, else en) and locale.units.
var METHODS = {};

// ---------- locale, numbers, time ----------
function lang(locale) { return locale && locale.lang === 'de' ? 'de' : 'en'; }
function txt(locale, de, en) { return lang(locale) === 'de' ? de : en; }
function tr(locale, pair) { return lang(locale) === 'de' ? pair[0] : pair[1]; }
function imperial(locale) { return !!locale && locale.units === 'imperial'; }
function fmtNum(locale, v, d) { var s = (+v).toFixed(d || 0); return lang(locale) === 'de' ? s.replace('.', ',') : s; }
function fmtTemp(locale, c, d) { return imperial(locale) ? fmtNum(locale, c * 9 / 5 + 32, d) + ' °F' : fmtNum(locale, c, d) + ' °C'; }
function fmtDist(locale, km) { return imperial(locale) ? fmtNum(locale, km / 1.609344, 1) + ' mi' : fmtNum(locale, km, 1) + ' km'; }
function fmtElev(locale, m) { return imperial(locale) ? fmtNum(locale, m / 0.3048, 0) + ' ft' : fmtNum(locale, m, 0) + ' m'; }
function fmtSpeed(locale, kmh) { return imperial(locale) ? fmtNum(locale, kmh / 1.609344, 0) + ' mph' : fmtNum(locale, kmh, 0) + ' km/h'; }
function fmtVol(locale, ml) {
  if (imperial(locale)) return fmtNum(locale, ml / 29.5735, 0) + ' fl oz';
  return ml >= 1000 ? fmtNum(locale, ml / 1000, 1) + ' l' : fmtNum(locale, ml, 0) + ' ml';
}
function r1(x) { return Math.round(x * 10) / 10; }
function r2(x) { return Math.round(x * 100) / 100; }
function r5(x) { return Math.round(x * 1e5) / 1e5; }
function clamp(x, a, b) { return Math.min(b, Math.max(a, x)); }
function numOr(v, d) { return typeof v === 'number' && isFinite(v) ? v : d; }
function isoMs(iso) {
  var s = String(iso);
  return Date.UTC(+s.slice(0, 4), +s.slice(5, 7) - 1, +s.slice(8, 10), +s.slice(11, 13) || 0, +s.slice(14, 16) || 0);
}
function msIso(ms) { return new Date(ms).toISOString().slice(0, 16); }
function addMin(iso, min) { return msIso(isoMs(iso) + min * 60000); }
function clock(iso) { return String(iso).slice(11, 16); }
function weekday(iso) { var d = new Date(isoMs(String(iso).slice(0, 10))).getUTCDay(); return d === 0 ? 7 : d; } // ISO 1 = Monday

// ---------- static tables ----------
var SPORTS = [
  { id: 'laufen', n: ['Laufen', 'Running'], speedKmh: 10, distanceKm: 10, airKmh: 10, preset: 'standard', coldC: 0, heatW: 1, windW: 1 },
  { id: 'rennrad', n: ['Rennrad', 'Road cycling'], speedKmh: 25, distanceKm: 40, airKmh: 25, preset: 'fahrtwind', coldC: 5, heatW: 0.9, windW: 1.5 },
  { id: 'wandern', n: ['Wandern', 'Hiking'], speedKmh: 4.5, distanceKm: 12, airKmh: 4, preset: 'standard', coldC: -5, heatW: 0.8, windW: 0.8 },
  { id: 'schwimmen', n: ['Freiwasserschwimmen', 'Open-water swimming'], speedKmh: 3, distanceKm: 1.5, airKmh: 0, preset: 'standard', coldC: 10, heatW: 0.5, windW: 1, water: true },
  { id: 'klettern', n: ['Klettern', 'Climbing'], speedKmh: 2, distanceKm: 2, airKmh: 0, preset: 'standard', coldC: 5, heatW: 0.7, windW: 1, rock: true },
  { id: 'skitour', n: ['Skitour', 'Ski touring'], speedKmh: 3, distanceKm: 10, airKmh: 5, preset: 'standard', coldC: -15, heatW: 1, windW: 1, avalanche: true, snowOk: true }
];
function sportById(id) {
  for (var i = 0; i < SPORTS.length; i++) if (SPORTS[i].id === id) return SPORTS[i];
  return SPORTS[0];
}
var PRESETS = [
  { id: 'standard', t: [20, 24, 27, 30], comfort: 15, sens: 1, n: ['Standard', 'Standard'],
    d: ['Ausgewogene Schwellen für trainierte Freizeitsportler.', 'Balanced thresholds for trained recreational athletes.'] },
  { id: 'empfindlich', t: [18, 22, 25, 28], comfort: 13, sens: 1.2, n: ['Hitzeempfindlich', 'Heat-sensitive'],
    d: ['Frühere Warnungen, z. B. für Einsteiger oder Ältere.', 'Earlier warnings, e.g. for beginners or older athletes.'] },
  { id: 'akklimatisiert', t: [23, 26, 29, 32], comfort: 18, sens: 0.8, n: ['Hitzeangepasst', 'Heat-acclimatised'],
    d: ['Nach 10–14 Tagen Training in der Hitze.', 'After 10–14 days of training in the heat.'] },
  { id: 'fahrtwind', t: [21.5, 25.5, 28.5, 31], comfort: 16, sens: 0.9, n: ['Radfahren', 'Cycling'],
    d: ['Etwas höhere Schwellen dank Kühlung durch Fahrtwind.', 'Slightly higher thresholds thanks to cooling airflow.'] }
];
function presetProfile(id) {
  var p = PRESETS[0];
  for (var i = 0; i < PRESETS.length; i++) if (PRESETS[i].id === id) p = PRESETS[i];
  return { preset: p.id, thresholds: { gelb: p.t[0], orange: p.t[1], rot: p.t[2], schwarz: p.t[3] }, comfortWbgt: p.comfort, heatSensitivity: p.sens };
}
var HEAT = ['gruen', 'gelb', 'orange', 'rot', 'schwarz'];
var HEAT_TXT = {
  gruen: [['Grün', 'Kein Hitzestress – normal trainieren.'], ['Green', 'No heat stress – train as usual.']],
  gelb: [['Gelb', 'Mehr trinken, Tempo nach Gefühl.'], ['Yellow', 'Drink more and pace by feel.']],
  orange: [['Orange', 'Intensität senken, Pausen im Schatten, regelmäßig trinken.'], ['Orange', 'Lower the intensity, rest in the shade, drink regularly.']],
  rot: [['Rot', 'Nur kurz und locker, Kühlung einplanen.'], ['Red', 'Only short and easy, plan for cooling.']],
  schwarz: [['Schwarz', 'Kein Training im Freien – Hitzschlaggefahr.'], ['Black', 'No outdoor training – risk of heat stroke.']]
};
function heatTxt(locale, k) { return HEAT_TXT[k][lang(locale) === 'de' ? 0 : 1]; }
var RATINGS = { ideal: ['Ideal', 'Ideal'], gut: ['Gut', 'Good'], vorsicht: ['Vorsicht', 'Caution'], meiden: ['Meiden', 'Avoid'] };
var FACTORS = {
  hitze: ['Hitze', 'Heat'], kaelte: ['Kälte', 'Cold'], wind: ['Wind', 'Wind'], boeen: ['Böen', 'Gusts'], regen: ['Regen', 'Rain'],
  gewitter: ['Gewitterneigung', 'Thunderstorm risk'], schnee: ['Schnee', 'Snow'], luft: ['Luftqualität', 'Air quality'], uv: ['UV-Strahlung', 'UV radiation'],
  dunkel: ['Dunkelheit', 'Darkness'], wasser: ['Wassertemperatur', 'Water temperature'], fels: ['Felszustand', 'Rock condition']
};
var STOPS = {
  gewitter: ['Gewitter', 'Thunderstorm'], orkanboeen: ['Orkanböen', 'Hurricane-force gusts'], sturm: ['Sturm', 'Gale'],
  starkregen: ['Starkregen', 'Heavy rain'], konvektion: ['Starke Gewitterneigung', 'Strong convection'],
  'gefrierender-regen': ['Gefrierender Regen', 'Freezing rain'], 'kaelte-extrem': ['Extreme Kälte', 'Extreme cold'],
  'hitze-schwarz': ['Hitzestufe Schwarz', 'Heat level black']
};
var ELIG = {
  keine: ['Frei', 'Open'], dunkel: ['Dunkelheit', 'Darkness'], stopp: ['Abbruchgrund', 'Hard stop'],
  zeitfenster: ['Außerhalb der Zeitblöcke', 'Outside time blocks'], wochentag: ['Anderer Wochentag', 'Other weekday'],
  fels: ['Sandstein gesperrt', 'Sandstone closed']
};
var BLOCKS = [
  { id: 'frueh', from: 5, to: 8, n: ['Früh', 'Early'] }, { id: 'vormittag', from: 8, to: 12, n: ['Vormittag', 'Morning'] },
  { id: 'mittag', from: 12, to: 14, n: ['Mittag', 'Midday'] }, { id: 'nachmittag', from: 14, to: 18, n: ['Nachmittag', 'Afternoon'] },
  { id: 'abend', from: 18, to: 22, n: ['Abend', 'Evening'] }, { id: 'nacht', from: 22, to: 5, n: ['Nacht', 'Night'] }
];
function blockOf(hour) {
  for (var i = 0; i < 5; i++) if (hour >= BLOCKS[i].from && hour < BLOCKS[i].to) return BLOCKS[i].id;
  return 'nacht';
}
var WEEKDAYS = [['Montag', 'Mo', 'Monday', 'Mon'], ['Dienstag', 'Di', 'Tuesday', 'Tue'], ['Mittwoch', 'Mi', 'Wednesday', 'Wed'],
  ['Donnerstag', 'Do', 'Thursday', 'Thu'], ['Freitag', 'Fr', 'Friday', 'Fri'], ['Samstag', 'Sa', 'Saturday', 'Sat'], ['Sonntag', 'So', 'Sunday', 'Sun']];
var LIMITS = {
  heat: { thresholdMin: 10, thresholdMax: 40, comfortMin: 5, comfortMax: 30, sensitivityMin: 0.5, sensitivityMax: 2 },
  athlete: { massMin: 30, massMax: 200, heightMin: 120, heightMax: 230, ageMin: 10, ageMax: 100, bodyFatMin: 3, bodyFatMax: 60 },
  maxShift: 3, alert: { scoreMin: 10, scoreMax: 90, lookaheadMax: 24 }
};
var ALERT_DEFAULTS = { enabled: true, heatThreshold: 'orange', scoreThreshold: 50, suggestDuration: true, lookaheadHours: 6 };
var ROCK_STATE = { trocken: ['Trocken', 'Dry'], abtrocknend: ['Abtrocknend', 'Drying'], feucht: ['Feucht', 'Damp'], nass: ['Nass', 'Wet'] };
var WATER_LEVEL = { gefaehrlich_kalt: ['Gefährlich kalt', 'Dangerously cold'], kalt: ['Kalt', 'Cold'], frisch: ['Frisch', 'Fresh'], angenehm: ['Angenehm', 'Pleasant'], warm: ['Warm', 'Warm'] };
function mapTr(locale, obj) { var o = {}; for (var k in obj) o[k] = tr(locale, obj[k]); return o; }
function dayWord(locale, dateIso, todayIso) {
  var d = Math.round((isoMs(dateIso) - isoMs(todayIso.slice(0, 10))) / 864e5);
  if (d === 0) return txt(locale, 'heute', 'today');
  if (d === 1) return txt(locale, 'morgen', 'tomorrow');
  return WEEKDAYS[weekday(dateIso) - 1][lang(locale) === 'de' ? 0 : 2];
}

// ---------- settings ----------
function clampProfile(p, sportId) {
  var d = presetProfile(sportById(sportId).preset), L = LIMITS.heat;
  if (!p || typeof p !== 'object') return d;
  var t = p.thresholds || {}, out = {}, prev = L.thresholdMin;
  HEAT.slice(1).forEach(function (k) { prev = out[k] = clamp(numOr(t[k], d.thresholds[k]), prev, L.thresholdMax); });
  return {
    preset: typeof p.preset === 'string' && p.preset ? p.preset : 'custom', thresholds: out,
    comfortWbgt: Math.min(out.gelb, clamp(numOr(p.comfortWbgt, d.comfortWbgt), L.comfortMin, L.comfortMax)),
    heatSensitivity: clamp(numOr(p.heatSensitivity, d.heatSensitivity), L.sensitivityMin, L.sensitivityMax)
  };
}
function clampAthlete(a) {
  var L = LIMITS.athlete; a = a || {};
  return {
    enabled: a.enabled === true, massKg: clamp(numOr(a.massKg, 70), L.massMin, L.massMax),
    heightCm: clamp(numOr(a.heightCm, 175), L.heightMin, L.heightMax),
    ageYears: Math.round(clamp(numOr(a.ageYears, 35), L.ageMin, L.ageMax)),
    sex: a.sex === 'female' || a.sex === 'male' ? a.sex : 'unspecified',
    bodyFatPct: typeof a.bodyFatPct === 'number' ? clamp(a.bodyFatPct, L.bodyFatMin, L.bodyFatMax) : null,
    heatDaysPerWeek: Math.round(clamp(numOr(a.heatDaysPerWeek, 0), 0, 7))
  };
}
// Comfort shift in K (positive = tolerates more heat). Mosteller body surface area; plain linear parts.
function athleteEffect(a, locale) {
  var bsa = Math.sqrt(a.heightCm * a.massKg / 3600), parts = [], sum = 0;
  function part(de, en, dk, nde, nen) { dk = r2(dk); sum += dk; parts.push({ label: txt(locale, de, en), deltaK: dk, note: txt(locale, nde, nen) }); }
  if (a.enabled) {
    var ratio = bsa / a.massKg / (Math.sqrt(175 * 70 / 3600) / 70);
    part('Körperbau', 'Build', (ratio - 1) * 4, 'Oberfläche ' + fmtNum(locale, bsa, 2) + ' m² je Masse, Bezug 70 kg / 175 cm',
      'Surface ' + fmtNum(locale, bsa, 2) + ' m² per mass, reference 70 kg / 175 cm');
    if (a.bodyFatPct !== null) {
      var ref = a.sex === 'male' ? 15 : a.sex === 'female' ? 25 : 20;
      part('Körperfett', 'Body fat', -(a.bodyFatPct - ref) * 0.05, '0,5 K je 10 % über/unter ' + ref + ' %', '0.5 K per 10 % above/below ' + ref + ' %');
    }
    if (a.ageYears > 40) part('Alter', 'Age', -(a.ageYears - 40) * 0.02, 'Schwitzen lässt ab 40 nach', 'Sweating declines after 40');
    part('Hitzetraining', 'Heat training', a.heatDaysPerWeek * 0.25, a.heatDaysPerWeek + ' Tage/Woche in der Hitze', a.heatDaysPerWeek + ' days/week in the heat');
  }
  return { comfortDeltaK: r2(clamp(sum, -LIMITS.maxShift, LIMITS.maxShift)), parts: parts, bsaM2: r2(bsa) };
}
function defaultTimeProfiles(locale) {
  return { profiles: [
    { id: 'standard', name: txt(locale, 'Jederzeit', 'Any time'), times: { enabled: false, blocks: ['frueh', 'vormittag', 'mittag', 'nachmittag', 'abend'] }, weekdays: [1, 2, 3, 4, 5, 6, 7], sports: [] },
    { id: 'werktags', name: txt(locale, 'Werktags vor/nach der Arbeit', 'Workdays before/after work'), times: { enabled: true, blocks: ['frueh', 'abend'] }, weekdays: [1, 2, 3, 4, 5], sports: [] }
  ], fallbackId: 'standard' };
}
function cleanTimeProfiles(set, locale) {
  if (!set || !Array.isArray(set.profiles) || !set.profiles.length) return defaultTimeProfiles(locale);
  var ids = BLOCKS.map(function (b) { return b.id; });
  var profiles = set.profiles.slice(0, 8).map(function (p, i) {
    var t = p.times || {};
    return {
      id: String(p.id || 'p' + i), name: String(p.name || p.id || 'p' + i),
      times: { enabled: !!t.enabled, blocks: (t.blocks || []).filter(function (b) { return ids.indexOf(b) >= 0; }) },
      weekdays: (p.weekdays || []).filter(function (w) { return w >= 1 && w <= 7 && w % 1 === 0; }),
      sports: (p.sports || []).filter(function (s) { return sportById(s).id === s; })
    };
  });
  var fb = profiles.some(function (p) { return p.id === set.fallbackId; }) ? set.fallbackId : profiles[0].id;
  return { profiles: profiles, fallbackId: fb };
}
// The sport's own profile for that weekday, else the fallback profile.
function activeProfile(set, sportId, dateIso) {
  var wd = dateIso ? weekday(dateIso) : 0, i, p;
  for (i = 0; i < set.profiles.length; i++) {
    p = set.profiles[i];
    if (p.sports.indexOf(sportId) >= 0 && (!wd || p.weekdays.indexOf(wd) >= 0)) return p;
  }
  for (i = 0; i < set.profiles.length; i++) if (set.profiles[i].id === set.fallbackId) return set.profiles[i];
  return set.profiles[0];
}
function cleanAlerts(a) {
  a = a || {}; var D = ALERT_DEFAULTS, L = LIMITS.alert;
  return {
    enabled: typeof a.enabled === 'boolean' ? a.enabled : D.enabled,
    heatThreshold: HEAT.indexOf(a.heatThreshold) > 0 ? a.heatThreshold : D.heatThreshold,
    scoreThreshold: Math.round(clamp(numOr(a.scoreThreshold, D.scoreThreshold), L.scoreMin, L.scoreMax)),
    suggestDuration: typeof a.suggestDuration === 'boolean' ? a.suggestDuration : D.suggestDuration,
    lookaheadHours: Math.round(clamp(numOr(a.lookaheadHours, D.lookaheadHours), 1, L.lookaheadMax))
  };
}

// ---------- hour scoring ----------
function makeCtx(o) {
  o = o || {}; var s = o.settings || {}, sp = sportById(o.sport), air = {};
  ((o.air && o.air.hours) || []).forEach(function (h) { air[String(h.time).slice(0, 13)] = h; });
  return {
    sport: sp, profile: clampProfile(o.heatProfile || s.heatProfile, sp.id),
    shift: athleteEffect(clampAthlete(o.athlete || s.athlete), null).comfortDeltaK,
    air: air, waterTempC: o.waterTempC, rock: o.rock
  };
}
function heatLevel(w, th) { var k = 'gruen'; HEAT.slice(1).forEach(function (x) { if (w >= th[x]) k = x; }); return k; }
function ratingOf(score) { return score >= 80 ? 'ideal' : score >= 60 ? 'gut' : score >= 40 ? 'vorsicht' : 'meiden'; }
// Piecewise linear through (xs[i], ys[i]); 0 below xs[0], last slope continued above.
function interp(x, xs, ys) {
  if (x <= xs[0]) return 0;
  for (var i = 1; i < xs.length; i++) {
    if (x <= xs[i]) return xs[i] > xs[i - 1] ? ys[i - 1] + (ys[i] - ys[i - 1]) * (x - xs[i - 1]) / (xs[i] - xs[i - 1]) : ys[i];
  }
  var n = xs.length - 1, sl = xs[n] > xs[n - 1] ? (ys[n] - ys[n - 1]) / (xs[n] - xs[n - 1]) : 8;
  return ys[n] + sl * (x - xs[n]);
}
function scoreHour(h, ctx, locale) {
  var sp = ctx.sport, pr = ctx.profile, th = pr.thresholds;
  var T = numOr(h.tempC, 15), rh = clamp(numOr(h.humidityPct, 50), 0, 100), w = Math.max(0, numOr(h.windKmh, 0));
  var g = Math.max(w, numOr(h.gustKmh, w)), sr = Math.max(0, numOr(h.radiationWm2, 0)) / 1000, ws = w / 3.6;
  var p = Math.max(0, numOr(h.precipMm, 0)), code = numOr(h.weatherCode, 0), cape = numOr(h.capeJkg, 0);
  var snowCm = Math.max(0, numOr(h.snowfallCm, 0)), day = h.isDay == null ? sr > 0 : !!h.isDay;
  // WBGT estimate after Ono & Tonouchi (2014, Japan Ministry of the Environment): Ta °C, RH %, SR kW/m², wind m/s
  var wbgt = r1(0.735 * T + 0.0374 * rh + 0.00292 * T * rh + 7.619 * sr - 4.557 * sr * sr - 0.0572 * ws - 4.064);
  var eff = r1(wbgt - ctx.shift), heat = heatLevel(eff, th), reasons = [], stops = [], other = 0, hp;
  function pen(f, v, detail) {
    v = r1(v); if (v < 0.5) return;
    if (f !== 'hitze') other += v;
    reasons.push({ label: tr(locale, FACTORS[f]) + ' (' + detail + ')', penalty: v, factor: f });
  }
  function stop(id, on) { if (on) stops.push(id); }
  hp = interp(eff, [pr.comfortWbgt, th.gelb, th.orange, th.rot, th.schwarz], [0, 10, 25, 45, 70]) * pr.heatSensitivity * sp.heatW;
  pen('hitze', hp, 'WBGT ' + fmtTemp(locale, eff, 1));
  hp = r1(hp) < 0.5 ? 0 : r1(hp);
  // Wind chill: Environment Canada / US NWS formula (2001), wind plus the sport's own airspeed
  var v = w + sp.airKmh, vp = Math.pow(Math.max(v, 0.1), 0.16);
  var chill = r1(T <= 10 && v > 4.8 ? 13.12 + 0.6215 * T - 11.37 * vp + 0.3965 * T * vp : T);
  // Frostbite times and risk bands of Environment Canada's wind chill chart
  var frost = chill <= -55 ? 2 : chill <= -48 ? 5 : chill <= -40 ? 10 : chill <= -28 ? 30 : null;
  var coldLevel = chill > -10 ? 'unkritisch' : chill > -28 ? 'maessig' : chill > -40 ? 'hoch' : chill > -55 ? 'sehr_hoch' : 'extrem';
  var coldPen = r1(Math.min(45, Math.max(0, sp.coldC - chill) * 1.5));
  pen('kaelte', coldPen, txt(locale, 'gefühlt ', 'feels like ') + fmtTemp(locale, chill, 0));
  pen('wind', Math.min(30, Math.max(0, w - 20) * 0.8 * sp.windW), fmtSpeed(locale, w));
  pen('boeen', Math.min(20, Math.max(0, g - 45) * 0.4 * sp.windW), fmtSpeed(locale, g));
  if (p >= 0.1) pen('regen', Math.min(30, 4 + p * 6), fmtNum(locale, imperial(locale) ? p / 25.4 : p, imperial(locale) ? 2 : 1) + (imperial(locale) ? ' in/h' : ' mm/h'));
  pen('gewitter', Math.min(25, Math.max(0, cape - 500) / 40), 'CAPE ' + Math.round(cape) + ' J/kg');
  var snow = snowCm >= 3 ? 'stark' : snowCm >= 1 ? 'maessig' : snowCm > 0 ? 'leicht' : null;
  if (snow && !sp.snowOk) pen('schnee', { leicht: 5, maessig: 15, stark: 30 }[snow], imperial(locale) ? fmtNum(locale, snowCm / 2.54, 1) + ' in/h' : fmtNum(locale, snowCm, 1) + ' cm/h');
  var aq = ctx.air[String(h.time).slice(0, 13)];
  if (aq) {
    pen('luft', Math.min(30, Math.max(0, numOr(aq.usAqi, 0) - 50) / 5), 'AQI ' + Math.round(numOr(aq.usAqi, 0)));
    pen('uv', Math.max(0, numOr(aq.uvIndex, 0) - 5) * 2, 'UV ' + fmtNum(locale, numOr(aq.uvIndex, 0), 0));
  }
  if (!day) pen('dunkel', 10, txt(locale, 'nach Sonnenuntergang', 'after sunset'));
  if (sp.water && typeof ctx.waterTempC === 'number') pen('wasser', Math.min(40, Math.max(0, 18 - ctx.waterTempC) * 3), fmtTemp(locale, ctx.waterTempC, 0));
  var rockLock = false;
  if (sp.rock && ctx.rock) {
    pen('fels', Math.min(30, Math.max(0, numOr(ctx.rock.naesseMm, 0) - 0.3) * 5), tr(locale, ROCK_STATE[ctx.rock.zustand] || [ctx.rock.zustand, ctx.rock.zustand]));
    rockLock = ctx.rock.sandsteinSperre === true;
  }
  // Hard stops: WMO codes 95–99 thunderstorm, 56/57/66/67 freezing drizzle/rain; Beaufort 8 mean or 10 gusts = gale,
  // Beaufort 12 gusts = hurricane force; DWD heavy-rain warning 15 mm/h; CAPE ≥ 2000 J/kg; wind chill ≤ −40 °C.
  stop('gewitter', code >= 95);
  stop('orkanboeen', g >= 118);
  stop('sturm', w >= 62 || g >= 89);
  stop('starkregen', p >= 15);
  stop('konvektion', cape >= 2000);
  stop('gefrierender-regen', [56, 57, 66, 67].indexOf(code) >= 0);
  stop('kaelte-extrem', chill <= -40);
  stop('hitze-schwarz', heat === 'schwarz');
  reasons.sort(function (a, b) { return b.penalty - a.penalty; });
  function sc(hw) { var s = Math.round(clamp(100 - other - hp * hw, 0, 100)); return stops.length ? Math.min(s, 10) : s; }
  var score = sc(1);
  return {
    time: String(h.time), score: score, rating: ratingOf(score), heat: heat, wbgt: wbgt, effectiveWbgt: eff,
    tempC: T, windKmh: w, windDirDeg: numOr(h.windDirDeg, 0), isDaylight: day, coldLevel: coldLevel,
    cold: { effectiveChillC: chill, penalty: coldPen, frostbiteMin: frost }, hardStops: stops, snow: { level: snow },
    reasons: reasons, hardScore: sc(1.5), easyScore: sc(0.6), rockLock: rockLock,
    humidityPct: rh, gustKmh: g, precipMm: p, capeJkg: cape, weatherCode: code
  };
}
function forecastIndexAt(forecast, localIso) {
  var hs = (forecast && forecast.hours) || [], k = String(localIso).slice(0, 13);
  for (var i = 0; i < hs.length; i++) if (String(hs[i].time).slice(0, 13) === k) return i;
  return -1;
}
function scoreForecastHour(forecast, index, req, locale) {
  return scoreHour(forecast.hours[index], makeCtx(req), locale);
}

// ---------- day assessment ----------
function eligReason(h, prof) {
  if (h.hardStops.length) return 'stopp';
  if (h.rockLock) return 'fels';
  var blk = blockOf(+h.time.slice(11, 13));
  if (prof.times.enabled) {
    if (prof.weekdays.indexOf(weekday(h.time)) < 0) return 'wochentag';
    if (prof.times.blocks.indexOf(blk) < 0) return 'zeitfenster';
    return h.isDaylight || blk === 'nacht' ? 'keine' : 'dunkel';
  }
  return h.isDaylight ? 'keine' : 'dunkel';
}
// Best run of n consecutive eligible hours starting in [from, to), ranked by the mean of key.
function bestWindow(hours, from, to, n, key, minutes) {
  var best = null, bestVal = -1;
  for (var s = from; s < to && s + n <= hours.length; s++) {
    var sum = 0, ok = true;
    for (var i = s; i < s + n && ok; i++) {
      ok = hours[i].elig === 'keine' && (i === s || isoMs(hours[i].time) - isoMs(hours[i - 1].time) === 36e5);
      sum += hours[i][key];
    }
    if (ok && sum / n > bestVal) { bestVal = sum / n; best = s; }
  }
  if (best === null) return null;
  var part = hours.slice(best, best + n), avg = 0;
  part.forEach(function (h) { avg += h.score / n; });
  return {
    startIso: part[0].time, endIso: addMin(part[0].time, minutes), avgScore: r1(avg),
    times: part.map(function (h) { return h.time; }), nighttime: part.some(function (h) { return !h.isDaylight; })
  };
}
function nowIndex(fc, nowMs) {
  var i = Math.round(numOr(fc.currentIndex, 0));
  if (typeof nowMs === 'number') {
    var j = forecastIndexAt(fc, msIso(nowMs + numOr(fc.utcOffsetSeconds, 0) * 1000));
    if (j >= 0) i = j;
  }
  return clamp(i, 0, fc.hours.length - 1);
}
function windowText(locale, w, today) {
  return dayWord(locale, w.startIso.slice(0, 10), today) + ' ' + clock(w.startIso) + '–' + clock(w.endIso) + ' (Ø ' + Math.round(w.avgScore) + ')';
}
function hourOut(h, full) {
  var o = {}, keys = ['time', 'score', 'rating', 'heat', 'wbgt', 'effectiveWbgt', 'tempC', 'windKmh', 'windDirDeg', 'isDaylight', 'coldLevel', 'cold', 'hardStops', 'snow', 'reasons'];
  if (full) keys = keys.concat(['hardScore', 'easyScore', 'humidityPct', 'gustKmh', 'precipMm', 'capeJkg', 'weatherCode', 'elig']);
  keys.forEach(function (k) { o[k] = h[k]; });
  return o;
}
function assessDayValue(req, locale, full) {
  var fc = req && req.forecast;
  if (!fc || !Array.isArray(fc.hours) || !fc.hours.length) throw new Error(txt(locale, 'Keine Vorhersage erhalten', 'No forecast received'));
  var set = req.settings || {}, minutes = Math.round(clamp(numOr(set.sessionMinutes, 75), 15, 480));
  var ctx = makeCtx({ sport: req.sport, heatProfile: set.heatProfile, athlete: set.athlete, air: req.air, waterTempC: req.waterTempC, rock: req.rock });
  var tps = cleanTimeProfiles(set.timeProfiles, locale), sid = ctx.sport.id, hours = [], days = [], n = Math.ceil(minutes / 60);
  for (var i = nowIndex(fc, req.nowMs); i < fc.hours.length; i++) {
    var h = scoreHour(fc.hours[i], ctx, locale);
    h.elig = eligReason(h, activeProfile(tps, sid, h.time.slice(0, 10)));
    hours.push(h);
  }
  var today = hours[0].time.slice(0, 10), now = hours[0];
  var hard = bestWindow(hours, 0, Math.min(72, hours.length), n, 'hardScore', minutes);
  var easy = bestWindow(hours, 0, Math.min(72, hours.length), n, 'easyScore', minutes);
  hours.forEach(function (h, k) {
    var d = days[days.length - 1];
    if (!d || d.dateIso !== h.time.slice(0, 10)) days.push(d = { dateIso: h.time.slice(0, 10), from: k, to: k, peakHeatIndex: k });
    d.to = k + 1;
    if (h.wbgt > hours[d.peakHeatIndex].wbgt) d.peakHeatIndex = k;
  });
  days.forEach(function (d) {
    var hw = bestWindow(hours, d.from, d.to, n, 'hardScore', minutes), ew = bestWindow(hours, d.from, d.to, n, 'easyScore', minutes);
    if (hw) d.hardWindow = hw;
    if (ew) d.easyWindow = ew;
  });
  var assessment = {
    hours: hours.map(function (h) { return hourOut(h, full); }), days: days,
    eligibility: hours.map(function (h) { return { time: h.time, reason: h.elig, label: tr(locale, ELIG[h.elig]) }; }),
    headline: headline(locale, now, hard, today)
  };
  if (hard) assessment.hardWindow = hard;
  if (easy) assessment.easyWindow = easy;
  var out = { assessment: assessment, now: nowInfo(locale, now) }, sessIdx = null;
  if (req.session && req.session.startIso) {
    var ev = evalSession(req.session, hours, minutes, locale);
    out.session = ev.session; sessIdx = ev.idx;
  }
  var up = upcoming(locale, hours);
  if (up) out.upcoming = up;
  if (req.alerts && req.alerts.settings) out.alert = makeAlert(req.alerts, hours, sessIdx, minutes, hard || easy, today, locale);
  if (req.nutrition && typeof req.nutrition === 'object') {
    var src = sessIdx && sessIdx.length ? sessIdx.map(function (k) { return hours[k]; }) : hard ? hours.filter(function (h) { return hard.times.indexOf(h.time) >= 0; }) : [now];
    var wb = 0, top = 0;
    src.forEach(function (h) { wb += h.effectiveWbgt / src.length; top = Math.max(top, HEAT.indexOf(h.heat)); });
    out.nutrition = nutritionAdvice(req.nutrition, minutes, r1(wb), HEAT[top], ctx.sport, locale);
  }
  return out;
}
function headline(locale, now, hard, today) {
  var s = now.hardStops.length
    ? txt(locale, 'Jetzt nicht trainieren: ', 'Do not train now: ') + now.hardStops.map(function (k) { return tr(locale, STOPS[k]); }).join(', ') + '.'
    : txt(locale, 'Jetzt ', 'Now ') + tr(locale, RATINGS[now.rating]).toLowerCase() + ' (' + now.score + ').';
  return s + ' ' + (hard ? txt(locale, 'Beste harte Einheit: ', 'Best hard session: ') + windowText(locale, hard, today) + '.'
    : txt(locale, 'Kein passendes Fenster für harte Einheiten in 72 h.', 'No suitable window for hard sessions within 72 h.'));
}
function nowInfo(locale, h) {
  var reasons = h.hardStops.map(function (k) { return tr(locale, STOPS[k]); })
    .concat(h.reasons.slice(0, 3).map(function (r) { return r.label; }));
  var advice = h.hardStops.length ? txt(locale, 'Training verschieben, bis die Gefahr vorüber ist.', 'Postpone training until the danger has passed.')
    : h.heat !== 'gruen' ? heatTxt(locale, h.heat)[1]
    : h.coldLevel !== 'unkritisch' ? txt(locale, 'Mehrlagig kleiden, Gesicht und Hände schützen.', 'Dress in layers and protect face and hands.')
    : h.score >= 60 ? txt(locale, 'Gute Bedingungen – viel Spaß beim Training.', 'Good conditions – enjoy your training.')
    : txt(locale, 'Einheit anpassen: ', 'Adapt the session: ') + (h.reasons[0] ? h.reasons[0].label : '');
  return { reasons: reasons, advice: advice };
}
function evalSession(sess, hours, minutes, locale) {
  var st = String(sess.startIso), dur = Math.round(clamp(numOr(sess.durationMin, minutes), 1, 1440)), end = addMin(st, dur), idx = [], worst = null;
  hours.forEach(function (h, k) { if (h.time < end && addMin(h.time, 60) > st) idx.push(k); });
  idx.forEach(function (k) { if (worst === null || hours[k].score < hours[worst].score) worst = k; });
  var covered = idx.length > 0 && hours[idx[0]].time <= st && addMin(hours[idx[idx.length - 1]].time, 60) >= end;
  var ahead = (isoMs(st) - isoMs(hours[0].time)) / 36e5;
  var s = {
    startIso: st, durationMin: dur, worstIndex: worst, covered: covered,
    reliabilityNote: !covered ? txt(locale, 'Die Vorhersage deckt die Einheit nicht ab.', 'The forecast does not cover the session.')
      : ahead <= 24 ? txt(locale, 'Vorhersage für die nächsten 24 h: gut verlässlich.', 'Forecast within 24 h: reliable.')
      : ahead <= 48 ? txt(locale, 'Vorhersage 24–48 h voraus: eingeschränkt verlässlich.', 'Forecast 24–48 h ahead: limited reliability.')
      : txt(locale, 'Vorhersage mehr als 48 h voraus: unsicher.', 'Forecast more than 48 h ahead: uncertain.')
  };
  if (typeof sess.note === 'string') s.note = sess.note;
  return { session: s, idx: idx };
}
function upcoming(locale, hours) {
  for (var i = 1; i < Math.min(7, hours.length); i++) {
    var h = hours[i];
    if (h.rating !== hours[0].rating) {
      var why = h.hardStops.length ? tr(locale, STOPS[h.hardStops[0]]) : h.reasons[0] ? h.reasons[0].label : '';
      return { text: txt(locale, 'Ab ', 'From ') + clock(h.time) + ': ' + tr(locale, RATINGS[h.rating]) + ' (' + h.score + ')' + (why ? ' – ' + why : ''), rating: h.rating };
    }
  }
  return null;
}
function makeAlert(al, hours, sessIdx, minutes, best, today, locale) {
  var s = cleanAlerts(al.settings), planned = Math.round(numOr(al.plannedMinutes, minutes)), base = Math.round(numOr(al.baseMinutes, planned));
  if (!s.enabled) return { triggered: false, level: 'gruen', title: '', messages: [], suggestedMinutes: null, plannedMinutes: planned };
  var idx = sessIdx && sessIdx.length ? sessIdx : hours.slice(0, s.lookaheadHours).map(function (h, k) { return k; });
  var thr = HEAT.indexOf(s.heatThreshold), maxRank = 0, minScore = 101, msgs = [], stopped = false, hot = null, low = null;
  idx.forEach(function (k) {
    var h = hours[k], r = HEAT.indexOf(h.heat);
    if (r > maxRank) { maxRank = r; hot = h; }
    if (h.score < minScore) { minScore = h.score; low = h; }
    if (h.hardStops.length && !stopped) {
      stopped = true;
      msgs.push(clock(h.time) + ': ' + h.hardStops.map(function (x) { return tr(locale, STOPS[x]); }).join(', '));
    }
  });
  var heatHit = maxRank >= thr, scoreHit = minScore < s.scoreThreshold;
  if (heatHit) msgs.unshift(clock(hot.time) + ': ' + txt(locale, 'Hitzestufe ', 'heat level ') + heatTxt(locale, hot.heat)[0] + ', WBGT ' + fmtTemp(locale, hot.effectiveWbgt, 1));
  if (scoreHit) msgs.push(clock(low.time) + ': ' + txt(locale, 'Wertung ', 'score ') + low.score + txt(locale, ' unter ', ' below ') + s.scoreThreshold);
  var res = {
    triggered: heatHit || scoreHit || stopped, level: HEAT[Math.max(maxRank, 1)],
    title: heatHit ? txt(locale, 'Hitzewarnung: Stufe ', 'Heat alert: level ') + heatTxt(locale, hot.heat)[0]
      : stopped ? txt(locale, 'Unwetter im Zeitraum', 'Severe weather ahead') : txt(locale, 'Schlechte Trainingsbedingungen', 'Poor training conditions'),
    messages: msgs, suggestedMinutes: null, plannedMinutes: planned
  };
  if (s.suggestDuration && res.triggered) {
    var f = Math.min([1, 0.85, 0.7, 0.5, 0][maxRank], stopped ? 0 : 1, scoreHit ? Math.max(0.5, minScore / s.scoreThreshold) : 1);
    res.suggestedMinutes = f === 0 ? 0 : Math.min(base, Math.max(15, Math.round(base * f / 5) * 5));
  }
  if (res.triggered && best && idx.every(function (k) { return best.times.indexOf(hours[k].time) < 0; })) {
    res.alternative = txt(locale, 'Besser: ', 'Better: ') + windowText(locale, best, today);
  }
  return res;
}

// ---------- nutrition ----------
var FOODS = {
  before: [['Haferbrei mit Banane und Honig', 'Porridge with banana and honey', ['gluten', 'milch', 'honig']],
    ['Reis mit Rührei', 'Rice with scrambled egg', ['ei']], ['Weißbrot mit Marmelade', 'White bread with jam', ['gluten']],
    ['Reiswaffeln mit Banane', 'Rice cakes with banana', []]],
  during: [['Sportgetränk (6–8 % Kohlenhydrate)', 'Sports drink (6–8 % carbohydrate)', []], ['Energiegel', 'Energy gel', []],
    ['Banane', 'Banana', []], ['Müsliriegel', 'Cereal bar', ['gluten', 'nuesse']]],
  after: [['Quark mit Obst', 'Quark with fruit', ['milch']], ['Hähnchen mit Reis', 'Chicken with rice', ['fleisch']],
    ['Tofu mit Reis und Gemüse', 'Tofu with rice and vegetables', ['soja']], ['Linsen-Reis-Bowl', 'Lentil and rice bowl', []],
    ['Rührei auf Brot', 'Scrambled eggs on bread', ['ei', 'gluten']]]
};
var NUTRI = {
  intensity: [['locker', 'Locker', 'Easy', 0.7], ['moderat', 'Moderat', 'Moderate', 1], ['hart', 'Hart', 'Hard', 1.3], ['wettkampf', 'Wettkampf', 'Race', 1.5]],
  sweat: [['wenig', 'Wenig', 'Light', 0.8], ['normal', 'Normal', 'Normal', 1], ['viel', 'Viel', 'Heavy', 1.25]],
  diet: [['keine', 'Keine Einschränkung', 'No restriction', []], ['vegetarisch', 'Vegetarisch', 'Vegetarian', ['fleisch']],
    ['vegan', 'Vegan', 'Vegan', ['fleisch', 'milch', 'ei', 'honig']], ['glutenfrei', 'Glutenfrei', 'Gluten-free', ['gluten']]],
  allergen: [['nuesse', 'Nüsse', 'Nuts', ['nuesse']], ['laktose', 'Laktose', 'Lactose', ['milch']], ['gluten', 'Gluten', 'Gluten', ['gluten']],
    ['soja', 'Soja', 'Soy', ['soja']], ['ei', 'Ei', 'Egg', ['ei']]],
  goal: [['leistung', 'Leistung', 'Performance', 1], ['gesundheit', 'Gesundheit', 'Health', 1], ['gewicht', 'Gewicht reduzieren', 'Lose weight', 0.5]]
};
function nutriRow(key, id) {
  var rows = NUTRI[key];
  for (var i = 0; i < rows.length; i++) if (rows[i][0] === id) return rows[i];
  return key === 'diet' || key === 'goal' ? rows[0] : rows[1];
}
function roundTo(x, step) { return Math.round(x / step) * step; }
function nutritionAdvice(ns, minutes, wbgt, heat, sport, locale) {
  var mass = clamp(numOr(ns.bodyMassKg, 70), 30, 200), ov = ns.overrides || {}, bad = [];
  nutriRow('diet', ns.diet)[3].forEach(function (t) { bad.push(t); });
  (ns.allergies || []).forEach(function (a) { for (var i = 0; i < NUTRI.allergen.length; i++) if (NUTRI.allergen[i][0] === a) bad = bad.concat(NUTRI.allergen[i][3]); });
  // Sweat rate (l/h): plain linear model on mass, intensity, sweat type and WBGT, within the ACSM (2007) range 0.3–2.4 l/h
  var sweat = r2(clamp(0.5 * nutriRow('intensity', ns.intensity)[3] * nutriRow('sweat', ns.sweatType)[3] * mass / 70 * (1 + Math.max(0, wbgt - 10) * 0.05), 0.3, 2.4));
  // Fluid: replace ~75 % of sweat loss (ACSM 2007: avoid > 2 % body-mass loss); sodium: half of sweat sodium (~900 mg/l, salty 1500 mg/l)
  var fluid = typeof ov.fluidMlPerHour === 'number' ? ov.fluidMlPerHour : roundTo(clamp(sweat * 750, 250, 1000), 50);
  var conc = ns.saltySweater ? 1500 : 900;
  var sodium = typeof ov.sodiumMgPerHour === 'number' ? ov.sodiumMgPerHour : roundTo(sweat * conc * 0.5 * (ns.lowSodium ? 0.5 : 1), 50);
  // Carbohydrate per hour by duration (Jeukendrup 2014): < 75 min none/mouth rinse, ≤ 2 h 30 g, ≤ 2.5 h 60 g, longer 60–90 g
  var carbs = minutes < 75 ? 0 : minutes <= 120 ? 30 : minutes <= 150 ? 60 : ns.gutTrained ? 90 : 60;
  carbs = roundTo(carbs * (ns.intensity === 'locker' ? 0.5 : 1) * (minutes < 120 ? nutriRow('goal', ns.goal)[3] : 1), 5);
  if (typeof ov.carbsGPerHour === 'number') carbs = ov.carbsGPerHour;
  var hrs = minutes / 60, totalMl = Math.round(fluid * hrs), fl = function (ml) { return fmtVol(locale, ml); };
  // Per unit of body mass in the shown units: 1 lb = 0.45359237 kg, 1 fl oz = 29.5735 ml.
  var imp = imperial(locale), lb = imp ? 0.45359237 : 1, per = imp ? 'lb' : 'kg';
  var perMass = imp ? fmtNum(locale, 5 * lb / 29.5735, 2) + '–' + fmtNum(locale, 7 * lb / 29.5735, 2) + ' fl oz/lb' : '5–7 ml/kg';
  var metrics = [
    { label: txt(locale, 'Flüssigkeit', 'Fluid'), value: fl(fluid) + '/h', hint: txt(locale, 'Schweiß ≈ ', 'Sweat ≈ ') + fl(sweat * 1000) + '/h' },
    { label: txt(locale, 'Natrium', 'Sodium'), value: sodium + ' mg/h', hint: txt(locale, 'Schweiß ≈ ', 'Sweat ≈ ') + conc + ' mg/l' },
    { label: txt(locale, 'Kohlenhydrate', 'Carbohydrate'), value: carbs + ' g/h', hint: minutes + ' min' },
    { label: txt(locale, 'Gesamt', 'Total'), value: fl(totalMl) + ' · ' + Math.round(carbs * hrs) + ' g', hint: txt(locale, 'für die ganze Einheit', 'for the whole session') }
  ];
  var lines = [
    txt(locale, '2–4 h vorher ', '2–4 h before drink ') + fl(5 * mass) + '–' + fl(7 * mass) + txt(locale, ' trinken (', ' (') + perMass + ').',
    txt(locale, 'Alle 15 min etwa ', 'Every 15 min about ') + fl(roundTo(fluid / 4, 10)) + txt(locale, ' trinken.', '.'),
    txt(locale, 'Vorher und nachher wiegen: je ' + per + ' Verlust ', 'Weigh before and after: per ' + per + ' lost drink ') + fl(1500 * lb) + txt(locale, ' nachtrinken.', '.')
  ];
  if (carbs === 0) lines.push(txt(locale, 'Kurze Einheit: Wasser genügt, ein Kohlenhydrat-Mundspülen kann helfen.', 'Short session: water is enough; a carbohydrate mouth rinse may help.'));
  if (ns.showCaffeine) lines.push(txt(locale, 'Koffein: 3 mg/kg ≈ ', 'Caffeine: 3 mg/kg ≈ ') + Math.round(3 * mass) + txt(locale, ' mg etwa 60 min vorher.', ' mg about 60 min before.'));
  var warnings = [];
  if (HEAT.indexOf(heat) >= 3) warnings.push(txt(locale, 'Hitzestufe ', 'Heat level ') + heatTxt(locale, heat)[0] + ': ' + heatTxt(locale, heat)[1]);
  if (minutes > 240) warnings.push(txt(locale, 'Nicht mehr trinken als du schwitzt – Gefahr einer Hyponatriämie.', 'Do not drink more than you sweat – risk of hyponatraemia.'));
  if (ns.lowSodium) warnings.push(txt(locale, 'Natriumarme Ernährung: Salzzufuhr beim Sport mit Arzt oder Ärztin abklären.', 'Low-sodium diet: agree on sodium intake during exercise with your doctor.'));
  if ((ns.allergies || []).length) warnings.push(txt(locale, 'Zutatenlisten auf Allergene prüfen.', 'Check ingredient lists for allergens.'));
  function items(step) {
    return FOODS[step].filter(function (f) { return !f[2].some(function (t) { return bad.indexOf(t) >= 0; }); })
      .map(function (f) { return { text: txt(locale, f[0], f[1]) }; });
  }
  var before = items('before'), during = carbs > 0 ? items('during') : [], after = items('after');
  if (ns.showCaffeine) before.push({ text: txt(locale, 'Kaffee', 'Coffee'), detail: Math.round(3 * mass) + ' mg' });
  during.unshift({ text: txt(locale, 'Wasser', 'Water'), detail: fl(fluid) + '/h' });
  if (during[1]) during[1].detail = carbs + txt(locale, ' g Kohlenhydrate pro Stunde', ' g carbohydrate per hour');
  var bottles = Math.max(1, Math.ceil(totalMl / 500)), res = {
    intro: txt(locale, 'Für ', 'For ') + minutes + ' min ' + tr(locale, sport.n) + ' ' + txt(locale, 'bei', 'at') + ' WBGT ' + fmtTemp(locale, wbgt, 1) + ' (' + heatTxt(locale, heat)[0] + ').',
    metrics: metrics, lines: lines, plan: { warnings: warnings },
    meal: {
      heading: txt(locale, 'Essensplan für ', 'Meal plan for ') + minutes + ' min',
      steps: [
        { id: 'before', when: txt(locale, '2–3 h vorher', '2–3 h before'), title: txt(locale, 'Kohlenhydratreiche Mahlzeit', 'Carbohydrate-rich meal'), items: before,
          note: txt(locale, 'Etwa ', 'About ') + Math.round(1.5 * mass) + txt(locale, ' g Kohlenhydrate (1,5 g/kg), fett- und ballaststoffarm.', ' g carbohydrate (1.5 g/kg), low in fat and fibre.') },
        { id: 'during', when: txt(locale, 'Während', 'During'), title: txt(locale, 'Trinken und Energie', 'Fluid and energy'), items: during },
        { id: 'after', when: txt(locale, 'Bis 60 min danach', 'Within 60 min after'), title: txt(locale, 'Erholung', 'Recovery'), items: after,
          note: txt(locale, 'Etwa ', 'About ') + Math.round(0.3 * mass) + txt(locale, ' g Eiweiß und ', ' g protein and ') + Math.round(mass) + txt(locale, ' g Kohlenhydrate.', ' g carbohydrate.') }
      ],
      logistics: txt(locale, 'Mitnehmen: ', 'Take along: ') + bottles + ' × ' + fl(500) + txt(locale, ' Flasche(n)', ' bottle(s)') + (carbs > 0 ? ', ' + Math.round(carbs * hrs) + txt(locale, ' g Kohlenhydrate', ' g carbohydrate') : '') + '.',
      disclaimer: txt(locale, 'Allgemeine Richtwerte, keine medizinische Beratung.', 'General guidance, not medical advice.')
    }
  };
  var ovs = [['fluidMlPerHour', 'Flüssigkeit', 'fluid'], ['sodiumMgPerHour', 'Natrium', 'sodium'], ['carbsGPerHour', 'Kohlenhydrate', 'carbohydrate']]
    .filter(function (o) { return typeof ov[o[0]] === 'number'; });
  if (ovs.length) res.overriddenNote = txt(locale, 'Eigene Werte ersetzen die Berechnung: ', 'Your own values replace the calculation: ') + ovs.map(function (o) { return txt(locale, o[1], o[2]); }).join(', ') + '.';
  return res;
}

// ---------- conditions ----------
function describeWater(water, locale) {
  var hs = (water && water.hours) || [], k = clamp(Math.round(numOr(water.currentIndex, 0)), 0, Math.max(0, hs.length - 1));
  var cur = hs[k], out = hs.slice(k, k + 24), wave = null, period = null;
  if (!cur || typeof cur.waterTempC !== 'number') return null;
  out.forEach(function (h) { if (typeof h.waveHeightM === 'number' && (wave === null || h.waveHeightM > wave)) { wave = h.waveHeightM; period = numOr(h.wavePeriodS, null); } });
  var t = r1(cur.waterTempC), level = t < 12 ? 'gefaehrlich_kalt' : t < 16 ? 'kalt' : t < 20 ? 'frisch' : t < 24 ? 'angenehm' : 'warm';
  return {
    tempC: t, estimated: water.estimated === true, uncertaintyK: numOr(water.uncertaintyK, null), level: level, levelLabel: tr(locale, WATER_LEVEL[level]),
    maxMinutes: t < 16 ? Math.max(1, Math.round(t)) : null, // rule of thumb: about one minute per °C in cold water
    waveMaxM: wave === null ? null : r1(wave), wavePeriodS: period === null ? null : r1(period), outlookHours: out.length
  };
}
// Rock wetness: bucket model, each day's rain added, then exponential drying by sun hours and warmth.
function describeRock(hist, rs) {
  var days = (hist && hist.days) || [], m = 0, last = null;
  var sun = { sonnig: 1.3, halbschattig: 1, schattig: 0.6 }[rs.besonnung], stone = { kalk: 1.2, sandstein: 0.7, unbekannt: 1 }[rs.gestein];
  days.forEach(function (d, i) {
    var p = Math.max(0, numOr(d.precipMm, 0));
    if (p >= 0.5) last = i;
    m = (m + p) * Math.exp(-(0.15 + 0.05 * Math.max(0, numOr(d.sunHours, 0)) * sun + 0.02 * Math.max(0, numOr(d.tempMaxC, 10))) * stone);
  });
  var since = last === null ? null : days.length - 1 - last, mm = r1(m);
  var state = mm < 0.3 ? 'trocken' : mm < 2 ? 'abtrocknend' : mm < 8 ? 'feucht' : 'nass';
  // sandstone stays closed while damp and for two days after rain
  var lock = rs.gestein === 'sandstein' && (state !== 'trocken' || (since !== null && since < 2));
  return { zustand: state, naesseMm: mm, tageSeitRegen: since, sandsteinSperre: lock, gestein: rs.gestein, besonnung: rs.besonnung };
}
var DANGER = [['gering', 'low'], ['mäßig', 'moderate'], ['erheblich', 'considerable'], ['groß', 'high'], ['sehr groß', 'very high']];
var DANGER_ADVICE = [
  ['Allgemein günstige Verhältnisse; auf Einzelgefahren achten.', 'Generally favourable conditions; watch for isolated hazards.'],
  ['Vorsicht an steilen Hängen der genannten Expositionen.', 'Take care on steep slopes of the stated aspects.'],
  ['Kritische Lage: Erfahrung nötig, Hänge über 30° meiden.', 'Critical situation: experience needed, avoid slopes over 30°.'],
  ['Sehr kritisch: auf Touren im Steilgelände verzichten.', 'Very critical: stay out of steep terrain.'],
  ['Keine Skitouren – außergewöhnliche Lawinengefahr.', 'No ski tours – exceptional avalanche danger.']
];
var PROBLEMS = { new_snow: ['Neuschnee', 'New snow'], wind_slab: ['Triebschnee', 'Wind slab'], persistent_weak_layers: ['Altschnee', 'Persistent weak layers'],
  wet_snow: ['Nassschnee', 'Wet snow'], gliding_snow: ['Gleitschnee', 'Gliding snow'] };
function describeAvalanche(a, locale) {
  function lvl(v) { return typeof v === 'number' ? Math.round(clamp(v, 1, 5)) : null; }
  var below = lvl(a.belowTreeline), above = lvl(a.aboveTreeline), max = Math.max(lvl(a.maxDanger) || 0, below || 0, above || 0);
  if (!max) return null;
  return {
    maxDanger: max, label: max + ' – ' + tr(locale, DANGER[max - 1]), advice: tr(locale, DANGER_ADVICE[max - 1]),
    belowTreeline: below, aboveTreeline: above,
    problems: (a.problems || []).map(function (p) { return PROBLEMS[p] ? tr(locale, PROBLEMS[p]) : String(p); }),
    regionName: typeof a.regionName === 'string' ? a.regionName : null, validUntil: String(a.validUntil || ''),
    summary: typeof a.summary === 'string' ? a.summary : null, sourceUrl: String(a.sourceUrl || '')
  };
}

// ---------- methods ----------
METHODS.labels = function (args) {
  var locale = args[0] || {};
  var heat = {};
  HEAT.forEach(function (k) { heat[k] = { label: heatTxt(locale, k)[0], advice: heatTxt(locale, k)[1] }; });
  function choices(key) { return NUTRI[key].map(function (r) { return { id: r[0], label: txt(locale, r[1], r[2]) }; }); }
  return {
    sports: SPORTS.map(function (s) {
      var o = { id: s.id, label: tr(locale, s.n) };
      ['water', 'rock', 'avalanche'].forEach(function (f) { if (s[f]) o[f] = true; });
      return o;
    }),
    rating: mapTr(locale, RATINGS), heat: heat, factor: mapTr(locale, FACTORS),
    nutrition: {
      intensity: choices('intensity'), sweat: choices('sweat'), diet: choices('diet'), allergen: choices('allergen'), goal: choices('goal'),
      sources: [
        { label: 'ACSM: Exercise and Fluid Replacement (2007)', url: 'https://doi.org/10.1249/mss.0b013e31802ca597', detail: txt(locale, 'Trinkmenge, Natrium', 'Fluid, sodium') },
        { label: 'ACSM/AND/DC: Nutrition and Athletic Performance (2016)', url: 'https://doi.org/10.1249/MSS.0000000000000852', detail: txt(locale, 'Mahlzeiten vor und nach dem Sport', 'Meals before and after exercise') },
        { label: 'Jeukendrup: Carbohydrate intake during exercise (2014)', url: 'https://doi.org/10.1007/s40279-014-0148-z', detail: txt(locale, 'Kohlenhydrate pro Stunde', 'Carbohydrate per hour') },
        { label: 'ISSN: Caffeine and exercise performance (2021)', url: 'https://doi.org/10.1186/s12970-020-00383-4', detail: txt(locale, 'Koffein 3–6 mg/kg', 'Caffeine 3–6 mg/kg') }
      ],
      sourcesNote: txt(locale, 'Richtwerte aus Fachempfehlungen, angepasst an Dauer, Hitze und Körpermasse.', 'Guide values from expert recommendations, adjusted for duration, heat and body mass.')
    },
    settings: {
      heatPresets: PRESETS.map(function (p) { return { id: p.id, label: tr(locale, p.n), description: tr(locale, p.d), profile: presetProfile(p.id) }; }),
      heatLimits: LIMITS.heat, athleteLimits: LIMITS.athlete, maxComfortShiftK: LIMITS.maxShift, alertLimits: LIMITS.alert, heatOrder: HEAT,
      timeBlocks: BLOCKS.map(function (b) { return { id: b.id, label: tr(locale, b.n), note: (b.from < 10 ? '0' : '') + b.from + ':00–' + (b.to < 10 ? '0' : '') + b.to + ':00' }; }),
      weekdays: WEEKDAYS.map(function (w, i) { return lang(locale) === 'de' ? { id: i + 1, label: w[0], short: w[1] } : { id: i + 1, label: w[2], short: w[3] }; })
    },
    rock: {
      gestein: { kalk: txt(locale, 'Kalk', 'Limestone'), sandstein: txt(locale, 'Sandstein', 'Sandstone'), unbekannt: txt(locale, 'Unbekannt', 'Unknown') },
      besonnung: { sonnig: txt(locale, 'Sonnig', 'Sunny'), halbschattig: txt(locale, 'Halbschattig', 'Partly shaded'), schattig: txt(locale, 'Schattig', 'Shaded') },
      zustand: mapTr(locale, ROCK_STATE)
    },
    diary: {
      verdicts: [{ id: 'zu_heiss', label: txt(locale, 'Heißer als angezeigt', 'Hotter than shown') }, { id: 'passend', label: txt(locale, 'Passt', 'About right') },
        { id: 'kuehler', label: txt(locale, 'Angenehmer als angezeigt', 'Easier than shown') }],
      intensity: [['Sehr locker', 'Very easy'], ['Locker', 'Easy'], ['Mittel', 'Moderate'], ['Hart', 'Hard'], ['Maximal', 'Maximal']]
        .map(function (p, i) { return { id: i + 1, label: tr(locale, p) }; })
    }
  };
};
METHODS.describeSettings = function (args) {
  var r = args[0] || {}, locale = args[1], sp = sportById(r.sport), ath = clampAthlete(r.athlete), tps = cleanTimeProfiles(r.timeProfiles, locale);
  return {
    heatProfile: clampProfile(r.heatProfile, sp.id), athlete: ath, athleteEffect: athleteEffect(ath, locale), timeProfiles: tps,
    alerts: cleanAlerts(r.alerts), activeTimeProfileId: activeProfile(tps, sp.id, typeof r.dateIso === 'string' ? r.dateIso : null).id
  };
};
METHODS.describeConditions = function (args) {
  var r = args[0] || {}, locale = args[1], rs = r.rockSettings || {}, out = {};
  var set = {
    gestein: ['kalk', 'sandstein', 'unbekannt'].indexOf(rs.gestein) >= 0 ? rs.gestein : 'unbekannt',
    besonnung: ['sonnig', 'halbschattig', 'schattig'].indexOf(rs.besonnung) >= 0 ? rs.besonnung : 'halbschattig'
  };
  out.rockSettings = set;
  var w = r.water ? describeWater(r.water, locale) : null;
  if (w) { out.water = w; out.waterTempC = w.tempC; }
  if (r.rockHistory && Array.isArray(r.rockHistory.days)) out.rock = describeRock(r.rockHistory, set);
  var av = r.avalanche ? describeAvalanche(r.avalanche, locale) : null;
  if (av) out.avalanche = av;
  return out;
};
METHODS.assessDayCompact = function (args) { return assessDayValue(args[0], args[1], false); };
METHODS.assessDay = function (args) { return assessDayValue(args[0], args[1], true); };
// Deterministic summary of a default day assessment (sport laufen, default profile, English, metric).
METHODS.referenceSummary = function (args) {
  var v = assessDayValue({ forecast: args[0], sport: 'laufen', settings: { sessionMinutes: args[1] } }, { lang: 'en', units: 'metric' }, false).assessment;
  function win(w) { return w ? w.startIso + ' ' + w.endIso + ' ' + w.avgScore : null; }
  return JSON.stringify({
    headline: v.headline,
    hours: v.hours.map(function (h) {
      return [h.time, h.score, h.rating, h.wbgt, h.heat, h.cold.effectiveChillC, h.coldLevel].concat(h.hardStops).join(' ');
    }),
    hard: win(v.hardWindow), easy: win(v.easyWindow),
    days: v.days.map(function (d) { return d.dateIso + ' ' + v.hours[d.peakHeatIndex].time + ' ' + win(d.hardWindow); })
  });
};

globalThis.DorrolixCore = {
  invoke: function (method, payload) {
    try {
      var fn = Object.prototype.hasOwnProperty.call(METHODS, method) ? METHODS[method] : null;
      if (typeof fn !== 'function') throw new Error('unknown method: ' + method);
      var args = JSON.parse(payload);
      if (!Array.isArray(args)) throw new Error('payload must be a JSON array');
      var v = fn(args);
      return JSON.stringify({ ok: true, value: v === undefined ? null : v });
    } catch (e) {
      return JSON.stringify({ ok: false, error: String((e && e.message) || e) });
    }
  }
};

// ---- Routes: parseRoute, outlineRoute, assessRoute, routeMap, unprojectMapPoint, waypointIndex ----

// Haversine formula, mean Earth radius 6371.0088 km; points are [lat, lon, ...].
function routeHaversineKm(a, b) {
  const r = Math.PI / 180, dLat = (b[0] - a[0]) * r, dLon = (b[1] - a[1]) * r;
  const h = Math.sin(dLat / 2) ** 2 + Math.cos(a[0] * r) * Math.cos(b[0] * r) * Math.sin(dLon / 2) ** 2;
  return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(h)));
}

// Cumulative distance (km) at each point.
function routeCum(pts) {
  const c = [0];
  for (let i = 1; i < pts.length; i++) c.push(c[i - 1] + routeHaversineKm(pts[i - 1], pts[i]));
  return c;
}

// Linear interpolation of a point list at distance d along cum; null parts take the other end.
function routeAt(pts, cum, d) {
  let j = 0;
  while (j < cum.length - 2 && cum[j + 1] < d) j++;
  const a = pts[j], b = pts[Math.min(j + 1, pts.length - 1)], span = (cum[j + 1] || 0) - cum[j];
  const t = span > 0 ? Math.min(1, Math.max(0, (d - cum[j]) / span)) : 0;
  return a.map((u, k) => (u == null ? b[k] : b[k] == null ? u : u + (b[k] - u) * t));
}

// Ascent with a 3 m hysteresis threshold against elevation noise.
function routeClimb(pts) {
  let up = 0, ref = null;
  for (const p of pts) {
    const e = p[2];
    if (e == null) continue;
    if (ref == null || e < ref) ref = e;
    else if (e - ref >= 3) { up += e - ref; ref = e; }
  }
  return Math.round(up);
}

function routeXmlText(s) {
  return s.replace(/<!\[CDATA\[([\s\S]*?)\]\]>/g, '$1').replace(/&lt;/g, '<').replace(/&gt;/g, '>')
    .replace(/&quot;/g, '"').replace(/&apos;/g, "'").replace(/&#(\d+);/g, (m, n) => String.fromCharCode(+n))
    .replace(/&amp;/g, '&').trim();
}

// GPX text → { name?, points: [[lat, lon, ele|null]], distanceKm, ascentM }, or null.
METHODS.parseRoute = function (args) {
  const text = String(args[0] || ''), file = args[1];
  let pts = [];
  for (const tag of ['trkpt', 'rtept', 'wpt']) {
    const re = new RegExp('<' + tag + '\\b([^>]*?)(?:/>|>([\\s\\S]*?)</' + tag + '>)', 'g');
    const attr = (s, k) => { const m = new RegExp('\\b' + k + '\\s*=\\s*["\']([^"\']*)').exec(s); return m ? parseFloat(m[1]) : NaN; };
    let m;
    while ((m = re.exec(text))) {
      const lat = attr(m[1], 'lat'), lon = attr(m[1], 'lon');
      const e = m[2] && /<ele>([^<]*)<\/ele>/.exec(m[2]), ele = e ? parseFloat(e[1]) : NaN;
      if (isFinite(lat) && isFinite(lon)) pts.push([lat, lon, isFinite(ele) ? ele : null]);
    }
    if (pts.length >= 2) break;
    pts = [];
  }
  if (!pts.length) return null;
  const n = /<name>([\s\S]*?)<\/name>/.exec(text.replace(/<(wpt|trkpt|rtept)\b(?:[^>]*\/>|[\s\S]*?<\/\1>)/g, ''));
  const name = (n && routeXmlText(n[1])) || (file ? String(file).replace(/\.[^.]*$/, '') : '');
  const cum = routeCum(pts), out = {};
  if (name) out.name = name.slice(0, 120);
  out.points = pts.map((p) => [r5(p[0]), r5(p[1]), p[2] == null ? null : r1(p[2])]);
  out.distanceKm = r2(cum[cum.length - 1]);
  out.ascentM = routeClimb(pts);
  return out;
};

// Route geometry: file > road > straight lines between waypoints > typed distance.
function routeGeometry(req, locale) {
  const inp = req.input || {}, wps = inp.waypoints || [], f = inp.file, r = inp.road;
  const chain = wps.map((w) => [w.lat, w.lon, null]);
  if (f) return { name: f.name, pts: f.points || [], km: f.distanceKm, up: f.ascentM || 0, source: 'file', chain: [] };
  if (wps.length >= 2 && r && r.points) {
    return { pts: r.points, km: r.distanceKm, up: r.ascentM != null ? Math.round(r.ascentM) : routeClimb(r.points), source: 'road', chain };
  }
  if (wps.length >= 2) {
    const km = routeCum(chain).pop();
    return { pts: chain, km, up: inp.ascentM || 0, source: 'straight', chain, straightKm: r2(km) };
  }
  if (!(inp.distanceKm > 0)) throw new Error(txt(locale, 'Keine Streckenlänge angegeben', 'No route distance given'));
  return { pts: [], km: inp.distanceKm, up: inp.ascentM || 0, source: 'typed', chain: [] };
}

// Forecast cell key on a 0.05° grid (legs in one cell share a forecast).
function routeCell(lat, lon) {
  return (Math.round(lat * 20) / 20).toFixed(2) + ',' + (Math.round(lon * 20) / 20).toFixed(2);
}

// Outline reply plus the internal legs (one every ~20 min, at most 12 stretches).
function routeOutline(req, locale) {
  const g = routeGeometry(req, locale), pl = req.place;
  const speed = req.speedKmh > 0 ? req.speedKmh : sportById(req.sport).speedKmh;
  // "Leistungskilometer": every 100 m of ascent count as 1 km on the flat.
  const durationMin = Math.max(1, Math.round((g.km + g.up / 100) / speed * 60));
  const n = Math.min(12, Math.max(1, Math.ceil(durationMin / 20)));
  const cum = g.pts.length >= 2 ? routeCum(g.pts) : null, total = cum ? cum[cum.length - 1] : 0;
  const home = routeCell(pl.lat, pl.lon), fetch = [], legs = [];
  for (let i = 0; i <= n; i++) {
    const p = cum ? routeAt(g.pts, cum, total * i / n) : [pl.lat, pl.lon, null];
    const key = routeCell(p[0], p[1]);
    if (key !== home && !fetch.some((x) => x.key === key)) fetch.push({ key, lat: r5(p[0]), lon: r5(p[1]) });
    legs.push({ f: i / n, d: g.km * i / n, min: durationMin * i / n, lat: p[0], lon: p[1], ele: p[2], key });
  }
  const route = { distanceKm: r2(g.km), ascentM: Math.round(g.up), source: g.source };
  if (g.name) route.name = g.name;
  const out = { route, speedKmh: speed, durationMin, straightLineKm: g.straightKm ?? null, fetch };
  return { out, g, cum, total, legs, home };
}

METHODS.outlineRoute = function (args) {
  return routeOutline(args[0], args[1]).out;
};

// "yyyy-MM-ddTHH:mm" ↔ minutes, calendar arithmetic via Date.UTC (no time zone involved).
function routeMinutes(iso) {
  const m = /^(\d{4})-(\d\d)-(\d\d)T(\d\d):(\d\d)/.exec(iso || '');
  if (!m) throw new Error('startIso');
  return Date.UTC(+m[1], m[2] - 1, +m[3], +m[4], +m[5]) / 60000;
}
function routeIso(min) {
  return new Date(Math.round(min) * 60000).toISOString().slice(0, 16);
}

METHODS.assessRoute = function (args) {
  const req = args[0], locale = args[1], o = routeOutline(req, locale), fcs = req.forecasts || {};
  const t0 = routeMinutes(req.startIso);
  const legs = o.legs.map((l) => {
    const at = t0 + l.min, fc = l.key === o.home ? req.forecast : fcs[l.key];
    // Arrival rounded to the nearest full hour of the forecast.
    const i = fc ? forecastIndexAt(fc, routeIso(Math.round(at / 60) * 60)) : null;
    const s = i != null && i >= 0 ? scoreForecastHour(fc, i, req, locale) : null;
    const leg = { distKm: r2(l.d), timeLabel: routeIso(at).slice(11, 16), time: routeIso(at),
      lat: r5(l.lat), lon: r5(l.lon), score: s ? Math.round(s.score) : null, wbgt: s ? r1(s.wbgt) : null };
    if (s && s.rating) leg.rating = s.rating;
    return leg;
  });
  let worstIndex = null, sum = 0, cnt = 0;
  legs.forEach((l, i) => {
    if (l.score == null) return;
    sum += l.score; cnt++;
    if (worstIndex == null || l.score < legs[worstIndex].score) worstIndex = i;
  });
  const avgScore = cnt ? Math.round(sum / cnt) : null;
  // Stored with the planned session: RouteBrief fields (name, distanceKm, ascentM) and legs aligned with legs.
  const sessionRoute = Object.assign({}, o.out.route, { durationMin: o.out.durationMin, startIso: req.startIso,
    legs: legs.map((l) => Object.assign({}, l)) });
  return Object.assign({}, o.out, { legs, worstIndex, avgScore, sessionRoute });
};

// Web Mercator, world = unit square: [x, y] in 0..1.
function routeMerc(lat, lon) {
  const s = Math.sin(lat * Math.PI / 180);
  return [(lon + 180) / 360, 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)];
}

const routeRange = (v) => v.reduce((r, x) => [Math.min(r[0], x), Math.max(r[1], x)], [Infinity, -Infinity]);

// Flat x,y list rounded to 0.1 px, dropping points closer than 1 px to the last kept one.
function routeLine(xy) {
  const o = [];
  xy.forEach((p, i) => {
    const n = o.length;
    if (!n || i === xy.length - 1 || Math.hypot(p[0] - o[n - 2], p[1] - o[n - 1]) >= 1) o.push(r1(p[0]), r1(p[1]));
  });
  return o;
}

// Part of an [x, y] polyline between distances a and b along cum.
function routeSlice(xy, cum, a, b) {
  return routeLine([routeAt(xy, cum, a)].concat(xy.filter((p, i) => cum[i] > a && cum[i] < b), [routeAt(xy, cum, b)]));
}

// One segment per leg: the stretch nearer to that leg's point than to its neighbours.
function routeSegments(xy, cum, total, legs, rated) {
  if (!rated || xy.length < 2) return [];
  const n = legs.length - 1;
  return legs.map((l, i) => {
    const s = { line: routeSlice(xy, cum, total * Math.max(0, (i - 0.5) / n), total * Math.min(1, (i + 0.5) / n)) };
    if (rated[i] && rated[i].rating) s.rating = rated[i].rating;
    return s;
  });
}

METHODS.routeMap = function (args) {
  const req = args[0], locale = args[1], o = routeOutline(req, locale), g = o.g, rated = req.legs;
  if (!o.cum) return null;
  const { width: W, height: H, padding: P, pillHeight: PH } = req.box;
  const merc = g.pts.map((p) => routeMerc(p[0], p[1])), wm = g.chain.map((p) => routeMerc(p[0], p[1]));
  const all = merc.concat(wm), [x0, x1] = routeRange(all.map((p) => p[0])), [y0, y1] = routeRange(all.map((p) => p[1]));
  // Fit with padding, at most zoom 17 (256 px tiles).
  const scale = Math.min((W - 2 * P) / (x1 - x0), (H - 2 * P) / (y1 - y0), 256 * 2 ** 17);
  const ox = (x0 + x1) / 2 - W / 2 / scale, oy = (y0 + y1) / 2 - H / 2 / scale;
  const px = (m) => [(m[0] - ox) * scale, (m[1] - oy) * scale];
  const z = Math.max(0, Math.ceil(Math.log2(scale / 256))), n = 2 ** z, ts = scale / n, tiles = [];
  for (let ty = Math.max(0, Math.floor(oy * n)); ty <= Math.min(n - 1, Math.floor((oy + H / scale) * n)); ty++) {
    for (let tx = Math.floor(ox * n); tx <= Math.floor((ox + W / scale) * n); tx++) {
      tiles.push({ z, x: ((tx % n) + n) % n, y: ty, left: r1(tx * ts - ox * scale), top: r1(ty * ts - oy * scale), size: r1(ts) });
    }
  }
  const xy = merc.map(px), legXy = o.legs.map((l) => px(routeMerc(l.lat, l.lon)));
  // Score pills: at the leg point, else moved up/down in pill steps until clear of earlier pills.
  const placed = [];
  const marks = rated ? o.legs.map((l, i) => {
    const r = rated[i] || {}, w = r.score >= 100 ? 27 : 21, [x, ay] = legXy[i];
    let y = ay;
    for (let k = 0; k <= 8; k++) {
      const c = ay + (k % 2 ? -1 : 1) * Math.ceil(k / 2) * (PH + 2);
      if (c < PH / 2 || c > H - PH / 2) continue;
      if (!placed.some((p) => Math.abs(p.x - x) < (p.w + w) / 2 + 2 && Math.abs(p.y - c) < PH + 2)) { y = c; break; }
    }
    placed.push({ x, y, w });
    const m = { score: r.score == null ? null : r.score, x: r1(x), y: r1(y), anchorY: r1(ay), displaced: y !== ay };
    if (r.rating) m.rating = r.rating;
    return m;
  }) : [];
  // Scale bar: longest 1/2/5·10^k in the locale's units fitting a quarter of the width.
  // Web Mercator ground resolution at the centre: equator length · cos(lat), cos(lat) = 1 / cosh(π(1 − 2y)).
  const mPerPx = 40075016.686 / Math.cosh(Math.PI * (1 - y0 - y1)) / scale;
  const imp = locale && locale.units === 'imperial', big = imp ? 1609.344 : 1000, maxM = mPerPx * W / 4;
  const unit = maxM >= big ? big : imp ? 0.3048 : 1, p10 = 10 ** Math.floor(Math.log10(maxM / unit));
  const nice = [5, 2, 1].map((k) => k * p10).find((k) => k * unit <= maxM);
  const scaleBar = { units: r1(nice * unit / mPerPx),
    label: String(nice) + ' ' + (unit === big ? (imp ? 'mi' : 'km') : imp ? 'ft' : 'm') };
  const res = { width: W, height: H, origin: { x: ox, y: oy }, scale, tiles, outline: routeLine(xy),
    segments: routeSegments(xy, o.cum, o.total, o.legs, rated), marks,
    chain: wm.map((m) => { const q = px(m); return { x: r1(q[0]), y: r1(q[1]) }; }),
    straightLine: g.source === 'straight', scaleBar };
  // Elevation profile over the points that carry an elevation.
  const idx = g.pts.map((p, i) => i).filter((i) => g.pts[i][2] != null);
  if (idx.length >= 2) {
    const { width: EW, height: EH, padding: EP } = req.profileBox, els = idx.map((i) => g.pts[i][2]);
    const [lo, hi] = routeRange(els), span = Math.max(hi - lo, 20), base = (lo + hi - span) / 2;
    const at = (d, e) => [EP + (o.total ? d / o.total : 0) * (EW - 2 * EP), EH - EP - (e - base) / span * (EH - 2 * EP)];
    const exy = idx.map((i) => at(o.cum[i], g.pts[i][2])), ecum = idx.map((i) => o.cum[i]), line = routeLine(exy);
    res.elevation = { width: EW, height: EH,
      area: [line[0], EH - EP].concat(line, [line[line.length - 2], EH - EP]),
      segments: routeSegments(exy, ecum, o.total, o.legs, rated),
      marks: rated ? o.legs.map((l, i) => {
        const q = at(o.total * l.f, l.ele), m = { x: r1(q[0]), y: r1(q[1]) }, r = rated[i];
        if (r && r.rating) m.rating = r.rating;
        return m;
      }).filter((m, i) => o.legs[i].ele != null) : [],
      minM: Math.round(lo), maxM: Math.round(hi) };
  }
  return res;
};

// Inverse of routeMap's projection: model px → lat/lon.
METHODS.unprojectMapPoint = function (args) {
  const v = args[0], p = args[1], mx = p.x / v.scale + v.origin.x, my = p.y / v.scale + v.origin.y;
  return { lat: Math.atan(Math.sinh(Math.PI * (1 - 2 * my))) * 180 / Math.PI, lon: mx * 360 - 180 };
};

// Insert index for a tapped point: after the start of the nearest leg; beyond the end → append.
METHODS.waypointIndex = function (args) {
  const w = args[0], p = args[1];
  if (w.length < 2) return w.length;
  // Local equirectangular plane centred on the point.
  const k = Math.cos(p.lat * Math.PI / 180), q = (v) => [(v.lon - p.lon) * k, v.lat - p.lat];
  let best = Infinity, index = 1;
  for (let i = 0; i + 1 < w.length; i++) {
    const a = q(w[i]), b = q(w[i + 1]), dx = b[0] - a[0], dy = b[1] - a[1], L = dx * dx + dy * dy;
    const t = L ? -(a[0] * dx + a[1] * dy) / L : 0, c = Math.max(0, Math.min(1, t));
    const d = Math.hypot(a[0] + c * dx, a[1] + c * dy);
    if (d < best) { best = d; index = i + 1 + (i === w.length - 2 && t > 1 ? 1 : 0); }
  }
  return index;
};
// ---- Diary, feedback, import, calendar, export, backup ----
var THRESHOLD_KEYS = HEAT.slice(1);
// Verdict id → direction of the felt heat (labels.diary.verdicts use these ids)
var DIARY_VERDICTS = { zu_heiss: -1, passend: 0, kuehler: 1 };
var BACKUP_FORMAT = 'dorrolix-backup', BACKUP_VERSION = 1;

function diaryNum(x, name) {
  var n = typeof x === 'number' ? x : typeof x === 'string' && x.trim() ? +x : NaN;
  if (!isFinite(n)) throw new Error('bad ' + name);
  return n;
}
// Local "yyyy-MM-ddTHH:mm" → ms, read as UTC so no device zone enters
function localMs(iso) { return Date.parse(String(iso).slice(0, 16) + ':00Z'); }
// Instant ("…Z"/"+hh:mm") → place-local string; a zoneless string is taken as local
function placeLocal(iso, offSec) {
  var s = String(iso || '');
  return /T.*([zZ]|[+-]\d\d:?\d\d)$/.test(s) ? msIso(Date.parse(s) + offSec * 1000) : s.slice(0, 16);
}
function diaryProfile(p) {
  if (!p || !p.thresholds) throw new Error('heatProfile missing');
  var t = {};
  THRESHOLD_KEYS.forEach(function (k) { t[k] = diaryNum(p.thresholds[k], k); });
  return { preset: typeof p.preset === 'string' ? p.preset : 'custom', thresholds: t,
    comfortWbgt: diaryNum(p.comfortWbgt, 'comfortWbgt'), heatSensitivity: diaryNum(p.heatSensitivity, 'heatSensitivity') };
}
// Shifts all thresholds and the comfort WBGT by k kelvin (keeps their spacing)
function diaryShift(p, k) {
  var q = diaryProfile(p);
  if (!k) return q;
  THRESHOLD_KEYS.forEach(function (x) { q.thresholds[x] = r1(q.thresholds[x] + k); });
  q.comfortWbgt = r1(q.comfortWbgt + k);
  q.preset = 'custom';
  return q;
}
function diaryKelvin(locale, k) { // a temperature difference in the locale's units
  return imperial(locale) ? fmtNum(locale, Math.abs(k) * 1.8, 1) + ' °F' : fmtNum(locale, Math.abs(k), 1) + ' K';
}
// Calibration reply: changes in display units (°F = °C·9/5+32)
function diaryCalibration(before, after, summary, used, locale) {
  var imp = imperial(locale), unit = imp ? '°F' : '°C', changes = [];
  var conv = function (c) { return r1(imp ? c * 9 / 5 + 32 : c); };
  var names = { gelb: txt(locale, 'Ab Gelb', 'From yellow'), orange: txt(locale, 'Ab Orange', 'From orange'),
    rot: txt(locale, 'Ab Rot', 'From red'), schwarz: txt(locale, 'Ab Schwarz', 'From black') };
  var rows = THRESHOLD_KEYS.map(function (k) { return [names[k], before.thresholds[k], after.thresholds[k]]; });
  rows.push([txt(locale, 'Komfort-WBGT', 'Comfort WBGT'), before.comfortWbgt, after.comfortWbgt]);
  rows.forEach(function (r) {
    if (r[1] !== r[2]) changes.push({ label: r[0], before: conv(r[1]), after: conv(r[2]), unit: unit, digits: 1 });
  });
  var out = { profile: after, changed: changes.length > 0, summary: summary, changes: changes };
  if (used != null) out.used = used;
  return out;
}
function diaryEntry(e) {
  if (!e || e.id == null || !e.date) return null;
  var out = { id: String(e.id), date: String(e.date).slice(0, 10), sport: String(e.sport || 'laufen'),
    durationMin: Math.max(0, Math.round(+e.durationMin || 0)),
    intensity: Math.min(5, Math.max(1, Math.round(+e.intensity) || 1)),
    wbgt: r1(+e.wbgt || 0), score: Math.min(100, Math.max(0, Math.round(+e.score || 0))),
    heat: String(e.heat || 'gruen') };
  var note = typeof e.note === 'string' ? e.note.trim().slice(0, 120) : '';
  if (note) out.note = note;
  return out;
}

METHODS.describeDiary = function (args) {
  var req = args[0] || {}, locale = args[1], p = diaryProfile(req.heatProfile);
  var list = (Array.isArray(req.sessions) ? req.sessions : []).map(diaryEntry).filter(Boolean);
  // newest first; ties keep their order
  var sessions = list.map(function (e, i) { return [e, i]; }).sort(function (a, b) {
    return a[0].date < b[0].date ? 1 : a[0].date > b[0].date ? -1 : a[1] - b[1];
  }).map(function (x) { return x[0]; });
  var out = { sessions: sessions };
  if (sessions.length) {
    var n = sessions.length, sum = function (k) { return sessions.reduce(function (s, e) { return s + e[k]; }, 0); };
    out.stats = { count: n, totalMin: sum('durationMin'), avgWbgt: r1(sum('wbgt') / n), avgIntensity: r1(sum('intensity') / n) };
  }
  // Evidence: hard sessions (4-5) at or above yellow (never black) → thresholds too low;
  // easy sessions (1-2) between comfort and yellow → too high. Delta = distance to yellow ±0.5 K.
  var g = p.thresholds.gelb, d = [];
  sessions.forEach(function (e) {
    if (e.sport !== req.sport) return;
    if (e.intensity >= 4 && e.wbgt >= g && e.heat !== 'schwarz') d.push(e.wbgt - g + 0.5);
    else if (e.intensity <= 2 && e.wbgt >= p.comfortWbgt && e.wbgt < g) d.push(e.wbgt - g - 0.5);
  });
  var m = d.length, k = 0;
  // mean delta shrunk toward 0 by m/(m+5) (= sum/(m+5)), limited to ±2 K in 0.5 K steps
  if (m >= 3) k = Math.max(-2, Math.min(2, Math.round(d.reduce(function (s, x) { return s + x; }, 0) / (m + 5) * 2) / 2));
  var summary = m < 3
    ? txt(locale, 'Noch zu wenige aussagekräftige Einträge für einen Vorschlag (' + m + '/3).',
      'Not enough telling entries for a proposal yet (' + m + '/3).')
    : !k ? txt(locale, 'Deine Einträge passen zum Hitzeprofil.', 'Your entries match the heat profile.')
      : txt(locale, 'Aus ' + m + ' Einheiten: Schwellen um ' + diaryKelvin(locale, k) + (k > 0 ? ' anheben.' : ' senken.'),
        'From ' + m + ' sessions: ' + (k > 0 ? 'raise' : 'lower') + ' the thresholds by ' + diaryKelvin(locale, k) + '.');
  out.calibration = diaryCalibration(p, diaryShift(p, k), summary, m, locale);
  return out;
};

METHODS.applyFeedback = function (args) {
  var a = args[0] || {}, locale = args[1], p = diaryProfile(a.heatProfile), w = diaryNum(a.wbgt, 'wbgt');
  var dir = DIARY_VERDICTS[a.verdict];
  if (dir === undefined) throw new Error(txt(locale, 'Unbekanntes Urteil', 'Unknown verdict'));
  // Only a verdict that contradicts the profile moves it, by one 0.5 K step:
  // too hot below black, or too cool at yellow and above.
  var k = dir < 0 && w < p.thresholds.schwarz || dir > 0 && w >= p.thresholds.gelb ? dir * 0.5 : 0;
  var at = fmtTemp(locale, w, 1);
  var summary = !k ? txt(locale, 'Rückmeldung bei ' + at + ' gespeichert; das Profil passt.', 'Feedback at ' + at + ' saved; the profile fits.')
    : txt(locale, 'Bei ' + at + ' ' + (k < 0 ? 'zu heiß' : 'zu kühl') + ': Schwellen um ' + diaryKelvin(locale, k) + (k < 0 ? ' gesenkt.' : ' angehoben.'),
      (k < 0 ? 'Too hot' : 'Too cool') + ' at ' + at + ': thresholds ' + (k < 0 ? 'lowered' : 'raised') + ' by ' + diaryKelvin(locale, k) + '.');
  return diaryCalibration(p, diaryShift(p, k), summary, null, locale);
};

// ---- Import ----
function diaryTag(s, tag) {
  var m = new RegExp('<(?:\\w+:)?' + tag + '\\b[^>]*>([\\s\\S]*?)</(?:\\w+:)?' + tag + '>', 'i').exec(s);
  return m ? m[1].replace(/<[^>]*>|<!\[CDATA\[|\]\]>/g, '').trim() : '';
}
// Haversine distance in km (earth radius 6371 km)
function diaryKm(a, b) {
  var r = Math.PI / 180, dl = (b.lat - a.lat) * r, dn = (b.lon - a.lon) * r;
  var h = Math.sin(dl / 2) * Math.sin(dl / 2) + Math.cos(a.lat * r) * Math.cos(b.lat * r) * Math.sin(dn / 2) * Math.sin(dn / 2);
  return 12742 * Math.asin(Math.sqrt(h));
}
function diarySport(type, kmh) {
  var t = String(type).toLowerCase();
  var id = /run|lauf|jog/.test(t) ? 'laufen' : /bik|cycl|ride|rad/.test(t) ? 'rennrad' : /hik|walk|wander/.test(t) ? 'wandern'
    : /swim|schwimm/.test(t) ? 'schwimmen' : kmh >= 15 ? 'rennrad' : 'laufen';
  var s = sportById(id);
  return s && s.id === id ? id : 'laufen';
}
// GPX (trkpt) or TCX (Trackpoint) → activity with start (UTC), duration, position, distance, mean HR
function diaryParseActivity(name, text, place) {
  var tcx = /<TrainingCenterDatabase/i.test(text), pts = [], hr = [];
  (text.match(tcx ? /<Trackpoint\b[\s\S]*?<\/Trackpoint>/gi : /<trkpt\b[\s\S]*?<\/trkpt>/gi) || []).forEach(function (m) {
    var t = Date.parse(diaryTag(m, 'time')), lat, lon, h = parseFloat(diaryTag(m, 'hr') || diaryTag(m, 'HeartRateBpm'));
    if (tcx) { lat = parseFloat(diaryTag(m, 'LatitudeDegrees')); lon = parseFloat(diaryTag(m, 'LongitudeDegrees')); }
    else { lat = parseFloat((/\blat\s*=\s*["']([^"']+)/.exec(m) || [])[1]); lon = parseFloat((/\blon\s*=\s*["']([^"']+)/.exec(m) || [])[1]); }
    if (isFinite(t)) pts.push({ t: t, lat: lat, lon: lon });
    if (h > 0) hr.push(h);
  });
  if (pts.length < 2) throw new Error('no timed track points');
  var geo = pts.filter(function (q) { return isFinite(q.lat) && isFinite(q.lon); }), km = 0;
  for (var i = 1; i < geo.length; i++) km += diaryKm(geo[i - 1], geo[i]);
  var at = geo[0] || place;
  if (!at || !isFinite(at.lat) || !isFinite(at.lon)) throw new Error('no position');
  var min = Math.round((pts[pts.length - 1].t - pts[0].t) / 60000);
  if (min < 1) throw new Error('too short');
  var type = tcx ? ((/<Activity\b[^>]*Sport\s*=\s*["']([^"']+)/i.exec(text) || [])[1] || '') : diaryTag(text, 'type');
  var a = { name: ((!tcx && diaryTag(text, 'name')) || String(name).replace(/\.[^.]*$/, '')).slice(0, 120),
    sport: diarySport(type, km / (min / 60)), startIso: new Date(pts[0].t).toISOString(), durationMin: min,
    lat: +at.lat, lon: +at.lon, distanceKm: r1(km) };
  if (hr.length) a.hr = Math.round(hr.reduce(function (s, x) { return s + x; }, 0) / hr.length);
  return a;
}

METHODS.planImport = function (args) {
  var req = args[0] || {}, place = req.place, activities = [], spots = [], errors = [], keys = {};
  (Array.isArray(req.files) ? req.files : []).forEach(function (f) {
    var name = String((f && f.name) || 'datei');
    try {
      var a = diaryParseActivity(name, String((f && f.content) || ''), place);
      // archive day: local date guessed from longitude (15° per hour)
      var date = msIso(Date.parse(a.startIso) + Math.round(a.lon / 15) * 3600000).slice(0, 10);
      a.key = a.lat.toFixed(3) + ',' + a.lon.toFixed(3) + '@' + date;
      activities.push(a);
      if (!keys[a.key]) { keys[a.key] = 1; spots.push({ key: a.key, lat: a.lat, lon: a.lon, date: date }); }
    } catch (e) { errors.push({ file: name, error: String(e.message || e) }); }
  });
  return { spots: spots, activities: activities, errors: errors };
};

METHODS.assessImport = function (args) {
  var req = args[0] || {}, locale = args[1], archives = req.archives || {}, set = req.settings || {};
  var age = (set.athlete && set.athlete.ageYears) || 35, entries = [], missing = 0;
  (Array.isArray(req.activities) ? req.activities : []).forEach(function (a) {
    var fc = archives[a.key];
    if (!fc || !Array.isArray(fc.hours)) { missing++; return; }
    var t0 = Date.parse(a.startIso) + (fc.utcOffsetSeconds || 0) * 1000, t1 = t0 + a.durationMin * 60000;
    var base = { forecast: fc, air: null, place: { id: 'import', name: a.name || '', lat: a.lat, lon: a.lon }, sport: a.sport,
      settings: { sessionMinutes: a.durationMin } }, worst = null;
    if (set.heatProfile) base.settings.heatProfile = set.heatProfile;
    if (set.athlete) base.settings.athlete = set.athlete;
    // the hottest archive hour during the activity
    for (var t = t0 - t0 % 3600000; t < t1; t += 3600000) {
      var i = forecastIndexAt(fc, msIso(t));
      if (i < 0) continue;
      var s = scoreForecastHour(fc, i, base, locale);
      if (!worst || s.wbgt > worst.wbgt) worst = s;
    }
    if (!worst) { missing++; return; }
    // intensity from mean heart rate in % of HRmax (Fox: 220 − age), zones 60/70/80/90 %
    var pct = a.hr ? a.hr / (220 - age) : 0;
    var e = { date: msIso(t0).slice(0, 10), sport: a.sport, durationMin: a.durationMin,
      intensity: !pct ? 3 : pct < 0.6 ? 1 : pct < 0.7 ? 2 : pct < 0.8 ? 3 : pct < 0.9 ? 4 : 5,
      wbgt: r1(worst.wbgt), score: Math.round(worst.score), heat: worst.heat };
    if (a.name) e.note = a.name;
    entries.push(e);
  });
  var n = entries.length, bad = (+req.errors || 0);
  var summary = txt(locale, n + (n === 1 ? ' Aktivität' : ' Aktivitäten') + ' importiert', n + (n === 1 ? ' activity' : ' activities') + ' imported')
    + (missing ? txt(locale, ', ' + missing + ' ohne Wetterdaten', ', ' + missing + ' without weather data') : '')
    + (bad ? txt(locale, ', ' + bad + ' Datei(en) nicht lesbar', ', ' + bad + ' file(s) unreadable') : '') + '.';
  return { entries: entries, imported: n, summary: summary };
};

// ---- Calendar (RFC 5545) ----
function icsText(s) { return String(s).replace(/[\\;,]/g, '\\$&').replace(/\r?\n/g, '\\n'); }
function icsUtc(local, offSec) { return new Date(localMs(local) - offSec * 1000).toISOString().replace(/[-:]/g, '').slice(0, 15) + 'Z'; }
function icsFold(line) { // lines of at most 75 octets (UTF-8)
  var out = '', n = 0;
  for (var i = 0; i < line.length; i++) {
    var c = line.charCodeAt(i), b = c < 0x80 ? 1 : c < 0x800 ? 2 : 3;
    if (n + b > 75) { out += '\r\n '; n = 1; }
    out += line[i]; n += b;
  }
  return out;
}

METHODS.buildCalendar = function (args) {
  var req = args[0] || {}, locale = args[1], cal = req.calendar || {}, off = (req.forecast && req.forecast.utcOffsetSeconds) || 0;
  var v = assessDayValue(req, locale, false), a = v.assessment, hours = a.hours;
  var now = cal.nowIso ? placeLocal(cal.nowIso, off) : hours.length ? hours[0].time : '';
  var place = (req.place && req.place.name) || '', ev = [], seen = {};
  var add = function (id, start, end, title, desc) {
    if (!start || !end || end <= now || seen[id]) return;
    seen[id] = 1;
    ev.push([id, start, end, title, desc]);
  };
  (Array.isArray(cal.kinds) ? cal.kinds : []).forEach(function (kind) {
    var key = kind === 'hart' ? 'hardWindow' : kind === 'locker' ? 'easyWindow' : '';
    if (!key) return;
    var title = txt(locale, kind === 'hart' ? 'Hartes Training' : 'Lockeres Training', kind === 'hart' ? 'Hard session' : 'Easy session');
    (a.days || []).map(function (d) { return d[key]; }).concat([a[key]]).forEach(function (w) {
      if (w) add(kind + '-' + w.startIso, w.startIso, w.endIso, title, txt(locale, 'Ø Score ', 'Avg score ') + Math.round(w.avgScore));
    });
  });
  var s = req.session;
  if (cal.includeSession && s && s.startIso) {
    var se = v.session, worst = se && se.worstIndex != null && hours[se.worstIndex];
    add('session-' + s.startIso, s.startIso, msIso(localMs(s.startIso) + (s.durationMin || 0) * 60000),
      txt(locale, 'Geplante Einheit', 'Planned session') + (s.note ? ': ' + s.note : ''),
      worst ? txt(locale, 'Schwächste Stunde ', 'Weakest hour ') + worst.time.slice(11, 16) + ' · Score ' + worst.score : '');
  }
  var stamp = icsUtc(placeLocal(cal.nowIso || now, off), off);
  var lines = ['BEGIN:VCALENDAR', 'VERSION:2.0', 'PRODID:-//DorroLix//Training//EN', 'CALSCALE:GREGORIAN', 'METHOD:PUBLISH'];
  ev.forEach(function (e) {
    lines.push('BEGIN:VEVENT', 'UID:' + e[0].replace(/[^\w-]/g, '') + '@dorrolix', 'DTSTAMP:' + stamp,
      'DTSTART:' + icsUtc(e[1], off), 'DTEND:' + icsUtc(e[2], off), 'SUMMARY:' + icsText(e[3]));
    if (e[4]) lines.push('DESCRIPTION:' + icsText(e[4]));
    if (place) lines.push('LOCATION:' + icsText(place));
    lines.push('END:VEVENT');
  });
  lines.push('END:VCALENDAR');
  return lines.map(icsFold).join('\r\n') + '\r\n';
};

// ---- Export ----
function csvText(rows) { // RFC 4180
  return rows.map(function (r) {
    return r.map(function (c) {
      var s = c == null ? '' : String(c);
      return /[",\r\n]/.test(s) ? '"' + s.replace(/"/g, '""') + '"' : s;
    }).join(',');
  }).join('\r\n') + '\r\n';
}

METHODS.buildExport = function (args) {
  var req = args[0] || {}, locale = args[1], ex = req.export || {};
  var v = assessDayValue(req, locale, false), a = v.assessment, hours = a.hours;
  var sessions = (Array.isArray(ex.sessions) ? ex.sessions : []).map(diaryEntry).filter(Boolean);
  var day = hours.length ? hours[0].time.slice(0, 10) : String(ex.nowIso || '').slice(0, 10);
  var cols = ['time', 'score', 'rating', 'heat', 'wbgt', 'tempC', 'windKmh', 'isDaylight'];
  var csv = [cols.concat(['reasons'])].concat(hours.map(function (h) {
    return cols.map(function (c) { return h[c]; }).concat([(h.reasons || []).map(function (r) { return r.label; }).join('; ')]);
  }));
  var json = { generated: ex.nowIso || null, place: req.place || null, sport: req.sport || null, units: 'metric',
    assessment: a, session: v.session || null, nutrition: v.nutrition || null, diary: sessions };
  var out = {
    csv: { filename: 'dorrolix-' + txt(locale, 'stunden-', 'hours-') + day + '.csv', mime: 'text/csv', content: csvText(csv), rows: hours.length },
    json: { filename: 'dorrolix-' + txt(locale, 'tag-', 'day-') + day + '.json', mime: 'application/json', content: JSON.stringify(json, null, 2) + '\n', rows: hours.length }
  };
  if (sessions.length) {
    var keys = ['date', 'sport', 'durationMin', 'intensity', 'wbgt', 'score', 'heat', 'note'];
    out.log = { filename: 'dorrolix-' + txt(locale, 'tagebuch-', 'diary-') + day + '.csv', mime: 'text/csv', rows: sessions.length,
      content: csvText([keys].concat(sessions.map(function (e) { return keys.map(function (k) { return e[k]; }); }))) };
  }
  return out;
};

// ---- Backup ----
METHODS.buildBackup = function (args) {
  var r = args[0] || {};
  if (!r.data || typeof r.data !== 'object' || Array.isArray(r.data)) throw new Error('data missing');
  var at = String(r.nowIso || '');
  return { filename: 'dorrolix-backup' + (at ? '-' + at.slice(0, 10) : '') + '.json',
    content: JSON.stringify({ format: BACKUP_FORMAT, version: BACKUP_VERSION, createdAt: at, data: r.data }, null, 2) + '\n' };
};

METHODS.readBackup = function (args) {
  if (typeof args[0] !== 'string') throw new Error('text missing');
  var b;
  try { b = JSON.parse(args[0]); } catch (e) { return { ok: false, error: 'not-json' }; }
  if (!b || b.format !== BACKUP_FORMAT || !(b.version >= 1)) return { ok: false, error: 'not-a-backup' };
  if (b.version > BACKUP_VERSION) return { ok: false, error: 'newer-version' };
  if (!b.data || typeof b.data !== 'object' || Array.isArray(b.data)) return { ok: false, error: 'no-data' };
  return { ok: true, data: b.data };
};
