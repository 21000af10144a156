/*
 * Holds one server's status record and maps it to JSON through Gson, where each field is tied to a
 * fixed JSON key (the version map uses "vl"). Lombok supplies getters, setters, equals and
 * hashCode from all fields. The full constructor fills every field, while the short one starts
 * with just an identity.
 */
package me.quanebex.matrix;

import com.google.gson.annotations.SerializedName;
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
public class ServerStatus {

    @SerializedName("uuid")
    private String uuid;
    @SerializedName("name")
    private String name;
    @SerializedName("vl")
    private Map<String, Integer> versions;
    @SerializedName("flags")
    private List<String> flags;
    @SerializedName("tps")
    private double tps;
    @SerializedName("ping")
    private int ping;
    @SerializedName("date")
    private long date;

    public ServerStatus(String uuid, String name, Map<String, Integer> versions, List<String> flags, double tps, int ping, long date) {
        this.uuid = uuid;
        this.name = name;
        this.versions = versions;
        this.flags = flags;
        this.tps = tps;
        this.ping = ping;
        this.date = date;
    }

    /**
     * Leaves tps, ping and date at zero and gives flags and versions new empty mutable
     * collections, so callers can add to them without null checks.
     */
    public ServerStatus(String uuid, String name) {
        this.uuid = uuid;
        this.name = name;
        this.flags = new ArrayList<>();
        this.versions = new HashMap<>();
    }
}
