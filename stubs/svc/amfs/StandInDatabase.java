/**
 * Stand-in for the maker's service modules (svc.amfs.*), which can't be had:
 * the SQL that they run over JDBC, on the DataSource that the portal hands
 * them (see portal.PortalHost).
 */
package svc.amfs;

import com.liferay.petra.function.UnsafeFunction;
import com.liferay.portal.kernel.dao.jdbc.DataAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import java.util.ArrayList;
import java.util.List;

public class StandInDatabase {

	public static <T> List<T> execute(
			String sql,
			UnsafeFunction<ResultSet, T, SQLException> rowUnsafeFunction,
			Object... parameters)
		throws SQLException {

		List<T> rows = new ArrayList<>();

		try (Connection connection = DataAccess.getConnection();
			PreparedStatement preparedStatement = connection.prepareStatement(
				sql)) {

			for (int i = 0; i < parameters.length; i++) {
				preparedStatement.setObject(i + 1, parameters[i]);
			}

			if (preparedStatement.execute()) {
				ResultSet resultSet = preparedStatement.getResultSet();

				while (resultSet.next()) {
					rows.add(rowUnsafeFunction.apply(resultSet));
				}
			}
		}

		return rows;
	}

}
