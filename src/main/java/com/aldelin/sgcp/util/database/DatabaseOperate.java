/*
 * Reads and writes the local organization tree, named dictionaries and JSON issue drafts through
 * one writable connection opened in the constructor. An organization row is identified by its
 * (orgId, orgParentId) pair, and judgerRepeat checks that pair before each insert.
 * getOrgsByParentId returns one level of the tree together with the parent row itself. A
 * dictionary is replaced as a whole: rows with its name are deleted, then the new list is
 * inserted. judgerRepeat, judgerRepeatDict and addIssueDraft leave the connection open, so they
 * can run inside other calls or before one.
 */
package com.aldelin.sgcp.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.Debug;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Wraps the tables of aldelinDB. Most public methods end with Close(), which closes the one
 * connection, so an instance serves one such call; the next call needs a new instance.
 */
public class DatabaseOperate {

	/**
	 * Helper that owns the "aldelinDB" file and builds its tables on first open.
	 */
	private Database mDatabase;
	/**
	 * The single connection every method uses; it stays unusable once Close() has run.
	 */
	private SQLiteDatabase mSQLiteDB;

	public DatabaseOperate(Context context) {
		mDatabase = new Database(context, "aldelinDB", null, CommonConstant.ALDELIN_DATABASE_VERSION);
		mSQLiteDB = mDatabase.getWritableDatabase();
	}

	/**
	 * Connection first, then the helper; any later call on this instance would use a closed
	 * connection.
	 */
	public void Close() {
		mSQLiteDB.close();
		mDatabase.close();
	}

