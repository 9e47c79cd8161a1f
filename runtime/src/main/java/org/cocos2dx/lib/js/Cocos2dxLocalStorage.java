/*
 * Routes key/value local-storage calls, which come in by launcher id, to the LocalStorageDatabase
 * kept in that launcher's Cocos2dxHelperData. The write methods init, destroy, setItem, removeItem
 * and clear wrap their work in a Runnable. Each Runnable runs inline or is queued on one shared
 * background DBOperationThread, depending on the launcher's mIsLocalStorageInSubThread. Reads run
 * on the caller. All database access takes LOCK, while the queue, the worker's waits and the
 * shutdown handshake use threadManager's monitor. Because queued writes run later, a read can miss
 * a write that is still queued.
 */
package org.cocos2dx.lib.js;

import java.util.ArrayList;

import com.yy.webgame.runtime.none.LocalStorageDatabase;

import org.cocos2dx.lib.Log;

public class Cocos2dxLocalStorage {
	public static final String TAG = "Cocos2dxLocalStorage";
	
	/**
	 * Serializes every touch of a launcher's mDatabase, whether it comes from the worker thread or
	 * a caller thread. It also keeps initJNI's null check and its assignment atomic.
	 */
	public static final Object LOCK = new Object();

	/**
	 * One instance's monitor is shared by enqueue, the worker's wait and requestExitAndWait, so
	 * each notifyAll wakes all of them.
	 */
	public static class DBOperationThreadManager {
		public static String TAG = DBOperationThreadManager.class.getSimpleName();
		
		/**
		 * Reached from run()'s finally block. finished is therefore set and waiters are woken even
		 * when the loop ends by interruption or a task throws.
		 */
		public synchronized void onThreadExit(DBOperationThread thread) {
			Log.i(TAG, "exiting tid=" +  thread.getId());
            thread.setFinished(true);
            notifyAll();
		}
	}
	
	public static final DBOperationThreadManager threadManager = new DBOperationThreadManager();
    
	public static class DBOperationThread extends Thread {
		
		public static final String TAG = DBOperationThread.class.getSimpleName();
		
		public boolean exitRequested = false; 
		public boolean finished = false;
		
		/**
		 * Tasks are appended at the end and taken from index 0, so queued writes run in the order
		 * they were enqueued.
		 */
		public ArrayList<Runnable> taskQueue = new ArrayList<Runnable>(8);
		
		private void setFinished(boolean b) {
			finished = b;
		}
		
		@Override
		public void run() {
			try {
				runTasks();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                threadManager.onThreadExit(this);
            }
		}
		
		/**
		 * Each pass takes the oldest task while holding the monitor, then runs it after releasing
		 * the monitor so enqueue callers are not blocked during database work. The exit flag is
		 * checked only when the queue is empty, so tasks already queued are drained before the
		 * thread returns.
		 */
		private void runTasks() throws InterruptedException{
            Runnable r;
            while(true) {
            	r = null;
                synchronized(threadManager) {
                	while(true) {
                        //从等待队列中取一个任务
                		if (!taskQueue.isEmpty()) {
                			r = taskQueue.remove(0);
                			break;
                		}
                		if (exitRequested) {
                            return;
                        }
                		// Nothing to do, wait for something to change.
                        threadManager.wait();
                	}
                }
                if (r != null) {
                	r.run();
                }
            	// The 2 ms pause is skipped once exit is requested, so the remaining tasks drain
            	// without delay. An interrupt during sleep ends the loop through run()'s catch.
            	if (!exitRequested) {
            		Thread.sleep(2); 
            	}
            }
		}
		
		//任务添加
		public void enqueue(Runnable r) {
            if (r == null) {
                throw new IllegalArgumentException("r must not be null");
            }
            synchronized(threadManager) {
                taskQueue.add(r);
                //让队列一直运行，每次添加一个新消息都唤醒所有线程去循环获取任务
                threadManager.notifyAll();
            }
		}
		
		/**
		 * Blocks until onThreadExit sets finished under the same monitor. An interrupt while
		 * waiting does not end the wait; it is re-asserted on the caller once the wait is over.
		 */
		public void requestExitAndWait() { //退出消息
			Log.i(TAG, "requestExitAndWait begin ...");
			
			boolean interrupted = false;
			synchronized (threadManager) {
				// The flag is set and notifyAll is called inside one monitor block. A worker
				// waiting on an empty queue therefore wakes, sees the flag and returns.
				exitRequested = true;
                threadManager.notifyAll();
                while (! finished) {
                    try {
                    	threadManager.wait();
                    } catch (InterruptedException ex) {
                        interrupted = true;
                    }
                }
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
			
			Log.i(TAG, "requestExitAndWait end ...");
		}
	}
	
