/*
 * Chained hash map from Object keys to Object values with put, get and containsKey and no removal.
 * The bucket count is a power of two, so h & (length - 1) picks the bucket. A null key lives in
 * bucket 0 with hash 0. The table doubles once the entry count passes threshold, which stays at
 * three quarters of the capacity.
 */
package unnamed;

public final class ObjectHashMap {

	/**
	 * Folds high bits into low bits, because only the low bits choose a bucket.
	 */
	private static int hash(int h) {
		h ^= h >>> 20 ^ h >>> 12;
        h ^= h >>> 7 ^ h >>> 4;
        return h;
	}
	
	private void addEntry(int hash, Object key, Object value, int bucketIndex) {
		HashEntry e = this.buckets[bucketIndex];
		// New entries go to the head of their bucket's chain.
		this.buckets[bucketIndex] = new HashEntry(hash, key, value, e);
		// The check uses size before incrementing, so with threshold 12 the table grows while the
		// 13th entry is added.
		if (size++ >= threshold) {
			int newSize = this.buckets.length * 2;
			// At the 2^30 capacity limit the table stops growing, and a MAX_VALUE threshold keeps
			// this check from firing again.
			if (this.buckets.length != 1073741824) {
				HashEntry[] newTable = new HashEntry[newSize];
				HashEntry[] old = this.buckets;
				for (int j = 0; j < old.length; ++j) {
					HashEntry ee = old[j];
					if (ee != null) {
						old[j] = null;
						do {
							HashEntry next = ee.next;
							// Each stored hash is reused, so no keys are rehashed; moving nodes to
							// bucket heads reverses their order within a chain.
							int i = ee.hash & newSize - 1;
							ee.next = newTable[i];
							newTable[i] = ee;
							ee = next;
						} while (ee != null);
					}
				}
				this.buckets = newTable;
				// The new threshold is three quarters of capacity: 32 buckets give 8 + 16 = 24.
				threshold = (newSize >> 2) + (newSize >> 1);
			} else {
				threshold = Integer.MAX_VALUE;
			}
		}
	}
	
	/**
	 * A null result means either an absent key or a stored null value; containsKey tells them
	 * apart.
	 */
	public final Object get(Object key) {
		HashEntry entry; Object o;
		if (key == null) {
			entry = buckets[0];
			o = null;
			for(; entry != null; entry = entry.next) {
				if(entry.key == null) {
					o = entry.value; break;
				}
			}
		} else {
			int h = hash(key.hashCode());
			o = null;
			for(entry = buckets[h & (this.buckets.length - 1)]; entry !=null; entry = entry.next) {
				Object k;
				// The cheap hash comparison runs first, then identity, then equals.
				if(entry.hash == h) {
					k = entry.key;
					if(k == key || key.equals(k)) {
						o = entry.value;
						break;
					}
				}
			}
		}
		return o;
	}
	
	/**
	 * Returns the previous value when the key already exists, keeping the entry and its chain
	 * position, or null for a new key.
	 */
	public final Object put(Object key, Object value) {
		int h;
        int index;
        HashEntry entry;
        Object oldValue;
		if (key == null) {
            for (entry = this.buckets[0]; entry != null; entry = entry.next) {
                if (entry.key == null) {
                    oldValue = entry.value;
                    entry.value = value;
                    return oldValue;
                }
            }
            this.modCount++;
            addEntry(0, null, value, 0);
            return null;
        }
        h = hash(key.hashCode());
        index = h & (this.buckets.length - 1);
        entry = this.buckets[index];
        while (entry != null) {
            Object k;
            if (entry.hash == h) {
                k = entry.key;
                if (k == key || key.equals(k)) {
                    oldValue = entry.value;
                    entry.value = value;
                    return oldValue;
                }
            }
            entry = entry.next;
        }
        this.modCount++;
        addEntry(h, key, value, index);
        return null;
	}
	
	public final boolean containsKey(Object key) {
        // A null key hashes to 0, matching how put stores it in bucket 0.
        int h = key == null ? 0 : hash(key.hashCode());
        HashEntry entry = this.buckets[h & (this.buckets.length - 1)];
        while (entry != null) {
            Object k;
            if (entry.hash == h) {
                k = entry.key;
                if (k == key || (key != null && key.equals(k))) {
                    break;
                }
            }
            entry = entry.next;
        }
        return entry != null;
    }
	
	private transient int size;
	private transient HashEntry[] buckets;
	private int threshold;
	private transient volatile int modCount;
	
	public ObjectHashMap() {
		threshold = 12;
		buckets = new HashEntry[16];
	}
}
