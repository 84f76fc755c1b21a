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
		log.info(new StringBuilder("====TaskOnce=====").append(new Date()).toString());

		JobDataMap data = context.getJobDetail().getJobDataMap();
		String id = data.getString("id");
		System.out.println(new StringBuilder("id=").append(id).toString());
		Student student = (Student) data.get("student");
		System.out.println(new StringBuilder("student.name=").append(student.getName()).toString());
	}

}