	//database operation thread
    public static DBOperationThread operationThread = null;
    
    /**
     * Class-level synchronization means two callers racing here create and start at most one
     * worker thread.
     */
    public static synchronized void ensureThreadStarted() {
    	if (operationThread == null) {
    		operationThread = new DBOperationThread();
    		operationThread.start();
    	}
    }
    
    /**
     * Affects only later calls. Tasks already on the queue still run on the worker.
     */
    public static void setOperationInSubThreadJNI(int gameLauncherID, boolean inSubThread) {
    	Log.i(TAG, "setOperationInSubThreadJNI, gameLauncherID: " + gameLauncherID + ", inSubThread: " + inSubThread);
    	Cocos2dxHelperData data = Cocos2dxHelper.getHelperData(gameLauncherID);
    	if (data != null) {
    		data.mIsLocalStorageInSubThread = inSubThread;
    	} else {
    		Log.e(TAG, "setOperationInSubThread, could not find data, gameLauncherID: " + gameLauncherID);
    	}
    }

	public static boolean initJNI(final int gameLauncherID, final String dbName, final String tableName) {
		Log.i(TAG, "Cocos2dxLocalStorage.init: dbName: " + dbName + ", tableName: " + tableName);
		final Cocos2dxHelperData helperData = Cocos2dxHelper.getHelperData(gameLauncherID);
		Runnable operationTask = new Runnable() {
			@Override
			public void run() {
				synchronized(LOCK) {
					// A second init for a launcher that already has a database only logs, and the
					// existing database is kept.
					if (helperData != null && helperData.mDatabase == null) {
						helperData.mDatabase = new LocalStorageDatabase();
						boolean inited = helperData.mDatabase.init(gameLauncherID, dbName, tableName);
						helperData.mIsLocalStorageInited = inited;
					} else {
						Log.w(TAG, "Cocos2dxLocalStorage was initialized, no need to initialize it again!");
					}
				}
			}
		};
		// With the flag off, or with no helper data, the task runs inline on the caller before
		// this method returns.
		if (helperData != null && helperData.mIsLocalStorageInSubThread) {
			ensureThreadStarted();
			operationThread.enqueue(operationTask);
		} else {
			operationTask.run();
		}
        // In queued mode the init task may not have run yet, so this can return the old flag
        // value, false on a first init, even though init later succeeds.
        return helperData != null && helperData.mIsLocalStorageInited;
    }

    public static void destroyJNI(final int gameLauncherID) {
    	Log.i(TAG, "Cocos2dxLocalStorage.destroy ...");
    	final Cocos2dxHelperData helperData = Cocos2dxHelper.getHelperData(gameLauncherID);
    	Runnable operationTask = new Runnable() {
			
			@Override
			public void run() {
				Log.i(TAG, "Cocos2dxLocalStorage.destroy in Runnable");
				// Unknown launcher: the task does nothing.
				if (helperData != null) {
			    	synchronized(LOCK) {
			    		if (helperData.mDatabase != null) {
							helperData.mDatabase.destroy();
							helperData.mDatabase = null;
						}
			    	}
		    	}
			}
		};
		
		if (helperData != null && helperData.mIsLocalStorageInSubThread) {
			ensureThreadStarted();
			operationThread.enqueue(operationTask);
		} else {
			operationTask.run();
		}
    }

    public static void setItemJNI(final int gameLauncherID, final String key, final String value) {
    	final Cocos2dxHelperData helperData = Cocos2dxHelper.getHelperData(gameLauncherID);
    	Runnable operationTask = new Runnable() {
			@Override
			public void run() {
				if (helperData != null) {
					synchronized(LOCK) {
						// The write is dropped without logging if no database exists, for example
						// before a queued init has run or after destroy.
						if (helperData.mDatabase != null) {
							helperData.mDatabase.setItem(key, value);  // 添加或更新 key/value pair
						}
					}
				} else {
					Log.e(TAG, "setItemJNI, Cocos2dxLocalStorage wasn't initialized!");
				}
			}
		};
		
		if (helperData != null && helperData.mIsLocalStorageInSubThread) {
			ensureThreadStarted();
			operationThread.enqueue(operationTask);
		} else {
			operationTask.run();
		}
    }

