/*
 * Holds one list entry, which is either a match tip (match, date key, competition, tip, odd,
 * result, status and two int markers) or a text message with a VIP flag. matchDetailsType tells
 * the two apart: the nine-argument constructor sets 0 and the message constructor sets 1. The
 * empty constructor leaves the type at Java's default 0 and every string empty. Because the
 * strings start as "", getters return empty text rather than null unless a caller passes null in.
 */
package com.zennofen.bettingtips.activity;

public class MatchDetails {
    private String match = "";
    private String tip = "";
    private String odd = "";
    private String result = "";
    private String status = "";
    private String competition = "";
    private String monthDayMatchNb = "";
    private int flag;
    private int blurred;
    private String msg = "";
    private boolean msgTypeVip;
    /**
     * 0 marks a match entry and 1 marks a message entry, as set by the constructors;
     * setMatchDetailsType accepts any int without checking it.
     */
    private int matchDetailsType;

    public MatchDetails(String match, String monthDayMatchNb, String competition, String tip, String odd, String result, String status, int flag, int blurred){
        this.match = match;
        this.monthDayMatchNb = monthDayMatchNb;
        this.competition = competition;
        this.tip = tip;
        this.odd = odd;
        this.result = result;
        this.status = status;
        this.flag = flag;
        this.blurred = blurred;
        // Set explicitly so a match entry reads as type 0 even if the field's default ever
        // changes.
        matchDetailsType = 0;
    }

    //Empty Constructor
    public MatchDetails(){
    }

    //Message Constructor
    public MatchDetails(String msg, boolean msgTypeVip){
        this.msg = msg;
        // The match fields keep their "" defaults and flag and blurred stay 0, so a message entry
        // shows no match data.
        matchDetailsType = 1;
        this.msgTypeVip = msgTypeVip;
    }

    public void setMonthDayMatchNb(String monthDayMatchNb) {
        this.monthDayMatchNb = monthDayMatchNb;
    }

    public String getMonthDayMatchNb() {
        return monthDayMatchNb;
    }

    /**
     * Writes the same field as setCompetition further down, so either setter changes what
     * getCompetition returns.
     */
    public void setCompetiton(String competition) {
        this.competition = competition;
    }

    public String getCompetition() {
        return competition;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getTip() {
        return tip;
    }

    public void setOdd(String odd) {
        this.odd = odd;
    }

    public String getMatch() {
        return match;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCompetition(String competition) {
        this.competition = competition;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getBlurred() {
        return blurred;
    }

    public void setBlurred(int blurred) {
        this.blurred = blurred;
    }

    public void setMatchDetailsType(int matchDetailsType) {
        this.matchDetailsType = matchDetailsType;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isMsgTypeVip() {
        return msgTypeVip;
    }

    public void setMsgTypeVip(boolean msgTypeVip) {
        this.msgTypeVip = msgTypeVip;
    }

    public String getOdd() { return odd; }

    public int getMatchDetailsType() { return matchDetailsType; }

    public String getMsg() { return msg; }

    /**
     * Package-private twin of isMsgTypeVip that returns the same field.
     */
    boolean getMsgTypeVip() {return msgTypeVip;}

}
