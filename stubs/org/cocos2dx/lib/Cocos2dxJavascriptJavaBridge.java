// Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge (libcocos2dx, not on Maven).
// The engine hands the string to its JavaScript VM; here there is no VM, so the script the game's
// Java side sends to JS is printed to stdout, one line each, for the start command and the tests.
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {

    /**
     * Returns nothing and checks no thread; the engine's native evalString returns an int and runs
     * on the GL thread.
     */
    public static void evalString(String value) {
        System.out.println("[Cocos JS] " + value);
    }
}
