/*
 * Checks the settings side: SharedState's part counts and how SettingsParser, used as a SAX
 * content handler, stores element text in SharedState.values. fields counts the public FaceParts
 * fields whose names carry a given part prefix.
 */
package com.zallalin.aplication.template.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zallalin.aplication.template.AppTest;
import com.zallalin.aplication.template.resources.FaceParts;
import com.zallalin.aplication.template.settings.SettingsParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.ParserAdapter;

import java.io.StringReader;
import java.lang.reflect.Field;

import javax.xml.parsers.SAXParserFactory;

public class SettingsTest extends AppTest {

    /**
     * Counts public fields named part + "_" and more, by reflection.
     */
    private static int fields(String part) {
        int count = 0;
        for (Field field : FaceParts.class.getFields()) {
            if (field.getName().startsWith(part + "_")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void eachCountIsItsPartsPlusOneForNoPart() {
        // Each count is one more than the number of parts, one extra for choosing no part.
        assertEquals(fields("eyes") + 1, SharedState.eyesCount);
        assertEquals(fields("nose") + 1, SharedState.noseCount);
        assertEquals(fields("head") + 1, SharedState.headCount);
        assertEquals(fields("mouth") + 1, SharedState.mouthCount);
    }

    @Test
    public void eachElementsTextIsStoredUnderItsName() throws Exception {
        // The real settings load first; a second parser is then fed an inline document through
        // ParserAdapter, which wraps the SAX parser.
        new SettingsParser(RuntimeEnvironment.getApplication()).loadSettings();

        SettingsParser parser = new SettingsParser(RuntimeEnvironment.getApplication());
        ParserAdapter adapter = new ParserAdapter(SAXParserFactory.newInstance().newSAXParser().getParser());
        adapter.setContentHandler(parser);
        adapter.parse(new InputSource(new StringReader("<settings>root<ad>YES</ad><outer>a<inner>b</inner>c</outer></settings>")));

        assertEquals("YES", SharedState.getInstance().values.get("ad"));
        assertEquals("b", SharedState.getInstance().values.get("inner"));
        // The text buffer restarts at each opening tag: inner stores "b", the "a" before it is
        // lost, and "c" joins the buffer that outer stores. The root element is never stored.
        assertEquals("only the text after the latest opening tag", "bc", SharedState.getInstance().values.get("outer"));
        assertFalse(SharedState.getInstance().values.containsKey("settings"));
    }
}
