package COM.zenvenix.util;

/**
 * Values with a natural order: dates, times, durations, money amounts.
 */
public interface NdComparable {

    /**
     * Negative, zero or positive as this value is before, equal to or after
     * the other.
     */
    public int compareTo(NdComparable other);

} // NdComparable