	// 添加组织机构数据
	public synchronized void addCommodityData(List<Organization> listChild, Organization organization) {
		for (Organization data : listChild) {
			// 判断orgId与上级的关系是否重复
			String id = judgerRepeat(data, organization);
			if (id == null || id.equals("")) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("orgName", data.getOrgName());
				contentValues.put("orgId", data.getId());
				contentValues.put("orgInternalCode", data.getOrgInternalCode());
				contentValues.put("initial", data.getInitial());
				// Level and type are stored as their internal ids; getOrgsByParentId later keeps
				// only rows whose type is 0.
				contentValues.put("orgLevel", data.getOrgLevel().getInternalId());
				contentValues.put("orgType", data.getOrgType().getInternalId());
				if (organization != null) {
					contentValues.put("orgParentId", organization.getId());
				} else {
					// A row with an empty parent can't be listed by getOrgsByParentId, which
					// returns an empty result for an empty parent id.
					contentValues.put("orgParentId", "");
				}
				mSQLiteDB.insert("orgDatabase", "_id", contentValues);
			}
		}
		Close();
	}

	/**
	 * Stores a single organization as a root, under the parent id -1.
	 */
	public synchronized void addCommodityData(Organization organization) {
		// 判断orgId是否重复
		Organization root = new Organization();
		// The id "-1" matches the orgParentId written below, so a second call for the same orgId
		// finds the stored row and inserts nothing.
		root.setId("-1");
		String id = judgerRepeat(organization, root);
		if (id == null || id.equals("")) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("orgName", organization.getOrgName());
			contentValues.put("orgId", organization.getId());
			contentValues.put("orgInternalCode", organization.getOrgInternalCode());
			contentValues.put("initial", organization.getInitial());
			// Level and type are optional here; if missing, their columns are left out of the
			// insert and stay NULL.
			if (organization.getOrgLevel() != null) {
				contentValues.put("orgLevel", organization.getOrgLevel().getInternalId());
			}
			if (organization.getOrgType() != null) {
				contentValues.put("orgType", organization.getOrgType().getInternalId());
			}
			contentValues.put("orgParentId", -1);
			mSQLiteDB.insert("orgDatabase", "_id", contentValues);
		}
		Close();
	}

	// 添加或更新字典数据库
	public synchronized void addDictionary(List<PropertyDict> list, String name) {

		// 判断字典数据库里是否存在该字典
		if (judgerRepeatDict(name)) {
			// 在数据库删除该字典
			mSQLiteDB.delete("dictionaryDatabase", " dictionaryName = ? ", new String[] { name });
		}
		// An empty list leaves the dictionary with no rows at all, because any earlier rows for
		// this name were already deleted.
		for (PropertyDict data : list) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("displayName", data.getDisplayName());
			contentValues.put("id", data.getId());
			contentValues.put("displaySeq", data.getDisplaySeq());
			contentValues.put("dictionaryName", name);
			contentValues.put("internalId", data.getInternalId());
			contentValues.put("typeId", data.getTypeId());
			mSQLiteDB.insert("dictionaryDatabase", "_id", contentValues);
		}
		Close();
	}

	/**
	 * 从数据库获取相应字典
	 * 
	 * @param name
	 *            字典名
	 * @return list集合
	 */
	public synchronized List<PropertyDict> getDictionary(String name) {
		List<PropertyDict> types = new ArrayList<PropertyDict>();
		// Only displayName and id are read by position; the other fields are read by column name.
		Cursor cursor = mSQLiteDB.query("dictionaryDatabase", null, " dictionaryName = ? ",
				new String[] { name }, null, null, null);
		while (cursor.moveToNext()) {
			PropertyDict propertyDict = new PropertyDict();
			propertyDict.setDisplayName(cursor.getString(1));
			propertyDict.setId(cursor.getString(2));
			propertyDict.setDisplaySeq(cursor.getInt(cursor.getColumnIndex("displaySeq")));
			propertyDict.setInternalId(cursor.getInt(cursor.getColumnIndex("internalId")));
			propertyDict
					.setTypeId(cursor.getString(cursor.getColumnIndex("typeId")));
			types.add(propertyDict);
		}
		cursor.close();
		Close();
		return types;
	}

	/**
	 * 查询数据库中是否有该字典
	 * 
	 * @param name
	 *            字典名字
	 * @return true_表示有该字典
	 */
	public synchronized boolean judgerRepeatDict(String name) {
		// The connection stays open so that addDictionary can go on to delete and insert.
		Cursor cursor = mSQLiteDB.query("dictionaryDatabase", null, " dictionaryName = ? ",
				new String[] { name }, null, null, null);
		if (cursor.moveToNext()) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}

	/**
	 * The first argument is optional and the second is required. Example: data id 12 and data2 id
	 * 5 give "orgId = ? AND orgParentId = ?" with {"12","5"}, and the _id of the first match comes
	 * back as text. A null data2 gives "" without querying.
	 */
	public synchronized String judgerRepeat(Organization data, Organization data2) {
		if (data2 == null) {
			return "";
		}
		String judger = "";
		// 判断组织id是否重复
		if (data != null) {
			judger = "orgId = ? AND";
		}
		// The leading space here keeps "AND" apart from the column name.
		judger += " orgParentId = ?";
		Cursor cursor = mSQLiteDB.query("orgDatabase", null, judger,
				data == null ? new String[] { "" + data2.getId() }
						: new String[] { "" + data.getId(), "" + data2.getId() }, null, null, null);
		if (cursor.moveToNext()) {
			String returnId = cursor.getString(0);
			cursor.close();
			return returnId;
		} else {
			cursor.close();
			return "";
		}
	}

	/**
	 * Finds the row for data's orgId, takes its orgParentId (column 3) and loads that
	 * organization. It returns null when data is null or no row exists.
	 */
	public Organization getParentOrgId(Organization data) {
		if (data == null) {
			return null;
		}
		// 先在数据库搜索组织id
		Cursor cursor = mSQLiteDB.query("orgDatabase", null, "orgId = ?",
				new String[] { "" + data.getId() }, null, null, null);
		// 记录组织的parentID
		String orgParentId;
		if (cursor.moveToNext()) {
			orgParentId = cursor.getString(3);
			cursor.close();
			// getOrgById closes the connection, so only this path ends the instance; the no-row
			// path leaves it open.
			return getOrgById(orgParentId);
		}
		cursor.close();
		return null;
	}

	// 从数据库取出相应的组织机构返回
	public Organization getOrgById(String id) {
		// When no row matches, this returns a new Organization with its fields unset, not null;
		// only the first matching row is read.
		Cursor cursor = mSQLiteDB.query("orgDatabase", null, "orgId = ?", new String[] { "" + id },
				null, null, null);
		Organization organization = new Organization();
		if (cursor.moveToNext()) {
			organization.setOrgName(cursor.getString(1));
			organization.setId(cursor.getString(2));
			organization.setOrgInternalCode(cursor.getString(4));
			organization.setInitial(cursor.getString(5));
			organization.setOrgLevel(new PropertyDict().setInternalId(cursor.getInt(6)));
			organization.setOrgType(new PropertyDict().setInternalId(cursor.getInt(7)));
		}
		cursor.close();
		Close();
		return organization;
	}

	// 从数据库取出组织机构，并放进OrganizationList返回
	public OrganizationList getOrgsByParentId(String parentOrgId) {
		OrganizationList orgList = new OrganizationList();
		if (parentOrgId == null || parentOrgId.equals("")) {
			return orgList;
		}
		Organization organization;
		List<Organization> listItem = new ArrayList<Organization>();

		// 查找下一级目录
		Cursor cursor = mSQLiteDB.query("orgDatabase", null, "orgParentId = ?",
				new String[] { parentOrgId }, null, null, null);
		while (cursor.moveToNext()) {
			organization = new Organization();
			organization.setOrgName(cursor.getString(1));
			organization.setId(cursor.getString(2));
			organization.setOrgInternalCode(cursor.getString(4));
			organization.setInitial(cursor.getString(5));
			organization.setOrgLevel(new PropertyDict().setInternalId(cursor.getInt(6)));
			int type = cursor.getInt(7);
			organization.setOrgType(new PropertyDict().setInternalId(type));
			// Children of any type other than 0 are skipped.
			if (type == 0) {
				listItem.add(organization);
			}
		}
		cursor.close();

		// 查找当前组织机构
		cursor = mSQLiteDB.query("orgDatabase", null, "orgId = ?",
				new String[] { "" + parentOrgId }, null, null, null);
		// If this orgId is stored under several parents, the last type-0 row read becomes the
		// current org.
		while (cursor.moveToNext()) {
			organization = new Organization();
			organization.setOrgName(cursor.getString(1));
			organization.setId(cursor.getString(2));
			organization.setOrgInternalCode(cursor.getString(4));
			organization.setInitial(cursor.getString(5));
			organization.setOrgLevel(new PropertyDict().setInternalId(cursor.getInt(6)));
			int type = cursor.getInt(7);
			organization.setOrgType(new PropertyDict().setInternalId(type));
			if (type == 0) {
				orgList.setCurrentOrg(organization);
			}
		}
		// 本地数据库读取完成，关闭
		cursor.close();
		Close();

		orgList.setChildOrgList(listItem);
		Collections.sort(listItem, new Comparator<Organization>() {

			@Override
			public int compare(Organization lhs, Organization rhs) {
				String one = lhs.getInitial();
				String two = rhs.getInitial();
				// Ordering by initial with an English Collator keeps "a" and "A" together before
				// "B", unlike String.compareTo, which puts "Z" before "a".
				Collator collator = Collator.getInstance(Locale.ENGLISH);
				return collator.compare(one, two);
			}
		});
		return orgList;
	}

	/**
	 * Returns the new row's _id, or -1 if the insert fails. The connection stays open.
	 */
	public synchronized long addIssueDraft(String jsonJtring) {
		ContentValues values = new ContentValues();
		values.put("json_data", jsonJtring);
		return mSQLiteDB.insert("IssueDraft", "_id", values);
	}

	/**
	 * Keys are draft _ids and values their JSON; a HashMap does not keep the ids in order.
	 */
	public HashMap<Integer, String> getIssue() {
		Cursor cursor = mSQLiteDB.query("IssueDraft", null, null, null, null, null, null);
		HashMap<Integer, String> datas = new HashMap<Integer, String>();
		while (cursor.moveToNext()) {
			datas.put(cursor.getInt(cursor.getColumnIndex("_id")),
					cursor.getString(cursor.getColumnIndex("json_data")));
			Debug.Log("事件草稿数据库查询:id="
					+ cursor.getInt(cursor.getColumnIndex("_id")) + "   value:"
					+ cursor.getString(cursor.getColumnIndex("json_data")));
		}
		cursor.close();
		Close();
		return datas;
	}

	public synchronized int updateIssueDraft(String id, String jsonString) {
		ContentValues values = new ContentValues();
		values.put("json_data", jsonString);
		// Returns the number of rows changed, which is 0 when no draft has this id.
		int rows = mSQLiteDB.update("IssueDraft", values, "_id=?", new String[] { id });
		Close();
		return rows;
	}

	public synchronized int deleteIssueDraft(String id) {
		// Returns the number of rows removed, which is 0 for an unknown id.
		int rows = mSQLiteDB.delete("IssueDraft", "_id=?", new String[] { id });
		Close();
		return rows;
	}

}
