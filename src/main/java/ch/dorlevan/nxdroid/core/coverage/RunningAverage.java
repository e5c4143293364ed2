/*
 * Accumulates a sum and a count of coverage values for one position, and average divides them.
 * loadCoverage adds a value right after creating each instance, so count is at least one when
 * read.
 */
package ch.dorlevan.nxdroid.core.coverage;

final class RunningAverage {
    final DatabaseCoverageProvider owner;
    private double sum;
    private int count;

    RunningAverage(final DatabaseCoverageProvider provider) {
        super();
        this.owner = provider;
        this.sum = 0.0;
        this.count = 0;
    }

    public final double average() {
        return this.sum / this.count;
    }

    public final void add(final double value) {
        this.sum += value;
        ++this.count;
    }
}
