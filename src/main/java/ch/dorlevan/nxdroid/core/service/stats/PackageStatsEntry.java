/*
 * Mutable holder for one package's name, label, size figures and a refresh countdown. Each field
 * starts at zero or null and changes only through its setter, so an entry built for a label alone
 * reports zero sizes.
 */
package ch.dorlevan.nxdroid.core.service.stats;

/**
 * Class that holds the disk space and other data of an application installed in the device.
 */
public final class PackageStatsEntry {
    /**
     * Milliseconds left before the refresh task queries this package's size again. Zero or less
     * means the query is due on the next pass, and each pass that skips the query subtracts one
     * minute.
     */
    private int expiry = 0;
    private String packageName = null;
    private String label = null;

    /**
     * The three sizes are filled by the stats observer, which adds the external storage figures
     * when storage is emulated. The provider sums them per uid.
     */
    private long dataSize = 0;
    private long cacheSize = 0;
    private long codeSize = 0;

    public PackageStatsEntry() {
        super();
    }

    public final int getExpiry() {
        return expiry;
    }

    public final void setExpiry(final int ex) {
        this.expiry = ex;
    }

    public final void setDataSize(final long dataSize) {
        this.dataSize = dataSize;
    }

    public final void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public final long getDataSize() {
        return dataSize;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(final String label) {
        this.label = label;
    }

    public final void setCacheSize(final long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public final long getCacheSize() {
        return cacheSize;
    }

    public final void setCodeSize(final long codeSize) {
        this.codeSize = codeSize;
    }

    public final long getCodeSize() {
        return codeSize;
    }

    public final String getPackageName() {
        return packageName;
    }

}
