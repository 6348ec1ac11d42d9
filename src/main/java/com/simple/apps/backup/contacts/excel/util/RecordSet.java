/*
 * Copies a JDBC ResultSet into memory as an ordered list of rows, each row a map from lower-cased
 * column label to string value, and lets the copy be walked with a cursor. Import() builds the
 * snapshot and closes the source. Callers then use next() or absolute() before any getter, because
 * the cursor starts before the first row and every getter throws while it is below 1.
 */
package com.simple.apps.backup.contacts.excel.util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

class RecordSet {

	private ArrayList<String>columnList = new ArrayList<>();                    
	private Vector<LinkedHashMap<String,String>>resultList =  new Vector<LinkedHashMap<String,String>>();
	/**
	 * 1-based position of the current row; 0 means before the first row.
	 */
	private int currentIndex;

	public ArrayList<String> getColumnList() {
		return columnList;
	}

	public void setColumnList(ArrayList<String> columnList) {
		this.columnList = columnList;
	}
	
	public Vector<LinkedHashMap<String, String>> getResultList() {
		return resultList;
	}

	public void setResultList(
			Vector<LinkedHashMap<String, String>> resultList) {
		this.resultList = resultList;
	}

	public RecordSet()
	{
		
	}
	
	/**
	 * With two rows, the first two calls move the cursor to 1 and 2 and return true, and the third
	 * moves it to 3 and returns false. The cursor keeps rising on later calls.
	 */
	public boolean next()
	{
		currentIndex++;            
		if(currentIndex<=this.resultList.size())
			return true;
		else
			return false;
	}
	
	public void close()
	{
		columnList.clear();
		resultList.clear();
	}
	
	public String getString(int nColumnIndex) throws Exception
	{
		if(currentIndex<1)
			throw new Exception("CurrentIndex is < 1");
		final LinkedHashMap<String, String>m_recordhashtable = this.resultList.get(currentIndex-1);
		// The column index is 1-based and follows the row map's insertion order. A NULL value
		// gives null, as with the name-based getter.
		return (String) m_recordhashtable.values().toArray()[nColumnIndex-1];
	}

	public String getString(String szColumnName) throws Exception
	{
		if(currentIndex<1)
			throw new Exception("CurrentIndex is < 1");

		// Keys were lower-cased on import, so "Name" and "NAME" find the same column. A column
		// name not present throws rather than returning null.
		final String key = szColumnName.toLowerCase();
		
		final LinkedHashMap<String, String> m_recordhashtable = this.resultList.get(currentIndex-1);
		if(m_recordhashtable.containsKey(key)==true) {
			return m_recordhashtable.get(key);
		} else {
			throw new Exception("Invalid Key");
		}
	}
	
	public int getInt(int nColumnIndex) throws Exception
	{
		if(currentIndex<1)
			throw new Exception("CurrentIndex is < 1");
			
		LinkedHashMap<String, String>m_recordhashtable = this.resultList.get(currentIndex-1);
		// A NULL column value fails here on toString, and non-numeric text throws
		// NumberFormatException.
		return Integer.parseInt(m_recordhashtable.values().toArray()[nColumnIndex-1].toString());
	}
	
	public int getInt(String szColumnName) throws Exception
	{
		if(currentIndex<1)
			throw new Exception("CurrentIndex is < 1");
		String key = szColumnName.toLowerCase();
			
		LinkedHashMap<String, String>m_recordhashtable = this.resultList.get(currentIndex-1);
		if(m_recordhashtable.containsKey(key)==true) {				
			return Integer.parseInt(m_recordhashtable.get(key));
		} else {			
			throw new Exception("Invalid Key");
		}			
	}
	
	public int getFetchSize()
	{
		return this.resultList.size();
	}
	
	/**
	 * Moves back to before the first row, so next() is needed before reading again.
	 */
	public boolean first()
	{
		this.currentIndex = 0;
		return true;
	}
	public boolean absolute(int nIndex)
	{
		// The cursor is set one short, so absolute(3) followed by next() reads the third row. A
		// value above the row count returns false and leaves the cursor as it was.
		if(nIndex>this.resultList.size())
			return false;
		else
			this.currentIndex=nIndex-1;
		return true;
	}
	
	public void addRecord(LinkedHashMap<String, String>ht)
	{
		this.resultList.add(ht);
	}
	
	public static RecordSet Import(ResultSet rs1) throws SQLException
	{
		RecordSet  rs = new RecordSet();
		ResultSetMetaData meta = rs1.getMetaData();
		int nVal=1;
		// Column labels keep their original case here, while the row keys below are lower-cased.
		ArrayList<String>columnName = rs.columnList;
		while(nVal<=meta.getColumnCount()) {
			columnName.add(meta.getColumnLabel(nVal));			
			nVal++;
		}
		while(rs1.next()) 
		{
			nVal=1;
			LinkedHashMap<String,String>ht = new LinkedHashMap<String,String>();
			while(nVal<=meta.getColumnCount()) 
			{
				// Labels equal after lower-casing share one key, and the later value overwrites
				// the earlier one. Such a row then holds fewer values than there are columns, and
				// the index-based getters shift.
				ht.put(meta.getColumnLabel(nVal).toLowerCase(),rs1.getString(nVal));
				nVal++;
			}
			rs.addRecord(ht);
		}
		rs1.close();

		return rs;
	}
}
