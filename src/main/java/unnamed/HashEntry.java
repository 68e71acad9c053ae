package unnamed;

/**
 * Represent a key-to-value in the dictionary.
 */
final class HashEntry {

	/**
	 * The value of this entry and the next entry in the same chain.
	 */
	Object value;
	HashEntry next;

	/**
	 * The key of the mapping and its hash; both are final.
	 */
	final Object key;
	final int hash;

	/**
	 * Construct a new hash table entry.
	 */
	HashEntry(int h, Object k, Object v, HashEntry n) {
		value = v;
		next = n;
		key = k;
		hash = h;
	}

	/**
	 * Entries are equal when both keys and both values are equal, with null equal to null; hash
	 * and next are ignored.
	 */
	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof HashEntry)) {
			return false;
		}
		HashEntry e = (HashEntry) o;
		Object k1 = key;
		Object k2 = e.key;
		if ((k1 == k2) || (k1 != null && k1.equals(k2))) {
			Object v1 = value;
			Object v2 = e.value;
			if ((v1 == v2) || (v1 != null && v1.equals(v2))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// Null counts as 0. The result changes whenever value is reassigned.
		return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
	}

	@Override
	public final String toString() {
		return key + "=" + value;
	}
}
