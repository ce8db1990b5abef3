/*
 * Loads every non-blank line of a text stream into memory and serves them through a cursor, much
 * like a result set. Rows are numbered from 1, and row 1 is the first line, which is kept as the
 * title. next, absolute, first and last move the cursor and set the current line. getCells and
 * getCell split that line on each call with one shared regex matcher.
 */
package com.renvotro.amlm.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSVReader
{
	/**
	 * Cursor position. It is 0 before the first move, so the first next() lands on row 1, the
	 * title line.
	 */
	private int row = 0;
	private int rowNum = 0;
	private int colNum = 0;
	/**
	 * Set when reading fails or no non-blank line was found. Callers see it through canUse().
	 */
	private boolean fileError = false;
	private List<String> table;

	private List<String> tempStringSplitArray;

	/*
	 * 
	 * "one","two,three","four""five", six , 7 , "8""9"
	 */

	private String regex = "\\G(?:\"((?:[^\"]|\"\")*)\"|([^\",]*))(?:,)";

	private Matcher matcher;

	private String line = null;

	public String title = "";

	public CSVReader(InputStream is)
	{
		this.table = new ArrayList<String>();
		this.tempStringSplitArray = new ArrayList<String>();

		// Created on an empty input and reset for each line, so one compiled pattern serves every
		// split.
		this.matcher = Pattern.compile(regex).matcher("");

		BufferedReader br = null;
		String tempS = null;
		try
		{
			br = new BufferedReader(new InputStreamReader(is));
			while ((tempS = br.readLine()) != null)
			{
				// Whitespace-only lines are dropped, so row numbers count only non-blank lines.
				if (!tempS.trim().equals(""))
				{
					table.add(tempS);
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			this.fileError = true;
		}
		finally
		{
			try
			{
				br.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		if (!table.isEmpty())
		{
			rowNum = table.size();
			title = table.get(0);
			// colNum is the field count of row 1 only; other rows may split into a different
			// number of cells.
			colNum = splitCSVLine(title).length;
		}
		else
		{
			this.fileError = true;
			System.out.println("文件数据获取出错!");
		}

	}

	private String[] splitCSVLine(String line)
	{
		int arrayLength = 0;
		tempStringSplitArray.clear();
		// The appended comma gives the last field the terminator the pattern needs: a,"b,c"
		// becomes a,"b,c", and yields a and b,c. Because of \G, splitting stops at the first spot
		// where neither form matches, and the rest of the line is dropped.
		matcher.reset(line + ',');
		while (matcher.find())
		{
			// start(1) is -1 when the quoted branch took no part, which tells the forms apart even
			// for an empty quoted field.
			if (matcher.start(1) >= 0)
			{
				tempStringSplitArray.add(matcher.group(1).replaceAll("\"\"", "\""));
			}
			else
			{
				tempStringSplitArray.add(matcher.group(2));
			}
			arrayLength++;
		}
		// The array is a copy, so clearing the shared list on the next split leaves earlier
		// results intact.
		return tempStringSplitArray.toArray(new String[arrayLength]);
	}

	public boolean canUse()
	{
		return !fileError;
	}

	public int getRow()
	{
		return this.row;
	}

	public void first()
	{
		this.row = 1;
		this.line = title;
	}

	public void last()
	{
		this.row = rowNum;
		this.line = table.get(row - 1);
	}

	public int getRowCount()
	{
		return this.rowNum;
	}

	public int getColCount()
	{
		return this.colNum;
	}

	public boolean absolute(int row)
	{
		// The position is stored even when out of range. After the end, next() keeps returning
		// false while row keeps growing.
		this.row = row;
		if (row >= 1 && row <= rowNum)
		{
			this.line = table.get(row - 1);
			return true;
		}
		else
		{
			this.line = null;
			return false;
		}
	}

	public String[] getCells()
	{
		if (line != null && !"".equals(line))
			return splitCSVLine(line);
		else
			return null;
	}

	public String[] getCells(int row)
	{
		if (row >= 1 && row <= rowNum)
		{
			String line = table.get(row - 1);
			if (line != null && !"".equals(line))
				return splitCSVLine(line);
			else
				return null;
		}
		else
			return null;
	}

	/**
	 * col is 0-based. Returns null when there is no current line or the line has col cells or
	 * fewer.
	 */
	public String getCell(int col)
	{
		String[] tempSA = getCells();
		if (tempSA != null && tempSA.length > col)
			return tempSA[col];
		else
			return null;
	}

	public String getLine()
	{
		return line;
	}

	public boolean next()
	{
		this.row = this.row + 1;
		return absolute(row);
	}

	public static void main(String args[])
	{

		InputStream is;

		try
		{
			is = new FileInputStream("D:\\ListTemplate.csv");
			CSVReader csv = new CSVReader(is);
			while (csv.next())
			{
				String[] s = csv.getCells();
				for (int i = 0; i < s.length; i++)
				{
					System.out.print(s[i] + "|");
				}
				System.out.println("");
			}

		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}

}
