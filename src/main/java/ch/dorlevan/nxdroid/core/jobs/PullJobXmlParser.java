/*
 * Builds a JobDefinition from a job XML string by walking XmlPull events and matching elements by
 * name and nesting depth. parse creates a namespace-aware pull parser and hands it to parseJob,
 * which reads job-level fields at depth 3, passes the activeTasks list to parseTaskList, and then
 * classifies the job. parseTaskList gathers one task per resource at depth 4 and sends the
 * task-body field at depth 5 to a per-type method, which reads depth-7 fields and stops on that
 * body's closing tag. All of them share the one parser, so each method must leave it where its
 * caller expects, and readTextValue reads every leaf value.
 */
package ch.dorlevan.nxdroid.core.jobs;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.jobs.specs.CycleEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.DataTransferEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.FtpTask;
import ch.dorlevan.nxdroid.core.jobs.specs.HsPingJob;
import ch.dorlevan.nxdroid.core.jobs.specs.JobDefinition;
import ch.dorlevan.nxdroid.core.jobs.specs.JobKind;
import ch.dorlevan.nxdroid.core.jobs.specs.MoCallTask;
import ch.dorlevan.nxdroid.core.jobs.specs.MobileTerminatedJob;
import ch.dorlevan.nxdroid.core.jobs.specs.PingTask;
import ch.dorlevan.nxdroid.core.jobs.specs.TaskDefinition;
import ch.dorlevan.nxdroid.core.jobs.specs.VideoStreamingTask;
import ch.dorlevan.nxdroid.core.jobs.specs.WebBrowsingTask;
import ch.dorlevan.nxdroid.core.types.CallDirection;
import ch.dorlevan.nxdroid.core.types.NetDirection;
import ch.dorlevan.nxdroid.core.types.TestType;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Concrete JobXmlParser whose only public entry is parse; every helper works on the parser passed
 * down to it rather than on parser state kept in fields.
 */
public final class PullJobXmlParser extends JobXmlParser {
    /**
     * Used only to reach the logger and the error log, so NxCore.getInstance must already return a
     * usable instance when this parser is constructed.
     */
    private NxCore core;

    public PullJobXmlParser() {
        core = NxCore.getInstance();
    }

