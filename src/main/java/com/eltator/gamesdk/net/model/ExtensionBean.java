/*
 * Mutable holder that always starts with a channel id and message from its constructor, then gains
 * discount display data and three text blocks through setters. No method checks or combines the
 * values; readers get back exactly what was set.
 */
package com.eltator.gamesdk.net.model;

public class ExtensionBean {

    private String channelId;
    private String msg;


    private int has_discount; //是否显示 是否有优惠 标签 1有  0不用
    private String discount_label;//优惠文字，如【优惠】
    private String after_discount_money;//折扣后钱数，就是带元的字符串，我 组装一下加上优惠文字就是结果比如：优惠后：￥30.00元


    /**
     * The three block strings have no default and stay null until their setters run, so readers
     * must allow for null.
     */
    private String title_block;
    private String body_block;
    private String desc_block;


    public String getTitle_block() {
        return title_block;
    }

    public void setTitle_block(String title_block) {
        this.title_block = title_block;
    }

    public String getBody_block() {
        return body_block;
    }

    public void setBody_block(String body_block) {
        this.body_block = body_block;
    }

    public String getDesc_block() {
        return desc_block;
    }

    public void setDesc_block(String desc_block) {
        this.desc_block = desc_block;
    }

    public int getHas_discount() {
        return has_discount;
    }

    public void setHas_discount(int has_discount) {
        this.has_discount = has_discount;
    }

    public String getDiscount_label() {
        return discount_label;
    }

    public void setDiscount_label(String discount_label) {
        this.discount_label = discount_label;
    }

    public String getAfter_discount_money() {
        return after_discount_money;
    }

    public void setAfter_discount_money(String after_discount_money) {
        this.after_discount_money = after_discount_money;
    }

    /**
     * The only constructor; has_discount starts at 0, which by its field comment means no discount
     * label, and every other unset string stays null.
     */
    public ExtensionBean(String channelId, String msg) {
        this.channelId = channelId;
        this.msg = msg;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
