/*
 * Holds one API domain: its original host string, the IpHost entries found for it, the interface
 * type it belongs to, and a fail-switch strategy. The constructors set the original host and
 * optionally seed the entry array, either from a given array or by wrapping one extra host. Only
 * the array setter is synchronized.
 */
package com.talvetra.gamesdk.http.manager;

/**
 * 临时api 查询接口下的域名。
 */
public class NewApiHost {

    /**
     * Starts at 0 until setFailSwitchArea changes it.
     */
    private int failSwitchArea=0;
    
    
    /**
     * 获取服务器的连接失败之后的切换策略
     * @return failSwitchArea 服务器的连接失败之后的切换策略，默认为0
     */
    public int getFailSwitchArea() {
        return failSwitchArea;
    }

    /**
     * 设置服务器的连接失败之后的切换策略
     * @param failSwitchArea 服务器的连接失败之后的切换策略
     */
    public void setFailSwitchArea(int failSwitchArea) {
        this.failSwitchArea = failSwitchArea;
    }
    
    /**
     * 域名的原始内容
     */
    private String originalHost;
    
    public NewApiHost(String host) {
        this.originalHost = host;
    }
    
    public NewApiHost(String host, IpHost[] hostArray) {
        this(host);
        this.tempArray = hostArray;
    }

    /**
     * Wraps addHost in a one-element array with 0 as the IpHost's second argument; new
     * NewApiHost(a, b) yields exactly one entry, for b.
     */
    public NewApiHost(String host, String addHost) {
        this(host);
        this.tempArray = new IpHost[]{
                new IpHost(addHost, 0),
        };
    }

    /**
     * 临时存放查询到的域名
     */
    private IpHost[] tempArray;

    /**
     * Synchronized, but getTempArray is not, so a reader takes no lock when fetching the array
     * reference.
     */
    public synchronized void setTempArray(IpHost[] tempArray) {
        this.tempArray = tempArray;
    }
    
    public IpHost[] getTempArray() {
        return tempArray;
    }
    
    /**
     * 所属接口类型
     */
    private int hostType;

    /**
     * @return hostType
     */
    public int getHostType() {
        return hostType;
    }

    /**
     * @param hostType
     */
    public void setHostType(int hostType) {
        this.hostType = hostType;
    }
    
    /**
     * domain 的原始内容
     * 
     * @return originalHost
     */
    public String getOriginalHost() {
        return originalHost;
    }
    
}
