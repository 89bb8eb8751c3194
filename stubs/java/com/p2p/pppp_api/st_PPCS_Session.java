// Stand-in for the vendor PPCS library's session info (filled by PPCS_APIs.PPCS_Check).
package com.p2p.pppp_api;

public class st_PPCS_Session {
    int Skt;
    String RemoteIP;
    int RemotePort;
    String MyLocalIP;
    int MyLocalPort;
    String MyWanIP;
    int MyWanPort;
    int ConnectTime;
    String DID;
    int CorD;
    int Mode;

    public int getSkt() {
        return Skt;
    }

    public String getRemoteIP() {
        return RemoteIP;
    }

    public int getRemotePort() {
        return RemotePort;
    }

    public String getMyLocalIP() {
        return MyLocalIP;
    }

    public int getMyLocalPort() {
        return MyLocalPort;
    }

    public String getMyWanIP() {
        return MyWanIP;
    }

    public int getMyWanPort() {
        return MyWanPort;
    }

    public int getConnectTime() {
        return ConnectTime;
    }

    public String getDID() {
        return DID;
    }

    public int getCorD() {
        return CorD;
    }

    public int getMode() {
        return Mode;
    }
}
