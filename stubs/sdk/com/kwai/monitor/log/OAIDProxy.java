// Stand-in for Kuaishou TurboAgent's OAID callback type (not served by any registry).
package com.kwai.monitor.log;

public interface OAIDProxy {
    String getOAID();
}
