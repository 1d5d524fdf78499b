package com.zallalin.aplication.template.settings;

import android.content.Context;

import com.zallalin.aplication.template.helpers.SharedState;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

/**
 * Flat parser: each element's body text is stored in SharedState under its local name, and nesting
 * is not tracked.
 */
public class SettingsParser extends DefaultHandler {

    Context context;
    StringBuffer textBuffer = null;
    boolean elementOpen = false;
    boolean finished = false;


    public SettingsParser(Context context) {
        this.context = context;
    }


    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // A fresh buffer on every opening tag means a closing tag stores only the text that came
        // after the most recent opening tag.
        textBuffer = new StringBuffer();
    }

    /**
     * Event called when a tag is closing - stores the body text under the
     * tag name, except for the root settings tag
     */
    @Override
    public void endElement(String uri, String localName, String qName) {


        // The root tag is skipped so that its leftover text is not stored under "settings".
        if (!localName.equals("settings")) {
            SharedState.getInstance().putValue(localName, textBuffer.toString());
        }
    }



    /**
     * Event fired when we get text between tags - we simply append all the
     * data to our string buffer accumulator so that we can pull it out in
     * the end tag
     */
    @Override
    public void characters(char ch[], int start, int length)
        {
            textBuffer.append(ch, start, length);
        }

      /**
     * Parses settings.xml from the assets with this object as the content handler
     */
        public void loadSettings() throws IOException, ParserConfigurationException, SAXException {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            // The adapter wraps the parser's SAX1 interface so that this DefaultHandler receives
            // SAX2 content events.
            ParserAdapter openAdapter = new ParserAdapter(parser.getParser());

            openAdapter.setContentHandler(this);

            InputStream stream = context.getResources().getAssets().open("settings.xml");
            try {
                InputSource is = new InputSource(stream);
                // The bytes are decoded as UTF-8 instead of being detected from the file.
                is.setEncoding("UTF-8");
                openAdapter.parse(is);
            } finally {
                stream.close();
            }


        }

    }
