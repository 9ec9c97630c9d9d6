// Stand-in for the Cocos project template's org.cocos2dx.javascript.AppActivity (copied into each
// Cocos game from the engine template; not on Maven). The template activity adds nothing the SDK code
// calls: it is the engine activity under the name the game extends.
package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
}
