/*
 * DynamoDBMapper bean for one TipsTable row. Type and MonthDayMatchNb together form the item's
 * key, and every other field is a plain string attribute. The mapper reads the annotated getters
 * when saving and fills the bean through the setters when loading. Backend.tip builds these beans
 * the same way the app's tables are read.
 */
package com.zennofen.bettingtips.activity;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * One tip in the DynamoDB table: the partition is the tip type ("free" or "vip"), the sort key
 * MonthDayMatchNb (MMddNN as a number).
 */
@DynamoDBTable(tableName = "TipsTable")
public class TipsTable {
    private String type;
    /**
     * A sort key laid out as month, day, match number: for example, 12 March, match 3 is 0312 ×
     * 100 + 3 = 31203. As an int it loses the leading zero, and within a type it orders rows by
     * month, then day, then match.
     */
    private int monthDayMatchNb;
    private String match;
    private String competition;
    private String tip;
    /**
     * Odds are kept as text, as in "2.40", so the stored digits come back exactly as written.
     */
    private String odd;
    private String result;
    /**
     * Result and status are free strings; the tests store "?" in both.
     */
    private String status;

    @DynamoDBHashKey(attributeName = "Type")
    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    @DynamoDBRangeKey(attributeName = "MonthDayMatchNb")
    public int getMonthDayMatchNb() { return monthDayMatchNb; }

    public void setMonthDayMatchNb(int monthDayMatchNb) { this.monthDayMatchNb = monthDayMatchNb; }

    @DynamoDBAttribute(attributeName = "Match")
    public String getMatch() { return match; }

    public void setMatch(String match) { this.match = match; }

    @DynamoDBAttribute(attributeName = "Competition")
    public String getCompetition() { return competition; }

    public void setCompetition(String competition) { this.competition = competition; }

    @DynamoDBAttribute(attributeName = "Tip")
    public String getTip() { return tip; }

    public void setTip(String tip) { this.tip = tip; }

    @DynamoDBAttribute(attributeName = "Odd")
    public String getOdd() { return odd; }

    public void setOdd(String odd) { this.odd = odd; }

    @DynamoDBAttribute(attributeName = "Result")
    public String getResult() { return result; }

    public void setResult(String result) { this.result = result; }

    @DynamoDBAttribute(attributeName = "Status")
    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }
}
