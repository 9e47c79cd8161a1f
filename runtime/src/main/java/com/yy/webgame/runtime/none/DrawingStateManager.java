/*
 * Keeps a stack of DrawingState with one base entry always present. save pushes a deep copy of the
 * top, and restore pops unless only the base remains, in which case it logs and returns false.
 * reset replaces everything with one default state, and current returns the top that drawing
 * changes.
 */
package com.yy.webgame.runtime.none;

import java.util.Stack;

import org.cocos2dx.lib.Log;

public class DrawingStateManager {
    public static final String TAG = "DrawingStateManager";
    public Stack<DrawingState> states = new Stack<>();

    public DrawingStateManager() {
        states.push(new DrawingState());
    }

    public void save() {
        states.push(new DrawingState(states.peek()));
    }

    public boolean restore() {
        if (states.size() > 1) {
            states.pop();
            return true;
        }

        Log.w(TAG, "mDrawingStateStack size isn't greater than 1, size: " + states.size());
        return false;
    }

    public void reset() {
        states.clear();
        states.push(new DrawingState());
    }

    public DrawingState current() {
        return states.peek();
    }
}
