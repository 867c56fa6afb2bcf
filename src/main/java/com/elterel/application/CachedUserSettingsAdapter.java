/*
 * A UserSettingsAdapter that remembers each value it reads or writes, keyed by the key's resource
 * id. The SparseArray is created on the first store. AbstractSettings.clearUserSettingsCache
 * empties it. Changes made to the storage by other paths stay hidden until the cache is cleared.
 */
package com.elterel.application;

import android.content.Context;
import android.util.SparseArray;

public class CachedUserSettingsAdapter extends UserSettingsAdapter {

    private SparseArray<Object> mUserSettingsCache;

    public CachedUserSettingsAdapter(Context context, AbstractSettingsStorage storage) {
        super(context, storage);
    }

    /**
     * The cast is unchecked. Reading one key id as two different types fails with a
     * ClassCastException where the result is assigned.
     */
    private final <T> T getCachedValue(int id) {
        @SuppressWarnings("unchecked")
        T cachedValue = (T) (mUserSettingsCache == null ? null : mUserSettingsCache.get(id));
        return cachedValue;
    }

    private final void storeValueInCache(int id, Object value) {
        if (mUserSettingsCache == null) {
            mUserSettingsCache = new SparseArray<Object>();
        }
        mUserSettingsCache.put(id, value);
    }
    
    public final void clearUserSettingsCache() {
        if (mUserSettingsCache != null) {
            mUserSettingsCache.clear();
        }
    }

    @Override
    public String getString(int keyId, int defaultValueId) {
        String value = getCachedValue(keyId);
        // A null from the cache counts as a miss. A null read from storage is stored as null, so
        // it is read again next time.
        if (value == null) {
            value = super.getString(keyId, defaultValueId);
            storeValueInCache(keyId, value);
        }
        return value;
    }

    @Override
    public boolean getListBoolean(int keyId, int defaultValueId) {
        Boolean value = getCachedValue(keyId);
        if (value == null) {
            value = super.getListBoolean(keyId, defaultValueId);
            storeValueInCache(keyId, value);
        }
        // The boxed value is unboxed here. A cached Boolean always exists by this point, because a
        // miss stores the freshly read value first.
        return value;
    }
    
    @Override
    public boolean getCheckBoxBoolean(int keyId, int defaultValueId) {
        Boolean value = getCachedValue(keyId);
        if (value == null) {
            value = super.getCheckBoxBoolean(keyId, defaultValueId);
            storeValueInCache(keyId, value);
        }
        return value;
    }

    @Override
    public int getListInt(int keyId, int defaultValueId) {
        Integer value = getCachedValue(keyId);
        if (value == null) {
            value = super.getListInt(keyId, defaultValueId);
            storeValueInCache(keyId, value);
        }
        return value;
    }

    @Override
    public <T extends Enum<T>> T getListEnum(Class<T> clazz, int keyId, int defaultValueId) {
        T value = getCachedValue(keyId);
        if (value == null) {
            value = super.getListEnum(clazz, keyId, defaultValueId);
            storeValueInCache(keyId, value);
        }
        return value;
    }

    @Override
    public <T extends Enum<T>> void setListEnum(int keyId, T value) {
        T cachedValue = getCachedValue(keyId);
        // The write is skipped only when the cache already holds an equal value. An uncached key
        // is always written.
        if (cachedValue == null || !cachedValue.equals(value)) {
            super.setListEnum(keyId, value);
            storeValueInCache(keyId, value);
        }
    }

    @Override
    public void setCheckBoxBoolean(int keyId, boolean value) {
        // Checkbox writes always go to storage, and the cache then takes the new value.
        super.setCheckBoxBoolean(keyId, value);
        storeValueInCache(keyId, value);
    }

}
