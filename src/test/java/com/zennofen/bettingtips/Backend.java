/*
 * Test helper that seeds and empties the DynamoDB tables and builds the SNS client that the tests
 * use. Every client uses one fixed credentials pair in EU_WEST_1. Tests call clear() before
 * seeding, because items stay on the server between tests. down() and up() stop and restart the
 * server process started by stubs/aws/up.sh, so a caller of down() must call up() in a finally
 * block.
 */
package com.zennofen.bettingtips;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.zennofen.bettingtips.activity.MsgTable;
import com.zennofen.bettingtips.activity.TipsTable;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The tip provider's side of the AWS stand-in (stubs/aws), for tests: puts and clears items. */
public final class Backend {

    private static final BasicAWSCredentials PROVIDER = new BasicAWSCredentials("provider", "secret");

    private Backend() {
    }

    /**
     * Builds a new client and mapper on every call and caches nothing, so each tip() and message()
     * call opens its own client.
     */
    public static DynamoDBMapper mapper() {
        AmazonDynamoDBClient client = new AmazonDynamoDBClient(PROVIDER);
        client.setRegion(Region.getRegion(Regions.EU_WEST_1));
        return new DynamoDBMapper(client);
    }

    public static AmazonSNSClient sns() {
        AmazonSNSClient client = new AmazonSNSClient(PROVIDER);
        client.setRegion(Region.getRegion(Regions.EU_WEST_1));
        return client;
    }

    public static void clear() {
        DynamoDBMapper mapper = mapper();
        // Scans each whole table and deletes the returned items in a batch; an empty table deletes
        // nothing.
        mapper.batchDelete(mapper.scan(TipsTable.class, new DynamoDBScanExpression()));
        mapper.batchDelete(mapper.scan(MsgTable.class, new DynamoDBScanExpression()));
    }

    /** The MonthDayMatchNb of the n-th match, daysAgo days before today. */
    public static int key(int daysAgo, int n) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        // For example, key(0, 1) on 5 March formats "0305", parses it to 305 and returns 30501. An
        // n above 99 would spill into the day digits.
        return Integer.parseInt(new SimpleDateFormat("MMdd").format(day.getTime())) * 100 + n;
    }

    public static void tip(String type, int key, String match, String competition, String tip, String odd,
                           String result, String status) {
        TipsTable item = new TipsTable();
        item.setType(type);
        item.setMonthDayMatchNb(key);
        item.setMatch(match);
        item.setCompetition(competition);
        item.setTip(tip);
        item.setOdd(odd);
        item.setResult(result);
        item.setStatus(status);
        // save writes by Type and MonthDayMatchNb, so a second tip with the same pair replaces the
        // first.
        mapper().save(item);
    }

    public static void message(String type, String msg) {
        MsgTable item = new MsgTable();
        item.setType(type);
        item.setMsg(msg);
        mapper().save(item);
    }

    /** Stops the stand-in (the run goes on with it down); {@link #up()} starts it again. */
    public static void down() throws Exception {
        long pid = Long.parseLong(Files.readAllLines(Paths.get("target/aws-stub/server.pid")).get(0).trim());
        // If no live process has that id, ifPresent does nothing and the method returns at once.
        ProcessHandle.of(pid).ifPresent(process -> {
            process.destroy();
            // Waiting for the exit makes the next request fail for certain, instead of racing the
            // shutdown.
            process.onExit().join();
        });
    }

    public static void up() throws Exception {
        // inheritIO sends the script's output to the test log; any nonzero exit code counts as a
        // failed start.
        if (new ProcessBuilder("bash", "stubs/aws/up.sh").inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("the AWS stand-in did not start");
        }
    }
}
