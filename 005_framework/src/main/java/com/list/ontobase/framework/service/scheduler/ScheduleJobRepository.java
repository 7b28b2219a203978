package com.list.ontobase.framework.service.scheduler;

import com.list.ontobase.database.entity.ScheduleJob;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.util.date.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleJobRepository {
	private List<ScheduleJobTask> scheduleList = new ArrayList<ScheduleJobTask>();
	private static ScheduleJobRepository instance = null;

	private ScheduleJobRepository() {
	}

	public static ScheduleJobRepository getInstance() {
		// Lazy creation without synchronization; two threads calling at the same time may each
		// build an instance.
		if (instance == null) {
			instance = new ScheduleJobRepository();
		}
		return instance;
	}

	/**
	 * DB 에서 가져온 배치작업 리스트를 점검하여 스케줄링을 시킨다.<br>
	 * - @param fetchJobListParam
	 */
	public void inspectJob(ScheduleJob[] fetchJobListParam) {
		// 기존에 스케줄에 등록된 리스트를 모두 지운다.
		ScheduleService.getInstance().clear();
		// The schedule queue is already cleared at this point, so a null fetch leaves nothing
		// queued while scheduleList keeps its old entries.
		if (fetchJobListParam == null) {
			return;// 가져온 정보가 없으면 종료
		}
		List<ScheduleJobTask> fetchJobList = transform(fetchJobListParam);
		// 현재 가지고 있는 스케줄 목록의 각각의 배치 작업을 비교하여 같은 것찾으면
		// 나머지는 스케줄이 취소된 것으로 처리.
		if (scheduleList.size() != 0) {
			for (int idx = 0; idx < scheduleList.size(); idx++) {
				// Every known job starts as deleted; only jobs matched again in the fetched list
				// get a new status.
				scheduleList.get(idx).setStatus(ScheduleJobTask.STATUS_DELETE);
			}
		}
		for (int index = 0; index < fetchJobList.size(); index++) {
			ScheduleJobTask newJob = fetchJobList.get(index);
			// The match is by work_id, and the match is taken out of scheduleList, so each old
			// entry can be matched only once.
			ScheduleJobTask existJob = getJobFromScheduleList(newJob);// 기존작업
																		// 찾기.
			if (existJob == null) {// 기존 작업과 새로운 작업이 완전히 없는 신규 작업.
				scheduleList.add(newJob);
				newJob.setStatus(ScheduleJobTask.STATUS_SCHEDULE);
				registerScheduling(newJob);
			} else {// 기존작업이 존재하면(값들일 변경되었을 수 있다.)
				// Unchanged job: the new task object replaces the old one in the list and is
				// registered again, as the queue was cleared above.
				if (equalsJob(newJob, existJob)) {
					existJob.setStatus(ScheduleJobTask.STATUS_SCHEDULE);
					scheduleList.add(newJob);
					registerScheduling(newJob);
				} else {// 작업설정값이 변경된 경우 리스트에 그냥 등록 시킨다. 기존 작업은 취소.
					scheduleList.add(newJob);
					existJob.setStatus(ScheduleJobTask.STATUS_DELETE);
					// A changed job is registered again from its new settings; the old object, now
					// marked deleted, is no longer in the list.
					newJob.setStatus(ScheduleJobTask.STATUS_CHANGE);
					registerScheduling(newJob);
				}
			}
		}
	}

	/**
	 * 태스크를 실행스케줄링한다. 실제 스케줄러에 등록시킨다.<br>
	 * - @param task
	 */
	public void registerScheduling(ScheduleJobTask task) {
		Calendar expected_time = null;
		String expected_execute_time = task.getJob().getExecute_start_time();
		// A job with no start time is kept in the list but never registered.
		if (expected_execute_time != null) {// 배치 날짜와 시간이 명확하게 지정
																// 되어 있으면.
			// 그 시간을 기준으로 스케줄링 시킨다.
			// 현재 시간을 확인한다.
			try {
				expected_time = DateUtil
						.getDateFromStringFormat(expected_execute_time);
				long executeTime = DateUtil.getDateFromStringFormat(
						expected_execute_time).getTimeInMillis();
				// 만약 현재 시간이
				// 작업시간보다 이후인 경우 시간을 변경한다.
				if (System.currentTimeMillis() > executeTime) {
					expected_time = SchedulerUtil
							.computeNextScheduleTime(task);
				}
				// 다음 작업 시간이 있으면 등록한다.
				if (expected_time != null) {
					SchedulerUtil.registerSchedule(task, expected_time);
				} else if (task.getJob().getReal_execute_start_time() == null) {// 다음 작업 시간이 없으면 지정된 시작 시간으로 등록한다.
					expected_time = DateUtil
							.getDateFromStringFormat(expected_execute_time);
					SchedulerUtil.registerSchedule(task, expected_time);
				}
			} catch (Exception e) {
				FileLogFactory.getInstance().getSystemLogger()
						.error(e.getMessage(), e);
			}
		}

	}

	/**
	 * 삭제 상태인 동일 작업을 리스트에서 제거한다.<br>
	 * - @param task
	 * - @return
	 */
	public boolean removeScheduleJobTask(ScheduleJobTask task) {
		for (int idx = 0; idx < scheduleList.size(); idx++) {
			ScheduleJobTask exsitJob = scheduleList.get(idx);
			if (equalsJob(task, exsitJob)
					&& task.getStatus() == ScheduleJobTask.STATUS_DELETE) {
				scheduleList.remove(idx);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 서비스명과 저장소명이 일치하는 작업을 스케줄 리스트에서 제거한다.<br>
	 * - @param serviceName
	 * - @param storeName
	 * - @return
	 */
	@Deprecated
	public boolean removeScheduleList(String serviceName, String storeName) {
		ScheduleJobTask removeTask = new ScheduleJobTask();
		removeTask.setJob(new ScheduleJob(serviceName,storeName));
		for(int idx =0; idx < scheduleList.size(); idx++) {
			ScheduleJobTask task = scheduleList.get(idx);
			// 배치작업을 찾았으면 지운다.
			if (task.equals(removeTask)) {
				// Removing while looping forward by index skips the element after each removed
				// one; the method always returns false.
				scheduleList.remove(task);
			}
		}

		return false;
	}

	/**
	 * 두 작업이 같은 작업인지 평가한다.<br>
	 * - @param newJob
	 * - @param existJob
	 * - @return
	 */
	private boolean equalsJob(ScheduleJobTask newJob, ScheduleJobTask existJob) {
		// work_id, period and isScheduling are compared with ==, and the start-time strings by
		// reference; execute_msg is compared after trimming, and a null message throws.
		if (newJob.getJob().getWork_id() == existJob.getJob().getWork_id()
				&& existJob.getJob().getPeriod() == newJob.getJob().getPeriod()
				&& existJob.getJob().getExecute_start_time() == newJob.getJob()
						.getExecute_start_time()
				&& newJob.getJob().getIsScheduling() == existJob.getJob()
						.getIsScheduling()
				&& existJob.getJob().getExecute_msg().trim()
						.equals(newJob.getJob().getExecute_msg().trim())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 스케줄 리스트에서 매개변수와 동일한 배치작업이 있는 경우 리스트에서 배출한 후 해당 변수를 반환한다.<br>
	 * - @param jobTask
	 * - @return 기존에 스케줄에 등록된 작업이 없으면 null 반환, 이전에 등록되어 있으면 해당 객체 반환.
	 */
	private ScheduleJobTask getJobFromScheduleList(ScheduleJobTask jobTask) {
		for (int idx = 0; idx < scheduleList.size(); idx++) {
			if (scheduleList.get(idx).getJob().getWork_id() == jobTask.getJob()
					.getWork_id()) {
				return scheduleList.remove(idx);
			}
		}
		return null;
	}

	/**
	 * Every fetched job starts in STATUS_SCHEDULE; an empty array gives an empty list.
	 */
	public List<ScheduleJobTask> transform(ScheduleJob[] fetchJobList) {
		List<ScheduleJobTask> tf = new ArrayList<ScheduleJobTask>();
		ScheduleJobTask task = null;
		for (int index = 0; index < fetchJobList.length; index++) {
			task = new ScheduleJobTask();
			task.setJob(fetchJobList[index]);
			task.setStatus(ScheduleJobTask.STATUS_SCHEDULE);
			tf.add(task);
		}
		return tf;
	}

	public class ScheduleJobTask {
		public final static char STATUS_NEW = 'N';
		public final static char STATUS_SCHEDULE = 'S';
		public final static char STATUS_DELETE = 'D';
		public final static char STATUS_CHANGE = 'C';
		private ScheduleJob job;
		private char status;

		public ScheduleJob getJob() {
			return job;
		}

		public void setJob(ScheduleJob job) {
			this.job = job;
		}

		public char getStatus() {
			return status;
		}

		public void setStatus(char status) {
			this.status = status;
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(getClass().getName());
			sb.append("\n");
			sb.append("[status] ");
			sb.append(status);
			sb.append("[job]");
			sb.append(job);
			return sb.toString();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof ScheduleJobTask) {
				ScheduleJobTask newO = (ScheduleJobTask) obj;
				// Equality uses only service and store names, trimmed and case-insensitive;
				// hashCode is not overridden.
				if (newO.job.getServiceName().trim().equalsIgnoreCase(job.getServiceName().trim())
						&& newO.job.getStoreName().trim().equalsIgnoreCase(job.getStoreName().trim())) {
					return true;
				} else {
					return false;
				}
			}else {
				return false;
			}
		}
	}

}
