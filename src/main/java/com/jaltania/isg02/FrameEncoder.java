/*
 * Builds bit frames that each carry one stored setting. Setters fill the string and flag fields.
 * encodeField picks one field by number and passes a fresh boolean array through writeHeaderBits,
 * writeByteAt8 (field type), writeByteAt16 (payload length), writeStringBits (payload) and
 * addChecksum. addChecksum must come after the other writers because it XORs the bytes they wrote.
 * reverseBitsInBytes then flips each byte, so the result holds each byte least significant bit
 * first. Each helper edits the array in place and returns it, so the whole chain works on one
 * array.
 */
package com.jaltania.isg02;

import java.nio.charset.Charset;

/**
 * Holds field values and encodes one field at a time as a bit frame. Defaults are empty strings,
 * enabled true, wizardType 3 and notify 0. encodeField does not use wizardType or notify.
 */
public class FrameEncoder {
	/**
	 * Each string field is the payload of one field number in encodeField; a null value stored
	 * through a setter makes encodeField throw NullPointerException at its length() or equals
	 * call.
	 */
	private String name;
	private String password;
	private String port;
	private String mode;
	private String encryption;
	private String networkName;
	private String networkPassword;
	/**
	 * Read only by field 8, which sends the text "0" when this is true and "1" when it is false.
	 */
	private boolean enabled;
	private String channel;
	private String code;
	private String tag;
	private String label;
	private String note;
	/**
	 * Sent as field 14 only when exactly 4 chars long; any other length, including the empty
	 * default, sends a payload-free frame of type 20 instead.
	 */
	private String sensor1;
	private String sensor2;
	private String sensor3;
	/**
	 * An empty value sends a payload-free frame of type 23; a value of any other length is sent as
	 * field 17.
	 */
	private String doorName1;
	private String doorName2;
	private String doorName3;
	private int wizardType;
	private int notify;
		    
	public int getWizardType() {
		return wizardType;
	}

