package com.brinofen.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the transaction platform's database access, over one JDBC connection.
 */
public class HiDataBaseUtil {

	private static final Logger LOG = Logger.getLogger(HiDataBaseUtil.class.getName());

	private final Connection connection;

	public HiDataBaseUtil(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Binds the values in order as parameters and runs the statement: its row count, or -1 when it
	 * fails, since the components report a failed write by a message code only.
	 */
	public int execUpdateBind(String sql, String[] values) {
		try (PreparedStatement stmt = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				stmt.setString(i + 1, values[i]);
			}
			return stmt.executeUpdate();
		} catch (SQLException e) {
			LOG.log(Level.WARNING, "Execute SQL failed:[" + sql + "]", e);
			return -1;
		}
	}
}
