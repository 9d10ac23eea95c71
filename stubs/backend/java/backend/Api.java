// Backend stand-in, state part: every endpoint the app calls, answered from per-account state kept in
// memory (accounts, tokens, sign-up codes, numbers, hub threads, contacts, greetings, blocked lists,
// availability, gallery, media). Subscriptions, ads, push devices, usage log and ratings are plain
// stand-ins that only record and report. Written from the app's client code (see Backend.java).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {
    static final String MEDIA = "https://backend.example/media/";
    private static final long DAY = 86400000L;
    private static final String STATES = "AL:Alabama,AK:Alaska,AZ:Arizona,AR:Arkansas,CA:California,CO:Colorado,"
            + "CT:Connecticut,DE:Delaware,DC:District of Columbia,FL:Florida,GA:Georgia,HI:Hawaii,ID:Idaho,IL:Illinois,"
            + "IN:Indiana,IA:Iowa,KS:Kansas,KY:Kentucky,LA:Louisiana,ME:Maine,MD:Maryland,MA:Massachusetts,MI:Michigan,"
            + "MN:Minnesota,MS:Mississippi,MO:Missouri,MT:Montana,NE:Nebraska,NV:Nevada,NH:New Hampshire,NJ:New Jersey,"
            + "NM:New Mexico,NY:New York,NC:North Carolina,ND:North Dakota,OH:Ohio,OK:Oklahoma,OR:Oregon,PA:Pennsylvania,"
            + "RI:Rhode Island,SC:South Carolina,SD:South Dakota,TN:Tennessee,TX:Texas,UT:Utah,VT:Vermont,VA:Virginia,"
            + "WA:Washington,WV:West Virginia,WI:Wisconsin,WY:Wyoming";
    private static final String[] ZONES = {"(UTC-10:00) Hawaii", "(UTC-09:00) Alaska",
            "(UTC-08:00) Pacific Time (US & Canada)", "(UTC-07:00) Mountain Time (US & Canada)",
            "(UTC-06:00) Central Time (US & Canada)", "(UTC-05:00) Eastern Time (US & Canada)"};

    /** One account and everything it owns. */
    static final class Acct {
        int id;
        String password;
        long created = System.currentTimeMillis();
        final JsonObject a = new JsonObject();
        final List<JsonObject> dids = new ArrayList<>(), emails = new ArrayList<>(), hubs = new ArrayList<>(),
                contacts = new ArrayList<>(), greetings = new ArrayList<>(), gallery = new ArrayList<>(),
                blockedPhones = new ArrayList<>(), blockedEmails = new ArrayList<>(), dnd = new ArrayList<>(),
                subscriptions = new ArrayList<>(), devices = new ArrayList<>(), usage = new ArrayList<>(),
                ratings = new ArrayList<>();
        final Map<String, Integer> adClicks = new HashMap<>(), used = new HashMap<>();
    }

    private long nextId = 100;
    private final Random random = new Random();
    private final Map<Integer, Acct> accounts = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>(), refreshTokens = new HashMap<>(),
            resetCodes = new HashMap<>();
    private final Map<String, String> phoneCodes = new HashMap<>(), lastCodes = new HashMap<>();
    private final Set<String> confirmed = new HashSet<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private final List<JsonObject> ads = new ArrayList<>();
    private int adTurn;

    Api() {
        // The ads it holds: a one-pixel GIF each, in its own colour.
        final int[][] colours = {{0x33, 0x66, 0xCC}, {0xCC, 0x66, 0x33}};
        for (int i = 0; i < colours.length; i++) {
            final byte[] gif = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
                    (byte) colours[i][0], (byte) colours[i][1], (byte) colours[i][2], 0, 0, 0,
                    0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B};
            final String url = putMedia(gif, "gif");
            ads.add(jo("id", i + 1, "name", "Ad" + (i + 1), "imageUrl", url, "bannerUrl", url,
                    "destinationUrl", "https://backend.example/ad/" + (i + 1),
                    "expiryDate", date(System.currentTimeMillis() + 365 * DAY)));
        }
    }

    // ---- helpers ----

    static JsonObject jo(final Object... kv) {
        final JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], el(kv[i + 1]));
        }
        return o;
    }

    static JsonElement el(final Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        return new JsonPrimitive(v.toString());
    }

    static JsonObject message(final String text) {
        return jo("message", text);
    }

    static String s(final JsonObject o, final String... keys) {
        for (final String k : keys) {
            if (o != null && o.has(k) && !o.get(k).isJsonNull()) {
                final JsonElement e = o.get(k);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
        }
        return "";
    }

    static long l(final JsonObject o, final String... keys) {
        try {
            return (long) Double.parseDouble(s(o, keys).trim());
        } catch (final NumberFormatException e) {
            return 0;
        }
    }

    static boolean b(final JsonObject o, final String... keys) {
        return "true".equalsIgnoreCase(s(o, keys).trim());
    }

    /** A nested object, sent as JSON or as JSON text in a form field. */
    static JsonObject obj(final JsonObject o, final String... keys) {
        final JsonElement e = parsed(o, keys);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(final JsonObject o, final String... keys) {
        final JsonElement e = parsed(o, keys);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonElement parsed(final JsonObject o, final String... keys) {
        for (final String k : keys) {
            if (o == null || !o.has(k) || o.get(k).isJsonNull()) {
                continue;
            }
            final JsonElement e = o.get(k);
            if (e.isJsonPrimitive()) {
                try {
                    return JsonParser.parseString(e.getAsString());
                } catch (final RuntimeException notJson) {
                    return null;
                }
            }
            return e;
        }
        return null;
    }

    static String digits(final String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    static String last10(final String phone) {
        final String d = digits(phone);
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    static String e164(final String phone) {
        final String d = digits(phone);
        return d.length() == 10 ? "+1" + d : d.isEmpty() ? phone.trim() : "+" + d;
    }

    static String date(final long millis) {
        final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static String httpDate(final long millis) {
        final SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private long id() {
        return nextId++;
    }

    private String putMedia(final byte[] bytes, final String ext) {
        final String name = id() + "x" + Integer.toHexString(random.nextInt(0x7fffffff)) + "." + ext;
        media.put(name, bytes);
        return MEDIA + name;
    }

    private String putMedia(final String base64, final String ext) {
        return putMedia(Base64.getMimeDecoder().decode(base64), ext);
    }

    private static Backend.Reply reply(final int status, final Object body) {
        return new Backend.Reply(status, body);
    }

    private static JsonObject find(final List<JsonObject> list, final String key, final long id) {
        for (final JsonObject o : list) {
            if (l(o, key) == id) {
                return o;
            }
        }
        return null;
    }

    private static JsonArray array(final List<JsonObject> list) {
        final JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    private static boolean remove(final List<JsonObject> list, final String key, final long id) {
        return list.removeIf(o -> l(o, key) == id);
    }

    private Acct byPhone(final String phone) {
        final String d = last10(phone);
        for (final Acct acct : accounts.values()) {
            if (!d.isEmpty() && d.equals(last10(s(acct.a, "phoneNumber")))) {
                return acct;
            }
        }
        return null;
    }

    private Acct byToken(final String auth) {
        if (auth == null) {
            return null;
        }
        final String[] parts = auth.trim().split("\\s+");
        if (parts.length != 2 || !parts[0].equalsIgnoreCase("bearer")) {
            return null;
        }
        final Integer id = tokens.get(parts[1]);
        return id == null ? null : accounts.get(id);
    }

    private boolean didTaken(final String number) {
        for (final Acct acct : accounts.values()) {
            if (did(acct, number) != null) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject did(final Acct acct, final String number) {
        final String d = last10(number);
        for (final JsonObject did : acct.dids) {
            if (!d.isEmpty() && d.equals(last10(s(did, "museNumber")))) {
                return did;
            }
        }
        return null;
    }

    private static JsonObject activeDid(final Acct acct) {
        for (final JsonObject did : acct.dids) {
            if (b(did, "active")) {
                return did;
            }
        }
        return acct.dids.isEmpty() ? null : acct.dids.get(0);
    }

    /** Free numbers in an area code, the same ones each time, less those taken. */
    private JsonArray inventory(final String area) {
        final JsonArray out = new JsonArray();
        for (int i = 0; i < 40 && out.size() < 10; i++) {
            final String number = "+1" + area + "555" + String.format(Locale.US, "%04d", 1000 + i * 211 % 9000);
            if (!didTaken(number)) {
                out.add(number);
            }
        }
        return out;
    }

    /**
     * The expiry this reply announces is not enforced: byToken accepts an access token for as long
     * as it stays in tokens, and a refresh token works until it is spent once. A bearer token past
     * its stated expiry is usually refused.
     */
    private JsonObject token(final Acct acct, final String clientId) {
        final String access = UUID.randomUUID().toString().replace("-", "");
        final String refresh = UUID.randomUUID().toString().replace("-", "");
        tokens.put(access, acct.id);
        refreshTokens.put(refresh, acct.id);
        final long now = System.currentTimeMillis();
        final long expiresIn = 1209599;
        return jo("access_token", access, "token_type", "bearer", "expires_in", expiresIn, "refresh_token", refresh,
                "as:client_id", clientId.isEmpty() ? "YOUR_CLIENT_ID" : clientId, "as:account_id", acct.id,
                "userName", Long.parseLong("1" + last10(s(acct.a, "phoneNumber"))),
                ".issued", httpDate(now), ".expires", httpDate(now + expiresIn * 1000));
    }

    /**
     * The code is not texted to the phone, although the endpoint answers "Confirmation code
     * sent."; here it only goes to standard output and into lastCodes, keyed by the number's last
     * ten digits, from where hook("code") hands it back.
     */
    private String sendCode(final String phone, final String purpose) {
        final String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        lastCodes.put(last10(phone), code);
        System.out.println("[backend] SMS to " + e164(phone) + ": your " + purpose + " code is " + code);
        return code;
    }

    private boolean hasActiveSubscription(final Acct acct) {
        final String now = date(System.currentTimeMillis());
        for (final JsonObject sub : acct.subscriptions) {
            if (b(sub, "active") && s(sub, "expiryDate").compareTo(now) > 0) {
                return true;
            }
        }
        return false;
    }

    private int allowedDids(final Acct acct) {
        return l(acct.a, "accountType") == 1 && hasActiveSubscription(acct) ? Integer.getInteger("backend.limit.did", 3) : 1;
    }

    /** A Lite account's use of a kind (sms, mms, calls), against the limit the setting gives; null while under it. */
    private static String overLimit(final Acct acct, final String kind, final int count) {
        if (l(acct.a, "accountType") != 2) {
            return null;
        }
        final int limit = Integer.getInteger("backend.limit." + kind, 100);
        final int used = acct.used.getOrDefault(kind, 0);
        if (used + count > limit) {
            return "Free " + kind + " limit reached (" + limit + ")";
        }
        acct.used.put(kind, used + count);
        return null;
    }

    // ---- account and its parts as the client reads them ----

    private JsonObject accountOut(final Acct acct) {
        final JsonObject out = acct.a.deepCopy();
        out.addProperty("id", acct.id);
        out.add("credential", jo("username", s(acct.a, "phoneNumber")));
        out.add("museNumber", array(acct.dids));
        out.add("museEmail", array(acct.emails));
        return out;
    }

    private JsonObject contactFor(final Acct acct, final String address) {
        final boolean email = address.contains("@");
        for (final JsonObject c : acct.contacts) {
            for (final JsonElement e : arr(c, email ? "email" : "phone")) {
                final String value = s(e.getAsJsonObject(), email ? "emailAddress" : "number");
                if (email ? value.equalsIgnoreCase(address) : last10(value).equals(last10(address)) && !digits(value).isEmpty()) {
                    return c;
                }
            }
        }
        return null;
    }

    private static String hubKey(final String address) {
        return address.contains("@") ? address.trim().toLowerCase(Locale.US) : last10(address);
    }

    private JsonObject hubOut(final Acct acct, final JsonObject hub) {
        final JsonObject contact = contactFor(acct, s(hub, "communicationAddress"));
        int fresh = 0;
        for (final JsonElement t : arr(hub, "thread")) {
            final long status = l(t.getAsJsonObject(), "status");
            if (l(t.getAsJsonObject(), "direction") == 1 && (status == 1 || status >= 8)) {
                fresh++;
            }
        }
        return jo("id", l(hub, "id"), "contactID", contact == null ? 0 : l(contact, "contactID"),
                "communicationAddress", s(hub, "communicationAddress"), "newThread", fresh,
                "thread", hub.get("thread").deepCopy());
    }

    /**
     * A hub's new thread item is stamped at least a second after the one before it: entry dates
     * carry whole seconds and the app orders a hub's items by them, so items made within one
     * second keep the order they were made in.
     */
    private static long threadMillis(final JsonObject hub) {
        final long millis = Math.max(System.currentTimeMillis(), hub.has("stamp") ? l(hub, "stamp") + 1000 : 0);
        hub.addProperty("stamp", millis);
        return millis;
    }

    private static long newest(final JsonObject hub) {
        final JsonArray threads = hub.getAsJsonArray("thread");
        return threads.size() == 0 ? l(hub, "id") : l(threads.get(threads.size() - 1).getAsJsonObject(), "id");
    }

    private JsonObject hub(final Acct acct, final long id) {
        return find(acct.hubs, "id", id);
    }

    /** Appends a thread item to the hub for the other party's address, making the hub if needed. */
    private JsonObject addThread(final Acct acct, final String other, final int type, final int direction, final int status,
                                 final String from, final String to, final String subject, final String body,
                                 final JsonArray medias, final JsonObject did) {
        JsonObject hub = null;
        for (final JsonObject h : acct.hubs) {
            if (s(h, "key").equals(hubKey(other))) {
                hub = h;
            }
        }
        if (hub == null) {
            hub = jo("id", id(), "key", hubKey(other), "communicationAddress", other.contains("@") ? other.trim() : e164(other),
                    "thread", new JsonArray());
            acct.hubs.add(hub);
        }
        final long id = id();
        final JsonObject thread = jo("id", id, "hubID", l(hub, "id"), "hubId", l(hub, "id"), "sid", "SM" + id,
                "to", to, "from", from, "subject", subject, "body", body, "type", type, "direction", direction,
                "status", status, "medias", medias, "entryDate", date(threadMillis(hub)),
                "profileID", did == null ? 0 : l(did, "profileID"), "profileName", did == null ? "" : s(did, "label"));
        hub.getAsJsonArray("thread").add(thread);
        return thread;
    }

    /** Traffic to a number or app e-mail address of one of the accounts: lands in its hub unless the sender is blocked. */
    private long deliver(final String to, final String from, final int type, final int status, final String subject,
                         final String body, final JsonArray medias) {
        for (final Acct acct : accounts.values()) {
            final JsonObject did = did(acct, to);
            boolean mine = did != null;
            for (final JsonObject email : acct.emails) {
                mine |= to.contains("@") && s(email, "emailAddress").equalsIgnoreCase(to.trim());
            }
            if (!mine || l(acct.a, "accountStatus") == 3) {
                continue;
            }
            for (final JsonObject block : acct.blockedPhones) {
                if (!from.contains("@") && last10(s(block, "phone")).equals(last10(from))) {
                    return -1;
                }
            }
            for (final JsonObject block : acct.blockedEmails) {
                if (s(block, "email").equalsIgnoreCase(from.trim())) {
                    return -1;
                }
            }
            final JsonObject thread = addThread(acct, from, type, 1, status, from.contains("@") ? from.trim() : e164(from),
                    to.contains("@") ? to.trim() : e164(to), subject, body, medias, did != null ? did : activeDid(acct));
            final Object push = System.getProperties().get(Backend.PUSH_KEY);
            if (push instanceof BiConsumer) {
                @SuppressWarnings("unchecked") final BiConsumer<Integer, String> sink = (BiConsumer<Integer, String>) push;
                sink.accept(acct.id, thread.toString());
            }
            return l(thread, "id");
        }
        return -1;
    }

    private JsonObject greetingRef(final Acct acct, final JsonObject given) {
        return given == null ? null : find(acct.greetings, "id", l(given, "id"));
    }

    /** A contact as sent (hand-built or Gson names), stored with server ids, photo and greeting. */
    private JsonObject contactIn(final Acct acct, final JsonObject given, final JsonObject old) {
        final JsonObject c = given.deepCopy();
        c.addProperty("contactID", old != null ? l(old, "contactID") : id());
        c.addProperty("entryDate", old != null ? s(old, "entryDate") : date(System.currentTimeMillis()));
        for (final String key : new String[]{"firstname", "middleInitial", "lastname", "nickName", "company", "dateOfBirth"}) {
            c.addProperty(key, s(c, key));
        }
        final JsonObject active = activeDid(acct);
        if (l(c, "profileID", "profileId") == 0 && active != null) {
            c.addProperty("profileID", l(active, "profileID"));
        } else {
            c.addProperty("profileID", l(c, "profileID", "profileId"));
        }
        final JsonArray phones = new JsonArray();
        for (final JsonElement e : arr(c, "phone")) {
            final JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("default", b(p, "default", "Default"));
            p.remove("Default");
            phones.add(p);
        }
        c.add("phone", phones);
        final JsonArray emails = new JsonArray();
        for (final JsonElement e : arr(c, "email")) {
            final JsonObject m = e.getAsJsonObject().deepCopy();
            if (l(m, "id") == 0) {
                m.addProperty("id", id());
            }
            emails.add(m);
        }
        c.add("email", emails);
        if (obj(c, "preference") == null) {
            c.add("preference", jo("isCall", true, "isText", true, "isEmail", true, "isFavorite", false,
                    "isOverrideDND", false, "callSetting", 2));
        }
        final JsonObject image = obj(c, "image");
        final String encoded = s(image, "encodedimage", "encodedImage", "bytes");
        if (!encoded.isEmpty()) {
            c.add("image", jo("id", id(), "name", s(image, "name"), "url", putMedia(encoded, "jpg"), "details", ""));
        } else if (image == null || s(image, "url").isEmpty()) {
            c.add("image", old != null && old.has("image") ? old.get("image") : new JsonObject());
        }
        final JsonObject greeting = greetingRef(acct, obj(c, "greeting"));
        if (greeting != null) {
            c.add("greeting", greeting);
        } else {
            c.remove("greeting");
        }
        return c;
    }

    private static JsonObject stats(final Acct acct) {
        final int[][] counts = new int[4][2];
        for (final JsonObject hub : acct.hubs) {
            for (final JsonElement e : hub.getAsJsonArray("thread")) {
                final JsonObject t = e.getAsJsonObject();
                final int type = (int) l(t, "type");
                final int kind = type == 1 ? (arr(t, "medias").size() > 0 ? 1 : 0) : type == 2 ? 2 : type == 3 ? 3 : -1;
                if (kind >= 0) {
                    counts[kind][l(t, "direction") == 1 ? 0 : 1]++;
                }
            }
        }
        final JsonObject out = jo("startDate", date(acct.created), "endDate", date(System.currentTimeMillis()));
        final String[] names = {"sms", "mms", "call", "email"};
        for (int i = 0; i < 4; i++) {
            out.add(names[i], jo("inbound", counts[i][0], "outbound", counts[i][1]));
        }
        return out;
    }

    /** A message's media: uploaded bytes are stored (images also go to the gallery), given URLs kept. */
    private JsonArray medias(final Acct acct, final JsonObject sms) {
        final JsonArray out = new JsonArray();
        for (final JsonElement e : arr(sms, "media", "medias")) {
            final JsonObject m = e.getAsJsonObject();
            final boolean audio = l(m, "type", "mediaType") == 2;
            final String name = s(m, "name");
            String url = s(m, "url");
            if (!s(m, "data").isEmpty()) {
                url = putMedia(s(m, "data"), audio ? "wav" : "jpg");
                if (!audio) {
                    acct.gallery.add(0, jo("id", id(), "name", name, "url", url, "thumbnail", url));
                }
            }
            out.add(jo("url", url, "name", name, "duration", 0));
        }
        return out;
    }

    // ---- requests ----

    synchronized String hook(final String name, final String[] args) {
        if (name.equals("code")) {
            return lastCodes.get(last10(args[0]));
        }
        final int type = Integer.parseInt(args[2]);
        final int status = Integer.parseInt(args[3]);
        final JsonArray medias = new JsonArray();
        if (args.length > 6) {
            final boolean vcard = args[5].toLowerCase(Locale.US).endsWith(".vcf");
            medias.add(jo("url", putMedia(args[6], vcard ? "vCard.vcf" : "jpg"), "name", args[5], "duration", 0));
        }
        return String.valueOf(deliver(args[0], args[1], type, status != 0 ? status : type == 2 ? 9 : 1,
                type == 3 ? "Message" : "", args[4] == null ? "" : args[4], medias));
    }

    synchronized Backend.Reply answer(final Backend.Request r) {
        final String path = String.join("/", r.seg);
        if (r.seg.length == 2 && r.seg[0].equals("media")) {
            final byte[] bytes = media.get(r.seg[1]);
            final String ext = r.seg[1].substring(r.seg[1].lastIndexOf('.') + 1);
            final String type = ext.equals("jpg") ? "image/jpeg" : ext.equals("wav") ? "audio/wav"
                    : ext.equals("gif") ? "image/gif" : ext.equals("vcf") ? "text/vcard" : "application/octet-stream";
            return bytes == null ? reply(404, message("Not found")) : new Backend.Reply(200, bytes, type);
        }
        final String shape = path.replaceAll("(^|/)[0-9]+(?=/|$)", "$1#");
        final List<Long> ids = new ArrayList<>();
        final Matcher m = Pattern.compile("(?:^|/)([0-9]+)(?=/|$)").matcher(path);
        while (m.find()) {
            ids.add(Long.parseLong(m.group(1)));
        }
        final String key = r.method + " " + shape;
        final JsonObject q = r.query, body = r.body;
        Acct me = null;
        if (shape.startsWith("v2/account/#") || key.equals("PUT v2/account/credential") || key.equals("GET v2/ad/random")) {
            me = byToken(r.auth);
            if (me == null && key.equals("POST v2/account/#/subscription") && (r.auth == null || r.auth.trim().isEmpty())) {
                me = accounts.get(ids.get(0).intValue()); // a purchase after a 403 at sign-in: no session yet
            }
            if (me == null) {
                return reply(401, message("Authorization has been denied for this request."));
            }
            if (shape.startsWith("v2/account/#") && me.id != ids.get(0)) {
                return reply(403, message("Not your account."));
            }
        }
        switch (key) {
            case "POST token":
                return token(body);
            // ---- sign-up ----
            case "GET v2/account/signup/phone": {
                final String phone = s(q, "Phone");
                if (last10(phone).length() != 10) {
                    return reply(400, message("The number is not a cell phone number."));
                }
                return byPhone(phone) != null ? reply(409, message("This number is already MASCed."))
                        : reply(404, message("Number is free."));
            }
            case "GET v2/account/signup/phone/confirmation": {
                final String phone = s(q, "Phone");
                if (last10(phone).length() != 10) {
                    return reply(400, message("Invalid phone number."));
                }
                if (!q.has("code")) {
                    phoneCodes.put(last10(phone), sendCode(phone, "confirmation"));
                    return reply(200, message("Confirmation code sent."));
                }
                if (s(q, "code").equals(phoneCodes.get(last10(phone)))) {
                    confirmed.add(last10(phone));
                    return reply(302, null);
                }
                return reply(400, message("Invalid confirmation code."));
            }
            case "GET v2/account/signup/did":
            case "GET v2/account/signup/did/zip": {
                final String given = digits(key.endsWith("zip") ? s(q, "zipcode") : s(q, "areaCode"));
                if (given.length() != (key.endsWith("zip") ? 5 : 3)) {
                    return reply(400, message(key.endsWith("zip") ? "Invalid zip code." : "Invalid area code."));
                }
                // The zip code becomes an area code by arithmetic alone, not by where the zip
                // lies. For example, 10001 gives 201 + 10001 % 798 = 201 + 425 = 626. Any five
                // digits land in 201 to 998, so the charAt(0) < '2' check below never rejects a
                // zip.
                final String area = key.endsWith("zip") ? String.valueOf(201 + Integer.parseInt(given) % 798) : given;
                final JsonArray numbers = area.charAt(0) < '2' ? new JsonArray() : inventory(area);
                return numbers.size() == 0 ? reply(204, null) : reply(200, numbers);
            }
            case "POST v2/account/signup/free":
                return signup(body);
            case "GET v2/account/signup/referral":
                for (final Acct acct : accounts.values()) {
                    if (s(acct.a, "invitationCode").equalsIgnoreCase(s(q, "code").trim())) {
                        return reply(200, message("Valid referral code."));
                    }
                }
                return reply(404, message("Invalid referral code."));
            // ---- password recovery ----
            case "GET v2/account/credential/problem/phone": {
                final Acct acct = byPhone(s(q, "phone"));
                if (acct == null) {
                    return reply(404, message("The phone number provided is not valid."));
                }
                resetCodes.values().removeIf(id -> id == acct.id);
                String code;
                do {
                    code = sendCode(s(q, "phone"), "password reset");
                } while (resetCodes.containsKey(code));
                resetCodes.put(code, acct.id);
                return reply(200, "\"sent\"");
            }
            case "GET v2/account/credential/problem/#": {
                final Integer id = resetCodes.get(r.seg[4]);
                return id == null ? reply(400, message("Invalid reset code."))
                        : reply(200, jo("username", s(accounts.get(id).a, "phoneNumber")));
            }
            case "PUT v2/account/credential/problem": {
                final Integer id = resetCodes.get(s(body, "resetcode", "resetCode"));
                final Acct acct = id == null ? null : accounts.get(id);
                if (acct == null || byPhone(s(body, "username")) != acct || s(body, "password").isEmpty()) {
                    return reply(400, message("Invalid reset code."));
                }
                resetCodes.remove(s(body, "resetcode", "resetCode"));
                acct.password = s(body, "password");
                return reply(200, message("Password changed."));
            }
            // ---- reference data ----
            case "GET v2/misc/state": {
                final JsonArray out = new JsonArray();
                for (final String state : STATES.split(",")) {
                    out.add(jo("abbreviation", state.split(":")[0], "name", state.split(":")[1]));
                }
                return reply(200, out);
            }
            case "GET v2/misc/timezone": {
                final JsonArray out = new JsonArray();
                for (int i = 0; i < ZONES.length; i++) {
                    out.add(jo("id", i + 1, "countryCode", "US", "countryName", "United States", "description", ZONES[i]));
                }
                return reply(200, out);
            }
            case "GET v2/content": {
                final String code = s(q, "code");
                final String text = code.equals("AccntAgree") ? "<h3>Terms of Service</h3><p>By creating an account you agree to use the service lawfully and to keep your password private.</p>"
                        : code.equals("Policy") ? "<h3>Privacy Policy</h3><p>We keep your messages, contacts and call records only to provide the service.</p>" : null;
                return text == null ? reply(404, message("No content for " + code + "."))
                        : reply(200, array(List.of(jo("id", code.equals("Policy") ? 2 : 1, "code", code,
                        "description", code, "message", text))));
            }
            case "PUT v2/account/credential": {
                if (byPhone(s(body, "username")) != me || !me.password.equals(s(body, "currentpassword"))
                        || s(body, "newpassword").isEmpty()) {
                    return reply(400, message("Change password failed."));
                }
                me.password = s(body, "newpassword");
                return reply(200, message("Password changed."));
            }
            case "GET v2/ad/random": {
                final JsonObject ad = ads.get(adTurn++ % ads.size());
                return reply(200, ad);
            }
            default:
                return me == null ? reply(404, message("No such resource.")) : account(me, r.method + " " + shape.substring(12), ids, q, body);
        }
    }

    private Backend.Reply token(final JsonObject body) {
        final String grant = s(body, "grant_type");
        if (grant.equals("refresh_token")) {
            final Integer id = refreshTokens.remove(s(body, "refresh_token"));
            return id == null ? reply(400, jo("error", "invalid_grant", "error_description", "The refresh token is invalid."))
                    : reply(200, token(accounts.get(id), s(body, "client_id")));
        }
        final Acct acct = byPhone(s(body, "username"));
        if (!grant.equals("password") || acct == null || !acct.password.equals(s(body, "password"))) {
            return reply(400, jo("error", "invalid_grant", "error_description", "The user name or password is incorrect."));
        }
        if (b(acct.a, "lock")) {
            return reply(400, jo("error", "invalid_grant", "error_description", "Account locked."));
        }
        if (l(acct.a, "accountStatus") == 3) {
            return reply(400, jo("error", "invalid_grant", "error_description", "The account is cancelled."));
        }
        if (l(acct.a, "accountStatus") == 5 || l(acct.a, "accountType") == 1 && !hasActiveSubscription(acct)) {
            return reply(403, jo("id", acct.id));
        }
        return reply(200, token(acct, s(body, "client_id")));
    }

    private Backend.Reply signup(final JsonObject body) {
        final String phone = s(body, "Phone");
        final String number = s(body, "MascNumber");
        if (!confirmed.contains(last10(phone))) {
            return reply(400, message("The phone number is not confirmed."));
        }
        if (byPhone(phone) != null) {
            return reply(409, message("This number is already MASCed."));
        }
        if (s(body, "Password").isEmpty() || last10(number).length() != 10 || didTaken(number)) {
            return reply(400, message("The number is not available."));
        }
        for (final Acct other : accounts.values()) {
            if (!s(body, "Email").isEmpty() && s(other.a, "email").equalsIgnoreCase(s(body, "Email"))) {
                return reply(400, message("Email not available."));
            }
        }
        final Acct acct = new Acct();
        acct.id = (int) id();
        acct.password = s(body, "Password");
        final JsonObject a = acct.a;
        for (final String k : new String[]{"firstname", "middleInitial", "lastname", "dateOfBirth", "pin", "signUpCode", "avatar"}) {
            a.addProperty(k, "");
        }
        a.addProperty("gender", 3);
        a.addProperty("email", s(body, "Email"));
        a.addProperty("phoneNumber", e164(phone));
        a.addProperty("accountStatus", 1);
        a.addProperty("accountType", 2);
        a.addProperty("isAgreeToTerms", true);
        a.add("country", jo("name", "United States", "code", "US"));
        a.add("timeZone", jo("id", 3, "countryCode", "US", "countryName", "United States", "description", ZONES[2]));
        for (final String k : new String[]{"allowMarketing", "allowSalesCall", "mascTip", "lock", "appLaunchSecurity", "doNotDisturb"}) {
            a.addProperty(k, false);
        }
        a.addProperty("timeOut", -1);
        a.add("notification", jo("sms", true, "email", true, "voicemail", true));
        a.addProperty("invitationCode", "W" + acct.id);
        a.add("image", new JsonObject());
        acct.dids.add(newDid(e164(number), 1, "MASC Number 1", true));
        acct.devices.add(jo("handle", s(body, "deviceID"), "platform", l(body, "Platform")));
        accounts.put(acct.id, acct);
        return reply(200, acct.id);
    }

    private JsonObject newDid(final String number, final long profileId, final String label, final boolean active) {
        final long id = id();
        return jo("id", id, "profileID", profileId, "museNumber", number, "areaCode", Integer.parseInt(last10(number).substring(0, 3)),
                "didStatus", active ? 1 : 4, "isReserved", false, "expiration", "", "holdDate", "", "sid", "PN" + id,
                "active", active, "keep", false, "label", label, "callSetting", 2, "color", "3366CC");
    }

    /** Everything under /v2/account/{a}/ for the signed-in account; key is "METHOD rest-with-#-for-ids". */
    private Backend.Reply account(final Acct me, final String key, final List<Long> ids, final JsonObject q, final JsonObject body) {
        final JsonObject a = me.a;
        final long id1 = ids.size() > 1 ? ids.get(1) : 0;
        switch (key) {
            case "GET ":
                return reply(200, accountOut(me));
            case "PUT ":
                return updateAccount(me, obj(body, "account"));
            case "PUT /setting/masctip":
                a.addProperty("mascTip", b(q, "enable"));
                return reply(200, message("Saved."));
            case "PUT /setting/notification": {
                final JsonObject n = obj(body, "notification");
                if (n == null) {
                    return reply(400, message("notification required"));
                }
                a.add("notification", jo("sms", b(n, "sms"), "email", b(n, "email"), "voicemail", b(n, "voicemail")));
                return reply(200, message("Saved."));
            }
            case "PUT /security/pin":
                a.addProperty("pin", s(body, "pin"));
                return reply(200, message("Saved."));
            case "GET /security/pin":
                return s(a, "pin").equals(s(q, "pin")) ? reply(200, message("Valid.")) : reply(400, message("Invalid PIN."));
            case "PUT /security/pin/toggle":
                a.addProperty("appLaunchSecurity", b(body, "status"));
                return reply(200, message("Saved."));
            case "PUT /destroy":
                me.hubs.clear();
                me.contacts.clear();
                me.gallery.clear();
                me.blockedPhones.clear();
                me.blockedEmails.clear();
                me.dnd.clear();
                me.greetings.clear();
                me.dids.forEach(did -> did.remove("greeting"));
                return reply(200, message("Data destroyed."));
            case "POST /cancel": {
                final Set<Long> keep = new HashSet<>();
                arr(body, "phoneToKeep").forEach(e -> keep.add(e.getAsLong()));
                me.dids.removeIf(did -> !keep.contains(l(did, "id")));
                me.dids.forEach(did -> did.addProperty("keep", true));
                a.addProperty("accountStatus", 3);
                return reply(200, message("Service cancelled."));
            }
            case "POST /rating":
                me.ratings.add(jo("rating", l(body, "rating"), "platform", l(body, "platform"), "version", s(body, "version"),
                        "date", date(System.currentTimeMillis())));
                return reply(200, message("Thank you."));
            case "POST /switch": {
                final long type = l(body, "type");
                if (type != 1 && type != 2) {
                    return reply(400, message("Unknown account type."));
                }
                if (type == 1 && !hasActiveSubscription(me)) {
                    return reply(400, message("Base subscription required."));
                }
                a.addProperty("accountType", type);
                return reply(200, message("Successful"));
            }
            case "POST /activity/android":
                me.usage.add(jo("platform", "android", "date", date(System.currentTimeMillis())));
                return reply(200, message("Logged."));
            case "POST /device": {
                final JsonObject device = obj(body, "device");
                if (device == null) {
                    return reply(400, message("device required"));
                }
                me.devices.removeIf(d -> s(d, "handle").equals(s(device, "handle")));
                me.devices.add(jo("handle", s(device, "handle"), "platform", l(device, "platform")));
                return reply(200, message("Registered."));
            }
            // ---- numbers ----
            case "POST /did": {
                final JsonObject did = obj(body, "did");
                final String number = e164(s(did, "museNumber", "number"));
                if (me.dids.size() >= allowedDids(me)) {
                    return reply(403, message("Your subscription allows " + allowedDids(me) + " number(s)."));
                }
                if (last10(number).length() != 10 || didTaken(number)) {
                    return reply(409, message("The number is not available."));
                }
                long profile = 0;
                for (final JsonObject d : me.dids) {
                    profile = Math.max(profile, l(d, "profileID"));
                }
                final JsonObject stored = newDid(number, profile + 1,
                        s(did, "label").isEmpty() ? "MASC Number " + (me.dids.size() + 1) : s(did, "label"), false);
                editDid(me, stored, did);
                me.dids.add(stored);
                return reply(201, stored);
            }
            case "PUT /did":
            case "PUT /did/active": {
                final JsonObject did = obj(body, "did");
                final JsonObject stored = find(me.dids, "id", l(did, "id"));
                if (stored == null) {
                    return reply(404, message("No such number."));
                }
                if (key.endsWith("active")) {
                    me.dids.forEach(d -> d.addProperty("active", d == stored));
                    stored.addProperty("didStatus", 1);
                } else {
                    editDid(me, stored, did);
                }
                return reply(200, stored);
            }
            case "POST /did/remove": {
                final JsonObject stored = find(me.dids, "id", l(obj(body, "did"), "id"));
                if (stored == null) {
                    return reply(404, message("No such number."));
                }
                me.dids.remove(stored);
                final long profile = l(stored, "profileID");
                final JsonObject target = b(body, "transferToProfile") ? find(me.dids, "profileID", l(body, "newProfile")) : null;
                for (final JsonObject hub : me.hubs) {
                    final JsonArray kept = new JsonArray();
                    for (final JsonElement e : hub.getAsJsonArray("thread")) {
                        final JsonObject t = e.getAsJsonObject();
                        if (l(t, "profileID") == profile && target != null) {
                            t.addProperty("profileID", l(target, "profileID"));
                            t.addProperty("profileName", s(target, "label"));
                        }
                        if (l(t, "profileID") != profile) {
                            kept.add(t);
                        }
                    }
                    hub.add("thread", kept);
                }
                me.hubs.removeIf(h -> h.getAsJsonArray("thread").size() == 0);
                for (final JsonObject c : new ArrayList<>(me.contacts)) {
                    if (l(c, "profileID") == profile) {
                        if (target != null) {
                            c.addProperty("profileID", l(target, "profileID"));
                        } else {
                            me.contacts.remove(c);
                        }
                    }
                }
                if (activeDid(me) != null && me.dids.stream().noneMatch(d -> b(d, "active"))) {
                    activeDid(me).addProperty("active", true);
                }
                return reply(200, message("Number removed."));
            }
            case "GET /operator":
                return reply(200, "\"" + System.getProperty("backend.operator", "+18005550100") + "\"");
            // ---- app e-mail addresses ----
            case "GET /email": {
                final String user = s(q, "username").trim().toLowerCase(Locale.US).replaceAll("@.*", "");
                if (!user.matches("[a-z0-9][a-z0-9._-]*")) {
                    return reply(400, message("No available email address for that username."));
                }
                final JsonArray out = new JsonArray();
                for (final String candidate : new String[]{user, user + me.id, user + "." + me.id, user + "1"}) {
                    if (!emailTaken(candidate + "@mail.example")) {
                        out.add(jo("emailAddress", candidate + "@mail.example"));
                    }
                }
                return out.size() == 0 ? reply(404, message("No available email address for that username.")) : reply(200, out);
            }
            case "POST /email": {
                final String address = s(body, "emailAddress").trim();
                if (!address.matches("[^@\\s]+@[^@\\s]+") || emailTaken(address)) {
                    return reply(409, message("The email address is not available."));
                }
                final JsonObject email = jo("id", id(), "emailAddress", address, "description", "Work");
                me.emails.add(email);
                return reply(201, email);
            }
            case "PUT /email": {
                final JsonObject stored = find(me.emails, "id", l(obj(body, "email"), "id"));
                final String address = s(body, "newEmail").trim();
                if (stored == null) {
                    return reply(404, message("No such email address."));
                }
                if (!address.matches("[^@\\s]+@[^@\\s]+") || emailTaken(address)) {
                    return reply(409, message("The email address is not available."));
                }
                stored.addProperty("emailAddress", address);
                return reply(200, stored);
            }
            case "POST /email/remove":
                return remove(me.emails, "id", l(obj(body, "email"), "id")) ? reply(200, message("Removed."))
                        : reply(404, message("No such email address."));
            // ---- hub ----
            case "GET /hub": {
                final List<JsonObject> hubs = new ArrayList<>(me.hubs);
                hubs.sort((x, y) -> Long.compare(newest(y), newest(x)));
                final int page = Math.max(1, (int) l(q, "page"));
                final JsonArray out = new JsonArray();
                for (int i = (page - 1) * 30; i < Math.min(hubs.size(), page * 30); i++) {
                    out.add(hubOut(me, hubs.get(i)));
                }
                return out.size() == 0 ? reply(204, null) : reply(200, out);
            }
            case "GET /hub/stats":
                return reply(200, stats(me));
            case "GET /hub/#": {
                final JsonObject hub = hub(me, id1);
                if (hub == null) {
                    return reply(404, message("No such conversation."));
                }
                final JsonArray threads = hub.getAsJsonArray("thread");
                final int page = Math.max(1, (int) l(q, "page"));
                final int end = threads.size() - (page - 1) * 15;
                final JsonArray out = new JsonArray();
                for (int i = Math.max(0, end - 15); i < end; i++) {
                    out.add(threads.get(i));
                }
                return out.size() == 0 ? reply(204, null) : reply(200, out);
            }
            case "GET /hub/#/thread/#": {
                final JsonObject hub = hub(me, id1);
                final JsonObject thread = hub == null ? null : find(asList(hub.getAsJsonArray("thread")), "id", ids.get(2));
                return thread == null ? reply(404, message("No such item.")) : reply(200, thread);
            }
            case "PUT /hub/#": {
                final JsonObject hub = hub(me, id1);
                if (hub == null) {
                    return reply(404, message("No such conversation."));
                }
                final int[] read = {0, 3, 2, 3, 4, 5, 6, 7, 5, 4, 7};
                for (final JsonElement e : hub.getAsJsonArray("thread")) {
                    final JsonObject t = e.getAsJsonObject();
                    final int status = (int) l(t, "status");
                    if (l(t, "direction") == 1 && status >= 0 && status < read.length) {
                        t.addProperty("status", read[status]);
                    }
                }
                return reply(200, message("Read."));
            }
            case "POST /hub/remove": {
                final Set<Long> gone = new HashSet<>();
                arr(body, "id").forEach(e -> gone.add(e.getAsLong()));
                me.hubs.removeIf(h -> gone.contains(l(h, "id")));
                return reply(200, message("Removed."));
            }
            case "POST /hub/#/thread/remove": {
                final JsonObject hub = hub(me, id1);
                if (hub == null) {
                    return reply(404, message("No such conversation."));
                }
                final Set<Long> gone = new HashSet<>();
                arr(body, "id").forEach(e -> gone.add(e.getAsLong()));
                final JsonArray kept = new JsonArray();
                hub.getAsJsonArray("thread").forEach(t -> {
                    if (!gone.contains(l(t.getAsJsonObject(), "id"))) {
                        kept.add(t);
                    }
                });
                hub.add("thread", kept);
                return reply(200, message("Removed."));
            }
            case "POST /hub/call/free": {
                final String to = e164(s(body, "to"));
                if (digits(to).isEmpty()) {
                    return reply(400, message("Invalid number."));
                }
                final String limit = overLimit(me, "calls", 1);
                if (limit != null) {
                    return reply(403, message(limit));
                }
                final JsonObject did = did(me, s(body, "from")) != null ? did(me, s(body, "from")) : activeDid(me);
                final String from = did == null ? e164(s(body, "from")) : s(did, "museNumber");
                addThread(me, to, 2, 2, 6, from, to, "", "", new JsonArray(), did);
                deliver(to, from, 2, 9, "", "", new JsonArray());
                return reply(200, message("Successful"));
            }
            case "POST /hub/sms/free":
            case "POST /hub/sms/encoded":
            case "POST /hub/sms/free/group": {
                final JsonObject sms = obj(body, "sms");
                if (sms == null) {
                    return reply(400, message("sms required"));
                }
                final boolean group = key.endsWith("group");
                final List<String> to = new ArrayList<>();
                if (group) {
                    arr(body, "phones").forEach(e -> to.add(e164(e.getAsString())));
                } else {
                    to.add(e164(s(sms, "destinationNumber", "to")));
                }
                if (to.isEmpty() || to.stream().anyMatch(t -> digits(t).isEmpty())) {
                    return reply(400, message("Invalid destination number."));
                }
                final boolean withMedia = arr(sms, "media", "medias").size() > 0;
                final String limit = overLimit(me, withMedia ? "mms" : "sms", to.size());
                if (limit != null) {
                    return reply(403, message(limit));
                }
                final JsonArray medias = medias(me, sms);
                final JsonObject did = did(me, s(sms, "originatingNumber", "from")) != null
                        ? did(me, s(sms, "originatingNumber", "from")) : activeDid(me);
                final String from = did == null ? e164(s(sms, "originatingNumber", "from")) : s(did, "museNumber");
                final JsonArray out = new JsonArray();
                for (final String number : to) {
                    out.add(addThread(me, number, 1, 2, 2, from, number, "", s(sms, "message", "body"), medias, did));
                    deliver(number, from, 1, 1, "", s(sms, "message", "body"), medias.deepCopy());
                }
                return reply(200, group ? out : out.get(0));
            }
            case "POST /hub/email/encoded": {
                final JsonObject mail = obj(body, "mail");
                if (mail == null) {
                    return reply(400, message("mail required"));
                }
                final String to = s(mail, "to").trim();
                if (!to.contains("@")) {
                    return reply(400, message("Invalid email address."));
                }
                final String from = s(mail, "from").isEmpty() && !me.emails.isEmpty() ? s(me.emails.get(0), "emailAddress") : s(mail, "from");
                final JsonArray medias = new JsonArray();
                for (final JsonElement e : arr(mail, "attachments", "attachment", "attachement")) {
                    final JsonObject file = e.getAsJsonObject();
                    final String name = s(file, "fileName", "filename", "name");
                    final String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9]", "") : "";
                    medias.add(jo("url", putMedia(s(file, "fileData", "data"), ext.isEmpty() ? "bin" : ext.toLowerCase(Locale.US)),
                            "name", name, "duration", 0));
                }
                final JsonObject thread = addThread(me, to, 3, 2, 2, from, to, s(mail, "subject"), s(mail, "body"), medias, activeDid(me));
                deliver(to, from, 3, 1, s(mail, "subject"), s(mail, "body"), medias.deepCopy());
                return reply(200, thread);
            }
            // ---- contacts ----
            case "GET /contact":
                return reply(200, array(me.contacts));
            case "POST /contact": {
                final JsonObject contact = obj(body, "contact");
                if (contact == null) {
                    return reply(400, message("contact required"));
                }
                final JsonObject stored = contactIn(me, contact, null);
                me.contacts.add(stored);
                return reply(201, stored);
            }
            case "PUT /contact": {
                final JsonObject contact = obj(body, "contact");
                final JsonObject old = find(me.contacts, "contactID", l(contact, "contactID", "contactId"));
                if (old == null) {
                    return reply(404, message("No such contact."));
                }
                final JsonObject stored = contactIn(me, contact, old);
                me.contacts.set(me.contacts.indexOf(old), stored);
                return reply(200, stored);
            }
            case "POST /contact/remove": {
                final JsonObject old = find(me.contacts, "contactID", l(obj(body, "contact"), "contactID", "contactId"));
                if (old == null) {
                    return reply(404, message("No such contact."));
                }
                me.hubs.removeIf(h -> contactFor(me, s(h, "communicationAddress")) == old);
                me.contacts.remove(old);
                return reply(200, message("Removed."));
            }
            case "POST /contact/import": {
                final JsonArray given = arr(body, "contacts");
                if (given.size() == 0) {
                    return reply(400, message("No contacts to import."));
                }
                given.forEach(e -> me.contacts.add(contactIn(me, e.getAsJsonObject(), null)));
                return reply(200, message(given.size() + " contacts imported."));
            }
            // ---- greetings ----
            case "GET /greeting":
                return reply(200, array(me.greetings));
            case "POST /greeting": {
                final JsonObject g = obj(body, "greeting");
                final String audio = s(g, "base64AudioString", "audioBytes");
                if (audio.isEmpty()) {
                    return reply(400, message("greeting audio required"));
                }
                final JsonObject stored = jo("id", id(), "name", s(g, "name", "filename"), "url", putMedia(audio, "wav"),
                        "default", b(g, "Default", "default") || me.greetings.isEmpty());
                if (b(stored, "default")) {
                    me.greetings.forEach(x -> x.addProperty("default", false));
                }
                me.greetings.add(stored);
                return reply(200, stored);
            }
            case "PUT /greeting": {
                final JsonObject stored = greetingRef(me, obj(body, "greeting"));
                if (stored == null) {
                    return reply(404, message("No such greeting."));
                }
                stored.addProperty("name", s(obj(body, "greeting"), "name"));
                refreshGreeting(me, stored);
                return reply(200, stored);
            }
            case "PUT /greeting/default": {
                final JsonObject stored = greetingRef(me, obj(body, "greeting"));
                me.greetings.forEach(x -> x.addProperty("default", x == stored));
                me.greetings.forEach(x -> refreshGreeting(me, x));
                return reply(200, stored == null ? message("No default greeting.") : stored);
            }
            case "POST /greeting/remove": {
                final JsonObject stored = greetingRef(me, obj(body, "greeting"));
                if (stored == null) {
                    return reply(404, message("No such greeting."));
                }
                if (b(stored, "default")) {
                    return reply(400, message("The default greeting can't be deleted."));
                }
                me.greetings.remove(stored);
                for (final JsonObject holder : concat(me.dids, me.contacts)) {
                    if (l(obj(holder, "greeting"), "id") == l(stored, "id")) {
                        holder.remove("greeting");
                    }
                }
                return reply(200, message("Removed."));
            }
            // ---- blocked numbers and e-mails ----
            case "GET /block/phone":
                return reply(200, me.blockedPhones.isEmpty() ? "null" : array(me.blockedPhones));
            case "GET /block/email":
                return reply(200, me.blockedEmails.isEmpty() ? "null" : array(me.blockedEmails));
            case "POST /block/phone":
            case "PUT /block/phone":
            case "POST /block/email": {
                final boolean phone = key.endsWith("phone");
                final JsonObject given = obj(body, phone ? "block" : "email");
                final String value = phone ? e164(s(given, "phone")) : s(given, "email").trim();
                if (phone ? digits(value).isEmpty() : !value.contains("@")) {
                    return reply(400, message(phone ? "Invalid number." : "Invalid email address."));
                }
                final List<JsonObject> list = phone ? me.blockedPhones : me.blockedEmails;
                JsonObject stored = key.startsWith("PUT") ? find(list, "id", l(given, "id")) : null;
                if (key.startsWith("PUT") && stored == null) {
                    return reply(404, message("No such blocked number."));
                }
                if (stored == null) {
                    stored = jo("id", id(), "accountID", me.id);
                    list.add(stored);
                }
                stored.addProperty(phone ? "phone" : "email", value);
                stored.addProperty("blockType", l(given, "blockType") == 0 ? 2 : l(given, "blockType"));
                stored.add("contact", JsonNull.INSTANCE);
                return reply(key.equals("POST /block/email") ? 201 : 200, stored);
            }
            case "POST /block/phone/remove":
            case "POST /block/email/remove": {
                final boolean phone = key.contains("phone");
                final JsonObject given = obj(body, phone ? "block" : "email");
                return remove(phone ? me.blockedPhones : me.blockedEmails, "id", l(given, "id"))
                        ? reply(200, given) : reply(404, message("No such entry."));
            }
            // ---- availability ----
            case "GET /dnd":
                return reply(200, array(me.dnd));
            case "GET /dnd/status":
                return reply(200, b(a, "doNotDisturb"));
            case "POST /dnd":
            case "PUT /dnd": {
                final JsonObject given = obj(body, "dnd");
                if (given == null) {
                    return reply(400, message("dnd required"));
                }
                JsonObject stored = key.startsWith("PUT") ? find(me.dnd, "id", l(given, "id")) : null;
                if (key.startsWith("PUT") && stored == null) {
                    return reply(404, message("No such rule."));
                }
                if (stored == null) {
                    stored = jo("id", id());
                    me.dnd.add(stored);
                }
                stored.add("dndDate", given.has("dndDate") ? given.get("dndDate") : JsonNull.INSTANCE);
                stored.addProperty("startTime", s(given, "startTime"));
                stored.addProperty("endTime", s(given, "endTime"));
                stored.add("schedule", obj(given, "schedule") != null ? obj(given, "schedule") : jo("id", 1, "description", "All Days"));
                stored.addProperty("switch", !given.has("switch") || b(given, "switch"));
                return reply(key.startsWith("POST") ? 201 : 200, stored);
            }
            case "PUT /dnd/#/toggle": {
                final JsonObject stored = find(me.dnd, "id", id1);
                if (stored == null) {
                    return reply(404, message("No such rule."));
                }
                stored.addProperty("switch", !b(stored, "switch"));
                return reply(200, stored);
            }
            case "POST /dnd/remove": {
                final JsonObject given = obj(body, "dnd");
                if (given == null) {
                    return reply(400, message("dnd required"));
                }
                return remove(me.dnd, "id", l(given, "id")) ? reply(200, given) : reply(404, message("No such rule."));
            }
            case "POST /dnd/toggle":
                a.addProperty("doNotDisturb", b(body, "switch"));
                return reply(200, message("Saved."));
            // ---- gallery ----
            case "GET /gallery":
                return me.gallery.isEmpty() ? reply(400, message("The gallery is empty.")) : reply(200, array(me.gallery));
            case "POST /gallery/encoded": {
                final JsonObject image = obj(body, "image");
                final String data = s(image, "bytes", "encodedImage", "data");
                if (data.isEmpty()) {
                    return reply(400, message("image required"));
                }
                final String url = putMedia(data, "jpg");
                final JsonObject item = jo("id", id(), "name", s(image, "name"), "url", url, "thumbnail", url);
                me.gallery.add(0, item);
                return reply(200, item);
            }
            case "POST /gallery/remove": {
                final Set<Long> gone = new HashSet<>();
                arr(body, "images").forEach(e -> gone.add(l(e.getAsJsonObject(), "id")));
                me.gallery.removeIf(x -> gone.contains(l(x, "id")));
                return reply(200, message("Removed."));
            }
            // ---- subscriptions and ads (plain stand-ins) ----
            case "POST /subscription": {
                final String order = s(body, "orderId");
                if (order.isEmpty() || me.subscriptions.stream().noneMatch(x -> s(x, "orderId").equals(order))) {
                    final String expiry = s(body, "expiryDate");
                    me.subscriptions.add(jo("id", id(), "type", l(body, "type"), "subscriptionDate", date(System.currentTimeMillis()),
                            "expiryDate", expiry.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d") ? expiry : date(System.currentTimeMillis() + 30 * DAY),
                            "deviceID", s(body, "deviceID"), "platform", l(body, "platform"), "active", true, "orderId", order,
                            "storeSid", s(body, "storeSid"), "developerPayload", payload(s(body, "developerPayload"))));
                }
                if (l(a, "accountStatus") == 5) {
                    a.addProperty("accountStatus", 1);
                }
                return reply(200, message("Thank you for your purchase."));
            }
            case "GET /subscription":
                return me.subscriptions.isEmpty() ? reply(204, null) : reply(200, array(me.subscriptions));
            case "GET /subscription/alloweddid":
                return reply(200, allowedDids(me));
            case "POST /ad/#/click":
                me.adClicks.merge(String.valueOf(id1), 1, Integer::sum);
                return reply(200, message("Recorded."));
            case "POST /ad/admob":
                me.used.clear();
                return reply(200, message("Counters reset."));
            default:
                return reply(404, message("No such resource."));
        }
    }

    /** A developer payload that is JSON text is kept as JSON: the app strips every backslash from a result before parsing it. */
    private static JsonElement payload(final String text) {
        try {
            return text.trim().startsWith("{") ? JsonParser.parseString(text) : new JsonPrimitive(text);
        } catch (final RuntimeException notJson) {
            return new JsonPrimitive(text);
        }
    }

    private Backend.Reply updateAccount(final Acct me, final JsonObject given) {
        if (given == null) {
            return reply(400, message("account required"));
        }
        final JsonObject a = me.a;
        final String phone = s(given, "phoneNumber");
        if (!phone.isEmpty() && !last10(phone).equals(last10(s(a, "phoneNumber")))) {
            if (!confirmed.contains(last10(phone)) || byPhone(phone) != null) {
                return reply(400, message("The phone number is not confirmed."));
            }
            a.addProperty("phoneNumber", e164(phone));
        }
        for (final String k : new String[]{"firstname", "middleInitial", "lastname", "gender", "dateOfBirth", "email", "country",
                "timeZone", "isAgreeToTerms", "allowMarketing", "allowSalesCall", "timeOut"}) {
            if (given.has(k) && !given.get(k).isJsonNull()) {
                a.add(k, given.get(k));
            }
        }
        final JsonObject image = obj(given, "image");
        final String encoded = s(image, "encodedImage", "bytes");
        if (!encoded.isEmpty()) {
            a.add("image", jo("id", id(), "name", s(image, "name"), "url", putMedia(encoded, "jpg")));
        } else if (image != null && !s(image, "url").isEmpty()) {
            a.add("image", jo("id", l(image, "id"), "name", s(image, "name"), "url", s(image, "url")));
        }
        if (image != null && a.getAsJsonObject("image").has("name")) {
            a.addProperty("avatar", s(a.getAsJsonObject("image"), "name"));
        }
        return reply(200, accountOut(me));
    }

    private void editDid(final Acct me, final JsonObject stored, final JsonObject given) {
        for (final String k : new String[]{"label", "color"}) {
            if (!s(given, k).isEmpty()) {
                stored.addProperty(k, s(given, k));
            }
        }
        final long callSetting = l(given, "callSetting");
        if (callSetting >= 2 && callSetting <= 4) {
            stored.addProperty("callSetting", callSetting);
        }
        if (given.has("keep")) {
            stored.addProperty("keep", b(given, "keep"));
        }
        final JsonObject greeting = greetingRef(me, obj(given, "greeting"));
        if (greeting != null) {
            stored.add("greeting", greeting);
        } else if (given.has("greeting")) {
            stored.remove("greeting");
        }
    }

    private static void refreshGreeting(final Acct me, final JsonObject greeting) {
        for (final JsonObject holder : concat(me.dids, me.contacts)) {
            if (l(obj(holder, "greeting"), "id") == l(greeting, "id")) {
                holder.add("greeting", greeting);
            }
        }
    }

    private boolean emailTaken(final String address) {
        for (final Acct acct : accounts.values()) {
            for (final JsonObject email : acct.emails) {
                if (s(email, "emailAddress").equalsIgnoreCase(address)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<JsonObject> asList(final JsonArray array) {
        final List<JsonObject> out = new ArrayList<>();
        array.forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private static List<JsonObject> concat(final List<JsonObject> x, final List<JsonObject> y) {
        final List<JsonObject> out = new ArrayList<>(x);
        out.addAll(y);
        return out;
    }
}
