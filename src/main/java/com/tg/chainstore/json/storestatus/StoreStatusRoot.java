/*
 * Wraps the counts in a nested Datas object; datas is null until filled, and each count reads 0 if
 * never set.
 */
package com.tg.chainstore.json.storestatus;

/**
 * The store status reply: {"datas":{"offlineCameraCount":n,"onlineCameraCount":n,"storeCount":n}}.
 */
public class StoreStatusRoot {
    private Datas datas;

    public Datas getDatas() {
        return datas;
    }

    /**
     * Static, so a Datas can be created without an enclosing StoreStatusRoot instance.
     */
    public static class Datas {
        private int offlineCameraCount;
        private int onlineCameraCount;
        private int storeCount;

        public int getOfflineCameraCount() {
            return offlineCameraCount;
        }

        public int getOnlineCameraCount() {
            return onlineCameraCount;
        }

        public int getStoreCount() {
            return storeCount;
        }
    }
}
