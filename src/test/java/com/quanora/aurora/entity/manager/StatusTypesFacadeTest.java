package com.quanora.aurora.entity.manager;

import com.quanora.test.TestRows;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The status types come from the reference rows of sql/reference.sql.
 */
public class StatusTypesFacadeTest {

	@Test
	public void loggingAndStoppedAreFoundByDescription() {
		StatusTypesFacade facade = new StatusTypesFacade();
		assertEquals("logging", facade.findLoggingStatusType().getDescription());
		assertEquals("stopped", facade.findStoppedStatusType().getDescription());
	}
}
