/*
 * Receives SDK messages by numeric id; SdkManager.notifyMessage calls each registered listener.
 */
package sdk.core;

public interface MessageListener {

    void onMessage(int msgId, String msg);

}
