/*
 * Holds one report about the player's role, tagged by the event code in dataType. Only dataType
 * and gameName have setters. The server, role, level and vip values are strings that this class
 * only reads back through getters and never writes itself.
 */
package com.evdalio.sdk.entity;

/**
 * The game's role data. dataType: 1 create role, 2 enter game, 3 level up, 4 exit.
 */
public class GameData {
    /**
     * A plain int with no range check, so codes outside those listed in the class comment are
     * stored as given.
     */
    private int dataType;
    private String gameName;
    private String serverid;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleType;
    /**
     * Level and vip are kept as strings, so no parsing or range rule applies here.
     */
    private String level;
    private String vip;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getServerid() {
        return serverid;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleType() {
        return roleType;
    }

    public String getLevel() {
        return level;
    }

    public String getVip() {
        return vip;
    }
}
