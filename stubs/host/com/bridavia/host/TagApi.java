package com.bridavia.host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the bag-tag API of the backend (served by Backend): for each tag route register,
 * deregister, generate, unsignedgenerate, test, confirmupdate, preview and unsignedpreview, and
 * /bagtags. Tags are known by the uid in the session data the phone read from them; a tag belongs
 * to one account at a time. Every frame it makes is for one tag and that tag's session
 * (TagProtocol), and confirmupdate checks the tag's acknowledgement against the last frame it made
 * for that tag.
 */
public class TagApi {
    static final String BRIDAVIA_ONE = "BridaViaOneApi-20170101";
    static final String ONE_BRIDAVIA = "OneBridaViaApi-20190601";
    static final String MPS_BRIDAVIA = "MpsBridaViaApi-20170101";

    private final Backend backend;
    /** By tag uid (hex): the account holding the tag, what the tag last reported, the last frame made. */
    private final Map<String, String> owners = new HashMap<>();
    private final Map<String, JSONObject> reported = new HashMap<>();
    private final Map<String, byte[]> frames = new HashMap<>();

    TagApi(Backend backend) {
        this.backend = backend;
    }

    void handle(HttpExchange exchange, String path, String body) throws IOException {
        String account = backend.accountOf(exchange);
        if (account == null) {
            Backend.unauthorized(exchange);
            return;
        }
        try {
            if (path.equals("/bagtags")) {
                JSONArray tags = new JSONArray();
                for (Map.Entry<String, String> owner : owners.entrySet()) {
                    if (owner.getValue().equals(account)) tags.put(reported.get(owner.getKey()));
                }
                Backend.reply(exchange, 200, new JSONObject().put("bagTags", tags).toString());
                return;
            }
            String action = path.substring(path.indexOf('/', 1) + 1);
            JSONObject request = new JSONObject(body.isEmpty() ? "{}" : body);
            if (action.equals("preview") || action.equals("unsignedpreview")) {
                JSONObject iata = iata(request, action.equals("preview"));
                Backend.reply(exchange, 200, new JSONObject().put("image", Base64.getEncoder().encodeToString(Backend.drawTag(iata))).toString());
                return;
            }
            if (action.equals("confirmupdate")) {
                byte[] ack = Base64.getDecoder().decode(request.getString("verifyData"));
                byte[] frame = TagProtocol.isAck(ack) ? frames.remove(TagProtocol.hex(TagProtocol.ackUid(ack))) : null;
                if (frame == null || !Arrays.equals(TagProtocol.ackHash(ack), TagProtocol.sha256(frame))) {
                    Backend.reply(exchange, 400, Backend.error("The tag did not keep the data made for it"));
                } else {
                    Backend.reply(exchange, 200, "{}");
                }
                return;
            }
            byte[] session = Base64.getDecoder().decode(request.getString("sessionData"));
            if (!TagProtocol.isSession(session)) throw new IllegalArgumentException("Unreadable session data");
            byte[] uid = TagProtocol.sessionUid(session);
            String tag = TagProtocol.hex(uid);
            reported.put(tag, new JSONObject().put("uid", Base64.getEncoder().encodeToString(uid))
                    .put("batteryLevel", TagProtocol.sessionBattery(session)).put("firmwareVersion", TagProtocol.sessionFirmware(session)));
            String owner = owners.get(tag);
            byte kind;
            byte[] payload;
            if (action.equals("register")) {
                if (owner != null && !owner.equals(account)) {
                    Backend.reply(exchange, 409, Backend.error("This bag tag is registered to another account"));
                    return;
                }
                kind = TagProtocol.REGISTER;
                payload = request.getString("scannedBarcode").getBytes(StandardCharsets.UTF_8);
                owners.put(tag, account);
            } else if (action.equals("deregister")) {
                if (!account.equals(owner)) {
                    Backend.reply(exchange, 403, Backend.error("This bag tag is not registered to your account"));
                    return;
                }
                kind = TagProtocol.DEREGISTER;
                payload = new byte[0];
                owners.remove(tag);
            } else if (action.equals("generate") || action.equals("unsignedgenerate")) {
                JSONObject iata = iata(request, action.equals("generate"));
                kind = TagProtocol.UPDATE;
                payload = (iata.getString("licensePlate") + "\n" + iata.optString("passengerName") + "\n"
                        + iata.optString("flightNumber") + "\n" + iata.optString("destination")).getBytes(StandardCharsets.UTF_8);
            } else if (action.equals("test")) {
                kind = TagProtocol.TEST;
                payload = ("TEST " + tag + " " + TagProtocol.sessionFirmware(session)).getBytes(StandardCharsets.UTF_8);
            } else {
                Backend.reply(exchange, 404, Backend.error("Unknown path " + path));
                return;
            }
            byte[] frame = TagProtocol.frame(kind, uid, TagProtocol.sessionNonce(session), payload);
            frames.put(tag, frame);
            Backend.reply(exchange, 200, new JSONObject().put("data", Base64.getEncoder().encodeToString(frame)).toString());
        } catch (JSONException | IllegalArgumentException e) {
            Backend.reply(exchange, 400, Backend.error("Unreadable request: " + e.getMessage()));
        }
    }

    /** The IATA data of a request: the data of a signed message, or the unsigned object. */
    private static JSONObject iata(JSONObject request, boolean signed) throws JSONException {
        JSONObject iata;
        if (signed) {
            JSONObject message = new JSONObject(request.getString("iataData"));
            message.getString("signature");
            iata = new JSONObject(message.getString("data"));
        } else {
            iata = request.getJSONObject("iataData");
        }
        iata.getString("licensePlate");
        return iata;
    }
}
