/*
 * Holds the default game API base URL and a fixed map from host names to an IP address or an
 * alternate host name, filled in by the instance initializer of an anonymous HashMap subclass.
 */
package com.talvetra.gamesdk.http.manager;

import java.util.HashMap;

class HostConstants {
	static String gameApiUrl = "https://game-api.sdk.example";
	final static HashMap<String, String> hostIpMap=new HashMap<String, String>() {
        {
            put("api.sdk.example", "203.0.113.10");
            put("img.cdn.example", "imgws.cdn.example");
            put("m.sdk.example", "203.0.113.11");
            put("www.sdk.example", "203.0.113.12");
            put("cdnst.cdn.example", "203.0.113.13");
            put("referee.sdk.example", "203.0.113.14");
        }
    };
	
}
