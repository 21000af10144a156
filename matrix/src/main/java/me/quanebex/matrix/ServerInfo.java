package me.quanebex.matrix;

import com.google.gson.annotations.SerializedName;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gson reads and writes fields under the JSON names given below, and the generated equals and
 * hashCode compare every field.
 */
@Getter
@EqualsAndHashCode
public class ServerInfo {
    /**
     * The server uuid
     */
    @SerializedName("uuid")
    @Setter
    private String uuid;

    /**
     * The server name
     */
    @SerializedName("name")
    @Setter
    private String name;

    /**
     * Violation levels by name
     */
    @SerializedName("vl")
    @Setter
    private Map<String, Integer> levels;

    /**
     * The flags
     */
    @SerializedName("flags")
    @Setter
    private List<String> flags;

    /**
     * The server tps
     */
    @SerializedName("tps")
    @Setter
    private double tps;

    /**
     * The ping
     */
    @SerializedName("ping")
    @Setter
    private int ping;

    /**
     * The timestamp of the data
     */
    @SerializedName("date")
    @Setter
    private long date;

    /**
     * The map and list are stored as passed, so later changes by the caller show up here.
     */
    public ServerInfo(String uuid, String name, Map<String, Integer> levels, List<String> flags, double tps, int ping, long date) {
        this.uuid = uuid;
        this.name = name;
        this.levels = levels;
        this.flags = flags;
        this.tps = tps;
        this.ping = ping;
        this.date = date;
    }

    /**
     * Excludes tps,ping and date when initiate class
     * @param uuid The server uuid
     * @param name The server name
     */
    public ServerInfo(String uuid, String name) {
        this.uuid = uuid;
        this.name = name;
        // The lists start empty so flags and levels can be added at once; tps, ping and date stay
        // 0.
        this.flags = new ArrayList<>();
        this.levels = new HashMap<>();
    }

    /**
     * The generated equals calls this to stay symmetric when a subclass overrides it.
     */
    public boolean canEqual(Object other) {
        return other instanceof ServerInfo;
    }
}
