// Stand-in for ksoap2-android's SOAP 1.1 envelope: writes the request body from a SoapObject and
// reads the answer's body element back into one (bodyIn). Only the members the app calls.
package org.ksoap2.serialization;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapSerializationEnvelope {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** .NET (WCF) services want every parameter in the operation's namespace */
    public boolean dotNet;
    public Object bodyOut;
    public Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The request as SOAP 1.1 XML. */
    public String write() {
        SoapObject body = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>")
                .append('<').append(body.getName()).append(" xmlns=\"").append(escape(body.getNamespace())).append("\">");
        for (int i = 0; i < body.getPropertyCount(); i++) {
            String name = body.getPropertyName(i);
            sb.append('<').append(name).append(dotNet ? "" : " xmlns=\"\"").append('>')
                    .append(escape(String.valueOf(body.getProperty(i))))
                    .append("</").append(name).append('>');
        }
        return sb.append("</").append(body.getName()).append("></v:Body></v:Envelope>").toString();
    }

    /** Reads the answer: the first element of the Body becomes bodyIn; a Fault is thrown. */
    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && "Body".equals(parser.getName()) && ENV.equals(parser.getNamespace())) {
                parser.nextTag();
                if ("Fault".equals(parser.getName())) {
                    throw new IOException("SOAP Fault: " + readObject(parser));
                }
                bodyIn = readObject(parser);
                return;
            }
            event = parser.next();
        }
        throw new XmlPullParserException("no SOAP Body in the answer");
    }

    /** The element at the parser as a SoapObject: one text property per child element. */
    private static SoapObject readObject(XmlPullParser parser) throws XmlPullParserException, IOException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            StringBuilder text = new StringBuilder();
            for (int depth = 1; depth > 0; ) {
                int event = parser.next();
                if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.START_TAG) {
                    depth++;
                } else if (event == XmlPullParser.END_TAG) {
                    depth--;
                }
            }
            object.addProperty(name, text.toString());
        }
        return object;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
