/*
 * Turns game actions into form-encoded POSTs to the game server and the JSON answers into model
 * objects. Each public method starts from the shared base fields of params, adds its own and hands
 * them to call, which runs post and parse on one worker thread, so requests go out and are
 * answered in the order they were made. Back on the UI thread, an optional hook updates
 * GameContext (merge, offline cache, credited gems) before the delegate sees the answer. parse
 * walks the JSON tree through value, map and object, picking each node's Java type from a "_class"
 * tag or else from the declared field, setter or collection type.
 */
package com.belratix.dolphin;

import android.provider.Settings;
import android.util.Log;

import com.belratix.app.AppConfig;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.view.RewardBillboardPrimitive;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

/**
 * Client of the game server: POSTs form fields to http://{serverHost}/{call} on one worker thread, parses the JSON answer
 * into a StormHashMap of typed model objects (see {@link #parse}) and hands it to the delegate on the UI thread.
 * A transport failure answers {success: false, connectionError: true}.
 */
public class StormApi {
    private static final StormApi instance = new StormApi();
    /**
     * Only used to read the JSON into a tree; the mapping onto model classes is done by hand in
     * value, map and object.
     */
    private static final ObjectMapper mapper = new ObjectMapper();
    /**
     * A single thread keeps requests strictly in submission order, which the purchase methods rely
     * on; being a daemon, it does not keep the process alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "StormApi");
        t.setDaemon(true);
        return t;
    });

    /**
     * Supplies the device ID and app version for every call except login, which passes its own
     * app; while null, params falls back to the emulator UDID and an empty version.
     */
    public RootAppBase delegate;
    /** The raw login answer when it brought new system data (for the offline cache), and its version. */
    public String cachedJsonString;
    public String cachedSystemDataVersion;

    public static StormApi instance() {
        return instance;
    }

    /** Whether the call's answer is to be processed at all (a dropped call gives null). */
    public static boolean callSucceeded(StormHashMap result) {
        return result != null;
    }

    /** Logs in with the client's system data version; the answer is merged into GameContext before the delegate runs. */
    public void login(RootAppBase app, StormApiRequestDelegate d) {
        // With no preferences the version sent is empty, so any version the server returns differs
        // and the login answer gets cached.
        final String version = app == null || app.preferences == null ? "" : app.preferences.getString("systemDataVersion", "");
        Map<String, String> params = params(app);
        params.put("systemDataVersion", version);
        params.put("contentCdnVersion", AppConfig.CLIENT_CONTENT_CDN_VERSION);
        ViewUtil.setProcessing(true);
        call("login", params, d, (result, json) -> {
            // Connection errors never reach this hook (it only runs with a body), so this catches
            // answers where the server itself reported failure; nothing is merged then.
            if (!result.getBoolean("success")) {
                return;
            }
            // The whole raw body is kept only when the server's system data version differs from
            // the client's, e.g. client "a" and server "b"; an equal version means the stored data
            // is current.
            if (!version.equals(result.getString("systemDataVersion"))) {
                cachedJsonString = json;
                cachedSystemDataVersion = result.getString("systemDataVersion");
            }
            GameContext gc = GameContext.instance();
            // Changes are merged before the queued change events are checked against the new
            // state; both happen before the delegate runs.
            gc.mergeChanges(result);
            gc.validateChangeEvents();
        });
    }

    /**
     * Sends the queued ChangeEvents (emptying the queue) with the totals they led to, d may be null. The coins count
     * the cash billboards already reported to the server but not collected yet, as the server holds them (AppBase
     * takes those off the total the sync answers).
     */
    public void applyChanges(StormApiRequestDelegate d) {
        GameContext gc = GameContext.instance();
        Map<String, String> params = params(delegate);
        params.put("changes", gc.getChangeEvents());
        // Before login there is no userInfo, so only the change events and base fields are sent.
        if (gc.userInfo != null) {
            params.put("changeEventVersion", String.valueOf(gc.userInfo.changeEventVersion));
            // For example 500 coins in hand plus one cash billboard of 40 already sent to the
            // server sends 540.
            params.put("cash", String.valueOf(gc.userInfo.cash + reportedUncollectedCash()));
            params.put("favorAmount", String.valueOf(gc.userInfo.favorAmount));
            params.put("experience", String.valueOf(gc.userInfo.experience));
        }
        call("applyChanges", params, d, null);
    }

