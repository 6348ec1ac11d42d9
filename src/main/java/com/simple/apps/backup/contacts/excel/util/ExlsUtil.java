/*
 * Reads and writes binary Excel (.xls) workbooks through Apache POI's HSSF classes, turning a
 * sheet into rows keyed by header names and back. Both import methods read only the first sheet.
 * They take the header from the row at a given zero-based index and read each later row into a map
 * from column name to cell text, collected either in a RecordSet or in a list. Both export methods
 * build a new one-sheet workbook with a header at row 0 and one row per record from row 1, then
 * write it to the caller's stream. An optional mapping array of pairs supplies header titles at
 * index 0 and source keys at index 1.
 */
package com.simple.apps.backup.contacts.excel.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ExlsUtil {
	
	/****get Excel All sheet names.**/
	public static List<String> GetSheetNames(InputStream is)throws IOException{
		List<String> sheetNameList= new ArrayList<String>();
		POIFSFileSystem fs = new POIFSFileSystem(is);
		Workbook wb = new HSSFWorkbook(fs);
		// Names come back in sheet index order, one per sheet.
		for (int i = 0; i < wb.getNumberOfSheets(); i++) {
			sheetNameList.add(wb.getSheetName(i));		
		}
	    return sheetNameList;	
	}

	/**** Import Excel file to RecordSet Object***/
	public static RecordSet Import(InputStream is,int rowIndex)throws IOException{
		POIFSFileSystem fs = new POIFSFileSystem(is);
		@SuppressWarnings("resource")
		Workbook wb = new HSSFWorkbook(fs);
		// Only the first sheet is read, and rows above rowIndex are ignored.
		Sheet sheet = wb.getSheetAt(0);
		RecordSet ex_ds = new RecordSet();
		ArrayList<String> cols = ex_ds.getColumnList();
		Row row = sheet.getRow(rowIndex);//row index
        // getLastCellNum is the last cell index plus one, so a header in columns 0 to 4 gives 5.
        // This width also bounds every data row, so cells to the right of the header are not read.
        short cell_num = row.getLastCellNum();
        for(int k = 0;k <cell_num; k++){
        	Cell cell = row.getCell(k);
        	
            if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
            	// Numeric cells are cast to long, so 12.7 becomes "12" and 3.0 becomes "3".
            	cols.add(Long.toString((long)cell.getNumericCellValue()));
            }
            else
            	cols.add(cell.getStringCellValue());
        }
        // The last row index, so rows after blank ones are read too; blank rows are skipped.
        int rows = sheet.getLastRowNum(); //last row
        for (int i = rowIndex+1; i <= rows; i++) {
        	row =sheet.getRow(i);
        	if(row == null) continue;
        	LinkedHashMap<String,String> cellMaps   = new LinkedHashMap<String,String>();  
        	for(int k = 0;k <cell_num; k++){
        		Cell cell = row.getCell(k);
        		// An empty cell is read as "".
        		if (cell == null) {
        			cellMaps.put(cols.get(k),"");
        		}
        		else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
        			cellMaps.put(cols.get(k),Long.toString((long)cell.getNumericCellValue()));
                }
                else
        		cellMaps.put(cols.get(k),cell.getStringCellValue());
            }       	
        	// Each k puts one key, so the size falls short of cell_num only when a header name
        	// repeats. In that case every row is dropped.
        	if(cellMaps.size() == cell_num)  ex_ds.addRecord(cellMaps);
        }
		
		return ex_ds;
		
	}
	 
	/***Export RecordSet to Excel file***/
	public static void Export(RecordSet recordSet, String[][] col_mapping,OutputStream os) throws Exception{
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		HSSFRow row = null;
		HSSFCell cell = null;
	    CellStyle style = workbook.createCellStyle();
	    ArrayList<String> cols = recordSet.getColumnList();
	    // Without a mapping, the header repeats the record set's column names and values are read
	    // by position. With a mapping, pair i gives a title at [i][0] and a field name at [i][1].
	    if (col_mapping == null) {
	    	row = sheet.createRow(0);
	    	for (int i = 0; i < cols.size(); i++) {	    		
	    		cell = row.createCell(i);
	    		cell.setCellStyle(style);
	    		cell.setCellValue(cols.get(i));
	    	}
		} else {
			row = sheet.createRow(0);
			for (int i = 0; i < col_mapping.length; i++) {	    		
	    		cell = row.createCell(i);
	    		cell.setCellStyle(style);
	    		cell.setCellValue(col_mapping[i][0]);
	    		// Width is in 1/256ths of a character, so 7500 is about 29 characters wide. Only
	    		// the mapped layout sets it.
	    		sheet.setColumnWidth(i, 7500);
	    	}
       }
	    
	    recordSet.first();
	    // Data rows start at index 1 below the header, and i advances once per record that next()
	    // yields.
	    int i = 1;
	    while (recordSet.next()) {
			if (col_mapping == null) {
				row = sheet.createRow(i);
				for (int j = 0; j < cols.size(); j++) {					
					cell = row.createCell(j);
					// getString is called with a 1-based column here, so sheet column 0 reads
					// record column 1.
					cell.setCellValue(recordSet.getString(j+1));					
				}
				i++;
			}
			else{
				row = sheet.createRow(i);
				for (int j = 0; j < col_mapping.length; j++) {					
					cell = row.createCell(j);
					cell.setCellValue(recordSet.getString(col_mapping[j][1]));					
				}
				i++;
			}
		}
		
		workbook.write(os);
   }
	
	/****Import Excel to List<Map>*****/
	public static List<HashMap<String,String>> ImportToHashMap(InputStream is,int rowIndex) throws IOException{
		POIFSFileSystem fs = new POIFSFileSystem(is);
		@SuppressWarnings("resource")
		Workbook wb = new HSSFWorkbook(fs);
		Sheet sheet = wb.getSheetAt(0);
		List<HashMap<String,String>> rowData=  new ArrayList<HashMap<String,String>>();  
	    List<String> colNames = new ArrayList<String>();
	    Row row = sheet.getRow(rowIndex);//Column index
        short cell_num = row.getLastCellNum();
        for(int k = 0;k <cell_num; k++){
        	Cell cell = row.getCell(k);
            if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
            	colNames.add(Long.toString((long)cell.getNumericCellValue()));
            }
            else
            	colNames.add(cell.getStringCellValue());
        }
        int rows = sheet.getLastRowNum(); //last row#
        for (int i = rowIndex+1; i <= rows; i++) {
        	row =sheet.getRow(i);
        	if(row == null) continue;
        	LinkedHashMap<String,String> cellMaps   = new LinkedHashMap<String,String>();  
        	for(int k = 0;k <cell_num; k++){
        		Cell cell = row.getCell(k);
        		// Unlike Import, a missing cell ends the row. With a 3-column header, a row
        		// holding only its first 2 cells stops at k = 2 with 2 entries, and the size check
        		// below drops it.
        		if(cell == null) break;
        		if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
        			cellMaps.put(colNames.get(k),Long.toString((long)cell.getNumericCellValue()));
                }
                else
        		cellMaps.put(colNames.get(k),cell.getStringCellValue());
        			
            }       	
        	// Rows are also dropped when header names repeat, because a repeated key leaves fewer
        	// entries than cell_num.
        	if(cellMaps.size() == cell_num)   rowData.add(cellMaps);
        }
		
		return rowData;
		
	}
	
	/****Export List<Map>  to Excel*****/
	 @SuppressWarnings("deprecation")
	public static void  ExportWithHashMap(List<HashMap<String,String>> listMap,String[][] col_mapping,OutputStream os) throws Exception{
			HSSFWorkbook workbook = new HSSFWorkbook();
			HSSFSheet sheet = workbook.createSheet();
			HSSFRow row = null;
			HSSFCell cell = null;
			CellStyle style = workbook.createCellStyle();
	        
		    // An empty list gets no header, and the loop below adds no rows, so the written sheet
		    // is empty.
		    if(listMap.size() > 0){
		    	 if (col_mapping == null) {
		    		 row = sheet.createRow(0);
		    		 // Header titles are the first map's keys in that map's iteration order.
		    		 Iterator<Entry<String, String>> entries = listMap.get(0).entrySet().iterator(); 
		    		 while (entries.hasNext()) {
		    			Entry<String, String> entry = entries.next(); 
		    			// getLastCellNum returns -1 on a row with no cells and otherwise the last
		    			// index plus one. So the first cell lands at 0 and each later one is
		    			// appended: after cells 0 and 1 it returns 2.
		    			cell = row.createCell(row.getLastCellNum()<0?0:row.getLastCellNum());
		    			cell.setCellStyle(style);
		    			cell.setCellValue(entry.getKey());  
		    	    }		    		 
				} else {
					row = sheet.createRow(0);							
					for (int i = 0; i < col_mapping.length; i++) {
						cell = row.createCell(i);
			    		cell.setCellStyle(style);
			    		cell.setCellValue(col_mapping[i][0]);
					}
					  		    
		       }
		    }
		    
		    int i = 1;
		    for (HashMap<String,String> map : listMap) {
		    	if (col_mapping == null) {					
					row = sheet.createRow(i);
					// Values follow each map's own iteration order. They sit under the right
					// header only when every map iterates the same keys in the same order as the
					// first map.
					Iterator<Entry<String, String>> entries = map.entrySet().iterator();
					while (entries.hasNext()) {
						Entry<String, String> entry = entries.next(); 					
						cell = row.createCell(row.getLastCellNum()<0?0:row.getLastCellNum());
						cell.setCellValue(String.valueOf(entry.getValue()));					
				    }
					i++;
				}
				else{
					row = sheet.createRow(i);
					for (int j = 0; j < col_mapping.length; j++) {											
						cell = row.createCell(j);
						// String.valueOf writes a missing key as the text "null" in the cell.
						cell.setCellValue(String.valueOf(map.get(col_mapping[j][1])));
					}
					i++;
				}
			}
			
			workbook.write(os);
			

	  }

}