    /**
     * Expects the parser at the start of the document and consumes events up to END_DOCUMENT.
     * Task-list and value helpers advance the same parser inside the loop, so the single next call
     * at the bottom only steps past where they stopped.
     */
    private JobDefinition parseJob(final XmlPullParser parser) throws IOException, XmlPullParserException {
        // Starts from whatever event the parser is on; parse passes a fresh parser, so this is
        // START_DOCUMENT.
        int eventType = parser.getEventType();
        final JobDefinition job = new JobDefinition();

        // Collects cycle settings and tasks while parsing and is attached to the job only after
        // the loop ends.
        final CycleEvent cycleEvent = new CycleEvent();
        
        // Both counters feed the classification after the loop. The flag begins true and can only
        // turn false, so with no tasks it would stay true, which is why that case overrides it.
        boolean onlyCallTasks = true;
        int taskCount = 0;

        while (eventType != XmlPullParser.END_DOCUMENT) {

            String name = null;
            switch (eventType) {
            case XmlPullParser.START_TAG:
                name = parser.getName();

                // The first attribute of the depth-2 resource must be the numeric job id; anything
                // else throws and parse rethrows it.
                if (name.equals("resource") && parser.getDepth() == 2) {
                    // parsing <resource...
                    job.id = Integer.parseInt(parser.getAttributeValue(0));
                } else if (name.equals("field") && parser.getDepth() == 3 && parser.getAttributeCount() > 0) {

                    // Fields are told apart by the value of their first attribute, not by the
                    // attribute's name, so the name attribute must come first on each field
                    // element.
                    if (parser.getAttributeValue(0).equals("name")) {
                        // parsing <field name="name"...
                        parser.nextTag();
                        // nextTag moves onto the child element; readTextValue returns null when
                        // that child is not a value element, so name can end up null.
                        job.name = readTextValue(parser);
                    } else if (parser.getAttributeValue(0).equals("idLoggingProfile")) {
                        // parsing <field name="idLoggingProfile"...
                        parser.nextTag();
                        // Unlike the fields below, this has no fallback: a missing or non-numeric
                        // value makes parseInt throw, and parse wraps that and aborts the whole
                        // job.
                        job.loggingProfileId = Integer.parseInt(readTextValue(parser));
                    } else if (parser.getAttributeValue(0).equals("triggerConditions")) {
                        // parsing <field name="triggerConditions"...
                        parser.nextTag();
                        job.triggerConditions = readTextValue(parser);
                    } else if (parser.getAttributeValue(0).equals("testTimeout")) {
                        // parsing <field name="testTimeout"...
                        parser.nextTag();
                        // A missing, empty or non-numeric value leaves i null. For example, "abc"
                        // gives 0, while "30" gives 30.
                        Integer i = null;
                        try {
                            i = Integer.parseInt(readTextValue(parser));
                        } catch (NumberFormatException e) {
                        }
                        job.testTimeout = i == null ? 0 : i.intValue();
                    } else if (parser.getAttributeValue(0).equals("testCycles")) {
                        // parsing <field name="testCycles"...
                        parser.nextTag();
                        Integer i = null;
                        try {
                            i = Integer.parseInt(readTextValue(parser));
                        } catch (NumberFormatException e) {
                        }
                        // Same fallback of 0 as testTimeout.
                        cycleEvent.cycles = i == null ? 0 : i.intValue();
                        // Reading testCycles also clears any cycle schedule, so count-based
                        // cycling replaces a schedule.
                        cycleEvent.cycleSchedule = null;
                    } else if (parser.getAttributeValue(0).equals("timeBetweenCycles")) {
                        // parsing <field name="timeBetweenCycles"...
                        parser.nextTag();
                        Integer i = null;
                        try {
                            i = Integer.parseInt(readTextValue(parser));
                        } catch (NumberFormatException e) {
                        }
                        cycleEvent.timeBetweenCycles = i == null ? 0 : i.intValue();
                    } else if (parser.getAttributeValue(0).equals("startPassiveSession")) {
                        // parsing <field name="startPassiveSession"...
                        parser.nextTag();
                        // parseBoolean yields true only for "true" in any letter case; null, empty
                        // or any other text gives false.
                        cycleEvent.startPassiveSession = Boolean.parseBoolean(readTextValue(parser));
                    } else if (parser.getAttributeValue(0).equals("permissionToUpload")) {
                        // parsing <field name="permissionToUpload"...
                        parser.nextTag();
                        job.permissionToUpload = Boolean.parseBoolean(readTextValue(parser));
                    }
                } else if (name.equals("fields") && parser.getDepth() == 3 && parser.getAttributeCount() > 0) {

                    // Only the list named activeTasks is read; any other depth-3 fields element is
                    // stepped through event by event by this loop.
                    if (parser.getAttributeValue(0).equals("activeTasks")) {
                        // parsing <fields name="activeTasks">
                        final ArrayList tasks = parseTaskList(parser);

                        if (tasks != null) {
                            for (final Object task : tasks) {
                                cycleEvent.addTask((TaskDefinition)task);
                                ++taskCount;
                                // The flag stays true only while every task is a call task. For
                                // example, with [MoCallTask, PingTask] it goes true, then false,
                                // and stays false for the rest.
                                onlyCallTasks = (onlyCallTasks && ((task instanceof MoCallTask) || (task instanceof MobileTerminatedJob)));
                            }
                        }
                    }

                } else if (name.equals("field") && parser.getDepth() == 5 && parser.getAttributeCount() > 0) {

                    // parseTaskList consumes everything inside activeTasks, so this depth-5
                    // technology field is only seen when it sits in some other depth-3 fields
                    // element.
                    if (parser.getAttributeValue(0).equals("technology")) {
                        // parsing <field name="technology"...
                        parser.nextTag();
                        cycleEvent.technology = readTextValue(parser);
                        core.config.logger.log("> JOB RAT > " + cycleEvent.technology);
                    }
                }
                break;
            }

            // Also steps off the end tags where helpers stop, so those tags are never handled
            // twice.
            eventType = parser.next();
        }

        job.cycle = cycleEvent;
        // No tasks at all yields EMPTY with an Unknown test type, whatever the XML contained
        // otherwise.
        if (taskCount == 0) {
            job.kind = JobKind.EMPTY;
            job.testType = TestType.Unknown;
            job.callTasksOnly = false;
        } else {
            // The job's test type comes from the first task in the cycle, even when later tasks
            // are of other types.
            job.testType = cycleEvent.getTasks().get(0).getTestType();
            // Two or more tasks always make the job COMPLEX, even if they are of the same type;
            // for example, two ping tasks give COMPLEX, not PING_ONLY.
            if (taskCount > 1) {
                job.kind = JobKind.COMPLEX;
            } else {
                switch (job.testType) {
                case Ftp:
                    job.kind = JobKind.FTP_ONLY;
                    break;
                case Ping:
                    job.kind = JobKind.PING_ONLY;
                    break;
                // Plain, time-limited and streams HTTP tasks all end up as HTTP_ONLY here.
                case Http:
                case HttpStreams:
                    job.kind = JobKind.HTTP_ONLY;
                    break;
                case Browsing:
                    job.kind = JobKind.BROWSER_ONLY;
                    break;
                case MOCall:
                    job.kind = JobKind.MOCALL_ONLY;
                    break;
                case MTCall:
                    job.kind = JobKind.MTCALL_ONLY;
                    break;
                case VideoStreaming:
                    job.kind = JobKind.VIDEOSTREAMING_ONLY;
                    break;
                // Any other single-task test type maps to UNKNOWN rather than failing.
                default:
                    job.kind = JobKind.UNKNOWN;
                    break;
                }
            }
            // Set only when at least one task exists; the empty branch forces false.
            job.callTasksOnly = onlyCallTasks;
        }

        return job;
    }