    private static long reportedUncollectedCash() {
        long cash = 0;
        // Only these game variants have cash billboards; any other variant adds 0.
        if (RootAppBase.ANIMAL_STORY() || RootAppBase.RESTAURANT_STORY() || RootAppBase.BAKERY_STORY || RootAppBase.FASHION_STORY()) {
            StormHashMap billboards = InteractiveReward.instance().interactiveRewardDriveStar().rewardBillboards;
            for (String key : billboards.keySet()) {
                for (Object o : billboards.getArray(key)) {
                    RewardBillboardPrimitive billboard = (RewardBillboardPrimitive) o;
                    // Billboards not yet sent to the server and non-cash rewards are skipped; the
                    // value is truncated to a whole number.
                    if (billboard.sentToServer && billboard.rewardType == InteractiveReward.RewardType.Cash) {
                        cash += (long) billboard.value;
                    }
                }
            }
        }
        return cash;
    }

    public void setDeviceToken(String token, StormApiRequestDelegate d) {
        Map<String, String> params = params(delegate);
        params.put("deviceToken", token);
        call("setDeviceToken", params, d, null);
    }

    /** Fetches the offer wall for the view; its page URL lands in GameContext.offersHtml. */
    public void getOffersWithDelegate(StormApiRequestDelegate d, String view) {
        Map<String, String> params = params(delegate);
        params.put("view", view);
        call("getOffers", params, d, (result, json) -> {
            if (result.getBoolean("success")) {
                GameContext.instance().offersHtml = result.getString("offersHtml");
            }
        });
    }

