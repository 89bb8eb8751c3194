/*
 * Captures one PPCS session's details, copied field by field from the library's session struct at
 * construction. It also derives a connection mode label from the struct's mode number and, for
 * mode 0, the local and remote IPs. Lombok's @Data adds accessors, equals, hashCode and toString.
 */
package com.jalrinia.vnc.model;

import com.jalrinia.vnc.util.NetworkUtil;
import com.p2p.pppp_api.st_PPCS_Session;

import lombok.Data;

@Data
public class SessionInfo {
    public int session;

    public int skt;

    public int connectTime;

    public String did;

    public String mode;

    public String remoteIp;

    public String lanIp;

    public String wanIp;

    public int remotePort;

    public int lanPort;

    public int wanPort;

    public boolean isDevice;

    public SessionInfo(int session, st_PPCS_Session sessionInfo) {
        this.session = session;
        this.did = sessionInfo.getDID();
        this.skt = sessionInfo.getSkt();
        this.connectTime = sessionInfo.getConnectTime();
        this.remoteIp = sessionInfo.getRemoteIP();
        this.lanIp = sessionInfo.getMyLocalIP();
        this.wanIp = sessionInfo.getMyWanIP();
        this.remotePort = sessionInfo.getRemotePort();
        this.lanPort = sessionInfo.getMyLocalPort();
        this.wanPort = sessionInfo.getMyWanPort();
        // isDevice is true only when the struct's CorD value is exactly 1.
        this.isDevice = 1 == sessionInfo.getCorD();
        // Mode 0 becomes LAN or P2P depending on NetworkUtil.isLan applied to the local and remote
        // IPs. Mode 1 becomes RLY and mode 2 becomes TCP. Any other number leaves mode null.
        if (sessionInfo.getMode() == 0) {
            if (NetworkUtil.isLan(sessionInfo.getMyLocalIP(), sessionInfo.getRemoteIP())) {
                this.mode = "LAN";
            } else {
                this.mode = "P2P";
            }
        } else if (sessionInfo.getMode() == 1) {
            this.mode = "RLY";
        } else if (sessionInfo.getMode() == 2) {
            this.mode = "TCP";
        }
    }
}
