/*
 * Tests a CSV reader over an in-memory stream: quoted fields with commas and doubled quotes, blank
 * lines that are skipped, cursor moves and columns past the end.
 */
package com.renvotro.amlm.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class CSVReaderTest {

	@Test
	public void readsQuotedFieldsAndMovesOverRows() {
		String csv = "name,note,qty\n\"Smith, J\",\"say \"\"hi\"\"\",\n\n  \nx,,3\n";
		CSVReader reader = new CSVReader(new ByteArrayInputStream(csv.getBytes()));
		assertTrue(reader.canUse());
		// The input has five lines after the header split, but the empty line and the
		// whitespace-only line are not counted, leaving three rows.
		assertEquals(3, reader.getRowCount());
		assertEquals(3, reader.getColCount());
		assertTrue(reader.next());
		assertEquals("name", reader.getCell(0));
		// Row numbers given to getCells and absolute count from 1, so 2 is the quoted row. Its
		// trailing comma yields an empty third field.
		assertArrayEquals(new String[] { "Smith, J", "say \"hi\"", "" }, reader.getCells(2));
		assertTrue(reader.absolute(3));
		assertArrayEquals(new String[] { "x", "", "3" }, reader.getCells());
		// next returns false once the cursor stands on the last row.
		assertFalse(reader.next());
		reader.last();
		assertEquals("3", reader.getCell(2));
		// A column past the last one yields null rather than an exception.
		assertNull(reader.getCell(3));
	}

	@Test
	public void emptyStreamCannotBeUsed() {
		assertFalse(new CSVReader(new ByteArrayInputStream(new byte[0])).canUse());
	}
}
