/*
 * The states of one repetition, in the order AbstractJobTask moves through them.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

public enum TaskState
{
	Idle, 
	Prepared, 
	ResolvingDNS, 
	DNSResolved, 
	Started, 
	Finish,
	Finished;
}
