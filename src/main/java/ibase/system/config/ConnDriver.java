package ibase.system.config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Connections to the one configured database, whatever the name (Driver or a user's transDB).
 * Setting: system property ibase.db.url; by default an H2 file under target/ that makes its tables from schema.sql
 * and that a second process (such as H2's Shell) may open while the services run.
 */
public class ConnDriver {

	/**
	 * AUTO_SERVER lets a second process open the file. INIT runs schema.sql on every connection,
	 * so the script must run again cleanly over existing tables.
	 */
	private static final String DEFAULT_URL = "jdbc:h2:./target/ibase;AUTO_SERVER=TRUE;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";

	public Connection getConnectDB(String name) throws SQLException {
		// name does not choose the database; every name reaches the same URL.
		return DriverManager.getConnection(System.getProperty("ibase.db.url", DEFAULT_URL), "sa", "");
	}

	/** The rows of a query, each a JSONObject keyed by column label; NULL columns are left out. */
	public static JSONArray query(Connection conn, String sql, Object... params) throws SQLException {
		JSONArray rows = new JSONArray();
		try (PreparedStatement stmt = prepare(conn.prepareStatement(sql), params); ResultSet rs = stmt.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				JSONObject row = new JSONObject();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					// getColumnLabel keeps aliases such as "proc_mtd". A NULL value adds no key,
					// because put with null removes the key.
					row.put(meta.getColumnLabel(i), rs.getObject(i));
				}
				rows.put(row);
			}
		}
		return rows;
	}

	/** Runs an INSERT, UPDATE, DELETE or MERGE and returns the rows written. */
	public static int update(Connection conn, String sql, Object... params) throws SQLException {
		try (PreparedStatement stmt = prepare(conn.prepareStatement(sql), params)) {
			return stmt.executeUpdate();
		}
	}

	/** Runs an INSERT and returns the key that the database generated for the new row. */
	public static String insert(Connection conn, String sql, Object... params) throws SQLException {
		try (PreparedStatement stmt = prepare(conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS), params)) {
			stmt.executeUpdate();
			try (ResultSet keys = stmt.getGeneratedKeys()) {
				// Only the first column of the first generated key is returned, as text.
				keys.next();
				return keys.getString(1);
			}
		}
	}

	/** Inserts, or updates the row with the same key columns; each column's value is the text of data's key of that name. */
	public static int merge(Connection conn, String table, String keyCols, JSONObject data, String... cols) throws SQLException {
		Object[] values = new Object[cols.length];
		for (int i = 0; i < cols.length; i++) {
			Object value = data.opt(cols[i]);
			// Every name in cols must be a key of data. JSONObject.NULL is written as SQL NULL;
			// other values are sent as text, so 2.5 is sent as "2.5".
			values[i] = JSONObject.NULL.equals(value) ? null : value.toString();
		}
		String marks = String.join(",", Collections.nCopies(cols.length, "?"));
		// Table and column names go into the statement text and only the values are bound, e.g.
		// MERGE INTO ITEM_UOM (ITEM_CODE,UNIT_FROM,UNIT_TO,CONV_FACT) KEY (ITEM_CODE, UNIT_FROM,
		// UNIT_TO) VALUES (?,?,?,?).
		return update(conn, "MERGE INTO " + table + " (" + String.join(",", cols) + ") KEY (" + keyCols + ") VALUES (" + marks + ")", values);
	}

	private static PreparedStatement prepare(PreparedStatement stmt, Object... params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			// JDBC parameters are numbered from 1, hence i + 1.
			stmt.setObject(i + 1, params[i]);
		}
		return stmt;
	}
}
