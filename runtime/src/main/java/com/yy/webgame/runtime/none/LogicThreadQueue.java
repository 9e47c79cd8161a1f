/*
 * A FIFO of Runnables that any thread may fill through post. runPending drains it on the thread
 * recorded by bindToCurrentThread, and isLogicThread compares the current thread id with that
 * recorded id.
 */
package com.yy.webgame.runtime.none;

import java.util.ArrayList;

public class LogicThreadQueue {
    public ArrayList<Runnable> tasks = new ArrayList<>();
    /**
     * Zero until bindToCurrentThread runs.
     */
    public long threadId = 0;

    /**
     * 绑定到当前线程
     */
    public void bindToCurrentThread() {
        threadId = Thread.currentThread().getId();
        Thread.currentThread().setName("yyrt-js-logic");
    }

    /**
     * 加入任务
     */
    public void post(Runnable r) {

        if (r != null) {
            synchronized (this) {
                tasks.add(r);
            }
        } else {
            throw new IllegalArgumentException("r must not be null");
        }
    }

    public boolean isLogicThread() {
        return threadId == Thread.currentThread().getId();

    }


    /**
     * Removes one task at a time under the lock and runs it outside the lock, so tasks posted
     * during the drain run in the same call. The loop ends only once the queue is found empty;
     * interval is not used.
     */
    public void runPending(float interval) {
        boolean next = !tasks.isEmpty();
        Runnable r = null;

        while (next) {
            synchronized(this) {
                if (next = !tasks.isEmpty()) {
                    r = tasks.remove(0);
                }
            }
            if (r != null) {
                r.run();
                r = null;
            }
        }

    }
}
