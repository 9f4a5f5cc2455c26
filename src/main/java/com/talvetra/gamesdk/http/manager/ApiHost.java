/*
 * Tracks one API host name together with a list of fallback IP entries and decides which of them a
 * request should use. Each incrementRequestCount call counts a request, and every switchInterval
 * requests it calls advanceHostState, which moves from the host name to the first IP, through each
 * IP in turn, and back to the host name after the last. getCurrentHost reads the resulting state
 * and index to return the address to use. Both of those methods are synchronized on the instance,
 * while advanceHostState and resetRequestCount are not. Equality and hash code depend only on the
 * original host name.
 */
package com.talvetra.gamesdk.http.manager;

class ApiHost {

    private String originalHost;// 原始域名
    private IpHost[] ipHosts;
    /**
     * Stamped on the first request after the counter is zero, and cleared by resetRequestCount.
     */
    private long startTime;
    private long maxConnectTime;
    private int requestCount; // 当前域名请求次数
    private int switchInterval = 2;    // 请求几次后切换
    private int ipIndex;    // 当前IP 在集合的索引
    private int hostState; // 当前域名的状态 1 = 原始域名， 2 = 切换ip
    private String caFilename;    // ca文件名
    private boolean sessionIdRequired;    // 请求的时候是否需要sessionid
    private int hostType;

    public ApiHost(String host) {
        originalHost = host;
        ipIndex = 0;
        hostState = 1;
        requestCount = 0;
        // Two host names turn on the session id flag. A third name starts in IP state, so its
        // first getCurrentHost already returns the IP at index 0 if IPs are set.
        if (host.equalsIgnoreCase("api.sdk.example") || host.equalsIgnoreCase("game-api.sdk.example")) {
            setSessionIdRequired(true);
        } else if (host.equals("ap.sdk.example")) {
            hostState = 2;
        }
        // Every instance starts with the same CA filename; setCaFilename can replace it later.
        setCaFilename("MomoRootCA.der");
    }

    public ApiHost(String host, IpHost[] ipHosts) {
        this(host);
        this.ipHosts = ipHosts;
    }

    public ApiHost(String host, String ip) {
        this(host);
        this.ipHosts = new IpHost[]{new IpHost(ip, 0)};
    }

    public int getHostType() {
        return hostType;
    }

    public void setHostType(int hostType) {
        this.hostType = hostType;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getSwitchInterval() {
        return switchInterval;
    }

    public void setSwitchInterval(int switchInterval) {
        // Zero or negative values fall back to 2, because the interval is used as a modulus
        // divisor in incrementRequestCount.
        if (switchInterval <= 0) {
            this.switchInterval = 2;
        } else {
            this.switchInterval = switchInterval;
        }
    }

    public long getMaxConnectTime() {
        return maxConnectTime;
    }

    public void setMaxConnectTime(long maxConnectTime) {
        this.maxConnectTime = maxConnectTime;
    }

    public synchronized int incrementRequestCount() {
        if (requestCount == 0) {
            startTime = System.currentTimeMillis();
        }
        requestCount++;
        // Keeps the modulus below from dividing by zero.
        if (switchInterval <= 0) {
            switchInterval = 2;
        }
        // Example with interval 2 and three IPs: requests 2, 4, 6 and 8 move the address from the
        // host name to IP0, then IP1, then IP2, and back to the host name. Requests in between
        // reuse the current address.
        if (requestCount % switchInterval == 0) {   //  请求次数 达到阈值边更换域名
            advanceHostState();
        }
        return requestCount;
    }

    public void advanceHostState() {
        if (hostState == 1) {
            if (ipHosts != null && ipHosts.length > 0) {
            	hostState = 2;
            } else {
                hostState = 1; //  如果没有ip的话，默认使用域名
            }
        } else if (hostState == 2) {
            // In state 2 with an empty, non-null array, the increment below makes the index 1,
            // which is at least 0, so the state also returns to the host name.
            if (ipHosts == null) {  // 如果没有ip数组的话，默认使用域名
            	hostState = 1;
            	return;
            }
            // Passing the last IP resets the index to 0, so the next cycle starts again at the
            // first IP.
            ipIndex++;
            if (ipIndex >= ipHosts.length) {
            	hostState = 1;
                ipIndex = 0;
            } else {
            	hostState = 2;
            }
        }
    }

    /**
     * State and index are kept, so the address in use does not change. The next
     * incrementRequestCount stamps a new startTime.
     */
    public void resetRequestCount() {
        requestCount = 0;
        startTime = 0;
    }

    /**
     *  获取当前使用的域名
     */
    public synchronized String getCurrentHost() {
        String host;
        // The index is clamped again because setIpHosts can install a shorter array after the
        // index has advanced. State 2 with null or empty IPs falls back to the host name.
        if (hostState == 2 && ipHosts != null && ipHosts.length > 0) {
            if (ipIndex >= ipHosts.length) {
                ipIndex = 0;
            }
            host = ipHosts[ipIndex].ip;
        } else if (hostState == 1) {
            host = originalHost;
        } else {
            host = originalHost;
        }
        return host;
    }

    public String getOriginalHost() {
        return originalHost;
    }

    /**
     * 拿到当前使用的ip
     */
    public String getActiveHost() {
        // Unlike getCurrentHost, this ignores hostState. It returns the IP at the current index
        // whenever the array has one, so right after construction with IPs it gives the first IP
        // even though the state is 1.
        return ipHosts != null && ipIndex < ipHosts.length && ipIndex > -1 ? ipHosts[ipIndex].ip : originalHost;
    }

    public synchronized void setIpHosts(IpHost[] ipHosts) {
        this.ipHosts = ipHosts;
    }

    public IpHost[] getIpHosts() {
        return ipHosts;
    }

    public String getCaFilename() {
        return caFilename;
    }

    public void setCaFilename(String caFilename) {
        this.caFilename = caFilename;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((originalHost == null) ? 0 : originalHost.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ApiHost other = (ApiHost) obj;
        if (originalHost == null) {
            if (other.getOriginalHost() != null)
                return false;
        } else if (!originalHost.equals(other.getOriginalHost()))
            return false;
        return true;
    }

    public void setSessionIdRequired(boolean sessionIdRequired) {
        this.sessionIdRequired = sessionIdRequired;
    }

    @Override
    public String toString() {
        // The array is printed with Object's default toString, which shows its type and hash
        // rather than its entries.
        return "ApiHost [originalHost=" + originalHost + ", ipHost=" + ipHosts + ", caFilename=" + caFilename + "]";
    }

}
