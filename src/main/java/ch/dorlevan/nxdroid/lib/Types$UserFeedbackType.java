package ch.dorlevan.nxdroid.lib;

/**
 * BadVideoQuality, ImpossibleToConnect, SlowConnection and DataConnectionDropped count as Data in
 * UserFeedback; all others count as Voice.
 */
public enum Types$UserFeedbackType{
    DropCall, EchoInCall, ImpossibleToHear, ImpossibleToCall, SlowConnection, ImpossibleToConnect, DataConnectionDropped, BadVideoQuality, OtherEvent 
}
