/*
 * Checks that UProfile keys ignore case, that a key never set reads as "" rather than null, and
 * that the profile keeps its values after a Java serialisation round trip.
 */
package com.daltafen.library.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

/** The profile that travels in the session and in queued process conditions. */
class UProfileTest {

	@Test
	void keysIgnoreCaseAndTheProfileSurvivesSerialisation() throws Exception {
		UProfile up = new UProfile();
		up.set("COMPANYID", "100");
		up.setDbName("TA");
		up.set("processID", "42");
		assertEquals("100", up.get("companyid"));
		assertEquals("100", up.getComCode());
		assertEquals("42", up.get("PROCESSID"));
		// "lang" was never set, yet the result is the empty string.
		assertEquals("", up.get("lang"));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			// Writing the profile to bytes and reading it back stands for its trip through the
			// session or a queued process condition.
			out.writeObject(up);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			UProfile back = (UProfile) in.readObject();
			assertEquals("100", back.getCompanyid());
			assertEquals("TA", back.get("DBNAME"));
		}
	}
}
