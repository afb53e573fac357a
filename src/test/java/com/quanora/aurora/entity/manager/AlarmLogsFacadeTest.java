/*
 * Checks against a live database that AlarmLogsFacade.findLastFiveByDeployment returns only the
 * given deployment's alarm logs, newest first and capped at five. Each test gets a fresh TestRows
 * in setUp, inserts its rows through it, and closes it in tearDown, so the rows belong to that one
 * test.
 */
package com.quanora.aurora.entity.manager;

import com.quanora.test.TestRows;
import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.quanora.aurora.entity.AlarmLogs;

/**
 * AlarmLogsFacade against the database.
 */
public class AlarmLogsFacadeTest {

	private TestRows rows;

	@Before
	public void setUp() throws Exception {
		rows = new TestRows();
	}

	@After
	public void tearDown() throws Exception {
		rows.close();
	}

	@Test
	public void findLastFiveByDeploymentGivesTheNewestFiveOfThatDeployment() throws Exception {
		int deployment = rows.insert("deployments", "description", "alarm logs test");
		int other = rows.insert("deployments", "description", "other deployment");
		// Base instant in epoch milliseconds; each log sits at start plus its minute number times
		// 60000, so minute 7 is the latest of the seven.
		long start = 1700000000000L;
		// inserted out of time order, so the order must come from alarmAt
		for (int minute : new int[] { 3, 7, 1, 6, 2, 5, 4 }) {
			rows.insert("alarm_logs", "deploymentId, alarmAt, alarmReason", deployment,
					new Timestamp(start + minute * 60000L), "minute " + minute);
		}
		// One hour after start, later than every log of the first deployment, so it would head the
		// list if the query did not filter by deployment.
		rows.insert("alarm_logs", "deploymentId, alarmAt, alarmReason", other, new Timestamp(start + 3600000L), "other");

		List<String> reasons = new ArrayList<String>();
		for (AlarmLogs log : new AlarmLogsFacade().findLastFiveByDeployment(deployment)) {
			reasons.add(log.getAlarmReason());
		}

		// Of minutes 1 to 7, the five newest in descending order are 7 down to 3; minutes 2 and 1
		// drop out.
		assertEquals(Arrays.asList("minute 7", "minute 6", "minute 5", "minute 4", "minute 3"), reasons);
	}
}
