/*
 * Server status snapshot whose Gson names map fields to short JSON keys, while Lombok generates
 * accessors, equality and an all-fields constructor. The two-argument constructor sets only uuid
 * and name and starts both collections empty. A static helper XORs strings character by character.
 */
package me.quanebex.matrix;

import com.google.gson.annotations.SerializedName;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor
public class ServerStatus {
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("name")
    private String serverName;
    @SerializedName("vl")
    private Map<String, Integer> versionCounts;
    @SerializedName("flags")
    private List<String> flags;
    @SerializedName("tps")
    private double tickRate;
    @SerializedName("ping")
    private int ping;
    @SerializedName("date")
    private long date;

    public ServerStatus(String uuid, String serverName) {
        this.uuid = uuid;
        this.serverName = serverName;
        // Empty mutable collections let callers add flags and counts without null checks.
        this.flags = new ArrayList<String>();
        this.versionCounts = new HashMap<String, Integer>();
    }

    /**
     * XORs the characters from the last one backwards, alternating between two keys
     * while the control flag is unset and using only the first key otherwise.
     */
    public static String decodeString(String encString) {
        String key = MatrixUtils.getMarker();
        char[] chars = new char[encString.length()];
        boolean alternate = false;
        // Starting at the last index with alternate false, the last character uses 89. With a null
        // marker the next uses 31, then 89 again.
        for (int i = chars.length - 1; i >= 0; i--) {
            int keyByte = alternate ? 31 : 89;
            chars[i] = (char) (encString.charAt(i) ^ keyByte);
            alternate = key == null && !alternate;
        }
        return new String(chars);
    }

}
