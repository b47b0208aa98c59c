/*
 * Unit tests for StrCls splitting, number parsing and decryption, plus FileCls ini round trips.
 */
package com.elnelor.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;

import org.junit.Test;

public class StrClsTest {
	@Test
	public void splitPadsToNAndKeepsEmptyPiecesToIntFallsBackTo0() {
		// With n, missing pieces are padded with empty strings and extra pieces are cut to n;
		// without n, trailing empty pieces are kept.
		assertArrayEquals(new String[] {"a", "", "b", "", ""}, StrCls.split("a||b", "|", 5));
		assertEquals(2, StrCls.split("a|b|c", "|", 2).length);
		assertArrayEquals(new String[] {"k", "", ""}, StrCls.split("k;;", ";"));
		// The sum is 12 when the number with a leading space parses to 12 and the other three give
		// 0.
		assertEquals(12, StrCls.toInt(" 12") + StrCls.toInt("x1") + StrCls.toInt("") + StrCls.toInt(null));
	}

	@Test
	public void iniRoundTripKeepsOtherKeys() throws Exception {
		String p = File.createTempFile("test", ".ini").getPath();
		FileCls.writeIni(p, "A", "s", "x");
		FileCls.writeIni(p, "A", "n", 5);
		FileCls.writeIni(p, "B", "s", "y");
		// Overwriting A/s must keep A/n and B/s, and a value may contain '='.
		FileCls.writeIni(p, "A", "s", "z=1");
		assertEquals("z=1 5 y", FileCls.readIni(p, "A", "s", "") + " " + FileCls.readIni(p, "A", "n", 0) + " "
				+ FileCls.readIni(p, "B", "s", ""));
		// Both reads fall back to 7, because B has no n and A/s is not a number.
		assertEquals(14, FileCls.readIni(p, "B", "n", 7) + FileCls.readIni(p, "A", "s", 7));
	}

	@Test
	public void decryptRefusesWhatItCannotDecrypt() {
		for (String s : new String[] {"", "abc", "zz", "00112233445566778899aabbccddeeff", null}) {
			// None of these inputs may decrypt into three comma-separated pieces.
			assertNotEquals(3, StrCls.split(StrCls.decrypt(s, "0123456789ABCDEF", true), ",").length);
		}
		assertEquals("", StrCls.decrypt("%%", "0123456789ABCDEF", false));
	}
}
