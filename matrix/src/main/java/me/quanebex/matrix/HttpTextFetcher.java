/*
 * Fetches the body of an HTTP GET as text, either blocking or on a Bukkit asynchronous task. Its
 * header names, header values, log prefixes and messages are kept in packed tables that are
 * unmasked when the class loads and decoded only when first used. The static initializer splits
 * two packed strings into length-prefixed chunks, removes a positional mask from each with unmask,
 * and stores them in encodedStrings. decodeString then turns one entry into plain text with two
 * seeded chains and caches it in decodedStrings. The disabled flag is shared by both fetch methods
 * and is read once at the start of each request.
 */
package me.quanebex.matrix;

import java.io.IOException;
import java.util.function.Consumer;

import me.quanebex.matrix.thirdparty.org.apache.http.HttpEntity;
import me.quanebex.matrix.thirdparty.org.apache.http.client.methods.CloseableHttpResponse;
import me.quanebex.matrix.thirdparty.org.apache.http.client.methods.HttpGet;
import me.quanebex.matrix.thirdparty.org.apache.http.impl.client.CloseableHttpClient;
import me.quanebex.matrix.thirdparty.org.apache.http.impl.client.HttpClients;
import me.quanebex.matrix.thirdparty.org.apache.http.util.EntityUtils;

import org.bukkit.Bukkit;

/**
 * All members are static, so the flag and both string tables are shared by every caller in the
 * JVM, including tasks started by fetchAsync.
 */
public class HttpTextFetcher {
    /**
     * Both constants are decoded once in the static initializer, from table slots 7 and 5. They
     * hold whatever decodeString returns, including the "$" plus id placeholder when a slot is
     * empty.
     */
    public static final String constantOne;
    public static final String constantTwo;
    /**
     * When true, fetchText reads the entity without a null check and fetchAsync reports the
     * response through onError. It is set to false during class initialization.
     */
    private static boolean disabled;

    /**
     * Holds the unmasked chunks at indexes 0 to 10, filled by the static initializer; a null slot
     * makes decodeString return a placeholder.
     */
    private static final String[] encodedStrings;

    /**
     * Caches decoded text in slots parallel to encodedStrings; a slot is written on the first
     * successful decodeString for its id.
     */
    private static final String[] decodedStrings;