	/**
	 * Empty strings keep the length() and equals calls in encodeField off null until a setter
	 * stores one.
	 */
	public FrameEncoder() {
		this.name = "";
		this.password = "";
		this.port = "";
		this.mode = "";
		this.encryption = "";
		this.networkName = "";
		this.networkPassword = "";
		this.enabled = true;
		this.channel = "";
		this.code = "";
		this.tag = "";
		this.label = "";
		this.note = "";
		this.sensor1 = "";
		this.sensor2 = "";
		this.sensor3 = "";
		this.doorName1 = "";
		this.doorName2 = "";
		this.doorName3 = "";
		this.wizardType = 3;
		this.notify = 0;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setWizardType(int wizardType) {
		this.wizardType = wizardType;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setNotify(int notify) {
		this.notify = notify;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setEncryption(String encryption) {
		this.encryption = encryption;
	}

	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}

	public void setNetworkPassword(String networkPassword) {
		this.networkPassword = networkPassword;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setSensor1(String sensor1) {
		this.sensor1 = sensor1;
	}

	public void setSensor2(String sensor2) {
		this.sensor2 = sensor2;
	}

	public void setSensor3(String sensor3) {
		this.sensor3 = sensor3;
	}

	public void setDoorName1(String doorName1) {
		this.doorName1 = doorName1;
	}

	public void setDoorName2(String doorName2) {
		this.doorName2 = doorName2;
	}

	public void setDoorName3(String doorName3) {
		this.doorName3 = doorName3;
	}
	
	public String getName() {
		return this.name;
	}

	public String getPassword() {
		return password;
	}

	public String getPort() {
		return port;
	}	
	
	public int getNotify() {
		return notify;
	}
	
	public String getMode() {
		return mode;
	}	
	
	/**
	 * Maps "48" to 1, "32" to 2 and "16" to 3; any other text, including the empty default, falls
	 * back to 1, and a null mode throws at equals.
	 */
	public int getModeCode() {
		int result = 1;
		if (mode.equals("48"))
			result = 1;
		else if (mode.equals("32"))
			result = 2;
		else if (mode.equals("16"))
			result = 3;
		return result;
	}	
	
	public String getEncryption() {
		return encryption;
	}	
	
	/**
	 * "1", "2" and "3" map to the same number; anything else, such as the empty default, gives 3.
	 */
	public int getEncryptionCode() {
		int result = 3;
		if (encryption.equals("1"))
			result = 1;
		else if (encryption.equals("2"))
			result = 2;
		else if (encryption.equals("3"))
			result = 3;
		return result;
	}	
	
	public String getNetworkPassword() {
		return networkPassword;
	}	
	
	public String getChannel() {
		return channel;
	}	
	
	public String getCode() {
		return code;
	}	
	
	public String getTag() {
		return tag;
	}	
	
	public String getLabel() {
		return label;
	}	
	
	public String getNote() {
		return note;
	}	
	
	public String getSensor1() {
		return sensor1;
	}	
	
	public String getSensor2() {
		return sensor2;
	}	
	
	public String getSensor3() {
		return sensor3;
	}	
	
	public String getDoorName1() {
		return doorName1;
	}	
	
	public String getDoorName2() {
		return doorName2;
	}	
	
	public String getDoorName3() {
		return doorName3;
	}
	
	// Frame layout: header byte, field type, payload length, payload bytes,
	// XOR checksum byte; bit order is reversed within each byte at the end.
	public boolean[] encodeField(int fieldType) {
		// Stays null for a field number with no case (4, or anything outside 0 to 19, 254 and
		// 255), and reverseBitsInBytes then throws NullPointerException on original.length.
		boolean[] data = null;
		
		switch (fieldType) {
			case 0:
				// Username
				data = writeHeaderBits(new boolean[(name.length() + 4) * 8]);
				data = writeByteAt8(data, (byte) fieldType);
				// The cast keeps only the low 8 bits of the length: a 300-char name sends 44,
				// while the frame still carries all 300 payload bytes.
				data = writeByteAt16(data, (byte) name.length());
				data = writeStringBits(name, data);
				// Worked checksum for "ab": 0xAA ^ 0x00 ^ 0x02 ^ 0x61 ^ 0x62 = 0xAB, stored in the
				// last byte before the bits are reversed.
				data = addChecksum(data);
				break;
			case 1:
				// Password
				data = writeHeaderBits(new boolean[(password.length() + 4) * 8]);
				data = writeByteAt8(data, (byte) fieldType);
				data = writeByteAt16(data, (byte) password.length());
				data = writeStringBits(password, data);
				data = addChecksum(data);
				break;
			case 2:
				// Port
				data = writeHeaderBits(new boolean[(port.length() + 4) * 8]);
				data = writeByteAt8(data, (byte) fieldType);
				data = writeByteAt16(data, (byte) port.length());
				data = writeStringBits(port, data);
				data = addChecksum(data);
				break;
			case 3:
				// Mode
				data = writeHeaderBits(new boolean[(mode.length() + 4) * 8]);
				data = writeByteAt8(data, (byte) fieldType);
				data = writeByteAt16(data, (byte) mode.length());
				data = writeStringBits(mode, data);
				data = addChecksum(data);
				break;
			case 5:
				// Encryption
				data = writeHeaderBits(new boolean[(encryption.length() + 4) * 8]);
				data = writeByteAt8(data, (byte) fieldType);
				data = writeByteAt16(data, (byte) encryption.length());
				data = writeStringBits(encryption, data);
				data = addChecksum(data);
				break;
			case 6:
				data = writeHeaderBits(new boolean[(networkName.length() + 4) * 8]);
				data = writeByteAt8(data, (byte) fieldType);
				data = writeByteAt16(data, (byte) networkName.length());
				data = writeStringBits(networkName, data);
				data = addChecksum(data);
				break;
			case 7:
				// Network password
				data = writeHeaderBits(new boolean[(networkPassword.length() + 4) * 8]);
				data = writeByteAt8(data, (byte) fieldType);
				data = writeByteAt16(data, (byte) networkPassword.length());
				data = writeStringBits(networkPassword, data);
				data = addChecksum(data);
				break;
			case 8:
				// Desactivado
				data = new boolean[5 * 8];
				data = writeHeaderBits(data);
				data = writeByteAt8(data, (byte) fieldType);
				data = writeByteAt16(data, (byte) 1);
				if (!enabled)
					// Desactivar
					data = addChecksum(writeStringBits("1", data));
				else
					// Activar
					data = addChecksum(writeStringBits("0", data));
				break;
			case 9:
				// Canal
				data = writeHeaderBits(new boolean[(channel.length() + 4) * 8]);
				data = writeByteAt8(data, (byte) fieldType);
				data = writeByteAt16(data, (byte) channel.length());
				data = writeStringBits(channel, data);
				data = addChecksum(data);
				break;
			case 10:
				data = writeHeaderBits(new boolean[(code.length() + 4) * 8]);
				data = writeByteAt8(data, (byte) fieldType);
				data = writeByteAt16(data, (byte) code.length());
				data = writeStringBits(code, data);
				data = addChecksum(data);
				break;
			case 11:
				// Etiqueta 1
				data = writeHeaderBits(new boolean[(tag.length() + 4) * 8]);
				data = writeByteAt8(data, (byte) fieldType);
				data = writeByteAt16(data, (byte) tag.length());
				data = writeStringBits(tag, data);
				data = addChecksum(data);
				break;
			case 12:
				// Etiqueta 2
				data = writeHeaderBits(new boolean[(label.length() + 4) * 8]);
				data = writeByteAt8(data, (byte) fieldType);
				data = writeByteAt16(data, (byte) label.length());
				data = writeStringBits(label, data);
				data = addChecksum(data);
				break;
			case 13:
				// Nota
				data = writeHeaderBits(new boolean[(note.length() + 4) * 8]);
				data = writeByteAt8(data, (byte) fieldType);
				data = writeByteAt16(data, (byte) note.length());
				data = writeStringBits(note, data);
				data = addChecksum(data);
				break;
			case 14:
				// Sensor 1
				if (sensor1.length() == 4) {
					data = writeHeaderBits(new boolean[(sensor1.length() + 4) * 8]);
					data = writeByteAt8(data, (byte) fieldType);
					data = writeByteAt16(data, (byte) sensor1.length());
					data = writeStringBits(sensor1, data);
					data = addChecksum(data);
				} else {
					data = new boolean[8 * 4];
					data = writeHeaderBits(data);
					data = writeByteAt8(data, (byte) 20);
					data = writeByteAt16(data, (byte) 0);
					data = addChecksum(data);
				}
				break;
			case 15:
				if (sensor2.length() == 4) {
					data = writeHeaderBits(new boolean[(sensor2.length() + 4) * 8]);
					data = writeByteAt8(data, (byte) fieldType);
					data = writeByteAt16(data, (byte) sensor2.length());
					data = writeStringBits(sensor2, data);
					data = addChecksum(data);
				} else {
					data = new boolean[8 * 4];
					data = writeHeaderBits(data);
					data = writeByteAt8(data, (byte) 21);
					data = writeByteAt16(data, (byte) 0);
					data = addChecksum(data);
				}
				break;
			case 16:
				// Sensor 3
				if (sensor3.length() == 4) {
					data = writeHeaderBits(new boolean[(sensor3.length() + 4) * 8]);
					data = writeByteAt8(data, (byte) fieldType);
					data = writeByteAt16(data, (byte) sensor3.length());
					data = writeStringBits(sensor3, data);
					data = addChecksum(data);
				} else {
					data = new boolean[8 * 4];
					data = writeHeaderBits(data);
					data = writeByteAt8(data, (byte) 22);
					data = writeByteAt16(data, (byte) 0);
					data = addChecksum(data);
				}
				break;
			case 17:
				// Door name 1
				if (doorName1.equals("")) {
					data = new boolean[8 * 4];
					data = writeHeaderBits(data);
					data = writeByteAt8(data, (byte) 23);
					data = writeByteAt16(data, (byte) 0);
					data = addChecksum(data);
					break;
				} else {
					data = writeHeaderBits(new boolean[(doorName1.length() + 4) * 8]);
					data = writeByteAt8(data, (byte) fieldType);
					data = writeByteAt16(data, (byte) doorName1.length());
					data = writeStringBits(doorName1, data);
					data = addChecksum(data);
					break;
				}
			case 18:
				// Door name 2
				if (doorName2.equals("")) {
					data = new boolean[8 * 4];
					data = writeHeaderBits(data);
					data = writeByteAt8(data, (byte) 24);
					data = writeByteAt16(data, (byte) 0);
					data = addChecksum(data);
					break;
				} else {
					data = writeHeaderBits(new boolean[(doorName2.length() + 4) * 8]);
					data = writeByteAt8(data, (byte) fieldType);
					data = writeByteAt16(data, (byte) doorName2.length());
					data = writeStringBits(doorName2, data);
					data = addChecksum(data);
					break;
				}
			case 19:
				// Door name 3
				if (doorName3.equals("")) {
					data = new boolean[8 * 4];
					data = writeHeaderBits(data);
					data = writeByteAt8(data, (byte) 25);
					data = writeByteAt16(data, (byte) 0);
					data = addChecksum(data);
					break;
				} else {
					data = writeHeaderBits(new boolean[(doorName3.length() + 4) * 8]);
					data = writeByteAt8(data, (byte) fieldType);
					data = writeByteAt16(data, (byte) doorName3.length());
					data = writeStringBits(doorName3, data);
					data = addChecksum(data);
					break;
				}
			case 254:
				// 254 and 255 carry no payload, only header, type, zero length and checksum; the
				// int cast to byte gives -2 and -1, whose bit patterns 11111110 and 11111111 are
				// what writeByteAt8 writes.
				data = new boolean[8 * 4];
				data = writeHeaderBits(data);
				data = writeByteAt8(data, (byte) fieldType);
				data = writeByteAt16(data, (byte) 0);
				data = addChecksum(data);
				break;
			case 255:
				data = new boolean[8 * 4];
				data = writeHeaderBits(data);
				data = writeByteAt8(data, (byte) fieldType);
				data = writeByteAt16(data, (byte) 0);
				data = addChecksum(data);
				break;
		}
		
		// The checksum was computed before this step, but reversing each byte is the same bit
		// permutation on every byte, so the reversed checksum still equals the XOR of the reversed
		// bytes.
		return reverseBitsInBytes(data);
	}
	
	/**
	 * Reverses each group of 8 bits in place through tmpByte, so 1,0,1,0,1,0,1,0 becomes
	 * 0,1,0,1,0,1,0,1; bits past the last whole byte would stay as they are, but each frame
	 * encodeField builds is a whole number of bytes.
	 */
	public boolean[] reverseBitsInBytes(boolean[] original) {
		int numBytes = original.length / 8;
		boolean[] tmpByte = new boolean[8];
		
		for (int i = 0; i < numBytes; i++) {
			for (int j = 0; j < 8; j++) {
				tmpByte[7 - j] = original[i * 8 + j];
			}
			for (int j = 0; j < 8; j++) {
				original[i * 8 + j] = tmpByte[j];
			}
		}
		return original;
	}
	
	/**
	 * Sets bits 0 to 7 to 1,0,1,0,1,0,1,0, the byte 0xAA read most significant bit first; the
	 * array needs at least 8 bits.
	 */
	public boolean[] writeHeaderBits(boolean[] original) {
		for (int i = 0; i < 4; i++) {
			original[i * 2] = true;
			original[i * 2 + 1] = false;
		}
		return original;
	}
	
	/**
	 * Writes value most significant bit first into bits 8 to 15: shifting left by i moves bit 7-i
	 * into bit 7, and the mask ~127 (the byte 0x80) keeps only that bit. For value 2, only i = 6
	 * leaves a set bit, so only bit 14 is true. Negative bytes work too, since only bit 7 of each
	 * shifted byte is tested.
	 */
	public boolean[] writeByteAt8(boolean[] original, byte value) {
		for (int i = 0; i < 8; i++) {
			byte bit = (byte) (value << i);
			bit &= (byte) ~127;
			if (bit == 0)
				original[i + 8] = false;
			else
				original[i + 8] = true;
		}
		return original;
	}
	
	/**
	 * Same bit order as writeByteAt8, written into bits 16 to 23, the length slot.
	 */
	public boolean[] writeByteAt16(boolean[] original, byte value) {
		for (int i = 0; i < 8; i++) {
			byte bit = (byte) (value << i);
			bit &= (byte) ~127;
			if (bit == 0)
				original[i + 16] = false;
			else
				original[i + 16] = true;
		}
		return original;
	}
	
	/**
	 * Makes the last byte the bitwise XOR of every earlier byte. This assumes the array is a whole
	 * number of bytes, at least one, with all the other bytes already written.
	 */
	public boolean[] addChecksum(boolean[] original) {
		int numBytes = original.length / 8;
		
		// Clearing first keeps any old content of the slot out of the XOR, for example an earlier
		// checksum if an array were encoded twice.
		for (int i = original.length - 8; i < original.length; i++) {
			original[i] = false;
		}

		// numBytes - 1 stops before the checksum byte itself.
		for (int i = 0; i < (numBytes - 1); i++) {
			original[original.length - 8] ^= original[i * 8];
			original[original.length - 7] ^= original[i * 8 + 1];
			original[original.length - 6] ^= original[i * 8 + 2];
			original[original.length - 5] ^= original[i * 8 + 3];
			original[original.length - 4] ^= original[i * 8 + 4];
			original[original.length - 3] ^= original[i * 8 + 5];
			original[original.length - 2] ^= original[i * 8 + 6];
			original[original.length - 1] ^= original[i * 8 + 7];
		}
		return original;
	}
	
	/**
	 * Copies the bytes of content, in ISO-8859-1, most significant bit first,
	 * starting at bit 24 (byte 3). Only the low 8 bits of each sign-extended byte are read, so
	 * bytes above 127 keep their bit pattern.
	 */
	public boolean[] writeStringBits(String content, boolean[] original) {
		StringBuilder dataStream = new StringBuilder();
		
		// one byte per char, as the frame size and the length byte count chars
		for (byte c : content.getBytes(Charset.forName("ISO-8859-1"))) {
			// Characters that ISO-8859-1 cannot map arrive here as '?' bytes, because
			// String.getBytes substitutes them.
			int charb = c;
			for (int i = 0; i < 8; i++) {
				if ((charb & 128) == 0)
					dataStream.append(0);
				else
					dataStream.append(1);
				charb = charb << 1;
			}
		}
		char[] cbdata = dataStream.toString().toCharArray();
		// Payload bits start at bit 24. The array needs room for 8 bits per encoded byte from
		// there, which the (length + 4) * 8 sizing gives when each char encodes to one byte.
		for (int i = 24; i < cbdata.length + 24; i++) {
			if (cbdata[i - 24] == '0') original[i] = false;
			else original[i] = true;
		}
		return original;
	}
}
