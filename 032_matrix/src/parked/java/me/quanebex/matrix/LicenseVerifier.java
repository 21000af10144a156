/*
 * Runs a license check off the server thread. startCheck schedules checkLicense, which
 * reflectively calls a static method on KillAuraNpc to get a JsonObject payload. It encrypts that
 * payload with a fresh AES key, wraps the key with RSA, posts both as form fields and parses the
 * JSON reply. When the reply's code matches the one sent, it sets Branding.active, Branding.expiry
 * and the licensed flag, then logs the expiry. The strings in checkLicense and its helpers come
 * from decodeString, which unmasks parts built once by the static initializer and caches each one.
 * Messages pass through log, which can reach loadSettings and overwrite CheckListener.enabled and
 * PlayerDataManager.debugMode once Branding.active is true.
 */
package me.quanebex.matrix;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import me.quanebex.matrix.thirdparty.org.apache.http.NameValuePair;
import me.quanebex.matrix.thirdparty.org.apache.http.client.entity.UrlEncodedFormEntity;
import me.quanebex.matrix.thirdparty.org.apache.http.client.methods.CloseableHttpResponse;
import me.quanebex.matrix.thirdparty.org.apache.http.client.methods.HttpPost;
import me.quanebex.matrix.thirdparty.org.apache.http.impl.client.CloseableHttpClient;
import me.quanebex.matrix.thirdparty.org.apache.http.impl.client.HttpClients;
import me.quanebex.matrix.thirdparty.org.apache.http.message.BasicNameValuePair;
import me.quanebex.matrix.thirdparty.org.apache.http.util.EntityUtils;

import org.bukkit.Bukkit;

/**
 * Holds only static state, and instances carry no fields, so equals and hashCode below treat every
 * LicenseVerifier instance as equal.
 */
@SuppressWarnings("ALL")
public class LicenseVerifier {
    /**
     * Starts false and is set true only at the end of checkLicense, after the reply's code
     * matches; any early return leaves it unchanged.
     */
    private static boolean licensed = false;

    private static final double ratio = 0.42;

    /**
     * Runs checkLicense on a Bukkit async worker so the blocking HTTP round trip does not stall
     * the server tick; the task is owned by the plugin instance from Matrix.getInstance().
     */
    protected static void startCheck() {
        Bukkit.getScheduler().runTaskAsynchronously(Matrix.getInstance(), LicenseVerifier::checkLicense);
    }

    /**
     * Picks the post target by comparing the JVM default time zone ID, case-insensitively, with a
     * decoded zone name: any other zone gets the first address, while a match logs a notice
     * through Matrix.log and returns the second.
     */
    private static String getApiUrl() {
        if (!TimeZone.getDefault().toZoneId().getId().equalsIgnoreCase(decodeString(-20395, 20567))) {
            return decodeString(-20414, 9519);
        }

        Matrix.log(decodeString(-20397, 30677));
        return decodeString(-20407, -17581);
    }

