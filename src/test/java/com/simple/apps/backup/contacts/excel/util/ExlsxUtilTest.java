/*
 * Checks ExlsxUtil's readers and its header check on real files in a temporary folder. Files
 * written as xls and xlsx by ExlsxUtil.write, and a hand-written CSV, must read back as the same
 * rows with the header included, while other extensions read as an empty list. Workbooks built
 * with POI check three things: a missing row is skipped without losing the rows after it, an
 * absent cell becomes "" in its column, and a whole-number double comes back without a decimal
 * point or exponent. A hand-zipped xlsx checks shared strings and cell placement.
 */
package com.simple.apps.backup.contacts.excel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The readers and the header rule that Import rests on. */
@RunWith(RobolectricTestRunner.class)
public class ExlsxUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String[] HEADER = {"Group", "Name", "Phone number"};

    /**
     * assertEquals on String arrays would compare identity, so rows become lists, whose equals
     * compares element by element.
     */
    private static List<List<String>> asLists(ArrayList<String[]> rows) {
        List<List<String>> lists = new ArrayList<>();
        for (String[] row : rows) lists.add(Arrays.asList(row));
        return lists;
    }

    @Test
    public void xlsXlsxAndCsvReadAsTheSameRows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<String[]> contents = new ArrayList<>();
        contents.add(new String[]{"Family", "Alice", "010-1111"});
        contents.add(new String[]{"none", "Eve", "010-5555"});
        // read returns the header as the first row, so the expected list starts with it.
        List<List<String>> expected = asLists(new ArrayList<>(Arrays.asList(HEADER, contents.get(0), contents.get(1))));

        for (String extension : new String[]{"xls", "xlsx"}) {
            File file = new File(folder.getRoot(), "contacts." + extension);
            assertTrue(ExlsxUtil.write(context, HEADER, contents, file.getPath()));
            // The extension is the assertion message, so a failure names the format that broke.
            assertEquals(extension, expected, asLists(ExlsxUtil.read(context, file.getPath())));
        }
        File csv = folder.newFile("contacts.csv");
        Files.write(csv.toPath(), "Group,Name,Phone number\nFamily,Alice,010-1111\nnone,Eve,010-5555\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(expected, asLists(ExlsxUtil.read(context, csv.getPath())));

        File other = folder.newFile("contacts.txt");
        // An empty .txt file gives no rows rather than an exception.
        assertTrue(ExlsxUtil.read(context, other.getPath()).isEmpty());
    }

    @Test
    public void headerMatchesTrimmedIgnoringCaseInOrderWithExtraColumns() {
        ArrayList<String[]> rows = new ArrayList<>();
        rows.add(new String[]{" group ", "NAME", "phone number", "Email"});
        // Cells are trimmed and case is ignored, and a column past the header's three is allowed.
        assertTrue(ExlsxUtil.isChecked(HEADER, rows));

        rows.set(0, new String[]{"Name", "Group", "Phone number"});
        // Column order matters, a short header fails, and an empty list fails without throwing.
        assertFalse(ExlsxUtil.isChecked(HEADER, rows));
        rows.set(0, new String[]{"Group", "Name"});
        assertFalse(ExlsxUtil.isChecked(HEADER, rows));
        assertFalse(ExlsxUtil.isChecked(HEADER, new ArrayList<String[]>()));
    }

    @Test
    public void poiReadersKeepRowsAfterABlankOneCellsAfterAnEmptyOneAndLongNumbers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<List<String>> expected = Arrays.asList(Arrays.asList(HEADER),
                Arrays.asList("Family", "Alice", "2125551234"), Arrays.asList("none", "", "010-5555"));
        for (Workbook book : new Workbook[]{new HSSFWorkbook(), new XSSFWorkbook()}) {
            Sheet sheet = book.createSheet();
            Row header = sheet.createRow(0);
            for (int i = 0; i < HEADER.length; i++) header.createCell(i).setCellValue(HEADER[i]);
            Row alice = sheet.createRow(1);
            alice.createCell(0).setCellValue("Family");
            alice.createCell(1).setCellValue("Alice");
            alice.createCell(2).setCellValue(2125551234d);
            Row nameless = sheet.createRow(3);
            nameless.createCell(0).setCellValue("none");
            nameless.createCell(2).setCellValue("010-5555");
            File file = new File(folder.getRoot(), book instanceof HSSFWorkbook ? "gaps.xls" : "gaps.xlsx");
            try (FileOutputStream out = new FileOutputStream(file)) {
                book.write(out);
            }
            // An xlsx goes to POI's reader only when the direct parser fails.
            ArrayList<String[]> rows = book instanceof HSSFWorkbook ? ExlsxUtil.read(context, file.getPath())
                    : ExlsxUtil.readXLSX(new FileInputStream(file));
            assertEquals(file.getName(), expected, asLists(rows));
        }
    }

    @Test
    public void xlsxParserJoinsRichTextAndKeepsCellsInTheirColumns() throws Exception {
        File file = new File(folder.getRoot(), "rich.xlsx");
        // The zip holds only the shared strings and the first sheet.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("xl/sharedStrings.xml"));
            // Shared string 3 is split across two runs that must join to Family. String 4 carries
            // a phonetic rPh run whose ヤマダ must be left out, leaving 山田.
            zip.write(("<sst><si><t>Group</t></si><si><t>Name</t></si><si><t>Phone number</t></si>"
                    + "<si><r><t>Fam</t></r><r><rPr><b/></rPr><t>ily</t></r></si>"
                    + "<si><t>山田</t><rPh sb=\"0\" eb=\"2\"><t>ヤマダ</t></rPh></si><si><t>none</t></si></sst>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("xl/worksheets/sheet1.xml"));
            // Cells with t="s" hold shared string indexes 0 to 5. C2 and C3 have no type and keep
            // their literal text with the leading zero. B3 has a style but no value, so it reads
            // as "" and C3 stays in the third column.
            zip.write(("<worksheet><sheetData>"
                    + "<row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c><c r=\"B1\" t=\"s\"><v>1</v></c><c r=\"C1\" t=\"s\"><v>2</v></c></row>"
                    + "<row r=\"2\"><c r=\"A2\" t=\"s\"><v>3</v></c><c r=\"B2\" t=\"s\"><v>4</v></c><c r=\"C2\"><v>0101111</v></c></row>"
                    + "<row r=\"3\"><c r=\"A3\" t=\"s\"><v>5</v></c><c r=\"B3\" s=\"1\"/><c r=\"C3\"><v>0105555</v></c></row>"
                    + "</sheetData></worksheet>").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(Arrays.asList(Arrays.asList(HEADER), Arrays.asList("Family", "山田", "0101111"), Arrays.asList("none", "", "0105555")),
                asLists(ExlsxUtil.read(RuntimeEnvironment.getApplication(), file.getPath())));
    }
}
