/*
 * Mutable bean for the role data a game reports. Every getter and setter simply reads or writes
 * its field, with no validation, so absent values stay null for strings and 0 for numbers. The
 * mapping goes by field name, so the exact spelling and case of each field is part of the format.
 * Examples are serverID against guildId, and the run-together names such as professionid. The
 * class is Serializable, so any field added must also be a serializable type.
 */
package com.eltator.game.sdk;

import java.io.Serializable;

/**
 * The game role data the game submits (Unity submitExtendData json, mapped by field name); rct is
 * the role creation time as the game sends it, roleCreateTime the same as a number.
 */
public class TWUserExtraData implements Serializable {

    /**
     * An int that stays 0 when the game's JSON has no dataType.
     */
    private int dataType;
    /**
     * "ID" is in capitals here and in roleID, but in lower case in guildId. Each must match its
     * key as written.
     */
    private String serverID;
    private String serverName;
    private String roleName;
    private String roleLevel;
    private String roleID;
    /**
     * An int that stays 0 when the JSON omits it.
     */
    private int moneyNum;
    /**
     * The creation time exactly as the game sent it, kept as text.
     */
    private String rct;
    /**
     * A numeric copy of the creation time. Nothing in this class keeps it in step with rct, so
     * setting one leaves the other unchanged.
     */
    private long roleCreateTime;
    private String guildId;
    private String guildName;
    /**
     * The guild level is a string like roleLevel, power and vip, so numeric-looking values keep
     * the game's exact text.
     */
    private String guildLevel;
    private String guildLeader;
    private String power;
    /**
     * These profession fields use lower-case, run-together names, which the mapping needs as
     * written.
     */
    private String professionid;
    private String profession;
    private String gender;
    private String professionroleid;
    private String professionrolename;
    private String vip;
    /**
     * Named in the same lower-case style as professionroleid.
     */
    private String guildroleid;
    private String guildrolename;

    /**
     * The mapper uses this empty constructor before it sets the fields one by one.
     */
    public TWUserExtraData() {
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public int getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    public String getRct() {
        return rct;
    }

    /**
     * The string is stored without parsing, so a malformed time is kept as given.
     */
    public void setRct(String rct) {
        this.rct = rct;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    /**
     * Setting the number does not update rct.
     */
    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getGuildId() {
        return guildId;
    }

    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    public String getGuildName() {
        return guildName;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public String getGuildLevel() {
        return guildLevel;
    }

    public void setGuildLevel(String guildLevel) {
        this.guildLevel = guildLevel;
    }

    public String getGuildLeader() {
        return guildLeader;
    }

    public void setGuildLeader(String guildLeader) {
        this.guildLeader = guildLeader;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getProfessionid() {
        return professionid;
    }

    public void setProfessionid(String professionid) {
        this.professionid = professionid;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProfessionroleid() {
        return professionroleid;
    }

    public void setProfessionroleid(String professionroleid) {
        this.professionroleid = professionroleid;
    }

    public String getProfessionrolename() {
        return professionrolename;
    }

    public void setProfessionrolename(String professionrolename) {
        this.professionrolename = professionrolename;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getGuildroleid() {
        return guildroleid;
    }

    public void setGuildroleid(String guildroleid) {
        this.guildroleid = guildroleid;
    }

    public String getGuildrolename() {
        return guildrolename;
    }

    public void setGuildrolename(String guildrolename) {
        this.guildrolename = guildrolename;
    }
}
