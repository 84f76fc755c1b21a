/*
 * Runs once when its trigger fires and prints the id and the student name that addOnce copied into
 * the job's data map.
 */
package test.cysalia.task;

import java.util.Date;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnceJob implements Job {
	private static Logger log = LoggerFactory.getLogger(OnceJob.class);

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		log.info("====TaskOnce=====" + new Date());

		JobDataMap data = context.getJobDetail().getJobDataMap();
		String id = data.getString("id");
		System.out.println("id=" + id);
		// The map must hold a Student under "student", as Demo puts in, and getString likewise
		// expects a String under "id".
		Student student = (Student) data.get("student");
		System.out.println("student.name=" + student.getName());
	}

}
