package ch.dorlevan.nxdroid.lib;

public enum Types$RadioAccessTechnology {
    /**
     * The leading underscores make the generation names valid Java identifiers.
     */
    _2g, _3g, _4g, None, Unknown;
}
