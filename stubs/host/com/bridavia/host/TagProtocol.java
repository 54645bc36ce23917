package com.bridavia.host;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the bag tags' radio protocol, shared by the tag stand-in (Tag) and the tag API
 * stand-in (TagApi). The phone asks with 4-byte commands D5 01 01 FF (device info) and D5 04 01 00
 * (start a session) and the tag answers:
 * - device info, 69 bytes: D5 01, firmware major/minor, battery (big-endian), temperature (°C),
 *   last status, uid (7), nTag (7), BT MAC (6), MAC type, uCode (12), BSN (8), zero padding;
 * - session, 59 bytes: D5 04, uid (7), firmware (2), battery (2), a fresh nonce (16), zero padding.
 * The backend makes frames for one tag and one session: kind, payload length (2, big-endian), uid,
 * session nonce, payload. The tag keeps a frame it can take and answers a 61-byte acknowledgement
 * D5 06, uid, SHA-256 of what it kept, zero padding; a frame it can't take gets D5 EE and a reason.
 */
final class TagProtocol {
    static final UUID SERVICE = UUID.fromString("1BBB0200-8F00-4935-99BD-F53FDF1D050A");
    static final UUID TX = UUID.fromString("1BBB1111-8F00-4935-99BD-F53FDF1D050A");
    static final UUID RX = UUID.fromString("1BBB0000-8F00-4935-99BD-F53FDF1D050A");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    static final byte DEVICE = (byte) 0xD5;
    static final byte INFO = 0x01;
    static final byte SESSION = 0x04;
    static final byte ACK = 0x06;
    static final byte REFUSED = (byte) 0xEE;
    static final int INFO_LENGTH = 69;
    static final int SESSION_LENGTH = 59;
    static final int ACK_LENGTH = 61;

    /** Frame kinds. */
    static final byte REGISTER = 'R';
    static final byte DEREGISTER = 'D';
    static final byte UPDATE = 'U';
    static final byte TEST = 'T';
    static final int HEADER = 26;

    private TagProtocol() {
    }

    static byte[] frame(byte kind, byte[] uid, byte[] nonce, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(kind);
        out.write(payload.length >> 8);
        out.write(payload.length);
        out.write(uid, 0, 7);
        out.write(nonce, 0, 16);
        out.write(payload, 0, payload.length);
        return out.toByteArray();
    }

    /** The length of the command that starts with these bytes (at least 3), or -1 if unknown. */
    static int commandLength(byte[] start) {
        if (start[0] == DEVICE) return 4;
        if (start[0] == REGISTER || start[0] == DEREGISTER || start[0] == UPDATE || start[0] == TEST) {
            return HEADER + ((start[1] & 0xFF) << 8 | start[2] & 0xFF);
        }
        return -1;
    }

    static byte[] uidOfFrame(byte[] frame) {
        return Arrays.copyOfRange(frame, 3, 10);
    }

    static byte[] nonceOfFrame(byte[] frame) {
        return Arrays.copyOfRange(frame, 10, HEADER);
    }

    static byte[] payloadOfFrame(byte[] frame) {
        return Arrays.copyOfRange(frame, HEADER, frame.length);
    }

    static byte[] sessionUid(byte[] session) {
        return Arrays.copyOfRange(session, 2, 9);
    }

    static String sessionFirmware(byte[] session) {
        return String.format("%x.%02x", session[9], session[10]);
    }

    static int sessionBattery(byte[] session) {
        return (session[11] & 0xFF) << 8 | session[12] & 0xFF;
    }

    static byte[] sessionNonce(byte[] session) {
        return Arrays.copyOfRange(session, 13, 29);
    }

    static boolean isSession(byte[] session) {
        return session.length == SESSION_LENGTH && session[0] == DEVICE && session[1] == SESSION;
    }

    static boolean isAck(byte[] ack) {
        return ack.length == ACK_LENGTH && ack[0] == DEVICE && ack[1] == ACK;
    }

    static byte[] ackUid(byte[] ack) {
        return Arrays.copyOfRange(ack, 2, 9);
    }

    static byte[] ackHash(byte[] ack) {
        return Arrays.copyOfRange(ack, 9, 41);
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02X", b));
        return text.toString();
    }
}
