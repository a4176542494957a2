/*
 * Reports an object's approximate memory footprint in bytes, which SizeCacheMap sums against its
 * limit.
 */
package cvj2.util;

public interface SizeCountable {
    public long getObjectBytes();
}
