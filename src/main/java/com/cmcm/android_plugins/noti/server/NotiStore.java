/*
 * Keeps pending notis both in a database table through NotiDao and in an in-memory queue ordered
 * by when, with at most one noti per type id. The queue is filled from the database once, when the
 * singleton is first built. After that, updateNoti writes to the database first and mirrors the
 * change into the queue only if the write returns a positive id. remove takes the head off the
 * queue and then deletes it from the database, while getNoti only peeks. If no dao is available,
 * the queue is never created and all three calls return null or false.
 */
package com.cmcm.android_plugins.noti.server;

import android.util.Log;

import com.cmcm.android_plugins.dao.NotiDao;
import com.cmcm.android_plugins.manager.DBManager;
import com.cmcm.android_plugins.noti.Noti;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

class NotiStore {
    private static final String Tag = "NotiStore";

    private volatile static NotiStore sSingleton;
    private static Object sLockForSingleton = new Object();
    private NotiDao dao = null;

    private NotiQueue mNotiQueue;

    static NotiStore initAndGet() {
        if (sSingleton == null) {
            synchronized (sLockForSingleton) {
                if (sSingleton == null) {
                    sSingleton = new NotiStore();
                }
            }
        }
        return sSingleton;
    }

    private NotiStore() {
        dao = DBManager.getDao(Noti.class);
        createQueueFromDB();
    }

    /**
     * 从db里load全部noti，同一key只保留一个，再按时间排好序放入队列。
     */
    private void createQueueFromDB() {
        if (dao != null) {
            // When several rows share a type id, the map keeps only the last one in loadAll order.
            List<Noti> nextNotis = dao.loadAll();
            mNotiQueue = new NotiQueue(nextNotis);
        }
    }

    synchronized boolean updateNoti(Noti noti) {
        if (dao == null) {
            Log.d(Tag, "#updateNoti dao is null.");
            return false;
        }

        if (noti == null) {
            Log.d(Tag, "#updateNoti noti is null.");
            return false;
        }

        // A returned id of zero or less counts as failure and leaves the queue unchanged, so the
        // queue never holds a noti the table rejected.
        long id = dao.insertOrReplace(noti);
        if (id > 0) {
            mNotiQueue.addOrReplace(noti);
            return true;
        } else {
            Log.d(Tag, "#updateNoti dao insertOrReplace failure!!!");
            return false;
        }
    }

    synchronized Noti getNoti() {
        if (mNotiQueue == null) {
            Log.d(Tag, "#getNoti mNotiQueue isn't prepared.");
            return null;
        }

        return mNotiQueue.getFirstEntry();
    }

    /**
     * Only the head can be removed, and it is deleted from the table after it has left the queue.
     */
    synchronized Noti remove() {
        if (mNotiQueue == null) {
            Log.d(Tag, "#remove mNotiQueue isn't prepared.");
            return null;
        }

        Noti noti = mNotiQueue.removeFirstEntry();
        if (null != noti && null != dao) {
            dao.delete(noti);
        }
        return noti;
    }

    /**
     * 手动实现队列保持同一key只有一个entry以及队列内部是按时间排好序。
     */
    private static class NotiQueue {

        private static final String Tag = "NotiStore$NotiQueue";

        /**
         * An initial capacity of 11 is PriorityQueue's default; NotiComparator puts the earliest
         * when at the head.
         */
        private PriorityQueue<Noti> mNotiQueue = new PriorityQueue<>(11, new NotiComparator());
        /**
         * Maps each type id to the Noti currently in the heap, so addOrReplace can find the old
         * entry to take out.
         */
        private Map<Long, Noti> mNotiMap = new HashMap<>();
        /**
         * Guards the heap and the map together, on top of the synchronized methods in NotiStore.
         */
        private final Object mLock = new Object();

        private NotiQueue(Collection<Noti> nextNotis) {
            if (nextNotis != null) {
                mNotiQueue.clear();
                mNotiMap.clear();

                for (Noti noti : nextNotis) {
                    if (noti == null) continue;
                    mNotiMap.put(noti.getNotiTypeId(), noti);
                }

                // The heap is filled from the map rather than from the list, so each type id
                // enters it once.
                for (Map.Entry<Long, Noti> entry : mNotiMap.entrySet()) {
                    mNotiQueue.add(entry.getValue());
                }
            }
        }

        public void addOrReplace(Noti noti) {
            if (noti == null) {
                Log.d(Tag, "#addOrReplace noti is null.");
                return;
            }

            synchronized (mLock) {
                Noti oldNoti = mNotiMap.get(noti.getNotiTypeId());
                if (oldNoti != null) {
                    // Removing before adding keeps a single entry per type id.
                    // PriorityQueue.remove scans the heap linearly.
                    mNotiQueue.remove(oldNoti); // 先移除旧的
                }

                // 队列会将其放入到对应的位置
                mNotiQueue.add(noti);
                mNotiMap.put(noti.getNotiTypeId(), noti); // 放入一个最新的map
            }
        }

        public Noti getFirstEntry() {
            synchronized (mLock) {
                return mNotiQueue.peek();
            }
        }

        public Noti removeFirstEntry() {
            synchronized (mLock) {
                // poll returns null on an empty heap, and in that case the map is left untouched.
                Noti noti = mNotiQueue.poll();
                if (noti != null) {
                    mNotiMap.remove(noti.getNotiTypeId());
                }
                return noti;
            }
        }

        private class NotiComparator implements Comparator<Noti> {

            @Override
            public int compare(Noti n1, Noti n2) {
                // A null operand is reported as smaller whichever side it is on. Non-null notis
                // compare by when, so notis with equal times have no set order.
                if (n1 == null || n2 == null) {
                    return -1; // 认为我是小的
                } else {
                    return Long.compare(n1.getWhen(), n2.getWhen());
                }
            }
        }
    }
}
