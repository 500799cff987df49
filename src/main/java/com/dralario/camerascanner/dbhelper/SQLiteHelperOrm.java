package com.dralario.camerascanner.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dralario.camerascanner.entity.CameraKeyword;
import com.dralario.camerascanner.entity.CameraMac;
import com.dralario.camerascanner.entity.CameraProtocol;
import com.dralario.camerascanner.entity.DeviceInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's database: one table for each entity that DbHelper stores.
 */
public class SQLiteHelperOrm extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "camerascanner.db";
	private static final int DATABASE_VERSION = 1;
	private static final Class<?>[] TABLES = {DeviceInfo.class, CameraKeyword.class, CameraMac.class, CameraProtocol.class};

	public SQLiteHelperOrm(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTableIfNotExists(connectionSource, table);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		onCreate(database, connectionSource);
	}
}
