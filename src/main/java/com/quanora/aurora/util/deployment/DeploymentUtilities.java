package com.quanora.aurora.util.deployment;

import com.quanora.aurora.entity.DeploymentIntervals;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.util.deploymentintervals.DeploymentIntervalsUtilities;
import com.quanora.util.date.DateUtilities;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A deployment's name, status and connection schedule as the pages show them.
 */
public final class DeploymentUtilities {

	private static final long DAY_MILLIS = 86400000L;

	private static final long MINUTE_MILLIS = 60000L;

	private static final long HOUR_MILLIS = 3600000L;

	/**
	 * The statuses a deployment's {@code currentStatus} text names. A text names a constant when
	 * it equals the constant's name ignoring case, with blanks or hyphens for the underscores
	 * ("logging", "Awaiting first call"). The pages show a status through the bundle key
	 * {@code status.<NAME>}.
	 */
	public enum CurrentStatus {
		/** The device is logging. */
		LOGGING(false),
		/** The device has stopped logging. */
		STOPPED(false),
		/** The device is connected to the service right now. */
		CONNECTED(false),
		/** The device has not connected since it was deployed. */
		AWAITING_FIRST_CALL(false),
		/** The device reported an error. */
		ERROR(true);

		private final boolean error;

		CurrentStatus(boolean error) {
			this.error = error;
		}

		/** Whether the status is an error status. */
		public boolean isError() {
			return error;
		}

		/**
		 * The status a text names.
		 *
		 * @param text a deployment's current status text
		 * @return the status, or null for null or a text that names none
		 */
		public static CurrentStatus findText(String text) {
			if (text == null) {
				return null;
			}
			String name = text.trim().toUpperCase(Locale.US).replace(' ', '_').replace('-', '_');
			for (CurrentStatus status : values()) {
				if (status.name().equals(name)) {
					return status;
				}
			}
			return null;
		}
	}

	private DeploymentUtilities() {
	}

	/**
	 * The deployment's display name: its description (nickname), or, when that is blank, its
	 * device's serial number.
	 *
	 * @param deployment the deployment
	 * @return the name, "" when neither is known
	 */
	public static String description(Deployments deployment) {
		if (deployment == null) {
			return "";
		}
		String description = deployment.getDescription();
		if (description != null && !description.trim().isEmpty()) {
			return description.trim();
		}
		if (deployment.getDeviceId() != null && deployment.getDeviceId().getSerialNumber() != null) {
			return deployment.getDeviceId().getSerialNumber();
		}
		return "";
	}

	/** Whether the deployment's current status is an error status ({@link CurrentStatus#ERROR}). */
	public static boolean isError(Deployments deployment) {
		CurrentStatus status = CurrentStatus.findText(deployment.getCurrentStatus());
		return status != null && status.isError();
	}

	/** Whether the deployment's current status is {@link CurrentStatus#CONNECTED}. */
	public static boolean isCurrentlyConnected(Deployments deployment) {
		return CurrentStatus.findText(deployment.getCurrentStatus()) == CurrentStatus.CONNECTED;
	}

	/** Whether the deployment's current status is {@link CurrentStatus#AWAITING_FIRST_CALL}. */
	public static boolean isAwaitingFirstCall(Deployments deployment) {
		return CurrentStatus.findText(deployment.getCurrentStatus()) == CurrentStatus.AWAITING_FIRST_CALL;
	}