    /** Posts the fields given as key, value pairs; a successful answer is merged into GameContext before d runs. */
    private void callAndMerge(String name, StormApiRequestDelegate d, String... keyValues) {
        Map<String, String> params = params(delegate);
        // keyValues must alternate key, value; an odd count throws ArrayIndexOutOfBoundsException
        // when the last key looks for its value.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        call(name, params, d, (result, json) -> {
            if (result.getBoolean("success")) {
                GameContext.instance().mergeChanges(result);
            }
        });
    }

    /** Has the server verify a paid gem purchase and credit the product's gems; the answer carries the dialog to show. */
    public void verifyPurchase(String productId, int quantity, StormApiRequestDelegate d) {
        Map<String, String> params = params(delegate);
        params.put("productId", productId);
        params.put("quantity", String.valueOf(quantity));
        call("verifyPurchase", params, d, (result, json) -> {
            // The gems are added locally from creditedFavorAmount; before login (no userInfo)
            // nothing is credited.
            if (result.getBoolean("success") && GameContext.instance().userInfo != null) {
                GameContext.instance().userInfo.favorAmount += result.getInt("creditedFavorAmount");
            }
        });
    }

    /** The purchases: the pending changes and totals are synced first, so the server charges the totals the player sees. */
    public void buyItem(int itemId, StormApiRequestDelegate d) {
        // Queued first on the same single worker, the sync reaches the server before the purchase;
        // its own answer goes to no delegate.
        applyChanges(null);
        callAndMerge("buyItem", d, "itemId", String.valueOf(itemId));
    }

    public void buyCrate(int crateId, StormApiRequestDelegate d) {
        applyChanges(null);
        callAndMerge("buyCrate", d, "crateId", String.valueOf(crateId));
    }

    public void buyCash(int favorAmount, StormApiRequestDelegate d) {
        applyChanges(null);
        callAndMerge("buyCash", d, "favorAmount", String.valueOf(favorAmount));
    }

    public void getNeighbors(StormApiRequestDelegate d) {
        // Sends only the base fields.
        callAndMerge("getNeighbors", d);
    }

    public void acceptGroupInvite(String profileId, StormApiRequestDelegate d) {
        callAndMerge("acceptGroupInvite", d, "profileId", profileId);
    }

    public void rejectGroupInvite(String profileId, StormApiRequestDelegate d) {
        callAndMerge("rejectGroupInvite", d, "profileId", profileId);
    }

    public void removeGroupMember(String profileId, StormApiRequestDelegate d) {
        callAndMerge("removeGroupMember", d, "profileId", profileId);
    }

    public void sendGroupInvite(String invitee, StormApiRequestDelegate d) {
        callAndMerge("sendGroupInvite", d, "invitee", invitee);
    }

    public void visitNeighbor(String profileId, StormApiRequestDelegate d) {
        callAndMerge("visitNeighbor", d, "profileId", profileId);
    }

    public void sendGift(int itemId, String recipients, StormApiRequestDelegate d) {
        callAndMerge("sendGift", d, "itemId", String.valueOf(itemId), "recipients", recipients);
    }

    public void requestItem(int itemId, String recipients, StormApiRequestDelegate d) {
        callAndMerge("requestItem", d, "itemId", String.valueOf(itemId), "recipients", recipients);
    }

    public void getWall(String profileId, StormApiRequestDelegate d) {
        callAndMerge("getWall", d, "profileId", profileId);
    }

    public void postComment(String profileId, String comment, StormApiRequestDelegate d) {
        callAndMerge("postComment", d, "profileId", profileId, "comment", comment);
    }

    public void setAvatar(String avatar, StormApiRequestDelegate d) {
        callAndMerge("setAvatar", d, "avatar", avatar);
    }

    public void setUserName(String name, StormApiRequestDelegate d) {
        callAndMerge("setUserName", d, "name", name);
    }

    private static Map<String, String> params(RootAppBase app) {
        // Insertion order is kept so the base fields come first in the form; a call field with the
        // same key overwrites the base value in place.
        Map<String, String> params = new LinkedHashMap<String, String>();
        // A missing app or a null ANDROID_ID both fall back to the emulator UDID.
        String udid = app == null ? null : Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("udid", udid == null ? AppConfig.EMULATOR_UDID : udid);
        params.put("os", AppConfig.OS_NAME);
        params.put("osVersion", AppConfig.OS_VERSION);
        params.put("version", app == null ? "" : RootAppBase.getVersionName());
        params.put("marketSource", AppConfig.MARKET_SOURCE);
        return params;
    }

    /** Runs the call on the worker; on the UI thread, onResult (model updates) and then the delegate get the answer. */
    private void call(final String name, final Map<String, String> params, final StormApiRequestDelegate d,
            final BiConsumer<StormHashMap, String> onResult) {
        worker.execute(() -> {
            // Stays null when post throws, which later keeps the onResult hook from running.
            String json = null;
            StormHashMap result;
            try {
                json = post(name, params);
                result = parse(json);
            } catch (Exception e) {
                Log.w("Storm8", "call " + name + " failed: " + e);
                result = new StormHashMap();
                result.put("success", Boolean.FALSE);
                result.put("connectionError", Boolean.TRUE);
            }
            final StormHashMap answer = result;
            final String body = json;
            // Hooks and delegates run on the UI thread, so model updates and the delegate's
            // reaction happen in one step with no other UI code between them.
            RootAppBase.runOnUiThread(() -> {
                // After a failed post there is no body and hooks are skipped; after a parse
                // failure the body exists but the answer says success false, which every hook here
                // checks before acting.
                if (onResult != null && body != null) {
                    onResult.accept(answer, body);
                }
                if (d != null) {
                    d.apiCalledWithResult(answer);
                }
            });
        });
    }

    private static String post(String name, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Fields are joined as key=value with '&'; only values are URL-encoded as UTF-8, and a
            // null value is sent as empty.
            form.append(form.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + AppConfigBase.serverHost + "/" + name).openConnection();
        try {
            // Connect waits at most 15 seconds, each read at most 30; a timeout throws
            // IOException, which call turns into a connection error.
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 throws, so error pages are never parsed as answers.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // Reads the body in 8 KB chunks into memory until the stream reports no more
                // bytes.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            // Disconnects on every path, including exceptions thrown while writing or reading.
            c.disconnect();
        }
    }

    /**
     * Reads a server answer (or the offline cache): a JSON object tagged {"_class": name} becomes that class of
     * AppConfigBase.nameClassMap, else the declared type of the field or collection it fills, else a StormHashMap.
     * Fields are filled through setKey(..) when there is one, else the public field; numbers get the exact box the
     * field needs (Integer for int, Float for float...). Untyped numbers are Integer, Long or Double; a JSON null
     * inside a map is JSONObject.NULL, as GameContext.mergeChanges expects.
     */
    public static StormHashMap parse(String json) throws IOException {
        // The root's declared type is StormHashMap, so an untagged top-level object becomes a
        // string-keyed map.
        return (StormHashMap) value(mapper.readTree(json), StormHashMap.class);
    }

    private static Object value(JsonNode node, Type type) {
        Class<?> raw = rawClass(type);
        // JSON null gives Java null; map turns it into JSONObject.NULL for string keys, and object
        // leaves primitive fields at their default.
        if (node == null || node.isNull()) {
            return null;
        }
        if (node.isObject()) {
            // A "_class" tag wins over the declared type; an unknown tag is logged and the
            // declared type is used instead.
            Class<?> tagged = node.has("_class") ? nameClassMap(node.get("_class").asText()) : null;
            if (tagged != null) {
                return object(node, tagged);
            }
            // Map, Object and interface types become maps, because there is no concrete class to
            // build for them.
            if (Map.class.isAssignableFrom(raw) || raw == Object.class || raw.isInterface()) {
                return map(node, type);
            }
            return object(node, raw);
        }
        if (node.isArray()) {
            // The element type comes from List<T>; for a raw list it is Object, so elements are
            // inferred by the untyped rules below.
            Type element = typeArgument(type, 0);
            ArrayList<Object> list = new ArrayList<Object>(node.size());
            for (JsonNode e : node) {
                list.add(value(e, element));
            }
            return list;
        }
        if (raw == String.class) {
            return node.asText();
        }
        if (raw == int.class || raw == Integer.class) {
            // asInt also converts text, so "7" becomes 7; text that is not a number becomes 0.
            return node.asInt();
        }
        if (raw == long.class || raw == Long.class) {
            return node.asLong();
        }
        if (raw == float.class || raw == Float.class) {
            // Floats go through double, so Float fields and setters get a Float box rather than a
            // Double.
            return (float) node.asDouble();
        }
        if (raw == double.class || raw == Double.class) {
            return node.asDouble();
        }
        if (raw == boolean.class || raw == Boolean.class) {
            // Numeric booleans are accepted: 0 is false, any other number true.
            return node.isNumber() ? node.asInt() != 0 : node.asBoolean();
        }
        if (raw.isEnum()) {
            // Enum.valueOf throws for an unknown name; when filling a field, object catches and
            // logs it.
            return enumValue(raw, node.asText());
        }
        // From here the target type is untyped (Object or another unhandled class), so the Java
        // type is inferred from the JSON node itself.
        if (node.isBoolean()) {
            return node.asBoolean();
        }
        if (node.isIntegralNumber()) {
            // A whole number that fits an int becomes Integer, a larger one such as 3000000000
            // becomes Long.
            return node.canConvertToInt() ? (Object) node.intValue() : (Object) node.longValue();
        }
        // Fractional numbers become Double; any other scalar is kept as its text.
        return node.isNumber() ? (Object) node.doubleValue() : node.asText();
    }

    private static Class<?> nameClassMap(String name) {
        Class<?> c = AppConfigBase.nameClassMap.get(name);
        if (c == null) {
            Log.w("Storm8", "no class for " + name);
        }
        return c;
    }

    /** A StormHashMap (or, for Integer keys, a HashMap) of values of the map's value type. */
    private static Map<Object, Object> map(JsonNode node, Type type) {
        // Integer keys are only used for non-StormHashMap maps such as Map<Integer, X>; a
        // non-numeric key then throws NumberFormatException, which object catches when filling a
        // field and call catches at the top level.
        boolean intKeys = typeArgument(type, 0) == Integer.class && rawClass(type) != StormHashMap.class;
        Type valueType = typeArgument(type, 1);
        @SuppressWarnings("unchecked")
        Map<Object, Object> map = intKeys ? new HashMap<Object, Object>() : (Map<Object, Object>) (Map<?, ?>) new StormHashMap();
        for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            Object v = value(e.getValue(), valueType);
            // In string-keyed maps a null value is stored as JSONObject.NULL so the key stays
            // present; Integer-keyed maps store Java null.
            map.put(intKeys ? (Object) Integer.valueOf(e.getKey()) : e.getKey(), v == null && !intKeys ? JSONObject.NULL : v);
        }
        return map;
    }

    private static Object object(JsonNode node, Class<?> c) {
        Object o;
        try {
            // The no-argument constructor is used even when private; a class without one is kept
            // as a map instead, so the data is not lost.
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            o = constructor.newInstance();
        } catch (Exception e) {
            Log.w("Storm8", "cannot create " + c.getName() + ", keeping a map", e);
            return map(node, Object.class);
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            String key = e.getKey();
            // The tag only chose the class; it is not a field to fill.
            if (key.equals("_class")) {
                continue;
            }
            try {
                // A setter takes precedence over a public field of the same name, and its
                // parameter type drives the conversion.
                Method setter = setter(c, key);
                if (setter != null) {
                    setter.invoke(o, value(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                // getField finds only public fields, inherited ones included; a key with no field
                // is logged at debug level and skipped.
                Field f = c.getField(key);
                Object v = value(e.getValue(), f.getGenericType());
                // Static fields are never written, and a null is not written into a primitive
                // field, which keeps its default.
                if (!Modifier.isStatic(f.getModifiers()) && (v != null || !f.getType().isPrimitive())) {
                    f.set(o, v);
                }
            } catch (NoSuchFieldException ex) {
                Log.d("Storm8", c.getSimpleName() + " has no field " + key);
            } catch (Exception ex) {
                Log.w("Storm8", "cannot set " + c.getSimpleName() + "." + key, ex);
            }
        }
        return o;
    }

    private static Method setter(Class<?> c, String key) {
        // A key "cash" looks for "setCash"; an empty key throws here, and object logs it as a
        // field it cannot set.
        String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method m : c.getMethods()) {
            // Only public instance methods with one parameter qualify; with several overloads,
            // whichever getMethods lists first is used.
            if (m.getName().equals(name) && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())) {
                return m;
            }
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> c, String name) {
        return Enum.valueOf((Class<Enum>) c, name);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        // Wildcards, type variables and array types resolve to Object, so their values are
        // inferred by the untyped rules.
        return type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
    }

    /** The i-th type argument of a parameterized type (element of a list; key, value of a map), else Object. */
    private static Type typeArgument(Type type, int i) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            // A missing argument, e.g. index 1 of List<T>, also resolves to Object.
            return i < args.length ? args[i] : Object.class;
        }
        return Object.class;
    }
}