    /**
     * Entered on the activeTasks fields start tag at depth 3. It returns on the matching closing
     * tag and leaves the parser there. The returned raw list holds only TaskDefinition objects,
     * one per resource whose task body produced a non-null task.
     */
    private ArrayList parseTaskList(final XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        String name = null;

        final ArrayList tasks = new ArrayList();

        // Holds the task parsed for the current resource. The task == null checks below mean only
        // the first task body inside a resource is parsed; a second body falls through to the
        // remaining branches, matches none of them, and is stepped over.
        TaskDefinition task = null;
        // repetitions, timeBetweenRepetitions and timeout are reset at the start of each task
        // resource to the fallbacks 1, 0 and 0, so a resource that omits one of these fields gets
        // the fallback. order is never reset: a resource that omits it takes the previous
        // resource's value, or null if none came before.
        Integer id = null;
        Integer taskOrder = null;
        Integer nTries = null;
        Integer retryInterval = null;
        Integer taskTimeout = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch(eventType) {
            case XmlPullParser.START_TAG:
                name = parser.getName();

                // The first attribute must be the numeric task id; a missing or non-numeric id
                // throws and aborts the job.
                if (name.equals("resource") && parser.getDepth() == 4) {
                    // parsing <resource...
                    id = Integer.parseInt(parser.getAttributeValue(0)); 
                    nTries = 1;
                    retryInterval = 0;
                    taskTimeout = 0;
                }

                // Attribute 0 is read without checking the count, so a depth-5 field with no
                // attributes makes the parser throw.
                if (name.equals("field") && parser.getDepth() == 5) {

                    if (parser.getAttributeValue(0).equals("ftpTask") && task == null) {
                        // Each task parser stops on this same field's closing tag at depth 5. This
                        // loop's next call then steps past it, so that end tag is never seen as a
                        // resource end.
                        task = parseFtpTask(parser);
                    } else if (parser.getAttributeValue(0).equals("pingTask") && task == null) {
                        task = parsePingTask(parser);
                    } else if (parser.getAttributeValue(0).equals("httpTransferTask") && task == null) {
                        task = parseHttpTask(parser);
                    } else if (parser.getAttributeValue(0).equals("httpTimeLimitedTransferTask") && task == null) {
                        task = parseHttpTimeLimitedTask(parser);
                    }  else if (parser.getAttributeValue(0).equals("httpStreamsTask") && task == null) {
                        task = parseHttpStreamsTask(parser);
                    } else if (parser.getAttributeValue(0).equals("webBrowsingTask") && task == null) {
                        task = parseWebBrowsingTask(parser);
                    } else if (parser.getAttributeValue(0).equals("videoStreamingTask") && task == null) {
                        task = parseVideoStreamingTask(parser);
                    }  else if (parser.getAttributeValue(0).equals("callTask") && task == null) {
                        task = parseCallTask(parser);
                    } else if (parser.getAttributeValue(0).equals("order")) {
                        // parsing <field name="order"
                        parser.nextTag();
                        // Unlike the fields below, order has no fallback: an empty or non-numeric
                        // value throws out of parse.
                        taskOrder = Integer.parseInt(readTextValue(parser));
                    } else if (parser.getAttributeValue(0).equals("repetitions")) {
                        // parsing <field name="repetitions"
                        parser.nextTag();
                        // An empty or non-numeric repetitions value falls back to 1, while
                        // timeBetweenRepetitions and timeout fall back to 0. A missing field
                        // keeps the same fallback.
                        Integer i = 1;
                        try {
                            i = Integer.parseInt(readTextValue(parser));
                        } catch (NumberFormatException e) {
                        }
                        // Stored and applied when the resource's end tag arrives; the assignment
                        // order of the fields inside the resource does not matter.
                        nTries = i;
                    } else if (parser.getAttributeValue(0).equals("timeBetweenRepetitions")) {
                        // parsing <field name="timeBetweenRepetitions"
                        parser.nextTag();
                        Integer i = 0;
                        try {
                            i = Integer.parseInt(readTextValue(parser));
                        } catch (NumberFormatException e) {
                        }
                        retryInterval = i;
                    } else if (parser.getAttributeValue(0).equals("timeout")) {
                        // parsing <field name="timeout"...
                        parser.nextTag();
                        Integer i = 0;
                        try {
                            i = Integer.parseInt(readTextValue(parser));
                        } catch (NumberFormatException e) {
                        }
                        taskTimeout = i;
                    }
                }
                break;
            case XmlPullParser.END_TAG:
                name = parser.getName();

                // The buffered values are copied into the task only here, so a resource whose body
                // yielded no task is dropped together with its id and settings.
                if (name.equals("resource") && parser.getDepth() == 4) {
                    // finished parsing a <resource element
                    if (task != null) {
                        task.taskId = id;
                        // May be null when no resource so far has had an order field.
                        task.order = taskOrder;
                        task.repetitions = nTries;
                        task.timeBetweenRepetitions = retryInterval;
                        task.timeout = taskTimeout;

                        tasks.add(task);

                        // Cleared so the next resource's task-body field can be parsed; without
                        // this, every later resource would skip its body and be dropped.
                        task = null;
                    }
                } else if (name.equals("fields") && parser.getDepth() == 3) {
                    // Returns while still on the closing fields tag; parseJob's loop steps past
                    // it.
                    return tasks;
                }
                break;
            }		

            eventType = parser.next();
        }

