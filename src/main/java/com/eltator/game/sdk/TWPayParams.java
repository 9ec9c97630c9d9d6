/*
 * Mutable bean for one pay order. No setter checks its value, so null strings and zero numbers
 * pass through unchanged. The class is Serializable because it travels in fragment arguments, so
 * any field added must also be serializable, or writing the arguments fails. A mapper fills the
 * object by field name, so renaming a field changes which key feeds it.
 */
package com.eltator.game.sdk;

import java.io.Serializable;

/**
 * An order the game asks the SDK to pay (Unity payGame json, mapped by field name). The pay screen
 * TwPayNewDialog reads it from its arguments under the key "TWPayParams".
 */
public class TWPayParams implements Serializable {

    /**
     * The capital "ID" is part of the name the mapping matches, unlike productId below.
     */
    private String orderID;
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * The price is a float, so an amount such as 0.1 is not stored exactly. Format it before
     * showing it or building a request string.
     */
    private float price;
    /**
     * This int and coinNum stay 0 when the game's JSON omits them.
     */
    private int buyNum;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * The role level is kept as a string, so the game's own text, such as "010", survives
     * unchanged.
     */
    private String roleLevel;
    private String vip;
    private int coinNum;
    /**
     * Free-form text that this class stores as given, with no parsing.
     */
    private String extension;

    /**
     * The mapper needs this constructor to create an empty order before it sets the fields.
     */
    public TWPayParams() {
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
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

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
