/*
 * Iterates the half-open range from start up to, but excluding, end; each iterator() call starts a
 * fresh cursor, so the range can be reused.
 */
package cvj2.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * start から end の手前までの整数を順に返す
 */
public class RangeIterator implements Iterable<Integer> {
	private final int start;
	private final int end;

	/**
	 * @param start 開始値
	 * @param end 終了値(含まない)
	 */
	public RangeIterator(int start, int end) {
		this.start = start;
		this.end = end;
	}

	@Override
	public Iterator<Integer> iterator() {
		return new Iterator<Integer>() {
			private int cur = start;

			@Override
			public boolean hasNext() {
				// Empty when end is not above start.
				return cur < end;
			}

			@Override
			public Integer next() {
				if (cur >= end) { throw new NoSuchElementException(); }
				return cur++;
			}
		};
	}
}