        // Reached only when the document ends before the closing fields tag.
        return tasks;
    }

    /**
     * Entered on the ftpTask field start tag at depth 5. Reads its depth-7 fields and stops on
     * that field's closing tag without advancing, so parseTaskList's loop moves on. The task is
     * created on the first depth-7 field, so a body with no fields returns null and its resource
     * is dropped.
     */
    private FtpTask parseFtpTask(final XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        String name = null;

        FtpTask t = null;
        boolean finished = false;
        // Kept aside because the size is applied only once the direction is known, whatever order
        // the two fields arrive in.
        Long size = null;

        while (!finished && eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
            case XmlPullParser.START_TAG:
                name = parser.getName();
                if (name.equals("field") && parser.getDepth() == 7) {
                    if (t == null) {
                        t = new FtpTask();
                    }
                    if (parser.getAttributeValue(0).equals("hostName")) {
                        // parsing hostName
                        parser.nextTag();
                        t.host = readTextValue(parser);
                    } else if (parser.getAttributeValue(0).equals("path")) {
                        // parsing path
                        parser.nextTag();
                        t.directory = readTextValue(parser);
                    } else if (parser.getAttributeValue(0).equals("fileName")) {
                        // parsing fileName
                        parser.nextTag();
                        t.fileName = readTextValue(parser);
                    } else if (parser.getAttributeValue(0).equals("login")) {
                        // parsing login
                        parser.nextTag();
                        t.login = readTextValue(parser);
                    } else if (parser.getAttributeValue(0).equals("password")) {
                        // parsing password
                        parser.nextTag();
                        t.password = readTextValue(parser);
                    } else if (parser.getAttributeValue(0).equals("passiveFtp")) {
                        // parsing passiveFtp
                        parser.nextTag();
                        // valueOf yields true only for "true" in any letter case; anything else,
                        // including a missing value, gives false.
                        t.passive = Boolean.valueOf(readTextValue(parser));
                    } else if (parser.getAttributeValue(0).equals("fileSize")) {
                        // parsing fileSize
                        parser.nextTag();
                        // A missing or non-numeric size throws and aborts the job.
                        size = Long.parseLong(readTextValue(parser));
                    }  else if (parser.getAttributeValue(0).equals("direction")) {
                        // parsing direction
                        parser.nextTag();
                        final String value = readTextValue(parser);
                        // FTP uses upload and download in any letter case. A missing value element
                        // leaves value null, and the call on it throws, which parse also wraps.
                        if (value.equalsIgnoreCase("upload")) {
                            t.direction = NetDirection.Up;
                        } else if (value.equalsIgnoreCase("download")) {
                            t.direction = NetDirection.Down;
                        } else {
                            core.config.errorLog.log("Unknown net direction: " + value);
                            // An unknown direction aborts the whole job, since parse wraps this
                            // exception.
                            throw new IllegalArgumentException();
                        }
                    } 
                }
                break;
            case XmlPullParser.END_TAG:
                name = parser.getName();

                // The closing tag of the task-body field at depth 5 ends this task; depth-7
                // closing tags are ignored.
                if (name.equals("field") && parser.getDepth() == 5) {
                    finished = true;
                }
                break;
            }

            // stay on the closing tag of the task so the caller sees the next event
            if (!finished) {
                eventType = parser.next();
            }
        }

        // Upload keeps the parsed size, when one was given. Download always gets 0; for example,
        // download with fileSize 5000 still gives 0. With no direction, neither branch runs.
        if (t != null) {
            if (t.direction == NetDirection.Up) {
                if (size != null) {
                    t.fileSize = size;
                }
            } else if (t.direction == NetDirection.Down) {
                t.fileSize = 0L;
            }
        }

        return t;
    }

    /**
     * Reads the ping fields into locals and builds the task only after the body's closing tag, so
     * field order does not matter. Like the other task parsers, it stops on that tag without
     * advancing.
     */
    private static PingTask parsePingTask(final XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        String name = null;

        PingTask t = null;
        boolean finished = false;

        String hostName = null; 
        Integer packetSize = null;
        String httpUrl = null;

        while (!finished && eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
            case XmlPullParser.START_TAG:
                name = parser.getName();

                if (name.equals("field") && parser.getDepth() == 7) {
                    if (parser.getAttributeValue(0).equals("hostName")) {
                        // parsing hostName
                        parser.nextTag();
                        hostName = readTextValue(parser);

                    } else if (parser.getAttributeValue(0).equals("packetSize")) {
                        // parsing packetSize
                        parser.nextTag();
                        // A missing or non-numeric packet size throws and aborts the job.
                        packetSize = Integer.parseInt(readTextValue(parser));

                    } else if (parser.getAttributeValue(0).equals("httpGetUrl")) {
                        // parsing httpGetUrl
                        parser.nextTag();
                        httpUrl = readTextValue(parser);
                    }
                }
                break;
            case XmlPullParser.END_TAG:
                name = parser.getName();

                if (name.equals("field") && parser.getDepth() == 5) {
                    finished = true;

                }
                break;
            }

            if (!finished) {
                eventType = parser.next();
            }
        }

        // A non-empty httpGetUrl selects the HTTP variant whether or not a host was given. With
        // only a host, a plain PingTask is built. With neither, null is returned and the resource
        // is dropped.
        if ((httpUrl == null || httpUrl.length() == 0) && hostName != null) {
            // ping to a host
            t = new PingTask();
            t.host = hostName;
            t.packetSize = packetSize;
        } else if (httpUrl != null && httpUrl.length() > 0) {
            // ping through an HTTP GET
            t = new HsPingJob();
            ((HsPingJob) t).httpGetUrl = httpUrl;
            t.host = hostName;
            t.packetSize = packetSize;
        }

        return t;

    }

    /**
     * Builds a size-based HTTP transfer from depth-7 fields, with the same start and stop
     * positions as the other task parsers. It creates the task on the first depth-7 field and
     * afterwards fixes the duration, connection count and streams flag.
     */
    private DataTransferEvent parseHttpTask(final XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        String name = null;

        DataTransferEvent t = null;

        boolean finished = false;

        Long size = null;

        while (!finished && eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
            case XmlPullParser.START_TAG:
                name = parser.getName();

                if (name.equals("field") && parser.getDepth() == 7) {
                    if (t == null) {
                        t = new DataTransferEvent();
                    }

                    if (parser.getAttributeValue(0).equals("hostName")) {
                        // parsing hostName -> hostnames
                        parser.nextTag();
                        // Splits on single spaces: "a b" gives two hosts, while "a  b" also yields
                        // an empty entry between them. A missing value element makes split throw
                        // on null.
                        t.hosts = readTextValue(parser).split(" ");

                    } else if (parser.getAttributeValue(0).equals("fileSize")) {
                        // parsing fileSize
                        parser.nextTag();
                        size = Long.parseLong(readTextValue(parser));

                    }  else if (parser.getAttributeValue(0).equals("direction")) {
                        // parsing direction
                        parser.nextTag();
                        final String value = readTextValue(parser);

                        // HTTP transfers use put and get in any letter case, not the upload and
                        // download words of FTP.
                        if (value.equalsIgnoreCase("put")) {
                            t.direction = NetDirection.Up;
                        } else if (value.equalsIgnoreCase("get")) {
                            t.direction = NetDirection.Down;
                        } else {
                            core.config.errorLog.log("Unknown net direction: " + value);
                            throw new IllegalArgumentException();
                        }

                    }  else if (parser.getAttributeValue(0).equals("sustainedWindow")) {
                        // parsing sustainedWindow
                        parser.nextTag();                            
                        // A missing value passes null to parseInt, which also throws
                        // NumberFormatException, so it falls back to 0 just like non-numeric text.
                        try {
                            t.sustainedWindow = Integer.parseInt(readTextValue(parser));
                        } catch (NumberFormatException e) {
                            t.sustainedWindow = 0;
                        }
                    }
                }

                break;
            case XmlPullParser.END_TAG:
                name = parser.getName();

                if (name.equals("field") && parser.getDepth() == 5) {
                    finished = true;

                }
                break;
            }

            if (!finished) {
                eventType = parser.next();
            }
        }

        // Upload keeps the parsed size if any, and download is forced to 0, as in the FTP task.
        // The three settings below are then fixed for every task of this kind.
        if (t != null) {
            if (t.direction == NetDirection.Up) {
                if (size != null) {
                    t.fileSize = size;
                }
            } else if (t.direction == NetDirection.Down) {
                t.fileSize = 0L;
            }

            t.durationSeconds = 0; // no time limit
            t.connections = 1; // single connection
            t.isStreams = false;
        }

        return t;
    }

    /**
     * Same as parseHttpTask, with an added transferTime field read into durationSeconds.
     * Afterwards only the connection count and streams flag are fixed, so the duration keeps the
     * parsed value, or the DataTransferEvent default when the field is absent.
     */
    private DataTransferEvent parseHttpTimeLimitedTask(final XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        String name = null;

        DataTransferEvent t = null;

        boolean finished = false;

        Long size = null;

        while (!finished && eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
            case XmlPullParser.START_TAG:
                name = parser.getName();

                if (name.equals("field") && parser.getDepth() == 7) {
                    if (t == null) {
                        t = new DataTransferEvent();
                    }

                    if (parser.getAttributeValue(0).equals("hostName")) {
                        // parsing hostName -> hostnames
                        parser.nextTag();
                        t.hosts = readTextValue(parser).split(" ");

                    } else if (parser.getAttributeValue(0).equals("fileSize")) {
                        // parsing fileSize
                        parser.nextTag();
                        size = Long.parseLong(readTextValue(parser));

                    }  else if (parser.getAttributeValue(0).equals("direction")) {
                        // parsing direction
                        parser.nextTag();
                        final String value = readTextValue(parser);

                        if (value.equalsIgnoreCase("put")) {
                            t.direction = NetDirection.Up;
                        } else if (value.equalsIgnoreCase("get")) {
                            t.direction = NetDirection.Down;
                        } else {
                            core.config.errorLog.log("Unknown net direction: " + value);
                            throw new IllegalArgumentException();
                        }

                    }  else if (parser.getAttributeValue(0).equals("sustainedWindow")) {
                        // parsing sustainedWindow
                        parser.nextTag();                            
                        try {
                            t.sustainedWindow = Integer.parseInt(readTextValue(parser));
                        } catch (NumberFormatException e) {
                            t.sustainedWindow = 0;
                        }
                    }  else if (parser.getAttributeValue(0).equals("transferTime")) {
                        // parsing transferTime
                        parser.nextTag();
                        // A missing or non-numeric transfer time throws and aborts the job.
                        t.durationSeconds = Integer.parseInt(readTextValue(parser));
                    }
                }

                break;
            case XmlPullParser.END_TAG:
                name = parser.getName();

                if (name.equals("field") && parser.getDepth() == 5) {
                    finished = true;

                }
                break;
            }

            if (!finished) {
                eventType = parser.next();
            }
        }

        if (t != null) {
            if (t.direction == NetDirection.Up) {
                if (size != null) {
                    t.fileSize = size;
                }
            } else if (t.direction == NetDirection.Down) {
                t.fileSize = 0L;
            }

            // Forced to one connection regardless of the XML, as in the plain HTTP task.
            t.connections = 1; // single connection
            t.isStreams = false;
        }

        return t;
    }

    /**
     * Multi-connection variant: hosts come from a field named hosts rather than hostName,
     * minimumConnections sets the connection count, and no file size is read. The start and stop
     * positions are the same as in the other task parsers.
     */
    private DataTransferEvent parseHttpStreamsTask(final XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        String name = null;

        DataTransferEvent t = null;

        boolean finished = false;

        while (!finished && eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
            case XmlPullParser.START_TAG:
                name = parser.getName();

                if (name.equals("field") && parser.getDepth() == 7) {
                    if (t == null) {
                        t = new DataTransferEvent();
                    }
                    
                    if (parser.getAttributeValue(0).equals("hosts")) {
                        // parsing hosts
                        parser.nextTag();
                        t.hosts = readTextValue(parser).split(" ");
                        
                    } else if (parser.getAttributeValue(0).equals("hostsAlias")) {
                        // parsing hostsAlias
                        parser.nextTag();
                        t.hostsAlias = readTextValue(parser);

                    }  else if (parser.getAttributeValue(0).equals("direction")) {
                        // parsing direction
                        parser.nextTag();
                        final String value = readTextValue(parser);

                        if (value.equalsIgnoreCase("put")) {
                            t.direction = NetDirection.Up;
                        } else if (value.equalsIgnoreCase("get")) {
                            t.direction = NetDirection.Down;
                        } else {
                            core.config.errorLog.log("Unknown net direction: " + value);
                            throw new IllegalArgumentException();
                        }

                    }  else if (parser.getAttributeValue(0).equals("sustainedWindow")) {
                        // parsing sustainedWindow
                        parser.nextTag();                            
                        try {
                            t.sustainedWindow = Integer.parseInt(readTextValue(parser));
                        } catch (NumberFormatException e) {
                            t.sustainedWindow = 0;
                        }
                    }  else if (parser.getAttributeValue(0).equals("transferTime")) {
                        // parsing transferTime
                        parser.nextTag();
                        t.durationSeconds = Integer.parseInt(readTextValue(parser));
                    } else if (parser.getAttributeValue(0).equals("minimumConnections")) {
                        // parsing minimumConnections -> connections
                        parser.nextTag();
                        // When this field is absent, connections keeps the DataTransferEvent
                        // default, because nothing after the loop overrides it.
                        t.connections = Integer.parseInt(readTextValue(parser));
                    }
                }

                break;
            case XmlPullParser.END_TAG:
                name = parser.getName();

                if (name.equals("field") && parser.getDepth() == 5) {
                    finished = true;

                }
                break;
            }

            if (!finished) {
                eventType = parser.next();
            }
        }

        // Both directions force the file size to 0; a task with no direction keeps the default
        // size.
        if (t != null) {
            if (t.direction == NetDirection.Up) {
                t.fileSize = 0L;

            } else if (t.direction == NetDirection.Down) {
                t.fileSize = 0L;

            }

            t.isStreams = true;
        }

        return t;
    }

    /**
     * Any depth-7 field creates the task, but only url is read, so a body with other fields yields
     * a task whose url is unset. The start and stop positions are the same as in the other task
     * parsers.
     */
    private static WebBrowsingTask parseWebBrowsingTask(final XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        String name = null;

        WebBrowsingTask t = null;

        boolean finished = false;

        while (!finished && eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
            case XmlPullParser.START_TAG:
                name = parser.getName();

                if (name.equals("field") && parser.getDepth() == 7) {
                    
                    if (t == null) {
                        t = new WebBrowsingTask();
                    }
                    
                    if (parser.getAttributeValue(0).equals("url")) {
                        // parsing url
                        parser.nextTag();
                        t.url = readTextValue(parser);
                    }
                }

                break;
            case XmlPullParser.END_TAG:
                name = parser.getName();

                if (name.equals("field") && parser.getDepth() == 5) {
                    finished = true;
                }
                break;
            }

            if (!finished) {
                eventType = parser.next();
            }
        }

        return t;
    }

    /**
     * The task object is created only when the direction field is read; the other call fields are
     * buffered in locals and copied after the loop, so they may appear in any order. Without a
     * direction field, null is returned and the resource is dropped.
     */
    private static TaskDefinition parseCallTask(final XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        String name = null;

        TaskDefinition t = null;
        boolean finished = false;

        Integer accessibilityTimeout = null;
        Integer duration = null;
        String incomingNumbers = null;
        String calledNumber = null;

        CallDirection direction = null;

        while (!finished && eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
            case XmlPullParser.START_TAG:
                name = parser.getName();

                if (name.equals("field") && parser.getDepth() == 7) {

                    if (parser.getAttributeValue(0).equals("direction")) {
                        // parsing direction
                        parser.nextTag();
                        direction = CallDirection.fromString(readTextValue(parser));

                        // Any direction other than Moc builds a MobileTerminatedJob, but its
                        // fields are filled below only when the direction is Mtc.
                        if (direction == CallDirection.Moc) {
                            t = new MoCallTask();
                        } else {
                            t = new MobileTerminatedJob();
                        }
                    } else if (parser.getAttributeValue(0).equals("calledNumber")) {
                        // parsing calledNumber
                        parser.nextTag();
                        calledNumber = readTextValue(parser);
                    } else if (parser.getAttributeValue(0).equals("duration")) {
                        // parsing duration
                        parser.nextTag();
                        // Both duration and accessibilityTimeout throw on a missing or non-numeric
                        // value and abort the job.
                        duration = Integer.parseInt(readTextValue(parser));
                    } else if (parser.getAttributeValue(0).equals("accessibilityTimeout")) {
                        // parsing accessibilityTimeout
                        parser.nextTag();
                        accessibilityTimeout = Integer.parseInt(readTextValue(parser));
                    } else if (parser.getAttributeValue(0).equals("incomingNumbers")) {
                        // parsing incomingNumbers
                        parser.nextTag();
                        incomingNumbers = readTextValue(parser);
                    }
                }
                break;
            case XmlPullParser.END_TAG:
                name = parser.getName();

                if (name.equals("field") && parser.getDepth() == 5) {
                    finished = true;
                }
                break;
            }

            if (!finished) {
                eventType = parser.next();
            }
        }

        // The casts hold because t was built from this same direction value.
        if (direction == CallDirection.Moc) {
            ((MoCallTask) t).phoneNumber = calledNumber;
            ((MoCallTask) t).callDuration = duration;
            ((MoCallTask) t).accessibilityTimeout = accessibilityTimeout;
        } else if (direction == CallDirection.Mtc) {
            // Splits on commas without trimming: "111,222" gives two numbers, while "111, 222"
            // keeps a leading space on the second. A missing field gives an empty list.
            final String[] split = incomingNumbers == null ? new String[0] : incomingNumbers.split(",");
            ((MobileTerminatedJob) t).phoneNumbers = new ArrayList<>();
            for (final String s : split) {
                ((MobileTerminatedJob) t).phoneNumbers.add(s);
            }
            ((MobileTerminatedJob) t).callDuration = duration;
            ((MobileTerminatedJob) t).accessibilityTimeout = accessibilityTimeout;
        }

        return t;
    }


    /**
     * Reads videoId and transferTime into locals. A new task object is made on every depth-7
     * field, so only the last one survives, but the buffered values are copied into it after the
     * loop and nothing is lost. A body with no fields returns null.
     */
    private static VideoStreamingTask parseVideoStreamingTask(final XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        String name = null;

        VideoStreamingTask t = null;
        boolean finished = false;

        String videoId = null;
        Integer transferTime = null;

        while (!finished && eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
            case XmlPullParser.START_TAG:
                name = parser.getName();

                if (name.equals("field") && parser.getDepth() == 7) {

                    t = new VideoStreamingTask();
                    
                    if (parser.getAttributeValue(0).equals("videoId")) {
                        // parsing videoId
                        parser.nextTag();
                        videoId = readTextValue(parser);
                    } else if (parser.getAttributeValue(0).equals("transferTime")) {
                        // parsing transferTime
                        parser.nextTag();
                        final String val = readTextValue(parser);
                        // A missing value gives 0, but an empty or non-numeric value makes
                        // parseInt throw and aborts the job.
                        transferTime = val != null ? Integer.parseInt(val) : 0;
                    }
                }
                break;
            case XmlPullParser.END_TAG:
                name = parser.getName();

                if (name.equals("field") && parser.getDepth() == 5) {
                    finished = true;
                }
                break;
            }

            if (!finished) {
                eventType = parser.next();
            }
        }

        if (t != null) {
            t.videoId = videoId;
            t.transferTime = transferTime;
        }

        return t;
    }

    /**
     *
     * reads the text of a {@code <value>} tag
     *
     * @param parser
     *            XmlPullParser positioned on the tag
     * @return enclosed String, or null if the current tag is not {@code <value>}
     * @throws java.io.IOException
     * @throws org.xmlpull.v1.XmlPullParserException
     */
    private static String readTextValue(final XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = null;

        // Callers first call nextTag, so for a self-closing field the parser sits on that field's
        // end tag, its name is not value, and null comes back.
        if (parser.getName().equals("value")) {
            // nextText returns "" for an empty value element; the numeric fields then treat it as
            // non-numeric. For example, an empty testTimeout value becomes 0.
            result = parser.nextText();
            // A successful nextText already leaves the parser on the value's end tag, so callers
            // normally resume from there; nextTag runs only when the parser is elsewhere.
            if (parser.getEventType() != XmlPullParser.END_TAG) {
                parser.nextTag();
            }
        }

        return result;
    }

    @Override
    public final JobDefinition parse(final String xml) {
        try {
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName returns local names, so the string matches
            // still work for prefixed elements.
            factory.setNamespaceAware(true);

            final XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));

            // The fresh parser is still on START_DOCUMENT, which is where parseJob expects to
            // begin.
            return parseJob(parser);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
