package ch.dorlevan.nxdroid.lib;

/**
 * The UserFeedback constructors only pick the core Voice or Data categories.
 */
public enum Types$UserFeedbackCategory{
    Voice, Data, Unknown
}
