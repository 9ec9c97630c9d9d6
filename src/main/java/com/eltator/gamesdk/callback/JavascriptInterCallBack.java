package com.eltator.gamesdk.callback;

/**
 * Called when the chat page asks, through its JavaScript bridge, to close the chat.
 */
public interface JavascriptInterCallBack {

    /**
     * Takes no arguments; the page's close request carries no data here.
     */
    void javascriptInterfacesListern();
}
