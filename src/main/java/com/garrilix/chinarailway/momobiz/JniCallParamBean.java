/*
 * Holds up to three ints, one long, one boolean and three strings as the arguments of a single
 * call passed between threads. The caller sets only the fields its call uses, and the receiver
 * reads those same fields back through the getters. Nothing is checked, so a field left unset
 * reads as 0, false or null. The bean is mutable and unsynchronized, so it has to be filled
 * completely before it is handed on.
 */
package com.garrilix.chinarailway.momobiz;

/**
 * The arguments of one native call, carried as Message.obj from JniMomo (GL thread) to
 * CrMainHandler (main thread). Each call fills only the fields it needs.
 */
public class JniCallParamBean {

    private int intArg;
    private int intArg1;
    private int intArg2;
    private long longArg;
    private boolean boolArg;
    private String strArg;
    private String strArg1;
    private String strArg2;

    public int getIntArg() {
        return intArg;
    }

    public void setIntArg(int intArg) {
        this.intArg = intArg;
    }

    public int getIntArg1() {
        return intArg1;
    }

    public void setIntArg1(int intArg1) {
        this.intArg1 = intArg1;
    }

    public int getIntArg2() {
        return intArg2;
    }

    public void setIntArg2(int intArg2) {
        this.intArg2 = intArg2;
    }

    public long getLongArg() {
        return longArg;
    }

    public void setLongArg(long longArg) {
        this.longArg = longArg;
    }

    public boolean isBoolArg() {
        return boolArg;
    }

    public void setBoolArg(boolean boolArg) {
        this.boolArg = boolArg;
    }

    public String getStrArg() {
        return strArg;
    }

    public void setStrArg(String strArg) {
        this.strArg = strArg;
    }

    public String getStrArg1() {
        return strArg1;
    }

    public void setStrArg1(String strArg1) {
        this.strArg1 = strArg1;
    }

    public String getStrArg2() {
        return strArg2;
    }

    public void setStrArg2(String strArg2) {
        this.strArg2 = strArg2;
    }
}
