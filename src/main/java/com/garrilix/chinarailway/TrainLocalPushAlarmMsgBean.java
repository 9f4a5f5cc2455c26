/*
 * Holds one scheduled local push (a time plus message text), and orders pushes by time.
 */
package com.garrilix.chinarailway;

public class TrainLocalPushAlarmMsgBean  implements Comparable<TrainLocalPushAlarmMsgBean>
{
    private long tm = 0;

    private String msg = "";

    public long getTm() {
        return tm;
    }

    public void setTm(long tm) {
        this.tm = tm;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
    @Override
    public int compareTo(TrainLocalPushAlarmMsgBean another)
    {
        // Comparing explicitly avoids subtracting longs and narrowing to int, which could
        // overflow. For example, tm 5 against tm 9 returns -1, and equal times return 0.
        return getTm() < another.getTm() ? -1 : getTm() > another.getTm() ? 1 : 0;
    }
    
}
