// Stand-in for the vendor PPCS library's network-detect result (filled by PPCS_APIs.PPCS_NetworkDetect).
package com.p2p.pppp_api;

public class st_PPCS_NetInfo {
    int bFlagInternet;
    int bFlagHostResolved;
    int bFlagServerHello;
    int NAT_Type;
    String MyWanIP;
    String MyLanIP;

    public int getbFlagInternet() {
        return bFlagInternet;
    }

    public int getbFlagHostResolved() {
        return bFlagHostResolved;
    }

    public int getbFlagServerHello() {
        return bFlagServerHello;
    }

    public int getNAT_Type() {
        return NAT_Type;
    }

    public String getMyWanIP() {
        return MyWanIP;
    }

    public String getMyLanIP() {
        return MyLanIP;
    }
}
