// Host part: Android's default SAX parser reports local names (it processes namespaces unless told
// not to), the JVM's does not. Named by -Djavax.xml.parsers.SAXParserFactory, this makes the
// JVM's parser behave as Android's, so that the app's handlers, which match on localName, work.
package host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class AndroidSaxParserFactory extends SAXParserFactory {

    private final SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();

    public AndroidSaxParserFactory() {
        jvm.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return jvm.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        jvm.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return jvm.getFeature(name);
    }
}