	/**
	 * When the device is next due to connect, as the {@link DateUtilities#shortDate short date}
	 * in the deployment's time zone followed by how far off that is, e.g.
	 * "03/05/25 14:30:00 (in 12 minutes)".
	 * <p>
	 * The device connects on its schedule's clock: every connection interval counted from the
	 * start of the span the interval covers (midnight for a whole-day schedule), the night
	 * interval within the night span and the day interval within the rest of the day; when the
	 * next count would pass the end of its span, the next connection is at that end, where the
	 * other span begins.
	 *
	 * @param deployment the deployment
	 * @return the text, or "" when the deployment has no connection schedule
	 */
	public static String upcomingConnectionWithPretty(Deployments deployment) {
		List<DeploymentIntervals> day = DeploymentIntervalsUtilities.connectionInterval(deployment);
		List<DeploymentIntervals> night = DeploymentIntervalsUtilities.nightInterval(deployment);
		if (day.isEmpty()) {
			return "";
		}
		DeploymentIntervals dayInterval = DeploymentIntervalsUtilities.combineMultipleIntervals(day);
		DeploymentIntervals nightInterval = night.isEmpty() ? null
				: DeploymentIntervalsUtilities.combineMultipleIntervals(night);

		TimeZone zone = deployment.getTimeZone() == null ? TimeZone.getDefault()
				: TimeZone.getTimeZone(deployment.getTimeZone());
		Calendar now = Calendar.getInstance(zone);
		Calendar midnight = (Calendar) now.clone();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		long timeOfDay = now.getTimeInMillis() - midnight.getTimeInMillis();

		Long delay = null;
		if (nightInterval != null && contains(nightInterval, timeOfDay)) {
			delay = delayInSpan(nightInterval, timeOfDay);
		}
		if (delay == null) {
			delay = delayInSpan(dayInterval, timeOfDay);
		}
		if (delay == null) {
			return "";
		}
		Calendar next = Calendar.getInstance(zone);
		next.setTimeInMillis(now.getTimeInMillis() + delay.longValue());
		return DateUtilities.shortDate(next) + " (" + pretty(delay.longValue()) + ")";
	}

	/** Whether the time of day falls in the interval's span. */
	private static boolean contains(DeploymentIntervals interval, long timeOfDay) {
		long start = start(interval);
		long length = spanLength(interval);
		return (timeOfDay - start + DAY_MILLIS) % DAY_MILLIS < length;
	}

	/** Milliseconds from the time of day to the interval's next connection; null without an amount. */
	private static Long delayInSpan(DeploymentIntervals interval, long timeOfDay) {
		if (interval.getAmount() == null || interval.getAmount().longValue() <= 0L) {
			return null;
		}
		long amount = interval.getAmount().longValue();
		long length = spanLength(interval);
		if (length <= 0L) {
			return null;
		}
		long offset = (timeOfDay - start(interval) + DAY_MILLIS) % DAY_MILLIS;
		long nextOffset = (offset / amount + 1) * amount;
		if (length < DAY_MILLIS && nextOffset >= length) {
			nextOffset = length;
		}
		return Long.valueOf(nextOffset - offset);
	}

	private static long start(DeploymentIntervals interval) {
		return interval.getValidStartTime() == null ? 0L : interval.getValidStartTime().longValue();
	}

	/**
	 * The span's length, across midnight when the end is before the start; an end of 86399000
	 * (or none) is midnight, so 0 to 86399000 is the whole day.
	 */
	private static long spanLength(DeploymentIntervals interval) {
		long start = start(interval);
		long end = interval.getValidEndTime() == null ? DeploymentIntervalsUtilities.END_OF_DAY
				: interval.getValidEndTime().longValue();
		if (end >= DeploymentIntervalsUtilities.END_OF_DAY) {
			end = DAY_MILLIS;
		}
		return end >= start ? end - start : DAY_MILLIS - start + end;
	}

	/** "in 12 minutes", "in 2 hours 5 minutes", "in 3 days", "in less than a minute". */
	private static String pretty(long millis) {
		if (millis < MINUTE_MILLIS) {
			return "in less than a minute";
		}
		if (millis < HOUR_MILLIS) {
			return "in " + plural(millis / MINUTE_MILLIS, "minute");
		}
		if (millis < DAY_MILLIS) {
			long hours = millis / HOUR_MILLIS;
			long minutes = (millis % HOUR_MILLIS) / MINUTE_MILLIS;
			return "in " + plural(hours, "hour") + (minutes > 0 ? " " + plural(minutes, "minute") : "");
		}
		return "in " + plural(millis / DAY_MILLIS, "day");
	}

	private static String plural(long count, String unit) {
		return count + " " + unit + (count == 1 ? "" : "s");
	}
}
