/*
 * Gson model for one subscription plan in the plan list. Every value, including rate, duration and
 * size, is kept as a String. Callers must parse numbers themselves.
 */
package com.taltarix.app.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Plan {

    @SerializedName("ID")
    @Expose
    private String iD;

    @SerializedName("PlanName")
    @Expose
    private String planName;

    @SerializedName("PlanName2")
    @Expose
    private String planName2;

    @SerializedName("Duration")
    @Expose
    private String duration;

    @SerializedName("Rate")
    @Expose
    private String rate;

    @SerializedName("Narration")
    @Expose
    private String narration;

    /**
     * The field name starts with a capital letter, but the JSON key comes from SerializedName, so
     * this does not affect parsing.
     */
    @SerializedName("Size")
    @Expose
    private String Size;

    /**
     * Both getID and getiD return the same field, so either name may be used.
     */
    public String getID() {
        return iD;
    }

    public void setID(String iD) {
        this.iD = iD;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPlanName2() {
        return planName2;
    }

    public void setPlanName2(String planName2) {
        this.planName2 = planName2;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * The rate is returned as the server's raw text. A non-numeric value fails only when a caller
     * parses it.
     */
    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getNarration() {
        return narration;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }

    public String getiD() {
        return iD;
    }

    /**
     * Size has no setter, so only Gson deserialization fills it.
     */
    public String getSize() {
        return Size;
    }

    /**
     * Lists all seven fields in quotes. A null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "Plan{" +
                "iD='" + iD + '\'' +
                ", planName='" + planName + '\'' +
                ", planName2='" + planName2 + '\'' +
                ", duration='" + duration + '\'' +
                ", rate='" + rate + '\'' +
                ", narration='" + narration + '\'' +
                ", Size='" + Size + '\'' +
                '}';
    }
}
