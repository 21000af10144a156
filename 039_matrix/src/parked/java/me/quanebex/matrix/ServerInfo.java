/*
 * Server status record mapped by Gson, with Lombok accessors, equals and hashCode. It holds uuid,
 * name, per-name counts, flags, tps, ping and a timestamp. In JSON, counts is serialized as "vl",
 * and the constructor's time argument is stored in date.
 */
package me.quanebex.matrix;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class ServerInfo {
    @SerializedName("uuid")
    private String uuid;

    @SerializedName("name")
    private String name;

    @SerializedName("vl")
    private Map<String, Integer> counts;

    @SerializedName("flags")
    private List<String> flags;

    @SerializedName("tps")
    private double tps;

    @SerializedName("ping")
    private int ping;

    @SerializedName("date")
    private long date;

    public ServerInfo(String uuid,String name,Map<String, Integer> counts, List<String> flags, double tps,int ping,long time){
        this.uuid = uuid;
        this.name = name;
        this.counts = counts;
        this.flags = flags;
        this.tps = tps;
        this.ping = ping;
        this.date = time;
    }

    /**
     * Starts with empty mutable flags and counts so callers can add to them, while tps, ping and
     * date stay at 0.
     */
    public ServerInfo(String uuid,String name){
        this.uuid = uuid;
        this.name = name;
        this.flags = new ArrayList<>();
        this.counts = new HashMap<>();
    
    }

    public boolean canEqual(Object other) {
        return other instanceof ServerInfo;
    }
}
