package it.velreria.vimar.dmengine.main.sdk.libcore.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationCheckParserTest {

	@Test
	public void readsEntriesOfEveryPropertiesBlockAndSurvivesAParcel() throws Exception {
		String xml = "<reply><properties><entry key=\"a\">1</entry><entry key=\"b\"></entry></properties>"
				+ "<x><properties><ENTRY key=\"a\">2</ENTRY><other key=\"c\">3</other></properties></x></reply>";
		RegistrationCheckParser parser = RegistrationCheckParser.deSerialize(
				RegistrationCheckParser.serialize(new RegistrationCheckParser(xml)));
		HashMap<String, String> info = parser.getConfigurationInfo();
		assertEquals(2, info.size());
		assertEquals("2", info.get("a"));
		assertEquals("", info.get("b"));
		assertNull(new RegistrationCheckParser("<reply><properties/></reply>").getConfigurationInfo());
		assertNull(new RegistrationCheckParser("not xml").getConfigurationInfo());
	}
}
