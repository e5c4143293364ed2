package ch.dorlevan.nxdroid.lib;

/**
 * Holds no members; each Types$ enum in this package is a standalone top-level type.
 */
public class Types {}
