/*
 * Growable list of primitive ints that avoids boxing and copies out exactly the used part on
 * toArray.
 */
package unnamed;

public final class IntList {

	private int[] data;
	private int size;
	
	public IntList() {
		data = new int[8];
	}

	public final void add(final int n) {
		if (this.size >= this.data.length) {
			final int[] data = this.data;
			// Capacity grows by half plus one, so 8 becomes 13 and then 20.
			System.arraycopy(data, 0, this.data = new int[data.length + (data.length >> 1) + 1], 0, data.length);
		}
		this.data[this.size++] = n;
	}

	public final int[] toArray() {
		final int[] array = new int[this.size];
		System.arraycopy(this.data, 0, array, 0, this.size);
		return array;
	}

	public final void clear() {
		this.size = 0;
		// Capacity shrinks back to 8 only when it is larger than 16, so small buffers are reused.
		if (this.data.length > 16) {
			this.data = new int[8];
		}
	}

}
