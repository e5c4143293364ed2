/*
 * Holds a job's settings copied from a JobDefinition and turns its stored task definitions into
 * task objects on demand through TaskFactory. It can be sent through an Android Parcel:
 * writeToParcel writes seven values in a fixed order, and the parcel constructor, reached through
 * JobCreator, reads them back in that same order. Task definitions are not written to the parcel,
 * so a Job rebuilt from a parcel starts with an empty task list and getTaskList then returns an
 * empty list.
 */
package ch.dorlevan.nxdroid.lib.test;

import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.core.jobs.specs.JobDefinition;
import ch.dorlevan.nxdroid.core.jobs.specs.TaskDefinition;
import ch.dorlevan.nxdroid.core.types.License2;
import ch.dorlevan.nxdroid.lib.test.spec.TaskFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class Job implements Parcelable
{
	private final String name;
	private final Integer jobId;
	private final Integer jobTimeout;
	private final Integer numberOfCycles;
	private final Integer timeBetweenCycles;
	private final String trigger;
	/**
	 * Raw list of TaskDefinition entries; getTaskList casts each element to TaskDefinition, so
	 * only that type may be stored here.
	 */
	private List taskSpecs;

	private final boolean oneButtonTest;

	Job(JobDefinition jobDefinition)
	{
		name = jobDefinition.name;
		jobId = jobDefinition.id;
		numberOfCycles = jobDefinition.cycle.cycles;		
		jobTimeout = jobDefinition.testTimeout;
		// True only when the license is QoE; any other license, null included, gives false.
		oneButtonTest = jobDefinition.license == License2.QoE ? true : false;
		
		timeBetweenCycles = jobDefinition.cycle.timeBetweenCycles;
		trigger = jobDefinition.triggerConditions;
		// Copied into a new list, so adding to or removing from the definition's task list later
		// does not change this job's tasks.
		taskSpecs = new LinkedList(jobDefinition.cycle.getTasks());
	}
	
	public final int describeContents() {
		return 0;
	}

	public final Integer getJobId()
	{
		return jobId;
	}
	
	public final Integer getJobTimeout()
	{
		return jobTimeout;
	}
	
	public final String getName()
	{
		return name;
	}
	
	public final Integer getNumberOfCycles()
	{
		return numberOfCycles;
	}
	
	/**
	 * Builds new task objects on every call; a definition that TaskFactory does not recognise adds
	 * null to the returned list.
	 */
	public final List getTaskList()
	{
		List tasks = new LinkedList();
		for (TaskDefinition eventTask : (List<TaskDefinition>) taskSpecs) 
		{
			tasks.add(TaskFactory.createTask(eventTask));
		}
		return tasks;
	}

	/**
	 * @return Returns the time between cycles
	 */
	public final Integer getTimeBetweenCycles()
	{
		return timeBetweenCycles;
	}

	public final String getTrigger() {
		return trigger;
	}

	public final boolean isOneButtonTest() {
		return oneButtonTest;
	}
	
	public final static Parcelable.Creator CREATOR = new JobCreator();
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; swapping two reads of the same
	 * type, such as jobId and numberOfCycles, would silently mix their values.
	 */
	private Job(Parcel source) {
		name = (String) source.readValue(String.class.getClassLoader());
		jobId = (Integer) source.readValue(Integer.class.getClassLoader());
		numberOfCycles = (Integer) source.readValue(Integer.class.getClassLoader());
		jobTimeout = (Integer) source.readValue(Integer.class.getClassLoader());
		// The flag travels as a byte: true is written as 1 and read back as true, and 0 is read
		// back as false.
		oneButtonTest = (Byte) source.readValue(Byte.class.getClassLoader()) == 1;
		timeBetweenCycles = (Integer) source.readValue(Integer.class.getClassLoader());
		trigger = (String) source.readValue(String.class.getClassLoader());
		taskSpecs = new ArrayList();
	}

	// Package-level entry point used by JobCreator to reach the private parcel constructor
	Job(Parcel source, byte marker) {
		this(source);
	}
	
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(name);
		dest.writeValue(jobId);
		dest.writeValue(numberOfCycles);
		dest.writeValue(jobTimeout);
		dest.writeValue((byte) (oneButtonTest ? 1 : 0));
		dest.writeValue(timeBetweenCycles);
		dest.writeValue(trigger);
	}
}
