package ch.dorlevan.nxdroid.core.persistence.records;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.jobs.specs.JobDefinition;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.Job;
import ch.dorlevan.nxdroid.core.types.License2;

import java.util.LinkedList;
import java.util.List;

public final class JobRepository
{

    public JobRepository()
    {
    }

    /**
     * Parses the stored XML of the current client's job and attaches its license. The result is
     * null when there is no client or job. A null parser result also ends in the catch and returns
     * null.
     */
    public JobDefinition getJobConfig(final int jobId)
    {
        JobDefinition def = null;
        try
        {
            Client client = core.clientManager.clients.current();
            if(client != null)
            {
                Job job = findJob(client.getInstallId(), jobId);
                if(job != null)
                {
                    def = core.serviceComponents.jobConfig.xmlParser.parse(job.getXmlDocument());
                    def.license = job.getLicense();
                }
            }
        }
        catch(Exception ex)
        {
            // errors are ignored; the definition read so far is returned
        }
        return def;
    }

    public Job createJob(Client client, License2 license, int jobId, String name, String trigger, String timestamp, boolean permissionToUpload, String xml, boolean onlyCallTask)
    {
        Job job = (Job)core.jobs.dao.newEntity();
        job.setInstallId(client.getInstallId());
        job.setJobId(jobId);
        job.setName(name);
        job.setTrigger(trigger);
        job.setTimestamp(timestamp);
        job.setXmlDocument(xml);
        job.setLicense(license);
        job.setOnlyCallTask(onlyCallTask);
        job.setPermissionToUpload(permissionToUpload);
        // Only the save takes the core.jobs lock, which deleteJob shares.
        synchronized(core.jobs)
        {
            core.jobs.dao.save(job);
        }
        return job;
    }

    /**
     * The first job matching install id and job id, or null. The example entity is released before
     * the result is read.
     */
    public Job findJob(String installId, int jobId)
    {
        LinkedList result = new LinkedList();
        Job job = (Job)core.jobs.dao.newEntity();
        job.setInstallId(installId);
        job.setJobId(jobId);
        List jobList = core.jobs.dao.listByExample(job);
        core.jobs.dao.release(job);
        return jobList.size() <= 0 ? null : (Job)jobList.get(0);
    }

    public List getAllJobs()
    {
        // A null current client gives an empty list.
        return getJobsFor(core.clientManager.clients.current());
    }

    public List getJobsFor(Client client)
    {
        List result;
        result = new LinkedList();
        if(client != null)
        {
            Job job = (Job)core.jobs.dao.newEntity();
            job.setInstallId(client.getInstallId());
            core.jobs.dao.loadJobs(job, result);
            core.jobs.dao.release(job);
        }
        return result;
    }

    public void deleteJob(Job job)
    {
        synchronized(core.jobs)
        {
            core.jobs.dao.delete(job);
        }
    }

    /**
     * The result is false when there is no client or job, or when an exception is thrown.
     */
    public boolean isCallTaskOnly(int jobId)
    {
        boolean result = false;
        try
        {
            Client client = core.clientManager.clients.current();
            if(client != null)
            {
                Job job = findJob(client.getInstallId(), jobId);
                if(job != null)
                {
                    result = job.getOnlyCallTask();
                    core.jobs.dao.release(job);
                }
            }
        }
        catch(Exception ex)
        {
            // errors are ignored; the value read so far is returned
        }
        return result;
    }

    private NxCore core = NxCore.getInstance();
}