    static {
        // Both packed tables share these eleven slots; count carries over from the first loop, so
        // the second table fills the slots after the first.
        String[] strings = new String[11];
        int count = 0;
        // Two packed tables of length-prefixed chunks, each masked with its own base
        String packed = "";
        int packedLength = packed.length();
        setDisabled(false);
        // The first chunk is 32 chars long, the value of a space. Each later length is the char
        // just after the previous chunk, which pos++ then skips: after a first chunk at 0 to 31,
        // the length is read at 32 and the next chunk starts at 33.
        char chunkLength = ' ';
        int pos = -1;
        while (true) {
            pos++;
            if (packed.isEmpty()) break;
            strings[count++] = unmask(packed.substring(pos, pos + chunkLength), 77);
            // The loop stops once the chunk reaches the end of the table, so no length char is
            // read past it.
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        packed = "";
        packedLength = packed.length();
        // The second table starts with a chunk of 114 chars ('r') and is unmasked with base 120
        // instead of 77.
        chunkLength = 'r';
        pos = -1;
        while (true) {
            pos++;
            if (packed.isEmpty()) break;
            strings[count++] = unmask(packed.substring(pos, pos + chunkLength), 120);
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        encodedStrings = strings;
        // This array must exist before the two decodeString calls below, which index into it;
        // moving those calls above this line would throw a NullPointerException.
        decodedStrings = new String[11];
        constantOne = decodeString(13361, -352);
        constantTwo = decodeString(13363, -18157);
    }

    /**
     * Performs a blocking GET and returns the body text, or "" when the request fails with an
     * IOException, in which case only the exception's class name is logged. The header comes from
     * two decoded table slots. Try-with-resources closes the response and then the client before
     * the method returns.
     */
    public static String fetchText(String url) {
        HttpGet httpGet = new HttpGet(url);
        // The flag is read once here, so a change made during the request does not affect how the
        // body is read.
        boolean disabled = isDisabled();

        httpGet.setHeader(decodeString(13365, 6192), decodeString(13372, -25064));

        try (CloseableHttpClient httpClient = HttpClients.createDefault();
             CloseableHttpResponse response = httpClient.execute(httpGet)) {
            HttpEntity entity = response.getEntity();
            String text = "";
            // When disabled, the null check on the entity is skipped; when enabled, a response
            // without a body returns "".
            if (disabled) {
                text = EntityUtils.toString(entity);
            } else if (entity != null) {
                text = EntityUtils.toString(response.getEntity());
            }

            return text;
        } catch (IOException e) {
            Matrix.log(decodeString(13366, -8498) + e.getClass().getName());
            return "";
        }

    }

    /**
     * Sends the same kind of request as fetchText, but on a Bukkit asynchronous task, so both
     * callbacks run off the main server thread. A request normally ends in onSuccess with the
     * body, or in onError with either a decoded message or the exception's class name.
     */
    public static void fetchAsync(String url, Consumer<String> onSuccess, Consumer<String> onError) {
        Bukkit.getScheduler().runTaskAsynchronously(Matrix.getInstance(), () -> {
            // The flag is read when the task runs, not when fetchAsync is called, so a setDisabled
            // call between the two takes effect.
            boolean enabled = isEnabled();

            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader(decodeString(13362, 10825), decodeString(13375, -19671));
            try (CloseableHttpClient httpClient = HttpClients.createDefault();
                 CloseableHttpResponse response = httpClient.execute(httpGet)) {
                // A disabled fetcher still sends the request but then reports onError instead of
                // reading the body.
                if (enabled && response.getEntity() != null) {
                    onSuccess.accept(EntityUtils.toString(response.getEntity()));
                } else {
                    onError.accept(decodeString(13364, -3759));
                }

            } catch (IOException e) {
                Matrix.log(decodeString(13367, 5470) + e.getClass().getName());
                onError.accept(e.getClass().getName());
            }
        });
    }

    /**
     * Runs two blocking fetches from the command line and prints their bodies, or "" on failure;
     * the URLs come from table slots 8 and 6.
     */
    public static void main(String[] args) {
        System.out.println(fetchText(decodeString(13374, 24812)));
        System.out.println(fetchText(decodeString(13360, 31150)));
    }

    public static void setDisabled(boolean disabled) {
        HttpTextFetcher.disabled = disabled;
    }

    public static boolean isDisabled() {
        return disabled;
    }

    public static boolean isEnabled() {
        return !(isDisabled());
    }

    // Removes the static mask from one packed chunk; always touches at least the first char
    private static String unmask(String chunk, int base) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask = switch (index % 7) {
                case 0 -> 122;
                case 1 -> 69;
                case 2 -> 88;
                case 3 -> 102;
                case 4 -> 82;
                case 5 -> 63;
                default -> 101;
            };
            chars[index] = (char) (chars[index] ^ (base ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    // Lazily decodes and caches the table entry selected by id, using key as the seed pair
    private static String decodeString(int id, int key) {
        int idx = (id ^ 13366) & 65535;
        if (decodedStrings[idx] == null) {
            // An empty slot returns a placeholder that is not cached, so a later call checks the
            // slot again.
            if (encodedStrings[idx] == null) return "$" + id;
            char[] stringChars = encodedStrings[idx].toCharArray();
            // The low byte of the first stored char selects an offset from this 256-entry table,
            // and that char is itself decoded in the loop below.
            int offset = switch (stringChars[0] & 255) {
                case 0 -> 195;
                case 1 -> 217;
                case 2 -> 253;
                case 3 -> 203;
                case 4 -> 82;
                case 5 -> 180;
                case 6 -> 49;
                case 7 -> 58;
                case 8 -> 210;
                case 9 -> 72;
                case 10 -> 38;
                case 11 -> 109;
                case 12 -> 77;
                case 13 -> 230;
                case 14 -> 21;
                case 15 -> 47;
                case 16 -> 45;
                case 17 -> 137;
                case 18 -> 165;
                case 19 -> 120;
                case 20 -> 110;
                case 21 -> 181;
                case 22 -> 89;
                case 23 -> 144;
                case 24 -> 94;
                case 25 -> 19;
                case 26 -> 247;
                case 27 -> 125;
                case 28 -> 207;
                case 29 -> 14;
                case 30 -> 198;
                case 31 -> 139;
                case 32 -> 184;
                case 33 -> 96;
                case 34 -> 91;
                case 35 -> 164;
                case 36 -> 98;
                case 37 -> 3;
                case 38 -> 113;
                case 39 -> 159;
                case 40 -> 138;
                case 41 -> 48;
                case 42 -> 5;
                case 43 -> 143;
                case 44 -> 103;
                case 45 -> 156;
                case 46 -> 1;
                case 47 -> 117;
                case 48 -> 7;
                case 49 -> 111;
                case 50 -> 168;
                case 51 -> 157;
                case 52 -> 53;
                case 53 -> 223;
                case 54 -> 243;
                case 55 -> 15;
                case 56 -> 182;
                case 57 -> 161;
                case 58 -> 69;
                case 59 -> 78;
                case 60 -> 235;
                case 61 -> 11;
                case 62 -> 151;
                case 63 -> 74;
                case 64 -> 27;
                case 65 -> 12;
                case 66 -> 64;
                case 67 -> 219;
                case 68 -> 128;
                case 69 -> 43;
                case 70 -> 29;
                case 71 -> 163;
                case 72 -> 170;
                case 73 -> 252;
                case 74 -> 122;
                case 75 -> 206;
                case 76 -> 244;
                case 77 -> 251;
                case 78 -> 233;
                case 79 -> 81;
                case 80 -> 213;
                case 81 -> 87;
                case 82 -> 79;
                case 83 -> 56;
                case 84 -> 205;
                case 85 -> 196;
                case 86 -> 76;
                case 87 -> 250;
                case 88 -> 255;
                case 89 -> 121;
                case 90 -> 171;
                case 91 -> 226;
                case 92 -> 41;
                case 93 -> 102;
                case 94 -> 231;
                case 95 -> 178;
                case 96 -> 237;
                case 97 -> 42;
                case 98 -> 55;
                case 99 -> 50;
                case 100 -> 199;
                case 101 -> 145;
                case 102 -> 84;
                case 103 -> 106;
                case 104 -> 101;
                case 105 -> 224;
                case 106 -> 245;
                case 107 -> 36;
                case 108 -> 100;
                case 109 -> 51;
                case 110 -> 208;
                case 111 -> 229;
                case 112 -> 234;
                case 113 -> 68;
                case 114 -> 132;
                case 115 -> 190;
                case 116 -> 232;
                case 117 -> 209;
                case 118 -> 13;
                case 119 -> 85;
                case 120 -> 20;
                case 121 -> 167;
                case 122 -> 10;
                case 123 -> 148;
                case 124 -> 220;
                case 125 -> 123;
                case 126 -> 211;
                case 127 -> 40;
                case 128 -> 152;
                case 129 -> 80;
                case 130 -> 131;
                case 131 -> 204;
                case 132 -> 200;
                case 133 -> 9;
                case 134 -> 34;
                case 135 -> 154;
                case 136 -> 28;
                case 137 -> 118;
                case 138 -> 192;
                case 139 -> 115;
                case 140 -> 88;
                case 141 -> 140;
                case 142 -> 141;
                case 143 -> 227;
                case 144 -> 214;
                case 145 -> 241;
                case 146 -> 32;
                case 147 -> 124;
                case 148 -> 0;
                case 149 -> 147;
                case 150 -> 60;
                case 151 -> 175;
                case 152 -> 197;
                case 153 -> 246;
                case 154 -> 221;
                case 155 -> 83;
                case 156 -> 183;
                case 157 -> 169;
                case 158 -> 61;
                case 159 -> 149;
                case 160 -> 90;
                case 161 -> 39;
                case 162 -> 127;
                case 163 -> 73;
                case 164 -> 133;
                case 165 -> 95;
                case 166 -> 30;
                case 167 -> 150;
                case 168 -> 187;
                case 169 -> 59;
                case 170 -> 62;
                case 171 -> 22;
                case 172 -> 238;
                case 173 -> 162;
                case 174 -> 188;
                case 175 -> 179;
                case 176 -> 67;
                case 177 -> 71;
                case 178 -> 166;
                case 179 -> 70;
                case 180 -> 116;
                case 181 -> 65;
                case 182 -> 63;
                case 183 -> 46;
                case 184 -> 153;
                case 185 -> 16;
                case 186 -> 66;
                case 187 -> 23;
                case 188 -> 225;
                case 189 -> 25;
                case 190 -> 176;
                case 191 -> 52;
                case 192 -> 35;
                case 193 -> 136;
                case 194 -> 142;
                case 195 -> 201;
                case 196 -> 2;
                case 197 -> 31;
                case 198 -> 228;
                case 199 -> 108;
                case 200 -> 172;
                case 201 -> 239;
                case 202 -> 202;
                case 203 -> 6;
                case 204 -> 24;
                case 205 -> 93;
                case 206 -> 126;
                case 207 -> 105;
                case 208 -> 134;
                case 209 -> 129;
                case 210 -> 240;
                case 211 -> 236;
                case 212 -> 44;
                case 213 -> 112;
                case 214 -> 186;
                case 215 -> 218;
                case 216 -> 177;
                case 217 -> 193;
                case 218 -> 146;
                case 219 -> 114;
                case 220 -> 75;
                case 221 -> 92;
                case 222 -> 37;
                case 223 -> 155;
                case 224 -> 212;
                case 225 -> 99;
                case 226 -> 215;
                case 227 -> 26;
                case 228 -> 185;
                case 229 -> 18;
                case 230 -> 104;
                case 231 -> 249;
                case 232 -> 130;
                case 233 -> 107;
                case 234 -> 222;
                case 235 -> 158;
                case 236 -> 160;
                case 237 -> 242;
                case 238 -> 216;
                case 239 -> 189;
                case 240 -> 191;
                case 241 -> 119;
                case 242 -> 254;
                case 243 -> 174;
                case 244 -> 33;
                case 245 -> 97;
                case 246 -> 194;
                case 247 -> 135;
                case 248 -> 86;
                case 249 -> 173;
                case 250 -> 17;
                case 251 -> 248;
                case 252 -> 4;
                case 253 -> 8;
                case 254 -> 57;
                default -> 54;
            };
            // The even-position seed is the low byte of key minus the offset, wrapped into 0 to
            // 255. For key -352 the low byte is 160, so an offset of 200 would give -40 and then
            // 216.
            int seed = (key & 255) - offset;
            if (seed < 0) {
                seed += 256;
            }
            // The odd-position seed uses the next byte of key instead: for key -352, key & 65535
            // is 65184, and shifting right by 8 gives 254 before the offset is subtracted.
            int oddSeed = (((key & 65535) >>> 8)) - offset;
            if (oddSeed < 0) {
                oddSeed += 256;
            }
            int i = 0;
            // Even and odd positions run separate chains. Each output char is XORed with its seed
            // rotated left by 5 bits within a byte, and the low byte of that result becomes the
            // seed for the next char of the same parity, so each char depends on all earlier chars
            // of its parity.
            while (i < stringChars.length) {
                switch (i % 2) {
                    case 0 -> {
                        // Only the low byte of the char changes, because the seed never exceeds
                        // 255.
                        stringChars[i] ^= seed;
                        seed = (stringChars[i] ^ (seed << 5 | seed >>> 3)) & 255;
                    }
                    default -> {
                        stringChars[i] ^= oddSeed;
                        oddSeed = (stringChars[i] ^ (oddSeed << 5 | oddSeed >>> 3)) & 255;
                    }
                }
                i++;
            }
            // The result is interned and cached, so later calls for this id return the same
            // String.
            decodedStrings[idx] = new String(stringChars).intern();
        }
        return decodedStrings[idx];
    }
}
