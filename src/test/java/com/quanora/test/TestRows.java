package com.quanora.test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.Deque;

import com.quanora.aurora.entity.manager.StatusTypesFacade;
import com.quanora.hobolink.data.SosDbHelper;

/**
 * Rows a facade test puts into the database with plain JDBC (the entities have no setters for
 * most columns), removed again by {@link #close()}, newest first.
 */
public class TestRows implements AutoCloseable {

	private final Connection connection;

	/** Deletes to run on close, the last added first. */
	private final Deque<Object[]> deletes = new ArrayDeque<Object[]>();

	public TestRows() throws Exception {
		// builds the schema and the reference rows before the first insert
		new StatusTypesFacade().findLoggingStatusType();
		connection = SosDbHelper.getDbConnection();
	}

	/**
	 * Inserts a row and schedules its delete.
	 *
	 * @param table the table
	 * @param columns the columns, comma-separated
	 * @param values their values
	 * @return the new row's id
	 */
	public int insert(String table, String columns, Object... values) throws Exception {
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			marks.append(i == 0 ? "?" : ", ?");
		}
		String sql = "insert into " + table + " (" + columns + ") values (" + marks + ")";
		try (PreparedStatement insert = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			bind(insert, values);
			insert.executeUpdate();
			try (ResultSet keys = insert.getGeneratedKeys()) {
				keys.next();
				int id = keys.getInt(1);
				deleteOnClose("delete from " + table + " where id = ?", id);
				return id;
			}
		}
	}

	/** Schedules a delete of rows the code under test created. */
	public void deleteOnClose(String sql, Object... params) {
		Object[] delete = new Object[params.length + 1];
		delete[0] = sql;
		System.arraycopy(params, 0, delete, 1, params.length);
		deletes.push(delete);
	}

	/** @return the int in the first column of the first row */
	public int queryInt(String sql, Object... params) throws Exception {
		try (PreparedStatement query = connection.prepareStatement(sql)) {
			bind(query, params);
			try (ResultSet rs = query.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	/** Changes rows that the test inserted. */
	public void update(String sql, Object... params) throws Exception {
		try (PreparedStatement update = connection.prepareStatement(sql)) {
			bind(update, params);
			update.executeUpdate();
		}
	}

	private static void bind(PreparedStatement statement, Object... params) throws Exception {
		for (int i = 0; i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
	}

	@Override
	public void close() throws Exception {
		try {
			while (!deletes.isEmpty()) {
				Object[] delete = deletes.pop();
				try (PreparedStatement statement = connection.prepareStatement((String) delete[0])) {
					for (int i = 1; i < delete.length; i++) {
						statement.setObject(i, delete[i]);
					}
					statement.executeUpdate();
				}
			}
		} finally {
			connection.close();
		}
	}
}
