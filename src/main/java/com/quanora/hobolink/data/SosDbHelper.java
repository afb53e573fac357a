package com.quanora.hobolink.data;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import com.quanora.hobolink.util.PropertiesHelper;

/**
 * Plain JDBC connections to the platform's database, for the SQL the entities do not cover (the
 * graphs' {@code observation_agg} queries). The database is the one the facades use: System
 * properties {@code db.url}, {@code db.user}, {@code db.password} from {@code /pl.properties}.
 */
public class SosDbHelper {

	private static final String DRIVER = "com.mysql.cj.jdbc.Driver";

	private SosDbHelper() {
	}

	/**
	 * Opens a new connection; the caller closes it.
	 *
	 * @return the connection
	 * @throws SQLException when the database cannot be reached
	 * @throws ClassNotFoundException when the MySQL driver is missing
	 */
	public static Connection getDbConnection() throws SQLException, ClassNotFoundException {
		PropertiesHelper.getInstance("/pl.properties");
		// registers the driver with DriverManager from this class loader (the webapp's)
		Class.forName(DRIVER);
		return DriverManager.getConnection(System.getProperty("db.url"), System.getProperty("db.user"),
				System.getProperty("db.password", ""));
	}
}