    /**
     * Reads bypass the queue. Given setItem then getItem in queued mode, this can return null or
     * an older value if the setItem task has not run yet.
     */
    public static String getItemJNI(final int gameLauncherID, final String key) {
    	String result = null;
    	Cocos2dxHelperData helperData = Cocos2dxHelper.getHelperData(gameLauncherID);
    	if (helperData != null) {
	    	synchronized(LOCK) {
	    		if (helperData.mDatabase != null) {
	    			result = helperData.mDatabase.getItem(key);
				}
	    	}
    	} else {
			Log.e(TAG, "getItemJNI, Cocos2dxLocalStorage wasn't initialized!");
		}
    	return result;
    }

    public static void removeItemJNI(final int gameLauncherID, final String key) {
    	final Cocos2dxHelperData helperData = Cocos2dxHelper.getHelperData(gameLauncherID);
    	Runnable operationTask = new Runnable() {
			@Override
			public void run() {
				if (helperData != null) {
					synchronized(LOCK) {
						if (helperData.mDatabase != null) {
				    		helperData.mDatabase.removeItem(key);
						}
			    	}
				} else {
					Log.e(TAG, "removeItemJNI, Cocos2dxLocalStorage wasn't initialized!");
				}
			}
		};
		
		if (helperData != null && helperData.mIsLocalStorageInSubThread) {
			ensureThreadStarted();
			operationThread.enqueue(operationTask);
		} else {
			operationTask.run();
		}
    }

    public static void clearJNI(final int gameLauncherID) {
    	final Cocos2dxHelperData helperData = Cocos2dxHelper.getHelperData(gameLauncherID);
    	Runnable operationTask = new Runnable() {
			@Override
			public void run() {
				if (helperData != null) {
					synchronized(LOCK) {
						if (helperData.mDatabase != null) {
				    		helperData.mDatabase.clear();
						}
			    	}
				} else {
					Log.e(TAG, "clearJNI, Cocos2dxLocalStorage wasn't initialized!");
				}
			}
		};
		
		if (helperData != null && helperData.mIsLocalStorageInSubThread) {
			ensureThreadStarted();
			operationThread.enqueue(operationTask);
		} else {
			operationTask.run();
		}
    }

	public static String getKeyJNI(final int gameLauncherID, final int nIndex) {
		String result = null;
		Cocos2dxHelperData helperData = Cocos2dxHelper.getHelperData(gameLauncherID);
    	if (helperData != null) {
	    	synchronized(LOCK) {
	    		if (helperData.mDatabase != null) {
			    	// nIndex is passed through unchanged. A missing launcher or database yields
			    	// null.
			    	result = helperData.mDatabase.getKey(nIndex);
				}
			}
    	} else {
			Log.e(TAG, "getKey, Cocos2dxLocalStorage wasn't initialized!");
    	}
    	return result;
    }

	public static String getAllDataJNI(final int gameLauncherID) {
		String result = null;
		final Cocos2dxHelperData helperData = Cocos2dxHelper.getHelperData(gameLauncherID);
		if (helperData != null) {
	    	synchronized(LOCK) {
	    		if (helperData.mDatabase != null) {
					result = helperData.mDatabase.getAllData();
				}
			}
			
		} else {
			Log.e(TAG, "getAllDataJNI, Cocos2dxLocalStorage wasn't initialized!");
		}
		return result;
	}
	
    public static int getLengthJNI(final int gameLauncherID) {
    	// 0 is returned both for an empty store and when the launcher or its database is missing,
    	// so callers cannot tell these apart.
    	int result = 0;
    	Cocos2dxHelperData helperData = Cocos2dxHelper.getHelperData(gameLauncherID);
    	if (helperData != null) {
	    	synchronized(LOCK) {
	    		if (helperData.mDatabase != null) {
					result = helperData.mDatabase.getLength();
				}
	    	}
    	} else {
			Log.e(TAG, "getLength, Cocos2dxLocalStorage wasn't initialized!");
		}
    	return result;
    }

    public static DBOperationThreadManager getThreadManager(){
    	return threadManager;
    }

    public static Object getLock(){
    	return LOCK;
    }
}
