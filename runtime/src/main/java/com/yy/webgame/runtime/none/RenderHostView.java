/*
 * A RenderHost backed by a Cocos2dxTextureView created in the constructor. The renderer is stored
 * in that view, so setRenderer and getRenderer read and write the view's own field.
 */
package com.yy.webgame.runtime.none;

import android.content.Context;

import org.cocos2dx.lib.js.Cocos2dxRenderer;

public class RenderHostView implements RenderHost {
    public Cocos2dxTextureView view;

    public RenderHostView(Context context) {
        view = new Cocos2dxTextureView(context);
    }

    @Override
    public GameView getGameView() {
        return view;
    }

    @Override
    public void setRenderer(Cocos2dxRenderer renderer) {
        view.setCocos2dxRenderer(renderer);
    }

    @Override
    public Cocos2dxRenderer getRenderer() {
        return view.getCocos2dxRenderer();
    }
}