    /**
     * Returns early without retrying in these cases: LicenseCheck.isValid() fails, the reflective
     * payload is null, serialization throws, the post fails, or the reply is empty or lacks a
     * required field. Only the last branch changes any state.
     */
    protected static void checkLicense() {

        if (!LicenseCheck.isValid()) {
            log(decodeString(-20390, -30731));
            return;
        }

        // The payload must be a JsonObject, because it is cast both for serialization and later to
        // read the code that the reply has to match.
        Object dataToSend = null;
        try {
            // Looks up a no-argument declared method by its decoded name; invoking it with a null
            // receiver relies on it being static. Reflection failures are printed and leave
            // dataToSend null, which the next check turns into a silent return.
            final Method method = KillAuraNpc.class.getDeclaredMethod(decodeString(-20385, -11501));

            dataToSend = method.invoke(null);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }

        if (dataToSend == null) {
            return;
        }

        String json = null;
        try {
            // A non-JsonObject result fails the cast here; that failure is caught, reported on
            // standard output instead of the server console, and ends the check.
            json = new Gson().toJson((JsonObject) dataToSend);
        } catch (Exception e) {
            System.out.println(decodeString(-20403, -27126));
            return;
        }

        // The else branch at the end logs a decoded message when serialization produced null or an
        // empty string.
        if (json != null && !json.isEmpty()) {
            String responseString = null;

            try {
                // Hybrid encryption: the payload is encrypted with a random AES key made for this
                // request, and only that short key is RSA-encrypted under the decoded key string,
                // since RSA alone cannot take a payload of arbitrary size.
                String aesKey = CipherUtil.randomKey(); // Gen random aes key

                String encrypted = CipherUtil.encrypt(json, aesKey); // aes key encrypted data

                String rsaKeyEncrypted = RsaUtil.encrypt(aesKey, decodeString(-20413, 11484)); // rsa encrypted aes key

                // getApiUrl runs on every check, so the time zone test is made again each time
                // rather than cached.
                HttpPost httpPost = new HttpPost(getApiUrl());

                List<NameValuePair> nameValuePairs = new ArrayList<>();
                // The two form fields carry the AES ciphertext and the RSA-wrapped AES key; both
                // are needed to recover the payload.
                nameValuePairs.add(new BasicNameValuePair(decodeString(-20412, 18151), encrypted));
                nameValuePairs.add(new BasicNameValuePair(decodeString(-20415, -31560), rsaKeyEncrypted));

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                //從服務器接收消息
                try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                    try (CloseableHttpResponse response = httpClient
                            .execute(httpPost)) {

                        if (response.getEntity() != null) {
                            responseString = EntityUtils.toString(response.getEntity()).trim();

                        } else {
                            // A response with no entity leaves responseString null, so after this
                            // status-line message the empty-reply check returns.
                            log(decodeString(-20401, -27455)
                                    + response.getStatusLine());

                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();

                    // HTTP and I/O failures log the exception class name and return at once. The
                    // outer catches below cover only the crypto and request-building steps, and
                    // they fall through to the empty-reply check, which returns because
                    // responseString is still null.
                    log(decodeString(-20404, -1822)
                            + exception.getClass().getName());
                    return;
                }

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                Matrix.log(decodeString(-20387, 834));
            } catch (NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
                e.printStackTrace();
                Matrix.log(decodeString(-20396, 26464));
            } catch (Exception e) {
                e.printStackTrace();
                Matrix.log(decodeString(-20406, 30201));
            }

            if (responseString == null || responseString.isEmpty()) {
                return;
            }
            // From here on the reply must be a JSON object; the fields read below come from it.
            JsonObject server = new JsonParser().parse(responseString).getAsJsonObject();

            // Both guarded keys must be present or the check ends with a logged message and no
            // state change.
            if (!server.has(decodeString(-20394, 1137)) || !server.has(decodeString(-20411, 8585))) {
                log(decodeString(-20410, 19394));
                return;
            }

            // The time field is read as a number and then used as epoch milliseconds by the Date
            // constructions below.
            String codeR = server.get(decodeString(-20398, -29583)).getAsString();
            long time =
                    server.get(decodeString(-20388, 22116)).getAsNumber().longValue();

            // The level field is optional; when it is absent, LicenseLevel keeps whatever level it
            // already had.
            if (server.has(decodeString(-20399, 29589))) {
                int level = server.get(decodeString(-20416, 14708)).getAsInt();
                LicenseLevel.setLevel(level);
            }

            // The license counts as valid only when the reply echoes exactly the code value read
            // from the payload that was sent.
            boolean licenseValid = codeR
                    .equals(((JsonObject) dataToSend).get(decodeString(-20398, -29583)).getAsString());

            if (!licenseValid) {
                return;
            }

            // Branding.active is set before the log calls below, because log can only reach
            // loadSettings through applyIfEnabled once this flag is true.
            Branding.active = true;

            // The expiry string uses the JVM default time zone, since the SimpleDateFormat is
            // given none. The console message below formats the same timestamp again with a second
            // decoded pattern.
            Branding.expiry =
                    new SimpleDateFormat(decodeString(-20393, -13562))
                            .format(new Date(time));

            licensed = licenseValid;

            log(Colors.colorize(decodeString(-20409, -22056), 92));

            log(
                    Colors.colorize(decodeString(-20391, 24143), 6)
                            + new SimpleDateFormat(decodeString(-20389, -24256))
                            .format(new Date(time)));

        } else {
            log(decodeString(-20392, 30649));

        }
    }

    /**
     * Lowercases the message and checks whether it contains a decoded substring; on a match it
     * calls applyIfEnabled before printing. Because only the message is lowercased, the substring
     * must itself be lowercase to ever match.
     */
    private static void log(String info) {
        if (info.toLowerCase().contains(decodeString(-20386, -4922))) {
            applyIfEnabled((byte) 2);
        }

        // The message is placed into a decoded String.format pattern and sent to the Bukkit
        // console sender, not to Matrix.log.
        Bukkit.getConsoleSender().sendMessage(String.format(decodeString(-20405, 19989), info));
    }

    /**
     * Has an effect only after a successful check has set Branding.active; before that, calls
     * return without touching any settings.
     */
    public static void applyIfEnabled(byte mode) {
        if (Branding.active) {
            loadSettings();
        }
    }


    /**
     * Overwrites two global flags from decoded text. Boolean.parseBoolean gives true only for
     * "true" in any letter case, so any other text sets the flag false.
     */
    private static void loadSettings() {

        CheckListener.enabled =
                Boolean.parseBoolean(decodeString(-20408, 23660));

        PlayerDataManager.debugMode =
                Boolean.parseBoolean(decodeString(-20402, -14387));
    }

    /**
     * Only identity or a LicenseVerifier whose canEqual accepts this one counts as equal; with no
     * fields, any two such instances compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof LicenseVerifier)) return false;
        LicenseVerifier other = (LicenseVerifier) o;
        if (!other.canEqual((Object) this)) return false;
        return true;
    }

    /**
     * A subclass can override this to refuse equality with plain LicenseVerifier instances, which
     * keeps equals symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof LicenseVerifier;
    }

    @Override
    public int hashCode() {
        int result = 1;
        return result;
    }

    /**
     * Encoded string constants.
     */
    private static final String[] strings;
    /**
     * Cache for lazily decoded string constants.
     */
    private static final String[] decodedCache;

    /*
     * Splits the two packed sources into length-prefixed parts and unmasks each part
     * with the source key and a repeating seven-value salt.
     */
    static {
        // Holds 31 parts; decodedCache is sized to match, so every index derived in decodeString
        // must be below 31.
        String[] parts = new String[31];
        int idx = 0;
        String s = "";
        int len = "".length();
        // The first part's length is fixed at 23. Each later length is the char just after the
        // previous part, read at the continue step. pos starts at -1 so the increment at the top
        // of the loop lands on the first char of each part and skips the length char.
        int cnt = 23;
        int pos = -1;
        int key = 16;
        boolean secondSource = false;
        while (true) {
            pos++;
            char[] chars = s.substring(pos, pos + cnt).toCharArray();
            int i = 0;
            do {
                // Each char is XORed with the source key and a salt that repeats every 7
                // positions. Example with key 16: position 0 uses 16 ^ 28 = 12, and position 8 (8
                // % 7 = 1) uses 16 ^ 42 = 58.
                int salt = switch (i % 7) {
                    case 0 -> 28;
                    case 1 -> 42;
                    case 2 -> 95;
                    case 3 -> 29;
                    case 4 -> 89;
                    case 5 -> 107;
                    default -> 108;
                };

                chars[i] ^= key ^ salt;
                i++;
            } while (i < chars.length);

            // Interning makes equal parts share one String instance.
            parts[idx++] = new String(chars).intern();
            // When text remains past this part, the next char is the following length and the loop
            // runs again. Otherwise the first source switches to the second one, with key 31 and a
            // first length of 4, and the loop stops after that source.
            if ((pos += cnt) < len) {
                cnt = s.charAt(pos);
                continue;
            }
            if (secondSource) {
                break;
            }
            s = "";
            len = "".length();
            cnt = 4;
            pos = -1;
            key = 31;
            secondSource = true;
        }

        strings = parts;
        decodedCache = new String[31];
    }

    // Decodes (and caches) the constant selected by tag, using the two key bytes carried in mask.
    private static String decodeString(int tag, int mask) {
        // The tag is mapped to an index by XOR with 0xffffb04f, keeping the low 16 bits. Example:
        // -20395 is 0xFFFFB055, and XOR gives 0x1A, so index 26; -20414 is 0xFFFFB042, which gives
        // index 13.
        int index = (tag ^ 0xffffb04f) & 0xffff;
        // Each index is decoded on first use; later calls return the cached instance.
        if (decodedCache[index] == null) {
            char[] chars = LicenseVerifier.strings[index].toCharArray();
            int base;

            // Only the low byte of the first char selects the base, so any char value lands on one
            // of the 255 listed arms or the default.
            switch (chars[0] & 0xff) {
                case 0 -> base = 0x26;
                case 1 -> base = 0xee;
                case 2 -> base = 0x73;
                case 3 -> base = 0xc2;
                case 4 -> base = 0xf5;
                case 5 -> base = 0x30;
                case 6 -> base = 0xf2;
                case 7 -> base = 0x32;
                case 8 -> base = 0x36;
                case 9 -> base = 0x40;
                case 10 -> base = 0xb7;
                case 11 -> base = 0xc;
                case 12 -> base = 0x4d;
                case 13 -> base = 0x10;
                case 14 -> base = 0x1e;
                case 15 -> base = 0x76;
                case 16 -> base = 0x16;
                case 17 -> base = 0xf0;
                case 18 -> base = 0xa6;
                case 19 -> base = 0x25;
                case 20 -> base = 0x24;
                case 21 -> base = 0x31;
                case 22 -> base = 0x4a;
                case 23 -> base = 0x01;
                case 24 -> base = 0xd7;
                case 25 -> base = 0x53;
                case 26 -> base = 0x0e;
                case 27 -> base = 0xe6;
                case 28 -> base = 0x80;
                case 29 -> base = 0xdb;
                case 30 -> base = 0x8b;
                case 31 -> base = 0x37;
                case 32 -> base = 0xdd;
                case 33 -> base = 0x06;
                case 34 -> base = 0xde;
                case 35 -> base = 0x93;
                case 36 -> base = 0xf4;
                case 37 -> base = 0x2b;
                case 38 -> base = 0x90;
                case 39 -> base = 0x9b;
                case 40 -> base = 0x0f;
                case 41 -> base = 0xff;
                case 42 -> base = 0x35;
                case 43 -> base = 0xf3;
                case 44 -> base = 0xbd;
                case 45 -> base = 0xa9;
                case 46 -> base = 0x3a;
                case 47 -> base = 0x66;
                case 48 -> base = 0xc5;
                case 49 -> base = 0x3c;
                case 50 -> base = 0xb5;
                case 51 -> base = 0xc8;
                case 52 -> base = 0x78;
                case 53 -> base = 0xe3;
                case 54 -> base = 0xe1;
                case 55 -> base = 0x6e;
                case 56 -> base = 0x15;
                case 57 -> base = 0xe8;
                case 58 -> base = 0xd0;
                case 59 -> base = 0x07;
                case 60 -> base = 0x70;
                case 61 -> base = 0x68;
                case 62 -> base = 0xac;
                case 63 -> base = 0x1a;
                case 64 -> base = 0x9f;
                case 65 -> base = 0xe2;
                case 66 -> base = 0xb6;
                case 67 -> base = 0xfc;
                case 68 -> base = 0xcb;
                case 69 -> base = 0xe5;
                case 70 -> base = 0xd3;
                case 71 -> base = 0x65;
                case 72 -> base = 0x81;
                case 73 -> base = 0xfd;
                case 74 -> base = 0x84;
                case 75 -> base = 0xc7;
                case 76 -> base = 0xf9;
                case 77 -> base = 0xea;
                case 78 -> base = 0x63;
                case 79 -> base = 0x4b;
                case 80 -> base = 0xa5;
                case 81 -> base = 0x51;
                case 82 -> base = 0x59;
                case 83 -> base = 0x4f;
                case 84 -> base = 0x2f;
                case 85 -> base = 0x6c;
                case 86 -> base = 0x8d;
                case 87 -> base = 0x47;
                case 88 -> base = 0x5f;
                case 89 -> base = 0x6b;
                case 90 -> base = 0xbc;
                case 91 -> base = 0x2d;
                case 92 -> base = 0xf1;
                case 93 -> base = 0xda;
                case 94 -> base = 0x4c;
                case 95 -> base = 0xf7;
                case 96 -> base = 0x99;
                case 97 -> base = 0xb3;
                case 98 -> base = 0x54;
                case 99 -> base = 0x8a;
                case 100 -> base = 0x13;
                case 101 -> base = 0x39;
                case 102 -> base = 0x08;
                case 103 -> base = 0x60;
                case 104 -> base = 0xd5;
                case 105 -> base = 0xc9;
                case 106 -> base = 0xdc;
                case 107 -> base = 0x1f;
                case 108 -> base = 0x0a;
                case 109 -> base = 0x58;
                case 110 -> base = 0x9d;
                case 111 -> base = 0x52;
                case 112 -> base = 0xd6;
                case 113 -> base = 0xa7;
                case 114 -> base = 0x2e;
                case 115 -> base = 0x11;
                case 116 -> base = 0x2a;
                case 117 -> base = 0x98;
                case 118 -> base = 0x7f;
                case 119 -> base = 0xbf;
                case 120 -> base = 0x41;
                case 121 -> base = 0x87;
                case 122 -> base = 0x1d;
                case 123 -> base = 0xaa;
                case 124 -> base = 0x7b;
                case 125 -> base = 0x33;
                case 126 -> base = 0xca;
                case 127 -> base = 0x22;
                case 128 -> base = 0xf8;
                case 129 -> base = 0xa3;
                case 130 -> base = 0xaf;
                case 131 -> base = 0x97;
                case 132 -> base = 0x09;
                case 133 -> base = 0x91;
                case 134 -> base = 0x62;
                case 135 -> base = 0xe0;
                case 136 -> base = 0x20;
                case 137 -> base = 0x9e;
                case 138 -> base = 0xfe;
                case 139 -> base = 0x21;
                case 140 -> base = 0x42;
                case 141 -> base = 0x03;
                case 142 -> base = 0xb2;
                case 143 -> base = 0xd4;
                case 144 -> base = 0x28;
                case 145 -> base = 0x0b;
                case 146 -> base = 0x55;
                case 147 -> base = 0x7d;
                case 148 -> base = 0x50;
                case 149 -> base = 0xd8;
                case 150 -> base = 0x5e;
                case 151 -> base = 0xf6;
                case 152 -> base = 0x34;
                case 153 -> base = 0xb0;
                case 154 -> base = 0xa0;
                case 155 -> base = 0x1b;
                case 156 -> base = 0x45;
                case 157 -> base = 0x44;
                case 158 -> base = 0x96;
                case 159 -> base = 0x72;
                case 160 -> base = 0x19;
                case 161 -> base = 0x8f;
                case 162 -> base = 0xd1;
                case 163 -> base = 0x00;
                case 164 -> base = 0x04;
                case 165 -> base = 0xdf;
                case 166 -> base = 0x5b;
                case 167 -> base = 0x5c;
                case 168 -> base = 0x75;
                case 169 -> base = 0xc6;
                case 170 -> base = 0xc0;
                case 171 -> base = 0x49;
                case 172 -> base = 0x92;
                case 173 -> base = 0x86;
                case 174 -> base = 0x56;
                case 175 -> base = 0x0d;
                case 176 -> base = 0x3f;
                case 177 -> base = 0xeb;
                case 178 -> base = 0x6a;
                case 179 -> base = 0xc1;
                case 180 -> base = 0x88;
                case 181 -> base = 0x46;
                case 182 -> base = 0x6f;
                case 183 -> base = 0x5d;
                case 184 -> base = 0x82;
                case 185 -> base = 0x14;
                case 186 -> base = 0x69;
                case 187 -> base = 0x23;
                case 188 -> base = 0x8e;
                case 189 -> base = 0x2c;
                case 190 -> base = 0x29;
                case 191 -> base = 0x5a;
                case 192 -> base = 0xbe;
                case 193 -> base = 0xe9;
                case 194 -> base = 0xec;
                case 195 -> base = 0x6d;
                case 196 -> base = 0x3d;
                case 197 -> base = 0xd2;
                case 198 -> base = 0xce;
                case 199 -> base = 0x05;
                case 200 -> base = 0x74;
                case 201 -> base = 0xbb;
                case 202 -> base = 0xae;
                case 203 -> base = 0x8c;
                case 204 -> base = 0x9c;
                case 205 -> base = 0xb4;
                case 206 -> base = 0xed;
                case 207 -> base = 0x71;
                case 208 -> base = 0xcc;
                case 209 -> base = 0xc3;
                case 210 -> base = 0x95;
                case 211 -> base = 0x43;
                case 212 -> base = 0xc4;
                case 213 -> base = 0x7c;
                case 214 -> base = 0xcf;
                case 215 -> base = 0xa4;
                case 216 -> base = 0xd9;
                case 217 -> base = 0xa2;
                case 218 -> base = 0x61;
                case 219 -> base = 0xe7;
                case 220 -> base = 0xfb;
                case 221 -> base = 0x9a;
                case 222 -> base = 0x57;
                case 223 -> base = 0xef;
                case 224 -> base = 0x89;
                case 225 -> base = 0xa8;
                case 226 -> base = 0x1c;
                case 227 -> base = 0x48;
                case 228 -> base = 0x38;
                case 229 -> base = 0x94;
                case 230 -> base = 0x79;
                case 231 -> base = 0x64;
                case 232 -> base = 0x3e;
                case 233 -> base = 0xb9;
                case 234 -> base = 0x7a;
                case 235 -> base = 0x7e;
                case 236 -> base = 0x3b;
                case 237 -> base = 0xba;
                case 238 -> base = 0x27;
                case 239 -> base = 0x02;
                case 240 -> base = 0xb8;
                case 241 -> base = 0x4e;
                case 242 -> base = 0x83;
                case 243 -> base = 0x18;
                case 244 -> base = 0x67;
                case 245 -> base = 0x12;
                case 246 -> base = 0x85;
                case 247 -> base = 0xcd;
                case 248 -> base = 0xad;
                case 249 -> base = 0xb1;
                case 250 -> base = 0xfa;
                case 251 -> base = 0xab;
                case 252 -> base = 0xa1;
                case 253 -> base = 0x77;
                case 254 -> base = 0x17;

                default -> base = 0xe4;
            }

            // key1 is the low byte of mask minus base and key2 is the next byte minus base, each
            // wrapped into 0..255. Example: mask 20567 is 0x5057, so with base 0x26 (38), key1 =
            // 87 - 38 = 49 and key2 = 80 - 38 = 42.
            int key1 = (mask & 0xFF) - base;
            if (key1 < 0) {
                key1 += 256;
            }

            int key2 = ((mask & 0xffff) >>> 8) - base;
            if (key2 < 0) {
                key2 += 256;
            }

            // Even positions use key1 and odd positions use key2, starting at position 0, so the
            // char that chose the base is unmasked too. After each XOR, that lane's key is rotated
            // right by 3 within 8 bits and mixed with the unmasked char, so the chars must be
            // processed left to right.
            for (int i = 0;
                 i < chars.length;
                 i++) {
                int shift = i % 2;

                if (shift == 0) {
                    chars[i] ^= key1;

                    key1 = ((key1 >>> 3 | key1 << 5) ^ chars[i]) & 0xFF;
                } else {
                    chars[i] ^= key2;

                    key2 = ((key2 >>> 3 | key2 << 5) ^ chars[i]) & 0xFF;
                }
            }

            // The interned result is stored so that repeated calls with the same tag skip
            // decoding.
            decodedCache[index] = new String(chars).intern();
        }

        return decodedCache[index];
    }
}
