package com.yy.webgame.runtime.none;

import java.util.ArrayList;

/**
 * Holds a FIFO list of Runnables that any thread may add to under the object's lock. drain runs
 * them oldest first until the list is empty, including tasks added while draining. clear drops the
 * tasks still pending.
 */
public class QueueEventHandler {
    public static final String TAG="QueueEventHandler";

    public ArrayList<Runnable> pendingTasks=new ArrayList<>();

    public QueueEventHandler() {

    }

    public void enqueue(Runnable runnable) {
        if(runnable!=null) {
            synchronized(this) {
                pendingTasks.add(runnable);
            }
        }
        else {
            throw new IllegalArgumentException(TAG+", runnable is null");
        }
    }

    public void clear() {
        synchronized(this) {
            pendingTasks.clear();
        }
    }

    public void drain() {
        if(pendingTasks.isEmpty()) {
            return;
        }
        do{
            // 任务在持有锁时执行
            synchronized(this) {
                // Because the lock is held while a task runs, enqueue and clear from other threads
                // wait for it. The same thread can still enqueue, since the lock is reentrant.
                if(pendingTasks.isEmpty()) {
                    break;
                }
                Runnable eachTask=pendingTasks.remove(0);
                if(eachTask!=null) {
                    eachTask.run();
                }
            }
        }while(true);
    }
}
