package matrix.exception;

import java.util.Map;
import java.util.Queue;

import matrix.Context;
import matrix.Job;
import matrix.PipelineException;
import matrix.Reply;
import matrix.Request;
import matrix.Response;
import matrix.Task;

/**
 * Request flow in stages: isAllowed gates the request, collect gathers named tasks, schedule
 * orders them into a job queue, then dispatch and broadcast deliver replies.
 */
public interface Pipeline {

    /**
     * Whether the request is allowed
     *
     * @param request original request
     * @param response response
     * @param context current context
     * @return allowed
     */
    boolean isAllowed(Request request, Response response, Context context);

    /**
     * Collect tasks by name
     *
     * @param request original request
     * @param response response
     * @param context current context
     * @return tasks by name
     */
    Map<String, Task> collect(Request request, Response response, Context context) throws PipelineException;

    /**
     * Schedule the tasks in a queue
     *
     * @param tasks the tasks to process
     * @param request original request
     * @param response response
     * @param context current context
     * @return jobs
     */
    Queue<Job> schedule(Map<String, Task> tasks, Request request, Response response, Context context) throws PipelineException;

    /**
     * @param request request to dispatch
     * @param preferred reply
     * @param context current context
     */
    void dispatch(Request request, Reply preferred, Context context);

    /**
     * @param request current request
     * @param result reply
     * @param context current context
     */
    void broadcast(Request request, Reply result, Context context);

}
