package com.quanora.aurora.util.deploymentintervals;

import com.quanora.aurora.entity.DeploymentIntervals;
import com.quanora.aurora.entity.Deployments;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A deployment's logging, sampling and connection intervals.
 * <p>
 * Units: amounts are milliseconds; {@code validStartTime}/{@code validEndTime} are milliseconds
 * since local midnight, with 86399000 (23:59:59) standing for the end of the day. An interval is
 * recognised by the name of its interval type, "logging", "sampling" or "connection" (ignoring
 * case), and only active intervals count, so the copies the configuration beans build in memory
 * work like stored rows.
 * <p>
 * The connection schedule is stored in pieces: day intervals ({@code nightMode} false or unset)
 * and night intervals ({@code nightMode} true). One interval cannot wrap past midnight, so a span
 * that crosses it is stored as two pieces, 0 to T and F to 86399000;
 * {@link #combineMultipleIntervals(List)} joins them again.
 */
public final class DeploymentIntervalsUtilities {

	/** The stored value that marks the end of the day (23:59:59). */
	public static final long END_OF_DAY = 86399000L;

	/** Length of a day in milliseconds. */
	private static final long DAY_MILLIS = 86400000L;

	private static final long HOUR_MILLIS = 3600000L;

	private static final String LOGGING = "logging";

	private static final String SAMPLING = "sampling";

	private static final String CONNECTION = "connection";

	private DeploymentIntervalsUtilities() {
	}

	/**
	 * The deployment's logging interval: the stored row itself (callers change its amount), the
	 * first active interval of type "logging".
	 *
	 * @param deployment the deployment
	 * @return the interval, or null when there is none
	 */
	public static DeploymentIntervals loggingInterval(Deployments deployment) {
		List<DeploymentIntervals> intervals = activeOfType(deployment, LOGGING);
		return intervals.isEmpty() ? null : intervals.get(0);
	}

	/**
	 * The deployment's sampling interval: the first active interval of type "sampling". An
	 * amount of 0 means sampling is off.
	 *
	 * @param deployment the deployment
	 * @return the interval, or null when there is none
	 */
	public static DeploymentIntervals samplingInterval(Deployments deployment) {
		List<DeploymentIntervals> intervals = activeOfType(deployment, SAMPLING);
		return intervals.isEmpty() ? null : intervals.get(0);
	}

	/**
	 * The day pieces of the connection schedule: the active "connection" intervals whose night
	 * mode is not set, in the deployment's collection order. All pieces share one amount.
	 *
	 * @param deployment the deployment
	 * @return a new list, empty when there are none
	 */
	public static List<DeploymentIntervals> connectionInterval(Deployments deployment) {
		List<DeploymentIntervals> day = new ArrayList<DeploymentIntervals>();
		for (DeploymentIntervals interval : activeOfType(deployment, CONNECTION)) {
			if (!isNight(interval)) {
				day.add(interval);
			}
		}
		return day;
	}

	/**
	 * The night pieces of the connection schedule: the active "connection" intervals with night
	 * mode set, in collection order.
	 *
	 * @param deployment the deployment
	 * @return a new list, empty when night mode is off
	 */
	public static List<DeploymentIntervals> nightInterval(Deployments deployment) {
		List<DeploymentIntervals> night = new ArrayList<DeploymentIntervals>();
		for (DeploymentIntervals interval : activeOfType(deployment, CONNECTION)) {
			if (isNight(interval)) {
				night.add(interval);
			}
		}
		return night;
	}

	/**
	 * Joins the pieces of one schedule (all day pieces, or all night pieces) into one new,
	 * unsaved interval with the pieces' amount (that of the first piece), interval type and
	 * night mode, and one start and end:
	 * <ul>
	 * <li>When the pieces run from midnight (a piece starting at 0) to the end of the day (a
	 * piece ending at 86399000) with a gap between them, they are one span across midnight: the
	 * start is that of the piece reaching the end of the day and the end that of the piece
	 * starting at midnight. Night 22:00-06:00, stored as 0-06:00 and 22:00-86399000, gives
	 * start 22:00, end 06:00.</li>
	 * <li>Otherwise the start is the earliest start and the end the latest end.</li>
	 * </ul>
	 * A missing start counts as 0 and a missing end as the end of the day.
	 *
	 * @param pieces the pieces, not empty
	 * @return the combined interval (never one of the pieces)
	 * @throws IllegalArgumentException when there are no pieces
	 */
	public static DeploymentIntervals combineMultipleIntervals(List<DeploymentIntervals> pieces) {
		if (pieces == null || pieces.isEmpty()) {
			throw new IllegalArgumentException("No intervals to combine");
		}
		List<DeploymentIntervals> sorted = new ArrayList<DeploymentIntervals>(pieces);
		Collections.sort(sorted, new Comparator<DeploymentIntervals>() {
			@Override
			public int compare(DeploymentIntervals i1, DeploymentIntervals i2) {
				return Long.compare(start(i1), start(i2));
			}
		});

		long start = start(sorted.get(0));
		long end = end(sorted.get(0));
		boolean gap = false;
		for (int i = 1; i < sorted.size(); i++) {
			if (start(sorted.get(i)) > end) {
				gap = true;
			}
			end = Math.max(end, end(sorted.get(i)));
		}

		if (gap && start == 0L && end >= END_OF_DAY) {
			// Across midnight: from the start of the last span that reaches the end of the day
			// to the end of the first span that starts at midnight.
			long morningEnd = end(sorted.get(0));
			for (int i = 1; i < sorted.size() && start(sorted.get(i)) <= morningEnd; i++) {
				morningEnd = Math.max(morningEnd, end(sorted.get(i)));
			}
			long eveningStart = start(sorted.get(sorted.size() - 1));
			for (int i = sorted.size() - 2; i >= 0 && end(sorted.get(i)) >= eveningStart; i--) {
				eveningStart = Math.min(eveningStart, start(sorted.get(i)));
			}
			start = eveningStart;
			end = morningEnd;
		}

		DeploymentIntervals first = pieces.get(0);
		DeploymentIntervals combined = new DeploymentIntervals();
		combined.setIntervalTypeId(first.getIntervalTypeId());
		combined.setNightMode(isNight(first));
		combined.setIsActive(true);
		combined.setAmount(first.getAmount());
		combined.setValidStartTime(start);
		combined.setValidEndTime(end);
		return combined;
	}

	/**
	 * The choices of the night From/To selects: one per hour of the day, in order, keyed by the
	 * hour's milliseconds since midnight (0, 3600000, ... 82800000) and labelled on a 12-hour
	 * clock ("12:00 AM", "1:00 AM", ... "11:00 PM"). The choices are the same for every
	 * deployment; times are the deployment's local times.
	 *
	 * @param deployment the deployment (not consulted)
	 * @return an insertion-ordered map
	 */
	public static Map<Integer, String> timeChoices(Deployments deployment) {
		SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Map<Integer, String> choices = new LinkedHashMap<Integer, String>();
		for (int hour = 0; hour < 24; hour++) {
			long millis = hour * HOUR_MILLIS;
			choices.put(Integer.valueOf((int) millis), format.format(new Date(millis)));
		}
		return choices;
	}

	/**
	 * How many connections a day the schedule makes. Each interval connects once per amount
	 * during its own span: the day interval over its span and the night interval, when there is
	 * one, over its span. A span runs from start to end, across midnight when the end is before
	 * the start; an end of 86399000 means midnight, so 0 to 86399000 is the whole day. Without
	 * night mode and a 15-minute amount that is 96. An interval with no amount (or 0) adds
	 * nothing.
	 *
	 * @param day the (combined) day interval
	 * @param night the (combined) night interval, or null when night mode is off
	 * @return a map whose key "total" holds the connections per day as a Double (not rounded)
	 */
	public static Map connectionsPerDay(DeploymentIntervals day, DeploymentIntervals night) {
		double total = connections(day) + connections(night);
		Map<String, Double> result = new HashMap<String, Double>();
		result.put("total", Double.valueOf(total));
		return result;
	}

	/** Connections the interval makes over its span in one day. */
	private static double connections(DeploymentIntervals interval) {
		if (interval == null || interval.getAmount() == null || interval.getAmount().longValue() <= 0L) {
			return 0.0;
		}
		return spanMillis(interval) / interval.getAmount().doubleValue();
	}

	/** Length of the interval's span in milliseconds, 0 for an empty span. */
	private static long spanMillis(DeploymentIntervals interval) {
		long start = start(interval);
		long end = end(interval);
		if (end >= END_OF_DAY) {
			end = DAY_MILLIS;
		}
		if (end >= start) {
			return end - start;
		}
		return DAY_MILLIS - start + end;
	}

	private static long start(DeploymentIntervals interval) {
		Long start = interval.getValidStartTime();
		return start == null ? 0L : start.longValue();
	}

	private static long end(DeploymentIntervals interval) {
		Long end = interval.getValidEndTime();
		return end == null ? END_OF_DAY : end.longValue();
	}

	private static boolean isNight(DeploymentIntervals interval) {
		return Boolean.TRUE.equals(interval.getNightMode());
	}

	private static List<DeploymentIntervals> activeOfType(Deployments deployment, String type) {
		List<DeploymentIntervals> intervals = new ArrayList<DeploymentIntervals>();
		if (deployment == null || deployment.getActiveDeploymentIntervalsCollection() == null) {
			return intervals;
		}
		for (DeploymentIntervals interval : deployment.getActiveDeploymentIntervalsCollection()) {
			if (interval.getIntervalTypeId() != null
					&& type.equalsIgnoreCase(interval.getIntervalTypeId().getIntervalType())) {
				intervals.add(interval);
			}
		}
		return intervals;
	}
}
