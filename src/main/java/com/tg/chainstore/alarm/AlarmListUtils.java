/*
 * Keeps one shared store of alarm records in parallel lists, one list per field, where the same
 * index in every list describes one alarm. Each parse call builds a new ParseAlarmList from JSON,
 * taken either from the caller or from FfmpegJni. It then appends that list's records and adds its
 * count to a running total, so repeated calls add up pages instead of replacing them.
 */
package com.tg.chainstore.alarm;

import com.tg.chainstore.utils.FfmpegJni;

import java.util.ArrayList;

public class AlarmListUtils {
    public static AlarmListUtils alarmListUtils = null;
    private ParseAlarmList parseAlarmList;
    private int loadAlarmTotal = 0;
    private String startTime;
    private String endTime;

    public ArrayList<String> id;
    public ArrayList<String> nid;
    public ArrayList<Integer> cid;
    public ArrayList<String> time;
    public ArrayList<Integer> flag;
    public ArrayList<Integer> type;
    public ArrayList<String> context;

    /**
     * Creates the shared instance and its seven lists on the first call, with no synchronization.
     */
    public static AlarmListUtils getAlarmListUtils() {
        if (alarmListUtils == null) {
            alarmListUtils = new AlarmListUtils();
            alarmListUtils.id = new ArrayList<>();
            alarmListUtils.nid = new ArrayList<>();
            alarmListUtils.cid = new ArrayList<>();
            alarmListUtils.time = new ArrayList<>();
            alarmListUtils.type = new ArrayList<>();
            alarmListUtils.context = new ArrayList<>();
            alarmListUtils.flag = new ArrayList<>();
        }
        return alarmListUtils;
    }

    public ParseAlarmList getParseAlarmList() {
        if (parseAlarmList == null) {
            // Until a parse has stored a list, every call returns a new empty ParseAlarmList that
            // is not kept.
            return new ParseAlarmList();
        }
        return parseAlarmList;
    }

    public void parseJson() {
        FfmpegJni ffmpegJni = FfmpegJni.getffmpegJni();
        String decrypt = ffmpegJni.getAlarmContentStorage();
        // Any exception while parsing or filling is caught and dropped, and any records already
        // appended stay in place.
        try {
            decrypt = new String(decrypt.getBytes(), "UTF-8");

            parseAlarmList = new ParseAlarmList();
            parseAlarmList.parseJson(decrypt);
            // The count added here is the parsed total field, not the number of entries in data.
            loadAlarmTotal += getAlarmCount();
            fillAlarmLists();
        } catch (Exception e) {
        }
    }

    public void parseJson(String json) {
        try {
            String decrypt = new String(json.getBytes(), "UTF-8");

            parseAlarmList = new ParseAlarmList();
            parseAlarmList.parseJson(decrypt);
            loadAlarmTotal += getAlarmCount();
            fillAlarmLists();
        } catch (Exception e) {
        }
    }

    private void fillAlarmLists() {
        // The loop runs up to the reported total, so data must hold at least that many entries. If
        // total is 3 and data has 2, the third get throws, and the caller's catch ends the fill
        // after two records.
        for (int i = 0; i < getAlarmCount(); i++) {
            this.id.add(parseAlarmList.getData().get(i).getId());
            this.nid.add(parseAlarmList.getData().get(i).getNid());
            this.cid.add(parseAlarmList.getData().get(i).getCid());
            this.time.add(parseAlarmList.getData().get(i).getTime());
            this.type.add(parseAlarmList.getData().get(i).getType());
            this.context.add(parseAlarmList.getData().get(i).getContext());
            this.flag.add(parseAlarmList.getData().get(i).getFlag());
        }
    }

    public int getAlarmCount() {
        return parseAlarmList.getTotal();
    }

    public int getLoadAlarmTotal() {
        return loadAlarmTotal;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
