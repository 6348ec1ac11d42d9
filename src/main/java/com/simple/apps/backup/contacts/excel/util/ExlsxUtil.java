/*
 * Reads the first sheet of an .xls, .xlsx or .csv file into a list of string rows, and writes
 * column titles plus string rows to a new .xls or .xlsx file. read() picks a reader by extension
 * and chains fallbacks. For .xls, Apache POI reads the item's stream, and jxl reads the file path
 * only when POI returns null. For .xlsx, the hand-written zip/XML parser reads the path first, and
 * POI reads the still-unread stream only when that parser returns null. isChecked() compares a
 * result's first row with expected titles, and write() dispatches on the target's extension to the
 * matching POI writer.
 */
package com.simple.apps.backup.contacts.excel.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.simple.apps.backup.contacts.R;
import com.simple.apps.backup.contacts.util.FileUtil;
import com.simple.apps.backup.contacts.util.media.MediaStoreItem;
import com.simple.apps.backup.contacts.util.media.MediaStoreUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExlsxUtil {

    /**
     * Wraps a bare path in a MediaStoreItem so path-only callers go through the same extension
     * dispatch and stream opening as item callers.
     */
    public static ArrayList<String[]> read(Context context, String filepath){
        MediaStoreItem item =new MediaStoreItem();
        item.setFilePath(filepath);
        return read(context,item);
    }

    /**
     * An unknown extension leaves the result an empty list. An exception escaping a reader is
     * printed, and whatever data held at that point is returned.
     */
    public static ArrayList<String[]> read(Context context, MediaStoreItem item){

        ArrayList<String[]> data = new ArrayList<>();

        try {

            String extension = MediaStoreItem.getExtension(context, item);

            // Opened before dispatch even for .xlsx, where it is only read if the path-based
            // parser fails.
            InputStream is = MediaStoreUtil.getInputStream(context, item);

            if("xls".equalsIgnoreCase(extension)){

                data = readXLS(is);

                if(data==null){
                    // jxl is given the file path rather than the stream, because POI has already
                    // read from the stream.
                    data = parseXLS(context, item.getFilePath());
                }

            }else
            if("xlsx".equalsIgnoreCase(extension)){

                // Parsed from the file path rather than the stream; null means this parse failed.
                data = parseXLSX(context, item.getFilePath());

                if(data==null){
                    // readXLSX never returns null, so the chain ends here; on its own failure it
                    // yields an empty or partial list.
                    data = readXLSX(is);
                }

            }else
            if("csv".equalsIgnoreCase(extension)){

                // readCSV closes the stream itself in its finally block before the close below
                // runs.
                data = readCSV(is);
            }

            // Only some of the readers above read this stream, so it is closed here in every case.
            if(is!=null){
                is.close();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return data;
    }

    /**
     * True only when the first row starts with the given titles, compared trimmed and
     * case-insensitively; extra trailing columns are allowed. Titles {"Name","Phone"} match {"
     * name ","PHONE","Email"} but not {"Phone","Name"}. Empty or null data gives false.
     */
    public static boolean isChecked(String[] titles, ArrayList<String[]> data){
        boolean result = false;
        // An exception, for example from a null entry in the first row, is printed and leaves the
        // result false.
        try{

            if(data!=null && data.size()>0){

                String[] columns = data.get(0);

                if(columns.length>=titles.length){

                    boolean mismatch = false;

                    for(int i=0;i<titles.length;i++){
                        if(!titles[i].trim().equalsIgnoreCase(columns[i].trim())){
                            mismatch = true;
                            break;
                        }
                    }

                    result = !mismatch;
                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Path-based variant of the POI .xls reader; a file that cannot be opened gives null, like a
     * parse failure.
     */
    private static ArrayList<String[]> readXLS(String filepath){

        ArrayList<String[]> data = new ArrayList<>();

        try {
            File file = new File(filepath);
            InputStream is = new FileInputStream(file);
            data = readXLS(is);

        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return data;
    }

    /**
     * Returns null on any failure, which read() takes as the signal to fall back to jxl. Each row
     * array runs to that row's last cell, so widths can differ from row to row; empty cells give "".
     */
    public static ArrayList<String[]> readXLS(InputStream inputStream) {

        ArrayList<String[]> data = new ArrayList<>();

        try {

            POIFSFileSystem myFileSystem = new POIFSFileSystem(inputStream);
            Workbook myWorkBook = new HSSFWorkbook(myFileSystem);
            Sheet mySheet = myWorkBook.getSheetAt(0);
            // getLastRowNum is zero-based, so adding one gives the count to loop over. Rows in
            // that range that were never created come back null from getRow.
            int rows = mySheet.getLastRowNum() + 1;
            // One evaluator is shared by every cell of the workbook so formula cells are read as
            // their computed results.
            FormulaEvaluator formulaEvaluator = myWorkBook.getCreationHelper().createFormulaEvaluator();

            for (int rowCount = 0; rowCount < rows; rowCount++) {

                Row row = mySheet.getRow(rowCount);
                // A blank row, undefined or without cells, is skipped.
                if (row == null || row.getLastCellNum() < 0) continue;
                // getLastCellNum is one past the last cell index, so it serves directly as the
                // array length: a row with cells at A and C gives width 3, with B read as "".
                int cellsCount = row.getLastCellNum();
                String[] cels=new String[cellsCount];

                for (int colCount = 0; colCount < cellsCount; colCount++) {
                    String value = getCellAsString(row, colCount, formulaEvaluator);
                    cels[colCount]=value;
                }
                data.add(cels);
            }

        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return data;
    }

    /**
     * Path-based variant of readXLSX; a file that cannot be opened gives an empty list rather than
     * null.
     */
    private static ArrayList<String[]> readXLSX(Context context, String filepath){

        ArrayList<String[]> data = new ArrayList<>();

        try{
            File file = new File(filepath);
            InputStream is = new FileInputStream(file);

            data = readXLSX(is);

        }catch (Exception e){
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Same row and cell handling as readXLS(InputStream), but for the zip-based format. Failures
     * are printed and the rows read so far are returned instead of null, so read() treats this as
     * the last resort.
     */
    public static ArrayList<String[]> readXLSX(InputStream inputStream) {

        ArrayList<String[]> data = new ArrayList<>();

        try {

            Workbook myWorkBook = new XSSFWorkbook(inputStream);
            Sheet mySheet = myWorkBook.getSheetAt(0);

            int rows = mySheet.getLastRowNum() + 1;
            FormulaEvaluator formulaEvaluator = myWorkBook.getCreationHelper().createFormulaEvaluator();

            for (int rowCount = 0; rowCount < rows; rowCount++) {

                Row row = mySheet.getRow(rowCount);
                // A blank row, undefined or without cells, is skipped.
                if (row == null || row.getLastCellNum() < 0) continue;
                int cellsCount = row.getLastCellNum();
                String[] cels=new String[cellsCount];

                for (int colCount = 0; colCount < cellsCount; colCount++) {
                    String value = getCellAsString(row, colCount, formulaEvaluator);
                    cels[colCount]=value;
                }
                data.add(cels);

            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Evaluates formulas so a formula cell reports the type of its result. Plain numbers are
     * truncated toward zero as long: 12.7 gives "12", -3.9 gives "-3", and a ten-digit phone
     * number keeps every digit. Date-formatted numbers become yyyy-MM-dd. Blank, error and
     * unreadable cells give "".
     */
    private static String getCellAsString(Row row, int cellCount, FormulaEvaluator formulaEvaluator) {
        // Stays "" for blank, error and formula result types, and when anything below throws.
        String value = "";
        try {
            Cell cell = row.getCell(cellCount);
            CellValue cellValue = formulaEvaluator.evaluate(cell);
            switch (cellValue.getCellType()) {
                case Cell.CELL_TYPE_BOOLEAN:
                    value = ""
                            + cellValue.getBooleanValue();
                    break;
                case Cell.CELL_TYPE_NUMERIC:
                    double numericValue = cellValue.getNumberValue();
                    // The cell's number format decides whether it is a date; the number is then
                    // converted from a spreadsheet day count by getJavaDate.
                    if(HSSFDateUtil.isCellDateFormatted(cell)) {
                        double date = cellValue.getNumberValue();
                        SimpleDateFormat formatter = 
                                new SimpleDateFormat("yyyy-MM-dd");
                        value = formatter.format(HSSFDateUtil
                                .getJavaDate(date));
                    } else {
                        value = "" + Long.toString((long)cell.getNumericCellValue());
                        value = "" + Long.toString((long)numericValue);
                    }
                    break;
                case Cell.CELL_TYPE_STRING:
                    value = ""
                            + cellValue.getStringValue();
                    break;

                case Cell.CELL_TYPE_BLANK:
                    break;
                case Cell.CELL_TYPE_ERROR:
                    break;

                //CELL_TYPE_FORMULA will never occur
                case Cell.CELL_TYPE_FORMULA:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return value;
    }

    /**
     * Reads .xls with jxl from the path. Only when opening or closing that file throws does it
     * retry with the path from FileUtil.getProcPath, and an empty lookup result ends the attempt.
     * Whenever it returns, the result is a list, empty or partial on failure.
     */
    public static ArrayList<String[]> parseXLS(Context context, String filepath){

        ArrayList<String[]> data = new ArrayList<>();

        try {
            File file = new File(filepath);
            InputStream is = new FileInputStream(file);
            // parseXLS(InputStream) catches its own errors, so the catch below is reached only by
            // opening or closing the file.
            data = parseXLS(is);
            is.close();

        }catch (Exception e){
            e.printStackTrace();

            String procPath = FileUtil.getProcPath(context, filepath);

            if(!TextUtils.isEmpty(procPath)){

                try {
                    File file = new File(procPath);
                    InputStream is = new FileInputStream(file);
                    data = parseXLS(is);
                    is.close();
                }catch (Exception e2){
                    e2.printStackTrace();
                    return data;
                }

            }else{
                return data;
            }

        }

        return data;
    }

    /**
     * Every row gets sheet.getColumns() cells, so unlike the POI readers all rows have the same
     * length. Each value is jxl's text for the cell, trimmed. Any failure is printed, and the rows
     * read so far are returned.
     */
    public static ArrayList<String[]> parseXLS(InputStream inputStream) {

        ArrayList<String[]> data = new ArrayList<>();

        try {
            jxl.Workbook wb = jxl.Workbook.getWorkbook(inputStream);
            jxl.Sheet sheet = wb.getSheet(0);
            int rows = sheet.getRows();
            for (int i = 0; i < rows; i++) {

                int cols = sheet.getColumns();
                String[] cells = new String[cols];
                for (int j = 0; j < cols ; j++) {
                    jxl.Cell cell = sheet.getCell(j,i);
                    String value = cell.getContents().trim();
                    cells[j] = value;
                }

                data.add(cells);
            }

            wb.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Reads the first worksheet straight from the zip archive with pull parsers in two passes:
     * first the shared-string table, then the sheet part, whose shared-string indexes are resolved
     * against that table. Returns null on any exception, which read() takes as the signal to fall
     * back to POI.
     */
    public static ArrayList<String[]> parseXLSX(Context context, String filepath) {

        ArrayList<String[]> data = new ArrayList<>();
        ZipFile xlsxFile = null;

        try {

            List<String> mSharedStrings = new ArrayList<>();

            File myFile = new File(filepath);

            // Only a readable path is swapped for the one FileUtil.getProcPath gives, and only
            // when that one is non-empty; an unreadable path is opened as it is.
            if(myFile.canRead()){

                String procPath = FileUtil.getProcPath(context, filepath);

                if(!TextUtils.isEmpty(procPath)){
                    myFile = new File(procPath);
                }

            }

            xlsxFile = new ZipFile(myFile);

            // The entry names are fixed, so only the part named sheet1.xml is read as the sheet.
            ZipEntry sharedStringXMLEntry = xlsxFile.getEntry("xl/sharedStrings.xml");

            InputStream sharedStringXML = xlsxFile.getInputStream(sharedStringXMLEntry);

            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(sharedStringXML, "utf-8");

            int eventType = xmlParser.getEventType();

            // Each <si> is one entry, and its list position is the index that shared-string cells
            // refer to. Its text is its <t>, or the <t> of each rich-text run joined; the phonetic
            // reading in <rPh> is left out.
            boolean phonetic = false;
            while (true) {

                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }else if (eventType == XmlPullParser.START_TAG) {
                    if (xmlParser.getName().equalsIgnoreCase("si")) {
                        mSharedStrings.add("");
                    } else if (xmlParser.getName().equalsIgnoreCase("rPh")) {
                        phonetic = true;
                    } else if (xmlParser.getName().equalsIgnoreCase("t") && !phonetic) {
                        // nextText leaves the parser on the closing </t>, so the next() at the
                        // bottom of the loop continues after it.
                        String value = xmlParser.nextText();
                        int last = mSharedStrings.size() - 1;
                        mSharedStrings.set(last, mSharedStrings.get(last) + value);
                    }
                } else if (eventType == XmlPullParser.END_TAG && xmlParser.getName().equalsIgnoreCase("rPh")) {
                    phonetic = false;
                }

                eventType = xmlParser.next();
            }


            // The shared-string list is complete by now, so any index met in the sheet can be
            // looked up directly.
            ZipEntry sheetXMLEntry = xlsxFile.getEntry("xl/worksheets/sheet1.xml");

            InputStream sheet1XML = xlsxFile.getInputStream(sheetXMLEntry);
            XmlPullParser sheetParser = Xml.newPullParser();
            sheetParser.setInput(sheet1XML, "utf-8");

            eventType = sheetParser.getEventType();

            ArrayList<String> listCols = new ArrayList<>();
            boolean isSharedString = false;
            String pos = null;

            // Values are collected per row in document order. A cell without a <v> adds nothing,
            // but a later value goes to the column its reference names, the empty cells before it
            // giving "". A row with no values is dropped entirely.
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // getName is null for text events, but tagName is only used inside the start-tag
                // and end-tag branches.
                String tagName = sheetParser.getName();

                if (eventType == XmlPullParser.START_TAG) {

                    if (tagName.equalsIgnoreCase("row")) {

                    } else if (tagName.equalsIgnoreCase("c")) {

                        // a "t" attribute marks the value as an index into the shared strings
                        String stringFlag = sheetParser.getAttributeValue(null, "t");

                        isSharedString = stringFlag != null;

                        // pos keeps this cell's reference, such as "C5", until the next <c>, and
                        // it places the cell's value below.
                        pos = sheetParser.getAttributeValue(null, "r");

                    } else if (tagName.equalsIgnoreCase("v")) {

                        String value = sheetParser.nextText();

                        if (value != null) {
                            if (isSharedString) {
                                // The index is the position of the <si> entry from the first pass.
                                // A non-numeric or out-of-range index throws, and the whole parse
                                // returns null.
                                value = mSharedStrings.get(Integer.parseInt(value));
                            }
                            // CellReference gives a zero-based column. For a row holding values at
                            // A1 and C1, the list is ["a"] when C1 arrives, so column 2 pads one
                            // "" and C1 lands at index 2. A cell with no reference is simply
                            // appended.
                            while (pos != null && listCols.size() < new CellReference(pos).getCol()) {
                                listCols.add("");
                            }
                            listCols.add(value);
                        }
                    }

                } else if (eventType == XmlPullParser.END_TAG) {

                    if (tagName.equalsIgnoreCase("row")) {

                        if (!listCols.isEmpty()) {
                            String[] cols = listCols.toArray(new String[listCols.size()]);
                            data.add(cols);
                            listCols = new ArrayList<>();
                        }
                    }
                }

                eventType = sheetParser.next();

            }

            // Returning inside the try still runs the finally, which closes the archive.
            return data;

        }catch (ZipException e){
            e.printStackTrace();

        }catch (IOException e1){
            e1.printStackTrace();

        }catch (XmlPullParserException e3){
            e3.printStackTrace();

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Closing the zip closes the entry streams opened from it too.
            if(xlsxFile!=null){
                try {
                    xlsxFile.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }

        // Reached only after one of the exceptions above.
        return null;
    }

    /**
     * Uses the same fallback to the FileUtil.getProcPath path as parseXLS. readCSV closes each
     * stream it reads, and the finally closes the stream last assigned again.
     */
    public static ArrayList<String[]> readCSV(Context context, String filepath){

        ArrayList<String[]> data = new ArrayList<>();

        InputStream is = null;

        try {
            is = new FileInputStream(filepath);
            data = readCSV(is);

        }catch (Exception e){
            e.printStackTrace();

            String procPath = FileUtil.getProcPath(context, filepath);

            if(!TextUtils.isEmpty(procPath)){

                try {
                    is = new FileInputStream(procPath);
                    data = readCSV(is);

                }catch (Exception e2){
                    e2.printStackTrace();
                }
            }

        }finally {
            if(is!=null){
                try {
                    is.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }

        return data;
    }

    /**
     * Each line is split on every comma with no quote handling, so a quoted "Smith, John" becomes
     * two cells. String.split drops trailing empty fields, so "a,b,," gives two cells, and an
     * empty line gives one empty cell. Text is decoded with the platform default charset, and the
     * stream is closed whatever happens.
     */
    public static ArrayList<String[]> readCSV(InputStream inputStream) {

        ArrayList<String[]> data = new ArrayList<>();

        try {

            BufferedReader br = new BufferedReader(
                    new InputStreamReader(inputStream));

            String line = "";

            while ((line = br.readLine()) != null) {

                String[] cells = line.split(",");

                data.add(cells);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (inputStream != null) {

                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return data;
    }
    
    /**
     * Dispatches on the text after the last dot, compared case-insensitively: "backup.XLSX" goes
     * to writeXLSX. A path with no dot or with another extension writes nothing and returns false.
     * toPath must be non-null here.
     */
    public static boolean write(Context context, String[] columnTitles, ArrayList<String[]> contents, String toPath) {
    	
    	int pos = toPath.lastIndexOf(".");
    	
    	boolean result = false;
    	
		if(pos>-1){
			
			String extension = toPath.substring(pos + 1, toPath.length());
			
			if("xls".equalsIgnoreCase(extension)){
	    		
	    		result = writeXLS(context, columnTitles, contents, toPath);
	    		
	    	}else
	    		
	    	if("xlsx".equalsIgnoreCase(extension)){
	    		
	    		result = writeXLSX(context, columnTitles, contents, toPath);
	    	}
		}
        
        return result;
    }
    
    /**
     * Builds a new workbook with the titles as row 0 and each non-null, non-empty content row
     * after it, so skipped entries leave no gaps. Every value is written as a string cell, so
     * digits such as phone numbers stay text.
     */
    private static boolean writeXLS(Context context, String[] columnTitles,
			ArrayList<String[]> contents, String toPath) {

		try {

			Workbook book = new HSSFWorkbook();
			Sheet mySheet = book.createSheet();  
			
			// current is both the next row index and the number of rows written. When it stays 0
			// (no titles and no content rows), no file is written and false is returned.
			int current = 0;
			
			// 表格增加表头  
			if(columnTitles!=null && columnTitles.length>0){
				
				Row row1 = mySheet.createRow(0);
				
				for(int i=0;i<columnTitles.length;i++){
					
					Cell column = row1.createCell(i);
					column.setCellValue(columnTitles[i]);
					
				}
				
				current++;
			}

			if(contents!=null && contents.size()>0){
				
				for (int i=0;i<contents.size();i++) {
					
					String[] cells = contents.get(i);
					
					if(cells!=null && cells.length>0){
						
						Row row1 = mySheet.createRow(current);
						
						for(int j=0;j<cells.length;j++){
							
							row1.createCell(j).setCellValue(cells[j]);
							
						}
						
						current++;
					}
				}
			}
			
			if(current>0){
				
				// The file is named after the app name with spaces replaced by underscores and
				// placed in the cache directory; it is used only when toPath is null.
				String xlsPath = context.getString(R.string.app_name).replace(" ", "_").replace("/n", "_")+".xls";
				File pathFile = new File(context.getCacheDir(), xlsPath);

				if(toPath!=null){
	            	pathFile = new File(toPath);
	            	
	            	File dirFile = pathFile.getParentFile();
	            	if(dirFile!=null){
	            		if(dirFile.isDirectory()){
	            			
	            		}else{
	            			// Missing parent directories are created. The mkdirs result is not
	            			// checked, so a failure shows up when the output stream opens.
	            			dirFile.mkdirs();
	            		}
	            	}
	            }
				
			 	// An existing file at the target is deleted first, so the new workbook replaces
			 	// it.
			 	if(pathFile!=null && pathFile.isFile()){
					 pathFile.delete();
				 }

				FileOutputStream fos = new FileOutputStream(pathFile.getAbsolutePath());
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
				// The whole workbook is serialized into memory first, then written to the file in
				// one call.
				book.write(baos);    
				
				byte[] bytes = baos.toByteArray();
				
				fos.write(bytes);

				fos.close();

			 	// Returns true only once the file is written and closed; any exception on the way
			 	// gives false.
			 	return true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Fills the first sheet of the workbook loaded from the raw template resource, with the same
	 * row order, target path choice and file replacement as writeXLS.
	 */
	private static boolean writeXLSX(Context context, String[] columnTitles, ArrayList<String[]> contents, String toPath) {

		try{

			InputStream is = context.getResources().openRawResource(R.raw.template);  
			
			XSSFWorkbook workbook = new XSSFWorkbook(is);
			
			// Rows are created from index 0 of the template's first sheet, titles first when
			// present.
			Sheet mySheet = workbook.getSheetAt(0);
			
			int current = 0;
			
			// 表格增加表头  
			if(columnTitles!=null && columnTitles.length>0){
				
				Row row1 = mySheet.createRow(0);
				
				for(int i=0;i<columnTitles.length;i++){
					
					Cell column = row1.createCell(i);
					column.setCellValue(columnTitles[i]);
				}

				current++;
				
			}

			if(contents!=null && contents.size()>0){
				
				for (int i=0;i<contents.size();i++) {
					
					String[]cells = contents.get(i);
					
					if(cells!=null && cells.length>0){

						Row row1 = mySheet.createRow(current);
						
						for(int j=0;j<cells.length;j++){
							
							Cell cell = row1.createCell(j);
							
							cell.setCellValue(cells[j]);
						}
						
						current++;
					}
				}
			}
			
			if(current>0){
				
				String excelPath = context.getString(R.string.app_name).replace(" ", "_").replace("/n", "_")+".xlsx";
	            File pathFile = new File(context.getCacheDir(), excelPath);

	            if(toPath!=null){
	            	pathFile = new File(toPath);
	            	
	            	File dirFile = pathFile.getParentFile();
	            	if(dirFile!=null){
	            		if(dirFile.isDirectory()){
	            			
	            		}else{
	            			dirFile.mkdirs();
	            		}
	            	}
	            }
	            
				if(pathFile!=null && pathFile.isFile()){
					pathFile.delete();
				}

	            // Written straight to the file stream, unlike writeXLS, which buffers in memory
	            // first.
	            OutputStream out = new FileOutputStream(pathFile.getAbsolutePath());

				// save excel file
	            workbook.write(out);
				out.flush();
				out.close();

	        	return true;

			}

		}catch (Exception e){
			e.printStackTrace();
		}

		return false;
	}
}
