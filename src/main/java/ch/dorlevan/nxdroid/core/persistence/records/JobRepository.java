/*
 * Stores, finds and deletes Job entities for a client's install id through the core database DAO,
 * and turns a stored job's XML into a JobDefinition. Lookups work by example: a fresh entity gets
 * installId (and jobId) set, the DAO returns the rows matching it, and prepare is then called on
 * that probe. Creating and deleting synchronize on core.database. The NxCore instance is fetched
 * once, when the repository is constructed.
 */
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
     * Returns null when there is no current client, no job with this id, or the parser throws; on
     * success the job's license is attached to the parsed definition.
     */
    public JobDefinition getJobConfig(final int jobId)
    {
        JobDefinition def = null;
        try
        {
            Client client = core.persistence.persistenceDao.getCurrentClient();
            if(client != null)
            {
                Job job = findJob(client.getInstallId(), jobId);
                if(job != null)
                {
                    def = core.serviceComponents.agentComponents.jobXmlParser.parse(job.getXmlDocument());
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

    /**
     * client must be non-null because its install id is read. The entity is filled completely
     * before cacheEntry, which runs under the same lock as deleteJob.
     */
    public Job createJob(Client client, License2 license, int jobId, String name, String trigger, String timestamp, boolean permissionToUpload, String xml, boolean onlyCallTask)
    {
        Job job = core.database.dao.createEntity();
        job.setInstallId(client.getInstallId());
        job.setJobId(jobId);
        job.setName(name);
        job.setTrigger(trigger);
        job.setTimestamp(timestamp);
        job.setXmlDocument(xml);
        job.setLicense(license);
        job.setOnlyCallTask(onlyCallTask);
        job.setPermissionToUpload(permissionToUpload);
        synchronized(core.database)
        {
            core.database.dao.cacheEntry(job);
        }
        return job;
    }

    /**
     * When several rows match, the first one in findRelated's list is returned; when none match,
     * null is returned.
     */
    public Job findJob(String installId, int jobId)
    {
        LinkedList result = new LinkedList();
        Job job = core.database.dao.createEntity();
        job.setInstallId(installId);
        job.setJobId(jobId);
        List jobList = core.database.dao.findRelated(job);
        core.database.dao.prepare(job);
        return jobList.size() <= 0 ? null : (Job)jobList.get(0);
    }

    public List<Job> getAllJobs()
    {
        return getJobsFor(core.persistence.persistenceDao.getCurrentClient());
    }

    /**
     * A null client yields an empty list; otherwise putAll adds to the result each job carrying
     * the client's install id.
     */
    public List<Job> getJobsFor(Client client)
    {
        List result;
        result = new LinkedList();
        if(client != null)
        {
            Job job = core.database.dao.createEntity();
            job.setInstallId(client.getInstallId());
            core.database.dao.putAll(job, result);
            core.database.dao.prepare(job);
        }
        return result;
    }

    public void deleteJob(Job job)
    {
        synchronized(core.database)
        {
            core.database.dao.remove(job);
        }
    }

    /**
     * Stays false when there is no client, no such job, or an exception occurs.
     */
    public boolean isCallTaskOnly(int jobId)
    {
        boolean result = false;
        try
        {
            Client client = core.persistence.persistenceDao.getCurrentClient();
            if(client != null)
            {
                Job job = findJob(client.getInstallId(), jobId);
                if(job != null)
                {
                    result = job.getOnlyCallTask();
                    core.database.dao.prepare(job);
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
