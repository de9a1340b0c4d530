package com.briberia.icontrol.common.gui;

import java.awt.Color;

/**
 * Colour conversions for the GUI resources.
 */
public class ColorUtils
{
	/**
	 * Return the colour for its text form, e.g. "#FF8000" or "0xFF8000".
	 * 
	 * @param text colour text
	 * @return Color
	 * @throws NumberFormatException when the text is not a colour
	 */
	public static Color textToColor(String text)
	{
		// Trimmed so surrounding blanks pass. Integer.decode rules apply, so a leading 0 reads as
		// octal.
		return Color.decode(text.trim());
	}
}
