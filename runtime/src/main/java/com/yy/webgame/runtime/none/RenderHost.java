/*
 * Supplies a GameView and holds the Cocos2dxRenderer that draws into it.
 */
package com.yy.webgame.runtime.none;

import org.cocos2dx.lib.js.Cocos2dxRenderer;

public interface RenderHost {
    GameView getGameView();
    void setRenderer(Cocos2dxRenderer renderer);
    Cocos2dxRenderer getRenderer();
}
