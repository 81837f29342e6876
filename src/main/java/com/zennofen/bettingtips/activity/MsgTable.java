/*
 * DynamoDBMapper bean for one MsgTable row, with Type as the partition key and Msg as the text.
 * The mapper reads the annotated getters when saving and fills the object through the setters when
 * loading.
 */
package com.zennofen.bettingtips.activity;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * The message shown in a tips list, keyed by its type ("free_subs" or "vip_subs").
 */
@DynamoDBTable(tableName = "MsgTable")
public class MsgTable {
    private String type;
    private String msg;

    @DynamoDBHashKey(attributeName = "Type")
    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    @DynamoDBAttribute(attributeName = "Msg")
    public String getMsg() { return msg; }

    public void setMsg(String msg) { this.msg = msg; }
}
