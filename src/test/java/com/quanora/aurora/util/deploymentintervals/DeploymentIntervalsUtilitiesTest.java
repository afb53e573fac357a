/*
 * Checks how DeploymentIntervalsUtilities picks a deployment's intervals by type, active flag and
 * night mode, merges intervals stored as pieces of one day into a single span, counts connections
 * per day and lists the hours of the day. Times are milliseconds from midnight. A span that
 * crosses midnight is stored as two pieces, and combineMultipleIntervals turns them back into one
 * span whose start is later than its end. connectionsPerDay reports its count in a map under the
 * key "total".
 */
package com.quanora.aurora.util.deploymentintervals;

import static com.quanora.aurora.util.TestEntities.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quanora.aurora.entity.DeploymentIntervals;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.IntervalTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DeploymentIntervalsUtilitiesTest {

	private static final long HOUR = 3600000L;

	/**
	 * 86399000 ms is 23:59:59, one second short of 24 hours, used as the end of the last piece of
	 * a day.
	 */
	private static final long END_OF_DAY = 86399000L;

	/**
	 * Start and end may be null, as for the logging and inactive intervals that have no time
	 * window.
	 */
	static DeploymentIntervals interval(String type, long amount, Long start, Long end, boolean night, boolean active) {
		DeploymentIntervals interval = new DeploymentIntervals();
		interval.setIntervalTypeId(set(new IntervalTypes(), "intervalType", type));
		interval.setAmount(amount);
		interval.setValidStartTime(start);
		interval.setValidEndTime(end);
		interval.setNightMode(night);
		interval.setIsActive(active);
		return interval;
	}

	static Deployments deployment(DeploymentIntervals... intervals) {
		Deployments deployment = new Deployments();
		deployment.setDeploymentIntervalsCollection(new ArrayList<DeploymentIntervals>(Arrays.asList(intervals)));
		return deployment;
	}

	/**
	 * The map is raw, so the count is cast out of its "total" entry.
	 */
	private static double total(Map connections) {
		return ((Double) connections.get("total")).doubleValue();
	}

	@Test
	public void withoutNightModeOneIntervalCoversTheDay() {
		DeploymentIntervals day = interval("connection", 15 * 60000L, 0L, END_OF_DAY, false, true);

		// 24 hours at one connection per 15 minutes is 96 connections when no night interval is
		// given.
		assertEquals(96.0, total(DeploymentIntervalsUtilities.connectionsPerDay(day, null)), 1e-9);
	}

	@Test
	public void nightModeConnectsAtTheNightIntervalDuringTheNight() {
		// night 22:00-06:00 every hour, stored as 0-06:00 and 22:00-end of day; day every 15 minutes
		Deployments deployment = deployment(
				interval("connection", 15 * 60000L, 6 * HOUR, 22 * HOUR, false, true),
				interval("connection", HOUR, 0L, 6 * HOUR, true, true),
				interval("connection", HOUR, 22 * HOUR, END_OF_DAY, true, true));

		DeploymentIntervals day = DeploymentIntervalsUtilities.combineMultipleIntervals(
				DeploymentIntervalsUtilities.connectionInterval(deployment));
		DeploymentIntervals night = DeploymentIntervalsUtilities.combineMultipleIntervals(
				DeploymentIntervalsUtilities.nightInterval(deployment));

		// The pieces 0-06:00 and 22:00-end of day merge into one night span starting at 22:00 and
		// ending at 06:00.
		assertEquals(Long.valueOf(22 * HOUR), night.getValidStartTime());
		assertEquals(Long.valueOf(6 * HOUR), night.getValidEndTime());
		// Day 06:00-22:00 is 16 hours at 4 per hour = 64; night 22:00-06:00 is 8 hours at 1 per
		// hour = 8.
		assertEquals(64.0 + 8.0, total(DeploymentIntervalsUtilities.connectionsPerDay(day, night)), 1e-9);
	}

	@Test
	public void dayPiecesAroundAMidDayNightCombineAcrossMidnight() {
		// night 01:00-05:00: day is stored as 05:00-end of day and 0-01:00
		List<DeploymentIntervals> day = Arrays.asList(
				interval("connection", HOUR, 5 * HOUR, END_OF_DAY, false, true),
				interval("connection", HOUR, 0L, HOUR, false, true));

		DeploymentIntervals combined = DeploymentIntervalsUtilities.combineMultipleIntervals(day);

		// A start later than the end marks a span that wraps midnight: 05:00 through midnight to
		// 01:00.
		assertEquals(Long.valueOf(5 * HOUR), combined.getValidStartTime());
		assertEquals(Long.valueOf(HOUR), combined.getValidEndTime());
		assertEquals(Long.valueOf(HOUR), combined.getAmount());
		// 05:00 to 01:00 the next day is 20 hours, at one connection an hour = 20.
		assertEquals(20.0, total(DeploymentIntervalsUtilities.connectionsPerDay(combined, null)), 1e-9);
	}

	@Test
	public void nightEndingAtMidnightKeepsItsFromHour() {
		// To = 0: the early piece 0-0 has no length
		List<DeploymentIntervals> night = Arrays.asList(
				interval("connection", HOUR, 0L, 0L, true, true),
				interval("connection", HOUR, 22 * HOUR, END_OF_DAY, true, true));

		DeploymentIntervals combined = DeploymentIntervalsUtilities.combineMultipleIntervals(night);

		// The empty 0-0 piece must not pull the start away from 22:00.
		assertEquals(Long.valueOf(22 * HOUR), combined.getValidStartTime());
		// 22:00 to midnight is 2 hours at one connection an hour = 2.
		assertEquals(2.0, total(DeploymentIntervalsUtilities.connectionsPerDay(null, combined)), 1e-9);
	}

	@Test
	public void onlyActiveIntervalsOfTheirTypeCount() {
		DeploymentIntervals logging = interval("logging", 600000L, null, null, false, true);
		DeploymentIntervals day = interval("connection", HOUR, 0L, END_OF_DAY, false, true);
		// Two inactive connection intervals, one of them in night mode, and a logging interval
		// surround the one active day interval.
		Deployments deployment = deployment(
				interval("connection", 1000L, null, null, false, false),
				day,
				interval("connection", 1000L, null, null, true, false),
				logging);

		// The inactive rows are dropped, so only day remains; the night list is empty because its
		// only row is inactive, and with no sampling interval the lookup gives null.
		assertEquals(Arrays.asList(day), DeploymentIntervalsUtilities.connectionInterval(deployment));
		assertTrue(DeploymentIntervalsUtilities.nightInterval(deployment).isEmpty());
		assertSame(logging, DeploymentIntervalsUtilities.loggingInterval(deployment));
		assertNull(DeploymentIntervalsUtilities.samplingInterval(deployment));
	}

	@Test
	public void timeChoicesAreTheHoursOfTheDayInOrder() {
		// The keys are each hour's start in milliseconds, in ascending order, labelled on a
		// 12-hour clock.
		Map<Integer, String> choices = DeploymentIntervalsUtilities.timeChoices(new Deployments());

		assertEquals(24, choices.size());
		List<Integer> keys = new ArrayList<Integer>(choices.keySet());
		assertEquals(Integer.valueOf(0), keys.get(0));
		assertEquals(Integer.valueOf(23 * 3600000), keys.get(23));
		assertEquals("12:00 AM", choices.get(0));
		// 13 hours after midnight is 13:00, shown as 1:00 PM.
		assertEquals("1:00 PM", choices.get(13 * 3600000));
	}
}
