package com.simple.apps.backup.contacts.excel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The readers and the header rule that Import rests on. */
@RunWith(RobolectricTestRunner.class)
public class ExlsxUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String[] HEADER = {"Group", "Name", "Phone number"};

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
        List<List<String>> expected = asLists(new ArrayList<>(Arrays.asList(HEADER, contents.get(0), contents.get(1))));

        for (String extension : new String[]{"xls", "xlsx"}) {
            File file = new File(folder.getRoot(), "contacts." + extension);
            assertTrue(ExlsxUtil.write(context, HEADER, contents, file.getPath()));
            assertEquals(extension, expected, asLists(ExlsxUtil.read(context, file.getPath())));
        }
        File csv = folder.newFile("contacts.csv");
        Files.write(csv.toPath(), "Group,Name,Phone number\nFamily,Alice,010-1111\nnone,Eve,010-5555\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(expected, asLists(ExlsxUtil.read(context, csv.getPath())));

        File other = folder.newFile("contacts.txt");
        assertTrue(ExlsxUtil.read(context, other.getPath()).isEmpty());
    }

    @Test
    public void headerMatchesTrimmedIgnoringCaseInOrderWithExtraColumns() {
        ArrayList<String[]> rows = new ArrayList<>();
        rows.add(new String[]{" group ", "NAME", "phone number", "Email"});
        assertTrue(ExlsxUtil.isChecked(HEADER, rows));

        rows.set(0, new String[]{"Name", "Group", "Phone number"});
        assertFalse(ExlsxUtil.isChecked(HEADER, rows));
        rows.set(0, new String[]{"Group", "Name"});
        assertFalse(ExlsxUtil.isChecked(HEADER, rows));
        assertFalse(ExlsxUtil.isChecked(HEADER, new ArrayList<String[]>()));
    }
}
