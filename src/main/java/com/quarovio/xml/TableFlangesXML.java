/*
 * Declares a flange table reader whose readXML returns null for any file name.
 */
package com.quarovio.xml;

import com.quarovio.equipment.Flange;

import java.util.List;

public class TableFlangesXML
{
	public List<Flange> readXML(String fileName)
	{
		return null;
	}
}
