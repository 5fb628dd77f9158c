/*
 * Carries six per-user counters that Gson parses from the keys act, medal, collectTopicCount,
 * follow, collect and fans. Each is a plain int with no derived totals, and an absent key leaves
 * it at 0. It implements Serializable because the Serializable User embeds it, and it is a
 * separate type from the Counts in blog.detail.
 */
package cn.garmevio.photo.data.model.center;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Counts implements Serializable{

    @Expose
    @SerializedName(value = "act")
    private int act;
    @Expose
    @SerializedName(value = "medal")
    private int medal;
    /**
     * A distinct key from "collect" below; the two are stored separately and nothing relates them.
     */
    @Expose
    @SerializedName(value = "collectTopicCount")
    private int collectTopicCount;
    @Expose
    @SerializedName(value = "follow")
    private int follow;
    @Expose
    @SerializedName(value = "collect")
    private int collect;
    @Expose
    @SerializedName(value = "fans")
    private int fans;

    /**
     * The setters store values as given, and no range check stops a negative count.
     */
    public void setAct(int act){
        this.act = act;
    }

    public int getAct(){
        return act;
    }

    public void setMedal(int medal){
        this.medal = medal;
    }

    public int getMedal(){
        return medal;
    }

    public void setCollectTopicCount(int collectTopicCount){
        this.collectTopicCount = collectTopicCount;
    }

    public int getCollectTopicCount(){
        return collectTopicCount;
    }

    public void setFollow(int follow){
        this.follow = follow;
    }

    public int getFollow(){
        return follow;
    }

    public void setCollect(int collect){
        this.collect = collect;
    }

    public int getCollect(){
        return collect;
    }

    public void setFans(int fans){
        this.fans = fans;
    }

    public int getFans(){
        return fans;
    }

    @Override
    public String toString(){
        // Labels each value with its JSON key name.
        return
                "Counts{" +
                        "act = '" + act + '\'' +
                        ",medal = '" + medal + '\'' +
                        ",collectTopicCount = '" + collectTopicCount + '\'' +
                        ",follow = '" + follow + '\'' +
                        ",collect = '" + collect + '\'' +
                        ",fans = '" + fans + '\'' +
                        "}";
    }

    /**
     * Explicit identifier so that Java deserialization keeps matching after unrelated recompiles.
     */
    private static final long serialVersionUID = -7970894728971901545L;
}
