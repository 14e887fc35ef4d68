package com.google.firebase.remoteconfig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;

/**
 * Replacement for Firebase Remote Config (a server that can't be had here): the active values are
 * the published parameters of the Remote Config template in
 * com/google/firebase/remoteconfig/remote_config_template.json on the classpath (stubs/resources),
 * in the template's own format ({"parameters": {key: {"defaultValue": {"value": ...}}}}). Missing
 * keys and unreadable values give the SDK's defaults: "", false, 0.
 */
public class FirebaseRemoteConfig {

    private static final String TEMPLATE = "/com/google/firebase/remoteconfig/remote_config_template.json";
    // The SDK's rule for reading a string as true; anything else is false
    private static final Pattern TRUE_REGEX = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> activeValues;

    private FirebaseRemoteConfig(Map<String, String> activeValues) {
        this.activeValues = activeValues;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(readTemplate());
        }
        return instance;
    }

    private static Map<String, String> readTemplate() {
        Map<String, String> values = new HashMap<>();
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream(TEMPLATE)) {
            if (in == null) {
                return values;
            }
            JsonObject parameters = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("parameters");
            for (Entry<String, JsonElement> parameter : parameters.entrySet()) {
                // Conditional values are ignored, so only each parameter's default value becomes
                // active.
                JsonObject defaultValue = parameter.getValue().getAsJsonObject().getAsJsonObject("defaultValue");
                if (defaultValue != null && defaultValue.has("value")) {
                    values.put(parameter.getKey(), defaultValue.get("value").getAsString());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable Remote Config template " + TEMPLATE, e);
        }
        return values;
    }

    public String getString(String key) {
        String value = activeValues.get(key);
        return value != null ? value : "";
    }

    public boolean getBoolean(String key) {
        String value = activeValues.get(key);
        return value != null && TRUE_REGEX.matcher(value).matches();
    }

    public long getLong(String key) {
        String value = activeValues.get(key);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
