/*
 * Groups water, rock and avalanche info, a boxed water temperature that can be null, and the rock
 * JSON object beside rock settings. There is no equals, so instances compare by identity.
 */
package eu.dorrolix.app.core;

import org.json.JSONObject;

public final class Conditions {
    public final Double waterTempC;
    public final JSONObject rockJson;
    public final RockSettings rockSettings;
    public final WaterInfo water;
    public final RockInfo rock;
    public final AvalancheInfo avalanche;
    public Conditions(Double waterTempC, JSONObject rockJson, RockSettings rockSettings,
                      WaterInfo water, RockInfo rock, AvalancheInfo avalanche) {
        this.waterTempC = waterTempC; this.rockJson = rockJson; this.rockSettings = rockSettings;
        this.water = water; this.rock = rock; this.avalanche = avalanche;
    }
}
