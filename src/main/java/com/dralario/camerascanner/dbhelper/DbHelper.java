/*
 * Generic create, read, update and delete wrapper over ORMLite DAOs for entity type T. Every
 * method builds a fresh SQLiteHelperOrm from the stored context and gets the DAO for the entity
 * class, taken from the passed object or an explicit Class. It then runs one operation and closes
 * the helper in a finally block. SQLExceptions are printed and swallowed, so callers get -1,
 * false, an empty list or nothing at all instead of an exception.
 */
package com.dralario.camerascanner.dbhelper;

import android.content.ContentValues;
import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DbHelper<T> {
	/**
	 * The only state kept between calls. Each method creates and closes its own SQLiteHelperOrm
	 * from it.
	 */
	private Context context;

	public DbHelper(Context context) {
		this.context = context;
	}

	/**
	 * 向表中插入一条记录
	 *
	 * @param po
	 * @return 插入的行数
	 */
	public int create(T po) {
		// Returns the row count ORMLite reports for the insert, or -1 when the DAO lookup or the
		// insert throws.
		SQLiteHelperOrm smo = new SQLiteHelperOrm(context);
		try {
			Dao<T, Integer> dao = (Dao<T, Integer>) smo.getDao(po.getClass());
			return dao.create(po);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			smo.close();
		}
		return -1;
	}

	/**
	 * 通过字段查询数据是否存在
	 * 
	 * @param po
	 * @param valueMap
	 * @return
	 */
	public boolean exists(T po, Map<String, Object> valueMap) {
		SQLiteHelperOrm smo = new SQLiteHelperOrm(context);
		try {
			Dao<T, Integer> dao = (Dao<T, Integer>) smo.getDao(po.getClass());
			// Every entry in valueMap, keyed by column name, must match. One or more matching rows
			// makes the result true.
			List<T> list = dao.queryForFieldValues(valueMap);
			return (list.size() > 0);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			smo.close();
		}
		return false;
	}

	/**
	 * 如果记录不存在,则插入一条记录
	 *
	 * @param po
	 * @param valueMap
	 * @return
	 */
	public int createIfNotExists(T po, Map<String, Object> valueMap) {
		SQLiteHelperOrm smo = new SQLiteHelperOrm(context);
		try {
			Dao<T, Integer> dao = (Dao<T, Integer>) smo.getDao(po.getClass());
			List<T> list = dao.queryForFieldValues(valueMap);
			// -1 is returned both when a matching row already exists and when the query or insert
			// fails. Callers cannot tell these two cases apart from the value alone.
			if (list.size() >= 1) {
				return -1;
			}
			return dao.create(po);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			smo.close();
		}
		return -1;
	}

	/**
	 * 根据column的值查询记录
	 *
	 * @param cls
	 * @param column
	 * @param value
	 * @return
	 */
	public List<T> queryForEq(Class<T> cls, String column, Object value) {
		SQLiteHelperOrm smo = new SQLiteHelperOrm(context);
		try {
			Dao<T, Integer> dao = (Dao<T, Integer>) smo.getDao(cls);
			// Exact-match query on one column. On failure the caller gets a new empty list, never
			// null.
			List<T> list = dao.queryForEq(column, value);
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			smo.close();
		}
		return new ArrayList<T>();
	}

	/**
	 * 删除一条记录
	 * @param po
	 * @return 返回删除行的数量
	 */
	public int remove(T po) {
		SQLiteHelperOrm smo = new SQLiteHelperOrm(context);
		try {
			Dao<T, Integer> dao = (Dao<T, Integer>) smo.getDao(po.getClass());
			// Deletes the row matching the object's id field and returns the number of rows
			// deleted, which is 0 when no row matched.
			return dao.delete(po);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			smo.close();
		}
		return -1;
	}

    /**
     * 通过条件更新字段
     * @param cls
     * @param cv
     * @param field
     * @param value
     * @return
     */
	public int update(Class<T> cls, ContentValues cv, String field,
			Object value) {
		SQLiteHelperOrm smo = new SQLiteHelperOrm(context);
		try {
			Dao<T, Integer> dao = (Dao<T, Integer>) smo.getDao(cls);
			UpdateBuilder<T, Integer> ub = (UpdateBuilder<T, Integer>) dao
					.updateBuilder();
			// Updates every row whose field equals value, not just one. For example, field
			// "confirm" with value 0 writes the cv columns into all rows whose confirm is 0.
			ub.where().eq(field, value);
			// Each ContentValues key is used as a column name, and its value becomes that column's
			// new value.
			for (String key : cv.keySet()) {
				ub.updateColumnValue(key, cv.get(key));
			}
			return ub.update();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			smo.close();
		}
		return -1;
	}

    /**
     * 更新一条记录
     * @param po
     * @return
     */
    public int update(T po) {
        SQLiteHelperOrm smo = new SQLiteHelperOrm(context);
        try {
            Dao<T, Integer> dao = (Dao<T, Integer>) smo.getDao(po.getClass());
            // Rewrites all mapped fields of the row matching the object's id and returns the
            // number of rows changed.
            return dao.update(po);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            smo.close();
        }
        return -1;
    }

	/**
	 * 查询所有记录
	 * @param cls
	 * @return
	 */
	public List<T> queryForAll(Class<T> cls) {
		SQLiteHelperOrm smo = new SQLiteHelperOrm(context);
		try {
			Dao<T, Integer> dao = (Dao<T, Integer>) smo.getDao(cls);
			List<T> list = dao.queryForAll();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			smo.close();
		}
		return new ArrayList<T>();
	}

	/**
	 * 删除一条记录
	 * @param po
	 * @param tableName
	 * @return
	 */
    public int truncateTable(T po, String tableName){
        SQLiteHelperOrm smo = new SQLiteHelperOrm(context);
        try{
            // Removes only the row matching po's id, the same operation as remove. Returns the
            // deleted count, or -1 on failure.
            Dao<T, Integer> dao = (Dao<T, Integer>) smo.getDao(po.getClass());
            return dao.delete(po);
        }catch(SQLException e){
            e.printStackTrace();
        }finally{
            smo.close();
        }
        return -1;
    }

    /**
     * 删除一条记录
     * @param po
     * @param tableName
     * @return
     */
    public int get(T po, String tableName){
        SQLiteHelperOrm smo = new SQLiteHelperOrm(context);
        try{
            // Deletes po's row by id, as remove does, and returns the deleted count or -1. Nothing
            // is read back.
            Dao<T, Integer> dao = (Dao<T, Integer>) smo.getDao(po.getClass());
            return dao.delete(po);
        }catch(SQLException e){
            e.printStackTrace();
        }finally{
            smo.close();
        }
        return -1;
    }

	/**
	 * 按字段排序查询,最多返回limit条记录
	 * @param cls
	 * @param oderField
	 * @param ascending 是否升序
	 * @param limit
	 * @return
	 */
	public List<T> query(Class<T> cls, String oderField, boolean ascending,
			long limit) {
		SQLiteHelperOrm smo = new SQLiteHelperOrm(context);
		try {
			Dao<T, Integer> dao = (Dao<T, Integer>) smo.getDao(cls);
			QueryBuilder<T, Integer> qb = (QueryBuilder<T, Integer>) dao
					.queryBuilder();
			// Sorting and limit combine into one ORDER BY ... LIMIT query. For example,
			// ascending=false with limit 10 returns the ten rows with the largest oderField.
			qb.orderBy(oderField, ascending);
			qb.limit(limit);
			List<T> list = qb.query();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			smo.close();
		}
		return new ArrayList<T>();
	}

    /**
     * 查询columnName的值小于等于value的记录
     * @param cls
     * @param columnName
     * @param value
     * @return
     */
    public List<T> queryLessThan(Class<T> cls, String columnName, Object value) {
        Dao<T, Integer> dao = null;
        SQLiteHelperOrm smo = new SQLiteHelperOrm(context);
        try {
            dao = (Dao<T, Integer>) smo.getDao(cls);
            QueryBuilder qb=dao.queryBuilder();
            // le is inclusive, so rows equal to value are returned too. No ordering is applied.
            qb.where().le(columnName,value);
            List<T> list = qb.query();
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            smo.close();
        }
        return new ArrayList<T>();
    }

    /**
     * 查询columnName的值大于value的记录,并排序
     * @param cls
     * @param columnName
     * @param value
     * @param oderField
     * @param ascending 是否升序
     * @return
     */
    public List<T> queryGreaterThan(Class<T> cls, String columnName, Object value , String oderField, boolean ascending) {
        Dao<T, Integer> dao = null;
        SQLiteHelperOrm smo = new SQLiteHelperOrm(context);
        try {
            dao = (Dao<T, Integer>) smo.getDao(cls);
            QueryBuilder qb=dao.queryBuilder();
            // gt is strict, so rows equal to value are left out. The matches are then sorted on
            // oderField.
            qb.where().gt(columnName,value);
            qb.orderBy(oderField, ascending);
            List<T> list = qb.query();
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            smo.close();
        }
        return new ArrayList<T>();
    }

	/**
	 * 清空表
	 * @param cls
	 * @param tableName
	 */
	public void deleteAll(Class<T> cls, String tableName) {
		SQLiteHelperOrm smo = new SQLiteHelperOrm(context);
		try {
			Dao<T, Integer> dao = (Dao<T, Integer>) smo.getDao(cls);
			// Removes every row of the named table. tableName is placed into the SQL text as
			// given.
			dao.executeRaw("delete from "+tableName); 

			// Runs after the delete and resets this table's row in SQLite's AUTOINCREMENT counter
			// table, so newly generated ids start again at 1. If the delete throws, this statement
			// is skipped.
			dao.executeRaw("update sqlite_sequence SET seq = 0 where name = ?", tableName); 
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			smo.close();
		}
	}
}
