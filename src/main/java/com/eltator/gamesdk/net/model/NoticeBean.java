package com.eltator.gamesdk.net.model;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * Answer of pmd (the scrolling notice); its caller reads only ret and msg.
 */
public class NoticeBean extends CheckResultBean {
}
