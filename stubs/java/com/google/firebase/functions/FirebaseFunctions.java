package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for Firebase Cloud Functions (the callable functions of the cross-promo backend, a
 * server that can't be had here). Its data file, com/google/firebase/functions/cross_promo_sb.json
 * on the classpath (stubs/resources), maps an app's package, dots as underscores, to the apps it
 * promotes: key -> {"packageName", "url", "listIndex"}.
 * <ul>
 * <li>loadCrossPromo, loadCrossPromoTester: the promoted apps of the data's "packageName";</li>
 * <li>sendRewardNotification: no push is sent; the request is kept in {@link #rewardRequests}, and
 * the answer is true when the file lists the package and an "fcm_token" is given;</li>
 * <li>an app the file does not list, or any other function: NOT_FOUND.</li>
 * </ul>
 */
public class FirebaseFunctions {

    private static final String DATA = "/com/google/firebase/functions/cross_promo_sb.json";
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private static FirebaseFunctions instance;

    /** The data of each sendRewardNotification call, in order. */
    public final List<Map<?, ?>> rewardRequests = new ArrayList<>();

    private final JsonObject promotedApps;

    private FirebaseFunctions(JsonObject promotedApps) {
        this.promotedApps = promotedApps;
    }

    public static synchronized FirebaseFunctions getInstance() {
        if (instance == null) {
            try (InputStream in = FirebaseFunctions.class.getResourceAsStream(DATA)) {
                instance = new FirebaseFunctions(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            } catch (Exception e) {
                throw new IllegalStateException("Unreadable Functions data " + DATA, e);
            }
        }
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(this, name);
    }

    synchronized Task<HttpsCallableResult> call(String name, Map<?, ?> data) {
        Object packageName = data.get("packageName");
        JsonObject apps = packageName == null ? null : promotedApps.getAsJsonObject(packageName.toString().replace('.', '_'));
        switch (name) {
            case "loadCrossPromo":
            case "loadCrossPromoTester":
                if (apps != null) {
                    return new CompletedTask<>(new HttpsCallableResult(GSON.fromJson(apps, HashMap.class)), null);
                }
                return notFound("No cross-promo apps for " + packageName);
            case "sendRewardNotification":
                rewardRequests.add(new HashMap<>(data));
                Object token = data.get("fcm_token");
                boolean sent = apps != null && token != null && !token.toString().isEmpty();
                return new CompletedTask<>(new HttpsCallableResult(sent), null);
            default:
                return notFound("No function named " + name);
        }
    }

    private static Task<HttpsCallableResult> notFound(String message) {
        return new CompletedTask<>(null, new FirebaseFunctionsException(message, FirebaseFunctionsException.Code.NOT_FOUND, null));
    }
}
