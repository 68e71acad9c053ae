package unnamed;

/**
 * Simple text string list.
 */
public final class TextLineList {

	/**
	 * Number of elements in the list.
	 */
	public int size;

	/**
	 * Internal array, used to store the elements of this list.
	 */
	Object[] items;

	/**
	 * Create an empty list of the specified size.
	 */
	public TextLineList(int initialCapacity) {
		items = new Object[initialCapacity];
	}

	/**
	 * Grow the internal array by about half its length.
	 */
	private void growCapacity() {
		Object[] oldItems = items;
		// Growth example: 16 slots become 16 + 8 + 1 = 25. The +1 lets an empty array grow.
		items = new Object[oldItems.length + (oldItems.length >> 1) + 1];
		System.arraycopy(oldItems, 0, items, 0, oldItems.length);
	}

	public TextLineList() {
		items = new Object[16];
	}

	public final void clear() {
		// After more than 16 elements a fresh 16-slot array replaces the old one; otherwise used
		// slots are nulled so they can be collected.
		if (size > 16) {
			items = new Object[16];
		} else {
			for (int i = 0; i < size; i++) {
				items[i] = null;
			}
		}
		size = 0;
	}

	public final void add(Object elem) {

		if (size >= items.length) {
			growCapacity();
		}
		items[size++] = elem;
	}

	public final Object[] copyInto(Object dest[]) {
		// Copies min(dest.length, size) items; later slots of dest are left as they were.
		int total = dest.length;
		if (total > size)
			total = size;

		for (int i = 0; i < total; i++) {
			dest[i] = items[i];
		}
		return dest;
	}
}
