package cvj2.file.util;

import java.util.Date;
import java.util.LinkedList;

import org.apache.commons.lang3.time.StopWatch;

/**
 * Rolling throughput estimate. Bytes are summed into windows of at least splitMilliSec, and only
 * the newest recordMax windows are kept.
 */
public class BPSCount {
	private StopWatch sw = new StopWatch();
	private int splitMilliSec;
	private int recordMax;
	private LinkedList<Record> records = new LinkedList<>();
	long currentBytes = 0;

	private static class Record {
		long bytes;
		long time;

		public Record(long bytes) {
			this.time = new Date().getTime();
			this.bytes = bytes;
		}
	}

	public BPSCount(int splitMilliSec, int recordMax) {
		this.splitMilliSec = splitMilliSec;
		this.recordMax = recordMax;
		sw.start();
	}

	public void add(long bytes) {
		currentBytes += bytes;
		if (sw.getTime() < splitMilliSec) {
			return;
		}
		records.add(new Record(currentBytes));
		while (records.size() > recordMax) {
			records.removeFirst();
		}
		currentBytes = 0;
		sw.reset();
		sw.start();
	}

	public long getBPS() {
		long total = 0;
		long start = -1, end = -1;
		for (Record r : records) {
			// The first window ends where the span starts, so its bytes are outside the span.
			if (start < 0) {
				start = r.time;
			} else {
				total += r.bytes;
			}
			end = r.time;
		}
		if (start == end) {
			return 0;
		}
		// This is the rate over the span from the first window's timestamp to the last. With fewer
		// than two distinct timestamps it returns 0. For example, 3000 bytes in the windows after
		// the first over 1500 ms gives 2000.
		return total * 1000 / (end - start);
	}
}
