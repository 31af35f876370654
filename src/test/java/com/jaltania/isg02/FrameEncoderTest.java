/*
 * Plain JUnit tests of the bit frames that FrameEncoder produces and of GateConfig.normalize. Each
 * expected frame comes from bits(): the byte 0xAA, the field type, the payload length, the payload
 * bytes, then an XOR of every earlier byte, header included. The cases cover empty fields, the
 * enabled flag, and the mode and encryption codes, including their defaults for empty strings.
 */
package com.jaltania.isg02;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FrameEncoderTest {

	/** The bits the light shows for these bytes: each byte least significant bit first. */
	private static boolean[] bits(int... bytes) {
		boolean[] bits = new boolean[bytes.length * 8];
		for (int i = 0; i < bits.length; i++) {
			bits[i] = ((bytes[i / 8] >> (i % 8)) & 1) == 1;
		}
		return bits;
	}

	@Test
	public void frameHasHeaderTypeLengthPayloadAndXorChecksum() {
		FrameEncoder encoder = new FrameEncoder();
		encoder.setName("AB");
		assertArrayEquals(bits(0xAA, 0, 2, 'A', 'B', 0xAA ^ 2 ^ 'A' ^ 'B'), encoder.encodeField(0));
		// A field with nothing set is sent with length 0, and its checksum is just 0xAA XOR the
		// type.
		assertArrayEquals(bits(0xAA, 254, 0, 0xAA ^ 254), encoder.encodeField(254));
		// Each character becomes a single byte holding its code point, so the two accented letters
		// give 2 payload bytes.
		encoder.setNetworkPassword("\u00e7\u00e9");
		assertArrayEquals(bits(0xAA, 7, 2, 0xE7, 0xE9, 0xAA ^ 7 ^ 2 ^ 0xE7 ^ 0xE9), encoder.encodeField(7));
	}

	@Test
	public void emptySensorAndDoorFieldsSendTheirEmptyTypes() {
		FrameEncoder encoder = new FrameEncoder();
		// Types 14 to 19 with nothing set are sent as type+6, 20 to 25, with no payload.
		for (int type = 14; type <= 19; type++) {
			assertArrayEquals(bits(0xAA, type + 6, 0, 0xAA ^ (type + 6)), encoder.encodeField(type));
		}
		// A 3-character sensor still counts as empty and goes out as type 20; with 4 characters it
		// is sent under type 14.
		encoder.setSensor1("AB1");
		assertArrayEquals(bits(0xAA, 20, 0, 0xAA ^ 20), encoder.encodeField(14));
		encoder.setSensor1("AB12");
		encoder.setDoorName1("G");
		assertArrayEquals(bits(0xAA, 14, 4, 'A', 'B', '1', '2', 0xAA ^ 14 ^ 4 ^ 'A' ^ 'B' ^ '1' ^ '2'), encoder.encodeField(14));
		assertArrayEquals(bits(0xAA, 17, 1, 'G', 0xAA ^ 17 ^ 1 ^ 'G'), encoder.encodeField(17));
	}

	@Test
	public void block8CarriesTheEnabledFlag() {
		FrameEncoder encoder = new FrameEncoder();
		// The enabled flag is sent inverted as text: '0' by default, '1' after setEnabled(false).
		assertArrayEquals(bits(0xAA, 8, 1, '0', 0xAA ^ 8 ^ 1 ^ '0'), encoder.encodeField(8));
		encoder.setEnabled(false);
		assertArrayEquals(bits(0xAA, 8, 1, '1', 0xAA ^ 8 ^ 1 ^ '1'), encoder.encodeField(8));
	}

	@Test
	public void modeAndEncryptionCodes() {
		FrameEncoder encoder = new FrameEncoder();
		// "48", "32" and "16" map to codes 1, 2 and 3, and an empty mode falls back to 1; an empty
		// encryption falls back to 3.
		String[] modes = { "48", "32", "16", "" };
		int[] modeCodes = { 1, 2, 3, 1 };
		String[] encryptions = { "1", "2", "3", "" };
		int[] encryptionCodes = { 1, 2, 3, 3 };
		for (int i = 0; i < 4; i++) {
			encoder.setMode(modes[i]);
			encoder.setEncryption(encryptions[i]);
			assertEquals(modeCodes[i], encoder.getModeCode());
			assertEquals(encryptionCodes[i], encoder.getEncryptionCode());
		}
	}

	@Test
	public void normalizePadsNameAndPasswordAndCutsRemote() {
		// Names are right-padded with spaces and passwords left-padded with zeros to 8 characters,
		// and remotes are cut to 10 characters; values already longer than 8 stay as they are.
		GateConfig gate = new GateConfig("abc", "123", 8001, 48, "abcdefghijkl", 0);
		gate.normalize();
		assertEquals("abc     ", gate.name);
		assertEquals("00000123", gate.password);
		assertEquals("abcdefghij", gate.remote);
		gate = new GateConfig("LongName1", "123456789", 8001, 48, "", 0);
		gate.normalize();
		assertEquals("LongName1", gate.name);
		assertEquals("123456789", gate.password);
	}
}
